/*
 * Collects a password and a role choice and hands them to dialogListener as a JSON string. mode,
 * set through setMode, is read once in initData: 3 hides the role choice, and 5 lets the student
 * role disable the password field. Dismissing resets mode to -1, so setMode must be called again
 * before a later initData. Role changes and the eye toggle update the password field while the
 * user interacts.
 */
package com.daldatia.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldatia.R;
import com.quabetra.manage.BaseDialog;
import com.quabetra.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class CHInputPwdDialog extends BaseDialog {

    public EditText passwordInput;

    public TextView tipView;

    public CheckBox eyeCheckBox;

    public Button confirmButton;

    public Context context;

    public RadioButton teacherRadio;

    public RadioButton studentRadio;

    public RadioButton patrolRadio;

    public RelativeLayout passwordLayout;

    public RadioGroup roleGroup;

    /**
     * Flipped on each eye click; true selects the visible-password input type.
     */
    public boolean passwordVisible;

    /**
     * -1 means no mode has been set; the values handled are 2, 3 and 5.
     */
    public int mode = -1;

    public CHInputPwdDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void initView() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the teacher radio checked and "abc" typed, the listener receives
                // {"password":"abc","userrole":0}. Student gives 2 and patrol gives 4. If no radio
                // is checked, the userrole key is absent.
                String input = passwordInput.getText().toString();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("password", input);
                    if (teacherRadio.isChecked()) {
                        jsonObject.put("userrole", 0);
                    } else if (studentRadio.isChecked()) {
                        jsonObject.put("userrole", 2);
                    } else {
                        if (patrolRadio.isChecked()) {
                            jsonObject.put("userrole", 4);
                        }
                    }
                    if (dialogListener != null) {
                        dialogListener.onDialogResult(jsonObject.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dismiss();
            }
        });
        eyeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches keep TYPE_CLASS_TEXT and swap only the password variation flag.
                passwordVisible = !passwordVisible;
                if (passwordVisible) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                Tools.moveCursorToEnd(passwordInput);
            }
        });
    }

    /**
     * Must be called before initData reads mode; each dismiss sets it back to -1.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void initData() {
        setContentView(R.layout.dialog_input_pwd);
        confirmButton = findViewById(R.id.ys_dialog_input_btn);
        eyeCheckBox = findViewById(R.id.ck_psw_eye);
        passwordInput = findViewById(R.id.ys_dialog_input_et);
        tipView = findViewById(R.id.tip);
        passwordLayout = findViewById(R.id.rl_pwd);
        teacherRadio = findViewById(R.id.rb_tea);
        studentRadio = findViewById(R.id.rb_stu);
        roleGroup = findViewById(R.id.rg_role);
        patrolRadio = findViewById(R.id.rb_pat);
        teacherRadio.setText(context.getResources().getString(R.string.teacher));
        studentRadio.setText(context.getResources().getString(R.string.student));
        patrolRadio.setText(context.getResources().getString(R.string.patrol));
        // Resets mode on every dismiss, so a mode applies only until the dialog next closes.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mode = -1;
            }
        });
        // Each change of role re-applies the enabled state and hint of the password field.
        roleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateInputState();
            }
        });
        // Mode 2 takes no extra step, and other values keep the default layout. Only mode 5
        // applies the input state now; in other modes the state is first set when a role changes.
        if (mode == 3) {
            tipView.setText(context.getString(R.string.tips_password));
            roleGroup.setVisibility(View.GONE);
        } else if (mode == 2) {

        } else if (mode == 5) {
            updateInputState();
        }
    }

    public final void updateInputState() {
        // The student case disables input only in mode 5, dimming the password row to alpha 0.3. A
        // student in any other mode falls through every branch, and the field keeps its previous
        // state. Teacher and patrol restore full opacity and re-enable input.
        if (studentRadio.isChecked() && mode == 5) {
            passwordLayout.setAlpha((float) 0.3);
            passwordInput.setEnabled(false);
            passwordInput.setHint(context.getString(R.string.edit_no_psw_hint));
        } else if (teacherRadio.isChecked()) {
            passwordLayout.setAlpha((float) 1);
            passwordInput.setEnabled(true);
            passwordInput.setHint(context.getString(R.string.edit_psw_hint));
        } else if (patrolRadio.isChecked()){
            passwordLayout.setAlpha((float) 1);
            passwordInput.setEnabled(true);
            passwordInput.setHint(context.getString(R.string.edit_psw_hint));
        }
    }

    @Override
    public void onShown() {

    }
}
