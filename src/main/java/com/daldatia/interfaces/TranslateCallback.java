/*
 * Callback that hands back a translation result string with its operation id.
 */
package com.daldatia.interfaces;

public interface TranslateCallback {
	void onTranslateResult(int operateId, String result);
}
