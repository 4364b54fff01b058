/*
 * A text view that shows the login agreement string centered in gray and turns its first two
 * passages wrapped in 《 and 》 into underlined, clickable links. Clicking the first passage opens
 * the privacy agreement and clicking the second opens the user agreement, both through LoginTool.
 * init sets the text that initAgreement then parses, so the constructor must call them in that
 * order.
 */
package com.gardavex;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AgreementView extends AppCompatTextView {
    /**
     * Kept for resource lookups and passed to LoginTool when a link is clicked.
     */
    public Context mContext;

    //点击协议相关
    public AgreementView(Context context) {
        this(context,null);
    }

    public AgreementView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AgreementView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
        initAgreement();
    }

    /**
     * 对样式进行初始化
     */
    private void init(){
        setGravity(Gravity.CENTER);
        // Adds dp_3 of extra space between lines and keeps the line height multiplier at 1.
        setLineSpacing((int) mContext.getResources().getDimension(R.dimen.dp_3),1.0f);
        setMinHeight((int) mContext.getResources().getDimension(R.dimen.dp_30));
        setText(mContext.getResources().getString(R.string.login_agreement));
        setTextColor(ContextCompat.getColor(mContext,R.color.ch_color_gray));
        // The size is given in pixels because getDimension already converts the dimension to px.
        setTextSize(TypedValue.COMPLEX_UNIT_PX,mContext.getResources().getDimension(R.dimen.sp_10));
    }


    /**
     * 协议内容
     */
    private void initAgreement() {
        String readStr = getText().toString();
        List<Integer> strStartIdxList = new ArrayList<>();
        List<Integer> strEndIdxList = new ArrayList<>();

        // The non-greedy match keeps each bracket pair separate, so "a《X》b《Y》" yields 《X》 and 《Y》
        // instead of one match from the first 《 to the last 》; each span includes the brackets.
        Pattern pattern = Pattern.compile("《(.*?)》");
        Matcher matcher = pattern.matcher(readStr);
        while (matcher.find()) {
            strStartIdxList.add(matcher.start());
            strEndIdxList.add(matcher.end());
        }

        // With fewer than two bracketed passages the text stays plain and nothing is clickable;
        // any passage after the second is ignored.
        if(strStartIdxList.size()<2 || strEndIdxList.size()<2){
            return;
        }
        SpannableString span = new SpannableString(readStr);
        span.setSpan(new ClickableSpan() {

            @Override
            public void onClick(@NonNull View widget) {
                LoginTool.openPrivacyAgreement(mContext);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true); //下划线
                // Both links are underlined and drawn in ch_bg_color, which replaces the link
                // color set by the super call.
                ds.setColor(mContext.getResources().getColor(R.color.ch_bg_color));
            }

        }, strStartIdxList.get(0), strEndIdxList.get(0), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        span.setSpan(new ClickableSpan() {

            @Override
            public void onClick(@NonNull View widget) {
                LoginTool.openUserAgreement(mContext);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true); //下划线
                ds.setColor(mContext.getResources().getColor(R.color.ch_bg_color));
            }

        }, strStartIdxList.get(1), strEndIdxList.get(1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //去除点击时的高亮背景，并使链接可点击
        setHighlightColor(Color.TRANSPARENT);
        // ClickableSpan clicks are only dispatched when LinkMovementMethod is set; the spanned
        // text then replaces the plain text set in init.
        setMovementMethod(LinkMovementMethod.getInstance());
        setText(span);
    }

}
