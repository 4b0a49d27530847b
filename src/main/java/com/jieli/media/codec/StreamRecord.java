/*
 * Records data through native methods: the constructor prepares the native side, then create opens
 * a client for a path, writeData passes typed byte chunks, and close ends it.
 */
package com.jieli.media.codec;

import android.text.TextUtils;

class StreamRecord {

    public StreamRecord() {
        // The native library must be loaded before any native method, including nativeInit, is
        // called.
        FrameCodec.loadLibrariesOnce(FrameCodec.sLocalLibLoader);
        nativeInit();
    }

    public boolean create(String path){
        if (TextUtils.isEmpty(path)){
            // An empty path also throws here instead of returning false.
            throw new NullPointerException("path is null");
        }
        return nativeCreateClient(path);
    }

    public boolean writeData(int type, byte[] data){
        // The whole array is written; a null array throws.
        return nativeWrite(type, data, data.length);
    }

    public boolean close(){
        return nativeCloseClient();
    }

    private native boolean nativeInit();

    private native boolean nativeCreateClient(String path);

    private native boolean nativeWrite(int type, byte[] data, int len);

    private native boolean nativeCloseClient();
}
