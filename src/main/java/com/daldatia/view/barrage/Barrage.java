/*
 * Holds one barrage message: its styled text, whether it is the user's own, and a line index,
 * along with a palette of five colour resource ids.
 */
package com.daldatia.view.barrage;

import android.text.SpannableStringBuilder;

import com.daldatia.R;

public class Barrage {
    public SpannableStringBuilder text;
    public boolean mine;
    public int lineIndex;
    public int[] colors = new int[] {R.color.white, R.color.barrage_color1, R.color.barrage_color2, R.color.barrage_color3, R.color.barrage_color4};

    public Barrage(SpannableStringBuilder text) {
        // The one-argument form marks the message as not mine, with line index -1.
        this(text, R.color.white, false, -1);
    }

    public Barrage(SpannableStringBuilder text, int color, boolean mine, int lineIndex) {
        this.text = text;
        this.mine = mine;
        this.lineIndex = lineIndex;
    }

    public SpannableStringBuilder getText() {
        return text;
    }

    public int getColor(int index) {
        // Indexes outside the palette, negatives included, give 0 instead of a resource id.
        return index < colors.length && index >= 0 ? colors[index] : 0;
    }

    public boolean isMine() {
        return (mine);
    }
}
