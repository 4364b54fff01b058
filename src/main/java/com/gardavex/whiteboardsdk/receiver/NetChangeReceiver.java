/*
 * Reacts to connectivity-change broadcasts by setting the shared static dnsLoading flag on both
 * HTTPDNS cache utilities whenever the mobile or Wi-Fi network is connected.
 */
package com.gardavex.whiteboardsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gardavex.whiteboardsdk.net.HttpdnsKSCacheUtil;
import com.gardavex.whiteboardsdk.net.HttpdnsWSCacheUtil;

/**
 * <p>
 * 类描述: 网络广播 --检测网络切换--网络变动 重新加载网络配置
 */
public class NetChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //如果相等的话就说明网络状态发生了变化
        ConnectivityManager connManager = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo can return null for a network type the device does not support, hence the
        // null checks below.
        NetworkInfo mobNetInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Other actions delivered to this receiver are ignored. A disconnect sets nothing and
        // leaves the flags as they were.
        if (intent.getAction() != null && intent.getAction()
            .equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // When both networks are up the flags are set twice, which changes nothing, since they
            // are only ever set to true here.
            if (mobNetInfo != null && mobNetInfo.isConnected()) {
                HttpdnsWSCacheUtil.dnsLoading = true;
                HttpdnsKSCacheUtil.dnsLoading = true;
            }
            if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
                HttpdnsWSCacheUtil.dnsLoading = true;
                HttpdnsKSCacheUtil.dnsLoading = true;
            }
        }
    }

}
