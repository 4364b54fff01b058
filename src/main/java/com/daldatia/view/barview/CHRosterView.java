/*
 * Shows a paged list of room users with roles 1 and 2, with a search box, previous and next
 * buttons and a "page / pages" label. In a normal room each page is sliced from RoomInfo's sorted
 * users. In a big room the page is queried through RoomOperation and arrives later through
 * refreshBigRoomList. Searching stops polling, queries by keyword and pages the results locally,
 * until the clean button restores the saved page and restarts polling. isSearch decides which page
 * number, total and list the buttons and label use.
 */
package com.daldatia.view.barview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import gardavex.signal.bean.RoomUser;

import com.daldatia.R;
import com.daldatia.adapter.RosterAdapter;
import com.daldatia.manage.RecyclerLinearManager;
import com.daldatia.manage.RoomOperation;
import com.daldatia.manage.RoomSession;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.HashMap;

import skin.support.widget.SkinCompatLinearLayout;

public class CHRosterView extends SkinCompatLinearLayout implements View.OnClickListener, TextView.OnEditorActionListener {
    public RecyclerView mRecyclerViewRoster;
    public TextView mTvRoster;
    public RosterAdapter mAdapter;
    public EditText mEtSearch;
    public ImageView mIvLeft;
    public ImageView mIvRight;
    public LinearLayout llView;
    public TextView mTvNum;
    public ImageView mIvClean;
    /**
     * Page numbers start at 1 in both normal and search mode.
     */
    public int mPageNum = 1;
    public ArrayList<RoomUser> mRoomUsers = new ArrayList<RoomUser>();
    public boolean isSearch;
    public int mSearchPageNum = 1;
    public ArrayList<RoomUser> mSearchRoomUsers = new ArrayList<RoomUser>();
    public int mTotalNum;
    public int mSearchTotalNum;

    public Context mContext;
    public RecyclerLinearManager recyclerLinearManager;


    public CHRosterView(Context context) {
        this(context, null);
    }

