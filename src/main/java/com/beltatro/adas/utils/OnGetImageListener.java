/*
 * Takes camera frames from an ImageReader, passes each frame's first plane to a native tracker,
 * and runs a detector on an RGB copy on a separate handler thread, drawing the tracker's boxes on
 * an overlay view. initialize must run before frames arrive: it copies the two model files out of
 * raw resources, builds the detector, tracker and upload queue, and registers the overlay draw
 * callback. For each frame, onImageAvailable converts YUV to ARGB, copies the result into a square
 * bitmap and posts a detection task, and mIsComputing drops new frames until that task ends. Each
 * non-empty detection goes to the tracker, and the annotated bitmap is saved as a PNG and queued
 * for upload. atomicTrackerFlag keeps the draw callback, frame updates, detection handoff and
 * deInitialize from using the tracker at the same moment.
 */
package com.beltatro.adas.utils;

import welnovel.example.com.welnovel.CameraDet;
import welnovel.example.com.welnovel.ImageUtils;
import welnovel.example.com.welnovel.Tracker;
import welnovel.example.com.welnovel.VisionDetRet;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.Image;
import android.media.ImageReader;
import android.os.Environment;
import android.os.Handler;
import android.os.Trace;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.norvatra.utils.LogUtil;
import com.beltatro.adas.R;
import com.beltatro.adas.net.trafficPlay.task.RxJavaBasedTaskQueue;
import com.beltatro.adas.net.trafficPlay.task.TaskQueue;
import com.beltatro.adas.net.trafficPlay.task.UploadEDogPicAsyncTask;
import com.beltatro.adas.view.OverlayView;
import com.beltatro.adas.view.TrasparentTitleView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class OnGetImageListener implements ImageReader.OnImageAvailableListener {

    private static final boolean SAVE_PREVIEW_BITMAP = false;
    private static final String TAG = "OnGetImageListener";

    private int mScreenRotation = 0;
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;
    /**
     * One byte array per image plane, allocated on the first frame at each plane buffer's capacity
     * and refilled on every later frame.
     */
    private byte[][] mYUVBytes;
    private int[] mRGBBytes = null;
    private Bitmap mRGBframeBitmap = null;
    private Bitmap mCroppedBitmap = null;

    /**
     * Volatile because the inference handler thread clears it while the ImageReader callback
     * thread reads and sets it.
     */
    private volatile boolean mIsComputing = false;
    private Handler mInferenceHandler;

    private static final int INPUT_SIZE = 224;
    private static final boolean MAINTAIN_ASPECT = false;
    private static final int cropWidth=640;
    private static final int cropHeight=240;
    private static final int cropSize=360;
    private Rect mSrcCrop;
    private Rect mDstCrop;

    private Context mContext;
    private TrasparentTitleView mTransparentTitleView;
    private int mSensorOrientation;
    private int mDisplayWidth;
    private int mDisplayHeight;
    private Matrix mFrameToCanvasMatrix;
    private Matrix mCropToFrameMatrix;
    /**
     * False until drawResizedBitmap has measured the screen and built the crop rects, which
     * happens on the first converted frame after each initialize.
     */
    private boolean mMatrixInit;

    private float mScaleX;
    private float mScaleY;

    private Paint mDetectionPaint;
    /**
     * A non-blocking guard on mTracker: each user takes it with compareAndSet(false, true) and
     * skips its tracker work when another holder has it, so draws, updates or detection handoffs
     * can be dropped but never wait.
     */
    private AtomicBoolean atomicTrackerFlag = new AtomicBoolean(false);
    private CameraDet mCameraDet;
    private Tracker mTracker;
    private boolean mBufferInit;
    private OverlayView trackingOverlay;


    private String lon;
    private String lat;
    private String location;
    private boolean isUpFinish;

    private TaskQueue taskQueue;
    /**
     * Holds every upload subscription so releaseTask can unsubscribe them together.
     */
    private List<Subscription> subscriptionList = new ArrayList<>();

    public void initialize(
            final Context context,
            final AssetManager assetManager,
            final TrasparentTitleView transparentTitleView,
            final OverlayView overlay,
            int cam_width,
            int cam_height,
            int displayWidth,
            int displayHeight,
            final Handler handler,
            String imei){
        this.mContext = context;
        this.mTransparentTitleView = transparentTitleView;
        this.mInferenceHandler = handler;
        this.trackingOverlay = overlay;

        this.mPreviewWidth = cam_width;
        this.mPreviewHeight = cam_height;
        this.mDisplayWidth = displayWidth;
        this.mDisplayHeight = displayHeight;
        // Forces onImageAvailable to allocate its buffers again on the next frame, at that frame's
        // real size.
        mBufferInit = false;


        String[] modelPaths = CameraDetConstants.getCameraModelPath();

        // The models are copied first so the files exist at the paths that CameraDet receives on
        // the next line.
        FileUtils.copyFileFromRawToOthers(mContext,R.raw.camera_back,modelPaths[0]);
        FileUtils.copyFileFromRawToOthers(mContext,R.raw.camera_front,modelPaths[1]);

        mCameraDet = new CameraDet(CameraDetConstants.getCameraModelPath(),imei);
        mTracker= new Tracker();
        taskQueue = new RxJavaBasedTaskQueue();

        mDetectionPaint = new Paint();
        mDetectionPaint.setColor( Color.GREEN );
        mDetectionPaint.setStrokeWidth( 8 );
        mDetectionPaint.setStyle( Paint.Style.STROKE );

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        mSensorOrientation = display.getRotation();
        // Must follow the rotation read just above, because the frame-to-canvas matrix is built
        // from mSensorOrientation.
        setDisplayWidthAndHeight(displayWidth,displayHeight);

        trackingOverlay.addCallback(
                new OverlayView.DrawCallback() {
                    @Override
                    public void drawCallback(final Canvas canvas) {
                        // If a frame update or detection handoff holds the flag, this draw is
                        // skipped, and the next postInvalidate triggers another try.
                        if (atomicTrackerFlag.compareAndSet(false,true)) {
                            mTracker.draw(canvas,mFrameToCanvasMatrix);
                            atomicTrackerFlag.compareAndSet(true,false);
                        }
                    }
                });
        // deInitialize leaves the flag set so the released tracker stays locked out, so a repeat
        // initialize must clear it before the new tracker can be used.
        atomicTrackerFlag.set(false);
        mMatrixInit = false;
    }

    public void  deInitialize() {
        // Holds the same monitor as the detect call, so the detector is never released during a
        // detection. The tracker flag is taken once no draw, image update or detection handoff
        // holds it, and kept, so none of them reaches the tracker during or after its release.
        synchronized (OnGetImageListener.this) {
            if (mCameraDet != null) {
                mCameraDet.release();
            }
            if (mTracker != null) {
                while (!atomicTrackerFlag.compareAndSet(false, true)) {
                    Thread.yield();
                }
                mTracker.release();
            }
        }
    }

    public void setDisplayWidthAndHeight(int displayWidth,int displayHeight) {
        Log.w(TAG," display width=" + displayWidth + ", display height="+displayHeight);
        this.mDisplayWidth = displayWidth;
        this.mDisplayHeight = displayHeight;

        int screenOrientation = 0;

        // Turns the Surface rotation constant into degrees for the transformation matrix, and any
        // value it does not list counts as 0.
        switch (mSensorOrientation) {
            case Surface.ROTATION_90:
                screenOrientation = 90;
                break;
            case Surface.ROTATION_180:
                screenOrientation = 180;
                break;
            case Surface.ROTATION_270:
                screenOrientation = 270;
                break;
            default:
                screenOrientation = 0;
                break;
        }

        Log.w(TAG, "rotation = " + screenOrientation);

        mFrameToCanvasMatrix =
                ImageUtils.getTransformationMatrix(
                        mPreviewWidth,
                        mPreviewHeight,
                        mDisplayWidth,
                        mDisplayHeight,
                        screenOrientation,
                        true);


        float dispCenterX = mDisplayWidth/2.0f;
        float dispCenterY = mDisplayHeight/2.0f;

        // The three post-operations rotate the mapped result by -90 degrees about the display
        // centre; for a 1080x1920 display the centre is (540, 960), which is moved to the origin,
        // rotated and moved back.
        mFrameToCanvasMatrix.postTranslate(-dispCenterX,-dispCenterY);
        mFrameToCanvasMatrix.postRotate(-90);
        mFrameToCanvasMatrix.postTranslate(dispCenterX,dispCenterY);

        // The ratio of display size to preview size on each axis, for example 1920/640 = 3.0.
        mScaleX = (float)mDisplayWidth/mPreviewWidth;
        mScaleY = (float)mDisplayHeight/mPreviewHeight;
    }

    private void drawResizedBitmap(final Bitmap src, final Bitmap dst) {
        // Runs once after each initialize and uses the screen size from the WindowManager, which
        // can differ from the display size passed in.
        if (!mMatrixInit) {
            Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int screen_width = point.x;
            int screen_height = point.y;
            Log.w(TAG, String.format("screen size (%d,%d)", screen_width, screen_height));
            // A screen taller than it is wide counts as portrait and gives a rotation of 90.
            if (screen_width < screen_height) {
                mScreenRotation = 90;
            } else {
                mScreenRotation = 0;
            }

            Matrix matrix = new Matrix();
            if (mScreenRotation != 0) {
                matrix.postTranslate(-dst.getWidth() / 2.0f, -dst.getHeight() / 2.0f);
                matrix.postRotate(mScreenRotation);
                matrix.postTranslate(dst.getWidth() / 2.0f, dst.getHeight() / 2.0f);
            }

            mCropToFrameMatrix = new Matrix();

            // Centres the drawing horizontally when the overlay is narrower than the screen: a
            // 1080-wide screen with a 960-wide display gives an offset of 120 and a shift of 60.
            if (screen_width != mDisplayWidth) {
                int offset = screen_width - mDisplayWidth;
                Log.w(TAG,"screen offset  x =" + offset);
                mFrameToCanvasMatrix.postTranslate(offset/2.0f,0);
            }

            // Source and destination rects are the same size, so drawBitmap copies the top-left
            // dst-sized region of the frame without scaling.
            mSrcCrop = new Rect(0, 0, dst.getWidth(), dst.getHeight());
            mDstCrop = new Rect(0, 0, dst.getWidth(), dst.getHeight());
            mMatrixInit = true;

        }
        final Canvas canvas = new Canvas(dst);

        canvas.drawBitmap(src,mSrcCrop,mDstCrop,null);

    }

    @Override
    public void onImageAvailable(final ImageReader reader) {
        Image image = null;
        try {
            // acquireLatestImage discards older queued images, so when processing falls behind
            // only the newest frame is used.
            image = reader.acquireLatestImage();

            if (image == null) {
                return;
            }

            // Initialize the storage bitmaps once when the resolution is known.
            Trace.beginSection("imageAvailable");
            final Image.Plane[] planes = image.getPlanes();
            if (!mBufferInit) {
              // The size of the arriving image replaces the size given to initialize before any
              // buffer is allocated.
              if (mPreviewWidth != image.getWidth() ||
                      mPreviewHeight != image.getHeight()) {
                mPreviewWidth = image.getWidth();
                mPreviewHeight = image.getHeight();
              }
                Log.e(TAG, String.format("Initializing at size %dx%d", mPreviewWidth,
                        mPreviewHeight));
                // One packed ARGB int per pixel, for example 640x480 gives 307200 ints.
                mRGBBytes = new int[mPreviewWidth * mPreviewHeight];
                mRGBframeBitmap = Bitmap.createBitmap(mPreviewWidth,mPreviewHeight,
                       Bitmap.Config.ARGB_8888);
                // The detector input is square, with both sides equal to the preview width.
                mCroppedBitmap = Bitmap.createBitmap(mPreviewWidth,mPreviewWidth,
                        Bitmap.Config.ARGB_8888);

                mYUVBytes = new byte[planes.length][];
                for (int i = 0; i < planes.length; ++i) {
                    mYUVBytes[i] = new byte[planes[i].getBuffer().capacity()];
                }

                mBufferInit = true;
            }

            for (int i = 0; i < planes.length; ++i) {
                // Each array is exactly the capacity of its plane's buffer, so every get fills it
                // completely.
                planes[i].getBuffer().get(mYUVBytes[i]);
            }

            // Row and pixel strides are passed on because plane rows can be padded and chroma
            // samples can be interleaved, so the bytes are not tightly packed.
            final int yRowStride = planes[0].getRowStride();
            final int uvRowStride = planes[1].getRowStride();
            final int uvPixelStride = planes[1].getPixelStride();

            // tracker update
			if (atomicTrackerFlag.compareAndSet(false,true)) {
                // Only the first plane goes to the tracker, on every frame, including frames that
                // the check below skips for detection.
                mTracker.jniUpdateImage(mYUVBytes[0], mPreviewWidth, mPreviewHeight);
                atomicTrackerFlag.compareAndSet(true,false);
                trackingOverlay.postInvalidate();
            }

            // Skip the frame while the previous detection is still running.
            if (mIsComputing) {
                // The image is closed on every exit path so the ImageReader can reuse its buffer,
                // because acquiring fails once too many images are held.
                if (image != null) {
                    image.close();
                }
                Trace.endSection();
                return;
            }
            ImageUtils.convertYUV420ToARGB8888(
                    mYUVBytes[0],
                    mYUVBytes[1],
                    mYUVBytes[2],
                    mRGBBytes,
                    mPreviewWidth,
                    mPreviewHeight,
                    yRowStride,
                    uvRowStride,
                    uvPixelStride,
                    false);

            if (image != null) {
                image.close();
            }
            // mIsComputing guards mCroppedBitmap. It is not overwritten until the previous
            // detection clears the flag at the end of the posted task. It is set only here, after
            // the conversion, so a frame that fails above does not leave it set.
            mIsComputing = true;

        } catch (final Exception e) {
            // A failure while reading or converting the frame closes it and ends the trace section
            // before returning, and mIsComputing is left unchanged.
            if (image != null) {
                image.close();
            }
            Log.e(TAG, "Exception!", e);
            Trace.endSection();
            return;
        }

        // Runs on the ImageReader thread only after a successful conversion, filling the
        // full-frame bitmap with a row stride equal to the preview width.
        mRGBframeBitmap.setPixels(mRGBBytes, 0, mPreviewWidth, 0, 0, mPreviewWidth, mPreviewHeight);
        drawResizedBitmap(mRGBframeBitmap,mCroppedBitmap);
        // Detection runs on the inference handler's thread, and this callback returns without
        // waiting for it.
        mInferenceHandler.post(
                new Runnable() {
                    @Override
                    public void run() {

                        // The model files are copied again if they have gone missing from storage
                        // since initialize.
                        if (!CameraDetConstants.isCameraModelExist()) {
                            String[] modelPaths = CameraDetConstants.getCameraModelPath();
                            if (modelPaths.length != 2) {
                                Log.e(TAG,"need 2 models! quit");
                                return;
                            }

                            FileUtils.copyFileFromRawToOthers(mContext,R.raw.camera_back,modelPaths[0]);
                            FileUtils.copyFileFromRawToOthers(mContext,R.raw.camera_front,modelPaths[1]);
                        }


                        final long startTime = System.currentTimeMillis();
                        List<VisionDetRet> results;

                        // Shares the instance monitor with deInitialize, so the detector cannot be
                        // released while a detection is running.
                        synchronized (OnGetImageListener.this) {
                            results = mCameraDet.detect(mCroppedBitmap);
                        }
                        final long endTime = System.currentTimeMillis();
                        Log.w(TAG, "Time cost: " + (endTime - startTime) / 1000.0f + " sec");
                        if (results != null) {
                            if (results.size() > 0 ) {
                                // Draw on bitmap
                                VisionDetRet[] trackedRects = new VisionDetRet[results.size()];
                                int idx = 0;
                                Log.e(TAG, "found " + results.size() + " camera!");
                                for (final VisionDetRet ret : results) {

                                    final RectF rect = new RectF(ret.getLeft(), ret.getTop(), ret.getRight(), ret.getBottom());

                                    // The tracker receives copies mapped through
                                    // mCropToFrameMatrix, while the green boxes below use the
                                    // unmapped coordinates on mCroppedBitmap.
                                    mCropToFrameMatrix.mapRect(rect);

                                    VisionDetRet trackedRet = new VisionDetRet(ret.getLabel(), ret.getConfidence(), (int)rect.left,(int) rect.top, (int)rect.right,(int) rect.bottom);
                                    trackedRects[idx] = trackedRet;

                                    final Canvas canvas = new Canvas(mCroppedBitmap);
                                    final Paint paint = new Paint();
                                    paint.setColor(Color.GREEN);
                                    paint.setStyle(Paint.Style.STROKE);
                                    paint.setStrokeWidth(3.0f);
                                    // The boxes are drawn straight onto mCroppedBitmap, so the PNG
                                    // saved below shows them.
                                    canvas.drawRect(ret.getLeft(), ret.getTop(), ret.getRight(), ret.getBottom(), paint);
                                    idx++;
                                }


                                Log.w(TAG,"update tracker " + trackedRects.length +" objects");
                                // If the flag is busy, this round's detections never reach the
                                // tracker.
                                if (atomicTrackerFlag.compareAndSet(false,true)) {
                                    mTracker.jniHandleDetection(trackedRects);

                                    atomicTrackerFlag.compareAndSet(true,false);
                                    trackingOverlay.postInvalidate();
                                }

                                try {
                                    // The class monitor serializes saves across all instances, not
                                    // just this one.
                                    synchronized(OnGetImageListener.class) {
                                        saveBitmap(mCroppedBitmap);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                        // Clearing the flag allows the next frame to overwrite mCroppedBitmap, so
                        // it must come after both the detection and the save.
                        mIsComputing = false;
                    }
                });

        // Closes the section begun for this frame, while the posted task continues on its own
        // thread.
        Trace.endSection();
    }


    private void saveBitmap(final Bitmap bitmap) throws IOException {
        String  mMediaFileFolder = Environment.getExternalStorageDirectory()+ "/Adas/";
        File mImageFile;
        mImageFile = new File(mMediaFileFolder);


        // mkdir creates only the last directory and needs the external storage root to exist
        // already.
        if (!mImageFile.exists())
            mImageFile.mkdir();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date date = new Date(System.currentTimeMillis());
        String format = formatter.format(date);
        // File names have one-second resolution, so a second save within the same second deletes
        // and replaces the first.
        mMediaFileFolder=mMediaFileFolder+"IMG_"+format+".png";
        File mediaFile=new File(mMediaFileFolder);
        if (mediaFile.exists()) {
            mediaFile.delete();
        }
        try (FileOutputStream out = new FileOutputStream(mediaFile)) {
            // PNG compression is lossless, so Android ignores the quality value of 90, and a false
            // return skips the upload.
            if(!bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)){
                return;
            }
            out.flush();
        } catch(FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch(IOException e) {
            e.printStackTrace();
            return;
        }

        // The upload is queued only for a file written whole.
        UploadEDogPicAsyncTask uploadEDogPicAsyncTask = new UploadEDogPicAsyncTask();
        uploadEDogPicAsyncTask.setEDogPicLocalPath(mMediaFileFolder);
        initTask(uploadEDogPicAsyncTask);
    }

    private void initTask(final UploadEDogPicAsyncTask task) {

        LogUtil.i(TAG,"Add task (" + task.getTaskId() + ") to queue");


        // BaseTask 添加到任务队列中
        Observable<Void> observable = taskQueue.addTask(task);

        // 可省略，观察任务的执行
        Subscription subscription = observable
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        LogUtil.i(TAG,"Task (" + task.getTaskId() + ") complete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.i(TAG,"Task (" + task.getTaskId() + ") failed, error message: " + e.getMessage());
                    }

                    @Override
                    public void onNext(Void aVoid) {

                    }
                });

        subscriptionList.add(subscription);

    }


    /**
     * Unsubscribes every upload subscription recorded by initTask and then destroys the queue.
     */
    public void releaseTask() {
        for (Subscription subscription : subscriptionList) {
            subscription.unsubscribe();
        }
        taskQueue.destroy();
    }

}
