/*
 * Reads and writes single SharedPreferences entries, picking the typed getter or setter from the
 * runtime class of the default or value given. Reads return null when the context is null or the
 * default's type is not handled. Writes of other types store their toString text. Edits are saved
 * through apply, looked up by reflection once, with commit as the fallback.
 */
package com.quabetra.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Method;

public class SPUtils {

    /**
     * The default's class picks the getter, so it must match how the key was stored: a default of
     * 0L reads with getLong, while an Integer default on a stored long makes getInt throw
     * ClassCastException.
     */
    public static Object getPreferenceValue(Context context, String fileName, String key, Object defValue) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

            if (defValue instanceof String) {
                return sp.getString(key, (String) defValue);
            } else if (defValue instanceof Integer) {
                return sp.getInt(key, (Integer) defValue);
            } else if (defValue instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defValue);
            } else if (defValue instanceof Float) {
                return sp.getFloat(key, (Float) defValue);
            } else if (defValue instanceof Long) {
                return sp.getLong(key, (Long) defValue);
            }
        }

        return null;
    }

    public static void putPreferenceValue(Context context, String fileName, String key, Object value) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            if (value instanceof String) {
                edit.putString(key, (String) value);
            } else if (value instanceof Integer) {
                edit.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                edit.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                edit.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                edit.putLong(key, (Long) value);
            } else {
                edit.putString(key, value.toString());
            }

            SharedPreferencesCompat.apply(edit);
        }
    }

    private static class SharedPreferencesCompat {
        /**
         * Looked up once when the nested class is first used; null if Editor has no apply method.
         */
        public static final Method applyMethod = findApplyMethod();

        public SharedPreferencesCompat() {
        }

        public static void apply(SharedPreferences.Editor editor) {
            applyOrCommit(editor);
        }

        public static void applyOrCommit(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only when no apply method was found or invoking it threw; a successful apply
            // returns early.
            editor.commit();
        }

        public static Method findApplyMethod() {
            try {
                Class clz = SharedPreferences.Editor.class;
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
                // ignored
            }

            return null;
        }
    }
}
