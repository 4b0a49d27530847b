/*
 * Shows a live video stream from a connected camera device and keeps a short list of the device's
 * recent media files with cached thumbnails. openRTS only sends a request to the device. The
 * stream is built later, when the device's open notification reaches onNotifyResponse: a
 * RealtimeStream receives frames, and realtimePlayerListener copies each frame to the local
 * recorder, the snapshot capture, the decoder and an SDPServer that the IjkVideoView plays from
 * over local TCP. File lists arrive as a notification that carries a path, and the file is then
 * downloaded over HTTP. The text is cached in txtContent, parsed into totalList, and the newest
 * seven entries have their covers requested. Covers come back through onFrame, are turned into
 * JPEG by FrameCodec, and SaveVideoThumb threads store them. Button events, broadcasts and
 * notifications are all turned into messages on mHandler, and the flags isRTPlaying, recordStatus
 * and isAdjustResolution hold the state shared between these paths.
 */
package com.beltatro.adas.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import butterknife.Bind;

import com.norvatra.utils.LogUtil;
import com.norvatra.utils.ToastUtil;
import com.beltatro.adas.App;
import com.beltatro.adas.R;
import com.beltatro.adas.bean.DeviceDesc;
import com.beltatro.adas.bean.DeviceSettingInfo;
import com.beltatro.adas.bean.EventBean;
import com.beltatro.adas.bean.FileInfo;
import com.beltatro.adas.bean.MediaTaskInfo;
import com.beltatro.adas.bean.PagerChangeEvent;
import com.beltatro.adas.service.MediaTask;
import com.beltatro.adas.service.SDPServer;
import com.beltatro.adas.service.ScreenShotService;
import com.beltatro.adas.utils.AppUtils;
import com.beltatro.adas.utils.AudioRecordManager;
import com.beltatro.adas.utils.ClientManager;
import com.beltatro.adas.utils.DvrDecode;
import com.beltatro.adas.utils.HttpManager;
import com.beltatro.adas.utils.JSonManager;
import com.beltatro.adas.utils.OnCompletedListener;
import com.beltatro.adas.utils.OnRecordStateListener;
import com.beltatro.adas.utils.OnVideoCaptureListener;
import com.beltatro.adas.utils.ThumbLoader;
import com.beltatro.adas.utils.ThumbnailManager;
import com.beltatro.adas.utils.VideoCapture;
import com.beltatro.adas.utils.VideoRecord;
import com.beltatro.adas.view.IjkVideoView;
import com.beltatro.adas.view.NotifyDialog;
import com.beltatro.adas.view.PopupMenu;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.intercom.IntercomManager;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.model.PictureInfo;
import com.jieli.lib.dv.control.player.OnFrameListener;
import com.jieli.lib.dv.control.player.OnRealTimeListener;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.player.VideoThumbnail;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.lib.dv.control.utils.Code;
import com.jieli.media.codec.FrameCodec;
import com.jieli.media.codec.bean.MediaMeta;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The callbacks for the three interfaces are onFrame (cover frames from the thumbnail connection),
 * onRecord (microphone chunks for the intercom) and onError(int), which stops the intercom sender
 * and clears the voice flag.
 */
