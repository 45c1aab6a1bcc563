/*
 * Defines log tag constants for head-unit subsystems, most of them using an AHU. prefix followed
 * by the subsystem area.
 */
package com.google.android.projection.protocol;

/**
 * All fields are compile-time String constants, so Java inlines them into calling classes.
 * Changing a value takes effect in those callers only after they are recompiled.
 */
public class AndroidHeadUnitLogging {
    public static final String TAG_AUDIO = "AHU.AUDIO";
    public static final String TAG_AUDIO_MIC = "";
    public static final String TAG_BLUETOOTH_CONNECTION = "AHU.BT_CONNECTION";
    public static final String TAG_DIAGNOSTICS_VE = "AHU.DIAGNOSTICS";
    public static final String TAG_GAL_RECEIVER = "";
    public static final String TAG_GVVE = "";
    public static final String TAG_INPUT = "AHU.INPUT";
    public static final String TAG_LOCATION = "AHU.LOCATION";
    public static final String TAG_MAIN_ACTIVITY = "AHU.MAIN_ACTIVITY";
    public static final String TAG_MEDIA_BROWSER = "AHU.MEDIA_BROWSER";
    public static final String TAG_MEDIA_PLAYBACK = "AHU.MEDIA_PLAYBACK";
    public static final String TAG_NATIVE_AUDIO = "AHU.NATIVE_AUDIO";
    public static final String TAG_NAVIGATION = "AHU.NAVIGATION";
    public static final String TAG_PHONE_STATUS = "AHU.PHONE_STATUS";
    public static final String TAG_SENSOR = "AHU.SENSOR";
    public static final String TAG_SETTINGS = "AHU.SETTINGS";
    public static final String TAG_TCP_CONNECTION = "AHU.TCP_CONNECTION";
    public static final String TAG_TRANSPORT = "AHU.TRANSPORT";
    public static final String TAG_TRANSPORT_FACTORY = "AHU.TRANSPORT_FACTORY";
    public static final String TAG_USB_ACC_CONNECTION = "AHU.USB_ACC_CONNECTION";
    public static final String TAG_USB_HOST_CONNECTION = "AHU.USB_HOST_CONNECTION";
    public static final String TAG_VE = "AHU.VENDOR_EXTENSION";
    public static final String TAG_VIDEO = "AHU.VIDEO";
    public static final String TAG_WPP = "";
}
