package gardavex.signal.room;

/**
 * Listens on the device check screen before joining: the engine's volume reports (every 300 ms,
 * as init enables them) reach it through RoomListener to drive the microphone level meter.
 */
public interface CheckRoomObserver {

    void onAudioVolumeIndication(String uid, int volume);
}
