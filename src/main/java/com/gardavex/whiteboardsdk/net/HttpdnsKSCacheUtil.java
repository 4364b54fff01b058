/*
 * Resolves a host name to an IP through an HTTPDNS service over plain HTTP and stores the answer
 * in the private SharedPreferences file "httpdns_cache", keyed by host, as "ip-expiryMillis".
 * getHostIp records the Context in a static field, starts an asynchronous lookup and returns at
 * once. The OkHttp callback parses the text reply and calls cacheIp, and later callers read the
 * result through getCachedIp. The static requestInFlight flag makes a call return without a lookup
 * while another one, for any host, is still pending, and HttpdnsWSCacheUtil uses the same
 * preferences file and keys.
 */
package com.gardavex.whiteboardsdk.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.gardavex.whiteboardsdk.manage.GardaVexRoomManage;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class HttpdnsKSCacheUtil {


    /** The HttpDNS server's address. */
    public static String dnsServer = "120.92.215.64";
    public static boolean dnsLoading = false;
    public static Context context;
    /**
     * Set before a request is enqueued and cleared in onFailure and at the end of onResponse, so a
     * call made while a lookup is pending is dropped rather than queued; volatile makes the reset
     * on the OkHttp thread visible to callers.
     */
    public static volatile boolean requestInFlight = false;

    /**
     * 根据域名异步获取ip地址并缓存
     *
     * @param urlHost 域名
     * @return 始终为null
     */
    public static String getHostIp(final String urlHost, Context context1) {
        // getPrefs reads this static Context, so it must be set before any cache access, including
        // the cacheIp call made later from the network callback.
        context = context1;
        getCachedIp(urlHost);
        requestHostIp(urlHost);
        return null;
    }

    public static void requestHostIp(final String urlHost) {
        if (requestInFlight) {
            return;
        }
        requestInFlight = true;
        OkHttpUtil.getInstance().enqueueGet(buildUrl(urlHost), null, new OkHttpUtil.ResponseCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                dnsLoading = false;
                requestInFlight = false;
                GardaVexRoomManage.getInstance().logMessage("load_dns", "getHostIp: onFailure" + "urlHost:" + urlHost);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response != null) {
                    if (response.code() == 200) {
                        try {
                            String ip = response.body().string();
                            String[] dataArray = null;
                            if (ip != null) {
                                // A reply containing ';' is split into fields: the first is the IP
                                // and the last carries the TTL after a comma, so "A;B,600" gives
                                // ip "A", ttlStr "B,600" and TTL 600.
                                dataArray = ip.split(";");
                                if (dataArray.length > 1) {
                                    String ipStr = dataArray[0];
                                    String ttlStr = dataArray[dataArray.length - 1];

                                    String[] ttl = ttlStr.split(",");
                                    // A last field without exactly one comma gives TTL 0, which
                                    // caches nothing, and a non-numeric TTL throws
                                    // NumberFormatException, caught below, so nothing is cached
                                    // either.
                                    int ttlInt = Integer.parseInt((ttl.length == 2 ? ttl[1] : "0").trim());
                                    if (ttlInt > 0 && ipStr != null) {
                                        // Entries expire after three quarters of the server TTL,
                                        // truncated: 600 gives 450 seconds, while a TTL of 1 gives
                                        // 0, an entry that expires as soon as it is written.
                                        cacheIp(urlHost, ipStr, (int) (ttlInt * 0.75));
                                    }
                                } else {
                                    // Without ';' the reply must be exactly "ip,ttl"; for "A,600"
                                    // the IP A is cached for 450 seconds, and any other shape is
                                    // ignored.
                                    String[] ip0_TTL = ip.split(",");
                                    if (ip0_TTL.length == 2) {
                                        String ttl = ip0_TTL[1];
                                        String ip0 = ip0_TTL[0];
                                        int ttlInt = Integer.parseInt(ttl.trim());
                                        if (ttlInt > 0 && ip0 != null) {
                                            cacheIp(urlHost, ip0, (int) (ttlInt * 0.75));
                                        }
                                    }
                                }
                            }
                            GardaVexRoomManage.getInstance().logMessage("load_dns", "getHostIp: onSuccess" + "__urlHost:" + urlHost + "___ip" + ip);
                        } catch (IOException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                dnsLoading = false;
                requestInFlight = false;
            }

        });
    }

    /**
     * 拼接获取ip地址的请求路径
     * 示例路径 http://120.92.215.64/d?dn=www.aliyun.com&ttl=1
     */
    public static String buildUrl(String urlHost) {
        return "http://" + dnsServer + "/d?dn=" + urlHost + "&ttl=1";
    }

    /**
     * 以String类型存储ip地址与过期时间，格式为 ip-过期时间戳
     */
    public static void cacheIp(String urlHost, String ip, int ttl) {
        SharedPreferences middle_ip = getPrefs();
        SharedPreferences.Editor edit = middle_ip.edit();
        // The expiry is the current epoch milliseconds plus ttl seconds, so ttl 450 stores now +
        // 450000; commit writes synchronously on the calling thread.
        edit.putString(urlHost, ip + "-" + (System.currentTimeMillis() + Long.parseLong(String.valueOf(ttl * 1000))));
        edit.commit();
    }

    /**
     * 根据域名获取本地缓存的ip地址，已过期时返回null
     */
    public static String getCachedIp(String urlHost) {
        String ip_time = getPrefs().getString(urlHost, null);
        if (ip_time != null) {
            String[] split = ip_time.split("-");
            if (split == null || split.length != 2) {
                return null;
            }
            String ip = split[0];
            String time = split[1];
            long cacheTime = Long.parseLong(time);
            if (System.currentTimeMillis() > cacheTime) {
                return null;
            }
            return ip;
        }
        return null;
    }

    public static SharedPreferences getPrefs() {
        return context != null ? context.getSharedPreferences("httpdns_cache", Context.MODE_PRIVATE) : null;
    }
}
