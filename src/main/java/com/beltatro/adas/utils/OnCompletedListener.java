package com.beltatro.adas.utils;

/**
 * Result of an asynchronous job.
 */
public interface OnCompletedListener<T> {

    public void onCompleted(T result);
}
