/*
 * Lists the shared course documents from the whiteboard kit in a vertical RecyclerView, under a
 * header that shows how many there are. Unless RoomControler.hasFlag150() is true, a built-in
 * blackboard entry is put at the top of the list and counted. initView fills the list once at
 * construction. refreshList rereads the kit and either builds the adapter or hands the existing
 * adapter the new list.
 */
package com.daldatia.view.barview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.daldatia.R;
import com.daldatia.adapter.FileAdapter;
import com.daldatia.manage.RecyclerLinearManager;
import com.ralvovo.manage.RoomControler;

import java.util.ArrayList;
import java.util.List;

import skin.support.widget.SkinCompatLinearLayout;

public class CHFileView extends SkinCompatLinearLayout {
    public RecyclerView mRecyclerViewFile;
    public TextView mTvfile;
    public FileAdapter mAdapter;

    public Context mContext;
    public RecyclerLinearManager recyclerLinearManager;


    public CHFileView(Context context) {
        this(context, null);
    }

    public CHFileView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        setOrientation(LinearLayout.VERTICAL);
    }

    public CHFileView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.layout_file, this, true);

        mRecyclerViewFile = (RecyclerView) findViewById(R.id.lv_file);
        mTvfile = (TextView) findViewById(R.id.tv_file);
        recyclerLinearManager = new RecyclerLinearManager(mContext, RecyclerView.VERTICAL, false);
        mRecyclerViewFile.setLayoutManager(recyclerLinearManager);
        List<ShareDoc> shareDocList = GardaVexWhiteBoardKit.getInstance().getShareDocList();
        // The count is the kit's documents plus one for the blackboard, so three documents show
        // "(4)".
        int num = 0;
        if (shareDocList != null) {
            num = shareDocList.size();
        }
        if (!RoomControler.hasFlag150()) {
            num = num + 1;
            if (shareDocList == null) {
                shareDocList = new ArrayList<ShareDoc>();
            }
            shareDocList.add(0, CreateBlackBoard());
        }
        mTvfile.setText(mContext.getResources().getString(R.string.course_lib) + " (" + num + ")");
        // The adapter is created only when a list exists. If flag 150 is set and the kit returns
        // null, there is no adapter until refreshList() receives a list.
        if (mAdapter == null && shareDocList != null) {
            mAdapter = new FileAdapter(mContext, shareDocList);
            mRecyclerViewFile.setAdapter(mAdapter);
        }
    }

    public void refreshList() {
        List<ShareDoc> shareDocList = GardaVexWhiteBoardKit.getInstance().getShareDocList();
        // The blackboard is inserted at index 0 on each refresh, so it always sits above the
        // documents.
        if (!RoomControler.hasFlag150()) {
            if (shareDocList == null) {
                shareDocList = new ArrayList<ShareDoc>();
            }
            shareDocList.add(0, CreateBlackBoard());
        }
        // With flag 150 set and no list from the kit, the header and the adapter data stay
        // unchanged, and only an existing adapter is redrawn.
        if (shareDocList != null) {
            if (mAdapter == null) {
                mAdapter = new FileAdapter(mContext, shareDocList);
                mRecyclerViewFile.setAdapter(mAdapter);
            } else {
                mAdapter.setDocs(shareDocList);
            }
            // Here the count is the list size, which already includes the blackboard when one was
            // added.
            mTvfile.setText(mContext.getResources().getString(R.string.course_lib) + " (" + shareDocList.size() + ")");
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    //给文件列表添加黑板文件
    private ShareDoc CreateBlackBoard() {
        ShareDoc boardDoc = new ShareDoc();
        boardDoc.setSourceInstanceId("default");
        boardDoc.setFileId("0");
        boardDoc.setCurrentPage(1);
        boardDoc.setPageNum(1);
        boardDoc.setFileName("黑板");
        boardDoc.setFileType("whiteboard");
        boardDoc.setSwfPath("");
        boardDoc.setPptSlide(1);
        boardDoc.setPptStep(0);
        boardDoc.setSteptotal(0);
        boardDoc.setGeneralFile(true);
        boardDoc.setDynamicPPT(false);
        boardDoc.setH5Document(false);
        boardDoc.setMedia(false);
        boardDoc.setContentDocument(0);
        return boardDoc;
    }

}
