/*
 * Connects Android input handling to a native projection input source. Registration methods
 * describe the key codes, touch pad, touch screen and feedback events to native code. The send
 * methods turn Android key and motion events into primitive values stamped with
 * elapsedRealtimeNanos, and count a native result of 0 as success. Feedback flows the other way:
 * native code calls onInputFeedback, which forwards to the listener stored by
 * registerFeedbackEvents. injectForTest rebuilds Android events from an InputReport proto and
 * hands them to the InputInjector, setting a flag under the object lock so the next sendTouchEvent
 * uses the injected event's own time.
 */
package com.google.android.projection.protocol;

import android.os.SystemClock;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import com.google.android.projection.common.UsedByNative;
import com.google.android.projection.proto.Protos;
import com.google.android.projection.proto.Protos.InputReport;
import com.google.android.projection.proto.Protos.KeyEvent.Key;
import com.google.android.projection.proto.Protos.RelativeEvent.Rel;

/**
 * Represents input within the framework of projection protocol.
 */
public class InputSource implements CarServiceProvider, InputSourceCallbacks {
  private static final String TAG = "AHU." + "INPUT";

  private static final boolean DBG_TRACE = false;

  /**
   * Receives the Android events that injectForTest builds from a proto report; relative events
   * arrive as a code and delta pair.
   */
  public interface InputInjector {
    void onKeyEvent(KeyEvent keyEvent);

    void onMotionEvent(MotionEvent motionEvent);

    void onRelativeEvent(int keyCode, int value);
  }

  public interface OnInputFeedbackListener {
    public void onInputFeedback(final int event);
  }

  /**
   * Feedback event constants take the protocol enum numbers, so values passed to
   * registerFeedbackEvents and received in onInputFeedback match the wire values.
   */
  public static final int FEEDBACK_EVENT_SELECT = Protos.FeedbackEvent.FEEDBACK_SELECT.getNumber();
  public static final int FEEDBACK_EVENT_FOCUS_CHANGE = Protos.FeedbackEvent
      .FEEDBACK_FOCUS_CHANGE.getNumber();
  public static final int FEEDBACK_EVENT_DRAG_SELECT = Protos.FeedbackEvent
      .FEEDBACK_DRAG_SELECT.getNumber();
  public static final int FEEDBACK_EVENT_DRAG_START = Protos.FeedbackEvent.FEEDBACK_DRAG_START
      .getNumber();
  public static final int FEEDBACK_EVENT_DRAG_END = Protos.FeedbackEvent.FEEDBACK_DRAG_END
      .getNumber();

  /**
   * Touch screen type values for registerTouchScreen, taken from the protocol enum numbers.
   */
  public static final int TOUCHSCREEN_TYPE_CAPACITIVE =
      Protos.TouchScreenType.CAPACITIVE.getNumber();
  public static final int TOUCHSCREEN_TYPE_RESISTIVE =
      Protos.TouchScreenType.RESISTIVE.getNumber();

  private final InputInjector mInputInjector;
  /**
   * No Java statement here writes this field; it is marked for native use, and getNativeInstance
   * returns whatever it currently holds.
   */
  @UsedByNative
  private long mNativeInputSource;
  private OnInputFeedbackListener mFeedbackListener;
  /**
   * Set by injectForTest and cleared by sendTouchEvent, each while holding this object's lock.
   */
  private boolean mOverrideMotionEvent;

  public InputSource(InputInjector inputInjector) {
    mInputInjector = inputInjector;
  }

  /**
   * Initialize native instance of Input Source.
   */
  @Override
  public boolean create(int sessionId, long nativeInstance) {
    // nativeInit returns 0 on success; any other value makes create return false.
    return (nativeInit(sessionId, nativeInstance) == 0);
  }

  @Override
  public void destroy() {
    nativeShutdown();
  }

  /**
   * Gets the native instance of Input Source.
   */
  @Override
  public long getNativeInstance() {
    return mNativeInputSource;
  }

