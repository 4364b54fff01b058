package gardavex.rtc;

/**
 * Extends the base listener with file-playback and document callbacks; these carry a userName but
 * no channelId. Only initEngine2 or addListener2 take this type.
 */
public interface RtcEngineListener2 extends RtcEngineListener {
  //* \ brief 本地文件播放状态变化回调
  public final static int AVFILE_FROM_LITRARY_STATUS_START_SUCCESS = 0;     //* \begin 开始播放文件成功
  /**
   * The values match RtcChannelListener2's constants, but these are separate fields. Implementing
   * both interfaces makes unqualified names ambiguous.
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
   * @param fileName 媒体文件名
   * @param status 播放文件状态，参考 {@link RtcEngineListener2#AVFILE_FROM_LITRARY_STATUS_START_SUCCESS AVFILE_FROM_LITRARY_STATUS_XXX},
   *               {@link RtcEngineListener2#AVFILE_FROM_LITRARY_STATUS_RESUME AVFILE_FROM_LITRARY_STATUS_XXXX}
   * @param userName 用户名
   * @param error 错误码
   * @param msg 错误消息
   */
  void onAVFileFromLibraryStatus(String fileName, int status, String userName, int error, String msg);

  /**
   * 播放文件时间进度
   * @param fileName 媒体文件名
   * @param position 播放文件在当前播放文件的位置
   * @param userName 用户名
   * @param duration 要播放的文件时长
   */
  void onAVFileFromLibraryPosition(String fileName, int position, String userName, long duration);

  /**
   * 文档加载成功回调
   * @param docUrl 文档连接
   * @param frameUrl 文档帧页面的连接
   */
  void onDocAddr(String docUrl, String frameUrl);

}
