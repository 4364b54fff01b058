package com.daldatia.listener;

/**
 * A tool widget was tapped; widgetId is the widget's type (1001 answer card ... 2009 mirror).
 */
public interface OnWidgetClickListener {
    void onWidgetClick(int widgetId);
}