  /**
   * Handles the parts of the report in turn: touch, then keys, then relative events. A null
   * injector makes the call a no-op after logging.
   */
  public void injectForTest(InputReport inputReport) {
    Log.d(TAG, "Received an input report");
    if (mInputInjector == null) {
      Log.d(TAG, "Input Injector is null.");
      return;
    }

    // A touch event with no pointer data is skipped; otherwise each pointer's x, y and optional id
    // become one pointer of a single MotionEvent.
    if (inputReport.getTouchEvent().getPointerDataCount() > 0) {
      int action = inputReport.getTouchEvent().getAction().getNumber();
      int actionIndex = inputReport.getTouchEvent().getActionIndex();
      int numTouchEvents = inputReport.getTouchEvent().getPointerDataCount();

      PointerCoords[] jPointerCoords = new PointerCoords[numTouchEvents];
      PointerProperties[] jPointerProperties = new PointerProperties[numTouchEvents];

      for (int i = 0; i < numTouchEvents; i++) {
        PointerCoords jPointerCoord = new PointerCoords();
        jPointerCoord.x = inputReport.getTouchEvent().getPointerData(i).getX();
        jPointerCoord.y = inputReport.getTouchEvent().getPointerData(i).getY();
        jPointerCoords[i] = jPointerCoord;
        PointerProperties jPointerProperty = new PointerProperties();
        // Without a pointer id the property keeps its default id.
        if (inputReport.getTouchEvent().getPointerData(i).hasPointerId()) {
          jPointerProperty.id = inputReport.getTouchEvent().getPointerData(i).getPointerId();
        }
        jPointerProperties[i] = jPointerProperty;
      }

      // Packs the pointer index into the action value the way MotionEvent expects; for example,
      // index 1 with action number 5 gives (1 << 8) + 5 = 261.
      int absAction = (actionIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT) + action;
      // Down time and event time both use the report timestamp. The fixed arguments give no meta
      // or button state, precision 1 on both axes, device 0, no edge flags, a touchscreen source
      // and no flags.
      MotionEvent motionEvent = MotionEvent.obtain(inputReport.getTimestamp(),
          inputReport.getTimestamp(),
          absAction,
          numTouchEvents,
          jPointerProperties,
          jPointerCoords,
          0, 0, 1, 1,
          0, 0, InputDevice.SOURCE_TOUCHSCREEN,
          0);
      // The flag and the injection happen under one lock, the same one sendTouchEvent holds while
      // it reads and clears the flag.
      synchronized (this) {
        mOverrideMotionEvent = true;
        mInputInjector.onMotionEvent(motionEvent);
      }
      // The event is recycled as soon as the injector returns, so the injector must not keep a
      // reference to it.
      motionEvent.recycle();
    }

    if (inputReport.getKeyEvent().getKeysCount() > 0) {
      // With several keys in the report, only a single back-key down event is injected, and the
      // return also skips the relative events below.
      if (inputReport.getKeyEvent().getKeysCount() > 1) {
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        mInputInjector.onKeyEvent(keyEvent);
        return;
      } else {
        Key key = inputReport.getKeyEvent().getKeys(0);
        int action = key.getDown() ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;
        // A single key is rebuilt with the current uptime rather than the report timestamp, a
        // repeat count of 0 and the reported meta state.
        KeyEvent keyEvent = new KeyEvent(SystemClock.uptimeMillis(),
            SystemClock.uptimeMillis(),
            action,
            key.getKeycode(),
            0,
            key.getMetastate());
        mInputInjector.onKeyEvent(keyEvent);
      }
    }

    if (inputReport.getRelativeEvent().getDataCount() > 0) {
      // Each relative datum is forwarded in list order as its keycode and delta.
      for (Rel rel : inputReport.getRelativeEvent().getDataList()) {
        int relCode = rel.getKeycode();
        int relValue = rel.getDelta();
        mInputInjector.onRelativeEvent(relCode, relValue);
      }
    }

    // Absolute data is detected but has no effect.
    if (inputReport.getAbsoluteEvent().getDataCount() > 0) {
      // Absolute events are not injected.
    }
  }

