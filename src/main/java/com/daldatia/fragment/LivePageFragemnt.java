/*
 * Shows the room number and course name as headers above a list of room notices. The adapter is
 * built on the shared LiveRoomManage.noticeItems list. refreshList passes that list to the adapter
 * again and scrolls to its last index.
 */
package com.daldatia.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daldatia.R;
import com.daldatia.adapter.ListRoomAdapter;
import com.daldatia.base.BaseFragmentCH;
import com.daldatia.manage.LiveRoomManage;
import com.daldatia.manage.RecyclerLinearManager;
import com.ralvovo.bean.RoomInfo;

/**
 * 房间信息及列表页面
 */
public class LivePageFragemnt extends BaseFragmentCH {

    public RecyclerView recyclerView;
    public ListRoomAdapter adapter;
    public RecyclerLinearManager linearManager;
    public TextView courseTitle,roomIdView;

    public static LivePageFragemnt newInstance() {
        return new LivePageFragemnt();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_class_room_page;
    }

    @Override
    public void initView(View view) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        courseTitle = (TextView) rootView.findViewById(R.id.course_title);
        roomIdView = (TextView) rootView.findViewById(R.id.room_id);
        // Each header is a localised label followed by the value from the shared room info.
        roomIdView.setText(getActivity().getString(R.string.wifi_roomid) + RoomInfo.getInstance().getSerial());
        courseTitle.setText(getActivity().getString(R.string.room_name) + RoomInfo.getInstance().getRoomName());
        linearManager = new RecyclerLinearManager(getActivity());
        linearManager.setStackFromEnd(true);
        // Reverse layout puts item 0 at the bottom edge and stacks later items above it.
        linearManager.setReverseLayout(true);
        recyclerView.setLayoutManager(linearManager);
        adapter = new ListRoomAdapter(getActivity(), LiveRoomManage.noticeItems);
        recyclerView.setAdapter(adapter);
    }

    public void refreshList() {
        // Does nothing before initView has created the adapter and layout manager.
        if (adapter != null) {
            adapter.setItems(LiveRoomManage.noticeItems);
            // Scrolls to the last index, for example 4 with five notices. Integer.MIN_VALUE is the
            // layout manager's no-offset value, so this works like a plain scroll to that
            // position.
            linearManager.scrollToPositionWithOffset(adapter.getItemCount() - 1, Integer.MIN_VALUE);
        }
    }
}
