/*
 * Public fields only: a sender id and an x/y position as doubles.
 */
package com.gardavex.whiteboardsdk.model;

public class LaserPenBean {
    //发送激光笔数据的人
    public String senderId;
    //激光笔产生的位置信息
    public double posX;
    public double posY;
}
