package gardavex.signal.room;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import gardavex.rtc.RtcEngine;
import gardavex.rtc.RtcSurfaceViewRenderer;
import gardavex.signal.bean.RoomUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facade over RtcEngine and the listener and impl objects. Engine calls go through RunOnUIThread
 * and report their status through the shared mResult field.
 */
public class RoomInterface {

    public static RoomInterface mInstance;                        // RoomInterface实例对象
    /**
     * Set by init. Until then, RunOnUIThread runs every task on the caller's thread.
     */
    public volatile static Handler ApplicationHandler = null;
    public final static Object Lock = new Object();

    // 目标API调用机器的信令回调结果
    public int mResult = -1;
    // 目标API调用机器的信令回调数据
    public long mPosition = 0;
    // RoomListener实例对象
    public RoomListener mManager;
    // RoomInterfaceImpl实例对象
    public RoomInterfaceImpl mRoomImpl;

    /**
     * 在主线程中执行run方法
     */
    public static void RunOnUIThread(Runnable runnable) {
        // Runs inline on the main thread or before init. From any other thread the task is posted
        // and this returns at once, so the caller's following read of mResult or mPosition sees
        // the value left by an earlier call, not by this one.
        if (ApplicationHandler != null && Thread.currentThread() != Looper.getMainLooper().getThread()) {
            synchronized (Lock) {
                // Re-read under Lock. If the handler is null by then, the task is dropped, not
                // run.
                if (ApplicationHandler != null) {
                    ApplicationHandler.post(runnable);
                }
            }
        } else {
            runnable.run();
        }
    }

    /**
     * 获取RoomInterface 单例类
     *
     * @return RoomInterface
     */
    public static RoomInterface getInstance() {
        // Lazy creation with a second check under the class lock. destroy clears mInstance, so the
        // next call builds a fresh wrapper.
        if (mInstance == null) {
            synchronized (RoomInterface.class) {
                if (mInstance == null) {
                    mInstance = new RoomInterface();
                }
            }
        }
        return mInstance;
    }

    /**
     * 默认构造器
     */
    public RoomInterface() {
        // Captured only here. Once destroy nulls them, this object keeps them null, and
        // getInstance hands out a new object instead.
        mManager = RoomListener.getInstance();
        mRoomImpl = RoomInterfaceImpl.getInstance();
    }

    /**
     * 初始化
     *
     * @param application 全局上下文信息
     */
    public void init(Context application, String key, String token) {
        // Created before the collaborators are initialised, so any RunOnUIThread call from then on
        // routes to the main looper.
        ApplicationHandler = new Handler(application.getMainLooper());
        if (mManager != null) {
            mManager.init(application);
        }
        if (mRoomImpl != null) {
            mRoomImpl.init(application, token);
        }
    }

    /**
     * 加入信令服务器
     */
    public void joinChannel() {
        if (mRoomImpl != null) {
            mRoomImpl.joinChannel();
        }
    }

    /**
     * 销毁
     */
    public void destroy() {
        // After this, the null-guarded methods become no-ops and getMySelf returns null.
        // ApplicationHandler is kept, so posting still works.
        if (mRoomImpl != null) {
            mRoomImpl.destroy();
            mRoomImpl = null;
        }
        if (mManager != null) {
            mManager.destroy();
            mManager = null;
        }
        mInstance = null;
        mResult = -1;
        mPosition = 0;
    }

    /**
     * 注册房间监听接口
     *
     * @param roomObserver 房间监听接口
     */
    public void registerRoomObserver(final RoomObserver roomObserver) {
        if (mManager != null) {
            mManager.mRoomObserver = roomObserver;
        }
        if (mRoomImpl != null) {
            mRoomImpl.mRoomObserver = roomObserver;
        }
    }

    /**
     * 获取本地用户
     */
    public final RoomUser getMySelf() {
        if (mManager != null)
            return mManager.mRoomUser;
        return null;
    }

    /**
     * 获取房间内用户列表信息
     */
    public final Map<String, RoomUser> getUsers() {
        // Shallow copy: callers may change the map freely, but the RoomUser objects are shared
        // with the listener. Dereferences mManager without a check, so call only before destroy.
        final Map<String, RoomUser> peers = new HashMap<>();
        peers.putAll(mManager.mUsers);
        return peers;
    }

    public RoomUser getUser(String peerId) {
        // Also dereferences mManager without a check.
        return mManager.getUserFromID(peerId);
    }