  @Override
  public void onInputFeedback(int event) {
    // Feedback that arrives before a listener is registered, or after null is registered, is
    // dropped.
    if (mFeedbackListener != null) {
      mFeedbackListener.onInputFeedback(event);
    }
  }

  /**
   * The listener is stored before native registration, so feedback that follows registration
   * reaches it; a second call replaces the first listener.
   */
  public void registerFeedbackEvents(int[] events, OnInputFeedbackListener listener) {
    mFeedbackListener = listener;
    nativeRegisterFeedbackEvents(events);
  }

  public void registerKeyCodes(int[] keyCodes) {
    // The caller's array is rewritten in place with translated codes before it goes to native
    // code.
    for (int i = 0; i < keyCodes.length; i++) {
      keyCodes[i] = translateKeycode(keyCodes[i]);
    }
    nativeRegisterKeyCodes(keyCodes);
  }

  public void registerTouchPad(int width, int height, boolean hasRelXY, int slotCount,
      int trackingIdCount, boolean hasMtPosition, boolean hasButtonMouse) {
    nativeRegisterTouchPad(width, height, hasRelXY, slotCount, trackingIdCount, hasMtPosition,
        hasButtonMouse);
  }

  public void registerTouchScreen(int width, int height, int touchScreenType) {
    nativeRegisterTouchScreen(width, height, touchScreenType);
  }

  public boolean sendAbsoluteEvent(int code, int value) {
    // Stamped with the current elapsed realtime in nanoseconds; returns true only when native
    // returns 0.
    return (nativeSendAbsoluteEvent(SystemClock.elapsedRealtimeNanos(), code, value)
        == 0);
  }

  /**
   * Sends a back press as a down and then an up, each with its own timestamp and meta state 0.
   * Both are sent even if the first fails, and the result is true only if both return 0.
   */
  public boolean sendBackEvent() {
    int keyCode = translateKeycode(KeyEvent.KEYCODE_BACK);
    int downresult = nativeSendKeyEvent(SystemClock.elapsedRealtimeNanos(), keyCode, true, 0);
    int upresult = nativeSendKeyEvent(SystemClock.elapsedRealtimeNanos(), keyCode, false, 0);
    return ((downresult == 0) && (upresult == 0));
  }

  public boolean sendKeyEvent(KeyEvent event) {
    // Any action other than ACTION_DOWN is reported as a release.
    return (nativeSendKeyEvent(SystemClock.elapsedRealtimeNanos(),
        translateKeycode(event.getKeyCode()), event.getAction() == KeyEvent.ACTION_DOWN,
        event.getMetaState()) == 0);
  }

  public boolean sendKeyLongEvent(KeyEvent event) {
    // A long press carries no down or up flag, only the key and meta state.
    return (nativeSendKeyLongEvent(SystemClock.elapsedRealtimeNanos(),
        translateKeycode(event.getKeyCode()), event.getMetaState()) == 0);
  }

  public boolean sendRelativeEvent(int code, int value) {
    return (nativeSendRelativeEvent(SystemClock.elapsedRealtimeNanos(), code, value)
        == 0);
  }

