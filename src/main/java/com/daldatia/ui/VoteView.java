/*
 * Shows a vote as a full-size overlay, parsed from a JSON string. Option texts and counts go into
 * two lists that share indexes. The view then shows either checkboxes or radio buttons for voting,
 * or result bars with counts and the right answers. The selection listeners record chosen option
 * indexes in mChooseResult. The vote button reads them, sends a "voteCommit" message through
 * RoomInterface and closes the overlay; in result mode it only closes. setDatas must run before
 * any close path, because closing removes this view from the root that setDatas stores.
 */
package com.daldatia.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import gardavex.signal.bean.RoomUser;
import gardavex.signal.room.RoomInterface;

import com.daldatia.R;
import com.daldatia.view.barview.TitleBar;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.MsgType;
import com.ralvovo.utils.ViewUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteView extends FrameLayout {
    public Context mContext;
    public TitleBar mTitleBar;
    public TextView mTvTitle;
    public TextView mTvState;
    public TextView mTvDesc;
    public Button mBtnVote;
    public TextView mTvType;
    public LinearLayout mLlContainer;
    public LinearLayout mVoteRootView;

    /**
     * isShow is set true only after setDatas finishes its parsing and false by finish; setDatas
     * never resets it, so a parse failure keeps the previous value. isResult picks result mode
     * over voting mode and is read again on each button click.
     */
    public boolean isShow, isResult = false;
    public String mMsgId = "";
    public FrameLayout mRootView;
    /**
     * Sum of all option counts, rebuilt by each setDatas call; it is the maximum of every result
     * progress bar.
     */
    public int allCount = 0;
    /**
     * mOptions and mCounts are filled in the same loop, so index i in both refers to the same
     * option.
     */
    public ArrayList<String> mOptions = new ArrayList<>();
    public ArrayList<Integer> mCounts = new ArrayList<>();
    /**
     * Stays empty unless at least one option is flagged isRight; the result footer shows it as is.
     */
    public String mRightAnwser = "";
    /**
     * Indexes into mOptions, not option texts. Checkboxes may leave any subset here, in the order
     * it was checked; the radio group leaves at most one.
     */
    public ArrayList<Integer> mChooseResult = new ArrayList<>();

    public VoteView(@NonNull Context context) {
        this(context, null);
    }

    public VoteView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initView must run first, since initData and initListener use the views it looks up.
     */
    public VoteView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
        initData();
        initListener();
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_vote, null, false);
        mVoteRootView = view.findViewById(R.id.ll_vote_root);
        mTitleBar = view.findViewById(R.id.action_bar);
        mTvTitle = view.findViewById(R.id.tv_vote_title);
        mTvState = view.findViewById(R.id.tv_vote_state);
        mTvDesc = view.findViewById(R.id.tv_vote_desc);
        mTvType = view.findViewById(R.id.tv_vote_type);
        mLlContainer = view.findViewById(R.id.ll_vote_container);
        mBtnVote = view.findViewById(R.id.bt_vote_btn);
        // The layout is inflated without a parent, so its size is given here to fill this
        // FrameLayout.
        addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * All per-vote state is cleared first so the same view can be filled again. Example: options A
     * (count 2, isRight), B (count 3) and C (count 0, isRight) give mOptions [A,B,C], mCounts
     * [2,3,0], allCount 5 and a right-answer text of the label plus " A,C".
     */
    public void setDatas(FrameLayout rootView, String data, long timestamp, boolean isResult) {
        mRootView = rootView;
        this.isResult = isResult;
        mOptions.clear();
        allCount = 0;
        mCounts.clear();
        mRightAnwser = "";
        mChooseResult.clear();
        try {
            JSONObject object = new JSONObject(data);
            mMsgId = Tools.optStringSafe(object, "voteId");
            String pattern = Tools.optStringSafe(object, "pattern");
            String date = Tools.formatDateTime(timestamp);
            String sendVoteUserName = Tools.optStringSafe(object, "sendVoteUserName");
            String subject = Tools.optStringSafe(object, "subject");
            String desc = Tools.optStringSafe(object, "desc");
            // A missing "options" array throws JSONException; the catch below then leaves the
            // header and option views as they were, and isShow unchanged.
            JSONArray jsonArray = object.getJSONArray("options");
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = (JSONObject) jsonArray.get(i);
                String content = obj.optString("content");
                int count = obj.optInt("count");
                boolean isRight = obj.optBoolean("isRight");
                mOptions.add(content);
                allCount += count;
                mCounts.add(count);
                if (isRight) {
                    builder.append(content).append(",");
                }
            }
            // A trailing comma means at least one right answer was found; the substring drops that
            // last comma.
            if (builder.toString().endsWith(",")) {
                mRightAnwser = mContext.getString(R.string.vote_right_answer) + " " + builder.substring(0, builder.length() - 1);
            }
            isShow = true;
            String format = String.format(getResources().getString(R.string.vote_title), sendVoteUserName, date);
            SpannableString ss = new SpannableString(format);
            // The coloured range runs from 0 to the length of the sender name, so it covers the
            // name only when the vote_title format puts the name first.
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.vote_btn_color)), 0, sendVoteUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvTitle.setText(ss);
            mTvDesc.setText(desc);
            // For any pattern other than "multi" or "radio", type stays empty and the tag span
            // below covers an empty range.
            String type = "";
            if ("multi".equals(pattern)) {
                type = mContext.getResources().getString(R.string.multi_choice);
            } else if ("radio".equals(pattern)) {
                type = mContext.getResources().getString(R.string.single_choice);
            }
            String s = subject + type;
            // The tag span covers only the appended type label: with subject "Q" and a 7-character
            // label, it runs from 1 to 8.
            ViewUtils.setTagSpan(mTvType, s, s.length() - type.length(), s.length(), mContext.getResources().getColor(R.color.chat_item_color),
                    mContext.getResources().getColor(R.color.vote_result_bg_color), (int) mContext.getResources().getDimension(R.dimen.sp_12), (int) mContext.getResources().getDimension(R.dimen.dp_12));
            if (isResult) {
                //投票结果
                mBtnVote.setText(getResources().getString(R.string.back_live));
                mTvState.setBackgroundResource(R.drawable.vote_state_finish);
                mTvState.setText(getResources().getString(R.string.voted));
                mTvState.setCompoundDrawables(null,null,null,null);
                initResultView();
            } else {
                mBtnVote.setText(getResources().getString(R.string.vote));
                mTvState.setBackgroundResource(R.drawable.vote_state);
                mTvState.setText(getResources().getString(R.string.voting));
                //开始投票
                if ("multi".equals(pattern)) {
                    initCheckBox();
                } else if ("radio".equals(pattern)) {
                    initRadio();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        mTitleBar.setTitle(mContext.getResources().getString(R.string.vote));
        mTitleBar.setBackgroundColor(getResources().getColor(R.color.pages_bg_color));
        mTitleBar.setImmersive(false);
        mTitleBar.setTitleColor(getResources().getColor(R.color.pub_grey));
        mTitleBar.setLeftImageResource(R.mipmap.icon_activity_back);
    }

    private void initListener() {
        // The empty listener makes the overlay consume clicks, so touches do not reach views
        // underneath it.
        mVoteRootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        mTitleBar.setLeftClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mBtnVote.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isResult) {
                    finish();
                } else {
                    JSONObject actions = new JSONObject();
                    JSONArray selectOpts = new JSONArray();
                    try {
                        // Indexes are sent in selection order; the size check skips any index that
                        // is not a valid position in mOptions.
                        for (int i = 0; i < mChooseResult.size(); i++) {
                            Integer integer = mChooseResult.get(i);
                            if (mOptions.size() > integer) {
                                // actions maps option text to 1, so two options with the same text
                                // become one key, while selectOpts keeps both entries.
                                actions.put(mOptions.get(integer), 1);
                                selectOpts.put(mOptions.get(integer));
                            }
                        }
                        JSONObject options = new JSONObject();
                        RoomUser mySelf = RoomInterface.getInstance().getMySelf();
                        // Without a local user, userid and nickname are left out and only
                        // selectOpts is sent.
                        if (mySelf != null) {
                            options.put("userid", mySelf.peerId);
                            options.put("nickname", mySelf.nickName);
                        }
                        options.put("selectOpts", selectOpts);
                        JSONObject data = new JSONObject();
                        data.put("actions", actions);
                        data.put("type", "count");
                        data.put("modify", 0);
                        data.put("write2DB", true);
                        // The vote id is passed as the message id and again further along in the
                        // call; options and data go as serialized JSON strings.
                        RoomInterface.getInstance().pubMsg("voteCommit", mMsgId, MsgType.__none.name(), options.toString(), false, mMsgId, null, data.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Closing happens even when building the message threw and nothing was
                    // published.
                    finish();
                }
            }
        });

    }

    /**
     * Depends on mRootView from setDatas; afterwards isShow reports the overlay as closed.
     */
    private void finish() {
        isShow = false;
        mRootView.removeView(VoteView.this);
    }

    private void initCheckBox() {
        mLlContainer.removeAllViews();
        // Each option adds a checkbox followed by a 1dp divider that is indented 30dp.
        for (int i = 0; i < mOptions.size(); i++) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_vote_checkbox_item, null);
            CheckBox cbCBItem = view.findViewById(R.id.cb_vote_cb_item);
            cbCBItem.setText(mOptions.get(i));
            mLlContainer.addView(cbCBItem, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            View view1 = new View(mContext);
            view1.setBackgroundColor(mContext.getResources().getColor(R.color.line_color));
            mLlContainer.addView(view1);
            // The layout params exist only after addView, and the container assigns them as
            // LinearLayout.LayoutParams; this is why the divider is added before its size is set.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view1.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = (int) getResources().getDimension(R.dimen.dp_1);
            params.leftMargin = (int) getResources().getDimension(R.dimen.dp_30);
            view1.setLayoutParams(params);
            // The anonymous listener needs a copy of the loop index that does not change.
            int i1 = i;
            cbCBItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        // The contains check keeps an index from being stored twice when the same
                        // state is reported again.
                        if (!mChooseResult.contains(i1)) {
                            mChooseResult.add(i1);
                        }
                    } else {
                        if (mChooseResult.contains(i1)) {
                            // Passing an Integer removes the stored value; remove(int) would
                            // instead remove by position.
                            mChooseResult.remove(Integer.valueOf(i1));
                        }
                    }
                }
            });
        }
    }

    private void initRadio() {
        mLlContainer.removeAllViews();
        // The RadioGroup lets only one option be checked at a time; its dividers are added to the
        // group itself so that the buttons stay direct children.
        RadioGroup radioGroup = new RadioGroup(mContext);
        radioGroup.setOrientation(LinearLayout.VERTICAL);
        mLlContainer.addView(radioGroup);
        radioGroup.removeAllViews();
        for (int i = 0; i < mOptions.size(); i++) {
            final RadioButton radioButton = (RadioButton) LayoutInflater.from(mContext).inflate(R.layout.layout_vote_radio_item, null);
            // Each button's id is its option index, so checkedId in the listener can be used
            // directly as an index into mOptions.
            radioButton.setId(i);
            radioButton.setText(mOptions.get(i));
            radioGroup.addView(radioButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            View view = new View(mContext);
            view.setBackgroundColor(mContext.getResources().getColor(R.color.line_color));
            radioGroup.addView(view);
            // As with the checkboxes, the params can only be adjusted after addView has created
            // them.
            RadioGroup.LayoutParams params1 = (RadioGroup.LayoutParams) view.getLayoutParams();
            params1.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params1.height = (int) getResources().getDimension(R.dimen.dp_1);
            params1.leftMargin = (int) getResources().getDimension(R.dimen.dp_30);
            view.setLayoutParams(params1);
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Clearing first keeps exactly the newest checked id.
                mChooseResult.clear();
                mChooseResult.add(checkedId);
            }
        });
    }

    private void initResultView() {
        mLlContainer.removeAllViews();
        // Each option row's bar has allCount as its maximum and the option's count as its
        // progress; counts [2,3] give bars at 2/5 and 3/5.
        for (int i = 0; i < mOptions.size(); i++) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_vote_result_item, null);
            ProgressBar pbProgressBar = view.findViewById(R.id.pb_vote_result_progressbar);
            TextView tvTitle = view.findViewById(R.id.tv_vote_result_title);
            TextView tvNum = view.findViewById(R.id.tv_vote_result_num);
            mLlContainer.addView(view);
            TextView tvLine = new TextView(mContext);
            // A plain 20dp TextView serves as a spacer between result rows.
            mLlContainer.addView(tvLine, ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.dp_20));
            tvTitle.setText(mOptions.get(i));
            pbProgressBar.setMax(allCount);
            pbProgressBar.setProgress(mCounts.get(i));
            tvNum.setText(String.format(getResources().getString(R.string.vote_num), String.valueOf(mCounts.get(i))));
            // The count text turns white only when this option holds every vote and the total is
            // not zero: counts [0,4] make the second row white, and a total of 0 keeps every row
            // grey.
            if (allCount == 0 || allCount != mCounts.get(i)) {
                tvNum.setTextColor(mContext.getResources().getColor(R.color.chat_item_color));
            } else {
                tvNum.setTextColor(mContext.getResources().getColor(R.color.white));
            }
        }
        // The footer is added after all rows and shows the right-answer text, which is empty when
        // no option was flagged.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_vote_result_update, null);
        TextView tvRightAnwser = view.findViewById(R.id.tv_vote_right_anwser);
        tvRightAnwser.setText(mRightAnwser);
        mLlContainer.addView(view);
    }

    /**
     * Callers use this to see whether the overlay is currently showing; it stays false until the
     * first setDatas parses successfully.
     */
    public boolean isShow() {
        return isShow;
    }
}
