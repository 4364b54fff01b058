/*
 * Static helpers with no shared state, each working alone. They cover random numbers and UUIDs,
 * formatting of second-based timestamps and millisecond durations, JSON conversion and lenient
 * value coercion, and emoji spans drawn from asset images. Further helpers check domains and
 * passwords, measure touches, move the cursor, load rounded Glide images and map the device locale
 * to a short language code.
 */
package com.quabetra.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.LocaleList;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.graphics.ColorUtils;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class Tools {

    /**
     * 随机产生一个[min,max]的随机整数
     */
    public static int randomInt(int min, int max) {
        Random random = new Random();
        // The bound is max - min + 1 so that max is included: min 3 and max 5 give nextInt(3) + 3,
        // in 3..5; max below min makes the bound zero or negative and nextInt throws
        // IllegalArgumentException.
        return random.nextInt(max - min + 1) + min;
    }


    /**
     * 输出日期格式
     */
    public static String formatMonthDayTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        // Input is in seconds; multiplying by 1000 gives Date's milliseconds, and the text uses
        // the device's default time zone, as in the formatters below.
        return sdf.format(new Date(time * 1000));
    }

    public static String formatDateTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(new Date(time * 1000));
    }

    public static String formatHourMinute(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(new Date(time * 1000));
    }

    public static String formatMinuteSecond(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        // Meant for a count of seconds: 75 gives "01:15" in zones whose offset is a whole number
        // of hours.
        return sdf.format(new Date(time * 1000));
    }


    public static String formatDuration(long timeLength) {
        // Input is milliseconds, truncated to whole seconds: 3725000 becomes 3725, giving minute
        // 62, hour 1, second 5, then minute 2, so "01:02:05".
        timeLength = timeLength / 1000;

        long minute = timeLength / 60;
        long hour = minute / 60;
        long second = timeLength % 60;
        minute %= 60;

        // Pads one-digit values with a leading zero; hours of 100 or more print all their digits.
        String sHour = hour == 0 ? "00" : (hour >= 10 ? hour + "" : "0" + hour);
        String sMinute = minute == 0 ? "00" : (minute >= 10 ? minute + "" : "0" + minute);
        String sSecond = second == 0 ? "00" : (second >= 10 ? second + "" : "0" + second);

        return String.format("%s:%s:%s", sHour, sMinute, sSecond);
    }

    public static HashMap<String, Object> jsonToMap(String content) {
        HashMap<String, Object> result = new HashMap<>();
        // Keys are copied only after the whole text parses, so malformed or empty content yields
        // an empty map; nested values stay JSONObject or JSONArray and a JSON null stays
        // JSONObject.NULL.
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                Iterator iterator = jsonObject.keys();
                String key;
                Object value;
                while (iterator.hasNext()) {
                    key = (String) iterator.next();
                    value = jsonObject.get(key);
                    result.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /** Decodes a face picture such as "em_3.png" from the assets, and closes the stream. */
    public static Bitmap decodeFaceAsset(Context context, String fileName) throws IOException {
        InputStream in = context.getAssets().open("gardavex_face/" + fileName);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    public static SpannableStringBuilder buildFaceSpannable(Context context, String source) {
        SpannableStringBuilder builder = new SpannableStringBuilder(source);
        // Only one digit is allowed, so [em_0] to [em_9] match and [em_12] stays plain text.
        Pattern pattern = Pattern.compile("(\\[em_)\\d{1}(\\])");//查找所有形如[em_1]的表情字符串
        Matcher matcher = pattern.matcher(source);//查找以上源字符串
        while (matcher.find()) {//执行查找
            final String key = matcher.group();//找到的每一个“[em_1]”的实例
            // A missing or unreadable asset throws inside this try, leaving that tag as text while
            // later matches are still handled.
            try {
                int len = key.length();
                //去除[em_1]左右两个“[]”符号，之后再加".png"，这样就能从assets目录中找到对应的表情
                String path = key.substring(1, len - 1) + ".png";
                Bitmap bitmap = decodeFaceAsset(context, path);
                Drawable drawable = new BitmapDrawable(bitmap);
                drawable.setBounds(0, 0, 50, 50);//这里设置图片的大小
                ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                //找到每个“[em_1]”在源字符串的开始、结束索引
                int start = matcher.start();
                int end = matcher.end();
                //应用找到的图片
                builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return builder;
    }

    public static String getSuffixAfterUnderscore(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }

        // Exactly one underscore is required: "em_3" gives "3", while "a_b_c", "abc" and "abc_"
        // (split drops the trailing empty part) give "".
        String[] fileNames = fileName.split("_");
        if (fileNames.length != 2) {
            return "";
        }

        return fileNames[1];
    }

    public static boolean isValidDomain(String host) {
        // Labels are lowercase letters, digits and inner hyphens, 1 to 63 characters each, and at
        // least one dot is required; uppercase letters or a trailing dot make it fail.
        String regex = "^(?:[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?\\.)+[a-z0-9][a-z0-9-]{0,61}[a-z0-9]$";
        Pattern p = Pattern.compile(regex);
        Matcher matcher = p.matcher(host);
        return matcher.matches();
    }

    public static String toJsonString(Object payload) {
        // Anything other than a String or Map, null included, gives "".
        String result = "";
        if (payload instanceof String) {
            result = (String) payload;
        } else if (payload instanceof Map) {
            JSONObject jsonObject = new JSONObject((Map) payload);
            result = jsonObject.toString();
        }

        return result;
    }

    public static JSONObject toJsonObject(Object payload) {
        // Never returns null: null, empty or malformed strings and unsupported types all yield an
        // empty JSONObject, and a JSONObject argument is returned as is.
        JSONObject json = null;
        if (payload != null) {
            if (payload instanceof String && !TextUtils.isEmpty((String) payload)) {
                try {
                    json = new JSONObject((String) payload);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (payload instanceof Map) {
                json = new JSONObject((Map) payload);
            } else if (payload instanceof JSONObject) {
                json = (JSONObject) payload;
            }
        }

        if (json == null) {
            json = new JSONObject();
        }
        return json;
    }

    public static int toInt(Object value) {
        // Non-numbers give -1; fractions are cut by intValue, so 2.9 gives 2.
        int ret = -1;
        if (value instanceof Number) {
            ret = ((Number) value).intValue();
        }
        return ret;
    }


    /**
     * 判断文件是否视频格式（mp4、webm）
     *
     * @param name 文件名称
     */
    public static boolean isVideoFile(String name) {
        // Compares only the lower-cased ending, so "CLIP.MP4" and "a.webm" are true.
        return !TextUtils.isEmpty(name) && !"".equals(name) && (name.toLowerCase().endsWith("mp4") || name.toLowerCase().endsWith("webm"));
    }

    /**
     * 检测密码输入框是否合法
     */
    public static boolean isValidPassword(String password) {
        String regex = "^[0-9A-Za-z_\\\\.\\\\*\\\\&\\\\[\\\\]\\\\(\\\\)\\%\\\\$#@]{6,20}$";
        Pattern p = Pattern.compile(regex);
        // matches() tests the whole string, not a part of it.
        Matcher matcher = p.matcher(password);
        return matcher.matches();
    }

    public static String randomUuid() {
        return UUID.randomUUID().toString().toLowerCase();
    }

    public static float pointerDistance(MotionEvent event) {
        float distance = 0;
        // Uses only the first two pointers; with one pointer the result is 0, and points (0,0) and
        // (3,4) give 5.
        if (event.getPointerCount() > 1) {
            float dx = event.getX(0) - event.getX(1);
            float dy = event.getY(0) - event.getY(1);
            distance = (float) Math.sqrt(dx * dx + dy * dy);
        }
        return distance;
    }

    public static void moveCursorToEnd(EditText view) {
        Editable etext = view.getText();
        if (etext != null) {
            Selection.setSelection(etext, etext.length());
        }
    }

    public static boolean isLightColor(@ColorInt int color) {
        // Luminance runs from 0 for black to 1 for white; 0.5 or more counts as light.
        return ColorUtils.calculateLuminance(color) >= 0.5;
    }

    public static <T> void loadRoundedImage(@NonNull ImageView view, T url, @DrawableRes int placeholder, int radius) {
        Context context = view.getContext();
        if (context == null) {
            return;
        }

        // A finishing Activity gets no request; the load is tied to the application context, so
        // the Activity's lifecycle does not cancel it.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        Glide.with(context.getApplicationContext()).load(url)
                .apply(new RequestOptions()
                        .placeholder(placeholder)
                        .transform(new RoundedCorners(radius)))
                .thumbnail(roundedGlideRequest(context, placeholder, radius))
                .into(view);
    }

    public static RequestBuilder<Drawable> roundedGlideRequest(@NonNull Context context, @DrawableRes int resourceId, int radius) {
        return Glide.with(context)
                .load(Integer.valueOf(resourceId))
                .apply(new RequestOptions()
                        .centerCrop()
                        .transform(new RoundedCorners(radius)));
    }

    public static boolean toBoolean(Object object) {
        // Booleans pass through, numbers are true when their long value is nonzero (0.5 becomes 0,
        // so false), and anything else, null included, is false.
        if (object instanceof Boolean) {
            return ((Boolean) object).booleanValue();
        } else {
            return object instanceof Number && ((Number) object).longValue() != 0L;
        }
    }

    public static String getLanguageCode() {
        Locale locale;
        // From API 24 the first locale of the user's preferred list is used.
        if (Build.VERSION.SDK_INT >= 24) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }

        String language = "";
        // Exact matches map zh_TW to "tw", zh_CN to "ch", and en or en_US to "en"; any other
        // locale, such as en_GB, gives "" unless a script tag below applies.
        if (locale.equals(Locale.TAIWAN)) {
            language = "tw";
        } else if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            language = "ch";
        } else if (locale.equals(Locale.ENGLISH) || locale.toString().equals("en_US")) {
            language = "en";
        }

        if (TextUtils.isEmpty(language)) {
            // A locale with a script, like zh_HK_#Hant or zh_TW_#Hant, does not equal the
            // constants above, so the script suffix decides.
            if (locale.toString().endsWith("#Hant")) {
                language = "tw";
            }

            if (locale.toString().endsWith("#Hans")) {
                language = "ch";
            }
        }

        return language;
    }

    public static String getValueAfterColon(String str) {
        // Only the second segment is returned: "a:b:c" gives "b", while "abc" and "a:" (trailing
        // empty dropped) give null.
        String[] parts = str.split(":");
        if (parts.length >= 2) {
            return parts[1];
        }
        return null;
    }

    public static String optStringSafe(JSONObject json, String name) {
        // A missing key or an explicit JSON null gives "" here, where optString would turn the
        // JSON null into the text "null".
        if (json == null || json.isNull(name)) {
            return "";
        }

        return json.optString(name, "");
    }

    public static JSONObject parseJsonResponse(Response response) {
        try {
            // A non-2xx status and an unreadable or unparsable body both end as null after the
            // stack trace, so callers cannot tell them apart.
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }

            ResponseBody body = response.body();
            String json = body.string();
            return new JSONObject(json);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
