/*
 * Profile tab showing the stored user name and avatar, with actions to change the password or log
 * out. onCreateView binds the views, and refreshUi then styles the title bar and fills the views
 * from Config. Logout posts a signed request with the current token and hands off to AppManager's
 * logout only when the server returns code 0; failures only show toasts.
 */
package com.beltemex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavex.whiteboardsdk.net.MainThreadUtils;
import com.gardavex.whiteboardsdk.net.OkHttpUtil;
import com.gardavex.whiteboardsdk.utils.SignUtils;
import com.daldatia.view.barview.TitleBar;
import com.quabetra.utils.Tools;
import com.quabetra.utils.toast.ToastUtils;
import com.beltemex.Config;
import com.beltemex.R;
import com.beltemex.activity.ChangePwdActivity;
import com.beltemex.base.BaseFragment;
import com.beltemex.utils.AppManager;
import com.ralvovo.utils.NetUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class PersonFragment extends BaseFragment implements View.OnClickListener {

    public TitleBar titleBar;
    public ImageView avatar;
    public TextView nameText;
    public TextView changePwdText;
    public TextView exitText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        initViews(view);
        refreshUi();
        return view;
    }

    /**
     * Only binds views and click listeners; refreshUi must run after it because it uses titleBar,
     * nameText and avatar.
     */
    public final void initViews(View root) {
        titleBar = (TitleBar) root.findViewById(R.id.title_bar);
        avatar = (ImageView) root.findViewById(R.id.avatar);
        nameText = (TextView) root.findViewById(R.id.ys_person_name);
        changePwdText = (TextView) root.findViewById(R.id.ys_person_change_pwd);
        exitText = (TextView) root.findViewById(R.id.ys_person_exit);

        changePwdText.setOnClickListener(this);
        exitText.setOnClickListener(this);
    }

    /**
     * The title bar is styled before the context check, so it is set up even when the name and
     * avatar are skipped for a detached fragment.
     */
    public final void refreshUi() {
        applyImmersiveBar(titleBar);
        titleBar.setTitle(getResources().getString(R.string.wx_person));
        titleBar.setTitleColor(getResources().getColor(R.color.pub_grey));

        Context context = this.getContext();
        if (context == null) {
            return;
        }
        nameText.setText(Config.getUsername(context));
        Tools.loadRoundedImage(avatar, Config.getImgUrl(context), R.mipmap.wx_avatar, 180);
    }


    /**
     * Checks attachment and network first; with no network only a toast is shown and no request is
     * made.
     */
    public final void logout() {
        Context context = this.getContext();
        if (context == null) {
            return;
        }
        if (NetUtils.isNetworkDisconnected(context)) {
            ToastUtils.showToast(context, context.getResources().getString(R.string.unable_connect_network));
            return;
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("token", Config.getToken(context));

        String time = String.valueOf(System.currentTimeMillis());
        // The token is the only signed field and also goes into the token header; the signing
        // timestamp is sent again as starttime.
        String sign = SignUtils.getSign(map, Config.getKey(context), time, Config.getToken(context));
        Map<String, String> params = new HashMap<>();
        params.put("token", Config.getToken(context));

        Map<String, String> headers = new HashMap<>();
        headers.put("sign", sign);
        headers.put("starttime", time);
        headers.put("token", Config.getToken(context));
        OkHttpUtil.getInstance().enqueuePostFormWithHeaders(Config.getExitLoginUrl(context), params, headers, new OkHttpUtil.ResponseCallBack() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Results are posted to the main thread before toasts are shown or AppManager is
                // called.
                MainThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(context, "logout error: " + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                MainThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = Tools.parseJsonResponse(response);
                        if (json == null) {
                            ToastUtils.showToast(context, "logout:  no response");
                            return;
                        }
                        int code = json.optInt("code");
                        String message = json.optString("info");
                        // Any non-zero code only shows the code and info text; local logout
                        // happens only after code 0.
                        if (code != 0) {
                            ToastUtils.showToast(context, "logout: " + code + " _ " + message);
                            return;
                        }
                        // Session teardown is left to AppManager; this fragment clears nothing in
                        // Config itself.
                        AppManager.getInstance().logout();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Change password opens ChangePwdActivity; exit starts the logout request instead of
        // logging out locally.
        if (id == R.id.ys_person_change_pwd) {
            startActivity(new Intent(getActivity(), ChangePwdActivity.class));
        } else if (id == R.id.ys_person_exit) {
            logout();
        }
    }
}
