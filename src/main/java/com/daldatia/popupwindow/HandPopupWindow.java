/*
 * Shows the list of users who raised a hand in a singleton popup placed to the left of a source
 * view, with an arrow pointing at the source's vertical center. show rebuilds the popup each time,
 * keeps the adapter across rebuilds, and caps the height at six rows. computePosition then fills
 * popupX and popupY, and the arrow is shifted after showing. setRoomUsers updates the adapter's
 * list and closes the popup when that list becomes empty.
 */
package com.daldatia.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.daldatia.R;
import com.daldatia.adapter.HandAdapter;
import com.daldatia.bean.HandRoomUser;
import com.daldatia.manage.RecyclerLinearManager;
import com.ralvovo.utils.ScreenUtils;

import java.util.ArrayList;

/**
 * 举手弹窗
 */
public class HandPopupWindow {
    public    Context                    context;
    public    ViewGroup                  contentView;
    public   PopupWindow                 popupWindow;
    public   static HandPopupWindow      instance;
    public   RecyclerView                recyclerView;
    public   ImageView                   arrowView;
    public   ArrayList<HandRoomUser>     roomUsers;
    public   int[]                       viewLocation,targetLocation;
    public   HandAdapter                 adapter;
    public   RecyclerLinearManager       layoutManager;
    public   int                         popupX, popupY;

    public static synchronized HandPopupWindow getInstance() {
        if (instance == null) {
            instance = new HandPopupWindow();
        }
        return instance;
    }

    /**
     * The adapter is updated only if it has been created; the empty check then closes a showing
     * popup that has no rows left.
     */
    public void  setRoomUsers(ArrayList<HandRoomUser>  users) {
        this.roomUsers=users;
        if (adapter != null) {
            adapter.setHandUsers(roomUsers);
        }
        dismissIfEmpty();
    }

    /**
     * A new view tree and popup are built on each call, while an existing adapter is reused and
     * given the current list.
     */
    public final void  initView( ) {
        contentView = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.pop_hand_view,null);
        recyclerView=(RecyclerView)contentView.findViewById( R.id.hand_recyclerview );
        arrowView=(ImageView)contentView.findViewById( R.id.iv_arrow );
        layoutManager=new RecyclerLinearManager(context,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager( layoutManager );
        recyclerView.setOverScrollMode( View.OVER_SCROLL_NEVER );
        if (adapter == null) {
            adapter = new HandAdapter(context, roomUsers );
        } else {
            adapter.setHandUsers(roomUsers);
        }
        recyclerView.setAdapter( adapter);
        contentView.measure(0,0);
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView( contentView );
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        // The dismiss listener does nothing.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
    }

    public void release(){
        instance=null;
    }

    /**
     * Acts only while the popup is showing, and reads the count from the adapter, not from
     * roomUsers.
     */
    public final void  dismissIfEmpty(){
        if (popupWindow != null && popupWindow.isShowing()) {
            if ( adapter.getItemCount() == 0) {
                dismiss();
            }
        }
    }

    /**
     * An empty list returns before dismiss, so a popup that is already open stays open with its
     * old rows.
     */
    public void show( Context context, ArrayList<HandRoomUser> users, View target, View source) {

        this.context=context;
        this.roomUsers=users;

        if (roomUsers.size() == 0) {
            return ;
        }

        dismiss();
        initView();

        // The six-row cap applies only when the first row view exists; otherwise the popup keeps
        // its wrap-content height.
        if (adapter.getItemCount() >= 6) {
            View itemView = recyclerView.getChildAt( 0 );
            if(itemView != null) {
                int itemHeights = itemView.getMeasuredHeight();
                popupWindow.setHeight(itemHeights * 6 + ScreenUtils.getInstance().dpToPx(12.0F));
            }
        }

        computePosition(target, source);

        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(target, 0, popupX, popupY);
        }

        updateArrowPosition(source);
    }

    /**
     * Example: source at y = 400, 80px tall, popup 300px wide with x = 1000, gives popupX = 695.
     * With one row and a popup 100px tall, popupY = 400 - 10 = 390. With more rows and a row
     * height of 60px plus a 24px margin, popupY = 400 + (80 - 84) / 2 = 398.
     */
    public final void computePosition( View target,View source) {
        viewLocation = new int[2];

        if (target.getVisibility() == View.VISIBLE) {
            target.getLocationOnScreen(viewLocation);
        } else {
            viewLocation[0] = 0;
            viewLocation[1] = 0;
        }

        targetLocation = new int[2];
        source.getLocationOnScreen(targetLocation);
        int itemHeights = 0;
        if (adapter.getItemCount() > 1) {
            View itemView = recyclerView.getChildAt( 0 );
            if (itemView != null) {
                itemHeights = itemView.getMeasuredHeight() + ScreenUtils.getInstance().dpToPx(12.0F);
            }
        }

        popupX = targetLocation[0] - contentView.getMeasuredWidth()  - 5;
        if (adapter != null && adapter.getItemCount() == 1)
            popupY = targetLocation[1] - (contentView.getMeasuredHeight() - source.getMeasuredHeight())/2;
        else
            popupY = targetLocation[1] + (source.getMeasuredHeight() - itemHeights)/2;

    }

    /**
     * Example: source center 400 + 40 = 440 and arrow center 390 + 10 = 400 give a translation of
     * 40px; nothing moves unless the popup is showing.
     */
    public void updateArrowPosition( View source ) {

        if (popupWindow != null && popupWindow.isShowing()) {
            int arrowHeight = arrowView.getMeasuredHeight();
            int sourceHeight = source.getMeasuredHeight();
            int yAdjust = (targetLocation[1] + sourceHeight/2) - (popupY + arrowHeight/2);
            arrowView.setTranslationY(yAdjust);
        }
    }

    /**
     * The reference is nulled only when the popup was showing; the adapter and the singleton are
     * kept.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
}
