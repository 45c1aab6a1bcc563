package com.google.android.projection.protocol;

/**
 * Handed to the native receiver with the transport; it groups the transport's native-facing side.
 */
public interface ConnectionConfigurationCallbacks extends NativeCallback {
}
