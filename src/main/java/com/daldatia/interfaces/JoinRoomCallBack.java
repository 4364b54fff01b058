package com.daldatia.interfaces;

/**
 * Result of RoomClient.join: 0 the room check passed (the device check screen starts), 100 kicked
 * out a short while ago, 4110 a password is needed, otherwise the room check's error code.
 */
public interface JoinRoomCallBack {
	void callBack(int code);
}
