/*
 * Abstract fragment base that listens for two notice codes while attached: 101 for published
 * messages and 102 for chat messages. didReceivedNotification unpacks their positional arguments
 * on the host activity's UI thread and passes them to the empty onPubMsgReceived and
 * onChatMessageReceived hooks. The root view is inflated once from getLayoutId and reused when the
 * fragment's view is recreated.
 */
package com.daldatia.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvovo.manage.NoticeManager;

public abstract class BaseFragmentCH extends Fragment implements NoticeManager.NotificationCenterDelegate {

    public View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration lasts from attach to detach rather than following the view's life, so the
        // hooks can fire before onCreateView or after the view has been destroyed.
        NoticeManager.getInstance().addObserver(this, 101);
        NoticeManager.getInstance().addObserver(this, 102);
    }

    @Override
    public void didReceivedNotification(final int id, Object... args) {
        // Notifications are dropped while there is no host activity, because the UI thread is
        // reached through getActivity().
        if (args != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (id) {
                        //发布过滤
                        case 101:
                            String roomId = (String) args[0];
                            String name = (String) args[1];
                            long timestamp = (long) args[2];
                            Object data1 = args[4];
                            // For code 101, args[4] is passed on as an untyped Object and args[5]
                            // becomes the isLocal flag of the hook.
                            boolean b = (boolean) args[5];
                            String pubType = (String) args[6];
                            String className = (String) args[7];
                            String extensionInfo = (String) args[8];
                            onPubMsgReceived(roomId, name, timestamp, data1, b, pubType, className, extensionInfo);
                            break;
                        case 102:
                            String chatRoomId = (String) args[0];
                            String chatUserId = (String) args[1];
                            String chatMessageId = (String) args[2];
                            String chatTimestamp = (String) args[3];
                            String chatMessage = (String) args[4];
                            String chatExtra = (String) args[5];
                            long chatNum = (long) args[6];
                            // For code 102, the String in args[8] is what the hook receives as
                            // isLocal.
                            String chatCanDraw = (String) args[8];
                            onChatMessageReceived(chatRoomId, chatUserId, chatMessageId, chatTimestamp, chatMessage, chatExtra, chatNum, chatCanDraw);
                            break;
                    }
                }
            });
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across calls; a reused view is first detached from its old
        // parent, because a View can have only one parent and adding it again would throw.
        if (rootView == null) rootView = inflater.inflate(getLayoutId(), container, false);
        else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) parent.removeView(rootView);
        }
        // This runs on every onCreateView, including with a cached view, so initView must
        // tolerate the same view a second time.
        initView(rootView);
        return rootView;
    }

    public void onChatMessageReceived(String roomId, String userId, String msgId, String timestamp, String message, String extra, long num, String isLocal) {
    }

    public void onPubMsgReceived(String roomId, String userId, long num, Object data, boolean isLocal, String pubType, String className, String extensionInfo) {
    }

    public abstract int getLayoutId();

    public abstract void initView(View rootView);

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes both codes registered in onAttach.
        NoticeManager.getInstance().removeFromAllObservers(this);
    }
}
