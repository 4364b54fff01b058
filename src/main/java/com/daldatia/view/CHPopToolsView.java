/*
 * Builds a row or column of icon widgets for a pop-up tool panel, picking which icons appear from
 * room state and the arguments each show method receives. A caller first runs layout, which stores
 * the peer, source and stream ids, sets orientation, background and padding, and removes earlier
 * children; then sets the click listener; then calls a show method, which appends widgets. Each
 * widget comes from a build helper that gives it the current listener and a numeric type.
 * addItemView then copies in the stored ids and spacing before measuring and adding the widget.
 */
package com.daldatia.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.daldatia.R;
import com.daldatia.listener.OnWidgetClickListener;
import com.daldatia.view.widget.CHWidget;
import com.daldatia.view.widget.CHWidgetSingleIcon;
import com.daldatia.view.widget.CHWidgetSwitchIcon;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.manage.RoomControler;
import com.ralvovo.utils.ViewUtils;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatLinearLayout;

public class CHPopToolsView extends SkinCompatLinearLayout {

    public Context         mContext;
    public OnWidgetClickListener mOnWidgetClickListener;
    /**
     * Ids copied into every widget at addItemView time; layout replaces them, so widgets already
     * added keep the values they were given.
     */
    public String          mPeerId, mSourceId, mStreamId;
    public boolean         isVertical;

    public CHPopToolsView(Context context) {
        this(context, null);
    }

    public CHPopToolsView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CHPopToolsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    /**
     * Must run before any show method, because show methods only append; calling layout again
     * clears all children, so the panel is rebuilt instead of growing.
     */
    public void layout(boolean isVertical, String peerId, String sourceId, String streamId) {
        mPeerId = peerId;
        mSourceId = sourceId;
        mStreamId = streamId;
        this.isVertical = isVertical;
        int pHorizontal = (int) mContext.getResources().getDimension(R.dimen.dp_8);
        int pVertical = (int) mContext.getResources().getDimension(R.dimen.dp_10);
        setOrientation(isVertical ? VERTICAL : HORIZONTAL);
        setBackground(SkinCompatResources.getDrawable(mContext, R.drawable.shape_page_back));
        setGravity(Gravity.CENTER);
        // Padding swaps axes with orientation: vertical gets dp_8 left and right and dp_10 top and
        // bottom, horizontal gets the reverse.
        if (isVertical) {
            setPadding(pHorizontal, pVertical, pHorizontal, pVertical);
        } else {
            setPadding(pVertical, pHorizontal, pVertical, pHorizontal);
        }
        removeAllViews();
        // Replaces any params the parent assigned with wrap content in both directions, so the
        // panel sizes to its icons.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

    }

    /**
     * The listener is read when each widget is built, so it must be set before a show method;
     * setting it later does not reach widgets already added.
     */
    public void setOnYSWidgetClickListener(OnWidgetClickListener listener) {
        mOnWidgetClickListener = listener;
    }

    public void showStuTransformView() {
        // Type 2009 is added first only when the room type is not 4 and flag 151 is off; 2001 and
        // 2005 are always added after it.
        if (RoomInfo.getInstance().getRoomType() != 4 && !RoomControler.hasFlag151()) {
            addItemView(buildSwitchIconWidget(2009));
        }
        addItemView(buildSwitchIconWidget(2001));
        addItemView(buildSwitchIconWidget(2005));
    }

    public void showStuCanControlSelfView() {
        addItemView(buildSwitchIconWidget(2001));
        addItemView(buildSwitchIconWidget(2005));
    }