    public CHRosterView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        setOrientation(LinearLayout.VERTICAL);
    }

    public CHRosterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.layout_roster, this, true);

        mRecyclerViewRoster = (RecyclerView) findViewById(R.id.lv_roster);
        mTvRoster = (TextView) findViewById(R.id.tv_roster);
        mEtSearch = (EditText) findViewById(R.id.et_search);
        mIvLeft = (ImageView) findViewById(R.id.iv_left);
        mIvRight = (ImageView) findViewById(R.id.iv_right);
        mTvNum = (TextView) findViewById(R.id.tv_num);
        mIvClean = (ImageView) findViewById(R.id.iv_clean);
        llView = (LinearLayout) findViewById(R.id.ll_view);
        mIvClean.setOnClickListener(this);
        mIvLeft.setOnClickListener(this);
        mIvRight.setOnClickListener(this);
        mEtSearch.setOnEditorActionListener(this);

        recyclerLinearManager = new RecyclerLinearManager(mContext, RecyclerView.VERTICAL, false);
        mRecyclerViewRoster.setLayoutManager(recyclerLinearManager);
        mAdapter = new RosterAdapter(mContext);
        mRecyclerViewRoster.setAdapter(mAdapter);

        refreshList();
    }

    private void getRoomUser() {
        // Only big rooms query the server; normal rooms page locally in refreshList.
        if (!RoomSession.bigRoom) {
            return;
        }
        int[] roles = {1, 2};
        // Writes the shared start index: page 3 with a page size of 20 starts at 40. The result is
        // shown only when refreshBigRoomList later receives it.
        RoomOperation.startIndex = (mPageNum - 1) * RoomOperation.maxPageSize;
        HashMap<String, Object> orderType = new HashMap<>();
        orderType.put("ts", "asc");
        orderType.put("role", "asc");

        RoomOperation.getInstance().queryRoomUsers(roles, RoomOperation.startIndex, RoomOperation.maxPageSize, null, orderType);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_left) {
            // In search mode the buttons page through the stored search results and skip the
            // button-state code below, because refreshSearchList updates the buttons itself.
            if (isSearch) {
                mSearchPageNum--;
                refreshSearchList();
                return;
            }
            mPageNum--;
            if (RoomSession.bigRoom) {
                getRoomUser();
            } else {
                refreshList();
            }
            // Left is disabled on page 1. Right is disabled once page × pageSize exceeds the
            // total: with 45 users and a size of 20, page 3 gives 60 > 45. updatePageNum() then sets
            // the final states.
            mIvLeft.setEnabled(mPageNum != 1);
            mIvRight.setEnabled(mPageNum * RoomOperation.maxPageSize > mTotalNum ? false : true);
            updatePageNum();
        } else if (view.getId() == R.id.iv_right) {
            if (isSearch) {
                mSearchPageNum++;
                refreshSearchList();
                return;
            }
            mPageNum++;
            if (RoomSession.bigRoom) {
                getRoomUser();
            } else {
                refreshList();
            }
            mIvLeft.setEnabled(mPageNum - 1 < 1 ? false : true);
            mIvRight.setEnabled(mPageNum * RoomOperation.maxPageSize > mTotalNum ? false : true);
            updatePageNum();
        } else if (view.getId() == R.id.iv_clean) {
            // Leaves search mode, shows the saved page again and clears the search box. Polling
            // restarts because starting a search stopped it.
            isSearch = false;
            RoomOperation.getInstance().startPolling(mContext);
            notifyData(mRoomUsers);
            updatePageNum();
            mEtSearch.setText("");
        }
    }

    // 刷新列表
    public void refreshList() {
        // The list is cleared first. If there are no sorted users or the page is below 1, it stays
        // empty and the adapter is not told.
        mRoomUsers.clear();
        ArrayList<RoomUser> sortUsers = RoomInfo.getInstance().getSortedUsers(true);
        if (sortUsers != null && mPageNum >= 1) {
            // The student label shows countRemoteUsers(false). Paging uses countRemoteUsers(true),
            // which overwrites the total that refreshRosterNum just set.
            int offset = RoomInfo.getInstance().countRemoteUsers(false);
            refreshRosterNum(offset, 0);
            mTotalNum = RoomInfo.getInstance().countRemoteUsers(true);
            updatePageNum();
            // Both bounds are clamped to the list size, so a page past the end gives an empty
            // slice instead of throwing. With 45 users and a page size of 20, page 3 covers 40 to
            // 45 and page 4 covers 45 to 45.
            int startIndex = Math.min((mPageNum - 1) * RoomOperation.maxPageSize, sortUsers.size());

            int endIndex = Math.min(mPageNum * RoomOperation.maxPageSize, sortUsers.size());
            ArrayList<RoomUser> subUsers = new ArrayList<RoomUser>(sortUsers.subList(startIndex, endIndex));
            mRoomUsers.addAll(subUsers);
            notifyData(mRoomUsers);
        }
    }

    //设置当前名单人数数字
    public void refreshRosterNum(int offset, int wartchCount) {
        // The total counts offset plus the second argument, but the label shows only offset. The
        // label update is skipped until the views are bound.
        mTotalNum=offset+wartchCount;
        if (mTvRoster != null && mIvRight != null) {

            String tvText = getResources().getString(R.string.roster_students) + ":" + offset;
            mTvRoster.setText(tvText);
            updatePageNum();
        }
    }

    public void refreshBigRoomList(ArrayList<RoomUser> roomUsers) {
        // In search mode the results replace the search list and their size becomes the search
        // total, and then page mSearchPageNum is cut out locally. Otherwise the results replace
        // the current page as they are.
        if (isSearch) {
            mSearchTotalNum = roomUsers.size();
            mSearchRoomUsers.clear();
            mSearchRoomUsers.addAll(roomUsers);
            refreshSearchList();
        } else {
            mRoomUsers.clear();
            mRoomUsers.addAll(roomUsers);
            notifyData(mRoomUsers);
        }
    }

    // 刷新列表
    private void refreshSearchList() {
        // Uses the same clamped slicing as refreshList, over the stored search results.
        int startIndex = Math.min((mSearchPageNum - 1) * RoomOperation.maxPageSize, mSearchRoomUsers.size());
        int endIndex = Math.min(mSearchPageNum * RoomOperation.maxPageSize, mSearchRoomUsers.size());

        ArrayList<RoomUser> subSearchUsers = new ArrayList<RoomUser>(mSearchRoomUsers.subList(startIndex, endIndex));
        notifyData(subSearchUsers);
        updatePageNum();
    }

    private void notifyData(ArrayList<RoomUser> roomUsers) {
        // A null list is ignored and the adapter keeps its current users.
        if (roomUsers != null) {
            mAdapter.setUsers(roomUsers);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新页码
     */
    private void updatePageNum() {
        int allNum = isSearch ? mSearchTotalNum : mTotalNum;
        int page = isSearch? mSearchPageNum: mPageNum;
        int pageSize = RoomOperation.maxPageSize;
        // The page count rounds up: 45 users at 20 per page gives 2 with remainder 5, so 3 pages.
        // With no users the label still shows 1 as the page count.
        int pageNum = allNum % pageSize > 0?allNum / pageSize +1:allNum / pageSize;
        StringBuilder str = new StringBuilder().append(page).append(" / ").append(pageNum == 0 ? 1 : pageNum);
        mTvNum.setText(str.toString());
        mIvLeft.setEnabled(page == 1 ? false : true);
        // Next is disabled once the current page reaches the total; page 2 with 40 users at 20 per
        // page is disabled since 40 >= 40.
        mIvRight.setEnabled(page * RoomOperation.maxPageSize >= allNum ? false : true);
    }

    // 搜索
    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only the search action is handled. An empty or blank key shows a tip and still consumes
        // the event, without entering search mode.
        if (i == EditorInfo.IME_ACTION_SEARCH) {
            KeyboardUtils.hideKeyboard(mEtSearch);
            final String input_key = mEtSearch.getText().toString().trim();
            if (TextUtils.isEmpty(input_key)) {
                Toast.makeText(mContext, mContext.getString(R.string.search_tips), Toast.LENGTH_SHORT).show();
                return true;
            }
            isSearch = true;
            mSearchPageNum = 1;
            RoomOperation.getInstance().stopPolling();
            searchUser(input_key);

            return true;
        }
        return false;
    }

    private void searchUser(String input_key) {
        int[] roles = {1, 2};
        HashMap<String, Object> orderType = new HashMap<>();
        orderType.put("ts", "asc");
        orderType.put("role", "asc");

        // Queries from index 0 with the whole current total as the limit, so one result set holds
        // every match and search pages are cut locally. Results are ordered ascending by ts and
        // role.
        RoomOperation.getInstance().queryRoomUsers(roles, 0, mTotalNum, input_key, orderType);
    }
}
