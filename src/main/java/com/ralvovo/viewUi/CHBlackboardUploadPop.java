/*
 * A popup offering camera and album choices that is shared as one lazily created instance. A
 * caller runs init once to inflate the content and attach the handlers, sets an
 * UploadPhotoListener, and then calls showAboveAnchor. Either choice sends the same request code,
 * 103, to the matching listener method and then dismisses the popup. Because the instance is
 * shared, each setUploadListener call replaces the listener of the previous caller.
 */
package com.ralvovo.viewUi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvovo.R;
import com.ralvovo.listener.UploadPhotoListener;
import com.ralvovo.utils.ViewUtils;

public class CHBlackboardUploadPop extends PopupWindow {
    public static CHBlackboardUploadPop instance;
    public UploadPhotoListener uploadListener;
    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized CHBlackboardUploadPop getInstance(){
        if(instance == null){
            instance = new CHBlackboardUploadPop();
        }
        return instance;
    }
    @SuppressLint("InflateParams")
    public void init(Context context){
        // Inflating with the application context means the view tree holds no Activity reference.
        View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.pop_blackboard_upload_img,null);
        TextView cameraPic = (TextView) view.findViewById(R.id.tv_photo);
        TextView photo = (TextView) view.findViewById(R.id.tv_album);
        cameraPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(uploadListener != null){
                    uploadListener.cameraClickListener(103);
                }
                dismiss();
            }
        });
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(uploadListener != null){
                    uploadListener.photoClickListener(103);
                }
                dismiss();
            }
        });
        // WRAP_CONTENT lets the popup take the measured size of its content.
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(false);
        setTouchable(true);
    }

    /**
     * init must have run first, because the content view is measured here.
     */
    public void showAboveAnchor(View anchor){
        int offsets[] = ViewUtils.measureView(getContentView());
        int xoff = 10;
        // showAsDropDown places the popup below the anchor, so moving it up by the content height,
        // the anchor height and 5 px leaves its bottom 5 px above the anchor. For example, content
        // 200 and anchor 48 give yoff -253.
        int yoff = -(offsets[1]+anchor.getHeight()+5);
        showAsDropDown(anchor, xoff, yoff);
    }

    public void setUploadListener(UploadPhotoListener uploadListener) {
        this.uploadListener = uploadListener;
    }
}
