/*
 * Lifecycle contract: create sets up native state from queue and log handles and reports success;
 * destroy tears it down.
 */
package com.google.android.projection.protocol;

public interface CarServiceProvider extends NativeObject {
    boolean create(int nativeQueueHandle, long nativeLogHandle);

    void destroy();
}
