package gardavex.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The engine stand-in as the room's relay for this one client, through RtcEngine's own calls. */
@RunWith(RobolectricTestRunner.class)
public class RtcEngineRelayTest {

    private final List<String> heard = new ArrayList<>();

    private List<String> drain() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>(heard);
        heard.clear();
        return out;
    }

    @Test
    public void joinRelaysTheRoomToItsOwnClient() {
        RtcEngineListener listener = (RtcEngineListener) Proxy.newProxyInstance(
                RtcEngineListener.class.getClassLoader(), new Class<?>[]{RtcEngineListener.class},
                (proxy, method, args) -> {
                    if (method.getName().matches("onJoinChannelSuccess|onPubMsg|onDelMsg|onChatMessageArrival|onLeaveChannel")) {
                        heard.add(method.getName() + Arrays.toString(args));
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                });
        assertEquals(0, RtcEngine.initEngine(RuntimeEnvironment.getApplication(), listener, null, "", false));

        assertEquals(0, RtcEngine.joinChannel("room1", "me", "", "{}", true, true));
        assertEquals(Arrays.asList("onJoinChannelSuccess[room1, me]"), drain());

        RtcEngine.sendChatMsg("__all", "hello", "{}");
        RtcEngine.pubMsg("m1", "ClassBegin", "__all", "{}", null, null, true, null);
        RtcEngine.pubMsg("m2", "Draw", "__allExceptSender", "{}", null, null, true, null);
        List<String> back = drain();
        assertEquals(2, back.size());
        assertTrue(back.get(0).startsWith("onChatMessageArrival[me, hello"));
        assertTrue(back.get(1).startsWith("onPubMsg[m1, ClassBegin, me, __all,"));
        assertTrue(back.get(1).endsWith("false]"));

        RtcEngine.delMsg("m1", "ClassBegin", "__all", "{}");
        assertTrue(drain().get(0).startsWith("onDelMsg[m1, ClassBegin, me"));

        RtcEngine.leaveChannel();
        assertTrue(drain().get(0).startsWith("onLeaveChannel"));

        RtcEngine.joinChannel("room1", "me", "", "{}", true, true);
        List<String> history = drain();
        assertTrue(history.get(0).startsWith("onJoinChannelSuccess"));
        assertTrue(history.get(1).startsWith("onPubMsg[m2, Draw"));
        assertTrue(history.get(1).endsWith("true]"));
        for (String h : history) {
            assertFalse(h, h.startsWith("onPubMsg[m1"));
        }
        RtcEngine.leaveChannel();
        drain();
    }
}
