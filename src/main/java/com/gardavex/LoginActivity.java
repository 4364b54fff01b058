/*
 * Runs the login screen in one of two modes, chosen by wxLoginMode. In room mode the room number
 * and nickname are saved and put into params, then passed to LoginReady.checkRoomType. Outcomes
 * come back through callBack, which shows a dialog per error code, and the password dialogs then
 * add a password (and sometimes a role) to the same params before calling RoomClient.join. In wx
 * mode the organization, account and password are checked, a public key is fetched, an
 * RSA-encrypted login is posted, and the returned session values are written to Config before
 * WangxiaoActivity opens. Deep links in the launching or new intent can fill the room number or
 * start a join directly.
 */
package com.gardavex;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import gardavex.signal.room.RoomInterface;

import com.gardavex.whiteboardsdk.net.OkHttpUtil;
import com.daldatia.base.BaseActivity;
import com.daldatia.common.BuildVars;
import com.daldatia.common.RoomVariable;
import com.daldatia.dialog.CHDialogOfLogin;
import com.daldatia.dialog.CHInputPwdDialog;
import com.daldatia.interfaces.JoinRoomCallBack;
import com.daldatia.interfaces.RoomNotify;
import com.daldatia.manage.RoomClient;
import com.daldatia.manage.RoomSession;
import com.daldatia.utils.PermissionUtil;
import com.daldatia.view.CHLoading;
import com.quabetra.manage.BaseDialog;
import com.quabetra.theme.ThemeManager;
import com.quabetra.utils.SPUtils;
import com.quabetra.utils.Tools;
import com.quabetra.utils.toast.ToastUtils;
import com.smarx.notchlib.NotchScreenManager;
import com.beltemex.Config;
import com.beltemex.LoginReady;
import com.beltemex.activity.WangxiaoActivity;
import com.beltemex.utils.RsaEncryptUtil;
import com.ralvovo.utils.KeyboardUtils;
import com.ralvovo.utils.NetUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements JoinRoomCallBack and RoomNotify for room results, and TextWatcher and OnClickListener
 * for its own views. It registers itself with RoomClient and LoginReady so that join errors and
 * class events reach the methods below.
 */
public class LoginActivity extends BaseActivity implements JoinRoomCallBack, RoomNotify, TextWatcher, View.OnClickListener {

    /**
     * accountInput holds the room number in room mode and the account in wx mode. nameInput holds
     * the nickname in room mode and the password in wx mode. switchLoginMode changes their hints
     * and input types.
     */
    public EditText accountInput;
    /**
     * organInput is visible only in wx mode and holds the organization domain.
     */
    public EditText organInput;
    public ImageView logoView;
    public EditText nameInput;
    public TextView wxSwitchText;
    public Button loginButton;
    public TextView versionText;
    public CHLoading loadingView;
    public ImageView settingIcon;

    /**
     * Shared join request. enterRoom clears it and fills serial, nickname, port and host, and the
     * password dialogs add password and userrole before passing it to RoomClient.join. onStop
     * clears it again.
     */
    public HashMap<String, Object> params = new HashMap();

    /**
     * Starts false, so the screen opens in room mode. A click on wx_switch flips it before
     * switchLoginMode reads it.
     */
    public boolean wxLoginMode;
    /**
     * Written by the public-key response handler and read by loginWithCredentials, which that same
     * handler calls once the key is non-empty.
     */
    public String publicKey;


