/*
 * Groups three video size tiers, each a DPI with an integer width and height;
 * RoomInfo.updateFromJson fills all three for rooms of type 3. High, Middle and Lower only name
 * the tier and add no state.
 */
package com.ralvovo.bean;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class RoomVideo {
    public DPI high;
    public DPI middle;
    public DPI lower;

    public DPI getHigh() {
        return high;
    }

    public DPI getLower() {
        return lower;
    }

    public DPI getMiddle() {
        return middle;
    }

    @NotNull
    @Override
    public String toString() {
        return "RoomVideo{" +
                "high=" + high +
                ", middle=" + middle +
                ", lower=" + lower +
                '}';
    }

    /**
     * The setters accept any DPI, so which tier subclass a field holds is not enforced.
     */
    public void setHigh(DPI high) {
        this.high = high;
    }
    public void setLower(DPI lower) {
        this.lower = lower;
    }
    public void setMiddle(DPI middle) {
        this.middle = middle;
    }

    public static class DPI {

        public int width;
        public int height;

        public DPI(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Uses getClass rather than instanceof: a High and a Middle of equal size are not
            // equal, while two High objects of 640x480 are.
            if (o == null || getClass() != o.getClass()) return false;
            DPI dpi = (DPI) o;
            return height == dpi.height && width == dpi.width;
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares, so equal objects hash alike.
            return Objects.hash(height, width);
        }

        @NotNull
        @Override
        public String toString() {
            // The labels use the JSON key names videoheight and videowidth.
            return "DPI{" +
                    "videoheight=" + height +
                    ", videowidth=" + width +
                    '}';
        }
    }
    public static  class High extends DPI{

        public High(int width, int height) {
            super(width, height);
        }
    }
    public static  class Middle extends DPI{

        public Middle(int width, int height) {
            super(width, height);
        }
    }
    public static  class Lower extends DPI{

        public Lower(int width, int height) {
            super(width, height);
        }
    }
}
