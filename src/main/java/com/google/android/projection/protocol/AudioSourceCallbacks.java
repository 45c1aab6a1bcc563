/*
 * Callbacks native code makes into an audio source for frame acknowledgements and microphone open
 * or close requests.
 */
package com.google.android.projection.protocol;

interface AudioSourceCallbacks extends NativeCallback {
    void ackCallback(int sessionId, int ackedFrames);

    int microphoneRequestCallback(boolean open, boolean noiseSuppressionEnabled, boolean echoCancellationEnabled, int maxUnacked);
}
