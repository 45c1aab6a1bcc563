package com.google.android.projection.protocol;

/**
 * Interface for our native PhoneStatus messenger.
 */
interface PhoneStatusCallbacks extends NativeCallback {
    /**
     * Invoked implicitly by the native methods to deliver a phoneStatus message.
     */
    int phoneStatusCallback(byte[] serializedProtobuf);
}
