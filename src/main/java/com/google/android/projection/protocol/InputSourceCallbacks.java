/*
 * Callback through which native code reports input feedback events.
 */
package com.google.android.projection.protocol;

interface InputSourceCallbacks extends NativeCallback {
  public void onInputFeedback(int event);
}
