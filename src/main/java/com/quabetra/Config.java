package com.quabetra;

/**
 * The pen palette: the 24 "#RRGGBB" colours the paint tools offer (COLORS), read also as
 * PAINT_COLOR (the same array) where a user's pen colour is picked from it at random.
 */
public class Config {

    public static final String[] COLORS = {
            "#000000", "#FF0000", "#FFFFFF", "#FF7F00", "#FFD700", "#7FFF00",
            "#00C800", "#00FFFF", "#0080FF", "#0000FF", "#8000FF", "#FF00FF",
            "#FF6699", "#993300", "#808080", "#C0C0C0", "#800000", "#808000",
            "#008000", "#008080", "#000080", "#800080", "#FFCC99", "#66CCFF"
    };

    public static final String[] PAINT_COLOR = COLORS;
}
