/*
 * Progress dialog for the package download that shows a bar and a percentage text, both found in
 * its layout.
 */
package com.gardavex;

import android.app.Activity;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quabetra.manage.BaseDialog;

public class DownloadDialog extends BaseDialog {
    public ProgressBar progressBar;
    public TextView progressText;
    public Context context;
    public String progressPercent;

    public DownloadDialog(Context context) {
        super(context);
        this.context = context;
    }


    public void updateProgress(long current, long total) {
        //计算百分比
        double percentValue = 1.0 * current / total;
        // The fraction is truncated to a whole percent: 512 of 2048 gives 25, shown as "25%", and
        // anything at or above 100 shows "100%".
        int percent = (int) (100 * (float) percentValue);
        if (percent < 100) {
            progressPercent = percent + "%";
        } else {
            progressPercent = "100%";
        }
        // Updates are skipped until initData has found the views; the context is cast to Activity
        // to reach its UI thread.
        if(progressBar != null && progressText != null){
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(percent);
                    progressText.setText(context.getString(R.string.curr_down) + " " + progressPercent);
                }
            });
        }
    }

    @Override
    public void initData() {
        setContentView(R.layout.dialog_download);
        progressText = findViewById(R.id.tv_pro);
        progressBar = findViewById(R.id.pro_download);
    }

    @Override
    public void initView() {

    }

    @Override
    public void onShown() {

    }
}
