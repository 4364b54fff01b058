/*
 * Builds a horizontal whiteboard tool bar: it inflates its layout, wires each tool button to one
 * click handler, and creates four popup windows whose callbacks push tool type, color and size
 * into the shared MultiWhiteboardManager singleton. A tool click marks one button selected and
 * clears the others. Where the branch sets one, the click also records the choice in mToolsType
 * and forwards it to the manager, and some branches publish a room message through sendToolType.
 * setWhiteBoard hands the WhiteBoard a listener so the board can enable or disable the select,
 * clear and delete buttons. showTools and hideTools toggle visibility and reset the selection from
 * the local user's role and the current shared document.
 */
package com.ralvovo.viewUi.paintview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;

import com.gardavex.whiteboardsdk.listener.OnDrawViewListener;
import com.gardavex.whiteboardsdk.manage.WhiteBoard;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.model.ToolsType;
import com.quabetra.Config;
import com.ralvovo.R;
import com.ralvovo.bean.MsgType;
import com.ralvovo.manage.MultiWhiteboardManager;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import skin.support.widget.SkinCompatLinearLayout;

public class CHDrawView extends SkinCompatLinearLayout implements View.OnClickListener {
    public ImageView mIvSwitch;
    public LinearLayout mLlTools;
    public ImageView mIvDefault;
    public ImageView mIvPen;
    public ImageView mIvFont;
    public ImageView mIvForm;

    public ImageView mIvEraser;
    public ImageView mIvDel;
    public ImageView mIvSelected;
    public ImageView mIvClear;
    public FrameLayout mFrmClose;

    /**
     * Tracks whether the tool strip is slid in; it starts true and flips on each click of the
     * close frame, which picks the direction of the next slide animation.
     */
    public boolean isShow = true;
    public ToolsPenPopupWindow mtoolsPenPopupWindow;
    public ToolsFontPopupWindow mtoolsFontPopupWindow;
    public ToolsEraserPopupWindow mtoolsEraserPopupWindow;
    public ToolsFormPopupWindow mtoolsFormPopupWindow;


    /**
     * Last tool type this view chose, set by the pen and form popup callbacks and by the select,
     * default, font and eraser clicks; setToolPenColor reads it to decide whether the pen color
     * should follow the palette.
     */
    public ToolsType mToolsType;
    /**
     * Document passed in by setWhiteBoard; setSelectStatus reads it to pick the starting tool for
     * students, and a null value sends students to the pen.
     */
    public ShareDoc mCurrentDoc;

    public Context mContext;

    public CHDrawView(Context context) {
        this(context, null);
    }

