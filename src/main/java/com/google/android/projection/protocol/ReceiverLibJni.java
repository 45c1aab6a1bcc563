package com.google.android.projection.protocol;

/**
 * Loads the native receiver library behind GalReceiver and the car services.
 */
public class ReceiverLibJni {
    private static boolean sLoaded;

    public static synchronized void load() {
        if (!sLoaded) {
            System.loadLibrary("receiver-lib");
            sLoaded = true;
        }
    }
}
