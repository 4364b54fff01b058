/*
 * Drives the login screen through Robolectric as a user would: each test opens LoginActivity with
 * the launcher intent or a browsable link, types into its fields and clicks, then reads the latest
 * dialog, toast or next started activity. setUp starts the local server from LocalSetting, sets
 * the clock to noon and grants every requested permission. tearDown resets the process-wide
 * singletons, the shared HTTP client, the build number and the time zone, and stops the server
 * last. Requests run on OkHttp threads, so every step that may reach the network is followed by
 * settle, which waits until the dispatcher has no running call and the main looper is idle.
 */
package com.gardavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldatia.common.BuildVars;
import com.daldatia.common.RoomVariable;
import com.daldatia.dialog.CHDialogOfLogin;
import com.daldatia.dialog.CHInputPwdDialog;
import com.daldatia.manage.RoomClient;
import com.daldatia.ui.PermissionCheckActivity;
import com.beltemex.LoginReady;
import com.gardavex.whiteboardsdk.net.OkHttpUtil;

import gardavex.signal.room.RoomInterface;

import java.util.TimeZone;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.LocalSetting;

/**
 * The app's own screens, each job started from the launcher against the stand-in server. A test
 * leaves LoginActivity undestroyed: its onDestroy ends the process (System.exit); the cleanup that
 * would follow it runs in tearDown.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Captured when JUnit creates the instance for each test, so tearDown can put back the default
     * zone that at() replaces.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Saved because one test overwrites the static build number, which would otherwise leak into
     * later tests in the same JVM.
     */
    private final String buildNumber = BuildVars.buildNumber;
    /**
     * The activity from the last open() call; enter, answer and the assertions read its views and
     * started intents.
     */
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        // The server must already listen here, because open() settles on the requests the activity
        // sends as it starts.
        LocalSetting.start();
        // Noon keeps the night-time reminder from showing in tests that don't ask for it; the
        // eye-care test moves the clock to 23 itself.
        at(12);
        // a user who let the app have what it asks for at start
        Application app = RuntimeEnvironment.getApplication();
        // Grants exactly the permissions the manifest requests, read from the package info that
        // GET_PERMISSIONS fills.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @After
    public void tearDown() {
        // These singletons outlive the test in the JVM Robolectric reuses, so each is reset before
        // the next test builds its own.
        RoomInterface.getInstance().destroy();
        RoomClient.getInstance().release();
        AutoUpdateUtil.getInstance().reset();
        LoginReady.getInstance().clearInstance();
        OkHttpClient client = OkHttpUtil.getInstance().getClient();
        // Stopping the executor and evicting pooled connections ends the client's threads and
        // sockets before the server they talk to goes away.
        client.dispatcher().executorService().shutdown();
        client.connectionPool().evictAll();
        OkHttpUtil.instance = null;
        BuildVars.buildNumber = buildNumber;
        TimeZone.setDefault(zone);
        // The server stops only after every client above is released.
        LocalSetting.stop();
    }

    /** Moves the local clock to the given hour by the time zone, as for a user living there. */
    private static void at(int hour) {
        // Whole hours since the epoch, modulo 24, give the current UTC hour.
        long utcHour = System.currentTimeMillis() / 3600000 % 24;
        // Offset in hours east of UTC, kept in -12..11; the +36 keeps the operand positive, since
        // hour minus utcHour can be as low as -23. For hour 23 at 10 UTC: (23-10+36)%24 = 1, minus
        // 12 is -11, and 10-11 wraps to 23 local.
        int east = (int) ((hour - utcHour + 36) % 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("Etc/GMT%+d", -east))); // Etc/GMT-5 is 5 hours east
    }

    /** The app opened by the launcher's intent, or by a link the system hands to its activity. */
    private LoginActivity open(String link) throws InterruptedException {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // With no link this is the launcher's intent; otherwise a VIEW intent with the BROWSABLE
        // category, as a browser sends for a tapped link.
        Intent intent = link == null ? pm.getLaunchIntentForPackage("com.gardavex")
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving through the manifest's intent filters makes the test fail when the launcher or
        // link doesn't route to LoginActivity, before any activity is built.
        String activity = pm.resolveActivity(intent, 0).activityInfo.name;
        assertEquals(LoginActivity.class.getName(), activity);
        // setup() runs create, start, resume and makes the window visible, so views can be clicked
        // right away.
        login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        settle();
        return login;
    }

    /** Idles the main looper until no request is out and nothing more is posted. */
    private static void settle() throws InterruptedException {
        Dispatcher http = OkHttpUtil.getInstance().getClient().dispatcher();
        // Polls for up to 10 seconds, sleeping 20 ms between passes; on timeout it returns quietly
        // and the caller's assertions report the failure.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            // The looper is checked again after the call count because a response finishing just
            // after idle() can post a callback, which forces another pass.
            if (http.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
        }
    }

    private void enter(String room, String nickname) throws InterruptedException {
        ((EditText) login.findViewById(R.id.accout)).setText(room);
        ((EditText) login.findViewById(R.id.name)).setText(nickname);
        // The click may send the room check to the server, so settle waits for its answer and the
        // dialog it opens.
        login.findViewById(R.id.login).performClick();
        settle();
    }

    /** Answers the role and password dialog that the room's check opened, as its teacher. */
    private void answer(String password) throws InterruptedException {
        // The cast assumes the room check's answer opened the password dialog last; any other
        // dialog throws here.
        CHInputPwdDialog dialog = (CHInputPwdDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Choosing the teacher role is what makes the first test expect userRole 0 once the room
        // is entered.
        dialog.teacherRadio.setChecked(true);
        dialog.passwordInput.setText(password);
        dialog.confirmButton.performClick();
        settle();
    }

    private static String message() {
        CHDialogOfLogin dialog = (CHDialogOfLogin) ShadowDialog.getLatestDialog();
        // A dismissed dialog reads as no message, so callers can tell a shown error from none; the
        // cast fails when the latest dialog is of another type.
        return dialog.isShowing() ? dialog.tipText.getText().toString() : null;
    }

    /** The activity that the given one started last, by its class name. */
    private static String started(Activity from) {
        // getNextStartedActivity removes the intent it returns, so a second call yields the
        // following one or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void roomNumberLoginAsksTheRolesPasswordThenChecksTheRoom() throws Exception {
        open(null);
        enter("123456", "Ann");
        assertEquals(login.getString(R.string.show_password), ((CHInputPwdDialog) ShadowDialog.getLatestDialog()).eyeCheckBox.getText().toString());
        answer("teach123");
        assertEquals(PermissionCheckActivity.class.getName(), started(login));
        assertEquals(0, RoomVariable.userRole);
    }

    @Test
    public void wrongRoomOrPasswordShowsTheAppsMessageAndEmptyFieldsAreRefused() throws Exception {
        open(null);
        Dispatcher http = OkHttpUtil.getInstance().getClient().dispatcher();
        enter("", "Ann");
        assertEquals(login.getString(R.string.account_not_exist), ShadowToast.getTextOfLatestToast());
        // A nickname of one space is refused just as an empty room number is, as the name check
        // below confirms.
        enter("123456", " ");
        assertEquals(login.getString(R.string.name_not_exist), ShadowToast.getTextOfLatestToast());
        // Neither refusal sent a request or opened a dialog; the checks ran on the device alone.
        assertEquals(0, http.runningCallsCount() + http.queuedCallsCount());
        assertNull(ShadowDialog.getLatestDialog());

        enter("999999", "Ann");
        assertEquals(login.getString(R.string.roomtype_4007), message());
        enter("123456", "Ann");
        answer("wrong");
        assertEquals(login.getString(R.string.error_4008), message());
        assertNull(shadowOf(login).getNextStartedActivity());

        enter("123456", "Ann");
        // Stopped after the password dialog is open but before it is confirmed, so only the room
        // check meets a dead network; tearDown stops the server again.
        LocalSetting.stop(); // the network goes before the room is checked
        answer("teach123");
        assertEquals(login.getString(R.string.error__1), message());
    }

    @Test
    public void aLinkJoinsWithTheHostPortAndRoomItCarries() throws Exception {
        // Host, port, room serial, nickname and role all come from the link's query, with no
        // typing.
        open("enterlivev3://join?host=127.0.0.1&port=80&serial=654321&nickname=Bo&userrole=2");
        assertEquals(PermissionCheckActivity.class.getName(), started(login));
        assertEquals("http://127.0.0.1:80/654321", RoomVariable.protocol + RoomVariable.host + ":"
                + RoomVariable.port + "/" + RoomVariable.serial);
    }

    @Test
    public void settingsOpenTheAgreementPagesFromTheServerAndEyeProtection() throws Exception {
        open(null).findViewById(R.id.im_setting).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // getGlobalVisibleRect returns true only if some part of the view lies on screen.
        assertTrue(settings.findViewById(R.id.agreement_privacy).getGlobalVisibleRect(new Rect())); // below the title bar, on screen

        settings.findViewById(R.id.agreement_privacy).performClick();
        Intent page = shadowOf(settings).getNextStartedActivity();
        ActivityController<AgreementActivity> shown = Robolectric.buildActivity(AgreementActivity.class, page).setup();
        AgreementActivity privacy = shown.get();
        assertEquals(settings.getString(R.string.agreement_privacy), privacy.titleBar.mTitleView.getText().toString());
        // Polls the container rather than calling settle, ending once the first strip is added or
        // after 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; privacy.imageContainer.getChildCount() == 0
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 3400 pixels in strips of 3000 gives ceil(3400/3000) = 2 strips, the second 400 pixels
        // tall.
        assertEquals(2, privacy.imageContainer.getChildCount()); // a 3400-pixel page in strips of 3000
        assertTrue(privacy.imageContainer.getGlobalVisibleRect(new Rect()));
        Bitmap strip = ((BitmapDrawable) ((ImageView) privacy.imageContainer.getChildAt(1)).getDrawable()).getBitmap();
        shown.destroy();
        // Destroying the page recycles its strip bitmaps, as checked on the second strip.
        assertTrue(strip.isRecycled());

        settings.findViewById(R.id.eye).performClick();
        assertEquals(EyeprotectionActivity.class.getName(), started(settings));
    }

    @Test
    public void eyeProtectionKeepsItsSwitchesAndBrightnessAndTheNightReminderObeys() throws Exception {
        // At 23 local time the login screen opens the night eye-care reminder.
        at(23);
        open(null);
        EyeCareDialog reminder = (EyeCareDialog) ShadowDialog.getLatestDialog();
        assertTrue(reminder.isShowing());
        reminder.ensureButton.performClick();
        Intent eye = shadowOf(login).getNextStartedActivity();
        EyeprotectionActivity first = Robolectric.buildActivity(EyeprotectionActivity.class, eye).setup().get();
        assertTrue(first.okButton.getGlobalVisibleRect(new Rect()));
        first.openEyeSwitch.performClick();
        first.noRemindSwitch.performClick();
        first.seekBar.setProgress(80);
        assertEquals(0x1AFFECB2, ((ColorDrawable) first.mWindowView.getBackground()).getColor());
        // Brightness follows progress over 255, so 80 gives about 0.314.
        assertEquals(80 / 255f, first.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(first.getString(R.string.screen_num) + ":80", first.screenNumText.getText().toString());
        first.okButton.performClick();
        assertTrue(first.isFinishing());

        // A new activity from the same intent shows both switches and the level, so the choices
        // persist beyond the first activity.
        EyeprotectionActivity again = Robolectric.buildActivity(EyeprotectionActivity.class, eye).setup().get();
        assertTrue(again.openEyeSwitch.checked && again.noRemindSwitch.checked);
        assertEquals(80, again.seekBar.getProgress());
        open(null);
        // The second open at night shows no new dialog: the latest is still the first reminder,
        // because "no remind" is on.
        assertSame(reminder, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndAnotherAppsArchiveNotInstalled() throws Exception {
        // A lower build number before open makes the start-up update check find a newer version.
        BuildVars.buildNumber = "2022010100";
        open(null);
        AutoupdateDialog offer = (AutoupdateDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(login.getString(R.string.find_new_version), offer.messageView.getText().toString());
        assertEquals(View.VISIBLE, offer.cancelButton.getVisibility());

        offer.ensureButton.performClick();
        settle();
        DownloadDialog download = (DownloadDialog) AutoUpdateUtil.getInstance().downloadDialog;
        assertEquals(100, download.progressBar.getProgress());
        assertEquals(login.getString(R.string.curr_down) + " 100%", download.progressText.getText().toString());
        assertFalse(download.isShowing());
        // The download reached 100% and its dialog closed, yet no install was started.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aForcedUpdateCantBeCancelledAndOnlyThisAppSignedAlikeIsInstalled() throws Exception {
        AutoUpdateUtil update = AutoUpdateUtil.getInstance();
        open(null);
        // Argument 1 opens the forced form, which hides the cancel button.
        update.showUpdateDialog(1);
        AutoupdateDialog offer = (AutoupdateDialog) update.updateDialog;
        assertEquals(login.getString(R.string.find_new_version_fouce), offer.messageView.getText().toString());
        assertEquals(View.GONE, offer.cancelButton.getVisibility());

        PackageManager pm = login.getPackageManager();
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.gardavex";
        archive.signatures = new Signature[]{new Signature("0a0b")};
        update.apkPath = Environment.getExternalStorageDirectory() + "/GardaVex.apk";
        shadowOf(pm).setPackageArchiveInfo(update.apkPath, archive);
        // The archive and the installed app carry different signatures, so installApk starts
        // nothing.
        shadowOf(pm).getInternalMutablePackageInfo("com.gardavex").signatures = new Signature[]{new Signature("0c0d")};
        update.installApk();
        assertNull(shadowOf(login).getNextStartedActivity());

        // With matching signatures the install intent goes out, pointing at the file through the
        // app's content provider rather than a file path.
        archive.signatures = new Signature[]{new Signature("0c0d")};
        update.installApk();
        Intent install = shadowOf(login).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.gardavex.fileprovider/download/GardaVex.apk",
                install.getData().toString());
    }

    @Test
    public void theOrganisationSwitchOpensItsForm() throws Exception {
        open(null).findViewById(R.id.wx_switch).performClick();
        EditText account = login.findViewById(R.id.accout);
        assertEquals(View.VISIBLE, login.findViewById(R.id.wx_org).getVisibility());
        assertEquals(login.getString(R.string.login_wx_account_hint), account.getHint().toString());
        // In organisation mode the nickname field becomes a password field.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                ((EditText) login.findViewById(R.id.name)).getInputType());
        assertEquals(login.getString(R.string.login_enter), ((TextView) login.findViewById(R.id.login)).getText().toString());

        // A second click returns to the room form with its own hint.
        login.findViewById(R.id.wx_switch).performClick();
        assertEquals(View.GONE, login.findViewById(R.id.wx_org).getVisibility());
        assertEquals(login.getString(R.string.login_accout_hint), account.getHint().toString());
    }
}
