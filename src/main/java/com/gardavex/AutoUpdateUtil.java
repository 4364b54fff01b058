/*
 * Singleton that asks the server for a newer app version, prompts the user, downloads the package
 * to external storage and opens the system installer. Control runs from checkUpdate to
 * showUpdateDialog on the UI thread, then to downloadApk on confirmation, to
 * updateDownloadProgress on each progress callback and to installApk on success. installApk goes
 * ahead only when the archive's package name and signatures equal those of the installed app. The
 * steps share activity, updateUrl and apkPath, so checkUpdate must run first to set activity.
 * reset drops the dialogs, the path and the singleton itself.
 */
package com.gardavex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.gardavex.whiteboardsdk.net.OkHttpUtil;
import com.daldatia.common.BuildVars;
import com.quabetra.manage.BaseDialog;
import com.quabetra.utils.Tools;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动更新工具
 */
public class AutoUpdateUtil {

    public static AutoUpdateUtil instance = null;
    //当前所在的Activity
    public Activity activity;
    //下载提示对话框
    public BaseDialog downloadDialog;
    //版本升级提示对话框
    public BaseDialog updateDialog = null;
    //安装包路径
    public String apkPath;
    //安装包下载地址
    public String updateUrl = "";

    public static AutoUpdateUtil getInstance() {
        synchronized ("") {
            // The instance is created lazily, and again after reset has set it to null.
            if (instance == null) {
                instance = new AutoUpdateUtil();
            }
            return instance;
        }
    }

    public void checkUpdate(Activity activity) {
        this.activity = activity;
        // The endpoint is built from the configured protocol and API host with a fixed port of
        // 443.
        String url = BuildVars.protocol + BuildVars.getApiHost() + ":443/ClientAPI/checkupdateinfo";
        Map<String, String> params = new HashMap<>();
        params.put("type", "2");
        //当前应用版本号
        params.put("version", BuildVars.buildNumber);
        //版本类型
        params.put("level", "4");
        // A timestamp from LoginTool is sent with the version data.
        params.put("ts", LoginTool.currentTimestamp());
        // onFailure is empty, so a network error shows nothing to the user.
        OkHttpUtil.getInstance().enqueuePostForm(url, params, new OkHttpUtil.ResponseCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    JSONObject object = Tools.parseJsonResponse(response);
                    if (object == null){
                        return;
                    }
                    // A result of 0 means success; updateUrl is stored even when no update is
                    // offered.
                    if (object.getInt("result") == 0) {
                        updateUrl = Tools.optStringSafe(object, "updateaddr");
                        // A missing updateflag reads as 0, and no dialog is shown.
                        int updateFlag = object.optInt("updateflag");

                        AutoUpdateUtil.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (updateFlag != 0) {
                                    //显示升级提示
                                    showUpdateDialog(updateFlag);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 显示软件升级对话框
     */
    public void showUpdateDialog(int updateFlag) {
        // One dialog is reused across checks, so the forced flag set on it lasts until one of its
        // buttons is clicked.
        if (updateDialog == null) {
            updateDialog = new AutoupdateDialog(activity);
        }
        String dialogTitle = "";
        // Flag 1 gives the forced title and hides the cancel button, and flag 2 gives the optional
        // title. Any other non-zero flag leaves the title empty, and AutoupdateDialog then skips
        // setting its message.
        if (updateFlag == 1) {
            dialogTitle = activity.getString(R.string.find_new_version_fouce);
            ((AutoupdateDialog) updateDialog).markForced();
        } else if (updateFlag == 2) {
            dialogTitle = activity.getString(R.string.find_new_version);
        }
        updateDialog.setContent(dialogTitle);
        // keyListener consumes the back key, so back does not close the prompt.
        updateDialog.setOnKeyListener(keyListener);
        updateDialog.setCancelOnTouchOutside(false);
        updateDialog.setDialogListener(new BaseDialog.OnCHDialogListener() {
            @Override
            public void onDialogResult(String val) {
                // Any confirmation starts the download; the value passed in is ignored.
                downloadApk();
            }
        });
        // The dialog is not shown again when it is already visible or the activity is finishing.
        if (updateDialog != null && !updateDialog.isShowing() && !activity.isFinishing())
            updateDialog.show();
    }


    public void downloadApk() {
        // The package always goes to one fixed file name at the root of external storage.
        apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/GardaVex.apk";
        if (TextUtils.isEmpty(updateUrl)) {
            return;
        }
        // An address with no scheme gets BuildVars.protocol prepended, so "host/app.apk" becomes
        // the protocol followed by "host/app.apk".
        if (!updateUrl.contains("http://") && !updateUrl.contains("https://"))
            updateUrl = BuildVars.protocol + updateUrl;
        File apkFile = new File(apkPath);
        // Creates any missing parent directories before the download writes the file.
        if (!apkFile.exists()) {
            File parentFile = apkFile.getParentFile();
            parentFile.mkdirs();
        }
        OkHttpUtil.getInstance().downloadFile(updateUrl, apkFile, new OkHttpUtil.DownLoadFileCallBack() {
            @Override
            public void onDownloadFailure(Call call, File file, IOException e) {
                // A failed download only closes the progress dialog; nothing is retried.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadDialog != null && activity != null &&
                                !activity.isFinishing() &&
                                !activity.isDestroyed()) {
                            downloadDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onDownloadSuccess(Call call, File file) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadDialog != null && activity != null &&
                                !activity.isFinishing() &&
                                !activity.isDestroyed()) {
                            downloadDialog.dismiss();
                        }
                        // Installation is attempted even when the dialog could not be dismissed.
                        installApk();
                    }
                });
            }

            @Override
            public void onProgress(long current, long total) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Progress is moved to the UI thread because the dialogs are touched
                        // there.
                        updateDownloadProgress(current, total);
                    }
                });
            }
        });
    }

    public void installApk() {
        if (TextUtils.isEmpty(apkPath)) return;
        // Stops unless the downloaded archive belongs to this app and carries the same signatures.
        if (!matchesInstalledPackage(new File(apkPath))) return;
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判断版本大于等于7.0
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            File f = new File(apkPath);
            Uri contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", f);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            activity.startActivity(intent);
        } else {
            intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
            // setFlags replaces any earlier flags with NEW_TASK alone.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    /**
     * Returns true only when the archive parses, has at least one signature, declares this app's
     * package name, and has a signature array equal to the installed one, element by element and
     * in order; a missing installed package gives false.
     */
    private boolean matchesInstalledPackage(File apkFile) {
        try {
            PackageManager pm = activity.getPackageManager();
            String packageName = activity.getPackageName();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !packageName.equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 更新下载进度
     */
    public void updateDownloadProgress(long current, long total) {
        // The first progress event creates and shows the dialog without applying its values; later
        // events update the bar.
        if (downloadDialog == null) {
            downloadDialog = new DownloadDialog(activity);
            downloadDialog.setCancelOnTouchOutside(false);
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!downloadDialog.isShowing()) {
            downloadDialog.show();
        } else {
            ((DownloadDialog) downloadDialog).updateProgress(current, total);
        }
    }

    public DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Consumes back key events with a repeat count of 0, so back cannot close the update
            // dialog; every other key passes through.
            return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
        }
    };


    public void reset() {
        if (downloadDialog != null) {
            downloadDialog = null;
        }
        if (!TextUtils.isEmpty(apkPath)) {
            apkPath = null;
        }
        if (updateDialog != null) {
            updateDialog = null;
        }
        // The next getInstance call builds a fresh instance, which has no activity or updateUrl
        // until checkUpdate runs again.
        instance = null;
    }
}
