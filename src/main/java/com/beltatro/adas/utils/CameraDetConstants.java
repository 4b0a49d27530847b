package com.beltatro.adas.utils;

import android.os.Environment;

import java.io.File;

/**
 * Where the camera-detection model files live on the phone.
 */
public final class CameraDetConstants {

    private CameraDetConstants() {
    }

    /**
     * [0] the back-camera model (from R.raw.camera_back), [1] the front-camera model (R.raw.camera_front).
     */
    public static String[] getCameraModelPath() {
        String dir = Environment.getExternalStorageDirectory() + "/Adas/model/";
        return new String[]{dir + "camera_back", dir + "camera_front"};
    }

    public static boolean isCameraModelExist() {
        for (String path : getCameraModelPath()) {
            if (!new File(path).exists()) {
                return false;
            }
        }
        return true;
    }
}
