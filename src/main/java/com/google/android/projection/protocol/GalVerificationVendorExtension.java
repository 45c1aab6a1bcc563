/*
 * Connects a native verification channel to the head unit's input source, sensor source, video
 * sink, audio focus manager and SurfaceView. create() runs nativeInit first and then requires a
 * SurfaceView, registering a surface callback that keeps mSurfaceWidth and mSurfaceHeight current;
 * destroy() removes that callback before nativeShutdown. Each payload callback parses a protobuf
 * request, forwards it and returns a MessageStatus number. Display information and screen captures
 * are answered as separate messages through nativeSend.
 */
package com.google.android.projection.protocol;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.projection.common.UsedByNative;
import com.google.android.projection.proto.Protos;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** Handles GAL verification requests coming in over the native vendor extension channel. */
public class GalVerificationVendorExtension implements CarServiceProvider,
        GalVerificationVendorExtensionCallbacks {

  private static final String TAG = "AHU.GVVE";

  /**
   * Nothing in this class assigns this handle; getNativeInstance returns its current value.
   */
  @UsedByNative
  private long mNativeGalVerificationVendorExtension;

  private final SensorSource mSensorSource;
  private final VideoSink mVideoSink;
  private final InputSource mInputSource;
  private final SurfaceView mSurfaceView;
  private final AudioFocusManager mAudioFocusManager;
  /**
   * Last known surface size, seeded in create() and updated by surfaceChanged;
   * requestDisplayInformationCallback reports these values.
   */
  private int mSurfaceWidth;
  private int mSurfaceHeight;

  private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
      // Nothing needs to happen here
    }

    @Override
    public synchronized void surfaceChanged(
        SurfaceHolder holder, int format, int width, int height) {
      mSurfaceWidth = width;
      mSurfaceHeight = height;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
      // Nothing needs to happen here
    }
  };

  public GalVerificationVendorExtension(
      SensorSource sensorSource,
      VideoSink videoSink,
      InputSource inputSource,
      SurfaceView surfaceView,
      AudioFocusManager audioFocusManager) {
    mSensorSource = sensorSource;
    mVideoSink = videoSink;
    mInputSource = inputSource;
    mSurfaceView = surfaceView;
    mAudioFocusManager = audioFocusManager;
  }

  @Override
  public boolean create(int channel, long nativeInstance) {
    // Any nonzero result from nativeInit means failure, and create returns false before touching
    // the surface.
    if (nativeInit(channel, nativeInstance) != 0) {
      return false;
    }
    // Register a surface listener
    if (mSurfaceView != null) {
      mSurfaceView.getHolder().addCallback(mSurfaceCallback);
      // Before layout these are 0 until surfaceChanged reports the real size.
      mSurfaceWidth = mSurfaceView.getWidth();
      mSurfaceHeight = mSurfaceView.getHeight();
    } else {
      // A missing SurfaceView fails creation even after nativeInit has succeeded.
      return false;
    }
    return true;
  }

  /** Closes the channel. */
  public void closeChannel() {
    nativeCloseChannel();
  }

  @Override
  public void destroy() {
    if (mSurfaceView != null) {
      // Unregistering first means later surface changes no longer update this instance once the
      // native side is shut down.
      mSurfaceView.getHolder().removeCallback(mSurfaceCallback);
    }
    nativeShutdown();
  }

  @Override
  public long getNativeInstance() {
    return mNativeGalVerificationVendorExtension;
  }

  @Override
  public int injectInputCallback(byte[] payload) {
    // Parse failures log only the payload length and return STATUS_INVALID_INPUT without touching
    // the input source; parsed input goes to its test injection path and returns STATUS_SUCCESS.
    Protos.GalVerificationInjectInput injectInput;
    try {
      injectInput = Protos.GalVerificationInjectInput.parseFrom(payload);
    } catch (InvalidProtocolBufferException e) {
      Log.w(TAG, "Error parsing input data of length: " + payload.length);
      return Protos.MessageStatus.STATUS_INVALID_INPUT.getNumber();
    }
    mInputSource.injectForTest(injectInput.getInput());
    return Protos.MessageStatus.STATUS_SUCCESS.getNumber();
  }

  @Override
  public int injectSensorDataCallback(byte[] payload) {
    Protos.GalVerificationSetSensor setSensor;
    try {
      setSensor = Protos.GalVerificationSetSensor.parseFrom(payload);
    } catch (InvalidProtocolBufferException e) {
      Log.w(TAG, "Error parsing sensor data of length: " + payload.length);
      return Protos.MessageStatus.STATUS_INVALID_INPUT.getNumber();
    }
    mSensorSource.injectForTest(setSensor.getSensors());
    return Protos.MessageStatus.STATUS_SUCCESS.getNumber();
  }

  /**
   * Override the night mode state.
   */
  public void overrideNightMode(Boolean isNightModeActive) {
    // The boxed value is passed straight to the sensor source as it is.
    mSensorSource.overrideNightModeData(isNightModeActive);
  }

  @Override
  public int requestAudioFocusChangeCallback(byte[] payload) {
    Protos.GalVerificationAudioFocus requestedAudioFocus;
    try {
      requestedAudioFocus = Protos.GalVerificationAudioFocus.parseFrom(payload);
    } catch (InvalidProtocolBufferException e) {
      Log.w(TAG, "Error parsing input data of length: " + payload.length);
      return Protos.MessageStatus.STATUS_INVALID_INPUT.getNumber();
    }

    // Without a manager the request is still answered with STATUS_SUCCESS, because only parse
    // errors and unknown states return STATUS_INVALID_INPUT.
    if (mAudioFocusManager == null) {
      Log.w(TAG, "No AudioFocusManager, cannot force phone focus.");
    } else {
      // The proto enum is reduced to its number so it can be compared with GalReceiver's int
      // constants.
      int audioFocusState = requestedAudioFocus.getAudioFocusState().getNumber();
      // Transient losses are passed on as they are; loss and gain toggle phone focus.
      if (audioFocusState == GalReceiver.AUDIO_FOCUS_STATE_LOSS_TRANSIENT
          || audioFocusState == GalReceiver.AUDIO_FOCUS_STATE_LOSS_TRANSIENT_CAN_DUCK) {
        mAudioFocusManager.setTransientLossState(audioFocusState);
      } else if (audioFocusState == GalReceiver.AUDIO_FOCUS_STATE_LOSS) {
        mAudioFocusManager.disablePhoneFocus();
      } else if (audioFocusState == GalReceiver.AUDIO_FOCUS_STATE_GAIN) {
        mAudioFocusManager.enablePhoneFocus();
      } else {
        Log.e(
            TAG,
            String.format(
                "Unknown Audio focus state requested through debug channel: %d", audioFocusState));
        // Any state other than the two transient losses, loss or gain ends here, and no focus
        // change is made.
        return Protos.MessageStatus.STATUS_INVALID_INPUT.getNumber();
      }
    }

    return Protos.MessageStatus.STATUS_SUCCESS.getNumber();
  }

  @Override
  public int requestDisplayInformationCallback() {
    // Send the display size back over the channel
    nativeSend(
        Protos.GalVerificationDisplayInformationResponse.newBuilder()
            .setNativeWidth(mSurfaceWidth)
            .setNativeHeight(mSurfaceHeight)
            .build()
            .toByteArray());

    // The size goes out as its own message, so this status only reports that the request was
    // handled; before layout both values may be 0.
    return Protos.MessageStatus.STATUS_SUCCESS.getNumber();
  }

  /**
   * Capture a screenshot of the SurfaceView and send it as PNG over the channel.
   */
  public void requestScreenCapture() {
      if (mSurfaceView == null) {
        Log.e(TAG, "Error taking screen capture. The SurfaceView is null.");
        return;
      }

      // Bitmap.createBitmap throws on a zero width or height, so capture is skipped; as with the
      // null check, nothing is sent, yet requestScreenCaptureCallback still reports success.
      if (mSurfaceView.getWidth() == 0 || mSurfaceView.getHeight() == 0) {
        Log.e(TAG, "Error taking screen capture. The SurfaceView is not laid out.");
        return;
      }
      // Uses the view's current size, not the cached mSurfaceWidth and mSurfaceHeight.
      Bitmap bitmap = Bitmap.createBitmap(mSurfaceView.getWidth(), mSurfaceView.getHeight(),
          Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      mSurfaceView.draw(canvas);

      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      // PNG is lossless, so the quality value of 100 has no effect on the output.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100,  outputStream);

      // Just flushing/closing to be safe
      try {
        // ByteArrayOutputStream keeps its bytes after close, so toByteArray below still returns
        // the full PNG.
        outputStream.flush();
        outputStream.close();
      } catch (IOException e) {
        Log.w(TAG, "Error flushing or closing screen capture output stream.");
      }

      ByteString screenCaptureData = ByteString.copyFrom(outputStream.toByteArray());

      // Send over the channel
      nativeSend(Protos.GalVerificationScreenCaptureResponse.newBuilder()
          .setScreenCapture(screenCaptureData)
          .build()
          .toByteArray());
  }

  @Override
  public int requestScreenCaptureCallback() {
    // Capture, encoding and sending all run on the calling thread before the status is returned.
    requestScreenCapture();
    return Protos.MessageStatus.STATUS_SUCCESS.getNumber();
  }

  @Override
  public int setVideoFocusCallback(byte[] payload) {
    Protos.GalVerificationVideoFocus setVideoFocus;
    try {
      setVideoFocus = Protos.GalVerificationVideoFocus.parseFrom(payload);
    } catch (InvalidProtocolBufferException e) {
      Log.w(TAG, "Error parsing sensor data of length: " + payload.length);
      return Protos.MessageStatus.STATUS_INVALID_INPUT.getNumber();
    }
    // The requested mode is passed as its proto enum number.
    mVideoSink.setVideoFocus(setVideoFocus.getVideoFocusMode().getNumber(), -1, true);
    return Protos.MessageStatus.STATUS_SUCCESS.getNumber();
  }

  /**
   * Returns 0 on success, which is the only value create() accepts.
   */
  private native int nativeInit(int channel, long nativeInstance);

  private native boolean nativeCloseChannel();

  /**
   * Carries the display information and screen capture responses.
   */
  private native void nativeSend(byte[] buffer);

  private native void nativeShutdown();

  /** Manages audio focus transitions, both for transient and real audio focus. */
  public interface AudioFocusManager {
    void enablePhoneFocus();
    void disablePhoneFocus();
    /**
     * In this class it is only called with AUDIO_FOCUS_STATE_LOSS_TRANSIENT or
     * AUDIO_FOCUS_STATE_LOSS_TRANSIENT_CAN_DUCK.
     */
    void setTransientLossState(int transientLossState);
  }
}
