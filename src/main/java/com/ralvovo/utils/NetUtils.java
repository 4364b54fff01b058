/*
 * Reports whether the device lacks a connected active network, treating each uncertain case as
 * disconnected.
 */
package com.ralvovo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    /**
     * 网络是否断开
     */
    public static boolean isNetworkDisconnected(Context context) {
        // True comes from a missing ConnectivityManager, no active network, a network not
        // connected, or any exception; false needs the active network to report CONNECTED.
        boolean isDisconnected = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            try {
                // 获取NetworkInfo对象
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    isDisconnected = (networkInfo.getState() != NetworkInfo.State.CONNECTED);
                } else {
                    isDisconnected = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isDisconnected = true;
            }
        } else {
            isDisconnected = true;
        }
        return isDisconnected;
    }
}
