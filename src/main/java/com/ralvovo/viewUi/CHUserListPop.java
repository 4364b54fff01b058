/*
 * A popup that lists room users as tappable rows and reports the peerId of the chosen one.
 * showAtAnchor rebuilds the rows through reset, measures the content and shows it aligned to the
 * anchor. Tapping a row calls the select listener and dismisses, and onDismiss removes every row,
 * so rows from one showing never carry into the next. The list comes from the shared RoomInfo
 * instance each time it is shown.
 */
package com.ralvovo.viewUi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import gardavex.signal.bean.RoomUser;

import com.ralvovo.R;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.utils.ViewUtils;

public class CHUserListPop extends PopupWindow  implements PopupWindow.OnDismissListener {
    public LinearLayout userContainer;
    public Context context;
    public OnBlackboardUserSelectListener selectListener;

    @SuppressLint("InflateParams")
    public CHUserListPop(Context context){
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_blackboard_user_list,null);
        userContainer = (LinearLayout) view.findViewById(R.id.ll_user);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The popup listens to its own dismissal so it can empty the row container.
        setOnDismissListener(this);
        setOutsideTouchable(false);
        setTouchable(true);
    }

    public void showAtAnchor(View anchor){
        // The rows are built before measuring so the width and height include them.
        reset();

        int offsets[] = ViewUtils.measureView(getContentView());
        // Aligns the popup's right edge with the anchor's; for example, anchor width 300 and
        // content width 120 give xoff 180.
        int xoff = anchor.getWidth()-offsets[0];
        // Shifting up by the anchor height puts the popup's top at the anchor's top, so it covers
        // the anchor.
        int yoff = -anchor.getHeight();
        showAsDropDown(anchor, xoff, yoff);
    }

    /**
     * Lists the students, published ones first; tapping one selects that student.
     */
    public final void reset() {
        // Each row has the dp_12 padding at the sides and half of it above and below.
        int padding = (int) context.getResources().getDimension(R.dimen.dp_12);
        // Each call appends one row per user; rows are removed only in onDismiss, so calling reset
        // twice without a dismissal shows each user twice.
        for (final RoomUser user : RoomInfo.getInstance().getSortedUsers(false)) {
            TextView item = new TextView(context);
            item.setText(user.nickName);
            item.setTextColor(Color.WHITE);
            item.setPadding(padding, padding / 2, padding, padding / 2);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectListener != null) {
                        selectListener.selectUser(user.peerId);
                    }
                    dismiss();
                }
            });
            userContainer.addView(item);
        }
    }

    @Override
    public void onDismiss() {
        // Clears the rows so that the next reset starts from an empty container.
        userContainer.removeAllViews();
    }


    public interface OnBlackboardUserSelectListener{
        void selectUser(String peerId);
    }

    public void setSelectListener(OnBlackboardUserSelectListener selectListener) {
        this.selectListener = selectListener;
    }

}
