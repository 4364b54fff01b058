/*
 * Keeps the signed-in user's session and server settings in the "WX_CONFIG" preference file
 * through SPUtils, and builds endpoint URLs from them. Setters write single keys. Getters read the
 * same keys back and turn a null read into "" or 0. Each URL method joins the protocol, the host
 * last stored by setHost and a fixed path. setHost must therefore run before any URL is built, or
 * the stored host is the "" default and nothing sits between the scheme and the path.
 */
package com.beltemex;

import android.content.Context;

import com.daldatia.common.BuildVars;
import com.quabetra.utils.SPUtils;

public class Config {

    public static String protocol = "https://";
    /**
     * Default hosts that setHost falls back to: devHost when BuildVars.getEnvMode() returns 101,
     * prodHost for any other mode.
     */
    public static String devHost ="classroom.example";
    public static String prodHost ="classroom.example";


    /**
     * host must be non-null because contains is called on it. For example "a.b" is stored as
     * given, while "local" is replaced by a default host before it is written under "YS_HOST".
     */
    public static void setHost(Context context, String host){
        // A value without a dot is not a host name, fall back to the environment's default host
        if (!host.contains(".")) {
                if(BuildVars.getEnvMode() == 101){
                    host = devHost;
                }else{
                    host = prodHost;
                }
        }

        SPUtils.putPreferenceValue(context, "WX_CONFIG", "YS_HOST",  host);
    }

    /**
     * Reads "YS_HOST" with "" as the default and casts the result to String, so this key must only
     * ever be written with a String, as setHost does.
     */
    public static String getHost(Context context){
        Object o =  SPUtils.getPreferenceValue(context, "WX_CONFIG", "YS_HOST", "");
        if (o == null) {
            return "";
        } else {
            return (String) o;
        }
    }

    public static String getImgUrl(Context context){
        Object o =  SPUtils.getPreferenceValue(context, "WX_CONFIG", "YS_IMGURL", "");
        if (o == null) {
            return "";
        } else {
            return (String) o;
        }
    }

    public static void setOrganId(Context context, String organId){
        SPUtils.putPreferenceValue(context, "WX_CONFIG", "YS_ORGANID",  organId);
    }

    public static void setToken(Context context, String token){
        SPUtils.putPreferenceValue(context, "WX_CONFIG", "YS_TOKEN",  token);
    }

    public static String getOrganId(Context context){
        Object o =  SPUtils.getPreferenceValue(context, "WX_CONFIG", "YS_ORGANID", "");
        if (o == null) {
            return "";
        } else {
            return (String) o;
        }
    }

    public static void setKey(Context context, String key){
        SPUtils.putPreferenceValue(context, "WX_CONFIG", "YS_KEY",  key);
    }
    /**
     * The URL methods read the host from preferences on every call, so a later setHost applies to
     * the next URL built without anything else being reset.
     */
    public static String getTeachCourseListUrl(Context context) {
        return protocol+ Config.getHost(context)+ "/teacher/Personalcourse/teachCourseList";
    }
    public static String getPeriodInfoUrl(Context context) {
        return protocol+Config.getHost(context)+"/teacher/Personalcourse/getPeriodinfo";
    }

    public static String getTeacherLessonsByDateUrl(Context context) {
        return protocol+Config.getHost(context)+"/teacher/Personalcourse/getLessonsByDate";
    }

    public static String getToken(Context context){
        Object o =  SPUtils.getPreferenceValue(context, "WX_CONFIG", "YS_TOKEN", "");
        if (o == null) {
            return "";
        } else {
            return (String) o;
        }
    }

    /**
     * The cast to Integer relies on "YS_UID" having been written as an int by setUid. A missing
     * key yields the default 0.
     */
    public static int  getUid(Context context){
        Object o =  SPUtils.getPreferenceValue(context, "WX_CONFIG", "YS_UID", 0);
        if (o == null) {
            return 0;
        } else {
            return (Integer) o;
        }
    }

    public static String getUsername(Context context){
        Object o =  SPUtils.getPreferenceValue(context, "WX_CONFIG", "YS_USERNAME", "");
        if (o == null) {
            return "";
        } else {
            return (String) o;
        }
    }
    /**
     * Defaults to 0. ChangePwdActivity treats 2 as a teacher, so an unset type takes the student
     * branch there.
     */
    public static int getUserType(Context context){
        Object o =  SPUtils.getPreferenceValue(context, "WX_CONFIG", "YS_USERTYPE", 0);
        if (o == null) {
            return 0;
        } else {
            return (Integer) o;
        }
    }

    public static String getKey(Context context){
        Object o =  SPUtils.getPreferenceValue(context, "WX_CONFIG", "YS_KEY", "");
        if (o == null) {
            return "";
        } else {
            return (String) o;
        }
    }
    public static String getStudentClassroomUrl(Context context){
        return protocol+Config.getHost(context) + "/student/Mycourse/intoClassroom";
    }

    public static String getTeacherClassroomUrl(Context context){
        return protocol + Config.getHost(context) + "/teacher/Personalcourse/intoClassroom";
    }

    public static String getLoginUrl(Context context){
        return  protocol+Config.getHost(context) + "/index/Login/loginV1";
    }

    public static String getExitLoginUrl(Context context){
        return protocol+Config.getHost(context) + "/index/Login/exitLogin";
    }

    public static String getStudentUpdatePassUrl(Context context){
        return  protocol+Config.getHost(context) + "/student/User/updateUserPass";
    }

    public static String getTeacherUpdatePassUrl(Context context){
        return  protocol+Config.getHost(context) + "/teacher/Teacher/updatePass";
    }

    public static String getPlaybackUrl(Context context){
        return  protocol+Config.getHost(context) + "/student/Mycourse/getLessonsPlayback";
    }

    public static String getStudentLessonsByDateUrl(Context context) {
        return  protocol+Config.getHost(context) + "/student/Mycourse/getLessonsByDate";
    }

    public static String getPublicKeyUrl(Context context) {
        return  protocol+Config.getHost(context) + "/index/Login/getPublicKey";
    }

    /**
     * Stored as an int so that getUserType can cast it back to Integer.
     */
    public static void setUserType(Context context, int userType){
        SPUtils.putPreferenceValue(context, "WX_CONFIG", "YS_USERTYPE", userType);
    }

    public static void setMobile(Context context, String mobile){
        SPUtils.putPreferenceValue(context, "WX_CONFIG", "YS_MOBILE", mobile);
    }


    public static void setUsername(Context context, String username){
        SPUtils.putPreferenceValue(context, "WX_CONFIG", "YS_USERNAME",  username);
    }

    public static void setImgUrl(Context context, String imgUrl){
        SPUtils.putPreferenceValue(context, "WX_CONFIG", "YS_IMGURL",  imgUrl);
    }

    public static void setUid(Context context, int uid){
        SPUtils.putPreferenceValue(context, "WX_CONFIG", "YS_UID",  uid);
    }



    public static String getStudentCourseListUrl(Context context) {
        return   protocol+Config.getHost(context) + "/student/Mycourse/studentCourseList";
    }
}
