package com.google.android.projection.protocol;

/**
 * Marker with no methods; it groups the callback interfaces of this package.
 */
interface NativeCallback {
  // Intentionally blank
}
