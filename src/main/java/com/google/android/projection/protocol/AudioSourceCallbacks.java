package com.google.android.projection.protocol;

interface AudioSourceCallbacks extends NativeCallback {
    void ackCallback(int microphoneOpenResult, int maxUnacked);

    int microphoneRequestCallback(boolean open, boolean mono, boolean force, int sessionId);
}