public class VideoFragment extends BaseFragment implements OnFrameListener, AudioRecordManager.RecorderListener,
        IntercomManager.OnSocketErrorListener {
    /**
     * Used as the log tag and as the wake lock tag.
     */
    private String tag = getClass().getSimpleName();

    /**
     * Created only after a successful RT_TALK_CTL open, when startRecord returns 1. onDestroy
     * releases it and sets it to null.
     */
    private IntercomManager intercomManager;
    /**
     * Background task that runs MediaTaskInfo jobs. onResume builds and starts it, and
     * handlerTaskList hands it photo downloads. It is given mHandler so it can report back to the
     * UI thread.
     */
    private MediaTask photoTask;

    /**
     * Frame decoder with a fixed size of 1280x720. onResume creates it and onPause releases and
     * drops it, so it exists only while the fragment is resumed.
     */
    private DvrDecode dvrDecode;

    /**
     * Bound from the layout returned by getLayoutId. Through initPlayer it plays the local relay
     * URL RTS_URL, not the device directly.
     */
    @Bind(R.id.video_view)
    IjkVideoView mVideoView;

    @Bind(R.id.projection_flag)
    ImageView ivProjectionFlag;
    /**
     * Blinks while a recording is running; showVideoUI and hideVideoUI control it.
     */
    @Bind(R.id.record_flag)
    ImageView ivRecordFlag;

    /**
     * Created lazily in registerBroadcast and set to null in onStop after it is unregistered. Each
     * onStart therefore registers a fresh receiver with the application context.
     */
    private MyBroadcastReceiver mReceiver;
    private PopupMenu popupMenu;
    /**
     * Dim-screen lock that keeps the display on while recording. Reference counting is off, so
     * several acquire calls in showVideoUI are all undone by a single release.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Debounce delay in milliseconds. Callers remove any pending message of the same kind and then
     * post it again with this delay, so repeated taps within 100 ms result in one action.
     */
    private static final int DELAY_TIME = 100;
    /**
     * The six message codes below are the what values that mHandler's callback switches on.
     */
    private static final int MSG_TAKE_VIDEO = 0x0A00;// 录像
    private static final int MSG_TAKE_PHOTO = 0x0A01;// 拍照
    private static final int MSG_LOAD_DEV_THUMBS = 0x0A02;// 加载sd卡上的媒体文件
    private static final int MSG_PROJECTION_CONTROL = 0x0A03;// 投屏开关
    private static final int MSG_RT_VOICE_CONTROL = 0x0A04;// 语音对讲开关
    private static final int MSG_CYC_SAVE_VIDEO = 0x0A05;// 紧急录像

    private NotifyDialog mErrorDialog;

    /**
     * Receiving end of the device stream. It is created when the open notification arrives and
     * closed and set to null in stopPlayRT. onActivityResult also drops the reference for request
     * code 4135.
     */
    private RealtimeStream mRealtimeStream = null;
    /**
     * Camera that the fragment last showed: 1 for front, 2 for rear, as checkCameraType maps them.
     * Comparing it with the settings' camera type shows that the user has switched cameras, which
     * forces a reload of the file list.
     */
    private int mCameraType = 1;
    /**
     * Set in initPlayer after native_profileBegin and checked in stopPlayRT, so native_profileEnd
     * runs only when a matching begin was called.
     */
    private boolean isIJKPlayerOpen = false;
    private boolean isProjection;                 //是否开启投屏
    /**
     * Gates writes from onVideo and onAudio into mRecordVideo. It is true only between the
     * recorder's onPrepared and its onStop or onError.
     */
    private boolean isRecordPrepared = false;     //是否设置视频录制
    /**
     * When true, onVideo passes each incoming frame to mVideoCapture. The capture listener sets it
     * back to false after success or failure.
     */
    private boolean isCapturePrepared = false;    //是否设置视频截图
    private boolean isLastPlaying = false;

    /**
     * True while a stream resolution change is in progress. It makes the close notification reopen
     * the stream, and updateResolutionUI clears it once the new size is known. Any notification
     * with a non-zero error type also clears it.
     */
    private boolean isAdjustResolution;                 //是否调整分辨率
    private boolean isPrepareToSetParam = false;        //是否准备设置视频参数

    private View mView;

    private boolean isSwitchCamera;

    private boolean isRtVoiceOpen;    //是否开启语音对讲

    private VideoRecord mRecordVideo;

    private VideoCapture mVideoCapture;

    /**
     * Copy of the up-to-seven entries that updateDeviceFileList last selected for display.
     */
    private List<FileInfo> countList;     //设备的媒体文件(防重复)
    /**
     * All media files of the selected camera, taken from the parsed list. Notifications then add
     * to it or remove from it.
     */
    private List<FileInfo> totalList;     //设备的媒体文件
    /**
     * Recording state as this code uses it: 1 means recording, 2 means stopped as reported by the
     * device, and 0 is the initial value and is also set after a start request is sent
     * successfully. MSG_TAKE_VIDEO picks its action from this value.
     */
    private int recordStatus; //录像状态
    private int mLastRecordStatus;
    /**
     * Set when the card is found missing. The next SD_STATUS notification that reports online
     * triggers a forced reload of the file list.
     */
    private boolean isTakeCardOff;
    /**
     * Set only when the device confirms that the stream has opened. It is cleared by a confirmed
     * close, a failed open send, or error type 17, so openRTS refuses to run while it is still
     * set.
     */
    private boolean isRTPlaying;
    /**
     * Raw JSON text of the device's file list. When it is null or empty, requestFileMsgText asks
     * the device again; otherwise the cached text is parsed again.
     */
    private String txtContent;

    /**
     * Folder for downloaded photos. It is computed from the first photo notification that arrives
     * while a UUID is known, and reused after that.
     */
    private String downloadDir;
    /**
     * Operation code copied into every MediaTaskInfo that handlerTaskList builds. PHOTO_CTRL sets
     * it to 163 before it queues a download.
     */
    private int fileOp;

    /**
     * Local relay that re-serves stream frames on mTCPPort. initPlayer creates and starts a new
     * one each time, and stopPlayRT and onDestroy stop it.
     */
    private SDPServer mServer;
    private final int mTCPPort = 6789;
    /**
     * The player connects here, which is the loopback address at the port where SDPServer listens.
     */
    private final String RTS_URL = "tcp://127.0.0.1:" + mTCPPort;

    /**
     * Thumbnail size in pixels, computed in lazyFetchData. SaveVideoThumb scales every cover to
     * it.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Files whose covers were requested, in request order. Each decoded or failed cover takes the
     * head entry, so the list works as a queue that pairs covers with files. When it empties, the
     * cover connection is closed.
     */
    private List<FileInfo> thumbList;

    private Set<SaveVideoThumb> saveThreads;

    /**
     * Connection that receives covers. It is opened on port 2226 after MULTI_COVER_FIGURE reports
     * status "0", and onFrame receives the frames it delivers.
     */
    private VideoThumbnail mVideoThumbnail;

    private AudioRecordManager mAudioManager;

    /**
     * Turns raw cover frames into JPEG. It is created on the first onFrame call, reused for later
     * covers and destroyed in onStop.
     */
    private FrameCodec mFrameCodec = null;

    public VideoFragment() {
    }

    /**
     * Runs when the language-change broadcast arrives, so that the device label is rebuilt with
     * the strings of the new locale.
     */
    private void updateTextView() {

        updateDeviceMsg();

        if (mView == null) return;

    }

    public static VideoFragment newInstance() {
        return new VideoFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_fragment;
    }

    /**
     * EventBus registration here is matched by the unregister call in onDestroy. Registering again
     * without that call would throw.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {

        EventBus.getDefault().register(this);

        mVideoView.setAspectRatio(IjkVideoView.AR_MATCH_PARENT);
        mVideoView.setOnInfoListener(mOnInfoListener);
    }

    /**
     * One-time setup run when the page is first shown. It prepares the wake lock, the player error
     * listener, the thumbnail size and the save-thread set, then asks the device for its record
     * state and starts a file list load that may use the cache.
     */
    @Override
    protected void lazyFetchData() {

        PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, tag);
        // Without reference counting, hideVideoUI's single release frees the lock even if
        // showVideoUI acquired it several times.
        wakeLock.setReferenceCounted(false);

        //播放器错误回调
        mVideoView.setOnErrorListener(mOnErrorListener);

        // Save threads remove themselves while cancelSaveThread may be going through the set.
        saveThreads = new CopyOnWriteArraySet<SaveVideoThumb>();

        // Four thumbnails share the screen width with five 2 dp gaps. For example, on a 1080 px
        // screen at density 3 the gaps are 5 × 6 = 30 px, so the width is (1080 − 30) / 4 = 262
        // with integer division, and the height is 262 × 9 / 16 = 147.
        viewWidth = (AppUtils.getScreenWidth(getContext()) - AppUtils.dp2px(getContext(), 2) * 5) / 4;
        viewHeight = viewWidth * 9 / 16;

        Bundle bundle = getBundle();
        if (bundle != null) {
            // "is_init" set to true drops the cached list so that the load below fetches it again.
            // Clearing the bundle afterwards keeps the flag from acting on a later fetch.
            boolean isInit = bundle.getBoolean("is_init", false);
            if (isInit) {
                txtContent = null;
            }
            setBundle(null);
        }

        initUI();

        // Brings the projection icon in line with isProjection, which may already have changed
        // before the view was shown.
        handlerProjectionUI();

        //请求录像状态
        ClientManager.getClient().tryToRequestRecordState(new SendResponse() {
            @Override
            public void onResponse(Integer code) {
                if (code != 1) {
                    LogUtil.e(tag, "Send failed!!!");
                }
            }
        });
        if (mHandler != null) {
            // arg1 0 lets requestFileMsgText reuse txtContent if it is already filled.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_LOAD_DEV_THUMBS, 0, 0));
        }


    }

    /**
     * 初始化界面
     */
    private void initUI() {

        // Only logs the device description when one is known.
        DeviceDesc deviceDesc = App.getInstance().getDeviceDesc();
        if (deviceDesc != null) {
            LogUtil.e("设备信息:", deviceDesc.toString());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        //注册广播监听器
        registerBroadcast();
    }

    /**
     * 注册广播监听器
     */
    private void registerBroadcast() {
        if (mReceiver == null) {
            mReceiver = new MyBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter("com.jieli.dv.running2_projection_status");
        filter.addAction("com.jieli.dv.running2_format_sdcard");
        filter.addAction("com.jieli.dv.running2_emergency_video_state");
        filter.addAction("com.jieli.dv.running2_language_change");
        App.getInstance().registerReceiver(mReceiver, filter);
    }

    /**
     * 打开实时流
     */
    private void openRTS() {
        if (isRTPlaying) {
            LogUtil.e(tag, "rts is playing, please stop it first.");
            return;
        }
        int cameraType = mApplication.getDeviceSettingInfo().getCameraType();
        int level = AppUtils.getStreamResolutionLevel();
        // The result holds the stream width at index 0 and the height at index 1 for the saved
        // stream level.
        int[] resolution = AppUtils.getRtsResolution(level);
        int rtsFormat = getRtsFormat();
        LogUtil.i("open rts........... cameraType = " + cameraType + ", format " + rtsFormat);
        ClientManager.getClient().tryToOpenRTStream(cameraType, rtsFormat,
                resolution[0], resolution[1], getVideoRate(cameraType), new SendResponse() {
                    @Override
                    public void onResponse(Integer code) {
                        if (code != 1) {
                            LogUtil.e(tag, "Send failed!!!");
                            // A failed send never produces the open notification, so the flag is
                            // reset here to let a later openRTS try again.
                            isRTPlaying = false;
                        }
                    }
                });
    }

    /**
     * 关闭实时流
     */
    private void closeRTS() {
        int cameraType = mApplication.getDeviceSettingInfo().getCameraType();
        LogUtil.i("close rts................ cameraType = " + cameraType);
        ClientManager.getClient().tryToCloseRTStream(cameraType, new SendResponse() {
            @Override
            public void onResponse(Integer code) {
                if (code != 1) {
                    LogUtil.e(tag, "Send failed!!!");
                }
            }
        });
        stopPlayRT();
    }

    /**
     * 停止播放实时流
     */
    private void stopPlayRT() {
        //关闭视频
        if (mRecordVideo != null) {
            mRecordVideo.close();
            mRecordVideo = null;
        }

        //关闭截图
        if (mVideoCapture != null) {
            mVideoCapture.destroy();
            mVideoCapture = null;
        }
        if (mVideoView != null) {
            // When background play is on, the player is only moved to the background and is not
            // released, so it keeps its native resources.
            if (!mVideoView.isBackgroundPlayEnabled()) {
                mVideoView.stopPlayback();
                mVideoView.release(true);
                mVideoView.stopBackgroundPlay();
            } else {
                mVideoView.enterBackground();
            }
        }
        if (mRealtimeStream != null) {
            mRealtimeStream.unregisterPlayerListener(realtimePlayerListener);
            mRealtimeStream.close();
            mRealtimeStream = null;
        }

        // Ends the native profile only when initPlayer began one; the flag is then cleared in
        // either case.
        if (isIJKPlayerOpen) {
            IjkMediaPlayer.native_profileEnd();
        }
        isIJKPlayerOpen = false;
        if (mServer != null) {
            mServer.stopRunning();
        }
    }

    /**
     * 初始化视频播放器
     */
    private void initPlayer(String videoPath, boolean isFrontView) {
        if (mVideoView == null || TextUtils.isEmpty(videoPath)) {
            LogUtil.e(tag, "init player fail");
            return;
        }
        int rtsFormat = getRtsFormat();
        mServer = new SDPServer(mTCPPort, rtsFormat);
        if (isFrontView) {
            mServer.setFrameRate(mApplication.getDeviceSettingInfo().getFrontRate());
            mServer.setSampleRate(mApplication.getDeviceSettingInfo().getFrontSampleRate());
        } else {
            mServer.setFrameRate(mApplication.getDeviceSettingInfo().getRearRate());
            mServer.setSampleRate(mApplication.getDeviceSettingInfo().getRearSampleRate());
        }
        mServer.start();

        Uri uri = Uri.parse(videoPath);
        // Loads the ijkplayer native libraries once per process. The profile begun here is ended
        // in stopPlayRT, guarded by isIJKPlayerOpen.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        isIJKPlayerOpen = true;
        mVideoView.setRealtime(true);
        mVideoView.setVideoURI(uri);
        mVideoView.start();
    }

    /**
     * Wraps the file and the current fileOp into a MediaTaskInfo for the background task. Nothing
     * happens if either the file or the task is absent.
     */
    private void handlerTaskList(FileInfo fileInfo) {
        if (fileInfo == null || photoTask == null) return;

        MediaTaskInfo taskInfo = new MediaTaskInfo();
        taskInfo.setInfo(fileInfo);
        taskInfo.setOp(fileOp);
        photoTask.tryToStartTask(taskInfo);
    }

    // 界面交互
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoAutoSynEvent(EventBean eventBean) {
        if (eventBean.getCode() == 12) {
            //拍照
            if (mHandler != null) {
                mHandler.removeMessages(MSG_TAKE_PHOTO);
                mHandler.sendEmptyMessageDelayed(MSG_TAKE_PHOTO, DELAY_TIME);
            }
        } else if (eventBean.getCode() == 13) {
            //开始录像
            LogUtil.e("VideoFragment", "点击开始录像");
            if (mHandler != null) {
                mHandler.removeMessages(MSG_TAKE_VIDEO);
                mHandler.sendEmptyMessageDelayed(MSG_TAKE_VIDEO, DELAY_TIME);
            }
        } else if (eventBean.getCode() == 14) {
            //紧急录像
            LogUtil.e("VideoFragment", "停止录像");
            // An emergency save needs a device recording in progress (recordStatus 1); otherwise
            // the user is told that no video is recording.
            if (recordStatus == 1) {
                //紧急录像
                ClientManager.getClient().tryToSaveCycVideo(new SendResponse() {
                    @Override
                    public void onResponse(Integer code) {
                        hideVideoUI();
                    }
                });
            } else {
                ToastUtil.show(App.getInstance(), getResources().getString(R.string.no_video_tip));
            }
        }
    }

    // 界面交互
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoAutoSynEvent(PagerChangeEvent eventBean) {
        eventBean.isAutoRecordVideo();
    }

    /**
     * Restarts the media task if needed, schedules openRTS one second later, creates the decoder,
     * subscribes to device notifications and refreshes the state from the settings after a short
     * delay.
     */
    @Override
    public void onResume() {
        super.onResume();
        // A Thread object can be started only once, so a new task replaces one that has been
        // interrupted.
        if (photoTask == null || photoTask.isInterrupted()) {
            photoTask = new MediaTask(getContext(), "photo_task");
            photoTask.setUIHandler(mHandler);
            photoTask.start();
        }
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Paused within the second: onPause has dropped the decoder, the next resume opens.
                    if (isResumed()) openRTS();
                }
            }, 1000);
        }

        if (dvrDecode == null) {
            dvrDecode = new DvrDecode();
            // The decoder is always set up for 1280x720, whatever stream size is requested.
            dvrDecode.initVideoDecode(1280, 720);
        }

        LogUtil.w("--->>> onResume <<<--- \\(*o*)/");

        // Matched by unregisterNotifyListener in onStop, so notifications that arrive while the
        // fragment is stopped are not handled here.
        ClientManager.getClient().registerNotifyListener(onNotifyResponse);
        LogUtil.w("--->>> registerNotifyListener <<<--- \\(*o*)/");

        // 更新UI
        if (mHandler != null) {
            // Runs after the notify listener is registered, so a change reported later by
            // notification is not overwritten by stale settings.
            mHandler.postDelayed(updateUIFromDev, DELAY_TIME);
        }
    }

    /**
     * Closes a playing stream and frees the decoder. onResume then reopens both, so leaving the
     * page always stops video traffic.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopProgressDialog();
        if (isRTPlaying) {
            closeRTS();
        }
        if (isRtVoiceOpen) {
        }

        if (dvrDecode != null) {
            // releaseVideoDecode is called before deInitialize. Setting the field to null lets
            // onResume build a new decoder.
            dvrDecode.releaseVideoDecode();
        }

        if (dvrDecode != null) {
            dvrDecode.deInitialize();
            dvrDecode = null;
        }

    }

    /**
     * Undoes what onStart and onResume set up for file and cover handling: the receiver, the save
     * threads, the JPEG codec, the cover connection and the notification subscription.
     */
    @Override
    public void onStop() {
        super.onStop();
        LogUtil.w("--->>> onStop <<<--- \\(TOT)/");

        if (mReceiver != null) {
            App.getInstance().unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        // Runs before the codec is destroyed. The threads only hold JPEG bytes that are already
        // decoded, and the set is emptied here.
        cancelSaveThread();

        if (mFrameCodec != null) {
            mFrameCodec.destroy();
            mFrameCodec = null;
        }

        LogUtil.i("mVideoThumbnail close - 002");
        // close() reports failure with false, which is only logged.
        if (mVideoThumbnail != null && !mVideoThumbnail.close()) {
            LogUtil.w("Close Video thumbnail failed");
        }

        //请求关闭文件信息通知的监听
        ClientManager.getClient().unregisterNotifyListener(onNotifyResponse);
        LogUtil.w("--->>> unregisterNotifyListener <<<--- \\(TOT)/");
        // Drops a pending file-list load so that no device request is sent after the fragment
        // stops.
        mHandler.removeMessages(MSG_LOAD_DEV_THUMBS);
    }

    /**
     * Final cleanup: EventBus, the wake lock, audio and intercom, an active projection, the
     * stream, every pending handler task, the relay and any open dialogs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        LogUtil.w("---------------------->>> onDestroy <<<--- \\('O')/");

        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        if (mAudioManager != null) {
            mAudioManager.release();
            mAudioManager = null;
        }
        if (intercomManager != null) {
            intercomManager.release();
            intercomManager = null;
        }
        if (isProjection) {
            // The projection is ended both through the application's service and on the device,
            // just as the MSG_PROJECTION_CONTROL off branch does.
            mApplication.sendScreenCmdToService(4);
            ClientManager.getClient().tryToScreenShotTask(false, 0, 0, 0, new SendResponse() {
                @Override
                public void onResponse(Integer code) {
                }
            });
            isProjection = false;
        }
        txtContent = null;
        if (isRTPlaying) {
            closeRTS();
        }

        if (mHandler != null) {
            // Removes every pending message and runnable, including a delayed openRTS, so none of
            // them runs against a destroyed fragment.
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mServer != null) {
            mServer.stopRunning();
        }

        if (mErrorDialog != null) {
            if (mErrorDialog.isShowing()) {
                mErrorDialog.dismiss();
            }
            mErrorDialog = null;
        }

        if (popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        }

        System.gc();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request codes 4133 and 4135 the file list is reloaded with arg1 1 (drop the cache)
        // after 100 ms, and only when a card is present. Code 4135 also forgets the stream object
        // and reads the camera type again.
        if (requestCode == 4133) {
            if (mApplication.isSdcardExist() && mHandler != null) {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_LOAD_DEV_THUMBS, 1, 0), 100);
            }
        } else if (requestCode == 4169) {//投屏录屏权限请求结果
            if (resultCode == Activity.RESULT_OK && data != null) {
                ScreenShotService.setResultData(data);
                ClientManager.getClient().tryToScreenShotTask(true, 640, 480,
                        30, new SendResponse() {
                            @Override
                            public void onResponse(Integer code) {
                                // In every SendResponse in this class, code 1 means the command
                                // was sent. Only then is projection marked as on.
                                if (code == 1) {
                                    isProjection = true;
                                    handlerProjectionUI();
                                }
                            }
                        });
            }
        } else if (requestCode == 4135) {
            mRealtimeStream = null;
            mCameraType = mApplication.getDeviceSettingInfo().getCameraType();
            if (mApplication.isSdcardExist() && mHandler != null) {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_LOAD_DEV_THUMBS, 1, 0), 100);
            }
        }
    }


    /**
     * 请求获取sd卡文件信息
     */
    private void requestFileMsgText() {
        LogUtil.w("-requestFileMsgText-");
        if (mApplication.isSdcardExist()) {
            if (TextUtils.isEmpty(txtContent)) {
                // 获取摄像头类型
                mCameraType = mApplication.getDeviceSettingInfo().getCameraType();

                LogUtil.w("-requestFileMsgText- CameraType : " + mCameraType);

                // 获取某摄像头的媒体文件列表
                ClientManager.getClient().tryToRequestMediaFiles(mCameraType, new SendResponse() {
                    @Override
                    public void onResponse(Integer code) {
                        if (code != 1) {
                            LogUtil.e(tag, "Send failed");
                        }
                    }
                });
                LogUtil.w("-requestFileMsgText-  001");
            } else {
                LogUtil.w("-requestFileMsgText-  002");
                //解析数据
                tryToParseData(txtContent);
            }

        } else {
            txtContent = null;
            if (totalList != null) {
                totalList.clear();
            }
            // Marks the card as removed, so that an SD_STATUS online notification later triggers a
            // forced reload.
            isTakeCardOff = true;
        }
    }

    /**
     * 解析媒体文件列表数据
     */
    private void tryToParseData(String s) {
        if (!TextUtils.isEmpty(s)) {
            JSonManager.getInstance().parseJSonData(s, new OnCompletedListener<Boolean>() {
                @Override
                public void onCompleted(Boolean state) {
                    if (state) {
                        totalList = JSonManager.getInstance().getInfoList();
                        updateDeviceFileList();
                    } else {
                        LogUtil.e(tag, "-tryToParseData- parseJSonData failed!!!");
                        txtContent = null;
                        if (totalList != null) {
                            totalList.clear();
                        }
                    }
                }
            });
        }
    }

    /**
     * 更新设备媒体文件列表
     */
    private void updateDeviceFileList() {

        if (totalList == null || totalList.size() < 0) return;

        if (totalList.size() == 0) {

        }
        AppUtils.descSortWay(totalList);
        List<FileInfo> dataList = new ArrayList<>();
        int totalSize = totalList.size();
        // Only the first seven entries after sorting are shown and given covers.
        if (totalSize > 7) {// 只取前7条
            dataList.addAll(totalList.subList(0, 7));
        } else {
            dataList.addAll(totalList);
        }

        requestVideoThumbnail(dataList);

        if (countList == null) {
            countList = new ArrayList<>();
        } else {
            countList.clear();
        }
        countList.addAll(dataList);
    }

    /**
     * 更新设备信息
     */
    private void updateDeviceMsg() {
        String devName = "";
        if (mApplication.getSearchMode() == 1) {
            devName = ClientManager.getClient().getConnectedIP();
        }
        if (!TextUtils.isEmpty(devName)) {//去掉固定前缀
            // Removes the fixed prefix wherever it occurs; for example "wifi_camera_ac54_X1"
            // becomes "X1".
            devName = devName.replace("wifi_camera_ac54_", "");
            String cameraStr = "(" + getString(R.string.front_view) + ")";
            if (mCameraType == 2) {
                cameraStr = "(" + getString(R.string.rear_view) + ")";
            }
            String s = devName + cameraStr;
        }
    }

    /**
     * 投屏UI
     */
    private void handlerProjectionUI() {
        if (ivProjectionFlag != null) {
            if (isProjection) {
                ivProjectionFlag.setVisibility(View.VISIBLE);
            } else {
                ivProjectionFlag.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 获取视频缩略图
     */
    private void requestVideoThumbnail(List<FileInfo> fileInfoList) {

        if ((mVideoThumbnail == null || !mVideoThumbnail.isReceiving()) && fileInfoList != null) {

            List<String> list = new ArrayList<>();
            if (thumbList == null) {
                thumbList = new ArrayList<>();
            } else {
                // A new request replaces the earlier queue, so covers still to come from an older
                // request are paired with files in this new list.
                thumbList.clear();
            }

            for (FileInfo fileInfo : fileInfoList) {
                if (fileInfo.isVideo()) {
                    String cameraDir = AppUtils.checkCameraDir(fileInfo);
                    String saveUrl = AppUtils.splicingFilePath(mApplication.getAppName(),
                            mApplication.getUUID(), cameraDir, ".thumbnail")
                            + File.separator + AppUtils.getVideoThumbName(fileInfo);
                    if (!AppUtils.checkFileExist(saveUrl)) {
                        // Each path is requested only once, so list and thumbList stay the same
                        // length and keep the same order, which the head-of-queue pairing in
                        // SaveVideoThumb relies on.
                        if (!list.contains(fileInfo.getPath())) {
                            list.add(fileInfo.getPath());
                            thumbList.add(fileInfo);
                        }
                    }
                }
            }

            if (list.size() > 0) {
                LogUtil.i("-requestVideoThumbnail- tryToRequestVideoCover size = " + list.size());

                ClientManager.getClient().tryToRequestVideoCover(list, new SendResponse() {
                    @Override
                    public void onResponse(Integer code) {
                        if (code != 1) {
                            LogUtil.e(tag, "Send failed");
                        }
                    }
                });
            }
        }
    }

    /**
     * 根据路径判断视频缩略图的保存目录
     * FMedia-前路、RMedia-后路
     */
    private String checkMediaMeta(String media) {

        String cameraDir = "FMedia";
        if (!TextUtils.isEmpty(media) && media.contains("/DCIM/2")) {
            //后路
            cameraDir = "RMedia";
        }

        return cameraDir;
    }

    /**
     * 1-前路、2-后路
     */
    private int checkCameraType(String media) {

        int channel = 1;
        if (!TextUtils.isEmpty(media) && media.contains("/DCIM/2")) {
            //后路
            channel = 2;
        }

        return channel;
    }

    /**
     * 取消保存文件
     */
    private void cancelSaveThread() {

        if (saveThreads != null) {
            for (SaveVideoThumb thread : saveThreads) {
                thread.interrupt();
            }
            saveThreads.clear();
        }
    }

    /**
     * Decodes one cover JPEG on its own thread, scales it to the thumbnail size, puts it in
     * ThumbLoader's cache and writes it at quality 100 under the camera's ".thumbnail" folder.
     * When the request queue is used up it closes the cover connection, and finally it removes
     * itself from saveThreads.
     */
    private class SaveVideoThumb extends Thread {

        private byte[] data;
        private MediaMeta mediaMeta;
        private SoftReference<Handler> softReference;
        private FileInfo fileInfo;

        SaveVideoThumb(byte[] data, MediaMeta mediaMeta, Handler handler) {
            this.data = data;
            this.mediaMeta = mediaMeta;
            softReference = new SoftReference<Handler>(handler);
            // The head of thumbList is taken here, on the codec's one thread in frame order (as
            // its onError does), so a frame that fails to decode still uses up its entry and each
            // cover pairs with its own file, however the save threads run.
            if (thumbList != null && thumbList.size() > 0) {
                fileInfo = thumbList.remove(0);
            }
        }

        @Override
        public void run() {
            super.run();

            Handler handler = softReference.get();
            Bitmap bitmap = null;
            //保存bitmap
            if (data != null && data.length > 0) {

                try {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (bitmap != null && fileInfo != null && !TextUtils.isEmpty(mApplication.getUUID())) {
                        String cameraDir = checkMediaMeta(mediaMeta.getPath());
                        LogUtil.w("-SaveVideoThumb- cameraDir : " + cameraDir);
                        String savePath = AppUtils.splicingFilePath(mApplication.getAppName(),
                                mApplication.getUUID(), cameraDir, ".thumbnail")
                                + File.separator + AppUtils.getVideoThumbName(fileInfo);
                        // The center is cropped to viewWidth by viewHeight, and the decoded
                        // full-size bitmap is recycled because of OPTIONS_RECYCLE_INPUT.
                        bitmap = ThumbnailUtils.extractThumbnail(bitmap, viewWidth, viewHeight,
                                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

                        // The bitmap is cached under its save path before the file is written, so
                        // it can be shown even if the write fails.
                        ThumbLoader.getInstance().addBitmap(savePath, bitmap);
                        LogUtil.w("-SaveVideoThumb- savePath : " + savePath);
                        if (AppUtils.bitmapToFile(bitmap, savePath, 100)) {
                            LogUtil.w("save bitmap ok!");
                        } else {
                            LogUtil.w("save bitmap failed!");
                        }
                    }
                    // An empty queue means every requested cover has been taken, so the connection
                    // is no longer needed.
                    if (thumbList != null && thumbList.size() == 0) {
                        LogUtil.i("mVideoThumbnail close - 004");
                        if (mVideoThumbnail != null && !mVideoThumbnail.close()) {
                            LogUtil.w("Close Video thumbnail failed");
                        }
                    }
                    saveThreads.remove(this);
                }
            }

        }
    }

    /**
     * Receives one raw cover frame from the cover connection and starts its JPEG conversion, with
     * the device path passed along. The result comes back asynchronously through
     * mOnFrameCodecListener. Frames with a zero or negative width or height are skipped.
     */
    @Override
    public void onFrame(byte[] data, final PictureInfo mediaInfo) {

        LogUtil.w("-onFrame- start! ");

        //转成jpg文件
        if (data != null && mediaInfo != null) {
            if (mFrameCodec == null) {
                mFrameCodec = new FrameCodec();
                mFrameCodec.setOnFrameCodecListener(mOnFrameCodecListener);
            }

            LogUtil.w("-convertToJPG- mediaInfo =" + mediaInfo.toString());

            final int width = mediaInfo.getWidth();
            final int height = mediaInfo.getHeight();
            if (width > 0 && height > 0) {
                boolean ret = mFrameCodec.convertToJPG(data, width, height, mediaInfo.getPath());
                LogUtil.w("-convertToJPG- ret=" + ret);
            }
        }
    }

    /**
     * onCompleted starts one SaveVideoThumb per JPEG and adds it to saveThreads so that onStop can
     * cancel it. onError closes and forgets the cover connection, and it also takes one entry off
     * thumbList so that later covers stay paired with the right files.
     */
    private final FrameCodec.OnFrameCodecListener mOnFrameCodecListener = new FrameCodec.OnFrameCodecListener() {
        @Override
        public void onCompleted(byte[] data, MediaMeta mediaMeta) {
            if (data != null) {
                LogUtil.w("-onCompleted- bytes size=" + data.length);
                SaveVideoThumb saveVideoThumb = new SaveVideoThumb(data, mediaMeta, mHandler);
                saveThreads.add(saveVideoThumb);
                saveVideoThumb.start();

            }
        }

        @Override
        public void onError(String msg) {
            if (mVideoThumbnail != null) {
                LogUtil.i("mVideoThumbnail close - 003");
                mVideoThumbnail.close();
                // With the field set to null, the next successful MULTI_COVER_FIGURE fetches the
                // connection again from ThumbnailManager.
                mVideoThumbnail = null;
            }

            if (thumbList != null && thumbList.size() > 0) {
                thumbList.remove(0);
            }

        }
    };

    /**
     * 请求投屏录屏权限
     */
    public void requestCapturePermission() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ToastUtil.show(App.getInstance(), getString(R.string.projection_not_support));
        } else {

            if (getActivity() != null) {
                MediaProjectionManager mediaProjectionManager
                        = (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 4169);
            }

        }
    }

    /**
     * Central dispatcher for user actions and reloads. It runs on the looper of the thread that
     * creates the fragment. It returns false every time, which only lets the Handler's own empty
     * handleMessage run as well.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // Messages that arrive after the fragment has left its activity are ignored.
            if (getActivity() == null || msg == null) return false;

            switch (msg.what) {
                // With a card, recording is toggled on the device according to recordStatus.
                // Without a card, the live stream is recorded locally through VideoRecord, and
                // taps closer than 2000 ms apart are turned away.
                case MSG_TAKE_VIDEO:// 录制视频
                    if (App.getInstance().isSdcardExist()) {
                        switch (recordStatus) {
                            case 0:
                                ToastUtil.show(App.getInstance(), getString(R.string.open_video_tip));
                                break;
                            case 1://视频录制中，停止录制
                                ClientManager.getClient().tryToRecordVideo(false, new SendResponse() {
                                    @Override
                                    public void onResponse(Integer code) {
                                        if (code != 1) {
                                            LogUtil.e(tag, "Send failed");
                                        }
                                    }
                                });
                                break;
                            // After a successful start request recordStatus becomes 0 until
                            // VIDEO_CTRL reports "1". A second tap before that confirmation shows
                            // the tip instead of sending another start.
                            case 2:
                                ClientManager.getClient().tryToRecordVideo(true, new SendResponse() {
                                    @Override
                                    public void onResponse(Integer code) {
                                        if (code != 1) {
                                            LogUtil.e(tag, "Send failed");
                                        } else {
                                            recordStatus = 0;
                                        }
                                    }
                                });
                                break;
                        }
                    } else {

                        LogUtil.e(tag, "-----------is playing " + isRTPlaying + ", is last playing " + isLastPlaying);

                        if (isRTPlaying) {
                            //当前正在播放视频，直接录像
                            if (!AppUtils.isFastDoubleClick(2000)) {
                                // The first tap creates and prepares a recorder. Its callbacks
                                // switch isRecordPrepared, which gates the writes in onVideo and
                                // onAudio, and also update the record indicator. A later tap
                                // closes the recorder.
                                if (mRecordVideo == null) {
                                    mRecordVideo = new VideoRecord();
                                    mRecordVideo.prepare(new OnRecordStateListener() {
                                        @Override
                                        public void onPrepared() {
                                            isRecordPrepared = true;
                                            showVideoUI();

                                        }

                                        @Override
                                        public void onStop() {
                                            isRecordPrepared = false;
                                            hideVideoUI();

                                        }

                                        @Override
                                        public void onError(String error) {
                                            LogUtil.e(tag, "Record error:" + error);
                                            mRecordVideo = null;
                                            isRecordPrepared = false;
                                            hideVideoUI();
                                        }
                                    });
                                } else {
                                    mRecordVideo.close();
                                    mRecordVideo = null;
                                    isRecordPrepared = false;
                                }
                            } else {
                                ToastUtil.show(App.getInstance(), getString(R.string.dialod_wait));
                            }
                        } else {
                            ToastUtil.show(App.getInstance(), getString(R.string.open_rts_tip));
                        }
                    }
                    break;
                // With a card, the device takes the photo, and the result comes back as
                // PHOTO_CTRL. Without a card the next stream frames are captured locally. The
                // "open stream" tip is not shown while the resolution is being changed or the
                // camera is switching, because the stream is expected to be down then.
                case MSG_TAKE_PHOTO:// 拍照
                    if (App.getInstance().isSdcardExist()) {
                        ClientManager.getClient().tryToTakePhoto(new SendResponse() {
                            @Override
                            public void onResponse(Integer code) {
                                if (code != 1) {
                                    LogUtil.e(tag, "Send failed");
                                }
                            }
                        });
                    } else {
                        if (isRTPlaying) {
                            //当前正在播放视频，直接截图
                            if (mVideoCapture == null) {
                                mVideoCapture = new VideoCapture();
                                mVideoCapture.setOnCaptureListener(new OnVideoCaptureListener() {
                                    @Override
                                    public void onCompleted() {
                                        isCapturePrepared = false;
                                    }

                                    @Override
                                    public void onFailed() {
                                        isCapturePrepared = false;
                                        LogUtil.e(getString(R.string.failure_photo));
                                    }
                                });
                            }
                            // Capturing is armed by the flag alone; onVideo passes frames to
                            // mVideoCapture until its listener sets the flag back to false.
                            isCapturePrepared = true;
                            shootSound();
                        } else {
                            if (!isAdjustResolution && !isSwitchCamera) {
                                ToastUtil.show(App.getInstance(), getString(R.string.open_rts_tip));
                            }
                        }
                    }
                    break;

                case MSG_LOAD_DEV_THUMBS: // 加载缩略图;msg.arg1 == 1 表示重新请求文件列表
                    // arg1 1 forces a fresh list: pending saves are cancelled and the cache is
                    // dropped before loading.
                    if (msg.arg1 == 1) {
                        cancelSaveThread();
                        txtContent = null;
                    }
                    requestFileMsgText();
                    break;
                case MSG_RT_VOICE_CONTROL:
                    // Asks for the opposite of the current voice state. isRtVoiceOpen changes only
                    // when the RT_TALK_CTL notification reports the result.
                    ClientManager.getClient().tryToRTIntercom(!isRtVoiceOpen, new SendResponse() {
                        @Override
                        public void onResponse(Integer code) {

                        }
                    });
                    break;
                case MSG_PROJECTION_CONTROL:
                    // Turning projection on needs the capture permission first. Turning it off
                    // stops it in the service and on the device, and the local flag and icon are
                    // updated at once.
                    if (!isProjection) {
                        requestCapturePermission();
                    } else {
                        mApplication.sendScreenCmdToService(4);
                        ClientManager.getClient().tryToScreenShotTask(false, 0, 0, 0, new SendResponse() {
                            @Override
                            public void onResponse(Integer code) {
                            }
                        });
                        isProjection = false;
                        handlerProjectionUI();
                    }
                    break;
                case MSG_CYC_SAVE_VIDEO:
                    if (recordStatus == 1) {
                        //紧急录像
                        ClientManager.getClient().tryToSaveCycVideo(new SendResponse() {
                            @Override
                            public void onResponse(Integer code) {
                            }
                        });
                    } else {
                        ToastUtil.show(App.getInstance(), getString(R.string.no_video_tip));
                    }
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * 设置视频参数
     */
    private void setVideoParams() {
        if (isAdjustResolution) {
            if ("1".equals(mApplication.getDeviceDesc().getDevice_type())) {
                int cameraType = mApplication.getDeviceSettingInfo().getCameraType();
                int[] params = AppUtils.getRtsResolution(getCameraLevel(cameraType));
                if (2 == cameraType) {
                    LogUtil.w("adjust resolution step 003-1. width : " + params[0] + ", height : " + params[1]);
                    int format = mApplication.getDeviceSettingInfo().getRearFormat();
                    ClientManager.getClient().tryToSetRearVideoParams(params[0], params[1], format, new SendResponse() {
                        @Override
                        public void onResponse(Integer code) {
                            if (code != 1) {
                                isAdjustResolution = false;
                            }
                        }
                    });
                } else {
                    int format = mApplication.getDeviceSettingInfo().getFrontFormat();
                    int fps = mApplication.getDeviceSettingInfo().getFrontRate();
                    LogUtil.w("adjust resolution step 003-2. width : " + params[0] + ", height : " + params[1]);
                    ClientManager.getClient().tryToSetFrontVideoParams(params[0], params[1], format, fps, new SendResponse() {
                        @Override
                        public void onResponse(Integer code) {
                            if (code != 1) {
                                isAdjustResolution = false;
                            }
                        }
                    });
                }
            }
        } else {
            LogUtil.w("Cannot setVideoParams. recordStatus=" + recordStatus);
        }
    }

    /**
     * 设置视频录制UI
     */
    private void showVideoUI() {

        if (wakeLock != null) {
            wakeLock.acquire();
        }

        ivRecordFlag.setVisibility(View.VISIBLE);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(500);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        ivRecordFlag.startAnimation(alphaAnimation);

    }

    /**
     * 隐藏录像状态UI显示
     */
    private void hideVideoUI() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        ivRecordFlag.clearAnimation();
        ivRecordFlag.setVisibility(View.GONE);
    }

    /**
     * 处理录像状态的UI
     */
    private void handlerVideoUI() {
        if (recordStatus == 1) {
            showVideoUI();
        } else {
            hideVideoUI();
        }
    }

    private void handlerRTVoiceUI() {

        if (isRtVoiceOpen) {

        }

    }

    /**
     * Saves the new stream level and closes a playing stream. The close notification sees
     * isAdjustResolution and reopens the stream with openRTS, which reads the saved level. When
     * nothing is playing, the next openRTS uses the new level.
     */
    private void switchStreamResolution(int level) {
        isAdjustResolution = true;
        AppUtils.saveStreamResolutionLevel(level);
        if (isRTPlaying) {
            closeRTS();
        }
    }

    /**
     * 响应界面相应的操作
     */
    private OnNotifyListener onNotifyResponse = new OnNotifyListener() {
        @Override
        public void onNotify(NotifyInfo data) {
            if (data == null) return;
            String topic = data.getTopic();
            if (TextUtils.isEmpty(topic) || topic.equals("CTP_KEEP_ALIVE")) {
                return;
            }

            // Any failed notification abandons a resolution change. It also moves recordStatus
            // from 0 to 2, so a start request that was sent but then failed no longer blocks the
            // record button.
            if (data.getErrorType() != 0) {
                if (recordStatus == 0) {
                    recordStatus = 2;
                }
                if (isAdjustResolution) {
                    isAdjustResolution = false;
                }
            }

            switch (data.getErrorType()) {
                case 0: {
                    // Port 2224 is used for the front stream. The pull topic sets 2225 and then
                    // falls through into the shared open handling, which treats any port other
                    // than 2224 as the rear camera.
                    int port = 2224;
                    switch (topic) {
                        case "OPEN_PULL_RT_STREAM":// 后路实时流
                            port = 2225;
                        case "OPEN_RT_STREAM":// 前路实时流
                            LogUtil.i("port : " + port + ", Open result:" + data);
                            // A stream that is already playing is left alone, so a repeated open
                            // notification does not start a second pipeline.
                            if (mVideoView.isPlaying()) {
                                LogUtil.w("Please don't do it again.");
                                break;
                            }
                            if (data.getParams() != null) {
                                boolean isFrontCamera = port == 2224;
                                int width = 0, height = 0, format = -1;
                                String rtsWidth = data.getParams().get("w");
                                String rtsHeight = data.getParams().get("h");
                                String rtsFormat = data.getParams().get("format");
                                // A size or format is parsed only when it is all digits. For
                                // example "1280" gives 1280, while an empty value leaves the
                                // default of 0 (or −1 for the format).
                                if (!TextUtils.isEmpty(rtsWidth) && TextUtils.isDigitsOnly(rtsWidth)) {
                                    width = Integer.valueOf(rtsWidth);
                                }
                                if (!TextUtils.isEmpty(rtsHeight) && TextUtils.isDigitsOnly(rtsHeight)) {
                                    height = Integer.valueOf(rtsHeight);
                                }
                                if (!TextUtils.isEmpty(rtsFormat) && TextUtils.isDigitsOnly(rtsFormat)) {
                                    format = Integer.valueOf(rtsFormat);
                                }
                                // The progress dialog stays up until the player reports that its
                                // first frame rendered, updateUIFromDev sees the stream playing,
                                // or a stream error occurs.
                                startProgressDialog();
                                isRTPlaying = true;
                                if (mRealtimeStream == null) {
                                    mRealtimeStream = new RealtimeStream();
                                }
                                // Only format 0 gets its resolution set explicitly on the stream.
                                if (format == 0) {
                                    mRealtimeStream.setResolution(width, height);
                                }
                                // Frames received on this port go through
                                // realtimePlayerListener.onVideo into the relay that initPlayer
                                // starts next, so the player reads the same stream.
                                mRealtimeStream.create(port, null);
                                mRealtimeStream.registerPlayerListener(realtimePlayerListener);
                                if (isFrontCamera) {
                                    mRealtimeStream.setFrameRate(mApplication.getDeviceSettingInfo().getFrontRate());
                                    mRealtimeStream.setSampleRate(mApplication.getDeviceSettingInfo().getFrontSampleRate());
                                } else {
                                    mRealtimeStream.setFrameRate(mApplication.getDeviceSettingInfo().getRearRate());
                                    mRealtimeStream.setSampleRate(mApplication.getDeviceSettingInfo().getRearSampleRate());
                                }
                                initPlayer(RTS_URL, isFrontCamera);
                                updateResolutionUI(port == 2225, width, height);
                                // When a rear camera exists, rotateDeviceMsgLayout reloads the
                                // list if the selected camera changed. Otherwise only the label is
                                // refreshed for the camera type in the settings.
                                if (mApplication.getDeviceSettingInfo().isExistRearView()) {
                                    rotateDeviceMsgLayout();
                                } else {
                                    mCameraType = mApplication.getDeviceSettingInfo().getCameraType();
                                    updateDeviceMsg();
                                }
                            }
                            break;
                        case "CLOSE_PULL_RT_STREAM":
                        case "CLOSE_RT_STREAM":
                            if (data.getParams() != null) {
                                boolean isClosed = "1".equals(data.getParams().get("status"));
                                LogUtil.w("close rt stream result : " + isClosed + ", isRTPlaying : " + isRTPlaying);
                                if (isClosed) {
                                    isRTPlaying = false;
                                }
                                // A confirmed close during a resolution change reopens the stream
                                // at the newly saved level.
                                if (isClosed && isAdjustResolution) {
                                    isAdjustResolution = false;
                                    openRTS();
                                }
                            }
                            break;
                        case "FORWARD_MEDIA_FILES_LIST":// 前路
                        case "BEHIND_MEDIA_FILES_LIST":// 后路
                            // Type "0" means the device has no media. Otherwise the path names a
                            // list file, which is fetched over HTTP on port 8080 of the device IP,
                            // but only for the camera that is currently selected. The downloaded
                            // text becomes the cache and is parsed on the OkHttp worker thread.
                            if (data.getParams() != null) {
                                String type = data.getParams().get("type");
                                //0:没有视频或照片；1:有
                                if ("0".equals(type)) {
                                    ToastUtil.show(App.getInstance(), getString(R.string.device_no_media_files));
                                } else {
                                    String path = data.getParams().get("path");
                                    if (!TextUtils.isEmpty(path)) {
                                        int cameraType = checkCameraType(path);
                                        if (cameraType == mApplication.getDeviceSettingInfo().getCameraType()) {
                                            String ip = ClientManager.getClient().getConnectedIP();
                                            String url = AppUtils.formatUrl(ip, 8080, path);
                                            LogUtil.w("url=" + url);
                                            HttpManager.downloadFile(url, new Callback() {
                                                @Override
                                                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                                                    LogUtil.e(tag, "Error:" + e.getMessage());
                                                }

                                                @Override
                                                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                                                    LogUtil.i("onResponse code = " + response.code());
                                                    if (response.code() == 200) {
                                                        ResponseBody body = response.body();
                                                        if (body != null) {
                                                            String content = new String(body.bytes());
                                                            LogUtil.w("content length : " + content.length());
                                                            if (!TextUtils.isEmpty(content)) {
                                                                txtContent = content;
                                                                tryToParseData(content);
                                                            }
                                                        }
                                                    }
                                                    // The response is closed after the body has been
                                                    // read, whatever the status code.
                                                    response.close();
                                                }
                                            });
                                        }

                                    }
                                }

                            }
                            break;
                        case "MULTI_COVER_FIGURE":
                            if (data.getParams() != null) {
                                LogUtil.w("-MULTI_VIDEO_COVER- result=" + data.getParams());
                                String ret = data.getParams().get("status");
                                // Status "0" means the device is ready to send covers, so a
                                // connection is opened on port 2226 and onFrame receives each
                                // cover.
                                if ("0".equals(ret)) {
                                    if (mVideoThumbnail == null) {
                                        mVideoThumbnail = ThumbnailManager.getInstance();
                                    }
                                    LogUtil.i("-MULTI_VIDEO_COVER- create socket!");
                                    mVideoThumbnail.create(2226, ClientManager.getClient().getConnectedIP());
                                    mVideoThumbnail.setOnFrameListener(VideoFragment.this);
                                }
                            }
                            break;
                        case "RT_TALK_CTL":
                            if (data.getParams() != null) {
                                // Status "1" means the intercom is on. Microphone recording
                                // starts, and only when startRecord returns 1 is the intercom
                                // sender set up; onRecord then passes the audio chunks to it. Any
                                // other status stops both recording and sending.
                                isRtVoiceOpen = "1".equals(data.getParams().get("status"));
                                if (isRtVoiceOpen) {
                                    if (mAudioManager == null) {
                                        mAudioManager = AudioRecordManager.getInstance();
                                        mAudioManager.setRecordListener(VideoFragment.this);
                                    }
                                    int ret = mAudioManager.startRecord();
                                    switch (ret) {
                                        case 1://录音成功
                                            intercomManager = IntercomManager.getInstance(ClientManager.getClient().getConnectedIP());
                                            intercomManager.initSendThread();
                                            intercomManager.setOnSocketErrorListener(VideoFragment.this);
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    //停止录音
                                    if (mAudioManager != null) {
                                        mAudioManager.stopRecord();
                                    }
                                    if (intercomManager != null) {
                                        intercomManager.stopSendDataThread();
                                    }
                                }
                                handlerRTVoiceUI();
                            }
                            break;
                        case "VIDEO_CYC_SAVEFILE":
                            if (data.getParams() != null) {
                                boolean result = "1".equals(data.getParams().get("status"));
                                LogUtil.w("cyc save video : " + result);
                                if (!result) {
                                    ToastUtil.show(App.getInstance(), getString(R.string.cyc_save_video_failed));
                                }
                            }
                            break;
                        // Status "1" marks recording as started. If both the record level and the
                        // stream level are 2, the stream is lowered to level 1 through
                        // switchStreamResolution; any other status marks recording as stopped. The
                        // indicator is updated in either case.
                        case "VIDEO_CTRL":
                            if (data.getParams() != null) {
                                String state = data.getParams().get("status");

                                // 1:开启录像 0:关闭录像
                                if (!TextUtils.isEmpty(state)) {
                                    boolean isRecord = "1".equals(state);
                                    if (isRecord) {
                                        recordStatus = 1;

                                        int currentRecordLevel = getCameraLevel(mApplication.getDeviceSettingInfo().getCameraType());
                                        int currentStreamLevel = AppUtils.getStreamResolutionLevel();
                                        if (currentRecordLevel == 2 &&
                                                currentStreamLevel == 2) {
                                            switchStreamResolution(1);
                                        }

                                    } else {
                                        recordStatus = 2;
                                    }

                                    if (isPrepareToSetParam && isAdjustResolution) {
                                        isPrepareToSetParam = false;
                                        LogUtil.w("adjust resolution step 005.");
                                        if ("1".equals(mApplication.getDeviceDesc().getDevice_type())) {
                                            setVideoParams();
                                        }
                                    }

                                    handlerVideoUI();

                                    LogUtil.w("state=" + state + ", " + "dir=" + data.getParams().get("path"));
                                }
                            }
                            break;
                        case "VIDEO_FINISH":
                            if (data.getParams() != null) {
                                String videoState = data.getParams().get("status");
                                // 1:开始录像 0:录像完成
                                boolean isRecording = "1".equals(videoState);
                                if (isRecording) {
                                    recordStatus = 1;
                                } else {
                                    recordStatus = 2;
                                }
                                String desc = data.getParams().get("desc");
                                if (!TextUtils.isEmpty(desc)) {
                                    // Every backslash is removed before parsing, so an escaped
                                    // {\"a\":1} becomes {"a":1}.
                                    desc = desc.replaceAll("\\\\", "");
                                    LogUtil.w("-VIDEO_FINISH- desc = " + desc);
                                    FileInfo fileInfo = JSonManager.parseFileInfo(desc);
                                    if (fileInfo != null) {
                                        if (totalList == null) {
                                            totalList = new ArrayList<>();
                                        }
                                        // In the file's own camera type, "1" means rear (2) and
                                        // anything else means front (1). Only files of the
                                        // selected camera are added, and the cache is rebuilt from
                                        // the list so that a later load with arg1 0 parses the
                                        // updated list.
                                        int cameraType = "1".equals(fileInfo.getCameraType()) ? 2 : 1;
                                        if (cameraType == mApplication.getDeviceSettingInfo().getCameraType()) {
                                            totalList.add(fileInfo);
                                            txtContent = JSonManager.convertJson(totalList);
                                            updateDeviceFileList();
                                        }
                                    }
                                }
                            }
                            break;
                        // Plays the shutter sound, queues a download with op 163 when the photo is
                        // not already stored locally, and adds the photo to the list if it belongs
                        // to the selected camera. Duplicates are detected through FileInfo's
                        // equals.
                        case "PHOTO_CTRL":
                            if (data.getParams() != null) {
                                shootSound();
                                String photoDesc = data.getParams().get("desc");
                                if (!TextUtils.isEmpty(photoDesc)) {
                                    photoDesc = photoDesc.replaceAll("\\\\", "");
                                    LogUtil.w("-PHOTO_CTRL- photoDesc = " + photoDesc);
                                    FileInfo fileInfo = JSonManager.parseFileInfo(photoDesc);
                                    if (fileInfo != null) {

                                        if (mApplication.getUUID() != null && TextUtils.isEmpty(downloadDir)) {
                                            downloadDir = AppUtils.splicingFilePath(mApplication.getAppName(),
                                                    mApplication.getUUID(), AppUtils.checkCameraDir(fileInfo), "Download");
                                        }
                                        String savePath = downloadDir + File.separator + AppUtils.getDownloadFilename(fileInfo);
                                        if (!AppUtils.checkFileExist(savePath)) {
                                            fileOp = 163;
                                            handlerTaskList(fileInfo);
                                        }

                                        if (totalList == null) {
                                            totalList = new ArrayList<>();
                                        }
                                        int cameraType = "1".equals(fileInfo.getCameraType()) ? 2 : 1;
                                        if (!totalList.contains(fileInfo)) {
                                            if (cameraType == mApplication.getDeviceSettingInfo().getCameraType()) {
                                                totalList.add(fileInfo);
                                                txtContent = JSonManager.convertJson(totalList);
                                                updateDeviceFileList();
                                            }
                                        }
                                    }
                                }

                            }
                            break;
                        // Removes the deleted file, found by its exact path. The cache and the
                        // display list are rebuilt only when something was actually removed.
                        case "FILES_DELETE":
                            if (data.getParams() != null) {
                                String delPath = data.getParams().get("path");
                                if (!TextUtils.isEmpty(delPath)) {
                                    FileInfo fileInfo = findFileInfo(delPath);
                                    if (fileInfo != null && totalList != null) {
                                        if (totalList.remove(fileInfo)) {
                                            txtContent = JSonManager.convertJson(totalList);
                                            updateDeviceFileList();
                                        }
                                    }
                                }
                            }
                            break;
                        case "SD_STATUS":
                            if (data.getParams() != null) {
                                boolean ret = "1".equals(data.getParams().get("online"));

                                // When a card comes back after being marked removed, the local
                                // recorder is closed, since local recording is only used without a
                                // card. The list is then reloaded with arg1 1.
                                if (ret && isTakeCardOff) {//插卡
                                    isTakeCardOff = false;
                                    if (mRecordVideo != null) {
                                        mRecordVideo.close();
                                        mRecordVideo = null;
                                    }
                                    if (mHandler != null) {
                                        mHandler.sendMessage(mHandler.obtainMessage(MSG_LOAD_DEV_THUMBS, 1, 0));
                                    }
                                } else {//拔卡
                                    txtContent = null;
                                    if (totalList != null) {
                                        totalList.clear();
                                    }
                                    isTakeCardOff = true;
                                }
                            }
                            break;
                        case "VIDEO_BUMPING":
                            if (data.getParams() != null) {

                                String width = data.getParams().get("w");
                                String height = data.getParams().get("h");
                                String fps = data.getParams().get("fps");
                                String duration = data.getParams().get("t");
                                // Only when all four values are present is the live stream closed.
                                if (!TextUtils.isEmpty(width) &&
                                        !TextUtils.isEmpty(height) &&
                                        !TextUtils.isEmpty(fps) &&
                                        !TextUtils.isEmpty(duration)) {

                                    if (isRTPlaying) {
                                        closeRTS();
                                    }

                                }
                            }
                            break;
                        case "PULL_VIDEO_STATUS":
                            if (data.getParams() != null) {
                                LogUtil.w("PULL_VIDEO_STATUS >>>>>>>>>>>>>>>>>>>>>>>");
                                if (mHandler != null) {
                                    // Runs 100 ms later. Without a rear view, a rear stream that
                                    // is playing is closed and reopened 250 ms after that, and the
                                    // settings are then synced. If the close has not been
                                    // confirmed by then, openRTS finds isRTPlaying still set and
                                    // returns.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!mApplication.getDeviceSettingInfo().isExistRearView()) {
                                                LogUtil.w("is playing " + isRTPlaying + ", mCameraType=" + mCameraType);
                                                if (isRTPlaying && mCameraType == 2) {
                                                    closeRTS();
                                                    if (mHandler != null) {
                                                        mHandler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                openRTS();
                                                            }
                                                        }, 250);
                                                    }
                                                }
                                            }
                                            syncDeviceState();
                                        }
                                    }, 100);
                                }
                            }
                            break;
                        case "VIDEO_PARAM":
                        case "PULL_VIDEO_PARAM":
                            // Only acts during a resolution change. On devices that support
                            // bumping, it records the new level from the reported size, reopens a
                            // stream that was playing and restarts a recording that was running.
                            // Other devices send MSG_TAKE_VIDEO immediately unless recordStatus is
                            // 1.
                            if (data.getParams() != null && isAdjustResolution) {
                                LogUtil.w("adjust resolution step 004-1.");
                                if (mApplication.getDeviceDesc().isSupport_bumping()) {
                                    int width = 0, height = 0;
                                    String swidth = data.getParams().get("w");
                                    String sheight = data.getParams().get("h");
                                    if (!TextUtils.isEmpty(swidth) && TextUtils.isDigitsOnly(swidth)) {
                                        width = Integer.valueOf(swidth);
                                    }
                                    if (!TextUtils.isEmpty(sheight) && TextUtils.isDigitsOnly(sheight)) {
                                        height = Integer.valueOf(sheight);
                                    }
                                    updateResolutionUI(false, width, height);
                                    if (isLastPlaying) {
                                        isLastPlaying = false;
                                        openRTS();
                                    }
                                    if (mLastRecordStatus == 1) {
                                        mLastRecordStatus = -1;
                                        if (mHandler != null) {//重新打开视频
                                            mHandler.removeMessages(MSG_TAKE_VIDEO);
                                            mHandler.sendEmptyMessageDelayed(MSG_TAKE_VIDEO, DELAY_TIME);
                                        }
                                    }
                                } else {
                                    if (recordStatus != 1) {//1：正在录像中
                                        if (mHandler != null) {
                                            mHandler.sendEmptyMessage(MSG_TAKE_VIDEO);
                                        }
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                // The rear camera is offline, so the settings fall back to the front camera and
                // the list is reloaded if that changes the camera shown.
                case 15:
                    ToastUtil.show(App.getInstance(), getString(R.string.rear_camera_offline));
                    App.getInstance().getDeviceSettingInfo().setCameraType(1);
                    rotateDeviceMsgLayout();
                    break;
                case 16:
                    App.getInstance().getDeviceSettingInfo().setCameraType(1);
                    ToastUtil.show(App.getInstance(), getString(R.string.rear_camera_not_supported));
                    rotateDeviceMsgLayout();
                    break;
                case 17:
                    // The stream is torn down locally and marked as stopped without sending a
                    // close request.
                    if (isRTPlaying) {
                        isRTPlaying = false;
                        stopPlayRT();
                    }
                    break;
                default:
                    switch (topic) {
                        case "MULTI_COVER_FIGURE":
                            LogUtil.e(tag, "data : " + data.toString());
                            if (mVideoThumbnail != null) {
                                LogUtil.i("mVideoThumbnail close - 000");
                                mVideoThumbnail.close();

                                // When a cover request fails with error type 4, the open cover
                                // connection is closed and the file list is loaded again after 100
                                // ms from the cache (arg1 0). That sends a fresh cover request for
                                // the files that still lack thumbnails.
                                if (4 == data.getErrorType()) {
                                    if (mHandler != null) {
                                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_LOAD_DEV_THUMBS, 0, 0), 100);
                                    }
                                }
                            }
                            break;
                        case "VIDEO_CYC_SAVEFILE":
                            LogUtil.w("CYC SAVE VIDEO failed, reason : " + Code.getCodeDescription(data.getErrorType()));
                            ToastUtil.show(App.getInstance(), getString(R.string.cyc_save_video_failed));
                            break;
                        default:
                            break;
                    }
                    LogUtil.e(tag, Code.getCodeDescription(data.getErrorType()));
                    break;
            }

        }
    };

    /**
     * Returns the first entry of totalList whose path matches exactly. It returns null for an
     * empty path, a missing list or no match.
     */
    private FileInfo findFileInfo(String path) {

        FileInfo fileInfo = null;
        if (!TextUtils.isEmpty(path) && totalList != null) {
            for (FileInfo info : totalList) {
                if (path.equals(info.getPath())) {
                    fileInfo = info;
                    break;
                }
            }
        }

        return fileInfo;
    }

    /**
     * Plays the shutter sound only when the alarm stream volume is not zero. Each MediaPlayer
     * stops and releases itself when playback completes.
     */
    private void shootSound() {
        if (getActivity() == null) return;

        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        int volume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        LogUtil.i("volume=:" + volume);
        if (volume != 0) {
            final MediaPlayer mediaPlayer = MediaPlayer.create(getActivity(), R.raw.camera_click);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mp != null) {
                        mp.stop();
                        mp.release();
                    }
                }
            });
            mediaPlayer.start();
        }
    }

    /**
     * Any player error closes the stream. Error −10000 is dropped without a dialog; every other
     * error shows a dialog whose OK button dismisses it and goes back. Returning true tells the
     * player that the error has been handled.
     */
    private IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int framework_err, int impl_err) {
            closeRTS();
            LogUtil.e(tag, "Error: framework_err=" + framework_err + ",impl_err=" + impl_err);
            switch (framework_err) {
                case -10000:
                    break;
                default:
                    mErrorDialog = NotifyDialog.newInstance(R.string.dialog_tips,
                            R.string.fail_to_play, R.string.dialog_ok, new NotifyDialog.OnConfirmClickListener() {
                                @Override
                                public void onClick() {
                                    mErrorDialog.dismiss();
                                    getActivity().onBackPressed();
                                }
                            });
                    mErrorDialog.show(getActivity().getSupportFragmentManager(), "ViewDialog");
                    break;
            }
            return true;
        }
    };

    /**
     * Reloads the file list with arg1 1 when the camera in the settings differs from mCameraType,
     * and takes on the new camera first. The local isSwitchCamera only records that difference and
     * does not change the field of the same name.
     */
    private void rotateDeviceMsgLayout() {
        boolean isSwitchCamera = false;
        int cameraType = mApplication.getDeviceSettingInfo().getCameraType();
        if (mCameraType != cameraType) {
            isSwitchCamera = true;
        }

        if (isSwitchCamera) {
            mCameraType = cameraType;
            if (mHandler != null) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_LOAD_DEV_THUMBS, 1, 0));
            }
        }
    }

    /**
     * Clears the camera-switch flag on the handler's thread. onStateChanged posts it once the
     * stream reports state 1 or 2.
     */
    private Runnable dismissDialogRunnable = new Runnable() {
        @Override
        public void run() {
            isSwitchCamera = false;
        }
    };

    /**
     * Runs from onResume: it refreshes the label, pulls the state from the settings, and closes
     * the progress dialog if a stream is already playing.
     */
    private Runnable updateUIFromDev = new Runnable() {
        @Override
        public void run() {
            //更新设备信息
            updateDeviceMsg();
            syncDeviceState();
            if (isRTPlaying) {
                stopProgressDialog();
            }
        }
    };

    /**
     * Returns the saved resolution level of the rear camera when cameraType is 2, otherwise of the
     * front camera. Without settings it returns 1.
     */
    private int getCameraLevel(int cameraType) {
        int level = 1;
        DeviceSettingInfo settingInfo = App.getInstance().getDeviceSettingInfo();
        if (settingInfo != null) {
            if (cameraType == 2) {
                level = settingInfo.getRearLevel();
            } else {
                level = settingInfo.getFrontLevel();
            }
        }
        return level;
    }

    /**
     * Returns the rear or front frame rate in the same way, or 30 when there are no settings.
     */
    private int getVideoRate(int cameraType) {
        int rate = 30;
        DeviceSettingInfo settingInfo = App.getInstance().getDeviceSettingInfo();
        if (settingInfo != null) {
            if (cameraType == 2) {
                rate = settingInfo.getRearRate();
            } else {
                rate = settingInfo.getFrontRate();
            }
        }
        return rate;
    }

    /**
     * Returns the device description's video type, or 1 when no description is known. It is used
     * for the open request and for the relay.
     */
    private int getRtsFormat() {
        int format = 1;
        DeviceDesc deviceDesc = App.getInstance().getDeviceDesc();
        if (deviceDesc != null) {
            format = deviceDesc.getVideoType();
        }
        return format;
    }

    /**
     * Handles broadcasts about projection state, card format, emergency recording and language.
     * Broadcasts that arrive after the fragment has left its activity are ignored.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (context == null || TextUtils.isEmpty(action) || getActivity() == null)
                return;

            switch (action) {
                case "com.jieli.dv.running2_projection_status":
                    boolean isOpen = intent.getBooleanExtra("projection_status", false);
                    if (isOpen != isProjection) {
                        isProjection = isOpen;
                        handlerProjectionUI();
                    }
                    break;
                case "com.jieli.dv.running2_format_sdcard":
                    txtContent = null;
                    if (totalList != null) {
                        totalList.clear();
                    }
                    break;
                case "com.jieli.dv.running2_emergency_video_state":
                    int videoState = intent.getIntExtra("video_state", -1);
                    int errorCode = intent.getIntExtra("error_code", -1);
                    // With no error, emergency state 1 closes a playing stream and state 3 reopens
                    // it after 300 ms. With any error code the stream is reopened after 300 ms.
                    if (errorCode == -1) {
                        switch (videoState) {
                            case 1:
                                if (isRTPlaying) {
                                    closeRTS();
                                }
                                break;
                            case 3:
                                if (mHandler != null) {
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            openRTS();
                                        }
                                    }, 300);
                                }
                                break;
                        }
                    } else {
                        if (mHandler != null) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    openRTS();
                                }
                            }, 300);
                        }
                    }
                    break;
                case "com.jieli.dv.running2_language_change"://语言切换
                    updateTextView();
                    break;
            }
        }
    }


    /**
     * Passes each recorded microphone chunk to the intercom sender, if one exists.
     */
    @Override
    public void onRecord(byte[] data, int dB) {
        if (data != null && intercomManager != null) {
            intercomManager.writeData(data);
        }
    }

    /**
     * Stops sending at once. The voice flag and its UI are changed through mHandler, so they are
     * updated on the handler's thread.
     */
    @Override
    public void onError(int code) {
        if (intercomManager != null) {
            intercomManager.stopSendDataThread();
        }
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    isRtVoiceOpen = false;
                    handlerRTVoiceUI();
                }
            });
        }
    }

    /**
     * Each video frame goes to the local recorder and the snapshot capture when their flags are
     * set, then to the decoder, and last to the relay server that the player reads from. Audio
     * goes only to the recorder.
     */
    private OnRealTimeListener realtimePlayerListener = new OnRealTimeListener() {
        @Override
        public void onVideo(int type, int channel, byte[] data, long sequence, long timestamp) {
            if (mRecordVideo != null && isRecordPrepared) {
                if (!mRecordVideo.write(type, data)) {
                    LogUtil.e(tag, "Write video failed");
                }
            }
            if (mVideoCapture != null && isCapturePrepared) {
                mVideoCapture.capture(data);
            }
            // Read once: onPause drops the decoder on the main thread.
            DvrDecode decode = dvrDecode;
            if (data != null && decode != null) {
                decode.startVideoDecode(data);
            }
            if (mServer != null) mServer.writeVideo(data);
        }

        @Override
        public void onAudio(int type, int channel, byte[] data, long sequence, long timestamp) {
            if (mRecordVideo != null && isRecordPrepared) {
                if (!mRecordVideo.write(type, data)) {
                    LogUtil.e(tag, "Write audio failed");
                }
            }
        }

        // States 1 and 2 end a camera switch. State 5 closes the local recorder.
        @Override
        public void onStateChanged(int state) {
            LogUtil.e(tag, "onStateChanged:state=" + state);
            switch (state) {
                case 1:
                case 2:
                    if (isSwitchCamera) {
                        if (mHandler != null) {
                            mHandler.removeCallbacks(dismissDialogRunnable);
                            mHandler.post(dismissDialogRunnable);
                        }
                        isSwitchCamera = false;
                    }
                    break;
                case 5:
                    if (mRecordVideo != null) {
                        mRecordVideo.close();
                        mRecordVideo = null;
                    }
                    break;
            }
        }

        // Any stream error closes the progress dialog and tears the stream down through closeRTS.
        @Override
        public void onError(int code, String message) {
            LogUtil.e(tag, "code=" + code + ", message=" + message);
            stopProgressDialog();
            closeRTS();
        }

    };

    /**
     * Closes the progress dialog once the player has rendered its first video frame. Returning
     * false leaves the event for other handling.
     */
    private IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    //渲染成功-关闭等待框
                    stopProgressDialog();
                    break;
            }
            return false;
        }
    };

    /**
     * 页面状态刷新
     * 比如录像状态
     */
    private void syncDeviceState() {
        DeviceSettingInfo deviceSettingInfo = mApplication.getDeviceSettingInfo();
        if (deviceSettingInfo != null) {
            if (recordStatus != deviceSettingInfo.getRecordState()) {
                recordStatus = deviceSettingInfo.getRecordState();
                handlerVideoUI();
            }
            if (isProjection != deviceSettingInfo.isOpenProjection()) {
                isProjection = deviceSettingInfo.isOpenProjection();
                handlerProjectionUI();
            }
            if (isRtVoiceOpen != deviceSettingInfo.isRTVoice()) {
                isRtVoiceOpen = deviceSettingInfo.isRTVoice();
                handlerRTVoiceUI();

            }

            if (deviceSettingInfo.isExistRearView()) {
            }

            if (mCameraType != deviceSettingInfo.getCameraType()) {
                mCameraType = deviceSettingInfo.getCameraType();
                updateDeviceMsg();
                if (mHandler != null) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_LOAD_DEV_THUMBS, 1, 0));
                }
            }

            if (!mApplication.isSdcardExist()) {
                txtContent = null;
                if (totalList != null) {
                    totalList.clear();
                }
                isTakeCardOff = true;
            }
        }
    }

    /**
     * During a resolution change, maps the reported size to a level through
     * AppUtils.adjustRtsResolution. It compares that level with the selected camera's level and
     * stores it as the rear or front level. The change ends here in every case, even when the
     * level is unchanged.
     */
    private void updateResolutionUI(boolean isRearCamera, int width, int height) {
        if (isAdjustResolution) {
            LogUtil.w("adjust resolution step 006. isRear " + isRearCamera + ", w " + width + ", h " + height);
            int rtsLevel = AppUtils.adjustRtsResolution(width, height);
            if (rtsLevel != getCameraLevel(mApplication.getDeviceSettingInfo().getCameraType())) {
                if (isRearCamera) {
                    mApplication.getDeviceSettingInfo().setRearLevel(rtsLevel);
                } else {
                    mApplication.getDeviceSettingInfo().setFrontLevel(rtsLevel);
                }
            }
            isAdjustResolution = false;
        }
    }

}
