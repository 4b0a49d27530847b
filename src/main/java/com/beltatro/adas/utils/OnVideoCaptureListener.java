/*
 * Callback reporting whether a video capture completed or failed.
 */
package com.beltatro.adas.utils;

public interface OnVideoCaptureListener {

    public void onCompleted();

    public void onFailed();
}
