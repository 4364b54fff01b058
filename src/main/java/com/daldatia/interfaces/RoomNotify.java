package com.daldatia.interfaces;

/**
 * Room events that RoomClient passes on to the screen that joined.
 */
public interface RoomNotify {
	void onClassBegin(int roomType);

	void onClassDismiss(int roomType);

	void onKickOut(int code);
}
