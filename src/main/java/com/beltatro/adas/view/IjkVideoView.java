/*
 * Plays a URI through an IjkMediaPlayer and renders the pictures itself. openVideo builds a fresh
 * player whose info and error callbacks go to the listeners held by the view, and whose decoded
 * frames land in mFrame for onDraw. mTargetPlaying remembers a start request, so a player opened
 * later starts at once. Listeners are read at each callback, but the real-time flag only when a
 * player is built, so it applies from the next setVideoURI.
 */
package com.beltatro.adas.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.norvatra.utils.LogUtil;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video view over the ijk player: opens the given address, starts playing and draws each picture
 * the player decodes, fitted to the view by the aspect-ratio mode. In real-time mode the player
 * shows each frame as soon as it arrives. Playing on in the background is not offered.
 */
public class IjkVideoView extends FrameLayout {

    /**
     * onDraw treats any value other than AR_ASPECT_FILL_PARENT and AR_MATCH_PARENT as this fit
     * mode.
     */
    public static final int AR_ASPECT_FIT_PARENT = 0;
    public static final int AR_ASPECT_FILL_PARENT = 1;
    public static final int AR_MATCH_PARENT = 3;

    private Uri mUri;
    private IjkMediaPlayer mMediaPlayer;
    private IjkMediaPlayer mBackgroundPlayer;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private boolean mRealtime;
    /**
     * Whether the caller wants playback. Set by start; cleared by stopPlayback, release(true) and
     * a player error; read by openVideo.
     */
    private boolean mTargetPlaying;
    private int mAspectRatio = AR_ASPECT_FIT_PARENT;
    /**
     * Latest decoded picture. Replaced by the frame listener and cleared only by release(true).
     */
    private Bitmap mFrame;
    private final Rect mSrc = new Rect();
    private final Rect mDst = new Rect();
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public IjkVideoView(Context context) {
        super(context);
        // FrameLayout skips onDraw by default; without this no frame would be drawn.
        setWillNotDraw(false);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public void setAspectRatio(int aspectRatio) {
        mAspectRatio = aspectRatio;
        invalidate();
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setRealtime(boolean realtime) {
        mRealtime = realtime;
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        openVideo();
    }

    private void openVideo() {
        if (mUri == null) return;
        // Frees the previous player but keeps mTargetPlaying and the last frame. The old picture
        // stays up until the new player delivers one, and playback resumes if it was requested.
        release(false);
        final IjkMediaPlayer player = new IjkMediaPlayer();
        if (mRealtime) {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
        }
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                mTargetPlaying = false;
                return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
            }
        });
        player.setOnVideoFrameListener(new IjkMediaPlayer.OnVideoFrameListener() {
            @Override
            public void onVideoFrame(IMediaPlayer mp, Bitmap frame) {
                // Frames from a player that has since been replaced or released are ignored,
                // because mMediaPlayer no longer points at it.
                if (mp == mMediaPlayer) {
                    mFrame = frame;
                    invalidate();
                }
            }
        });
        try {
            player.setDataSource(mUri.toString());
        } catch (IOException e) {
            // On an address the player cannot open, the player is freed and never stored. The
            // error listener gets MEDIA_ERROR_UNKNOWN with MEDIA_ERROR_IO as extra.
            LogUtil.e("Unable to open " + mUri + ": " + e.getMessage());
            player.release();
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, IMediaPlayer.MEDIA_ERROR_IO);
            }
            return;
        }
        // Stored only after the data source is accepted, so mMediaPlayer stays null after a failed
        // open.
        mMediaPlayer = player;
        player.prepareAsync();
        // Starts the new player when start was called before it existed, e.g. before setVideoURI
        // or across a reopen.
        if (mTargetPlaying) {
            player.start();
        }
    }

    public void start() {
        mTargetPlaying = true;
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mTargetPlaying = false;
    }

    /**
     * With false, it only frees the player. With true, it also forgets the play request and blanks
     * the picture.
     */
    public void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (clearTargetState) {
            mTargetPlaying = false;
            mFrame = null;
            invalidate();
        }
    }

    public boolean isBackgroundPlayEnabled() {
        return false;
    }

    /**
     * Keeps the player going without drawing it.
     */
    public void enterBackground() {
        // Detaching the frame listener stops drawing. Clearing mMediaPlayer means start,
        // isPlaying, stopPlayback and release no longer reach this player.
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnVideoFrameListener(null);
            mBackgroundPlayer = mMediaPlayer;
            mMediaPlayer = null;
        }
    }

    public void stopBackgroundPlay() {
        if (mBackgroundPlayer != null) {
            mBackgroundPlayer.release();
            mBackgroundPlayer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap frame = mFrame;
        // A recycled bitmap cannot be drawn, so nothing is painted until a new frame arrives.
        if (frame == null || frame.isRecycled()) return;
        int vw = getWidth(), vh = getHeight(), fw = frame.getWidth(), fh = frame.getHeight();
        if (vw <= 0 || vh <= 0 || fw <= 0 || fh <= 0) return;
        mSrc.set(0, 0, fw, fh);
        if (mAspectRatio == AR_MATCH_PARENT) {
            mDst.set(0, 0, vw, vh);
        } else {
            // Fill takes the larger ratio and crops; fit takes the smaller and leaves bars. For a
            // 1280×720 frame in a 1000×1000 view, fit scales by 0.78125 to 1000×563 with top 218,
            // and fill scales by about 1.389 to 1778×1000 with left −389.
            float scale = mAspectRatio == AR_ASPECT_FILL_PARENT
                    ? Math.max((float) vw / fw, (float) vh / fh) : Math.min((float) vw / fw, (float) vh / fh);
            int w = Math.round(fw * scale), h = Math.round(fh * scale);
            mDst.set((vw - w) / 2, (vh - h) / 2, (vw + w) / 2, (vh + h) / 2);
        }
        canvas.drawBitmap(frame, mSrc, mDst, mPaint);
    }
}