    @Override
    public void callBack(int errCode) {
        // setLoading(true) puts the screen back to idle: the button is clickable again and the
        // spinner is hidden. Any code not listed below therefore only resets the UI and hides the
        // keyboard, with no dialog.
        setLoading(true);
        KeyboardUtils.hideKeyboardForActivity((Context) this);
        switch (errCode) {
            case -1:
                showDialog(getString(R.string.error__1), 0);
                break;
            case 104:
            // Both codes fall into one case and show the same message.
            case 4999: {
                showDialog(getString(R.string.error_104), 0);
            }
            break;
            case 4008: {
                showDialog(getString(R.string.error_4008), 0);
            }
            break;
            case 4007: {
                showDialog(getString(R.string.error_4007), 0);
            }
            break;

            case 3003: {
                showDialog(getString(R.string.error_3003), 0);
            }
            break;

            case 3001: {
                showDialog(getString(R.string.error_3001), 0);
            }
            break;
            case 3002: {
                showDialog(getString(R.string.error_3002), 0);
            }
            break;


            case 4012: {
                showDialog(getString(R.string.error_4012), 0);
            }
            break;
            case 900: {
                showDialog(getString(R.string.error_900), 0);
            }
            break;

            case 4109: {
                showDialog(getString(R.string.error_4109), 0);
            }
            break;
            case 4111: {
                showDialog(getString(R.string.error_4111), 0);
            }
            break;
            case 4112: {
                showDialog(getString(R.string.error_4112), 0);
            }
            break;

            // This code uses flag 3 rather than 0, so the user gets a password entry instead of a
            // message. The join is then retried with the same params plus that password.
            case 4110: {
                showDialog(getString(R.string.error_4110), 3);
            }
            break;

            case 4001: {
                showDialog(getString(R.string.error_4001), 0);
            }
            break;

            // These two codes read room-type string resources rather than error_ resources.
            case 2002: {
                showDialog(getString(R.string.roomtype_4007), 0);
            }
            break;
            // Flags 2 and 5 open the password dialog that also checks the user role before
            // joining. The text is empty because these dialogs do not show a message.
            case 2003: {
                showDialog("", 2);
            }
            break;
            case 2001: {
                showDialog(getString(R.string.roomtype_3), 0);
            }
            break;
            case 2004: {
                showDialog("", 5);
            }
            break;
        }
    }

    /**
     * 恢复上次保存的微校直播App信息
     */
    public final void restoreWxInfo() {
        // All three values come from the "RoomNuberAndNick" preference file and default to "", so
        // the fields are blank on first use. The stored password is put into nameInput, which acts
        // as the password field in wx mode.
        String domain = (String) SPUtils.getPreferenceValue(this, "RoomNuberAndNick", "WX_Domain", "");
        String accout = (String) SPUtils.getPreferenceValue(this, "RoomNuberAndNick", "WX_Account", "");
        String pwd = (String) SPUtils.getPreferenceValue(this, "RoomNuberAndNick", "WX_Pwd", "");

        organInput.setText(domain);
        // Calling setSelection with the text length after setText places the cursor at the end of
        // the restored value. The same pattern follows for each field here and in restoreRoomInfo.
        organInput.setSelection(organInput.getText().length());

        accountInput.setText(accout);
        accountInput.setSelection(accountInput.getText().length());

        nameInput.setText(pwd);
        nameInput.setSelection(nameInput.getText().length());
    }


    /**
     * Runs after onClick has already called setLoading(false), so each early return below calls
     * setLoading(true) to re-enable the button. Checks run in order: account, then nickname, then
     * network. Only the first failure is reported.
     */
    public final void enterRoom() {
        String name = nameInput.getText().toString().trim();
        String accout = accountInput.getText().toString().trim();

        if (TextUtils.isEmpty(accout)) {
            setLoading(true);
            ToastUtils.showToast(this, getString(R.string.account_not_exist));
            return;
        }
        if (TextUtils.isEmpty(name)) {
            setLoading(true);
            ToastUtils.showToast(this, getString(R.string.name_not_exist));
            return;
        }
        // The room number and nickname are saved before the network check, so they are kept even
        // when the device is offline.
        LoginTool.saveRoomInfo(this, accout, name);
        params.clear();
        params.put("serial", accout);
        params.put("nickname", name);
        // The port is always 443, and the host comes from BuildVars. Together with serial and
        // nickname these four keys are the whole request until a password dialog adds more.
        params.put("port", 443);
        params.put("host", BuildVars.getApiHost());
        if (NetUtils.isNetworkDisconnected(this)) {
            setLoading(true);
            ToastUtils.showToast(this, getString(R.string.unable_connect_network));
            return;
        }
        // Hands off to LoginReady, with which onCreate registered this activity. enterRoom returns
        // without waiting, and the button stays disabled until a callback or onStop resets it.
        LoginReady.getInstance().checkRoomType(accout, params);
    }


