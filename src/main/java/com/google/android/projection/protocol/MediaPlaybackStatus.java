/*
 * Relays media playback information between native code and a Java listener. Native code delivers
 * track metadata and playback state through two callbacks, which log each field and forward it
 * unchanged to the listener given at construction. reportAction sends a key code the other way and
 * returns the native result.
 */
package com.google.android.projection.protocol;

import android.util.Log;

import com.google.android.projection.common.UsedByNative;

/**
 * Represents media playback status within the framework of protocol.
 */
public class MediaPlaybackStatus implements CarServiceProvider, MediaPlaybackStatusCallbacks {
  private static final String TAG = "AHU." + "MEDIA_PLAYBACK";
  private static final boolean DBG = true;

  public interface MediaPlaybackStatusListener {
    public void onMediaMetadata(String song, String album, String artist, byte[] albumArt,
        String playlist, int duration, int ratings);

    public void onMediaStatus(int state, String source, int playbackPosition, boolean shuffle,
        boolean repeat, boolean repeatOne);
  }

  @UsedByNative
  private long mNativeMediaPlaybackStatus;
  /**
   * Used without a null check in both callbacks, so it must be non-null by the time native code
   * calls back.
   */
  private final MediaPlaybackStatusListener mListener;

  public MediaPlaybackStatus(MediaPlaybackStatusListener listener) {
    mListener = listener;
  }

  @Override
  public boolean create(int sessionId, long nativeInstance) {
    return (nativeInit(sessionId, nativeInstance) == 0);
  }

  @Override
  public void destroy() {
    nativeShutdown();
  }

  @Override
  public long getNativeInstance() {
    return mNativeMediaPlaybackStatus;
  }

  @Override
  public void mediaPlaybackMetadataCallback(String song, String album, String artist,
      byte[] albumArt, String playlist, int duration, int ratings) {
    // Every field except the album art bytes is logged at info level.
    Log.i(TAG, "Song: " + song);
    Log.i(TAG, "Album: " + album);
    Log.i(TAG, "Artist: " + artist);
    Log.i(TAG, "Playlist: " + playlist);
    Log.i(TAG, "Duration: " + duration);
    Log.i(TAG, "Ratings: " + ratings);
    mListener.onMediaMetadata(song, album, artist, albumArt, playlist, duration, ratings);
  }

  @Override
  public void mediaPlaybackStatusCallback(int state, String source, int playbackPosition,
      boolean shuffle, boolean repeat, boolean repeatOne) {
    Log.i(TAG, "State: " + state);
    Log.i(TAG, "Source: " + source);
    Log.i(TAG, "Playback: " + playbackPosition);
    Log.i(TAG, "Shuffle: " + shuffle);
    Log.i(TAG, "Repeat: " + repeat);
    Log.i(TAG, "Repeat One: " + repeatOne);
    mListener.onMediaStatus(state, source, playbackPosition, shuffle, repeat, repeatOne);
  }

  /**
   * The native result is returned unchanged; nothing here interprets it.
   */
  public int reportAction(int keyCode) {
    return nativeReportAction(keyCode);
  }

  private native int nativeInit(int sessionId, long nativeInstance);

  private native int nativeReportAction(int keyCode);

  private native void nativeShutdown();
}
