/*
 * Callback contract with one no-argument method for progress cancellation notices.
 */
package com.norvatra.net;

public interface ProgressCancelListener {
    void onCancelProgress();
}
