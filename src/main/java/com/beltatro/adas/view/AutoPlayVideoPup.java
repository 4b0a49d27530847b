/*
 * Shows a dialog that plays a list of video URLs one after another in a VideoView, sending the
 * app's header map with each request. onCreate starts the first URL and installs a completion
 * listener that moves playIndex forward and starts the next URL with a fresh MediaController.
 * After the last URL it dismisses the dialog and shows a toast. An empty list loads nothing and
 * attaches no listener.
 */
package com.beltatro.adas.view;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.norvatra.utils.CommonUtils;
import com.beltatro.adas.App;
import com.beltatro.adas.R;

import java.util.List;

public class AutoPlayVideoPup extends Dialog {
    private Context mContext = null;
    private VideoView videoView;
    /**
     * Starts at 0 and is only moved forward by the completion listener; nothing resets it.
     */
    private int playIndex = 0;
    private List<String> urlList;

    public AutoPlayVideoPup(Context context, List<String> urlList) {
        super(context, R.style.MyDialog);// 这里是定义主题的样式
        mContext = context;
        // Kept by reference, so the listener reads its size and items at each completion rather
        // than at construction.
        this.urlList = urlList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST); //很重要
        setContentView(R.layout.video_play_dialog);
        // Together with the next line, the user can close the dialog, which is the only way out
        // when the list is empty.
        this.setCancelable(true);  //点击其他区域对话框会消失
        this.setCanceledOnTouchOutside(true);
        videoView = this.findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(mContext);
        videoView.setMediaController(mediaController);

        Uri uri = null;
        // Without this guard, get(0) would throw on an empty list.
        if (!urlList.isEmpty()) {
            uri = Uri.parse(urlList.get(playIndex));
            videoView.setVideoURI(uri, CommonUtils.getHeaderMap(App.getInstance()));
            videoView.start();
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // With three URLs, completions 1 and 2 start urlList[1] and urlList[2]; the
                    // third makes playIndex equal 3, dismisses the dialog and shows the toast.
                    playIndex++;
                    if (playIndex < urlList.size()) {
                        videoView.setVideoURI(Uri.parse(urlList.get(playIndex)), CommonUtils.getHeaderMap(App.getInstance()));
                        MediaController mediaController = new MediaController(mContext);
                        videoView.setMediaController(mediaController);
                        videoView.start();
                    }
                    // The equality matches only once, right after the last URL finishes, so
                    // dismiss and the toast run a single time.
                    if (playIndex == urlList.size()) {
                        dismiss();
                        Toast.makeText(mContext, "播放完成了", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }


    }
}
