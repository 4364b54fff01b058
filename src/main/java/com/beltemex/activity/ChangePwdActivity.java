/*
 * Lets a signed-in user set a new password from two text fields and sends it to the teacher or
 * student password endpoint. onCreate binds the views and title bar and registers the activity as
 * the submit button's listener. onClick hides the keyboard and calls submitChangePwd only when
 * validateInput passes. submitChangePwd reads the user id, type, organ id, key and token from
 * Config, signs the request, and posts the form with sign, starttime and token headers. Replies
 * are handled on the main thread: the kickout code calls AppManager's finishAllActivity, and
 * otherwise a dialog reports success or failure.
 */
package com.beltemex.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.gardavex.whiteboardsdk.net.MainThreadUtils;
import com.gardavex.whiteboardsdk.net.OkHttpUtil;
import com.gardavex.whiteboardsdk.utils.SignUtils;
import com.daldatia.dialog.CHWangxiaoDialog;
import com.daldatia.view.barview.TitleBar;
import com.quabetra.manage.BaseDialog;
import com.quabetra.utils.Tools;
import com.quabetra.utils.toast.ToastUtils;
import com.beltemex.Config;
import com.beltemex.R;
import com.beltemex.base.BaseActivity;
import com.beltemex.utils.AppManager;
import com.ralvovo.utils.KeyboardUtils;
import com.ralvovo.utils.NetUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

    public EditText etPwd;
    public EditText etPwdConfirm;
    public Button btnSubmit;
    public TitleBar titleBar;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        this.etPwd = (EditText)this.findViewById(R.id.ed_person_newpwd);
        this.etPwdConfirm = (EditText)this.findViewById(R.id.ed_person_newpwd2);
        this.btnSubmit = (Button)this.findViewById(R.id.bt_person_submit);
        this.titleBar = (TitleBar)this.findViewById(R.id.cp_title_bar);
        //绑定header
        this.applyImmersiveBar(this.titleBar);

        this.initTitleBar();

        btnSubmit.setOnClickListener(this);

    }

    /**
     * Both fields are trimmed before checking, so surrounding spaces never count. The first
     * failing rule shows its toast and stops, so an invalid password is reported before a
     * mismatch.
     */
    public final boolean validateInput() {
        String pwd = etPwd.getText().toString().trim();
        String pwdConfirm = etPwdConfirm.getText().toString().trim();

        if (!Tools.isValidPassword(pwd)) {
            ToastUtils.showToast(this, getString(R.string.pwd_length));
            return false;
        }

        if (!pwd.equals(pwdConfirm)) {
            ToastUtils.showToast(this, getString(R.string.new_pwd_empty));
            return false;
        }
        return true;
    }

    /**
     * The left image acts as a back button that finishes only this activity.
     */
    public final void initTitleBar() {
        titleBar.setTitle(getResources().getString(R.string.person_changepwd));
        titleBar.setTitleColor(getResources().getColor(R.color.pub_grey));
        titleBar.setLeftImageResource(R.mipmap.icon_activity_back);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public  void onClick(View v) {
                ChangePwdActivity.this.finish();
            }
        });
    }

    public final void submitChangePwd() {
        final Context context = this;
        // With no network it stops before building the request, showing a toast and no dialog.
        if (NetUtils.isNetworkDisconnected(context)) {
            ToastUtils.showToast(context, getResources().getString(R.string.unable_connect_network));
            return;
        }

        String pwd = etPwd.getText().toString().trim();
        // m holds the values that get signed, with the uid stored as an int. param below carries
        // the same keys as strings for the form body.
        HashMap<String, Object> m = new HashMap<>();
        // User type 2 is a teacher, anything else a student
        if (Config.getUserType(context) == 2) {
            m.put("teacherid", Config.getUid(context));
        } else {
            m.put("studentid", Config.getUid(context));
        }
        m.put("organid", Config.getOrganId(context));
        m.put("newpass", pwd);
        m.put("repass",  pwd);
        // The user type is read again here. The URL matches the id key chosen above as long as the
        // stored type does not change in between.
        String url = 2 == Config.getUserType(context) ? Config.getTeacherUpdatePassUrl(context) :Config.getStudentUpdatePassUrl(context) ;
        // Milliseconds since the epoch. The same string is signed and also sent as the starttime
        // header, so the two must stay the same value.
        String time  = String.valueOf(System.currentTimeMillis());
        // The signature covers m together with the stored key, this time string and the token.
        String sign = SignUtils.getSign(m, Config.getKey(context), time, Config.getToken(context));
        Map<String, String> param = new HashMap<>();
        if (Config.getUserType(context) == 2) {
            param.put("teacherid", String.valueOf(Config.getUid(context)));
        } else {
            param.put("studentid", String.valueOf(Config.getUid(context)));
        }
        param.put("organid", Config.getOrganId(context));
        param.put("newpass", pwd);
        param.put("repass", pwd);
        Map<String, String> hearders = new HashMap<>();
        hearders.put("sign", sign);
        hearders.put("starttime", time);
        hearders.put("token", Config.getToken(context));

        OkHttpUtil.getInstance().enqueuePostFormWithHeaders(url, param, hearders, new OkHttpUtil.ResponseCallBack() {
            @Override
            public void onFailure(Call call, final IOException e) {
                MainThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure only shows the IOException message in a toast; no
                        // dialog is shown.
                        ToastUtils.showToast(context, "udatePwd error: " + e.getMessage());
                    }
                });

            }

            @Override
            public void onResponse(Call call, final Response httpResponse) {
                MainThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (httpResponse == null) {
                            ToastUtils.showToast(context,"updatePwd:  no response" );
                            return;
                        }
                        JSONObject respObject = Tools.parseJsonResponse(httpResponse);
                        // An unparseable body ends handling without any message.
                        if (null == respObject) return;
                        final int code = respObject.optInt("code");
                        String info = respObject.optString("info");
                        // The session was taken over by another login
                        if (code == -40666) {
                            ToastUtils.showToast(context,getString(R.string.kickout));
                            AppManager.getInstance().finishAllActivity();
                            return;
                        }
                        // A nonzero code shows the server's code and info in a toast, then falls
                        // through to the same dialog, which then carries the failure title.
                        if (code != 0) {
                            ToastUtils.showToast(context, "updatePwd: " + code + " _ " + info);
                        }
                        final CHWangxiaoDialog dialog = new CHWangxiaoDialog(ChangePwdActivity.this);
                        dialog.setContent(getString(R.string.tip_title));
                        dialog.setTitle(code == 0 ? getString(R.string.change_pwd_success): getString(R.string.change_pwd_fail));
                        // The dialog's result string is ignored. Only the captured code decides
                        // whether finishAllActivity runs after dismissing.
                        dialog.setDialogListener(new BaseDialog.OnCHDialogListener() {
                            @Override
                            public void onDialogResult(String result) {
                                if (code == 0) {
                                    dialog.dismiss();
                                    AppManager.getInstance().finishAllActivity();

                                } else {
                                    dialog.dismiss();
                                }
                            }
                        });
                        dialog.show();
                    }
                });

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view do nothing. Validation must pass before the keyboard is
        // hidden and the request is sent.
        if (v.getId() == R.id.bt_person_submit && validateInput()) {
            KeyboardUtils.hideKeyboardForActivity(this);
            submitChangePwd();
        }
    }
}
