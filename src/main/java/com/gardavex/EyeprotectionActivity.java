/*
 * Provides an eye-protection settings screen with a tint switch, a no-remind switch and a
 * brightness slider. onCreate binds the views, attaches listeners, then loads saved values from
 * the "EyeData" preferences into the fields and widgets. The listeners apply the tint and
 * brightness right away but only update the fields. The OK button writes all three fields back
 * under the same keys and closes the screen.
 */
package com.gardavex;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daldatia.base.BaseActivity;
import com.daldatia.view.barview.TitleBar;
import com.quabetra.utils.SPUtils;

/*************************
 * 护眼模式
 * *******************/
public class EyeprotectionActivity extends BaseActivity {

    /**
     * Slider value from 0 to 100 (see setMax in initViews); it is applied live and saved only on
     * OK.
     */
    public int brightness;//亮度

    public TitleBar titleBar;
    public SwitchButton openEyeSwitch,noRemindSwitch;
    public SeekBar seekBar;
    public TextView screenNumText;
    public Button okButton;
    public boolean eyeOpen ,noRemind;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eyeprotection);
        initViews();
        setListeners();
        // Runs after setListeners, so seekBar.setProgress here calls onProgressChanged when the
        // value changes, which applies the saved brightness on open.
        loadSettings();
    }

    public final void loadSettings() {
        eyeOpen =(boolean) SPUtils.getPreferenceValue(this,"EyeData","EyeOpenOrClose",false);
        noRemind=(boolean) SPUtils.getPreferenceValue(this,"EyeData","SaveRemind",false);
        // When no value is saved yet, the current screen brightness from getScreenBrightness is
        // the default.
        brightness =(int)SPUtils.getPreferenceValue(this,"EyeData","SaveScreen",getScreenBrightness(this));
        openEyeSwitch.setChecked(eyeOpen);
        noRemindSwitch.setChecked(noRemind);
        seekBar.setProgress(brightness);
        screenNumText.setText(getString(R.string.screen_num) + ":" + brightness);
    }

    public final void setListeners() {
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without writing preferences, so switch and slider changes made here are
                // not saved.
                finish();
            }
        });
        openEyeSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if(isChecked){
                    // parseColor reads #AARRGGBB, so alpha 0x1A (26 of 255, about 10%) lays a
                    // faint tint over the window.
                    mWindowView.setBackgroundColor(Color.parseColor("#1AFFECB2"));
                }else{
                    mWindowView.setBackgroundColor(Color.TRANSPARENT);
                }
                // Only the field changes here; OK persists it.
                eyeOpen=isChecked;
            }
        });
        noRemindSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                noRemind=isChecked;
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                brightness=progress;
                screenNumText.setText(getString(R.string.screen_num) + ":" + progress);
                // Brightness follows the slider on every step, including programmatic setProgress
                // calls.
                setBrightness(EyeprotectionActivity.this, brightness);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These keys and the "EyeData" name must match loadSettings, or saved values will
                // not load back.
                SPUtils.putPreferenceValue(EyeprotectionActivity.this,"EyeData","EyeOpenOrClose",eyeOpen);
                SPUtils.putPreferenceValue(EyeprotectionActivity.this,"EyeData","SaveRemind",noRemind);
                SPUtils.putPreferenceValue(EyeprotectionActivity.this,"EyeData","SaveScreen",brightness);
                EyeprotectionActivity.this.finish();
            }
        });

    }

    public final void initViews() {
        setTitleBar();
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        openEyeSwitch = (SwitchButton) findViewById(R.id.sw_open_eye);
        noRemindSwitch = (SwitchButton) findViewById(R.id.sw_no_remind);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        screenNumText = (TextView) findViewById(R.id.tv_seekbar_num);
        okButton = (Button) findViewById(R.id.but_ok);
        titleBar.setTitle(getResources().getString(R.string.eys_setting));
        titleBar.setImmersive(true);
        titleBar.setBackgroundColor(getResources().getColor(R.color.actionbar_bg));
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setLeftImageResource(R.mipmap.icon_activity_back);
        // Caps progress at 100, so setProgress in loadSettings clamps any larger saved value.
        seekBar.setMax(100);
    }
}
