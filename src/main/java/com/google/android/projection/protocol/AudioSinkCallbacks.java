/*
 * Callbacks native code makes into an audio sink for stream setup, codec config, start and stop,
 * and data delivery.
 */
package com.google.android.projection.protocol;

interface AudioSinkCallbacks extends NativeCallback {
    int codecConfigCallback(byte[] config);

    void dataAvailableCallback(int streamId, long timestamp, byte[] data);

    void playbackStartCallback(int streamId);

    void playbackStopCallback(int streamId);

    int setupCallback(int streamId);
}
