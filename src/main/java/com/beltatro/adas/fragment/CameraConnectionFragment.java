/*
 * Runs a live back-camera feed into an on-device detector for the device screen. onResume starts
 * two handler threads and, once the camera permission is held, opens the camera; the open callback
 * then builds a session whose only output is a YUV ImageReader. Each frame reaches
 * OnGetImageListener on the ImageListener thread, which also gets the inference handler and both
 * overlay views. onPause tears this down camera first, then threads, then listener, so every
 * resume builds a fresh camera, reader and listener.
 */
package com.beltatro.adas.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.View;

import com.beltatro.adas.R;
import com.beltatro.adas.utils.OnGetImageListener;
import com.beltatro.adas.view.OverlayView;
import com.beltatro.adas.view.TrasparentTitleView;

import java.util.Collections;

/**
 * The camera page of the device screen: opens the phone's back camera through Camera2 and hands
 * every YUV frame of an ImageReader to OnGetImageListener, which detects, tracks and draws on the
 * overlay.
 */
public class CameraConnectionFragment extends BaseFragment {
    private static final String TAG = "CameraConnection";
    private static final int REQUEST_CAMERA_PERMISSION = 1;
    /**
     * Target preview size: the camera's YUV size nearest to it is used, and it is also the
     * fallback when the camera lists no sizes.
     */
    private static final int PREVIEW_WIDTH = 640;
    private static final int PREVIEW_HEIGHT = 480;

    private OverlayView trackingOverlay;
    private TrasparentTitleView titleView;

    /**
     * backgroundThread runs camera callbacks and frame delivery; inferenceThread is only handed to
     * the listener. Both live from onResume to onPause.
     */
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    private HandlerThread inferenceThread;
    private Handler inferenceHandler;

    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private ImageReader previewReader;
    private OnGetImageListener onGetImageListener;
    private Size previewSize;
    private boolean permissionRequested;

    public static CameraConnectionFragment newInstance() {
        return new CameraConnectionFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.camera_connection_fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        trackingOverlay = view.findViewById(R.id.tracking_overlay);
        titleView = view.findViewById(R.id.results);
    }

