package com.quabetra.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gardavex.whiteboardsdk.net.OkHttpUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import skin.support.SkinCompatManager;
import skin.support.utils.SkinPreference;

/** The room's theme as RoomSession asks for it: the join goes on only once the theme listener answers. */
@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    private static final byte[] SKIN = "a skin package".getBytes();
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    private int answers;

    @Before
    public void setUp() throws Exception {
        // as ApplicationCH.onCreate sets the skins up
        SkinCompatManager.withoutActivity(RuntimeEnvironment.getApplication()).addStrategy(new SDCardLoader())
                .setSkinStatusBarColorEnable(false).setSkinWindowBackgroundEnable(false).loadSkin();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/skins/blue.skin", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, SKIN.length);
            exchange.getResponseBody().write(SKIN);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        ThemeManager.getInstance().reset();
        OkHttpClient client = OkHttpUtil.getInstance().getClient();
        client.dispatcher().executorService().shutdown();
        client.connectionPool().evictAll();
        OkHttpUtil.instance = null;
        server.stop(0);
    }

    private void loadTheme(String roomJson) throws Exception {
        ThemeManager.getInstance().loadTheme(new JSONObject(roomJson), new ThemeListener() {
            @Override
            public void onThemeChanged() {
                answers++;
            }
        });
    }

    @Test
    public void aRoomWithoutThemeAnswersAtOnce() throws Exception {
        loadTheme("{\"room\":{}}");
        assertEquals(1, answers);
        loadTheme("{\"theme\":{\"type\":2,\"detailcolor\":{\"type\":1,\"androidurl\":\"http://127.0.0.1:1/x.skin\"}}}");
        assertEquals(2, answers);
        assertEquals(0, requests.get());
        assertEquals("", SkinPreference.getInstance().getSkinName());
    }

    @Test
    public void aThemeUrlIsDownloadedThenAnswered() throws Exception {
        String room = "{\"theme\":{\"type\":2,\"detailcolor\":{\"type\":2,\"androidurl\":\"http://127.0.0.1:"
                + server.getAddress().getPort() + "/skins/blue.skin\"}}}";
        loadTheme(room);
        assertEquals(0, answers);
        for (long end = System.currentTimeMillis() + 10000; answers == 0 && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, answers);
        assertEquals(SKIN.length, ThemeUtils.getSkinFile("blue.skin").length());
        assertEquals("blue.skin", SkinPreference.getInstance().getSkinName());
        assertEquals(Integer.MAX_VALUE, SkinPreference.getInstance().getSkinStrategy());

        // the skin on file, of the length saved, answers at once without a second download
        loadTheme(room);
        assertEquals(2, answers);
        assertEquals(1, requests.get());
    }
}
