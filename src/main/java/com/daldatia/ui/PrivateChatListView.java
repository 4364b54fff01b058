/*
 * Provides an overlay panel that lists chat targets and lets the user pick one for private chat.
 * setDatas builds a fresh list with an "all" entry at the top, marks the current peer from
 * RoomSession as selected, attaches the adapter and remembers the root layout. The adapter reports
 * taps through setSelected, which only records the pending choice. The confirm button passes that
 * choice to OnChatSelectListener when it differs from the current peer, and both confirm and back
 * then remove the panel from the root and clear the list.
 */
package com.daldatia.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.daldatia.R;
import com.daldatia.adapter.ChatAdapter;
import com.daldatia.bean.ChatBean;
import com.daldatia.manage.RecyclerLinearManager;
import com.daldatia.manage.RoomSession;
import com.daldatia.view.barview.TitleBar;
import com.ralvovo.bean.MsgType;

import java.util.ArrayList;
import java.util.List;

/**
 * 私聊名单界面
 */
public class PrivateChatListView extends FrameLayout implements ChatAdapter.OnItemClickListener {
    public TitleBar mTitleBar;
    public RecyclerView mRecyclerView;
    public Button mButton;
    public OnChatSelectListener mOnChatSelectListener;
    public Context mContext;
    public FrameLayout mRootView;
    /**
     * Holds copies of the entries given to setDatas, with the "all" entry always at index 0.
     */
    public List<ChatBean> mChatUserList = new ArrayList<>();
    public boolean isShow;
    /**
     * The pending selection, set by setDatas and by adapter taps. It reaches the listener only on
     * confirm.
     */
    public String mSelectedID = "";
    public String mSelectedName = "";
    public LinearLayout mChatRootView;

    public PrivateChatListView(@NonNull Context context) {
        this(context, null);
    }

    public PrivateChatListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The views must be inflated before initData and initListener reference them.
     */
    public PrivateChatListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
        initData();
        initListener();
    }

    private void initView() {
        // The layout is inflated without a parent and then added to fill this frame.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_private_chat,null,false);
        mChatRootView = view.findViewById(R.id.ys_chat_root);
        mTitleBar = view.findViewById(R.id.action_bar);
        mRecyclerView = view.findViewById(R.id.chat_recyclerview);
        mButton = view.findViewById(R.id.ys_chat_confirm);
        addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void initData() {
        mTitleBar.setTitle(mContext.getResources().getString(R.string.chat_private_list));
        mTitleBar.setImmersive(false);
        mTitleBar.setBackgroundColor(getResources().getColor(R.color.pages_bg_color));
        mTitleBar.setTitleColor(getResources().getColor(R.color.stroke_bg));
        mTitleBar.setLeftImageResource(R.mipmap.icon_activity_back);
        mTitleBar.setTitleSize(mContext.getResources().getDimension(R.dimen.sp_10));
        RecyclerLinearManager layoutManager = new RecyclerLinearManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    private void initListener(){
        // An empty listener still makes the panel clickable, so taps on it stop here instead of
        // reaching views behind the overlay.
        mChatRootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Back closes the panel without notifying the listener.
        mTitleBar.setLeftClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener fires only when the choice differs from the current peer, so
                // re-confirming the same target sends nothing. The panel closes either way.
                if (!mSelectedID.equals(RoomSession.privateChatPeerId)) {
                    if (mOnChatSelectListener != null) {
                        mOnChatSelectListener.onChatSelected(mSelectedID, mSelectedName);
                    }
                }
                finish();
            }
        });

    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * Rebuilds the list on each call. For example, with peers A and B and a current peer of B, it
     * builds [all(false), A(false), B(true)] and selects B. With no matching peer, "all" is
     * selected instead.
     */
    public void setDatas(FrameLayout rootView, List<ChatBean> chatUserList){
        mRootView = rootView;
        mChatUserList.clear();
        boolean isAllSelected = false;
        for (ChatBean chatBean : chatUserList) {
            if (chatBean.getId().equals(RoomSession.privateChatPeerId)) {
                mChatUserList.add(new ChatBean(chatBean.getName() , true, chatBean.getId()));
                // This also marks the caller's own entry as selected, not just the copy.
                chatBean.setSelected(true);
                mSelectedID = chatBean.getId();
                mSelectedName = chatBean.getName();
                isAllSelected = true;
            } else {
                mChatUserList.add(new ChatBean(chatBean.getName() , false, chatBean.getId()));
            }
        }
        // The "all" entry uses MsgType.__all.name() as its id, and it is checked only when no peer
        // matched.
        mChatUserList.add(0, new ChatBean(mContext.getResources().getString(R.string.msg_all), !isAllSelected, MsgType.__all.name()));
        if (!isAllSelected) {
            mSelectedID = MsgType.__all.name();
            mSelectedName = mContext.getResources().getString(R.string.msg_all);
        }
        ChatAdapter mAdapter = new ChatAdapter(mContext, mChatUserList);
        mAdapter.setListener(this);
        mRecyclerView.setAdapter(mAdapter);
        isShow = true;
    }

    public void setOnChatSelectListener(OnChatSelectListener onChatSelectListener) {
        this.mOnChatSelectListener = onChatSelectListener;
    }


    /**
     * 接口：用于聊天名单
     */
    public interface OnChatSelectListener {
        void onChatSelected(String id, String name);
    }

    /**
     * Adapter callback that records the tapped user; nothing is sent until confirm.
     */
    @Override
    public void setSelected(String userId, String userName) {
        mSelectedID = userId;
        mSelectedName = userName;
    }


    /**
     * Uses the root saved by setDatas, so setDatas must be called before the panel can close.
     */
    private void finish(){
        isShow = false;
        mRootView.removeView(this);
        if (mChatUserList!=null){
            mChatUserList.clear();
        }
    }

}
