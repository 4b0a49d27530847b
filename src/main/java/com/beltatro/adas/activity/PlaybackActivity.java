/*
 * Builds the screen in initView: a hidden player is placed above the list, rows are filled by a
 * CommonAdapter over the videos list, and the device is asked for its media list. The request has
 * two steps. tryToRequestMediaFiles only sends the command; the answer comes later as a
 * notification on onNotifyListener. That notification's path is then fetched over HTTP on port
 * 8080 and parsed by JSonManager. The filtered list replaces the contents of videos on the UI
 * thread, which is the only place videos is changed. onDestroy unregisters the listener before
 * releasing the player.
 */
package com.beltatro.adas.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norvatra.utils.LogUtil;
import com.beltatro.adas.R;
import com.beltatro.adas.adapter.CommonAdapter;
import com.beltatro.adas.bean.FileInfo;
import com.beltatro.adas.bean.ViewHolder;
import com.beltatro.adas.utils.AppUtils;
import com.beltatro.adas.utils.ClientManager;
import com.beltatro.adas.utils.HttpManager;
import com.beltatro.adas.utils.JSonManager;
import com.beltatro.adas.utils.OnCompletedListener;
import com.beltatro.adas.utils.ThumbLoader;
import com.beltatro.adas.view.IjkVideoView;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Playback: lists the recordings on the card of the connected device for the current camera,
 * newest first, with their saved covers, and plays the one tapped from the device.
 */
public class PlaybackActivity extends BaseActivity {

    private ListView lvFileList;
    private IjkVideoView mVideoView;
    private CommonAdapter<FileInfo> adapter;
    /**
     * Final, because the adapter keeps this same instance; new results are copied into it rather
     * than assigned.
     */
    private final List<FileInfo> videos = new ArrayList<>();
    /**
     * The topic the pending request waits for. It is set before the listener is registered, so the
     * first matching notification already finds it.
     */
    private String listTopic;

