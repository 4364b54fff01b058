/*
 * Static helpers used around login and settings. Room number, nickname, domain and account are all
 * written through SPUtils into the same preference file, "RoomNuberAndNick". The two agreement
 * launchers open AgreementActivity with a title and a URL. The remaining methods read the app
 * version, detect Chinese characters, test whether the clock falls in a daily window, and build
 * random or timestamp strings.
 */
package com.gardavex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.Time;

import com.daldatia.common.BuildVars;
import com.quabetra.utils.SPUtils;

import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工具类
 */

public class LoginTool {

    public static void saveRoomInfo(Context mContext, String roomNumber, String nickName){
        // Both values share one file name with saveWxCredentials, so all login data is kept
        // together under different keys.
        SPUtils.putPreferenceValue(mContext,"RoomNuberAndNick", "RoomNumber", roomNumber);
        SPUtils.putPreferenceValue(mContext,"RoomNuberAndNick", "Nick", nickName);
    }

    //隐私样式
    public static void openPrivacyAgreement(Context mCtx){
        // AgreementActivity reads the "title" and "url" extras; here the title comes from
        // resources and the URL from BuildVars.
        Intent intent = new Intent(mCtx, AgreementActivity.class);
        intent.putExtra("title", mCtx.getResources().getString(R.string.agreement_privacy));
        intent.putExtra("url", BuildVars.getPolicyUrl());
        mCtx.startActivity(intent);
    }

    //用户样式
    public static void openUserAgreement(Context mCtx){
        Intent intent = new Intent(mCtx, AgreementActivity.class);
        intent.putExtra("title", mCtx.getResources().getString(R.string.agreement_user));
        intent.putExtra("url", BuildVars.getTermsUrl());
        mCtx.startActivity(intent);
    }

    public static void saveWxCredentials(Context mContext, String domain, String account){
        SPUtils.putPreferenceValue(mContext,"RoomNuberAndNick", "WX_Domain", domain);
        SPUtils.putPreferenceValue(mContext,"RoomNuberAndNick", "WX_Account", account);
        // The password is not kept: the empty value also clears one that an earlier version saved.
        SPUtils.putPreferenceValue(mContext,"RoomNuberAndNick", "WX_Pwd", "");
    }


    public static String getVersionName(Context context) {

        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();

        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = null;
        // Stays null if the package lookup throws, so callers must handle a null version name.
        String version = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName ;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version ;

    }

    public static boolean containsChinese(String str) {
        // Matches one character in U+4E00–U+9FA5, the basic CJK ideograph block; find() succeeds
        // on the first hit anywhere, so "abc中" gives true.
        Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }




    /**
     * Begin and end are today's date with the hour and minute replaced, and both bounds are
     * inclusive. If end is not after begin, the window spans midnight. With 22:00–06:00, 05:00
     * falls between yesterday's 22:00 and today's 06:00, and 23:00 is past today's 22:00, so both
     * return true; 12:00 returns false. Equal bounds, such as 08:00–08:00, take this branch and
     * always return true.
     */
    public static boolean isInTimeRange(int beginHour, int beginMinute, int endHour, int endMinute) {
        long timeInMillis = System.currentTimeMillis();
        // 获取当前时间毫秒数
        Time today = new Time();
        today.set(timeInMillis);
        // 创建开始时间
        Time beginTimeDate = new Time();
        beginTimeDate.set(timeInMillis);
        beginTimeDate.hour = beginHour;
        beginTimeDate.minute = beginMinute;
        // 创建结束时间
        Time endTimeDate = new Time();
        endTimeDate.set(timeInMillis);
        endTimeDate.hour = endHour;
        endTimeDate.minute = endMinute;
        // 如果时间符合条件
        if (beginTimeDate.before(endTimeDate)) {
            // 符合条件当天直接返回true
            return !(today.before(beginTimeDate) || today
                    .after(endTimeDate));
        } else {
            // 判断当前时间和开始时间
            beginTimeDate.set(beginTimeDate.toMillis(true) - 1 * 24 * 60 * 60
                    * 1000);
            boolean inTimeRange = !(today.before(beginTimeDate) || today
                    .after(endTimeDate));
            Time nextDay = new Time();// 第二天
            nextDay.set(beginTimeDate.toMillis(true) + 1 * 24 * 60 * 60 * 1000);
            // 在根据判断的时间和第二天判断
            return inTimeRange || !today.before(nextDay);
        }
    }


    public static String randomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // nextInt(62) covers every index of the 62-character alphabet. A length of 0 or less
            // gives an empty string.
            int number = random.nextInt(62);//0-61
            builder.append(str.charAt(number));
        }
        return builder.toString();
    }

    public static String currentTimestamp(){
        Date date =  new Date(System.currentTimeMillis());
        // getTime() returns the same milliseconds the Date was built from, so the result is the
        // decimal epoch-millisecond count.
        return String.valueOf(date.getTime());
    }



}
