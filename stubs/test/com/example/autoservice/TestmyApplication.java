package com.example.autoservice;

import android.provider.Settings;

/**
 * Stand-in for the device: a phone or head unit gives every app an ANDROID_ID, Robolectric's settings hold none.
 * Robolectric runs this subclass of the manifest's Application (its "Test" prefix) wherever the program runs here.
 */
public class TestmyApplication extends myApplication {
    @Override
    public void onCreate() {
        if (Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) == null)
            Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(Double.doubleToLongBits(Math.random())));
        super.onCreate();
    }
}
