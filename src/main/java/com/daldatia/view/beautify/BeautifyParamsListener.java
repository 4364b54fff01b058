package com.daldatia.view.beautify;

/**
 * Called only when a drag ends, never for each progress step.
 */
public interface BeautifyParamsListener {
    /**
     * 停止拖动进度条
     *
     * @param view     点击的View
     * @param progress 进度
     */
    void onStopTrackingTouch(BeautifyParamsView view, int progress);
}
