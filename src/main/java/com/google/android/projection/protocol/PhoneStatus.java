/*
 * Connects a native phone-status service to a Java listener. create initializes the native side
 * with a messenger, after which serialized PhoneStatus protobufs arrive through
 * phoneStatusCallback, are parsed, and reach the listener as a call array plus signal strength.
 * input sends a call action back through native code, and destroy shuts the native side down.
 */
package com.google.android.projection.protocol;

import android.util.Log;

import com.google.android.projection.common.UsedByNative;
import com.google.android.projection.proto.Protos;
import com.google.protobuf.InvalidProtocolBufferException;

public class PhoneStatus implements PhoneStatusCallbacks, CarServiceProvider {

    /**
     * Listener that gets the event callbacks from the phone server
     */
    public interface PhoneStatusListener {
        /**
         * Notifies on phone status update.
         */
        void onPhoneStatus(Protos.PhoneStatus.Call[] calls, int signalStrength);
    }

    private final PhoneStatusListener mListener;
    
    private static final String TAG = "AHU.PHONE_STATUS";
    private static final boolean DBG = true;
    
    /**
     * Never assigned in Java code, so getNativeInstance returns 0 unless native code writes this
     * field.
     */
    @UsedByNative
    private long mNativePhoneStatus;
    
    public PhoneStatus(PhoneStatusListener listener) {
        mListener = listener;
    }

    private native int nativeInit(int messenger, long nativeMessenger);

    private native void nativeShutdown();

    private native int nativeReportAction(String number, String name, int callAction);

    @Override
    public int phoneStatusCallback(byte[] serializedProtobuf) {
        Protos.PhoneStatus status;
        try {
            status = Protos.PhoneStatus.parseFrom(serializedProtobuf);
        } catch (InvalidProtocolBufferException e) {
            // Log parse error and drop the bad data.
            Log.w(TAG, "Error parsing protocol buffer in callback", e);
            // Bad input is answered with a status code rather than an exception, so the native
            // caller sees the failure and the listener is not called.
            return Protos.MessageStatus.STATUS_INVALID_INPUT.getNumber();
        }

        // toArray with a zero-length array allocates a Call array of exactly the list's size; no
        // calls gives an empty array.
        mListener.onPhoneStatus(status.getCallsList().toArray(new Protos.PhoneStatus.Call[0]),
                status.getSignalStrength());
        return Protos.MessageStatus.STATUS_SUCCESS.getNumber();
    }

    @Override
    public boolean create(int messenger, long nativeMessenger) {
        // Only a native result of 0 counts as success.
        return nativeInit(messenger, nativeMessenger) == 0;
    }

    @Override
    public void destroy() { nativeShutdown(); }

    @Override
    public long getNativeInstance() { return mNativePhoneStatus; }

    public int input(String number, String name, int callAction) {
        return nativeReportAction(number, name, callAction);
    }
}
