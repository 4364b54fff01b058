/*
 * Main screen with two tabs, class and personal, switched by two radio buttons. Each fragment is
 * created the first time its tab is shown and added to R.id.container; after that, the same
 * instance is only hidden and shown. showTab hides whatever fragments exist and then adds or shows
 * the chosen one, all in a single transaction, so only the chosen tab is visible after each
 * switch.
 */
package com.beltemex.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;

import com.beltemex.R;
import com.beltemex.base.BaseActivity;
import com.beltemex.fragment.ClassFragment;
import com.beltemex.fragment.PersonFragment;

/**
 * 主界面
 */
public class WangxiaoActivity extends BaseActivity implements View.OnClickListener {
    public RadioButton rbClass;
    public RadioButton rbPerson;

    public Fragment classFragment;
    public Fragment personFragment;

    /**
     * Tab 1 is the class fragment and tab 2 the personal one. Any other id hides both and shows
     * nothing.
     */
    public final void showTab(int tabId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (tabId) {
            case 1:
                /** 首页 **/
                if (classFragment == null) {
                    classFragment = new ClassFragment();
                    transaction.add(R.id.container, classFragment);
                } else {
                    transaction.show(classFragment);
                }
                break;

            case 2:
                //个人
                if (personFragment == null) {
                    personFragment = new PersonFragment();
                    transaction.add(R.id.container, personFragment);
                } else {
                    transaction.show(personFragment);
                }
                break;

            default:
                break;
        }
        // commitAllowingStateLoss lets a switch go through even after the activity state was
        // saved, at the cost that such a change may not be restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // Both buttons' checked states are set by hand here, so the pair always shows exactly one
        // checked tab.
        int id = v.getId();
        if (id == R.id.rb_wx_class) {
            rbClass.setChecked(true);
            rbPerson.setChecked(false);
            showTab(1);
        } else if (id == R.id.rb_wx_person) {
            rbPerson.setChecked(true);
            rbClass.setChecked(false);
            showTab(2);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wangxiao);
        rbClass = (RadioButton)findViewById(R.id.rb_wx_class);
        rbPerson = (RadioButton)findViewById(R.id.rb_wx_person) ;

        rbClass.setOnClickListener(this);
        rbPerson.setOnClickListener(this);
        // The class tab is opened on every creation.
        showTab(1);
    }

    public final void hideFragments(FragmentTransaction transaction) {
        if (classFragment != null) {
            transaction.hide(classFragment);
        }
        if (personFragment != null) {
            transaction.hide(personFragment);
        }
    }
}