    public CHDrawView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initListener dereferences the views that initView looks up, so initView must run before it.
     */
    public CHDrawView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
        initPop();
        initListener();
    }

    private void initListener() {
        mIvSwitch.setOnClickListener(this);
        mIvDefault.setOnClickListener(this);
        mIvPen.setOnClickListener(this);
        mIvFont.setOnClickListener(this);
        mIvForm.setOnClickListener(this);
        mIvEraser.setOnClickListener(this);
        mIvDel.setOnClickListener(this);
        mFrmClose.setOnClickListener(this);
        mIvSelected.setOnClickListener(this);
        mIvClear.setOnClickListener(this);
    }

    /**
     * Creates the four popups and routes each callback into the manager; only the pen and form
     * popups report a tool type and store it in mToolsType, while the font and eraser popups
     * change only size or color because their type is set by the click handler.
     */
    private void initPop() {
        mtoolsPenPopupWindow = new ToolsPenPopupWindow(mContext, true, true);
        mtoolsPenPopupWindow.setListener(new ToolsPenPopupWindow.onToolsPenListener() {
            @Override
            public void onToolsTypeSelected(ToolsType type) {

                mToolsType = type;
                MultiWhiteboardManager.getInstance().setToolsType(type);
            }

            @Override
            public void onColorChanged(int color) {
                MultiWhiteboardManager.getInstance().setToolsColor(color);
            }

            @Override
            public void onStrokeWidthChanged(int strokeWidth) {
                MultiWhiteboardManager.getInstance().setToolsSize(strokeWidth);
            }

        });
        MultiWhiteboardManager.getInstance().setToolsSize(mtoolsPenPopupWindow.strokeWidth); // the bar starts on the pen
        mtoolsFontPopupWindow = new ToolsFontPopupWindow(mContext, true);
        mtoolsFontPopupWindow.setListener(new ToolsFontPopupWindow.onToolsPenListener() {
            @Override
            public void onFontSizeChanged(int strokeWidth) {
                MultiWhiteboardManager.getInstance().setToolsSize(strokeWidth);
            }

            @Override
            public void onColorChanged(int color) {
                MultiWhiteboardManager.getInstance().setToolsColor(color);
            }
        });
        mtoolsFormPopupWindow = new ToolsFormPopupWindow(mContext);
        mtoolsFormPopupWindow.setListener(new ToolsFormPopupWindow.onToolsFormListener() {
            @Override
            public void onToolsTypeSelected(ToolsType type) {
                mToolsType = type;
                MultiWhiteboardManager.getInstance().setToolsType(type);
            }

            @Override
            public void onColorChanged(int color) {
                MultiWhiteboardManager.getInstance().setToolsColor(color);
            }

            @Override
            public void onStrokeWidthChanged(int strokeWidth) {
                MultiWhiteboardManager.getInstance().setToolsSize(strokeWidth);
            }


        });
        mtoolsEraserPopupWindow = new ToolsEraserPopupWindow(mContext, true);
        mtoolsEraserPopupWindow.setListener(new ToolsEraserPopupWindow.onToolsListener() {
            @Override
            public void onEraserSizeChanged(int strokeWidth) {
                MultiWhiteboardManager.getInstance().setToolsSize(strokeWidth);
            }

        });
    }

    /**
     * Inflates with attachToRoot true, so the layout's children become children of this
     * LinearLayout and findViewById can reach them right away.
     */
    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.layout_draw_view, this, true);

        mIvSwitch = findViewById(R.id.cb_draw_switch);
        mLlTools = findViewById(R.id.ll_draw_tools);
        mIvDefault = findViewById(R.id.cb_draw_default);
        mIvPen = findViewById(R.id.cb_draw_pen);
        mIvFont = findViewById(R.id.cb_draw_font);
        mIvForm = findViewById(R.id.cb_draw_form);
        mIvEraser = findViewById(R.id.cb_draw_eraser);
        mIvDel = findViewById(R.id.cb_draw_del);
        mFrmClose = findViewById(R.id.fl_close);
        mIvSelected = findViewById(R.id.iv_draw_selected);
        mIvClear = findViewById(R.id.iv_draw_clear);

        setOrientation(LinearLayout.HORIZONTAL);
        // The eraser button starts hidden, so its click branch runs only once the view is made
        // visible again.
        mIvEraser.setVisibility(GONE);

        RoomUser user = RoomInterface.getInstance().getMySelf();
        // With no local user yet, nothing is hidden and the clear button stays visible.
        if (user != null) {
            // only the teacher gets the "clear all" button
            if (user.role != RoomUser.ROLE_TYPE_TEACHER) {
                // LayoutParams resolves to LinearLayout.LayoutParams through the superclass, so
                // the cast needs mIvDel's parent to be a LinearLayout; the bottom margin is added
                // only while the clear button is removed.
                LayoutParams layoutParams  = (LayoutParams) mIvDel.getLayoutParams();
                layoutParams.bottomMargin = (int) mContext.getResources().getDimension(R.dimen.dp_12);
                mIvDel.setLayoutParams(layoutParams);
                mIvClear.setVisibility(GONE);
            }
        }


    }


    @Override
    public void onClick(View view) {
        // Dispatches on view id; the tool branches each leave exactly one button selected, so the
        // strip behaves like a radio group.
        int id = view.getId();
        if (id == R.id.cb_draw_default) {
            selectToolDefault();
            // Publishes selectMouse true; the pen, font, form and eraser branches send false
            // instead.
            sendToolType(true);
        } else if (id == R.id.iv_draw_selected) {
            mIvDefault.setSelected(false);
            mIvPen.setSelected(false);
            mIvFont.setSelected(false);
            mIvForm.setSelected(false);
            mIvEraser.setSelected(false);
            // Unlike the other tool buttons, select neither opens a popup nor calls sendToolType.
            mIvSelected.setSelected(true);
            mIvClear.setSelected(false);
            mToolsType = ToolsType.select;

            MultiWhiteboardManager.getInstance().setToolsType(ToolsType.select);
        } else if (id == R.id.cb_draw_pen) {
            if (mtoolsPenPopupWindow != null) {
                mIvDefault.setSelected(false);
                mIvPen.setSelected(true);
                mIvFont.setSelected(false);
                mIvForm.setSelected(false);
                mIvEraser.setSelected(false);
                mIvSelected.setSelected(false);
                mIvClear.setSelected(false);

                // The pen branch leaves mToolsType unchanged; the type is set only when the popup
                // reports one through onToolsTypeSelected.
                mtoolsPenPopupWindow.show(mIvPen);
                sendToolType(false);

            }
        } else if (id == R.id.cb_draw_font) {
            if (mtoolsFontPopupWindow != null) {
                mIvDefault.setSelected(false);
                mIvPen.setSelected(false);
                mIvFont.setSelected(true);
                mIvForm.setSelected(false);
                mIvEraser.setSelected(false);
                mIvSelected.setSelected(false);
                mIvClear.setSelected(false);

                mToolsType = ToolsType.text;
                MultiWhiteboardManager.getInstance().setToolsType(ToolsType.text);
                mtoolsFontPopupWindow.show(mIvFont);
            }
            // sendToolType runs even when the popup is null, unlike the pen branch where it sits
            // inside the null check.
            sendToolType(false);
        } else if (id == R.id.cb_draw_form) {
            if (mtoolsFormPopupWindow != null) {
                mIvDefault.setSelected(false);
                mIvPen.setSelected(false);
                mIvFont.setSelected(false);
                mIvForm.setSelected(true);
                mIvEraser.setSelected(false);
                mIvSelected.setSelected(false);
                mIvClear.setSelected(false);

                // mToolsType is not set here; the form popup's onToolsTypeSelected callback sets
                // it when a shape is picked.
                mtoolsFormPopupWindow.show(mIvForm);
            }
            sendToolType(false);
        } else if (id == R.id.cb_draw_eraser) {
            if (mtoolsEraserPopupWindow != null) {
                mIvDefault.setSelected(false);
                mIvPen.setSelected(false);
                mIvFont.setSelected(false);
                mIvForm.setSelected(false);
                mIvEraser.setSelected(true);
                mIvSelected.setSelected(false);
                mIvClear.setSelected(false);

                mToolsType = ToolsType.eraser;
                MultiWhiteboardManager.getInstance().setToolsType(ToolsType.eraser);
                mtoolsEraserPopupWindow.show(mIvEraser);
            }
            sendToolType(false);
        } else if (id == R.id.cb_draw_del) {
            // Asks the manager to clear the selected events; the next branch calls clearEvents
            // instead.
            MultiWhiteboardManager.getInstance().clearSelectEvents();
        } else if (id == R.id.iv_draw_clear) {
            MultiWhiteboardManager.getInstance().clearEvents();
        } else if (id == R.id.fl_close) {
            // slide the tool bar in or out
            if (!isShow) {
                isShow = true;
                // The strip's current width is the offset: sliding in animates translationX from
                // -width back to 0, and the close frame moves by the same distance so both stay
                // together; for a 400 px strip both go from -400 to 0 over 300 ms.
                ObjectAnimator animator = ObjectAnimator.ofFloat(mLlTools, "translationX", -mLlTools.getWidth(), 0);
                animator.setDuration(300);
                animator.start();

                ObjectAnimator closeAnimator = ObjectAnimator.ofFloat(mFrmClose, "translationX", -mLlTools.getWidth(), 0);
                closeAnimator.setDuration(300);
                closeAnimator.start();
            } else {
                isShow = false;
                // Hiding reverses the range to 0 .. -width; a strip not yet laid out has width 0,
                // so nothing would move.
                ObjectAnimator animator = ObjectAnimator.ofFloat(mLlTools, "translationX", 0, -mLlTools.getWidth());
                animator.setDuration(300);
                animator.start();
                ObjectAnimator closeAnimator = ObjectAnimator.ofFloat(mFrmClose, "translationX", 0, -mLlTools.getWidth());
                closeAnimator.setDuration(300);
                closeAnimator.start();
            }
            // Flips the switch icon's selected state on every close-frame click, in step with
            // isShow, so its drawable can reflect the new state.
            mIvSwitch.setSelected(!mIvSwitch.isSelected());
        }
    }

    /**
     * Selects the default tool in both the buttons and the manager; used by the default click and
     * by setSelectStatus.
     */
    private void selectToolDefault() {
        mIvDefault.setSelected(true);
        mIvPen.setSelected(false);
        mIvFont.setSelected(false);
        mIvForm.setSelected(false);
        mIvEraser.setSelected(false);
        mIvSelected.setSelected(false);
        mIvClear.setSelected(false);
        mToolsType = ToolsType.defaule;

        MultiWhiteboardManager.getInstance().setToolsType(ToolsType.defaule);
    }

    /**
     * Marks the pen button and sets markerPen on the manager without touching mToolsType, so
     * setToolPenColor still sees the previous type.
     */
    private void selectToolPen() {
        mIvDefault.setSelected(false);
        mIvPen.setSelected(true);
        mIvFont.setSelected(false);
        mIvForm.setSelected(false);
        mIvEraser.setSelected(false);
        mIvSelected.setSelected(false);
        mIvClear.setSelected(false);

        MultiWhiteboardManager.getInstance().setToolsType(ToolsType.markerPen);
    }

    /**
     * Chooses the starting tool when the bar is shown: teachers get the default tool; students get
     * the default tool on a document flagged by isKeyConfig, getH5Document or getDynamicPPT, and
     * the pen otherwise, including when no document is set. Other roles and a null user leave the
     * selection unchanged.
     */
    private void setSelectStatus() {
        RoomUser user = RoomInterface.getInstance().getMySelf();
        if (null == user)
            return;
        if (user.role == RoomUser.ROLE_TYPE_TEACHER) {
            selectToolDefault();
        } else if (user.role == RoomUser.ROLE_TYPE_STUDENT) {

            if (null != mCurrentDoc && (mCurrentDoc.isKeyConfig() || mCurrentDoc.getH5Document() || mCurrentDoc.getDynamicPPT())) {

                selectToolDefault();
            } else {

                selectToolPen();
            }
        }
    }

    public void removeTools() {
        hideTools();
        MultiWhiteboardManager.getInstance().setToolsType(ToolsType.defaule);
    }

    /**
     * Resets the manager to the default tool while the bar is gone and closes any open popup.
     */
    public void hideTools() {
        setVisibility(GONE);
        dismissPop();
        MultiWhiteboardManager.getInstance().setToolsType(ToolsType.defaule);
    }

    public void showTools() {
        setVisibility(VISIBLE);
        setSelectStatus();
    }

    /**
     * Clears the default color mark on the pen, font and form popups before dismissing them; the
     * eraser popup is only dismissed.
     */
    public void dismissPop() {
        if (null != mtoolsPenPopupWindow) {
            mtoolsPenPopupWindow.color_select.cleanDefaultColor();
            mtoolsPenPopupWindow.dismiss();
        }

        if (null != mtoolsFontPopupWindow) {
            mtoolsFontPopupWindow.color_select.cleanDefaultColor();
            mtoolsFontPopupWindow.dismiss();
        }

        if (null != mtoolsFormPopupWindow) {
            mtoolsFormPopupWindow.color_select.cleanDefaultColor();
            mtoolsFormPopupWindow.dismiss();
        }

        if (null != mtoolsEraserPopupWindow) {
            mtoolsEraserPopupWindow.dismiss();
        }
    }


    /**
     * Stores the document for setSelectStatus and registers the board listener. The draw flag
     * toggles the select button, the text flag toggles clear, and the laser flag toggles delete,
     * each swapping to a disabled icon when off; the erase, shape and select callbacks do nothing.
     */
    public void setWhiteBoard(WhiteBoard whiteBoard, ShareDoc mCurrentShareDoc) {
        mCurrentDoc = mCurrentShareDoc;
        whiteBoard.setDrawViewListener(new OnDrawViewListener() {
            @Override
            public void setDrawEnabled(boolean drawEnable) {
                mIvSelected.setEnabled(drawEnable);
                // The selector drawable must be restored because the disabled branch replaced it
                // with a static icon.
                if (drawEnable)
                    mIvSelected.setBackgroundResource(R.drawable.selector_draw_select);
                else
                    mIvSelected.setBackgroundResource(R.mipmap.icon_draw_select_disable);

            }


            @Override
            public void setTextEnabled(boolean textEnable) {
                mIvClear.setEnabled(textEnable);
                if (textEnable)
                    mIvClear.setBackgroundResource(R.drawable.selector_draw_clear);
                else
                    mIvClear.setBackgroundResource(R.mipmap.icon_draw_clear_disable);


            }

            @Override
            public void setLaserEnabled(boolean laserEnabled) {

                mIvDel.setEnabled(laserEnabled);
                if (laserEnabled)
                    mIvDel.setBackgroundResource(R.drawable.selector_draw_del);
                else
                    mIvDel.setBackgroundResource(R.mipmap.icon_draw_del_disable);
            }

            @Override
            public void setEraseEnabled(boolean eraseEnable) {
            }

            @Override
            public void setShapeEnabled(boolean shapeEnable) {
            }

            @Override
            public void setSelectEnabled(boolean selectEnable) {
            }

        });
    }


    /**
     * Returns at once unless a local user exists with role 0; otherwise it publishes a
     * whiteboardMarkTool message to all with sourceInstanceId default and selectMouse set to
     * isDefault.
     */
    public void sendToolType(boolean isDefault) {
        RoomUser user = RoomInterface.getInstance().getMySelf();
        if (user == null || user.role != 0) {
            return;
        }
        JSONObject messageObj = new JSONObject();
        try {
            messageObj.put("sourceInstanceId", "default");
            messageObj.put("selectMouse", isDefault);
            RoomInterface.getInstance().pubMsg("whiteboardMarkTool", "whiteboardMarkTool", MsgType.__all.name(), messageObj.toString(), true, null, null);

        } catch (JSONException e) {
            // On a JSON error the message is not sent and only the stack trace is printed.
            e.printStackTrace();
        }
    }

    /**
     * Syncs the pen color with the user's primaryColor property, doing nothing if the property is
     * absent. When the pen popup's defaultIndex is below 0, the property color is applied.
     * Otherwise, for markerPen, nitePen, line and arrowLine, the palette color wins: if
     * mSelectIndex is 2 and Config.COLORS[2] differs from the stored primaryColor, the manager
     * gets COLORS[2] and the property is rewritten to it for all users.
     */
    public void setToolPenColor() {
        ConcurrentHashMap<String, Object> properties = RoomInterface.getInstance().getMySelf().properties;
        if (properties.containsKey("primaryColor")) {
            if (mtoolsPenPopupWindow.color_select.defaultIndex < 0) {
                // Color.parseColor throws IllegalArgumentException if the stored string is not a
                // color it can parse.
                MultiWhiteboardManager.getInstance().setToolsColor(Color.parseColor((String) properties.get("primaryColor")));

            } else if (mToolsType == ToolsType.markerPen || mToolsType == ToolsType.nitePen || mToolsType == ToolsType.line || mToolsType == ToolsType.arrowLine) {
                if (!Config.COLORS[mtoolsPenPopupWindow.color_select.mSelectIndex].equals(properties.get("primaryColor"))) {
                    MultiWhiteboardManager.getInstance().setToolsColor(Color.parseColor(Config.COLORS[mtoolsPenPopupWindow.color_select.mSelectIndex]));
                    RoomInterface.getInstance().changeUserProperty(RoomInterface.getInstance().getMySelf().peerId, MsgType.__all.name(), "primaryColor", Config.COLORS[mtoolsPenPopupWindow.color_select.mSelectIndex]);
                }
            }

        }
    }
}