    /**
     * The order of these checks sets the icon order. The divider and the block after it appear
     * only when the room info reports that the user cannot publish. Inside that block, 1007 is
     * added only when cameraCount is 0, and 2008 appears earlier only when cameraCount is
     * non-zero, so exactly one of the two is added whenever the block runs.
     */
    public void showTeacherControlSelfView(boolean showWhiteboardTool, int cameraCount) {
        addItemView(buildSwitchIconWidget(2001));
        addItemView(buildSwitchIconWidget(2005));
        if (!RoomControler.hasFlag151()) {
            addItemView(buildSwitchIconWidget(2009));
        }
        if (showWhiteboardTool) {
            addItemView(buildSingleIconWidget(1006));
        }
        if (cameraCount != 0) {
            addItemView(buildSwitchIconWidget(2008));
        }
        if (!RoomInfo.getInstance().canPublish()) {
            addItemLine(buildLineView());
			addItemView(buildSingleIconWidget(1005));
            if (cameraCount == 0) {
                addItemView(buildSingleIconWidget(1007));
            }
        }
    }

    public void showTeacherControlStuView(boolean showWhiteboardTool, int cameraCount) {
        addItemView(buildSwitchIconWidget(2001));
        addItemView(buildSwitchIconWidget(2005));
        addItemView(buildSwitchIconWidget(2007));
        addItemView(buildSwitchIconWidget(2006));
        addItemView(buildSingleIconWidget(1004));
        if (showWhiteboardTool) {
            addItemView(buildSingleIconWidget(1006));
        }
        if (cameraCount != 0) {
            addItemView(buildSwitchIconWidget(2008));
        }
    }

    public void showClassControllerView() {
        addItemView(buildSwitchIconWidget(2002));
        addItemView(buildSwitchIconWidget(2004));
        addItemView(buildSingleIconWidget(1005));
        addItemView(buildSingleIconWidget(1007));
    }

    public void showToolsBoxControllerView() {
		addItemView(buildSingleIconWidget(1001));
        addItemView(buildSingleIconWidget(1008));
        addItemView(buildSingleIconWidget(1009));
        addItemView(buildSingleIconWidget(1002));
        addItemView(buildSingleIconWidget(1003));
    }

    /**
     * Gives the widget a dp_5 gap on the stacking axis only. build runs before measuring so that
     * the size passed to addView reflects the built content; index 0 is used as the width and
     * index 1 as the height.
     */
    private void addItemView(CHWidget ySCourseBaseWidget) {
        ySCourseBaseWidget.setPeerId(mPeerId);
        ySCourseBaseWidget.setSourceId(mSourceId);
        ySCourseBaseWidget.setStreamId(mStreamId);
        int p = (int) mContext.getResources().getDimension(R.dimen.dp_5);
        if (isVertical) {
            ySCourseBaseWidget.setPadding(0, p, 0, p);
        } else {
            ySCourseBaseWidget.setPadding(p, 0, p, 0);
        }
        ySCourseBaseWidget.build();
        int[] meature = ViewUtils.measureView(ySCourseBaseWidget);
        addView(ySCourseBaseWidget, meature[0], meature[1]);
    }

    /**
     * A dp_1 thick divider that spans the cross axis: full width when the panel is vertical, full
     * height when it is horizontal.
     */
    private void addItemLine(View line) {
        if (isVertical) {
            line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) mContext.getResources().getDimension(R.dimen.dp_1)));
        } else {
            line.setLayoutParams(new LinearLayout.LayoutParams((int) mContext.getResources().getDimension(R.dimen.dp_1), LinearLayout.LayoutParams.MATCH_PARENT));
        }
        addView(line);
    }

    private View buildLineView() {
        View view = new View(mContext);
        view.setBackgroundColor(Color.parseColor("#979797"));
        return view;
    }

    /**
     * Both builders set only the listener and type; ids and padding are applied later by
     * addItemView.
     */
    private CHWidgetSingleIcon buildSingleIconWidget(int type) {
        CHWidgetSingleIcon widget = new CHWidgetSingleIcon(mContext);
        widget.setOnYSWidgetClickListener(mOnWidgetClickListener);
        widget.setType(type);
        return widget;
    }

    private CHWidgetSwitchIcon buildSwitchIconWidget(int type) {
        CHWidgetSwitchIcon widget = new CHWidgetSwitchIcon(mContext);
        widget.setOnYSWidgetClickListener(mOnWidgetClickListener);
        widget.setType(type);
        return widget;
    }
}
