/*
 * Resolves a host to an IP through a JSON HTTPDNS endpoint and caches the first address in the
 * shared "httpdns_cache" preferences as "ip-expiryMillis". getHostIp stores the Context, returns
 * the cached IP when it exists, has not expired and dnsLoading is false, and otherwise starts an
 * asynchronous lookup and returns null. The first call for a host therefore yields null, and a
 * call after the callback has run yields the cached address. Static fields hold the Context and
 * the flags shared by callers and the OkHttp callback thread.
 */
package com.gardavex.whiteboardsdk.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.gardavex.whiteboardsdk.manage.GardaVexRoomManage;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpdnsWSCacheUtil {

    // 为true时不使用缓存的ip
    public static boolean dnsLoading = false;
    public static Context context;
    public static volatile boolean requestInFlight = false;

    /**
     * 根据域名获取ip地址
     *
     * @param urlHost 域名
     * @return 未过期的缓存ip，没有时发起请求并返回null
     */
    public static String getHostIp(final String urlHost, Context context1) {
        context = context1;
        final String ip = getCachedIp(urlHost);
        // A miss or an expired entry triggers a lookup, but a lookup still pending for any host
        // makes requestHostIp return without starting one.
        if (ip != null && !dnsLoading) {
            return ip;
        } else {
            requestHostIp(urlHost);
            return null;
        }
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
                            // The reply is read as {"data":{host:{"ttl":n,"ips":[...]}}}; for ttl
                            // 600 and ips ["A","B"] only A is cached, for 450 seconds. A missing
                            // host entry, empty ips, or a ttl that is absent or 0 caches nothing,
                            // and malformed JSON is caught below.
                            JSONObject jsonObject = new JSONObject(ip);
                            JSONObject data = jsonObject.optJSONObject("data");
                            JSONObject dnsJson = data != null ? data.optJSONObject(urlHost) : null;
                            if (dnsJson != null) {
                                int ttl = dnsJson.optInt("ttl");
                                JSONArray ips = dnsJson.optJSONArray("ips");
                                if (ips != null && ips.length() > 0) {
                                    String ip0 = ips.getString(0);
                                    if (ttl > 0 && ip0 != null) {
                                        cacheIp(urlHost, ip0, (int) (ttl * 0.75));
                                    }
                                    GardaVexRoomManage.getInstance().logMessage("load_dns", "getHostIp: onSuccess" + "__urlHost:" + urlHost + "___ip" + ip0);
                                }
                            }
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                dnsLoading = false;
                // Reset for every handled response, including non-200 codes, so the next getHostIp
                // can start a new lookup.
                requestInFlight = false;
            }

        });
    }

    /**
     * 拼接获取ip地址的请求路径
     */
    public static String buildUrl(String urlHost) {
        return "http://edge.wshttpdns.com/v1/httpdns/clouddns?ws_domain=" + urlHost + "&ws_ret_type=json";
    }

    /**
     * 以String类型存储ip地址与过期时间，格式为 ip-过期时间戳
     */
    public static void cacheIp(String urlHost, String ip, int ttl) {
        SharedPreferences middle_ip = getPrefs();
        SharedPreferences.Editor edit = middle_ip.edit();
        edit.putString(urlHost, ip + "-" + (System.currentTimeMillis() + Long.parseLong(String.valueOf(ttl * 1000))));
        edit.commit();
    }

    /**
     * 根据域名获取本地缓存的ip地址，已过期时返回null
     */
    public static String getCachedIp(String urlHost) {
        String ip_time = getPrefs().getString(urlHost, null);
        if (ip_time != null) {
            // A value that '-' does not split into exactly two parts reads as absent, and a
            // non-numeric expiry part throws NumberFormatException to the caller.
            String[] split = ip_time.split("-");
            if (split == null || split.length != 2) {
                return null;
            }
            String ip = split[0];
            String time = split[1];
            long cacheTime = Long.parseLong(time);
            // Expired entries stay stored and read as null: with expiry 5000, a read at 4999
            // returns the IP and one at 5001 returns null.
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