    /**
     * 查看房间状态
     *
     * @param roomStatus 房间状态
     */
    public void checkRoom(Map<String, Object> roomStatus, String requestUid) {
        if (mRoomImpl != null) {
            mRoomImpl.checkRoom(roomStatus, requestUid);
        }
    }

    /**
     * 注册CheckRoom监听接口
     *
     * @param checkRoomObserver CheckRoom监听接口
     */
    public void registerCheckRoomObserver(final CheckRoomObserver checkRoomObserver) {
        if (mManager != null) {
            mManager.mCheckRoomObserver = checkRoomObserver;
        }
    }

    /**
     * 判断是否开启多路流设置
     *
     * @return true为开启多路流，否则false
     */
    public boolean enableMultiCamera() {
        // Reports false once the impl is gone.
        boolean isEnable = false;
        if (mRoomImpl != null) {
            isEnable = mRoomImpl.enableMultiCamera;
        }
        return isEnable;
    }

    /**
     * 更改用户属性值
     *
     * @param peerId      更改对象用户ID
     * @param inspectorId 通知对象
     * @param propertys   属性键值对
     * @return int 0 请求信令成功，否则信令通道错误
     */
    public int changeUserProperty(final String peerId, final String inspectorId, final HashMap<String, Object> propertys) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                // propertys is read when the task runs, so changes made to it before a posted task
                // executes are sent.
                JSONObject json = new JSONObject(propertys);
                mResult = RtcEngine.setProperty(peerId, inspectorId, json.toString());
            }
        });
        // This is this call's result only when the task ran inline.
        return mResult;
    }

    /**
     * 更改用户属性值
     *
     * @param peerId      更改对象用户ID
     * @param inspectorId 通知对象
     * @param key         属性名
     * @param value       key对应的value值
     * @return int 0 请求信令成功，否则信令通道错误
     */
    public int changeUserProperty(final String peerId, final String inspectorId, final String key, final Object value) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                // If put throws, the empty object "{}" is still sent.
                try {
                    json.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mResult = RtcEngine.setProperty(peerId, inspectorId, json.toString());
            }
        });
        return mResult;
    }

    /**
     * 向指定目标发送消息
     *
     * @param msg   发送的消息
     * @param pid   发送的ID
     * @param attrs 消息属性
     */
    public int sendMessage(final String msg, final String pid, final Map<String, Object> attrs) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                // attrs is converted when the task runs, like propertys above.
                JSONObject json = new JSONObject(attrs);
                mResult = RtcEngine.sendChatMsg(pid, msg, json.toString());
            }
        });
        return mResult;
    }

    /**
     * 启用扬声器
     *
     * @param speaker 是启用扬声器
     */
    public int setEnableSpeakerphone(final boolean speaker) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEngine.setEnableSpeakerphone(speaker);
            }
        });
        return mResult;
    }

    /**
     * 上报事件
     *
     * @param record 事件内容
     */
    public int eventReport(final String record) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEngine.eventReport(record);
            }
        });
        return mResult;
    }

    /**
     * 写入日志
     */
    public int logMessage(final String txt) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The line number comes from frame 2 of the stack trace of whichever thread runs
                // the task, which is the main thread when posted.
                mResult = RtcEngine.logMessage(2, txt, "YSRoomManagerImpl",
                        Thread.currentThread().getStackTrace()[2].getLineNumber());
            }
        });
        return mResult;
    }

    /**
     * 切换摄像头
     */
    public int switchCamera() {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEngine.switchCamera();
            }
        });
        return mResult;
    }

    /**
     * 设置摄像头是否处于镜像
     *
     * @param inspectorId  摄像头唯一标识ID
     * @param mirrorX      设置是否在水平方向镜像
     * @param mirrorY      设置是否在垂直方向镜像
     * @return int 0： 设置成功, 负数:设置失败
     */
    public int setCameraFlipMode(final String inspectorId, final boolean mirrorX, final boolean mirrorY) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEngine.setCameraFlipMode(inspectorId, mirrorX, mirrorY);
            }
        });
        return mResult;
    }

    /**
     * 设置是否禁止接收音频
     *
     * @param forbid 禁止接收音频，true为禁止
     * @return int 0： 设置成功, 负数：设置失败
     */
    public int enableLocalAudio(final boolean forbid) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEngine.enableLocalAudio(forbid);
            }
        });
        return mResult;
    }

    /**
     * 设置是否允许发布流
     *
     * @param enable 允许发布流，true为允许发布
     * @return int 0： 设置成功，负数：设置失败
     */
    public int enableLocalVideo(final String streamId, final boolean enable) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEngine.enableLocalVideo(streamId, enable);
            }
        });
        return mResult;
    }

    /**
     * 停止/恢复发送本地音频流
     *
     * @param mute 停止/恢复, true为停止
     * @return int 0： 恢复成功，负数：恢复失败
     */
    public int muteLocalAudioStream(final boolean mute) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEngine.muteLocalAudioStream(mute);
            }
        });
        return mResult;
    }

    /**
     * 停止/恢复发送本地视频流
     *
     * @param inspectorId 摄像头唯一标识ID
     * @param mute        停止/恢复, true为停止
     * @return int 0： 恢复成功，负数：恢复失败
     */
    public int muteLocalVideoStream(final String inspectorId, final boolean mute) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEngine.muteLocalVideoStream(inspectorId, mute);
            }
        });
        return mResult;
    }

    /**
     * 停止/恢复播放指定远程音频流
     *
     * @param peerId 流上行端的唯一标识ID
     * @param mute   停止/恢复, true为停止
     * @return int 0： 恢复成功，负数：恢复失败
     */
    public int muteRemoteAudioStream(final String peerId, final boolean mute) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEngine.muteRemoteAudioStream(peerId, mute);
            }
        });
        return mResult;
    }

    /**
     * 停止/恢复引擎播放所有远程音频
     *
     * @param mute 停止/恢复, true为停止
     * @return int 0： 恢复成功，负数：恢复失败
     */
    public int muteAllRemoteAudioStreams(final boolean mute) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEngine.muteAllRemoteAudioStreams(mute);
            }
        });
        return mResult;
    }

    /**
     * 设置本地视频流渲染参数
     *
     * @param streamId   摄像头唯一标识ID
     * @param renderMode 视频画面渲染模式
     * @return int, 0 设置成功，负数则失败
     */
    public int setLocalVideoRenderMode(final String streamId, final int renderMode) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEngine.setLocalVideoRenderMode(streamId, renderMode);
            }
        });
        return mResult;
    }

    /**
     * 设置本地视频流镜像参数
     *
     * @param inspectorId 摄像头唯一标识
     * @param mirrorMode  视频画面镜像模式
     * @return int, 0 设置成功，负数则失败
     */
    public int setLocalVideoMirrorMode(final String inspectorId, final int mirrorMode) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEngine.setLocalVideoMirrorMode(inspectorId, mirrorMode);
            }
        });
        return mResult;
    }

    /**
     * 设置远程视频流渲染参数
     *
     * @param streamId   视频流ID
     * @param renderMode 视频画面渲染模式
     * @return int，0 设置成功，负数则失败
     */
    public int setRemoteVideoRenderMode(final String streamId, final int renderMode) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEngine.setRemoteVideoRenderMode(streamId, renderMode);
            }
        });
        return mResult;
    }

    /**
     * 设置远程视频流镜像参数
     *
     * @param streamID   视频流ID
     * @param mirrorMode 视频画面镜像模式
     * @return int，0 设置成功，负数则失败
     */
    public int setRemoteVideoMirrorMode(final String streamID, final int mirrorMode) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEngine.setRemoteVideoMirrorMode(streamID, mirrorMode);
            }
        });
        return mResult;
    }

    /**
     * 踢出用户
     *
     * @param peerID 被踢出用户ID
     * @param reason 踢出原因
     * @return int， 0 设置成功，负数则失败
     */
    public int evictUser(final String peerID, final int reason) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEngine.evictUser(peerID, reason);
            }
        });
        return mResult;
    }

    /**
     * 矫正图像偏差
     *
     * @param inspectorId 摄像头唯一标识
     * @param topx        顶点X坐标
     * @param topy        顶点Y坐标
     * @param bottomx     底点X坐标
     * @param bottomy     底点Y坐标
     * @return int，0 设置成功，负数则失败
     */
    public int correctCameraKeystoning(final String inspectorId, final float topx, final float topy, final float bottomx, final float bottomy) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEngine.correctCameraKeystoning(inspectorId, topx, topy, bottomx, bottomy);
            }
        });
        return mResult;
    }

    /**
     * 重置图像矫正偏差
     *
     * @param inspectorId 　摄像头唯一标识
     * @return int，0 设置成功，负数则失败
     */
    public int resetCameraKeystoning(final String inspectorId) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEngine.resetCameraKeystoning(inspectorId);
            }
        });
        return mResult;
    }

    /**
     * 设置本地视频流是否为高清视频
     *
     * @param streamId 摄像头唯一标识ID
     * @return int, 0 设置成功，负数则失败
     */
    public int setLocalVideoHD(final String streamId) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEngine.setLocalVideoHD(streamId);
            }
        });
        return mResult;
    }

    /**
     * 设置本地视频流的编码参数
     *
     * @param sourceId        摄像头唯一标识ID
     * @param width           视频宽度
     * @param height          视频高度
     * @param fps             帧率
     * @param orientationMode 方向模式，1 横屏，2 竖屏
     * @return int, 0 设置成功，负数则失败
     */
    public int setVideoProfile(final String sourceId, final int width, final int height, final int fps, final int orientationMode) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEngine.setVideoEncoderConfiguration(sourceId, width, height, fps, orientationMode);
            }
        });
        return mResult;
    }

    /**
     * 播放远程视频流
     *
     * @param streamId      视频流ID
     * @param renderContext 视频显示窗口
     * @param renderMode    视频画面渲染模式
     * @param mirrorMode    视频画面镜像模式
     * @return int, 0 播放成功，负数则失败
     */
    public int startPlayRemoteVideo(final String streamId, final RtcSurfaceViewRenderer renderContext, final int renderMode, final int mirrorMode) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The renderer is captured by reference and used when the task runs, so it must
                // still be usable then.
                mResult = RtcEngine.startPlayingRemoteVideo(streamId, renderContext, renderMode, mirrorMode);
            }
        });
        return mResult;
    }

    /**
     * 播放本地视频流
     *
     * @param streamId      摄像头唯一标识ID
     * @param renderContext 视频显示窗口
     * @param renderMode    视频画面渲染模式
     * @param mirrorMode    视频画面镜像模式
     * @return int, 0 播放成功，负数则失败
     */
    public int startPlayLocalVideo(final String streamId, final RtcSurfaceViewRenderer renderContext, final int renderMode, final int mirrorMode) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEngine.startPlayingLocalVideo(streamId, renderContext, renderMode, mirrorMode);
            }
        });
        return mResult;
    }

    /**
     * 停止播放角色流并取消显示窗口
     *
     * @param streamId 流唯一标识的ID
     * @return int， 0 停止成功，负数则失败
     */
    public int stopPlayRemoteVideo(final String streamId) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEngine.stopPlayingRemoteVideo(streamId);
            }
        });
        return mResult;
    }

    /**
     * 停止播放本地视频流并取消显示窗口
     *
     * @param streamId 摄像头唯一标识ID
     * @return int, 0 停止成功，负数则失败
     */
    public int stopPlayLocalVideo(final String streamId) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEngine.stopPlayingLocalVideo(streamId);
            }
        });
        return mResult;
    }

    /**
     * 播放音视频文件
     *
     * @param filePath 音视频文件路径
     * @param atts     视频属性
     * @return int, 0 开启成功，负数则失败
     */
    public int playAVFileFromLibrary(final String filePath, final String atts) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEngine.playAVFileFromLibrary(filePath, atts);
            }
        });
        return mResult;
    }

    /**
     * 停止播放音视频文件
     *
     * @param filePath 音视频文件路径
     * @return int, 0 停止成功，负数则失败
     */
    public int unplayAVFileFromLibrary(final String filePath) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEngine.unplayAVFileFromLibrary(filePath);
            }
        });
        return mResult;
    }

    /**
     * 暂停播放音视频文件
     *
     * @param filePath 音视频文件路径
     * @param isPause  true 暂停播放；　false 恢复播放
     * @return int, 0 设置成功，负数则失败
     */

    public int pauseAVFileFromLibrary(final String filePath, final boolean isPause) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEngine.pauseAVFileFromLibrary(filePath, isPause);
            }
        });
        return mResult;
    }

    /**
     * 播放多媒体文件
     *
     * @param filePath      文件相对路径
     * @param toPublish     是否发布
     * @param cycle         是否循环播放
     * @param paused        是否以暂停状态开始
     * @param renderContext 视频显示窗口
     * @return int, 0 播放成功，负数则失败
     */
    public int startPlayingMovie(final String filePath, final boolean toPublish, final boolean cycle, final boolean paused, final RtcSurfaceViewRenderer renderContext) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEngine.startPlayingMovie(filePath, toPublish, cycle, paused, renderContext);
            }
        });
        return mResult;
    }

    /**
     * 停止播放多媒体文件
     *
     * @param filePath 文件相对路径
     * @return int, 0 停止成功，负数则失败
     */
    public int stopPlayingMovie(final String filePath) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEngine.stopPlayingMovie(filePath);
            }
        });
        return mResult;
    }

    /**
     * 暂停播放多媒体文件
     *
     * @param filePath 文件相对路径
     * @param isPause  true 暂停播放；　false 恢复播放
     * @return int, 0 设置成功，负数则失败
     */
    public int pausePlayingMovie(final String filePath, final boolean isPause) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEngine.pausePlayingMovie(filePath, isPause);
            }
        });
        return mResult;
    }

    /**
     * 将流发布到指定对象
     *
     * @param id       摄像头唯一标识ID
     * @param toPeerID 上行目标对象ID
     * @return int, 0 设置成功，负数则失败
     */
    public int publishStream(final String id, final String toPeerID) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEngine.publishStreamTo(id, toPeerID);
            }
        });
        return mResult;
    }

    /**
     * 将音视频发布至指定对象
     *
     * @param id       摄像头唯一标识ID
     * @param toPeerId 目标ID
     * @return int，0 设置成功，负数则失败
     */
    public int setPublishedStreamTo(final String id, final String toPeerId) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEngine.setPublishedStreamTo(id, toPeerId);
            }
        });
        return mResult;
    }

    /**
     * 发布流
     *
     * @param id 摄像头唯一标识ID
     * @return int，0 设置成功，负数则失败
     */
    public int publishStream(final String id) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEngine.publishStream(id);
            }
        });
        return mResult;
    }

    /**
     * 设置多媒体文件播放进度
     *
     * @param filePath 音视频文件路径
     * @param position 需跳转到的位置
     * @return int，0 设置成功，负数则失败
     */
    public int setMoviePosition(final String filePath, final long position) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEngine.setMoviePosition(filePath, position);
            }
        });
        return mResult;
    }

    /**
     * 查看多媒体文件播放进度
     *
     * @param filePath 音视频文件路径
     * @return long，返回的当前播放进度
     */
    public long getMovieCurrentPosition(final String filePath) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Uses its own field because the result is a long. The same posting rule applies,
                // so off the main thread this returns the previous position, or 0.
                mPosition = RtcEngine.getMovieCurrentPosition(filePath);
            }
        });
        return mPosition;
    }

    /**
     * 退出房间
     */
    public int leaveRoom() {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Leaves the channel only; the wrapper, listener and impl stay alive until
                // destroy.
                mResult = RtcEngine.leaveChannel();
            }
        });
        return mResult;
    }

    /**
     * 定位到音视频文件播放进度
     *
     * @param filePath 音视频文件路径
     * @param position 需跳转到的位置
     * @return int，0 设置成功，负数则失败
     */
    public int seekAVFileFromLibrary(final String filePath, final long position) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEngine.seekAVFileFromLibrary(filePath, position);
            }
        });
        return mResult;
    }

    /**
     * 发布信息(消息发布/修改)
     *
     * @param name           消息类型
     * @param id             消息ID
     * @param to             接收消息对象
     * @param data           消息内容
     * @param save           true保存消息
     * @param associatedId   关联消息ID
     * @param associatedUid  关联消息发布者ID
     * @param extendInfo     扩展信息
     */
    public int pubMsg(final String name, final String id, final String to, final String data, final boolean save, final String associatedId, final String associatedUid, final String extendInfo) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                // RtcEngine.pubMsg takes id before name and associatedUid before associatedId, the
                // reverse of this signature. Keep that mapping when editing.
                mResult = RtcEngine.pubMsg(id, name, to, data, associatedUid, associatedId, save, extendInfo);
            }
        });
        return mResult;
    }

    /**
     * 发布信息(消息发布/修改)
     *
     * @param name          消息类型
     * @param id            消息ID
     * @param to            接收消息对象
     * @param data          消息内容
     * @param save          true保存消息
     * @param associatedId  关联消息ID
     * @param associatedUid 关联消息发布者ID
     */
    public int pubMsg(final String name, final String id, final String to, final String data, final boolean save, final String associatedId, final String associatedUid) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Same argument mapping as the eight-argument form, with an empty extendInfo.
                mResult = RtcEngine.pubMsg(id, name, to, data, associatedUid, associatedId, save, "");
            }
        });
        return mResult;
    }

    /**
     * 删除信息（消息删除）
     *
     * @param name 消息类型
     * @param id   消息ID
     * @param to   接收消息对象
     * @param data 消息内容
     */
    public int delMsg(final String name, final String id, final String to, final String data) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                // id and name swap places here as well.
                mResult = RtcEngine.delMsg(id, name, to, data);
            }
        });
        return mResult;
    }
}
