/*
 * Shows shared documents as rows with a type icon, a name, an action icon and a delete area, and
 * turns taps on those areas into whiteboard and media commands. Binding picks the icons from the
 * file type and from state held in MultiWhiteboardManager and WBSession, through isDocActive and
 * updateActionIcon. The action tap opens a non-media document in a whiteboard, or for media builds
 * a URL from RoomVariable's host and port and starts or pauses playback through RoomInterface. The
 * delete tap asks for confirmation before removing the document through GardaVexWhiteBoardKit.
 * Several branches switch on RoomControler.hasFlag150() between per-document whiteboards and one
 * "default" whiteboard.
 */
package com.daldatia.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import gardavex.signal.room.RoomInterface;

import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.daldatia.R;
import com.daldatia.common.RoomVariable;
import com.daldatia.dialog.CHNoticeDialog;
import com.daldatia.manage.RoomSession;
import com.daldatia.popupwindow.FilePopupWindow;
import com.quabetra.manage.BaseDialog;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.manage.MultiWhiteboardManager;
import com.ralvovo.manage.RoomControler;
import com.ralvovo.manage.WBSession;
import com.ralvovo.tools.DocumentUtil;
import com.ralvovo.tools.MediaUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;

    /**
     * Backing list for getItemCount and onBindViewHolder; null is allowed and counts as zero rows.
     */
    public List<ShareDoc> docs;

    public FileAdapter(Context context, List<ShareDoc> docs) {
        this.context = context;
        this.docs = docs;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_file, viewGroup, false);
        return new FileViewHolder(view);
    }

    /**
     * Holds the five views of one item_file row, looked up once so that binding only sets their
     * contents.
     */
    class FileViewHolder extends RecyclerView.ViewHolder {

        public ImageView typeIcon;

        public TextView nameText;

        public ImageView actionIcon;

        public FrameLayout actionLayout;

        public FrameLayout deleteLayout;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            typeIcon = itemView.findViewById(R.id.iv_type);
            nameText = itemView.findViewById(R.id.tv_name);
            actionIcon = itemView.findViewById(R.id.iv_action_type);
            deleteLayout = itemView.findViewById(R.id.fl_delete);
            actionLayout = itemView.findViewById(R.id.fl_action_type);
        }
    }


    /**
     * Only swaps the list reference; no notify call is made here, so rows redraw only after the
     * caller notifies the adapter.
     */
    public void setDocs(List<ShareDoc> docs) {
        this.docs = docs;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, int i) {
        FileViewHolder viewHolder = (FileViewHolder) vh;
        ShareDoc doc = docs.get(i);
        // A null entry returns early, so the holder keeps whatever a previous bind set, listeners
        // included.
        if (doc == null) {
            return;
        }
        setFileTypeIcon(doc.getFileType(), viewHolder.typeIcon);
        updateActionIcon(doc, viewHolder.actionIcon);
        // File id "0" shows the whiteboard_name string instead of a file name and hides the delete
        // area, so it can't be tapped. INVISIBLE rather than GONE keeps the row's layout space.
        if ("0".equals(doc.getFileId())) {
            viewHolder.nameText.setText(context.getString(R.string.whiteboard_name));
            viewHolder.deleteLayout.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.nameText.setText(doc.getFileName());
            viewHolder.deleteLayout.setVisibility(View.VISIBLE);
        }

        // Each listener captures this row's doc; rebinding the holder replaces it with one for the
        // new doc.
        viewHolder.actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users whose room role is 4 cannot trigger any action from this row.
                if (RoomInfo.getInstance().getRoomRole() == 4) {
                    return;
                }
                // addDoc and removePlayingMovie run on every tap that passes the role check,
                // before the branches decide whether to go on; isAdd gates media taps and, with
                // flag 150, document taps.
                boolean isAdd = MultiWhiteboardManager.getInstance().addDoc(doc);
                MediaUtil.removePlayingMovie(doc.getFileId());
                if (doc.getMedia()) {
                    if (!isAdd) {
                        return;
                    }
                    // url stays null when the SWF path is empty or has no dot, which skips the
                    // play request below but still stores the doc as shared and closes the popup.
                    String url = null;
                    String file = doc.getSwfPath();
                    if (file != null && !file.isEmpty()) {
                        int index = file.lastIndexOf('.');
                        if (index != -1) {
                            String name = file.substring(0, index);
                            String ext = file.substring(index);
                            file = String.format("%s-%d%s", name, (1), ext);
                            url = "https://" + RoomVariable.host + ":" + RoomVariable.port + file;
                        }
                    }

                    // Tapping the current shared doc while WBSession.audioPlaying is set pauses it
                    // instead of restarting it, then closes the popup; video playback alone does
                    // not take this path.
                    if (WBSession.audioPlaying && TextUtils.equals(doc.getFileId(), MultiWhiteboardManager.getInstance().getShareDoc().getFileId())) {
                        RoomInterface.getInstance().pauseAVFileFromLibrary(
                                url, WBSession.fileSharing);
                        FilePopupWindow.getInstance().dismiss();
                        return;
                    }
                    // With flag 150 each media doc gets its own whiteboard, whose id is
                    // "docModule_" plus the file id and whose type comes from the file type.
                    if (RoomControler.hasFlag150()) {
                        String psid = "docModule_" + doc.getFileId();
                        DocumentUtil.DOCUMENT_TYPE type = DocumentUtil.typeFromName(doc.getFileType());
                        MultiWhiteboardManager.getInstance().openWhiteboard(psid, type, false, doc.getFileId());

                    }
                    // The doc becomes the shared doc and all playback is stopped before the new
                    // file is started.
                    MultiWhiteboardManager.getInstance().setShareDoc(doc);
                    MediaUtil.unplayAll();
                    if (url != null) {
                        try {
                            Uri uri = Uri.parse(url);
                            // The URL path doubles as the id sent to peers and the key given to
                            // MediaUtil.addUnplayedFile, e.g. "/doc/clip-1.mp4".
                            String id = uri.getPath();
                            JSONObject extra = new JSONObject();
                            extra.put("filename", doc.getFileName());
                            extra.put("fileid", doc.getFileId());
                            // The whiteboardId is the doc's PPT step with flag 150, otherwise the
                            // single "default" whiteboard.
                            if (RoomControler.hasFlag150()) {
                                extra.put("whiteboardId", doc.getPptStep());
                            } else {
                                extra.put("whiteboardId", "default");
                            }
                            extra.put("isVideo", Tools.isVideoFile(doc.getFileType()));
                            // Once the class has begun the play message goes to everyone; before
                            // that it goes only to the local user's own peer id.
                            if (RoomSession.classBegun) {
                                extra.put("toWho", MsgType.__all.name());
                            } else {
                                extra.put("toWho", RoomInterface.getInstance().getMySelf().peerId);
                            }
                            extra.put("id", id);
                            extra.put("url", url);
                            RoomInterface.getInstance().playAVFileFromLibrary(url, extra.toString());
                            MediaUtil.addUnplayedFile(id, url);
                            // The tapped row's action icon switches to icon_play_file at once,
                            // without waiting for a rebind.
                            viewHolder.actionIcon.setImageResource(R.mipmap.icon_play_file);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    FilePopupWindow.getInstance().dismiss();
                } else {
                    // With flag 150 a document opens only if addDoc accepted it: the
                    // WHITEBOARD-typed "docModule_" whiteboard is created first and the doc is
                    // then loaded into it, with WBSession.classStarted passed along.
                    if (RoomControler.hasFlag150()) {
                        if (!isAdd) {
                            return;
                        }
                        String psid = "docModule_" + doc.getFileId();
                        MultiWhiteboardManager.getInstance().openWhiteboard(psid, DocumentUtil.DOCUMENT_TYPE.WHITEBOARD, false, doc.getFileId());
                        MultiWhiteboardManager.getInstance().openDocInWhiteboard(psid, doc.getFileId(), WBSession.classStarted);
                    } else {
                        // Without flag 150, isAdd is not checked and every tap loads the doc into
                        // the "default" whiteboard.
                        MultiWhiteboardManager.getInstance().openDocInWhiteboard("default", doc.getFileId(), WBSession.classStarted);
                    }
                }
            }
        });

        viewHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RoomInfo.getInstance().getRoomRole() == 4) {
                    return;
                }
                CHNoticeDialog dialog = new CHNoticeDialog(context);
                dialog.setContent(context.getString(R.string.notice));
                dialog.setTitle(context.getString(R.string.notice_filedelete));
                dialog.setCancelOnTouchOutside(false);
                // The result string is not inspected; any result the dialog reports deletes the
                // doc by its file id.
                dialog.setDialogListener(new BaseDialog.OnCHDialogListener() {
                    @Override
                    public void onDialogResult(String result) {
                        GardaVexWhiteBoardKit.getInstance().deleteShareDoc(doc.getFileId());
                    }
                });
                if (!dialog.isShowing())
                    dialog.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        if (docs != null) {
            return docs.size();
        } else {
            return 0;
        }
    }

    /**
     * A media doc is active when its file id matches the shared doc's. A document is active when
     * it appears in the manager's doc list: anywhere in it with flag 150, or only as the first
     * entry without flag 150. Example: with a list of ids [7, 9], doc 9 is inactive without the
     * flag and active with it. Without the flag, a null or empty list gives false.
     */
    public final boolean isDocActive(ShareDoc doc) {
        if (doc.getMedia()) {
            ShareDoc shareDoc = MultiWhiteboardManager.getInstance().getShareDoc();
            return TextUtils.equals(doc.getFileId(), shareDoc.getFileId());
        } else {
            ArrayList<ShareDoc> docList = MultiWhiteboardManager.getInstance().getDocList();
            if (RoomControler.hasFlag150()) {
                for (int i = 0; i < docList.size(); i++) {
                    if (TextUtils.equals(docList.get(i).getFileId(), doc.getFileId())) {
                        return true;
                    }
                }
            } else {
                if (docList != null && docList.size() > 0) {
                    if (!TextUtils.equals(docList.get(0).getFileId(), doc.getFileId())) {
                        return false;
                    }
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Media rows show icon_play_file only when the doc is active and WBSession reports video or
     * audio playing, and icon_pause_file otherwise; document rows show an open eye when active and
     * a closed eye when not.
     */
    public final void updateActionIcon(ShareDoc doc, ImageView actionIcon) {
        if (doc.getMedia()) {
            if (isDocActive(doc)) {
                if (WBSession.videoPlaying || WBSession.audioPlaying) {
                    actionIcon.setImageResource(R.mipmap.icon_play_file);
                } else {
                    actionIcon.setImageResource(R.mipmap.icon_pause_file);
                }
            } else {
                actionIcon.setImageResource(R.mipmap.icon_pause_file);
            }
        } else {
            if (isDocActive(doc)) {
                actionIcon.setImageResource(R.mipmap.icon_eye_open);
            } else {
                actionIcon.setImageResource(R.mipmap.icon_eye_close);
            }
        }
    }

    /**
     * Matching ignores case, so "PDF" and "pdf" both pick the PDF icon; a null or empty type gets
     * the same icon as "whiteboard", and any unlisted extension falls through to icon_other_file.
     */
    public final void setFileTypeIcon(String type, ImageView typeIcon) {
        if (TextUtils.isEmpty(type)) {
            typeIcon.setImageResource(R.mipmap.icon_white_file);
            return;
        }
        if (type.toLowerCase().equals("pptx") || type.toLowerCase().equals("ppt") || type.toLowerCase().equals("pps")) {
            typeIcon.setImageResource(R.mipmap.icon_ppt_file);
        } else if (type.toLowerCase().equals("docx") || type.toLowerCase().equals("doc")) {
            typeIcon.setImageResource(R.mipmap.icon_word_file);
        } else if (type.toLowerCase().equals("jpg") || type.toLowerCase().equals("jpeg") || type.toLowerCase().equals("png") ||
                type.toLowerCase().equals("gif") || type.toLowerCase().equals("bmp")) {
            typeIcon.setImageResource(R.mipmap.icon_image_file);
        } else if (type.toLowerCase().equals("xls") || type.toLowerCase().equals("xlsx") || type.toLowerCase().equals("xlt") ||
                type.toLowerCase().equals("xlsm")) {
            typeIcon.setImageResource(R.mipmap.icon_excel_file);
        } else if (type.toLowerCase().equals("pdf")) {
            typeIcon.setImageResource(R.mipmap.icon_pdf_file);
        } else if (type.toLowerCase().equals("whiteboard")) {
            typeIcon.setImageResource(R.mipmap.icon_white_file);
        } else if (type.toLowerCase().equals("txt")) {
            typeIcon.setImageResource(R.mipmap.icon_text_file);
        } else if (type.toLowerCase().equals("zip")) {
            typeIcon.setImageResource(R.mipmap.icon_h5_file);
        } else if (type.toLowerCase().equals("mp4") || type.toLowerCase().equals("webm")) {
            typeIcon.setImageResource(R.mipmap.icon_mp4_file);
        } else if (type.toLowerCase().equals("mp3") || type.toLowerCase().equals("wav") || type.toLowerCase().equals("ogg")) {
            typeIcon.setImageResource(R.mipmap.icon_mp3_file);
        } else {
            typeIcon.setImageResource(R.mipmap.icon_other_file);
        }
    }
}
