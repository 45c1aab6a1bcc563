/*
 * Request handlers implemented by GalVerificationVendorExtension; each returns a MessageStatus
 * number, and those with a payload receive the serialized protobuf request.
 */
package com.google.android.projection.protocol;

/** Interface for GalVerificationVendorExtension. */
interface GalVerificationVendorExtensionCallbacks extends NativeCallback {
  int injectInputCallback(byte[] payload);

  int injectSensorDataCallback(byte[] payload);

  int requestAudioFocusChangeCallback(byte[] payload);

  int requestDisplayInformationCallback();

  int requestScreenCaptureCallback();

  int setVideoFocusCallback(byte[] payload);
}
