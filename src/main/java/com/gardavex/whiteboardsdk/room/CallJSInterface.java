/*
 * Passes native room events to the whiteboard page in an X5WebView by turning each event into a
 * "javascript:JsSocket..." URL. The event methods build their script, append it to pendingScripts
 * through pushScript, then call runLoadRunnable, which runs LoadRunnable on the Activity's UI
 * thread. LoadRunnable loads the queued scripts into the web view in order and removes them.
 * setWebView must come first, because it captures the Activity and creates LoadRunnable; release
 * clears the queue and drops the handler and runnable.
 */
package com.gardavex.whiteboardsdk.room;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.gardavex.whiteboardsdk.manage.GardaVexRoomManage;
import com.gardavex.whiteboardsdk.model.EventType;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.widget.X5WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CallJSInterface {

    public X5WebView webView;
    /**
     * Only pubMsg, deleteDocMessage and pubDocMessage check this flag; their calls made while it
     * is false are dropped, not queued.
     */
    public boolean ready = false;
    public Activity context;
    public Runnable loadRunnable;
    /**
     * pushScript and LoadRunnable also lock on CallJSInterface.class, so draining with removal
     * does not interleave with additions. That lock is shared by every instance.
     */
    public List<String> pendingScripts = Collections.synchronizedList(new ArrayList<String>());

    /**
     * A no-argument Handler binds to the looper of the constructing thread, so the post in
     * setWebView runs there.
     */
    public android.os.Handler handler = new Handler();

    public void setReady(boolean b) {
        ready = b;
    }

    public void setWebView(X5WebView webView) {
        this.webView = webView;
        // A null view returns here and leaves context and loadRunnable as they were.
        if (this.webView == null) {
            return;
        }
        // runLoadRunnable needs an Activity for runOnUiThread. With any other context, queued
        // scripts are flushed only by the handler post below.
        if (webView.getContext() instanceof Activity) {
            this.context = (Activity) webView.getContext();
        }
        // The runnable is reused across view changes and is recreated here after release.
        if (loadRunnable == null) {
            loadRunnable = new LoadRunnable();
        }
        if(handler != null){
            // This flushes scripts queued before the view was attached. After release the handler
            // is null, so no post happens.
            handler.post(loadRunnable);
        }
    }

    /**
     * Does nothing until both a view and an Activity are set, or after release until a view is set again.
     */
    public final void runLoadRunnable() {
        if (webView != null && context != null && loadRunnable != null) {
            context.runOnUiThread(loadRunnable);
        }
    }

    private class LoadRunnable implements Runnable {

        @Override
        public void run() {
            // Each script is removed right after it is loaded, so a loaded script is never
            // replayed. With a null view the scripts are still logged and removed without being
            // loaded.
            synchronized (CallJSInterface.class) {
                Iterator iterator = pendingScripts.iterator();
                while (iterator.hasNext()) {
                    String js = (String) iterator.next();
                    if (webView != null) {
                        Log.e("@@@", "data --> js: " + js);
                        webView.loadUrl(js);
                    }
                    GardaVexRoomManage.getInstance().logMessage("courseware_load","web url 加载" + js);
                    iterator.remove();
                }

            }

        }
    }

    public void pubMsg(final String data, final String msgId) {
        if (ready) {
            // msgId is always quoted as a JSON string, so a null msgId becomes the string "null".
            // data goes through toScriptValue, so JSON objects, arrays and numbers are embedded as
            // literals.
            String js = "javascript:JsSocket.pubMsg(" + JSONObject.quote(String.valueOf(msgId))
                + "," + toScriptValue(data) + ")";
            pushScript(js);
            runLoadRunnable();
        }
    }

    public void deleteDocMessage(final String fileid) {
        if (ready) {
            String js = "javascript:JsSocket.h5DocDelMsg(" + toScriptValue(fileid) + ")";
            pushScript(js);
            runLoadRunnable();
        }
    }

    public void pubDocMessage(final String data) {
        if (ready) {
            String js = "javascript:JsSocket.h5DocPubMsg(" + toScriptValue(data) + ")";
            pushScript(js);
            runLoadRunnable();
        }
    }

    /**
     * This method and the ones below it run regardless of ready, so the script is queued and
     * loaded as soon as runLoadRunnable finds a view and an Activity.
     */
    public void setMyselfInfo(int role) {
        String myId = GardaVexRoomManage.getInstance().getBoardId();
        String myName = GardaVexRoomManage.getInstance().getUserId();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", myId);
            jsonObject.put("role", role);
            jsonObject.put("nickname", myName);
            String js = "javascript:JsSocket.setMyselfInfo(" + jsonObject.toString() + ")";
            pushScript(js);
            runLoadRunnable();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void notifyPeerLeave(String id) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", id);
            String js = "javascript:JsSocket.peerLeave(" + jsonObject.toString() + ")";
            pushScript(js);
            runLoadRunnable();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void notifyPeerJoin(String id, int role, String nick, int isNowUser) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", id);
            jsonObject.put("role", role);
            jsonObject.put("nickname", nick);

            JSONObject isNowUserObj = new JSONObject();
            isNowUserObj.put("isNowUser", isNowUser);
            // Two arguments are passed: the peer object, then a separate {"isNowUser": n} object.
            String js = "javascript:JsSocket.peerJoin(" + jsonObject.toString() + "," + isNowUserObj
                .toString() + ")";
            pushScript(js);
            runLoadRunnable();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void setAllowPptPubAudio(String data) {
        String js = "javascript:JsSocket.setIsAllowPptPubAudio(" + toScriptValue(data) + ")";
        pushScript(js);
        runLoadRunnable();
    }

    public void setAllowPptPubVideo(String data) {
        String js = "javascript:JsSocket.setIsAllowPptPubVideo(" + toScriptValue(data) + ")";
        pushScript(js);
        runLoadRunnable();
    }

    public void notifyAudioDoc(String fileid, String url, String type, long ts) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", fileid);
            jsonObject.put("url", url);
            jsonObject.put("type", type);
            if ("ready".equals(type)) {
                JSONObject jsonData = new JSONObject();
                // ts is divided by 1000 as a double, so 90500 gives a duration of 90.5. Only the
                // "ready" type carries this data object.
                jsonData.put("duration", (double) ts / 1000d);

                jsonObject.put("data", jsonData);
            }
            String js = "javascript:JsSocket.h5DocRecvAudio(" + jsonObject.toString() + ")";
            pushScript(js);
            runLoadRunnable();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void notifyVideoDoc(String fileid, String url, String type, long ts) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", fileid);
            jsonObject.put("url", url);
            jsonObject.put("type", type);
            if ("ready".equals(type)) {
                JSONObject jsonData = new JSONObject();
                jsonData.put("duration", (double) ts / 1000d);
                jsonObject.put("data", jsonData);
            }
            String js = "javascript:JsSocket.h5DocRecvVideo(" + jsonObject.toString() + ")";
            pushScript(js);
            runLoadRunnable();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void notifyRecordDoc(String id, String fileId, long ts) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", id);
            // Here ts goes into the top-level object unchanged, and fileId is sent as the url with
            // a fixed type and rate scale.
            jsonObject.put("ts", ts);
            JSONObject jsonData = new JSONObject();
            jsonData.put("url", fileId);
            jsonData.put("type", "ogg_opus");
            jsonData.put("rateScale", 1.5);
            jsonObject.put("data", jsonData);

            String js = "javascript:JsSocket.h5DocRecvRecord(" + jsonObject.toString() + ")";
            pushScript(js);
            runLoadRunnable();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void notifyPreLoadingFile(String fileId) {
        try {
            JSONObject jsonObject = new JSONObject();

            // With a null fileId the command argument is the empty object {}.
            if (fileId != null){
                jsonObject.put("cmd", fileId);
            }

            String js = "javascript:JsSocket.receiveActionCommand('preLoadingFile'," + jsonObject
                .toString() + ")";
            pushScript(js);
            runLoadRunnable();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reloadCourse() {
        String js= "javascript:JsSocket.reloadCurrentCourse()";
        pushScript(js);
        runLoadRunnable();
    }


    public void setDocParams(Map<String, Object> map) {
        if (map == null)
            return;
        // JSONObject serialises the map values, and true is always passed as the second argument.
        JSONObject jsonObject = new JSONObject(map);
        String js = "javascript:JsSocket.setDocParams(" + jsonObject.toString() + ",true)";
        pushScript(js);
        runLoadRunnable();
    }

    public void notifySlideOrStep(boolean next, ShareDoc shareDoc) {
        if (shareDoc == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();

            // ShareDoc.toString must yield a JSON object. If it does not, the JSONException skips
            // queueing, logging and flushing.
            JSONObject shareDocObject = new JSONObject(shareDoc.toString());
            if (next) {
                // localActionIncr carries the direction: +1 for next, -1 for previous.
                shareDocObject.put("localActionIncr", 1);
            } else {
                shareDocObject.put("localActionIncr", -1);
            }

            // The share doc is nested under cmd as a JSON string, not as an object, so the page
            // receives it encoded twice.
            jsonObject.put("cmd", shareDocObject.toString());
            String js =
                "javascript:JsSocket.receiveActionCommand('slideOrStep'," + jsonObject.toString()
                    + ")";
            pushScript(js);
            LogPoint.getInstance().record(EventType.courseware_page,"H5课件翻页","");
            GardaVexRoomManage.getInstance().logMessage(EventType.courseware_page.name(),
                "H5课件翻页"+ shareDocObject.toString());
            runLoadRunnable();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void updateWebAddressInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            String scheme = "http";
            if(GardaVexRoomManage.getInstance().getScheme().contains("://")){
                String[] schemes = GardaVexRoomManage.getInstance().getScheme().split("://");
                if(schemes.length > 0) {
                    scheme = schemes[0];
                }
            }
            ArrayList list = GardaVexRoomManage.getInstance().getWhiteBoardList();
            // A null list queues nothing.
            if (list != null) {
                // With two or more whiteboard hosts, the second is the backup and the first the
                // primary. With a single host, both use it.
                jsonObject.put("backup_doc_host", list.size() > 1 ? list.get(1) : list.get(0));
                jsonObject.put("backup_doc_protocol",scheme);
                jsonObject.put("backup_doc_port", GardaVexRoomManage.getInstance().getPort());
                jsonObject.put("doc_protocol", scheme);
                jsonObject.put("doc_host", list.get(0));
                jsonObject.put("doc_port", GardaVexRoomManage.getInstance().getPort());
                jsonObject.put("web_protocol", scheme);
                jsonObject.put("web_host",GardaVexRoomManage.getInstance().getServerUrl());
                jsonObject.put("web_port",GardaVexRoomManage.getInstance().getPort());
                String js = "javascript:JsSocket.updateWebAddressInfo(" + jsonObject.toString() + ")";
                pushScript(js);
                runLoadRunnable();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void release() {
        // Unsent scripts are discarded. A later setWebView recreates the runnable, but the handler
        // stays null, so that attach posts nothing.
        ready = false;
        pendingScripts.clear();
        if(handler != null){
            handler.removeCallbacks(loadRunnable);
            handler = null;
        }
        if(loadRunnable != null){
            loadRunnable = null;

        }
    }

    /**
     * Turns a string into a JavaScript argument. JSON values other than strings are emitted as
     * they are, while JSON strings and non-JSON text are quoted. For example, {"a":1} stays an
     * object, hello becomes "hello", and null becomes the literal null.
     */
    private static String toScriptValue(String data) {
        if (data == null) {
            return "null";
        }
        try {
            Object value = new JSONTokener(data).nextValue();
            if (value instanceof String) {
                return JSONObject.quote((String) value);
            }
            return value.toString();
        } catch (JSONException e) {
            return JSONObject.quote(data);
        }
    }

    public final void pushScript(String data) {
        synchronized (CallJSInterface.class) {
            // This holds the same class-wide lock as LoadRunnable, so nothing is added while the
            // queue is being drained.
            if (pendingScripts != null) {
                pendingScripts.add(data);
            }
        }
    }

}
