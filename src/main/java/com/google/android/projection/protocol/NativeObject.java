/*
 * Contract for objects backed by a native instance that can be destroyed.
 */
package com.google.android.projection.protocol;

interface NativeObject {
  public void destroy();

  public long getNativeInstance();
}
