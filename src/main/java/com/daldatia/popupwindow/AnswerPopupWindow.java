/*
 * Runs one shared answer-card popup for a classroom room, with a teacher flow and a student flow
 * chosen by the local user's role. show() must run before the view-using methods because it
 * inflates the views, starts a background HandlerThread and binds listeners; showAnswerMode() or
 * restoreAnswer() then puts the popup on screen. The teacher edits options, releases them as an
 * "Answer" room message, polls counts every five seconds, then ends, restarts or publishes the
 * result. The student selects options and sends "AnswerCommit" messages that carry per-option
 * count deltas. Counts come in through updateCounts() and published results through applyResult(),
 * and both redraw the option-tagged statistics rows.
 */
package com.daldatia.popupwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;

import com.gardavex.whiteboardsdk.net.OkHttpUtil;
import com.daldatia.R;
import com.daldatia.adapter.AnswerAdapter;
import com.daldatia.adapter.AnswerDetailsAdapter;
import com.daldatia.base.PopupWindowCH;
import com.daldatia.bean.AnswerBean;
import com.daldatia.bean.AnswerDetailsBean;
import com.daldatia.common.BuildVars;
import com.daldatia.common.RoomVariable;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.utils.ViewUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own dismiss, click and checkbox listener, so every UI event lands in onDismiss,
 * onClick or onCheckedChanged. For the teacher, the action button's label is the state: release
 * leads to end, end leads to restart, and restart leads back to release.
 */