  /**
   * Synchronized so the test-injection flag is read and cleared atomically with respect to
   * injectForTest.
   */
  public synchronized boolean sendTouchEvent(MotionEvent event) {
    long timeStampNanos = SystemClock.elapsedRealtimeNanos();
    // An event injected for test carries its own timestamp.
    if (mOverrideMotionEvent) {
        timeStampNanos = event.getEventTime();
        // The flag is cleared even when the action below is rejected, so it covers exactly one
        // call.
        mOverrideMotionEvent = false;
    }
    int action = event.getActionMasked();
    // Only down, pointer down, move, pointer up and up are sent; cancel, hover and other actions
    // return false without reaching native code.
    if (((action == MotionEvent.ACTION_DOWN) ||
         (action == MotionEvent.ACTION_POINTER_DOWN) ||
         (action == MotionEvent.ACTION_MOVE) ||
         (action == MotionEvent.ACTION_POINTER_UP) ||
         (action == MotionEvent.ACTION_UP))
        == false) {
      return false;
    }

    int numEvents = event.getPointerCount();
    int[] x = new int[numEvents];
    int[] y = new int[numEvents];
    int[] id = new int[numEvents];
    // The int cast truncates coordinates toward zero, so 12.9 becomes 12 and -0.7 becomes 0. Ids
    // keep the event's pointer ids in pointer-index order.
    for (int i = 0; i < numEvents; i++) {
      x[i] = (int) event.getX(i);
      y[i] = (int) event.getY(i);
      id[i] = event.getPointerId(i);
    }

    // The masked action and the action index are sent as separate values rather than packed.
    return (nativeSendTouchEvent(timeStampNanos, id, x, y, action, event.getActionIndex())
        == 0);
  }

  /**
   * Same conversion as sendTouchEvent, but always stamped with the current time and not
   * synchronized, since it never touches the test flag.
   */
  public boolean sendTouchPadEvent(MotionEvent event) {
    long timeStampNanos = SystemClock.elapsedRealtimeNanos();
    int action = event.getActionMasked();
    if (((action == MotionEvent.ACTION_DOWN) ||
         (action == MotionEvent.ACTION_POINTER_DOWN) ||
         (action == MotionEvent.ACTION_MOVE) ||
         (action == MotionEvent.ACTION_POINTER_UP) ||
         (action == MotionEvent.ACTION_UP))
        == false) {
      return false;
    }

    int numEvents = event.getPointerCount();
    int[] x = new int[numEvents];
    int[] y = new int[numEvents];
    int[] id = new int[numEvents];
    for (int i = 0; i < numEvents; i++) {
      x[i] = (int) event.getX(i);
      y[i] = (int) event.getY(i);
      id[i] = event.getPointerId(i);
    }

    return (nativeSendTouchPadEvent(timeStampNanos, id, x, y, action, event.getActionIndex())
        == 0);
  }

  public void setDisplayId(int id) {
    nativeSetDisplayId(id);
  }

  /**
   * Identity mapping; every key path above goes through it, so a change here alters registered and
   * sent codes alike.
   */
  private int translateKeycode(int keyCode) {
    return keyCode;
  }

  /**
   * Each int-returning native call below is treated as successful only when it returns 0.
   */
  private native int nativeInit(int sessionId, long nativeInstance);

  private native void nativeRegisterFeedbackEvents(int[] events);

  private native void nativeRegisterKeyCodes(int[] keyCodes);

  private native void nativeRegisterTouchPad(int width, int height, boolean hasRelXY, int slotCount,
      int trackingIdCount, boolean hasMtPosition, boolean hasButtonMouse);

  private native void nativeRegisterTouchScreen(int width, int height, int touchScreenType);

  private native int nativeSendAbsoluteEvent(long timeStampNanos, int code, int value);

  private native int nativeSendKeyEvent(long timeStampNanos, int keyCode, boolean down,
      int metaState);

  private native int nativeSendKeyLongEvent(long timeStampNanos, int keyCode, int metaState);

  private native int nativeSendRelativeEvent(long timeStampNanos, int code, int value);

  private native int nativeSendTouchEvent(long timeStampNanos, int[] id, int[] x, int[] y,
      int action, int actionIndex);

  private native int nativeSendTouchPadEvent(long timeStampNanos, int[] id, int[] x, int[] y,
      int action, int actionIndex);

  private native void nativeSetDisplayId(int id);

  private native void nativeShutdown();
}
