/*
 * Builds the beauty panel: three slider rows for whitening, peeling and redness, an on/off switch,
 * a reset button and a grid of scene images that starts hidden. Slider levels and the switch state
 * are kept in preferences under "BeautifyValue", and each change is pushed to
 * RtcEngine.setBeautyEffectOptions as levels from 0 to 1. The constructor must run initData before
 * initView and initBeautifyView, because the rows are built from those lists and placed into the
 * inflated layout. The slider index 0, 1 or 2 ties a row to its preference key, its default and
 * its options field.
 */
package com.daldatia.view.beautify;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import gardavex.rtc.RtcEngine;
import gardavex.rtc.Structs;

import com.daldatia.R;
import com.quabetra.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class BeautifyView extends FrameLayout implements BeautifyParamsListener,
        AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {
    public Context mContext;
    /**
     * Rows in creation order. A row's position in this list is the index used by each switch over
     * 0, 1 and 2.
     */
    public List<BeautifyParamsView> mParamsViewsList = new ArrayList<>();
    public List<Integer> mResList = new ArrayList<>();
    public List<String> mNameList = new ArrayList<>();
    public List<String> mSceneList = new ArrayList<>();
    public TextView mTvBeautify, mTvScene, mTvReset;
    public Switch mSwitch;
    public ScrollView mSvBeautify;
    public LinearLayout mLlBeautify;
    public BeautifySceneAdapter mBeautifySceneAdapter;

    public GridView mGvScene;

    public BeautifyView(@NonNull Context context) {
        this(context, null);
    }

    public BeautifyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeautifyView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initData();
        initView();
        // Listeners are attached in initView, so the setChecked call in initBeautifyView already
        // reaches onCheckedChanged.
        initBeautifyView();
        initSceneView();
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.beautify_view, this, true);
        mTvBeautify = view.findViewById(R.id.tv_beautify);
        mTvScene = view.findViewById(R.id.tv_scene);
        mSwitch = view.findViewById(R.id.sw_beautify);
        mTvReset = view.findViewById(R.id.tv_reset);
        mSvBeautify = view.findViewById(R.id.sv_beautify);
        mLlBeautify = view.findViewById(R.id.ll_beautify);
        mGvScene = view.findViewById(R.id.gv_scene);
        int padding = (int) mContext.getResources().getDimension(R.dimen.dp_20);
        setPadding(padding, 0, padding, 0);
        mTvBeautify.setOnClickListener(this);
        mSwitch.setOnCheckedChangeListener(this);
        mTvScene.setOnClickListener(this);
        mTvReset.setOnClickListener(this);
        mGvScene.setOnItemClickListener(this);

        //先隐藏“场景”、“切换场景”
        mTvScene.setVisibility(GONE);
        mGvScene.setVisibility(GONE);
    }

    private void initData() {
        mResList.add(R.mipmap.icon_beautify_meibai);
        mResList.add(R.mipmap.icon_beautify_mopi);
        mResList.add(R.mipmap.icon_beautify_hongrun);

        mNameList.add(mContext.getResources().getString(R.string.beautify_whitening));
        mNameList.add(mContext.getResources().getString(R.string.beautify_peeling));
        mNameList.add(mContext.getResources().getString(R.string.beautify_redness));
        mSceneList.add("https://www.baidu.com/img/PCtm_d9c8750bed0b3c7d089fa7d55720d6cf.png");
        mSceneList.add("https://www.baidu.com/img/PCtm_d9c8750bed0b3c7d089fa7d55720d6cf.png");
        mSceneList.add("https://www.baidu.com/img/PCtm_d9c8750bed0b3c7d089fa7d55720d6cf.png");
        mSceneList.add("https://www.baidu.com/img/PCtm_d9c8750bed0b3c7d089fa7d55720d6cf.png");
        mSceneList.add("https://www.baidu.com/img/PCtm_d9c8750bed0b3c7d089fa7d55720d6cf.png");
        mSceneList.add("https://www.baidu.com/img/PCtm_d9c8750bed0b3c7d089fa7d55720d6cf.png");
        mSceneList.add("https://www.baidu.com/img/PCtm_d9c8750bed0b3c7d089fa7d55720d6cf.png");
    }

    private void initBeautifyView() {
        // One row per name, so mResList needs at least as many icons as mNameList has names.
        for (int i = 0; i < mNameList.size(); i++) {
            addItemView(i);
        }
        // setChecked only notifies when the state changes. A stored true on an unchecked switch
        // enables the rows and sends the saved levels through onCheckedChanged. If the switch
        // already has the stored state, no callback fires and the rows keep the disabled look set
        // in addItemView.
        boolean isEnabled = (boolean) SPUtils.getPreferenceValue(mContext, "BeautifyValue", "enable", false);
        mSwitch.setChecked(isEnabled);
    }

    private void initSceneView() {
        mBeautifySceneAdapter = new BeautifySceneAdapter(mContext);
        mBeautifySceneAdapter.setScenes(mSceneList);
        mGvScene.setAdapter(mBeautifySceneAdapter);
    }

    private void addItemView(int i) {
        BeautifyParamsView beautifyParamsView = new BeautifyParamsView(mContext);
        beautifyParamsView.init(mResList.get(i), mNameList.get(i));
        beautifyParamsView.setListener(this);
        // The reset target and the shown level come from the same index, and getProgress hands
        // SPUtils that same default. Each row starts disabled until the switch enables it.
        beautifyParamsView.setDefaultProgress(getDefaultProgress(i));
        beautifyParamsView.setProgress(getProgress(i));
        beautifyParamsView.updateView(false);
        mLlBeautify.addView(beautifyParamsView);
        mParamsViewsList.add(beautifyParamsView);
    }

    private void updateBeautifyParams(boolean isEnable) {
        for (int i = 0; i < mParamsViewsList.size(); i++) {
            mParamsViewsList.get(i).updateView(isEnable);
        }
    }

    private void resetBeautifyParams() {
        for (int i = 0; i < mParamsViewsList.size(); i++) {
            mParamsViewsList.get(i).resetDefaultProgress();
        }
    }

    private void resetScene() {

    }

    /**
     * Index 0 maps to 70, 1 to 50 and 2 to 10; any other index gives 0. getProgress repeats these
     * numbers, so both must change together.
     */
    private int getDefaultProgress(int i) {
        int defaultProgress = 0;
        switch (i) {
            case 0:
                defaultProgress = 70;
                break;
            case 1:
                defaultProgress = 50;
                break;
            case 2:
                defaultProgress = 10;
                break;
        }
        return defaultProgress;
    }

    private int getProgress(int i) {
        String value = "";
        int defaultProgress = 0;
        switch (i) {
            case 0:
                value = "whitening";
                defaultProgress = 70;
                break;
            case 1:
                value = "peeling";
                defaultProgress = 50;
                break;
            case 2:
                value = "redness";
                defaultProgress = 10;
                break;
        }
        // The keys whitening, peeling and redness are also written by onStopTrackingTouch and by
        // the reset branch of onClick.
        return (int) SPUtils.getPreferenceValue(mContext, "BeautifyValue", value, defaultProgress);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.e("@@@", "onItemClick: " + position);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateBeautifyParams(isChecked);
        SPUtils.putPreferenceValue(mContext, "BeautifyValue", "enable", isChecked);
        Structs.BeautyOptions options = new Structs.BeautyOptions();
        // Progress is a percentage, so 70 becomes 0.7f. These reads need at least the three rows
        // built in initBeautifyView: index 0 is lightening, 1 is smoothness and 2 is redness.
        options.lighteningLevel = mParamsViewsList.get(0).mSbValue.getProgress() / 100.0f;
        options.smoothnessLevel = mParamsViewsList.get(1).mSbValue.getProgress() / 100.0f;
        options.rednessLevel = mParamsViewsList.get(2).mSbValue.getProgress() / 100.0f;
        // The switch state goes to the engine as the enable flag, so turning the switch off sends
        // the current levels with false.
        int r = RtcEngine.setBeautyEffectOptions(null, isChecked, options);
        Log.e("mxl", "setBeautyEffectOptions:" + r);
    }

    @Override
    public void onStopTrackingTouch(BeautifyParamsView beautifyParamsView, int progress) {
        // The position of the released row picks its key and the options field that takes the new
        // value.
        int index = mParamsViewsList.indexOf(beautifyParamsView);
        String key = "";
        Structs.BeautyOptions beautyOptions = new Structs.BeautyOptions();
        switch (index) {
            case 0:
                key = "whitening";
                beautyOptions.lighteningLevel = progress / 100.0f;
                // The other two levels are read back from preferences, not from their sliders.
                // They match the sliders because rows start from the saved values, and each
                // release and each reset writes them. For example, releasing the peeling row at 35
                // sends smoothness 0.35 with the stored whitening and redness levels.
                beautyOptions.smoothnessLevel = getProgress(1) / 100.0f;
                beautyOptions.rednessLevel = getProgress(2) / 100.0f;
                break;
            case 1:
                key = "peeling";
                beautyOptions.lighteningLevel = getProgress(0) / 100.0f;
                beautyOptions.smoothnessLevel = progress / 100.0f;
                beautyOptions.rednessLevel = getProgress(2) / 100.0f;
                break;
            case 2:
                key = "redness";
                beautyOptions.lighteningLevel = getProgress(0) / 100.0f;
                beautyOptions.smoothnessLevel = getProgress(1) / 100.0f;
                beautyOptions.rednessLevel = progress / 100.0f;
                break;
        }
        Log.e("@@@", "lighteningLevel:" + beautyOptions.lighteningLevel
                + "__smoothnessLevel:" + beautyOptions.smoothnessLevel
                + "__rednessLevel:" + beautyOptions.rednessLevel);
        // The flag is always true here because the rows only accept drags while the switch is on.
        SPUtils.putPreferenceValue(mContext, "BeautifyValue", key, progress);
        int  r = RtcEngine.setBeautyEffectOptions(null, true, beautyOptions);
        Log.e("mxl", "setBeautyEffectOptions:" + r);
    }

    @Override
    public void onClick(View v) {
        // The two tabs exclude each other: one shows the slider scroll view and highlights its
        // label, and the other shows the scene grid.
        int id = v.getId();
        if (id == R.id.tv_beautify) {
            mSvBeautify.setVisibility(VISIBLE);
            mGvScene.setVisibility(GONE);
            mTvBeautify.setTextColor(ContextCompat.getColor(mContext, R.color.ch_color4));
            mTvScene.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        } else if (id == R.id.tv_scene) {
            mSvBeautify.setVisibility(GONE);
            mGvScene.setVisibility(VISIBLE);
            mTvBeautify.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            mTvScene.setTextColor(ContextCompat.getColor(mContext, R.color.ch_color4));
        } else if (id == R.id.tv_reset) {
            // The sliders and the saved levels return to their defaults, and the engine gets them
            // while the switch is on.
            resetBeautifyParams();
            // setProgress fires only onProgressChanged and not onStopTrackingTouch, so the rows do
            // not save the reset levels themselves; they must be written here.
            SPUtils.putPreferenceValue(mContext, "BeautifyValue", "whitening", getDefaultProgress(0));
            SPUtils.putPreferenceValue(mContext, "BeautifyValue", "peeling", getDefaultProgress(1));
            SPUtils.putPreferenceValue(mContext, "BeautifyValue", "redness", getDefaultProgress(2));
            if (mSwitch.isChecked()) {
                // onCheckedChanged reads the sliders, which now hold the defaults, so 0.7, 0.5 and
                // 0.1 go out.
                onCheckedChanged(mSwitch, true);
            }
            resetScene();
        }
    }

    /**
     * When the switch was on, turning it off fires onCheckedChanged. That disables the rows,
     * stores false and sends the current levels before they are reset. The saved levels in
     * preferences stay as they were.
     */
    public void resetStatus() {
        SPUtils.putPreferenceValue(mContext, "BeautifyValue", "enable", false);
        mSwitch.setChecked(false);
        resetBeautifyParams();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After the normal pass, the grid gets the scroll view's measured height, so switching
        // tabs keeps the panel at the same height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = mSvBeautify.getMeasuredHeight();
        LayoutParams layoutParams = (LayoutParams) mGvScene.getLayoutParams();
        layoutParams.height = height;
        mGvScene.setLayoutParams(layoutParams);
    }
}