public class AnswerPopupWindow implements PopupWindow.OnDismissListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Context context;
    private PopupWindowCH popupWindow;
    private PopShowInterface popShowListener;
    private ImageView closeButton;
    private LinearLayout optionLayout;
    private GridView optionGrid;
    private TextView addButton;
    private TextView deleteButton;
    private TextView optionExplain;
    private LinearLayout statisticsLayout;
    private TextView countText;
    private Chronometer timer;
    private TextView detailButton;
    private LinearLayout statisticsContainer;
    private LinearLayout detailContainer;
    private ListView detailsListView;
    private TextView noDataView;
    private TextView rightText;
    private TextView myText;
    private CheckBox checkBox;
    private TextView actionButton;
    /**
     * Mirrors the checkbox. When it is true at End, the result is published a second time after
     * fresh counts and details are fetched.
     */
    private boolean isPublic;
    /**
     * Set once a student reopens a submitted answer and never cleared here, so every later commit
     * sends modify 1 instead of 0.
     */
    private boolean isModified;
    private boolean isDetailShown;
    /**
     * Answer start in epoch seconds. fetchDetails sends it as starttime and subtracts it from each
     * row's ts to get the time taken.
     */
    private long startTime;
    private int totalUsers;
    /**
     * Filled from the detail response's "page" and "count" fields and echoed back in
     * detailPageInfo when the result is published.
     */
    private int currentPage;
    private int totalPages;
    private boolean isEnded;
    private String rightAnswerText;
    /**
     * Codes for the two self-rescheduling polls on the background handler: 4097 for counts and
     * 4098 for details.
     */
    private final int MSG_BASE = 4096;
    private final int MSG_POLL = MSG_BASE + 1;
    private final int MSG_DETAIL_POLL = MSG_BASE + 2;
    private AnswerAdapter answerAdapter;
    private AnswerHandler handler = null;
    private List<AnswerBean> answerBeans = new ArrayList<>();
    private AnswerDetailsAdapter answerDetailsAdapter;
    /**
     * When true, the teacher's action button and checkbox stay hidden in every view mode.
     */
    private boolean isLocked = false;
    private List<AnswerDetailsBean> answerDetails = new ArrayList<>();
    /**
     * Keys the Answer messages, commits and the detail query. It is replaced on restart,
     * startNewAnswer, restoreAnswer and applyResult.
     */
    private String answerId = "";
    /**
     * Maps option text to chosen count, as last received by updateCounts or applyResult.
     * pubPublicResult reads it, with a missing option counting as 0.
     */
    private JSONObject selectedCounts = new JSONObject();
    /**
     * Set at End when the result is public. The next updateCounts call consumes it and publishes
     * with freshly fetched details instead of redrawing.
     */
    private boolean publishAfterEnd;

    private static AnswerPopupWindow instance;

    /**
     * Lazily builds the single instance. release() nulls it, so the next call after a release gets
     * a fresh object with empty state.
     */
    public static synchronized AnswerPopupWindow getInstance() {
        if (instance == null) {
            instance = new AnswerPopupWindow();
        }
        return instance;
    }

    /**
     * Inflates pop_answer with no parent and caches every view. It then wraps the view in a
     * non-focusable PopupWindowCH that ignores outside touches and reports dismissal back to this
     * object.
     */
    @SuppressLint("InflateParams")
    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_answer, null);
        closeButton = view.findViewById(R.id.ys_anwser_close);
        optionLayout = view.findViewById(R.id.ys_answer_option_layout);
        optionGrid = view.findViewById(R.id.ys_answer_option);
        addButton = view.findViewById(R.id.ys_answer_add);
        deleteButton = view.findViewById(R.id.ys_answer_del);
        optionExplain = view.findViewById(R.id.ys_answer_option_explain);
        statisticsLayout = view.findViewById(R.id.ys_answer_statistics_layout);
        countText = view.findViewById(R.id.ys_answer_count);
        timer = view.findViewById(R.id.ys_answer_time);
        detailButton = view.findViewById(R.id.ys_answer_detail);
        statisticsContainer = view.findViewById(R.id.ys_answer_statistics_container);
        detailContainer = view.findViewById(R.id.ys_answer_detail_container);
        detailsListView = view.findViewById(R.id.ys_answer_details_lv);
        noDataView = view.findViewById(R.id.ys_answer_nodata);
        rightText = view.findViewById(R.id.ys_answer_right);
        myText = view.findViewById(R.id.ys_answer_my);
        checkBox = view.findViewById(R.id.ys_anwser_cb);
        actionButton = view.findViewById(R.id.ys_answer_btn);
        popupWindow = new PopupWindowCH(context);
        popupWindow.setOnDismissListener(this);
        popupWindow.setContentLayout(view);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
    }

    /**
     * Used when a student reopens a submitted answer. Each previously selected option gets score
     * -1, so the next commit can subtract that vote, and all selections are cleared. For example,
     * if A was selected, A's score becomes -1 and A is deselected. A null or empty adapter leaves
     * everything untouched.
     */
    private void resetSelection() {
        if (answerAdapter == null || answerAdapter.getAnswers().size() <= 0)
            return;
        for (int i = 0; i < answerAdapter.getAnswers().size(); i++) {
            AnswerBean answerBean = answerAdapter.getAnswers().get(i);
            if (answerBean.isCorrect())
                answerBean.setScore(-1);
            answerBean.setCorrect(false);
        }
        answerAdapter.notifyDataSetChanged();
    }

    /**
     * Asks the room for current counts with an unsaved "AnswerGetResult" message addressed to the
     * local peer. It runs every five seconds from the handler thread while an answer is live, and
     * once more at End.
     */
    private void pubGetCount() {
        String selfId = RoomInterface.getInstance().getMySelf().peerId;
        try {
            JSONObject act = new JSONObject();
            act.put("type", "getCount");
            RoomInterface.getInstance().pubMsg("AnswerGetResult", answerId, selfId, "", false, answerId, "", act.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stamps startTime and broadcasts the options, each with its text and isRight flag, as a saved
     * "Answer" message to everyone. For four options with B right, the array holds A false, B
     * true, C false, D false.
     */
    private void pubUseCount() {
        startTime = System.currentTimeMillis() / 1000;
        try {
            JSONObject data = new JSONObject();
            JSONArray array = new JSONArray();
            List<AnswerBean> answers = answerAdapter.getAnswers();
            for (int i = 0; i < answers.size(); i++) {
                AnswerBean bean = answers.get(i);
                JSONObject obj = new JSONObject();
                obj.put("content", bean.getText());
                obj.put("isRight", bean.isCorrect());
                array.put(obj);
            }
            data.put("answerId", answerId);
            data.put("options", array);
            JSONObject act = new JSONObject();
            act.put("write2DB", true);
            act.put("type", "useCount");
            RoomInterface.getInstance().pubMsg("Answer", answerId, MsgType.__all.name(), data.toString(), true, "", "", act.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts the final result as a saved "AnswerPublicResult" message. It includes a count for
     * every current option (0 when selectedCounts lacks it), the cached per-user details, the page
     * info and the chronometer's elapsed time. With no options it sends nothing.
     */
    private void pubPublicResult() {
        try {
            JSONObject selectCount = new JSONObject();
            if (answerBeans.size() == 0)
                return;
            for (int i = 0; i < answerBeans.size(); i++) {
                AnswerBean answerBean = answerBeans.get(i);
                selectCount.put(answerBean.getText(), selectedCounts.optInt(answerBean.getText()));
            }
            JSONArray detailData = new JSONArray();
            for (int i = 0; i < answerDetails.size(); i++) {
                AnswerDetailsBean bean = answerDetails.get(i);
                JSONObject detaiObj = new JSONObject();
                detaiObj.put("selectOpts", bean.getSelectOpts());
                detaiObj.put("userId", bean.getUserId());
                detaiObj.put("studentname", bean.getStudentName());
                detaiObj.put("timestr", bean.getTimeStr());
                detailData.put(detaiObj);
            }
            JSONObject detailPageInfo = new JSONObject();
            detailPageInfo.put("current", currentPage);
            detailPageInfo.put("total", totalPages);
            // The chronometer's elapsed seconds are turned into milliseconds for formatDuration.
            String duration = Tools.formatDuration(ViewUtils.getChronometerSeconds(timer) * 1000L);
            JSONObject data = new JSONObject();
            data.put("answerId", answerId);
            data.put("isPublicResult", isPublic);
            data.put("totalUsers", totalUsers);
            data.put("detailPageInfo", detailPageInfo);
            data.put("detailData", detailData);
            data.put("selecteds", selectCount);
            data.put("duration", duration);
            JSONObject act = new JSONObject();
            RoomInterface.getInstance().pubMsg("AnswerPublicResult", "AnswerPublicResult", MsgType.__all.name(), data.toString(), true, answerId, "", act.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the "Answer" message name and id, but carries only a status, so the room sees this
     * answer id as taken before any options are released.
     */
    private void pubOccupy() {
        try {
            JSONObject data = new JSONObject();
            data.put("answerId", answerId);
            data.put("status", "occupyed");
            JSONObject act = new JSONObject();
            act.put("write2DB", true);
            act.put("type", "useCount");
            RoomInterface.getInstance().pubMsg("Answer", answerId, MsgType.__all.name(), data.toString(), true, "", "", act.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops both polls and quits the handler thread before dropping the singleton. Without the
     * quit, the looper thread would keep running after the popup is gone.
     */
    public void release() {
        if (handler != null) {
            handler.removeMessages(MSG_POLL);
            handler.removeMessages(MSG_DETAIL_POLL);
            handler.getLooper().quit();
            handler = null;
        }
        instance = null;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        isPublic = isChecked;
    }

    /**
     * Dispatches on the clicked view's id. The action button is further split by role and then by
     * its current label.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ys_anwser_close) {
            RoomUser myself = RoomInterface.getInstance().getMySelf();
            // Only the teacher clears the room messages and resets the options to A to D. Anyone
            // else just closes the local popup.
            if (myself.role == RoomUser.ROLE_TYPE_TEACHER) {
                delMessages();
                resetBeans();
                isPublic = false;
                rightAnswerText = "";
            }
            dismissPopup();
        } else if (id == R.id.ys_answer_add) {
            // Adds the letter after the last option's first character, for example D then E.
            // Options grow only while there are 2 to 7, so H is the most the grid can reach.
            int cnt = answerBeans.size();
            if (cnt >= 2 && cnt < 8) {
                char charLast = (char) (answerBeans.get(cnt - 1).getText().charAt(0) + 1);
                answerBeans.add(new AnswerBean(String.valueOf(charLast), false, false, 1));
                answerAdapter.setAnswers(answerBeans);
            }
        } else if (id == R.id.ys_answer_del) {
            int cnt = answerBeans.size();
            // Removes the last option only while more than 2 exist, so the grid never drops below
            // A and B.
            if (cnt > 2 && cnt <= 8) {
                answerBeans.remove(cnt - 1);
                answerAdapter.setAnswers(answerBeans);
            }
        } else if (id == R.id.ys_answer_btn) {
            RoomUser myself = RoomInterface.getInstance().getMySelf();
            if (myself.role == RoomUser.ROLE_TYPE_TEACHER) {
                // Release: the options marked correct become the right answer, the timer starts
                // from zero, empty bars are drawn, the options are broadcast and the count poll
                // starts.
                if (actionButton.getText().equals(context.getString(R.string.answer_release))) {
                    answerAdapter.setEnabled(true);
                    markRightAnswers();
                    rightAnswerText = buildAnswerSummary(1);
                    startTimer(0);
                    renderStatistics();
                    pubUseCount();
                    // Starts the self-rescheduling count poll on the background thread. It
                    // continues every 5000 ms until its messages are removed.
                    handler.sendEmptyMessage(MSG_POLL);
                    actionButton.setText(context.getString(R.string.answer_end));
                } else if (actionButton.getText().equals(context.getString(R.string.answer_end))) {
                    // End: the timer and both polls stop, the checkbox hides, and the label moves
                    // to restart.
                    timer.stop();
                    isEnded = true;
                    actionButton.setText(context.getString(R.string.answer_restart));
                    checkBox.setVisibility(View.GONE);
                    handler.removeMessages(MSG_POLL);
                    handler.removeMessages(MSG_DETAIL_POLL);

                    // For a public result, the flag makes the reply to this count request trigger
                    // a detail fetch and a second publish with fresh data.
                    if (isPublic) {
                        publishAfterEnd = true;
                        pubGetCount();
                    }
                    stopAnswer();
                    // Publishes right away from whatever counts and details are cached, whether or
                    // not the result is public.
                    pubPublicResult();
                } else if (actionButton.getText().equals(context.getString(R.string.answer_restart))) {
                    // Restart: clears room messages and state, restores the four default options,
                    // and claims a new answer id before returning to release.
                    isPublic = false;
                    isEnded = false;
                    rightAnswerText = "";
                    delMessages();
                    resetBeans();
                    answerAdapter.setAnswers(answerBeans);
                    checkBox.setChecked(false);
                    // The id is "answer_" followed by the room serial and a random UUID, with no
                    // separator. For serial 123 it starts "answer_123".
                    answerId = "answer_" + RoomInfo.getInstance().getSerial() + UUID.randomUUID().toString();
                    actionButton.setText(context.getString(R.string.answer_release));
                    pubOccupy();
                }
            } else if (myself.role == RoomUser.ROLE_TYPE_STUDENT) {
                // A student's button toggles between commit and modify. Modify reopens the grid
                // with previous selections turned into pending -1 scores.
                if (actionButton.getText().equals(context.getString(R.string.answer_commit)))
                    pubCommit();
                else {
                    actionButton.setText(context.getString(R.string.answer_commit));
                    answerAdapter.setEnabled(true);
                    resetSelection();
                    isModified = true;
                }
            }
        } else if (id == R.id.ys_answer_detail) {
            // When this becomes true, showDetails shows the per-user detail list and the
            // teacher starts the detail poll. When it becomes false, showStatistics shows the
            // per-option bars again.
            isDetailShown = !isDetailShown;
            if (isDetailShown) {
                showDetails();
                // Shows the cached details at once; only the teacher then starts the five-second
                // detail poll.
                refreshDetailsOnUi();
                RoomUser myself = RoomInterface.getInstance().getMySelf();
                if (myself.role == RoomUser.ROLE_TYPE_TEACHER)
                    handler.sendEmptyMessage(MSG_DETAIL_POLL);
            } else
                showStatistics();
        }
    }

    @Override
    public void onDismiss() {
        // Stops both polls and undims the activity window on any dismissal, including ones not
        // started through dismissPopup.
        handler.removeMessages(MSG_POLL);
        handler.removeMessages(MSG_DETAIL_POLL);
        ViewUtils.setWindowAlpha(context, 1.0f);
        if (popShowListener != null)
            popShowListener.isShow(false);
    }

    /**
     * Sends the student's choice as per-option deltas. A selected option sends its score plus 1
     * and an unselected one sends its score, which is then set to 0. For example, a first commit
     * of A sends A 1, B 0. After modify, A holds -1, so committing B sends A -1, B 1, moving the
     * vote from A to B. Nothing is published when no option is selected.
     */
    private void pubCommit() {
        JSONObject act = new JSONObject();
        StringBuilder selectedList = new StringBuilder();
        boolean checked = false;
        try {
            for (int i = 0, index = 0; i < answerAdapter.getAnswers().size(); ++i) {
                AnswerBean answerBean = answerAdapter.getAnswers().get(i);
                if (answerBean.isCorrect()) {
                    checked = true;
                    act.put(answerBean.getText(), answerBean.getScore() + 1);

                    // Builds the comma-separated selection text, for example "A,C", that goes into
                    // the details list.
                    if (index == 0)
                        selectedList.append(answerBean.getText());
                    else {
                        selectedList.append(",");
                        selectedList.append(answerBean.getText());
                    }
                    ++index;
                } else {
                    act.put(answerBean.getText(), answerBean.getScore());
                    answerBean.setScore(0);
                }
            }
            // With no selection, the button stays on commit and the grid stays editable.
            if (!checked)
                return;
            actionButton.setText(context.getString(R.string.answer_modify));
            answerAdapter.setEnabled(false);

            JSONObject CMD = new JSONObject();
            if (isModified)
                CMD.put("modify", 1);
            else
                CMD.put("modify", 0);
            CMD.put("write2DB", true);
            CMD.put("type", "count");
            CMD.put("actions", act);

            JSONObject data = new JSONObject();
            data.put("selectOpts", selectedList.toString());
            data.put("nickname", RoomInterface.getInstance().getMySelf().nickName);

            // Saved as a count action on this answer id and addressed to no recipients. The
            // actions map carries the deltas, and the data carries the selection and nickname.
            RoomInterface.getInstance().pubMsg("AnswerCommit", answerId, MsgType.__none.name(), data.toString(), false, answerId, null, CMD.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Claims a fresh answer id in the room without showing anything. The serial plus UUID keeps it
     * distinct from earlier answers.
     */
    public void startNewAnswer() {
        answerId = "answer_" + RoomInfo.getInstance().getSerial() + UUID.randomUUID().toString();
        pubOccupy();
    }

    /**
     * Switches the statistics area to the per-user list. The teacher sees the action button unless
     * locked, and the student sees their own selection text. The detail button then offers the way
     * back to statistics.
     */
    private void showDetails() {
        showPopup();
        optionLayout.setVisibility(View.GONE);
        statisticsLayout.setVisibility(View.VISIBLE);
        statisticsContainer.setVisibility(View.GONE);
        detailContainer.setVisibility(View.VISIBLE);
        checkBox.setVisibility(View.GONE);
        rightText.setVisibility(View.VISIBLE);

        RoomUser roomUser = RoomInterface.getInstance().getMySelf();
        if (roomUser.role == RoomUser.ROLE_TYPE_TEACHER) {
            myText.setVisibility(View.GONE);
            if (isLocked)
                actionButton.setVisibility(View.GONE);
            else
                actionButton.setVisibility(View.VISIBLE);
            if (isEnded)
                actionButton.setText(context.getString(R.string.answer_restart));
        } else if (roomUser.role == RoomUser.ROLE_TYPE_STUDENT) {
            myText.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);
            String answerSummary = buildAnswerSummary(2);
            myText.setText(answerSummary);
        }
        detailButton.setText(context.getString(R.string.answer_statistics));
    }

    /**
     * Does nothing if the popup is already open, so the listener is told true only once per
     * showing. It centers a dp_400-wide popup on the activity and dims the window to 0.4.
     */
    private void showPopup() {
        if (popupWindow.isShowing())
            return;
        if (popShowListener != null)
            popShowListener.isShow(true);
        // The context must be an Activity, since its window's decor view anchors the popup.
        View rootview = ((Activity) context).getWindow().getDecorView();
        int width = (int) context.getResources().getDimension(R.dimen.dp_400);
        popupWindow.setWidth(width);
        popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
        ViewUtils.setWindowAlpha(context, 0.4f);
    }

    /**
     * Shows the per-option bars with the right-answer text. The teacher's checkbox appears only
     * while the answer is live and unlocked. The bars are built only if the container is empty, so
     * counts already drawn are kept.
     */
    private void showStatistics() {
        showPopup();

        optionLayout.setVisibility(View.GONE);
        statisticsLayout.setVisibility(View.VISIBLE);
        statisticsContainer.setVisibility(View.VISIBLE);
        detailContainer.setVisibility(View.GONE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(rightAnswerText);

        RoomUser roomUser = RoomInterface.getInstance().getMySelf();
        if (roomUser.role == RoomUser.ROLE_TYPE_TEACHER) {
            myText.setVisibility(View.GONE);
            if (!isLocked) {
                actionButton.setVisibility(View.VISIBLE);
                checkBox.setVisibility(isEnded ? View.GONE : View.VISIBLE);
            } else {
                actionButton.setVisibility(View.GONE);
                checkBox.setVisibility(View.GONE);
            }

            if (isEnded)
                actionButton.setText(context.getString(R.string.answer_restart));
        } else if (roomUser.role == RoomUser.ROLE_TYPE_STUDENT) {
            myText.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            String answerSummary = buildAnswerSummary(2);
            myText.setText(answerSummary);
        }
        if (statisticsContainer.getChildCount() == 0)
            renderStatistics();
        detailButton.setText(context.getString(R.string.answer_details));
    }

    /**
     * Posts the adapter update to the UI thread because fetchDetails can call this from its
     * network callback path.
     */
    private void refreshDetailsOnUi() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                answerDetailsAdapter.setAnswers(answerDetails);
            }
        });
    }

    /**
     * Runs on the "thread_answer" looper. Each case does its work and then queues itself again
     * after 5000 ms, so a poll continues until removeMessages cancels it.
     */
    private class AnswerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_POLL:
                    pubGetCount();
                    sendEmptyMessageDelayed(MSG_POLL, 5000);
                    break;
                case MSG_DETAIL_POLL:
                    fetchDetails(false);
                    sendEmptyMessageDelayed(MSG_DETAIL_POLL, 5000);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

        private AnswerHandler(Looper looper) {
            super(looper);
        }
    }

    /**
     * Each show() gets a new handler thread, and the previous looper is quit first so old polls
     * stop. It then resets the options to A to D and attaches fresh adapters, with noDataView
     * shown when the detail list is empty.
     */
    private void setupAdapters() {
        if (handler != null)
            handler.getLooper().quit();
        HandlerThread thread = new HandlerThread("thread_answer");
        thread.start();
        handler = new AnswerHandler(thread.getLooper());

        resetBeans();

        answerAdapter = new AnswerAdapter(context);
        answerAdapter.setAnswers(answerBeans);
        optionGrid.setAdapter(answerAdapter);

        answerDetailsAdapter = new AnswerDetailsAdapter(context);
        detailsListView.setAdapter(answerDetailsAdapter);
        detailsListView.setEmptyView(noDataView);
    }

    private void bindListeners() {
        closeButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(this);
        detailButton.setOnClickListener(this);
    }

    /**
     * Restores exactly four unselected options, A, B, C and D, each with score 0.
     */
    private void resetBeans() {
        answerBeans.clear();
        char charZero = 'A';
        for (int i = 0; i < 4; i++) {
            answerBeans.add(new AnswerBean(String.valueOf(charZero), false, false, 0));
            charZero++;
        }
    }

    @SuppressLint("InflateParams")
    private void renderStatistics() {
        statisticsContainer.removeAllViews();
        for (int i = 0; i < answerBeans.size(); i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.pop_answer_statistics_item, null);
            String option = answerBeans.get(i).getText();
            String statistic = "0" + context.getString(R.string.answer_people);
            ((TextView) view.findViewById(R.id.ys_answer_si_option)).setText(option);
            ((TextView) view.findViewById(R.id.ys_answer_si_num)).setText(statistic);
            view.setTag(option);
            statisticsContainer.addView(view);
        }
    }

    /**
     * Posts a form query for this answer's submissions, from startTime until now, and rebuilds
     * answerDetails from the "data" array. Failures and responses without that array leave the
     * cache unchanged. On the UI thread the result is then either published (publish true, after
     * End) or shown in the list.
     */
    private void fetchDetails(final boolean publish) {
        String requestUrl = RoomVariable.getInstance().buildUrlWithPort(BuildVars.simplifyAnswerPath);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("serial", RoomInfo.getInstance().getSerial());
        paramsMap.put("id", answerId);
        paramsMap.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
        paramsMap.put("starttime", String.valueOf(startTime));
        paramsMap.put("endtime", String.valueOf(System.currentTimeMillis() / 1000));
        // Asks for page 0 with up to 200 rows, so only the first 200 submissions are listed.
        paramsMap.put("page", String.valueOf(0));
        paramsMap.put("pageNum", String.valueOf(200));

        OkHttpUtil.getInstance().enqueuePostForm(requestUrl, paramsMap, new OkHttpUtil.ResponseCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject jsonObject = Tools.parseJsonResponse(response);
                if (jsonObject == null)
                    return;
                JSONArray array = jsonObject.optJSONArray("data");
                if (array == null)
                    return;
                // Cleared only after a usable array arrives, so a bad response keeps the previous
                // list.
                answerDetails.clear();
                currentPage = jsonObject.optInt("page");
                totalPages = jsonObject.optInt("count");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObj = array.optJSONObject(i);
                    String userid = Tools.optStringSafe(jsonObj, "userid");
                    JSONObject dataObj = null;
                    try {
                        // Each row's "data" field is itself a JSON string and has to be parsed
                        // again. A row that fails to parse is skipped and the rest are kept.
                        dataObj = new JSONObject(Tools.optStringSafe(jsonObj, "data"));
                        String selectOpts = Tools.optStringSafe(dataObj, "selectOpts");
                        String nickname = Tools.optStringSafe(dataObj, "nickname");
                        // The row ts is in epoch seconds. For example, ts = startTime + 75 passes
                        // 75000 ms to formatDuration.
                        String ts = Tools.formatDuration((jsonObj.optLong("ts") - startTime) * 1000L);
                        answerDetails.add(new AnswerDetailsBean(userid, nickname, ts, selectOpts));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (publish)
                            pubPublicResult();
                        else
                            refreshDetailsOnUi();
                    }
                });
            }
        });

    }

    /**
     * Binds the popup to the given context and listener, then builds views, thread and adapters in
     * that order. bindListeners needs the views, and the adapters need the handler's thread to
     * exist first.
     */
    public void show(Context context, PopShowInterface listener) {
        this.context = context;
        popShowListener = listener;

        initView();
        setupAdapters();
        bindListeners();
    }

    /**
     * Told true when the popup is shown and false when it is dismissed.
     */
    public interface PopShowInterface {
        void isShow(boolean iShow);
    }

    /**
     * Stops both polls and deletes this answer's "Answer" message from the room.
     */
    private void stopAnswer() {
        handler.removeMessages(MSG_POLL);
        handler.removeMessages(MSG_DETAIL_POLL);
        RoomInterface.getInstance().delMsg("Answer", answerId, MsgType.__all.name(), "");
    }

    /**
     * Removes both the published result and this answer's "Answer" message, so a later answer
     * starts from a clean room state.
     */
    private void delMessages() {
        RoomInterface.getInstance().delMsg("AnswerPublicResult", "AnswerPublicResult", MsgType.__all.name(), "");
        RoomInterface.getInstance().delMsg("Answer", answerId, MsgType.__all.name(), "");
    }

    /**
     * With 0, counting starts now and the format reads "00:" plus the chronometer's text.
     * Otherwise the base is moved back by the time since startTime seconds. For example, a start
     * 90 minutes ago gives delta 5400000 ms, hour 1 and format "01:%s".
     */
    private void startTimer(long startTime) {
        if (startTime == 0) {
            timer.setBase(SystemClock.elapsedRealtime());
            int hour = (int) ((SystemClock.elapsedRealtime() - timer.getBase()) / 1000 / 60);
            timer.setFormat("0" + hour + ":%s");
            timer.start();
        } else {
            // startTime is in seconds and currentTimeMillis in milliseconds, hence the
            // multiplication by 1000.
            long delta = System.currentTimeMillis() - startTime * 1000;
            String ts = Tools.formatDuration(delta);
            timer.setBase(SystemClock.elapsedRealtime() - delta);
            int hour = (int) ((SystemClock.elapsedRealtime() - timer.getBase()) / 1000 / 60 / 60);
            timer.setFormat("0" + hour + ":%s");
            timer.setText(ts);
            timer.start();
        }
    }

    /**
     * Redraws counts unless the teacher is waiting on a post-End publish. In that case the flag is
     * consumed and the fetch-and-publish path runs instead. Each bar's maximum is totalUsers. For
     * example, with 10 users and {"A":3}, A shows 3 of 10, and an option missing from the map
     * shows 0.
     */
    public void updateCounts(int totalUsers, JSONObject objCount) {
        if (RoomInterface.getInstance().getMySelf().role == RoomUser.ROLE_TYPE_TEACHER && publishAfterEnd) {
            publishAfterEnd = false;
            fetchDetails(true);
            return;
        }
        if (!isDetailShown)
            showStatistics();
        this.totalUsers = totalUsers;
        selectedCounts = objCount;
        String statistic = context.getString(R.string.answer_number) + totalUsers;
        countText.setText(statistic);
        // Keeps the teacher's label in step with the state: restart after End, end while the
        // answer is live.
        actionButton.setText(context.getString(isEnded ? R.string.answer_restart : R.string.answer_end));
        for (int i = 0; i < statisticsContainer.getChildCount(); i++) {
            View view = statisticsContainer.getChildAt(i);
            String key = (String) view.getTag();
            ((ProgressBar) view.findViewById(R.id.ys_answer_si_seek)).setMax(totalUsers);
            if (objCount != null && objCount.has(key)) {
                int snum = objCount.optInt(key);
                String number = snum + context.getString(R.string.answer_people);
                ((ProgressBar) view.findViewById(R.id.ys_answer_si_seek)).setProgress(snum);
                ((TextView) view.findViewById(R.id.ys_answer_si_num)).setText(number);
            } else {
                String number = "0" + context.getString(R.string.answer_people);
                ((ProgressBar) view.findViewById(R.id.ys_answer_si_seek)).setProgress(0);
                ((TextView) view.findViewById(R.id.ys_answer_si_num)).setText(number);
            }
        }
    }

    /**
     * With select 1 it lists options marked as submitted after the right-answer label. Otherwise
     * it lists currently selected options after the "my answer" label. For example, A and C marked
     * gives the label followed by "A,C".
     */
    private String buildAnswerSummary(int select) {
        List<AnswerBean> answers = answerAdapter.getAnswers();
        StringBuilder tmpValue = new StringBuilder();
        tmpValue.append(select == 1 ? context.getString(R.string.answer_right) : context.getString(R.string.answer_my));
        int index = 0;
        for (int i = 0; i < answers.size(); i++) {
            if (select == 1 ? answers.get(i).isSubmitted() : answers.get(i).isCorrect()) {
                if (index == 0)
                    tmpValue.append("").append(answers.get(i).getText());
                else
                    tmpValue.append(",").append(answers.get(i).getText());
                ++index;
            }
        }
        return tmpValue.toString();
    }

    /**
     * Shows a result received from the room. It reads answer id, totalUsers, counts and details
     * using the same keys pubPublicResult writes, puts the published duration on the chronometer,
     * and redraws the bars.
     */
    public void applyResult(JSONObject data) {
        // Set before showStatistics so that view already shows restart and hides the checkbox.
        isEnded = true;
        showStatistics();

        // A missing "selecteds" object leaves selectedCounts null, and updateCounts then shows 0
        // for every option.
        answerId = Tools.optStringSafe(data, "answerId");
        totalUsers = data.optInt("totalUsers");
        selectedCounts = data.optJSONObject("selecteds");
        String ts = Tools.optStringSafe(data, "duration");
        JSONArray array = data.optJSONArray("detailData");
        answerDetails.clear();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObj = array.optJSONObject(i);
                String userid = Tools.optStringSafe(jsonObj, "userId");
                String options = Tools.optStringSafe(jsonObj, "selectOpts");
                String nickname = Tools.optStringSafe(jsonObj, "studentname");
                String timeStr = Tools.optStringSafe(jsonObj, "timestr");
                answerDetails.add(new AnswerDetailsBean(userid, nickname, timeStr, options));
            }
        }
        timer.setText(ts);
        updateCounts(totalUsers, selectedCounts);
    }

    /**
     * Copies the teacher's current selections into the submitted flag. buildAnswerSummary(1) reads
     * that flag as the right answer.
     */
    private void markRightAnswers() {
        List<AnswerBean> showBeans = answerAdapter.getAnswers();
        for (int i = 0; i < showBeans.size(); i++) {
            AnswerBean bean = showBeans.get(i);
            if (bean.isCorrect()) {
                bean.setSubmitted(true);
            }
        }
    }

    /**
     * Rebuilds a running answer from its saved options, for example after rejoining. Non-students
     * also get statistics, a timer back-dated to startSeconds, and the count poll.
     */
    public void restoreAnswer(String answerId, long startSeconds, JSONArray answerOptions, boolean locked) {
        this.checkBox.setChecked(false);
        this.answerAdapter.setEnabled(true);

        this.answerId = answerId;
        this.answerBeans.clear();
        // The option view is shown before the beans are refilled. The adapter receives the new
        // options just after the loop.
        showAnswerMode(locked);
        if (answerOptions != null) {
            for (int i = 0; i < answerOptions.length(); i++) {
                JSONObject answerObject = answerOptions.optJSONObject(i);
                String optionContent = Tools.optStringSafe(answerObject, "content");
                boolean isRight = answerObject.optBoolean("isRight");
                this.answerBeans.add(new AnswerBean(optionContent, false, isRight, 0));
            }
        }
        this.answerAdapter.setAnswers(this.answerBeans);
        this.rightAnswerText = buildAnswerSummary(1);

        int role = RoomInterface.getInstance().getMySelf().role;

        // For role value 2, the bars are rebuilt from the restored options so the count rows match
        // them.
        if (role == 2) {
            renderStatistics();
        }

        if (role != RoomUser.ROLE_TYPE_STUDENT) {
            showStatistics();
            startTime = startSeconds;
            startTimer(startSeconds);
            handler.sendEmptyMessage(MSG_POLL);
        }
    }

    /**
     * Shows the option grid. The teacher can add or delete options and gets a release button; the
     * student gets a commit button and no close button. locked hides the teacher's action button.
     */
    public void showAnswerMode(boolean locked) {
        isLocked = locked;

        showPopup();

        optionLayout.setVisibility(View.VISIBLE);
        statisticsLayout.setVisibility(View.GONE);
        checkBox.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
        myText.setVisibility(View.GONE);
        actionButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);

        RoomUser roomUser = RoomInterface.getInstance().getMySelf();
        if (roomUser.role == RoomUser.ROLE_TYPE_TEACHER) {
            addButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            actionButton.setText(context.getString(R.string.answer_release));
            optionExplain.setText(context.getString(R.string.answer_correct));
        } else if (roomUser.role == RoomUser.ROLE_TYPE_STUDENT) {
            addButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            actionButton.setText(context.getString(R.string.answer_commit));
            optionExplain.setText(context.getString(R.string.selected_answer_text));
            closeButton.setVisibility(View.GONE);
        }

        // The checkbox is already hidden above, so only the teacher's action button changes here.
        if (isLocked) {
            if (actionButton.getVisibility() == View.VISIBLE && roomUser.role == RoomUser.ROLE_TYPE_TEACHER)
                actionButton.setVisibility(View.GONE);
            if (checkBox.getVisibility() == View.VISIBLE)
                checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the ended and locked flags so the next showing starts as a live, unlocked answer.
     * Dismissing a popup that is already closed is skipped.
     */
    public void dismissPopup() {
        isEnded = false;
        isLocked = false;
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }
}