    /**
     * 切换登录模式
     */
    public final void switchLoginMode() {
        // The flag has already been flipped, so true means the screen is entering wx mode. Its
        // LoginReady and RoomClient callbacks are removed so that room events stop arriving. The
        // else branch registers them again and restores the room fields.
        if (wxLoginMode) {

            LoginReady.getInstance().clearCallBack();
            RoomClient.getInstance().clearCallbacks();

            restoreWxInfo();

            logoView.setImageResource(R.mipmap.icon_logo_wx_ch);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logoView.getLayoutParams();
            params.bottomMargin = (int) this.getResources().getDimension(R.dimen.dp_20);
            logoView.setLayoutParams(params);


            organInput.setVisibility(View.VISIBLE);

            // Account entry accepts free text in wx mode but only digits in room mode.
            accountInput.setInputType(InputType.TYPE_CLASS_TEXT);
            accountInput.setHint(getResources().getString(R.string.login_wx_account_hint));

            nameInput.setHint(getResources().getString(R.string.login_wx_pwd_hint));
            // Adding the password variation masks nameInput while it holds the wx password.
            nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            // The switch label always names the mode the user is not in. In wx mode it shows the
            // room-login text, and in room mode it shows the wx text.
            loginButton.setText(getResources().getString(R.string.login_enter));
            wxSwitchText.setText(getResources().getString(R.string.login_text));
        } else {

            LoginReady.getInstance().init(this, this);
            RoomClient.getInstance().setCallbacks(this, this);

            restoreRoomInfo();

            logoView.setImageResource(R.mipmap.icon_class_ch);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logoView.getLayoutParams();
            params.bottomMargin = (int) this.getResources().getDimension(R.dimen.dp_20);
            logoView.setLayoutParams(params);

            organInput.setVisibility(View.GONE);

            accountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            accountInput.setHint(getResources().getString(R.string.login_accout_hint));


            nameInput.setHint(getResources().getString(R.string.login_name_hint));
            nameInput.setInputType(InputType.TYPE_CLASS_TEXT);

            loginButton.setText(getResources().getString(R.string.login_text));
            wxSwitchText.setText(getResources().getString(R.string.login_wx));
        }
    }

