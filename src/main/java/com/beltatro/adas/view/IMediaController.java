/*
 * Contract for a media control bar: showing and hiding with optional timeout, anchoring to a view,
 * enabling, and binding a MediaPlayerControl.
 */
package com.beltatro.adas.view;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {
    /**
     * 显示工具栏按钮
     */
    void showOnce(View view);

    /**
     * 设置源view
     */
    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    void hide();

    boolean isShowing();

    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void show();

    void show(int timeout);
}
