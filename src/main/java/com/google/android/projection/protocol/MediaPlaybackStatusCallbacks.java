/*
 * Callbacks through which native code delivers track metadata and playback state;
 * MediaPlaybackStatus logs both and forwards them to its listener.
 */
package com.google.android.projection.protocol;

interface MediaPlaybackStatusCallbacks extends NativeCallback {
  public void mediaPlaybackMetadataCallback(String song, String album, String artist,
      byte[] albumArt, String playlist, int duration, int ratings);

  public void mediaPlaybackStatusCallback(int state, String source, int playbackPosition,
      boolean shuffle, boolean repeat, boolean repeatOne);
}