    @Override
    @RequiresApi(api = 28)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When a channel is already joined, or the activity was only brought to the front, it
        // finishes before setContentView. No views are bound in that case, which is why setLoading
        // checks for null.
        if (RoomSession.channelJoined || ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)) {
            finish();
            return;
        }

        // 沉浸式支持
        NotchScreenManager.getInstance().setDisplayInNotch(this);

        // 否则，正常显示登录界面
        setContentView(R.layout.activity_login);

        // The views must be bound before handleIntent, restoreRoomInfo and the mode logic write
        // into these fields.
        accountInput = (EditText) findViewById(R.id.accout);
        organInput = (EditText) findViewById(R.id.wx_org);
        logoView = (ImageView) findViewById(R.id.logo);
        nameInput = (EditText) findViewById(R.id.name);
        loginButton = (Button) findViewById(R.id.login);
        wxSwitchText = (TextView) findViewById(R.id.wx_switch);
        versionText = (TextView) findViewById(R.id.tv_version);
        loadingView = (CHLoading) findViewById(R.id.loading);

        settingIcon = (ImageView) findViewById(R.id.im_setting);


        settingIcon.setOnClickListener(this);

        loginButton.setOnClickListener(this);
        wxSwitchText.setOnClickListener(this);
        // Only nameInput and organInput are watched. onTextChanged decides by wxLoginMode which
        // field to check, not by which one fired.
        nameInput.addTextChangedListener(this);
        organInput.addTextChangedListener(this);


        // A deep link in the launching intent is handled here. It can fill the room number or
        // start a join at once.
        handleIntent(getIntent());
        AutoUpdateUtil.getInstance().checkUpdate(this);
        PermissionUtil.requestAllPermissions(this);
        // Registers this activity for RoomClient join results and room notifications.
        RoomClient.getInstance().setCallbacks(this, this);


        // 如果在规定时间内（22点开始到第二天6点），且未勾选了长期开启护眼模式，则弹窗提示是否开启护眼模式
        if (LoginTool.isInTimeRange(22, 0, 6, 0)) {
            // The default of false means the eye-care dialog (flag 4) shows on every launch inside
            // the time window until SaveRemind is stored as true.
            boolean isSaveRemind = (boolean) SPUtils.getPreferenceValue(this, "EyeData", "SaveRemind", false);
            if (!isSaveRemind) {
                showDialog("", 4);
            }
        }

        restoreRoomInfo();

        // 初始化直播流程相关Manager
        LoginReady.getInstance().init(this, this);

        // Shows the app version name with a leading "V".
        versionText.setText(String.format("V%s", LoginTool.getVersionName(this)));


    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears the stored skin choice each time this screen comes to the front.
        ThemeManager.getInstance().clearSkinPreference();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen drops any half-built join request, resets LoginReady and re-enables
        // the button. A login started before onStop therefore has to be started again.
        params.clear();
        LoginReady.getInstance().reset();
        setLoading(true);
        // Finishes only when the current intent has no flags at all.
        if (getIntent().getFlags() == 0) {
            finish();
        }

        loadingView.hide();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the app's own process: background processes of this package are killed, then
        // System.exit(0) stops the VM.
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses(this.getPackageName());

        System.exit(0);
        RoomInterface.getInstance().destroy();
        if (getIntent().getFlags() != 0) {
            RoomClient.getInstance().release();
        }

        AutoUpdateUtil.getInstance().reset();

        LoginReady.getInstance().clearInstance();

    }

    @Override
    public void onClick(View view) {
        // Three clickable views are handled: the settings icon, the login button and the mode
        // switch.
        switch (view.getId()) {
            case R.id.im_setting:{
                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.login:
                if (wxLoginMode) {
                    submitLogin();
                } else {
                    // Room mode disables the button here, and enterRoom re-enables it on any early
                    // return. In wx mode, submitLogin disables it itself, and only after its
                    // inputs pass validation.
                    setLoading(false);
                    enterRoom();
                }
                break;

            case R.id.wx_switch:
                // The flag is flipped first because switchLoginMode reads the new value to choose
                // which layout to apply.
                wxLoginMode = !wxLoginMode;
                switchLoginMode();
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        // Each branch corrects the text with setText, which fires this watcher again. The
        // corrected text passes the check on that second call, so the recursion stops after one
        // extra pass.
        if (wxLoginMode) {
            // 微校模式下，企业/学校组织输入框处理
            String org = organInput.getText().toString();
            // Every space is removed from the organization text, wherever it appears. For example,
            // "my school" becomes "myschool".
            if (org.contains(" ")) {
                org = org.replaceAll(" ", "");
                organInput.setText(org);
                Tools.moveCursorToEnd(organInput);
            }

        } else {
            String name = nameInput.getText().toString();
            // The nickname limit is 20 characters, or 10 when LoginTool.containsChinese finds
            // Chinese text. For example, an 11-character name with one Chinese character goes over
            // 10, a toast is shown, and the first 10 characters are kept.
            int len = 20;
            if (LoginTool.containsChinese(name)) {
                len = 10;
            }
            if (name.length() > len) {
                ToastUtils.showToast(this, getString(R.string.login_input_limit));
                name = arg0.toString().substring(0, len);
                nameInput.setText(name);
                Tools.moveCursorToEnd(nameInput);
            }
        }


    }

    @Override
    public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
    }

    @Override
    public void afterTextChanged(Editable p1) {
    }

    /**
     * true means idle: the button is clickable, at full alpha, and the spinner is hidden. false
     * means busy: the spinner is shown, the button is dimmed to 0.4 and not clickable. The null
     * check covers the case where onCreate finished before binding the views.
     */
    public final void setLoading(boolean flag) {
        if (loginButton != null && loadingView != null) {
            if (flag) {
                loginButton.setClickable(true);
                loginButton.setAlpha(1.0f);
                loadingView.hide();
            } else {
                loadingView.show();
                loginButton.setClickable(false);
                loginButton.setAlpha(0.4f);
            }
        }
    }


    public final void showDialog(String text, int flag) {
        BaseDialog dialog = null;

        // Flag 0 shows a plain message. Flags 1 and 3 ask for a password. Flags 2 and 5 ask for a
        // password and check the role. Flag 4 shows the eye-care prompt. Any other value creates
        // no dialog.
        switch (flag) {
            case 0: {
                dialog = new CHDialogOfLogin(this).setContent(text);
            }
            break;
            case 2:
            case 5: {
                CHInputPwdDialog dialog1 = new CHInputPwdDialog(this);
                dialog = dialog1;
                if (flag == 5) {
                    // Only flag 5 sets a mode on the dialog. Flag 2 keeps the dialog's default
                    // mode.
                    dialog1.setMode(5);
                }
                dialog1.setDialogListener(new BaseDialog.OnCHDialogListener() {
                    @Override
                    public void onDialogResult(String result) {
                        loadingView.show();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String userrole = Tools.optStringSafe(jsonObject, "userrole");

                            String roomtype = LoginReady.getInstance().getGroupRoom();
                            // The role is checked against LoginReady's room type. Room type "1" or
                            // "2" rejects userrole "0", and room type "1" also rejects "2" and
                            // "4". A rejection goes through callBack(900), which also hides the
                            // spinner. For example, room type "2" with userrole "2" passes and
                            // joins.
                            if ((roomtype.equals("1") || roomtype.equals("2")) && userrole.equals("0")) {
                                callBack(900);
                            } else if (roomtype.equals("1") && (userrole.equals("2") || userrole.equals("4"))) {
                                callBack(900);
                            } else {
                                // password is read with optString, so a missing key gives ""
                                // rather than an exception.
                                params.put("password", jsonObject.optString("password"));
                                params.put("userrole", userrole);
                                RoomClient.getInstance().join(LoginActivity.this, params);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            break;
            case 1:
            case 3: {
                CHInputPwdDialog dialog1 = new CHInputPwdDialog(this);
                dialog = dialog1;
                if (flag == 3) {
                    dialog1.setMode(3);
                }
                // These flags only add the entered password to params and retry the join. Unlike
                // flags 2 and 5, no role check is made.
                dialog1.setDialogListener(new BaseDialog.OnCHDialogListener() {
                    @Override
                    public void onDialogResult(String result) {
                        loadingView.show();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String password = Tools.optStringSafe(jsonObject, "password");
                            params.put("password", password);

                            RoomClient.getInstance().join(LoginActivity.this, params);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            break;
            case 4: {
                dialog = new EyeCareDialog(this);
                // The eye-care prompt cannot be dismissed by touching outside it. Any result opens
                // EyeprotectionActivity.
                dialog.setCancelOnTouchOutside(false);

                dialog.setDialogListener(new BaseDialog.OnCHDialogListener() {

                    @Override
                    public void onDialogResult(String string) {
                        startActivity(new Intent(LoginActivity.this, EyeprotectionActivity.class));
                    }
                });

            }
            break;
        }


        // The dialog is shown only if a flag matched, it is not already visible, and the activity
        // is not finishing.
        if (dialog != null && !dialog.isShowing() && !isFinishing()) {
            dialog.show();
        }
    }

    public final void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        String path = data.toString();
        if (path.startsWith("enterlivev3://")) {
            // If there is no "?", indexOf returns -1 and substring(0) keeps the whole link.
            // Decoding happens before the split, so an encoded "&" or "=" inside a value also acts
            // as a separator.
            int index = path.indexOf("?");
            path = path.substring(index + 1);
            path = Uri.decode(path);
            String[] strArr = path.split("&");
            Map<String, Object> mParams = new HashMap<>();
            for (String str : strArr) {
                String[] ps = str.split("=");
                // Pairs without a value are skipped. For "a=b=c" only "b" is stored, because the
                // parts after the second "=" are ignored.
                if (ps.length > 1) {
                    mParams.put(ps[0], ps[1]);
                }
            }
            if (mParams.containsKey("logintype")) {
                Object obj = mParams.get("logintype");
                if (obj instanceof String) {
                    try {
                        // logintype 1 makes the link be ignored. A non-numeric value is logged,
                        // and handling continues as if it were absent.
                        if (Integer.parseInt((String) obj) == 1) {
                            return;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            // With a roomid, only the room-number field is filled and the user still taps login.
            // Without one, every parsed pair is passed straight to RoomClient.join.
            if (mParams.containsKey("roomid")) {
                String roomid = (String) mParams.get("roomid");
                if (accountInput != null) {
                    accountInput.setText(roomid);
                }
            } else {
                if (loadingView!=null){
                    loadingView.show();
                }
                RoomClient.getInstance().join(this, mParams);
            }
        }
    }

    /**
     * 恢复上次保存的房间号和昵称
     */
    public final void restoreRoomInfo() {
        // Reads the same "RoomNuberAndNick" file as restoreWxInfo but under the room-mode keys.
        // Missing values default to "".
        String accout = (String) SPUtils.getPreferenceValue(this, "RoomNuberAndNick", "RoomNumber", "");
        String name = (String) SPUtils.getPreferenceValue(this, "RoomNuberAndNick", "Nick", "");
        accountInput.setText(accout);
        accountInput.setSelection(accountInput.getText().length());

        nameInput.setText(name);
        nameInput.setSelection(nameInput.getText().length());
    }


    /**
     * 验证微校登录提交的账号信息
     */
    public final boolean validateInputs(String domain, String account, String pwd) {
        // Checks run in order, and the first failure shows its toast and returns false. A domain
        // without "." is accepted without the Tools.isValidDomain check. For example, "school"
        // passes, while "school." must pass that check.
        if (TextUtils.isEmpty(domain)) {
            ToastUtils.showToast(this, getString(R.string.login_company_empty));
            return false;
        }

        if (domain.contains(".")) {
            if (!Tools.isValidDomain(domain)) {
                ToastUtils.showToast(this, getString(R.string.login_company_error));
                return false;
            }

        }

        if (TextUtils.isEmpty(account)) {
            ToastUtils.showToast(this, getString(R.string.login_accout_empty));
            return false;
        }

        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showToast(this, getString(R.string.login_pwd_empty));
            return false;
        }

        return true;
    }


    /**
     * 提交微校登录流程
     */
    public final void submitLogin() {
        // 1.1 获取输入框内容
        String domain = organInput.getText().toString().trim().replaceAll(" ", "");
        // trim removes leading and trailing spaces from the password as well as the account.
        String account = accountInput.getText().toString().trim();
        String pwd = nameInput.getText().toString().trim();
        // 1.2 判断输入内容是否有效
        if (!validateInputs(domain, account, pwd)) {
            return;
        }

        // 1.3 保存domain到本地，以方便下一步进房间使用
        Config.setHost(this, domain);

        // The button is disabled only after validation, so invalid input never leaves the screen
        // busy. From here on, every failure path in fetchPublicKey and loginWithCredentials calls
        // setLoading(true).
        setLoading(false);

        // 2 保存微校登录界面输入的账号信息
        LoginTool.saveWxCredentials(this, domain, account);

        // 3 获取公钥
        fetchPublicKey(domain, account, pwd);


    }

    /**
     * 登录微校之前，需先通过服务器获取公钥
     */
    public final void fetchPublicKey(final String domain, final String account, final String pwd) {

        // The offline check runs before any request, so no call is queued while there is no
        // network.
        if (NetUtils.isNetworkDisconnected(this)) {
            this.setLoading(true);
            ToastUtils.showToast(this, getString(R.string.unable_connect_network));
            return;
        }

        String fullurl = Config.getPublicKeyUrl(this);
        // The request runs asynchronously. The handlers below use runOnUiThread for toasts and
        // button state.
        OkHttpUtil.getInstance().enqueueGet(fullurl, null, new OkHttpUtil.ResponseCallBack() {
            @Override
            public void onResponse(Call call, Response response) {
                final JSONObject json = Tools.parseJsonResponse(response);
                if (json != null) {
                    // optString returns "" for a missing "key", so one empty check covers both a
                    // missing key and an empty key.
                    publicKey = json.optString("key");
                    if (TextUtils.isEmpty(publicKey)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(LoginActivity.this, "public key is empty");
                                setLoading(true);
                            }
                        });
                    } else {
                        // Called straight from the response handler. loginWithCredentials makes
                        // its own network check and then reads the publicKey just stored.
                        loginWithCredentials(domain, account, pwd);
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(LoginActivity.this, "get Public key error");
                            setLoading(true);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failure message starting with "UnknownHostException" is shown as the
                        // organization-domain error. Any other message is shown as raw text.
                        if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().startsWith("UnknownHostException")) {
                            ToastUtils.showToast(LoginActivity.this, getString(R.string.login_company_error));
                        } else {
                            ToastUtils.showToast(LoginActivity.this, "get Public key error: " + e.getMessage());
                        }
                        setLoading(true);
                    }
                });

            }
        });
    }

    /**
     * 登录微校直播App
     *
     * @param domain  公司、学校邮箱后缀部分
     * @param account 账号
     * @param pwd     密码
     */
    public final void loginWithCredentials(String domain, String account, String pwd) {
        // The network is checked again because time may have passed while the public key was being
        // fetched.
        if (NetUtils.isNetworkDisconnected(this)) {
            this.setLoading(true);
            ToastUtils.showToast(this, getString(R.string.unable_connect_network));
            return;
        }

        // 1 生成随机的10位字符串key，保存到本地，以方便下一步进房间使用
        String key = LoginTool.randomString(10);
        // The random 10-character key is saved in Config and also sent inside the encrypted
        // payload, so later steps can use the same value.
        Config.setKey(this, key);

        try {
            // 2 生成 登陆接口的生成采用 RSA模式加密.
            HashMap<String, String> data = new HashMap<>();
            data.put("domain", domain);
            data.put("admin_account", account);
            data.put("admin_pwd", pwd);
            data.put("key", key);

            // The four fields are serialized to one JSON string, for example
            // {"domain":"…","admin_account":"…","admin_pwd":"…","key":"…"}. Key order follows
            // HashMap, not insertion order.
            JSONObject obj = new JSONObject(data);
            String login_data = obj.toString();
            // 3 用公钥加密，得到RSA处理后的结果
            String encryptString = RsaEncryptUtil.encrypt(login_data, publicKey);

            // 4. post请求的body和header构造
            // 4.1 请求的body
            Map<String, String> maps = new HashMap<>();
            // The body has one form field holding the RSA ciphertext, so no login field is sent in
            // plain text.
            maps.put("login_data", encryptString);
            // 4.2 请求的header
            Map<String, String> headers = new HashMap<>();
            headers.put("sign", "");
            // starttime is the current time in epoch milliseconds, taken when the request is
            // built.
            headers.put("starttime", String.valueOf(System.currentTimeMillis()));
            headers.put("token", "");

            String fullUrl = Config.getLoginUrl(this);

            OkHttpUtil.getInstance().enqueuePostFormWithHeaders(fullUrl, maps, headers, new OkHttpUtil.ResponseCallBack() {

                @Override
                public void onFailure(Call call, final IOException exception) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(LoginActivity.this, "login error: " + exception.getMessage());
                            setLoading(true);
                        }

                    });
                }

                @Override
                public void onResponse(Call call, final Response response) {
                    final JSONObject jsonObject = Tools.parseJsonResponse(response);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The spinner is cleared before any check, so every branch below ends
                            // with the button usable again.
                            setLoading(true);
                            if (jsonObject == null) {
                                ToastUtils.showToast(LoginActivity.this, "login:  no response");
                                return;
                            }

                            final int code = jsonObject.optInt("code");
                            final String info = jsonObject.optString("info");
                            // Codes 10221 and 10213 show the password-error text. Any other
                            // non-zero code shows the raw code and info, for example "login: 5 _
                            // msg".
                            if ((code == 10221 || code == 10213)) {
                                ToastUtils.showToast(LoginActivity.this, getString(R.string.pwd_error));
                            } else if (code != 0) {
                                ToastUtils.showToast(LoginActivity.this, "login: " + code + " _ " + info);
                            } else {
                                JSONObject data = jsonObject.optJSONObject("data");
                                if (data == null) {
                                    ToastUtils.showToast(LoginActivity.this, "login:  no data");
                                    return;
                                }

                                // optInt and optString return 0 or "" for absent fields, so
                                // missing values are stored as those defaults rather than failing.
                                int uid = data.optInt("uid");
                                String token = data.optString("token");
                                String organId = data.optString("organid");
                                int role = data.optInt("usertype");
                                String nickName = data.optString("nickname");
                                String head = data.optString("mobile");
                                String imageUrl = data.optString("imageurl");

                                // These Config values make up the session that WangxiaoActivity is
                                // opened with next. The "mobile" field is stored through
                                // setMobile.
                                Config.setUid(LoginActivity.this, uid);
                                Config.setToken(LoginActivity.this, token);
                                Config.setOrganId(LoginActivity.this, organId);
                                Config.setUserType(LoginActivity.this, role);
                                Config.setUsername(LoginActivity.this, nickName);
                                Config.setMobile(LoginActivity.this, head);
                                Config.setImgUrl(LoginActivity.this, imageUrl);

                                // This screen stays on the back stack under WangxiaoActivity.
                                startActivity(new Intent(LoginActivity.this, WangxiaoActivity.class));

                            }
                        }
                    });

                }
            });
        } catch (final Exception e) {
            // Catches failures while building, encrypting or queuing the request. The toast and
            // reset are posted to the UI thread.
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(LoginActivity.this, "login error: " + e.getMessage());
                    setLoading(true);
                }
            });
        }


    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A link that arrives while this activity is reused goes through the same parsing as the
        // launch intent.
        handleIntent(intent);
    }

    @Override
    public void onClassBegin(final int classBeginType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only types 3 and 4 have a message. Any other type leaves message null, so
                // nothing is shown.
                String message = null;
                if (classBeginType == 3) {
                    message = getString(R.string.class_started);
                } else if (classBeginType == 4) {
                    message = getString(R.string.live_started);
                }


                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showToastWithDuration(LoginActivity.this, message, Toast.LENGTH_LONG);
                }
            }
        });

    }

    @Override
    public void onClassDismiss(final int classBeginType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the same mapping as onClassBegin: 3 and 4 show the "closed" texts, and
                // other types show nothing.
                String message = null;
                if (classBeginType == 3) {
                    message = getString(R.string.class_closeed);
                } else if (classBeginType == 4) {
                    message = getString(R.string.live_closeed);
                }


                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showToastWithDuration(LoginActivity.this, message, Toast.LENGTH_LONG);
                }
            }
        });

    }

    @Override
    public void onKickOut(final int errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // errorCode is compared with two RoomVariable values, each with its own text. Both
                // checks are independent ifs, and a code matching neither shows nothing.
                if (errorCode == RoomVariable.connectState) {
                    ToastUtils.showToastWithDuration(LoginActivity.this, getString(R.string.kick_out_tip), Toast.LENGTH_LONG);
                }
                if (errorCode == RoomVariable.mode) {
                    ToastUtils.showToastWithDuration(LoginActivity.this, getString(R.string.chairman_kick_out), Toast.LENGTH_LONG);
                }
            }
        });

    }
}
