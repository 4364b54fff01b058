/*
 * Shows the replay videos of one finished class. onCreate reads the class record and a date from
 * the launching intent, wires a vertical RecyclerView to a ClassReplayAdapter, and then sends one
 * of two signed form POSTs chosen by user type. Both requests build the same sign/starttime/token
 * headers, and both callbacks move to the UI thread through MainThreadUtils before parsing. A
 * successful reply becomes a fresh ClassReplayBean whose video list keeps only playable parts, and
 * adapter.updateReplayBean pushes it to the list. Tapping a replay row opens VideoActivity with
 * the part name and play path as extras.
 */
package com.beltemex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.gardavex.whiteboardsdk.net.MainThreadUtils;
import com.gardavex.whiteboardsdk.net.OkHttpUtil;
import com.gardavex.whiteboardsdk.utils.SignUtils;
import com.daldatia.view.barview.TitleBar;
import com.quabetra.utils.Tools;
import com.quabetra.utils.toast.ToastUtils;
import com.beltemex.Config;
import com.beltemex.R;
import com.beltemex.adapter.ClassReplayAdapter;
import com.beltemex.base.BaseActivity;
import com.beltemex.bean.ClassListBean;
import com.beltemex.bean.ClassReplayBean;
import com.beltemex.utils.AppManager;
import com.ralvovo.utils.NetUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已上课程详情界面
 */
public class ClassDetailsActivity extends BaseActivity  {
    /**
     * Starts empty so the adapter has a bean to draw before any reply arrives. Each successful
     * response replaces it with a new instance and hands that to the adapter, and only the
     * UI-thread callbacks assign it.
     */
    public ClassReplayBean replayBean = new ClassReplayBean();

    public TitleBar titleBar;
    public RecyclerView recyclerView;
    public ClassReplayAdapter adapter;

    /**
     * Taken from the "date" extra and used only by the teacher request. A missing extra leaves it
     * null, and it is passed into the form unchanged.
     */
    public String date;
    /**
     * Replaced in onCreate by the "data" extra, so this default instance lives only until then. If
     * that extra is absent the field becomes null, which both request methods check before
     * building their forms.
     */
    public ClassListBean classListBean = new ClassListBean();

    /**
     * The back arrow only finishes this activity; it does nothing else.
     */
    public final void initTitleBar() {
        titleBar.setTitle(getResources().getString(R.string.class_view_course));
        titleBar.setTitleColor(getResources().getColor(R.color.pub_grey));
        titleBar.setLeftImageResource(R.mipmap.icon_activity_back);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_list);
        date = getIntent().getStringExtra("date");
        // The cast expects the caller to have put a ClassListBean under "data". Its getters supply
        // every form field of both requests.
        classListBean = (ClassListBean) getIntent().getSerializableExtra("data");
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        applyImmersiveBar(titleBar);
        initTitleBar();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives the class record and the initial empty replay bean. Later replies
        // reach it only through updateReplayBean, because reassigning the replayBean field does
        // not change the reference the adapter already holds.
        adapter = new ClassReplayAdapter(this, classListBean, replayBean);
        recyclerView.setAdapter(adapter);

        // The extra keys "name" and "playpath" must match what VideoActivity reads in onCreate and
        // onRestart.
        adapter.setListener(new ClassReplayAdapter.OnClassReplayListener() {
            //点击回放
            @Override
            public void onReplayClick(String partname, String playpath) {
                Intent intent = new Intent(ClassDetailsActivity.this, VideoActivity.class);
                intent.putExtra("name", partname);
                intent.putExtra("playpath", playpath);
                startActivity(intent);
            }
        });

