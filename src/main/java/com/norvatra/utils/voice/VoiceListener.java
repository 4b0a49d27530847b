/*
 * Callback base for a VoiceTask; start and error hooks default to no-ops.
 */
package com.norvatra.utils.voice;

public abstract class VoiceListener {

    public void onStart(VoiceTask task) {

    }

    public void onError(VoiceTask task, VoiceError error) {

    }

    public abstract void onCompleted(VoiceTask task);
}
