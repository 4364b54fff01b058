/*
 * A skinned frame layout that serves as a single begin/end-class button, drawn as one centered
 * TextView over a background shape. At construction it hides itself unless the room role equals
 * RoomUser.ROLE_TYPE_TEACHER. A tap by role 0 either sends the class-begin signal or, once
 * RoomSession.classBegun is true, asks for confirmation before ending the room. updateBtClassState
 * relabels the button from outside and, for role 0, makes it visible again.
 */
package com.daldatia.view.barview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;

import com.daldatia.R;
import com.daldatia.dialog.CHNoticeDialog;
import com.daldatia.manage.RoomSession;
import com.daldatia.manage.SendingSignalling;
import com.quabetra.manage.BaseDialog;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatFrameLayout;

public class ClassBeginView extends SkinCompatFrameLayout {

    public Context mContext;
    public TextView mTvclass;

    public ClassBeginView(@NonNull Context context) {
        // Both shorter constructors chain into the three-argument one, so init runs exactly once
        // whichever constructor inflates the view.
        this(context,null);
    }

    public ClassBeginView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ClassBeginView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }
    private void init() {
        setBackgroundResource(R.drawable.shape_class_begin_bg);
        mTvclass = new TextView(mContext);
        // The colour comes from SkinCompatResources so it matches the active skin, but it is read
        // only once here and not refreshed later.
        mTvclass.setTextColor(SkinCompatResources.getColor(mContext, R.color.ch_color2));
        mTvclass.setGravity(Gravity.CENTER);
        mTvclass.setTextSize(12);
        mTvclass.setText(mContext.getResources().getString(R.string.class_begin));
        addView(mTvclass);
        // Visibility is decided only at construction; after that only updateBtClassState, through
        // setViewState, changes it.
        if (RoomInfo.getInstance().getRoomRole() != RoomUser.ROLE_TYPE_TEACHER){
            setVisibility(GONE);
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                classIsOverOrStart();
            }
        });
    }

    private void classIsOverOrStart(){
        int roleType = RoomInfo.getInstance().getRoomRole();
        // Only role 0 reacts to the tap; for any other role the click does nothing.
        if (roleType == 0){
            // classBegun is static state shared through RoomSession; this view reads it but never
            // sets it.
            if (!RoomSession.classBegun){
                SendingSignalling.getInstance().sendClassBegin();
            }else{
                CHNoticeDialog dialog = new CHNoticeDialog(mContext);
                dialog.setContent(mContext.getString(R.string.notice));
                dialog.setTitle(mContext.getResources().getString(R.string.notice_classofover));
                dialog.setCancelOnTouchOutside(false);
                dialog.setDialogListener(new BaseDialog.OnCHDialogListener(){
                    @Override
                    public void onDialogResult(String result) {
                        // The ClassBegin message is deleted for everyone first, then
                        // Server_RoomEnd is published, and the room status is requested last.
                        RoomInterface.getInstance().delMsg("ClassBegin", "ClassBegin",
                                MsgType.__all.name(), "");
                        RoomInterface.getInstance().pubMsg("Server_RoomEnd",
                                "Server_RoomEnd", MsgType.__none.name(), null, false, "", "");
                        SendingSignalling.getInstance().requestRoomStatus();
                    }
                });
                if (!dialog.isShowing()){
                    dialog.show();
                }
            }
        }
    }

    /**
     * 更新上课结束状态按钮显示
     * @param isClassOver 下课状态
     */
    public void updateBtClassState(boolean isClassOver){
        if (mTvclass == null) {
            return;
        }
        // Callers with any role other than 0 leave both the label and the visibility unchanged.
        if (RoomInfo.getInstance().getRoomRole() == 0) {
            if (RoomInfo.getInstance().getRoomRole() == 0) {
                // With isClassOver true the label reads class_end; with false it goes back to
                // class_begin.
                if (isClassOver){
                    mTvclass.setText(mContext.getResources().getString(R.string.class_end));
                }else{
                    mTvclass.setText(mContext.getResources().getString(R.string.class_begin));
                }
                setViewState(true,this);
            } else {
                setViewState(false,this);
            }
        }
    }

    /**
     * Only GONE and VISIBLE are switched. A view that is INVISIBLE stays INVISIBLE whether isShow
     * is true or false.
     */
    private void setViewState(boolean isShow,View view){
        if (isShow){
            if (view.getVisibility() == GONE){
                view.setVisibility(VISIBLE);
            }
        }else{
            if (view.getVisibility() == VISIBLE){
                view.setVisibility(GONE);
            }
        }
    }
}