    @Override
    protected int getLayoutId() {
        return R.layout.activitty_file_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initBaseTitle(getString(R.string.playback));
        lvFileList = findViewById(R.id.id_lv_file_list);

        // The player sits above the list, 16:9, and shows once a recording is chosen.
        mVideoView = new IjkVideoView(this);
        // Stays hidden until play makes it visible, so the list fills the screen until a recording
        // is chosen.
        mVideoView.setVisibility(View.GONE);
        ViewGroup parent = (ViewGroup) lvFileList.getParent();
        // Inserting at the list's own index puts the player just above the list. The height is the
        // screen width times 9 / 16 in integer maths; for example, 1080 gives 9720 / 16 = 607.
        parent.addView(mVideoView, parent.indexOfChild(lvFileList), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.getScreenWidth(this) * 9 / 16));
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                showToast(getString(R.string.fail_to_play));
                // Returns true to mark the error as handled once the toast is shown.
                return true;
            }
        });

        adapter = new CommonAdapter<FileInfo>(this, videos, R.layout.file_list_item) {
            @Override
            public void convert(ViewHolder viewHolder, FileInfo item) {
                viewHolder.setText(R.id.tv_name_item_file_list, AppUtils.getDownloadFilename(item));
                // The second line reads the create time, two spaces, then the duration followed by
                // "s", for example "<time>  60s".
                viewHolder.setText(R.id.tv_path_item_file_list, item.getCreateTime() + "  " + item.getDuration() + "s");
                viewHolder.setImageBitmap(R.id.ivThumbnail_item_file_list, loadCover(item));
            }
        };
        lvFileList.setAdapter(adapter);
        lvFileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter shows videos in order with no header rows, so the tapped position
                // indexes the list directly.
                play(videos.get(position));
            }
        });

        requestFileList();
    }

    /**
     * The cover the live view saved for this video, if any.
     */
    private Bitmap loadCover(FileInfo info) {
        // The cover path is the app's storage folder for this app name, device UUID and camera
        // folder, plus a ".thumbnail" subfolder and the video's thumbnail name.
        String path = AppUtils.splicingFilePath(mApplication.getAppName(), mApplication.getUUID(),
                AppUtils.checkCameraDir(info), ".thumbnail") + File.separator + AppUtils.getVideoThumbName(info);
        // The memory cache is tried first. The file is decoded and cached only on a miss when it
        // exists on disk; otherwise the result is null.
        Bitmap bitmap = ThumbLoader.getInstance().getBitmap(path);
        if (bitmap == null && AppUtils.checkFileExist(path)) {
            bitmap = BitmapFactory.decodeFile(path);
            ThumbLoader.getInstance().addBitmap(path, bitmap);
        }
        return bitmap;
    }

    private void requestFileList() {
        // An empty IP means no device is connected. The method stops before registering the
        // listener or opening the dialog.
        if (TextUtils.isEmpty(ClientManager.getClient().getConnectedIP())) {
            showNetworkFailed();
            return;
        }
        if (!mApplication.isSdcardExist()) {
            showToast(getString(R.string.device_no_media_files));
            return;
        }
        int cameraType = mApplication.getDeviceSettingInfo().getCameraType();
        // A camera type of 2 picks the rear list; any other value, including the default 1, picks
        // the forward list.
        listTopic = cameraType == 2 ? "BEHIND_MEDIA_FILES_LIST" : "FORWARD_MEDIA_FILES_LIST";
        ClientManager.getClient().registerNotifyListener(onNotifyListener);
        startProgressDialog();
        ClientManager.getClient().tryToRequestMediaFiles(cameraType, new SendResponse() {
            @Override
            public void onResponse(Integer code) {
                // A code of 1 means the command went out, and the dialog then stays up until the
                // notification arrives. Any other code ends the wait here.
                if (code != 1) {
                    stopProgressDialog();
                    showNetworkFailed();
                }
            }
        });
    }

    private final OnNotifyListener onNotifyListener = new OnNotifyListener() {
        @Override
        public void onNotify(NotifyInfo data) {
            if (data == null || !TextUtils.equals(listTopic, data.getTopic())) return;
            // Params may be null, so path becomes null and the check below treats it as no files.
            String path = data.getParams() == null ? null : data.getParams().get("path");
            // The "type" lookup runs only after path was found non-empty, which means params is
            // non-null by then. An error type, a missing path, or a type of "0" all end with the
            // no-files toast.
            if (data.getErrorType() != 0 || TextUtils.isEmpty(path) || "0".equals(data.getParams().get("type"))) {
                stopProgressDialog();
                showToast(getString(R.string.device_no_media_files));
                return;
            }
            String url = AppUtils.formatUrl(ClientManager.getClient().getConnectedIP(), 8080, path);
            // OkHttp calls back on a background thread. That is why the UI work below goes through
            // stopProgressDialog, which posts itself, and runOnUiThread.
            HttpManager.downloadFile(url, new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    LogUtil.e("file list: " + e.getMessage());
                    stopProgressDialog();
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    ResponseBody body = response.body();
                    // A non-200 reply or a missing body leaves content null. The body is read in
                    // full before the response is closed.
                    String content = response.code() == 200 && body != null ? body.string() : null;
                    response.close();
                    JSonManager.getInstance().parseJSonData(content, new OnCompletedListener<Boolean>() {
                        @Override
                        public void onCompleted(Boolean state) {
                            final List<FileInfo> list = new ArrayList<>();
                            // A failed parse (state false) leaves list empty. The screen then
                            // clears and shows the no-files toast, rather than keeping old rows.
                            if (state) {
                                for (FileInfo info : JSonManager.getInstance().getInfoList()) {
                                    if (info.isVideo()) list.add(info);
                                }
                                // Sorts only the video entries, in place, before they are handed
                                // to the UI thread.
                                AppUtils.descSortWay(list);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopProgressDialog();
                                    // Clearing and refilling the same instance keeps the adapter's
                                    // reference valid, so notifyDataSetChanged is enough to
                                    // redraw.
                                    videos.clear();
                                    videos.addAll(list);
                                    adapter.notifyDataSetChanged();
                                    if (list.isEmpty()) {
                                        showToast(getString(R.string.device_no_media_files));
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }
    };

    private void play(FileInfo info) {
        String ip = ClientManager.getClient().getConnectedIP();
        if (TextUtils.isEmpty(ip)) {
            showNetworkFailed();
            return;
        }
        mVideoView.setVisibility(View.VISIBLE);
        // The URL has the same form as the list URL: the device IP, port 8080 and the entry's
        // path.
        mVideoView.setVideoURI(Uri.parse(AppUtils.formatUrl(ip, 8080, info.getPath())));
        mVideoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nothing restarts playback on resume, so after a pause the user must tap a recording
        // again.
        mVideoView.stopPlayback();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops late notifications from touching this screen while it is torn
        // down.
        ClientManager.getClient().unregisterNotifyListener(onNotifyListener);
        mVideoView.release(true);
        super.onDestroy();
    }
}
