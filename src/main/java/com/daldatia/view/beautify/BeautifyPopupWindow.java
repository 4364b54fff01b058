/*
 * A PopupWindow subclass with no members of its own.
 */
package com.daldatia.view.beautify;

import android.widget.PopupWindow;

public class BeautifyPopupWindow extends PopupWindow {
}
