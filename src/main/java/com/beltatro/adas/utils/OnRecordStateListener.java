/*
 * Callback for a recorder's state: ready, stopped, or failed with a message.
 */
package com.beltatro.adas.utils;

public interface OnRecordStateListener {

    public void onPrepared();

    public void onStop();

    public void onError(String msg);
}
