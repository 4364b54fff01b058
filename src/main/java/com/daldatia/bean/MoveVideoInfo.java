/*
 * Plain holder of a video's path, title, format, thumbnail, visibility, duration and on-screen
 * position.
 */
package com.daldatia.bean;

public class MoveVideoInfo {
    public String path;
    public String title;
    public String format;
    public String thumbnail;
    public boolean visible;
    public double duration;
    public float positionX;
    public float positionY;
}
