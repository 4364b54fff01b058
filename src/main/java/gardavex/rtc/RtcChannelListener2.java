package gardavex.rtc;

/**
 * Per-channel counterpart of RtcEngineListener2's file-playback callbacks. Every callback here
 * carries the channelId and a userId, not a userName. The status codes are declared again with the
 * same values as in RtcEngineListener2. A class that implements both interfaces must qualify these
 * names, because an unqualified reference is ambiguous and does not compile.
 */
public interface RtcChannelListener2 extends RtcChannelListener {
  //* \ brief 本地文件播放状态变化回调
  public final static int AVFILE_FROM_LITRARY_STATUS_START_SUCCESS = 0;     //* \begin 开始播放文件成功
  /**
   * Codes 0-3 report a start request and 4-7 report a stop request. Codes 8-10 are state changes
   * during playback. Keep them in step with RtcEngineListener2 if one set is changed.
   */
  public final static int AVFILE_FROM_LITRARY_STATUS_START_ALREADY_EXISTS = 1;      //* \begin 已经存在同名的文件播放任务
  public final static int AVFILE_FROM_LITRARY_STATUS_START_TIMEDOUT = 2;      //* \begin 开始播放文件超时
  public final static int AVFILE_FROM_LITRARY_STATUS_START_FAILED = 3;      //* \begin 开始播放文件失败
  public final static int AVFILE_FROM_LITRARY_STATUS_STOP_SUCCESS = 4;      //* \begin 停止播放文件成功
  /**
   * Stop requests find their task by file name, so this code means no task with that name was
   * running.
   */
  public final static int AVFILE_FROM_LITRARY_STATUS_STOP_NOT_FOUND = 5;      //* \begin 无法找到要停止的播放的文件播放任务
  public final static int AVFILE_FROM_LITRARY_STATUS_STOP_TIMEDOUT = 6;      //* \begin 停止播放文件超时
  public final static int AVFILE_FROM_LITRARY_STATUS_STOP_FAILED = 7;      //* \begin 停止播放文件失败
  public final static int AVFILE_FROM_LITRARY_STATUS_BROKEN = 8;      //* \begin 播放文件异常
  public final static int AVFILE_FROM_LITRARY_STATUS_PAUSE = 9;     //* \begin 播放文件暂停
  public final static int AVFILE_FROM_LITRARY_STATUS_RESUME = 10;     //* \begin 播放文件恢复

  /**
   * 播放文件状态回调
   * @param channelId 房间名
   * @param filePath 媒体文件名
   * @param status 播放文件状态，参考 {@link RtcChannelListener2#AVFILE_FROM_LITRARY_STATUS_START_SUCCESS AVFILE_FROM_LITRARY_STATUS_XXX}
   * @param userId 用户ID
   * @param error 错误码
   * @param msg 错误消息
   */
  void onAVFileFromLibraryStatus(String channelId, String filePath, int status, String userId, int error, String msg);

  /**
   * 播放文件时间进度
   * @param channelId 房间名
   * @param filePath 媒体文件名
   * @param position 播放文件在当前播放文件的位置
   * @param userId 用户ID
   * @param duration 要播放的文件时长
   */
  void onAVFileFromLibraryPosition(String channelId, String filePath, int position, String userId, long duration);
}
