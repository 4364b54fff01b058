/*
 * An image button that calls toggleVisibility on the MultiWhiteboardManager instance on each
 * click. At construction it is hidden unless the room role is teacher and room flag 150 is on.
 */
package com.daldatia.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import gardavex.signal.bean.RoomUser;

import com.daldatia.R;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.manage.MultiWhiteboardManager;
import com.ralvovo.manage.RoomControler;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatImageView;

public class CHWindowFolderView extends SkinCompatImageView implements View.OnClickListener {

    public CHWindowFolderView(Context context) {
        this(context, null);
    }

    public CHWindowFolderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CHWindowFolderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
        setBackground(SkinCompatResources.getDrawable(context, R.drawable.selector_window_folder));
        // Either check on its own hides the view. Nothing in this class makes it visible again, so
        // role and flag decide visibility once, at construction time.
        if (RoomInfo.getInstance().getRoomRole() != RoomUser.ROLE_TYPE_TEACHER) {
            setVisibility(GONE);
        }
        if (!RoomControler.hasFlag150()) {
            setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        MultiWhiteboardManager.getInstance().toggleVisibility();
    }
}
