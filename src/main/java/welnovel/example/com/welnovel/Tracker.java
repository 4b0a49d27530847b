/*
 * Wraps a native object tracker from the ai library and draws its current tracked boxes onto a
 * Canvas. The static block loads the library and registers the class once; the constructor creates
 * native state through jniInit, and release or finalization tears it down through jniDeInit.
 */
package welnovel.example.com.welnovel;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Keep;
import android.util.Log;

import java.util.LinkedList;

/**
 * 目标追踪器
 */
public class Tracker {

    private static final String TAG = "Tracker";

    static {
        // If loading fails the error is only logged, jniNativeClassInit is skipped, and later
        // native calls throw UnsatisfiedLinkError.
        try {
            System.loadLibrary("ai");
            jniNativeClassInit();
            Log.d(TAG, "jniNativeClassInit success");
        }
        catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "library not found");
        }
    }


    private final Paint boxPaint = new Paint();
    LinkedList<RectF> mRects;

    public Tracker() {
        mRects = new LinkedList<RectF>();

        jniInit();

        boxPaint.setColor(Color.GREEN);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(12.0f);
        boxPaint.setStrokeCap(Paint.Cap.ROUND);
        boxPaint.setStrokeJoin(Paint.Join.ROUND);
        boxPaint.setStrokeMiter(100);
    }

    public void release() {
        jniDeInit();
    }

    private native void jniDeInit();

    private native void jniInit();

    public native int jniInitRect(VisionDetRet[] dets);

    public native void jniUpdateImage(byte[] bytes, int width, int height);

    public native void jniHandleDetection(VisionDetRet[] dets);

    public native VisionDetRet[] jniGetTrackingRects();

    /**
     * Keep stops code shrinking from removing or renaming this method, which Java code calls only
     * from the static block.
     */
    @Keep
    private static native void jniNativeClassInit();

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        release();
    }

    public void draw(final Canvas canvas, Matrix mat) {
        VisionDetRet[] dets = jniGetTrackingRects();

        // Each box is mapped through mat before drawing; the corner radius is an eighth of the
        // shorter side, so an 80 by 40 box gets radius 5.
        for (VisionDetRet ret: dets){
            RectF rectF = new RectF(ret.getLeft(), ret.getTop(), ret.getRight(), ret.getBottom());
            mat.mapRect(rectF);
            float cornerSize = Math.min(rectF.width(), rectF.height()) / 8.0f;
            canvas.drawRoundRect(rectF, cornerSize, cornerSize, boxPaint);
        }
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it are visible through
     * mRects.
     */
    public void updateRects(final LinkedList<RectF> boxes) {
        this.mRects = boxes;
    }

    // 由本地代码读写的追踪器上下文句柄
    private long mNativeTrackerContext;
}