        // Exactly one request runs per creation and none is retried, so a failure leaves the list
        // showing the empty bean.
        if (Config.getUserType(this) == 2) {
            //老师获取回放地址
            requestTeacherPlaybackList();
        } else {
            //获取回放地址
            requestPlaybackList();
        }
    }

    /**
     *  老师获取回放地址
     */
    public final void requestTeacherPlaybackList() {
        // Returns with a toast when offline and silently when no class record arrived, so neither
        // case sends a request or updates the adapter.
        if (NetUtils.isNetworkDisconnected(this)) {
            ToastUtils.showToast(this, this.getResources().getString(R.string.unable_connect_network));
            return;
        }
        if (classListBean == null) {
            return ;
        }

        // Values are kept in their original types for signing. postParams below repeats the same
        // six keys as strings for the form body, so a key added to one map must be added to the
        // other or the signed set and the sent set differ.
        HashMap<String, Object> params = new HashMap<>();
        params.put("toteachtimeid", classListBean.getId());
        params.put("id", classListBean.getOrder());
        params.put("starttime", classListBean.getName());
        params.put("endtime", classListBean.getTeacher());
        params.put("date", date);
        params.put("type", Config.getUserType(this));
        // One timestamp is taken and used both inside the signature and as the starttime header,
        // so the two always carry the same millisecond value.
        String time = String.valueOf(System.currentTimeMillis());

        // The signature covers the params map, the stored key, this timestamp and the stored
        // token. The token is also sent on its own as a header.
        String sign = SignUtils.getSign(params, Config.getKey(this), time, Config.getToken(this));

        Map<String, String> postParams = new HashMap<>();
        postParams.put("toteachtimeid", String.valueOf(classListBean.getId()));
        postParams.put("id", String.valueOf(classListBean.getOrder()));
        postParams.put("starttime", classListBean.getName());
        postParams.put("endtime", classListBean.getTeacher());
        postParams.put("date", date);
        postParams.put("type", String.valueOf(Config.getUserType(this)));

        Map<String, String> header = new HashMap<>();
        header.put("sign", sign);
        header.put("starttime", time);
        header.put("token", Config.getToken(this));

        // Each callback branch posts its work through MainThreadUtils.runOnUiThread, so toasts,
        // replayBean and the adapter are only touched from the UI thread.
        OkHttpUtil.getInstance().enqueuePostFormWithHeaders(Config.getPeriodInfoUrl(this), postParams, header, new OkHttpUtil.ResponseCallBack() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // A network failure only toasts the exception message; replayBean and the adapter
                // keep their previous state.
                MainThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(ClassDetailsActivity.this, "teacher PlaybackList error: " + e.getMessage());
                    }
                });
            }
            @Override
            public void onResponse(Call call, final Response response) {
                MainThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("@@@","get teach PlaybackList success:  " + response);
                        // If Tools.parseJsonResponse returns null, the handler ends without
                        // telling the user anything.
                        JSONObject jsonObject = Tools.parseJsonResponse(response);
                        if (jsonObject == null) return ;
                        int code = jsonObject.optInt("code");
                        String message = jsonObject.optString("info");

                        // 被踢出
                        if (code == -40666) {
                            ToastUtils.showToast(ClassDetailsActivity.this, getString(R.string.kickout));
                            AppManager.getInstance().finishAllActivity();
                            return;
                        }
                        // Any other nonzero code shows the code and the info text. For example,
                        // code 3 with info "x" produces "teacher PlaybackList: 3 _ x".
                        if (code != 0) {
                            ToastUtils.showToast(ClassDetailsActivity.this, "teacher PlaybackList: "
                                    +code + " _ "+ message);
                            return;
                        }
                        // The teacher reply nests the record two levels down, under
                        // data.playback.data. A missing level at any depth leaves recordObj null
                        // and the list unchanged.
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        JSONObject recordObj = null;
                        if(dataObj != null) {
                            recordObj = dataObj.optJSONObject("playback");
                            if (recordObj != null) {
                                recordObj = recordObj.optJSONObject("data");
                            }
                        }
                        if (recordObj == null) return ;

                        String teachername = recordObj.optString("teachername");
                        String starttime   = recordObj.optString("starttime");
                        String lessonsname = recordObj.optString("lessonsname");
                        JSONArray videoList = recordObj.optJSONArray("video");

                        // A new bean is built instead of editing the old one, so the adapter's
                        // bean is swapped as a whole.
                        replayBean = new ClassReplayBean();
                        replayBean.setId(teachername);
                        replayBean.setDate(starttime);
                        replayBean.setTitle(lessonsname);

                        List<ClassReplayBean.VideoBean> vLists = new ArrayList<>();
                        if (videoList != null) {
                            for (int i = 0; i < videoList.length(); i++) {
                                JSONObject vObj = videoList.optJSONObject(i);
                                String playpath = vObj.optString("playpath");
                                String httpsPlaypath = vObj.optString("https_playpath");
                                String duration = vObj.optString("duration");
                                String part     = vObj.optString("part");
                                long  size  = vObj.optLong("size");
                                // Only parts with a nonzero size and a non-empty https_playpath
                                // are kept. A part of size 0 is dropped, and so is one with size
                                // 2048 but no https_playpath, while the plain playpath may be
                                // empty.
                                if (size != 0 && !TextUtils.isEmpty(httpsPlaypath)) {
                                    ClassReplayBean.VideoBean vBean = new ClassReplayBean.VideoBean(playpath, httpsPlaypath, duration, part, size);
                                    vLists.add(vBean);
                                }
                            }
                        }
                        replayBean.setVideos(vLists);
                        // Runs even when every part was filtered out, in which case the adapter
                        // gets a bean with an empty video list.
                        adapter.updateReplayBean(replayBean);
                    }
                });
            }
        });
    }

    /**
     * 获取回放地址
     */
    public final void requestPlaybackList() {
        // Checks the class record before the network, the reverse of the teacher request. Either
        // failure returns before anything is signed.
        if (classListBean == null) {
            return ;
        }
        if (NetUtils.isNetworkDisconnected(this)) {
            ToastUtils.showToast(this, this.getResources().getString(R.string.unable_connect_network));
            return;
        }
        // The student request signs and sends only toteachid, taken from getLevel. params and
        // postParams must keep that same single key.
        HashMap<String, Object> params = new HashMap<>();
        params.put("toteachid", classListBean.getLevel());
        String time = String.valueOf(System.currentTimeMillis());

        String sign = SignUtils.getSign(params, Config.getKey(this), time, Config.getToken(this));
        Map<String, String> postParams = new HashMap<>();
        postParams.put("toteachid", String.valueOf(classListBean.getLevel()));
        // intestaces carries the same three headers as the teacher request: the signature, the
        // shared timestamp and the token.
        Map<String, String> intestaces = new HashMap<>();

        intestaces.put("sign", sign);
        intestaces.put("starttime", time);
        intestaces.put("token", Config.getToken(this));

        OkHttpUtil.getInstance().enqueuePostFormWithHeaders(Config.getPlaybackUrl(this),
                postParams, intestaces, new OkHttpUtil.ResponseCallBack() {
                    @Override
                    public void onResponse(Call call, final Response response) {
                        MainThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("@@@", "getPlaybackList success: " + response);
                                // Unlike the teacher branch, this one also shows a toast when the
                                // response object is null.
                                if (response == null) {
                                    ToastUtils.showToast(ClassDetailsActivity.this, "getPlaybackList:  no response");
                                    return ;
                                }
                                JSONObject jsonObject = Tools.parseJsonResponse(response);
                                if (jsonObject == null) return;
                                int code = jsonObject.optInt("code");
                                // info is read through Tools.optStringSafe here, while the teacher
                                // branch calls optString directly.
                                String message = Tools.optStringSafe(jsonObject,"info");
                                // 被踢出
                                if (code == -40666) {
                                    ToastUtils.showToast(ClassDetailsActivity.this, getString(R.string.kickout));
                                    AppManager.getInstance().finishAllActivity();
                                    return;
                                }
                                if (code != 0) {
                                    ToastUtils.showToast(ClassDetailsActivity.this, "getPlaybackList: " + code + " _ " + message);
                                    return;
                                }
                                // The student reply carries the record directly under data, one
                                // level shallower than the teacher reply. The fields and the video
                                // filter below are otherwise identical, so a parsing change
                                // belongs in both callbacks.
                                JSONObject dataObj = jsonObject.optJSONObject("data");
                                if (dataObj == null) return ;
                                String teachername = dataObj.optString("teachername");
                                String starttime = dataObj.optString("starttime");
                                String lessonsname = dataObj.optString("lessonsname");
                                JSONArray videoList = dataObj.optJSONArray("video");

                                replayBean = new ClassReplayBean();
                                replayBean.setId(teachername);
                                replayBean.setDate(starttime);
                                replayBean.setTitle(lessonsname);

                                List<ClassReplayBean.VideoBean> vLists = new ArrayList<>();
                                if (videoList != null) {
                                    for (int i = 0; i < videoList.length(); i++) {
                                        JSONObject vObj = videoList.optJSONObject(i);
                                        String playpath = vObj.optString("playpath");
                                        String httpsPlaypath = vObj.optString("https_playpath");
                                        String duration = vObj.optString("duration");
                                        String part = vObj.optString("part");
                                        long size = vObj.optLong("size");
                                        if (size != 0 && !TextUtils.isEmpty(httpsPlaypath)) {
                                            ClassReplayBean.VideoBean vBean = new ClassReplayBean.VideoBean(playpath, httpsPlaypath, duration, part, size);
                                            vLists.add(vBean);
                                        }
                                    }
                                }
                                // As in the teacher branch, the adapter receives a new bean even
                                // if no part passed the filter.
                                replayBean.setVideos(vLists);
                                adapter.updateReplayBean(replayBean);
                            }
                        });
                    }
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        // A network error only toasts the exception message; the list keeps
                        // whatever it showed before.
                        MainThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(ClassDetailsActivity.this, "getPlaybackList error: " + e.getMessage());
                            }
                        });
                    }
                });
    }
}
