package com.gardavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.gardavex.whiteboardsdk.net.OkHttpUtil;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.Security;

import okhttp3.Dispatcher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.LocalSetting;

/**
 * The program's start, as a user opens it: the stand-in server and the engine stand-in on this
 * machine, the setting pointing the app at them (server.LocalSetting), Robolectric creating the
 * manifest's application, then the launcher activity that the manifest names, launched with the
 * launcher's intent, and the screen it shows drawn to target/start.png. The README's start command
 * runs it; the default test run leaves it out (pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @After
    public void stop() {
        LocalSetting.stop();
    }

    @Test
    public void start() throws Exception {
        // the cipher that the organisation login asks for, "RSA/NONE/PKCS1Padding", as Android has it
        Security.addProvider(new BouncyCastleProvider());
        LocalSetting.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // the update check goes out at start: its answer is in before the screen is drawn
        Dispatcher http = OkHttpUtil.getInstance().getClient().dispatcher();
        for (long end = System.currentTimeMillis() + 10000; http.runningCallsCount() > 0
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
        }
        shadowOf(Looper.getMainLooper()).idle();

        // the activity's window, then each dialog shown over it, dimmed behind, in the middle
        View screen = shown.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        screen.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View window = dialog.getWindow().getDecorView();
            if (dialog.isShowing()) {
                canvas.drawColor(0x99000000);
                canvas.save();
                canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
        }
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: " + shown.getClass().getName() + ", screen in target/start.png");

        assertEquals(ApplicationCH.class, app.getClass());
        assertEquals(LoginActivity.class, shown.getClass());
        assertTrue(shown.findViewById(R.id.login).isShown());
        assertTrue(shown.findViewById(R.id.accout).isShown());
        assertTrue(shown.findViewById(R.id.name).isShown());
    }
}
