/*
 * Runs the question tab: a RecyclerView over the shared LiveRoomManage.questionItems list and a
 * read-only input field that opens QuestioninputPopupWindow for the actual typing. The popup calls
 * back through onInputChanged to mirror the draft and through onSent to reload the list and jump
 * to the newest question. Once class has begun, the whole question view is hidden.
 */
package com.daldatia.fragment;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.daldatia.R;
import com.daldatia.adapter.QuestionAdapter;
import com.daldatia.base.BaseFragmentCH;
import com.daldatia.manage.LiveRoomManage;
import com.daldatia.manage.RecyclerLinearManager;
import com.daldatia.manage.RoomSession;
import com.daldatia.popupwindow.QuestioninputPopupWindow;

public class QuestionPageFragment extends BaseFragmentCH  implements QuestioninputPopupWindow.QuestioninputOnClickListener {
    public QuestioninputPopupWindow inputPopup;
    public QuestionAdapter questionAdapter;
    public EditText inputEdit;
    public RecyclerView questionRecycler;
    public RecyclerLinearManager layoutManager;
    public View questionView;

    public static QuestionPageFragment newInstance() {
        return new QuestionPageFragment();
    }

    @Override
    public void initView(View view) {

        questionRecycler = (RecyclerView)rootView.findViewById(R.id.question_recycler);
        inputEdit = (EditText) rootView.findViewById(R.id.ed_question_input);
        questionView = rootView.findViewById(R.id.view_question);
        layoutManager = new RecyclerLinearManager(getActivity());
        questionRecycler.setLayoutManager(layoutManager);
        questionAdapter = new QuestionAdapter(getActivity(), LiveRoomManage.questionItems);
        questionRecycler.setAdapter(questionAdapter);
        inputPopup = new QuestioninputPopupWindow(getActivity());
        inputPopup.setListener(this);
        // Without focus, the field never opens the keyboard itself; a tap shows the popup in mode
        // 1 instead.
        inputEdit.setFocusable(false);
        inputEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(inputPopup != null){
                    inputPopup.show(inputEdit,1);
                }
            }
        });
        // Checked only once at setup; hideQuestionView can also be called later by the owner.
        if(RoomSession.classBegun){
            hideQuestionView();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_question_page;
    }
    @Override
    public void onSent() {
        if (questionAdapter != null) {
            questionAdapter.setItems(LiveRoomManage.questionItems);
            layoutManager.scrollToPositionWithOffset(questionAdapter.getItemCount() - 1, Integer.MIN_VALUE);
        }
    }
    @Override
    public void onInputChanged(Editable s) {
        // Keeps the popup's draft visible in the inline field after the popup closes.
        if (inputEdit != null) {
            inputEdit.setText(s);
        }
    }
    public void dismissInputPopup(){
        if(inputPopup != null && inputPopup.isShowing()){
            // Hides the keyboard before dismissing so that it does not outlive the popup.
            inputPopup.hideKeyboard();
            inputPopup.dismiss();
        }

    }

    public void hideQuestionView(){
        if(questionView != null && questionView.getVisibility() == View.VISIBLE){
            questionView.setVisibility(View.GONE);
        }
    }

}
