package com.daldatia.utils;

import com.daldatia.interfaces.TranslateCallback;

/**
 * 翻译. The tree has no translation service (the engine's translate messages are not passed on
 * to the room), so a request goes nowhere and no result comes back: the callers' rows stay
 * untranslated.
 */
public class Translate {
    public TranslateCallback callback;

    public void setCallback(TranslateCallback callback) {
        this.callback = callback;
    }

    public void translateText(int operateId, String text) {
    }
}
