/*
 * Pairs a student's peer id with the nickname shown for them. Both are set through the constructor
 * and have no setters.
 */
package com.daldatia.bean;

/**
 * 举手的学生.
 */
public class HandRoomUser {
    public String peerId;
    public String nickName;

    public HandRoomUser(String peerId, String nickName) {
        this.peerId = peerId;
        this.nickName = nickName;
    }

    public String getPeerId() {
        return peerId;
    }

    public String getNickName() {
        return nickName;
    }
}