    @Override
    protected void lazyFetchData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The threads start before openCamera because the reader, the camera callbacks and the
        // listener all take their handlers.
        startBackgroundThreads();
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else if (!permissionRequested) {
            // Asked once: the permission dialog itself pauses and resumes this page.
            permissionRequested = true;
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // isResumed guards a result that arrives after onPause, when the threads are gone. The
        // next onResume then opens the camera itself, since the permission is already granted.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && isResumed()) {
            openCamera();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPause() {
        // Frames stop first, the queued ones are drained, then the detector and tracker go.
        closeCamera();
        stopBackgroundThreads();
        if (onGetImageListener != null) {
            onGetImageListener.deInitialize();
            onGetImageListener.releaseTask();
            // Nulled so the next onResume creates a new listener instead of reusing a released
            // one.
            onGetImageListener = null;
        }
        super.onPause();
    }

    /**
     * Opens the first back-facing camera ("0" when none says so) with a YUV reader of the size
     * nearest 640x480, and starts OnGetImageListener on it.
     */
    private void openCamera() {
        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = "0";
            String[] ids = manager.getCameraIdList();
            // An empty list returns here before any reader or listener exists, so onPause finds
            // nothing of theirs to release.
            if (ids.length == 0) {
                Log.e(TAG, "no camera");
                return;
            }
            for (String id : ids) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    cameraId = id;
                    break;
                }
            }
            previewSize = choosePreviewSize(manager.getCameraCharacteristics(cameraId));
            // maxImages 2 caps how many frames can be held at once. Acquiring a third before one
            // is closed throws, so the listener has to close every image it takes.
            previewReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, 2);

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            onGetImageListener = new OnGetImageListener();
            // The listener is given the preview size, the screen's pixel size, the inference
            // handler and the device's ANDROID_ID.
            onGetImageListener.initialize(getActivity().getApplicationContext(), getActivity().getAssets(),
                    titleView, trackingOverlay, previewSize.getWidth(), previewSize.getHeight(),
                    metrics.widthPixels, metrics.heightPixels, inferenceHandler,
                    Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
            // Frames are delivered on backgroundHandler, so the listener's image callback runs off
            // the main thread.
            previewReader.setOnImageAvailableListener(onGetImageListener, backgroundHandler);

            // Asynchronous: the result comes later through stateCallback on backgroundHandler. If
            // anything above throws, the error is only logged and no camera opens until the next
            // resume. A listener already made is still released in onPause.
            manager.openCamera(cameraId, stateCallback, backgroundHandler);
        } catch (CameraAccessException | IllegalArgumentException | SecurityException e) {
            Log.e(TAG, "open camera failed", e);
        }
    }

    private Size choosePreviewSize(CameraCharacteristics characteristics) {
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] sizes = map == null ? null : map.getOutputSizes(ImageFormat.YUV_420_888);
        Size best = new Size(PREVIEW_WIDTH, PREVIEW_HEIGHT);
        if (sizes != null && sizes.length > 0) {
            best = sizes[0];
            // Keeps the size with the smallest sum of width and height gaps. On a tie the earlier
            // size stays, because only a strictly smaller distance replaces it. Example: 1920x1080
            // scores 1280+600=1880, 640x360 scores 0+120=120, and 720x480 scores 80+0=80, so
            // 720x480 is chosen.
            for (Size size : sizes) {
                if (distance(size) < distance(best)) {
                    best = size;
                }
            }
        }
        return best;
    }

    private static int distance(Size size) {
        return Math.abs(size.getWidth() - PREVIEW_WIDTH) + Math.abs(size.getHeight() - PREVIEW_HEIGHT);
    }

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // Runs on backgroundHandler. The device is stored first because createCaptureSession
            // and its onConfigured both read this field.
            cameraDevice = camera;
            createCaptureSession();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // Closed and nulled on loss or error, so closeCamera skips it and a pending
            // onConfigured starts no requests on it.
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Log.e(TAG, "camera error " + error);
            camera.close();
            cameraDevice = null;
        }
    };

    /**
     * A session whose only target is the reader, repeating a preview request.
     */
    private void createCaptureSession() {
        try {
            final CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            // The reader's surface must be both a request target and a session output, or the
            // request is rejected when it is submitted.
            builder.addTarget(previewReader.getSurface());
            cameraDevice.createCaptureSession(Collections.singletonList(previewReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // The camera may have been closed or lost while the session was
                            // configuring; in that case the session is left unused.
                            if (cameraDevice == null) {
                                return;
                            }
                            captureSession = session;
                            try {
                                // Continuous-picture autofocus is set only once the session
                                // exists, just before the repeating request that keeps frames
                                // flowing into the reader.
                                builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                session.setRepeatingRequest(builder.build(), null, backgroundHandler);
                            } catch (CameraAccessException | IllegalStateException e) {
                                Log.e(TAG, "repeating request failed", e);
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            // Only logged, so no frames arrive until the page is paused and
                            // resumed.
                            Log.e(TAG, "capture session not configured");
                        }
                    }, backgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            Log.e(TAG, "capture session failed", e);
        }
    }

    private void closeCamera() {
        // Closes the session, then the device, then the reader, nulling each one, so a second call
        // or a call before any open does nothing.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (previewReader != null) {
            previewReader.close();
            previewReader = null;
        }
    }

    private void startBackgroundThreads() {
        // New threads are made on each resume, because a HandlerThread that has quit cannot be
        // started again.
        backgroundThread = new HandlerThread("ImageListener");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        inferenceThread = new HandlerThread("InferenceThread");
        inferenceThread.start();
        inferenceHandler = new Handler(inferenceThread.getLooper());
    }

    private void stopBackgroundThreads() {
        // Both threads are always created together, so checking one is enough. The guard makes a
        // stop without an earlier start do nothing.
        if (backgroundThread != null) {
            backgroundThread.quitSafely();
            inferenceThread.quitSafely();
            try {
                backgroundThread.join();
                inferenceThread.join();
            } catch (InterruptedException e) {
                Log.e(TAG, "interrupted", e);
            }
            backgroundThread = null;
            inferenceThread = null;
        }
    }
}
