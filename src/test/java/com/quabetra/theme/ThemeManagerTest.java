package com.quabetra.theme;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import skin.support.SkinCompatManager;
import skin.support.utils.SkinPreference;

/** The room's theme as RoomSession asks for it: a room without a skin to fetch lets the join go on at once. */
@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    private int answers;

    @After
    public void tearDown() {
        ThemeManager.getInstance().reset();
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
    public void aRoomWithoutThemeOrWithTheAppsOwnLookAnswersAtOnce() throws Exception {
        // as ApplicationCH.onCreate sets the skins up
        SkinCompatManager.withoutActivity(RuntimeEnvironment.getApplication()).addStrategy(new SDCardLoader())
                .setSkinStatusBarColorEnable(false).setSkinWindowBackgroundEnable(false).loadSkin();
        loadTheme("{\"room\":{}}");
        assertEquals(1, answers);
        // a skin of type 1 is the app's own look: its address is never fetched (nothing answers on port 1)
        loadTheme("{\"theme\":{\"type\":2,\"detailcolor\":{\"type\":1,\"androidurl\":\"http://127.0.0.1:1/x.skin\"}}}");
        assertEquals(2, answers);
        assertEquals("", SkinPreference.getInstance().getSkinName());
    }
}
