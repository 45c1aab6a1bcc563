/*
 * Java side of a native media browser. getNode and input pass requests to native code and return
 * its int result unchanged. Native answers arrive through four callbacks, one for each node kind
 * (root, source, list and song), as scalar fields plus flat parallel arrays. Each callback checks
 * that the required arrays are present and equally long, rebuilds them into MediaSource, MediaList
 * and MediaSong objects for the listener, and returns a protocol MessageStatus number to native
 * code.
 */
package com.google.android.projection.protocol;

import com.google.android.projection.common.UsedByNative;
import com.google.android.projection.proto.Protos;

/**
 * Represents media browser within the framework of protocol.
 */
public class MediaBrowser implements CarServiceProvider, MediaBrowserCallbacks {
  private static final String TAG = "AHU." + "MEDIA_BROWSER";
  private static final boolean DBG = true;

  /**
   * Inner rather than static classes, so each instance belongs to a MediaBrowser; their fields are
   * plain copies of callback arguments.
   */
  public class MediaList {
    public String path;
    public String name;
    public byte[] albumArt;
    public int type;
  };

  public class MediaSong {
    public String path;
    public String name;
    public String artist;
    public String album;
  };

  public class MediaSource {
    public String path;
    public String name;
    public byte[] albumArt;
  };

  public interface MediaBrowserListener {
    public void onMediaListNode(MediaList list, int totalItemCount, int startIndex,
        MediaSong[] songs);

    public void onMediaRootNode(String path, MediaSource[] sources);

    public void onMediaSongNode(MediaSong song, byte[] albumArt, int duration);

    public void onMediaSourceNode(MediaSource source, int totalItemCount, int startIndex,
        MediaList[] list);
  }

  /**
   * Marked for native use; no Java statement here assigns it, and getNativeInstance returns its
   * current value.
   */
  @UsedByNative
  private long mNativeMediaBrowser;
  private final MediaBrowserListener mListener;

  public MediaBrowser(MediaBrowserListener listener) {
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
    return mNativeMediaBrowser;
  }

  public int getNode(String path, int startIndex, boolean recursive) {
    return nativeGetNode(path, startIndex, recursive);
  }

  public int input(String path, int action) {
    return nativeReportAction(path, action);
  }

  @Override
  public int listNodeCallback(String path, String name, byte[] albumArt, int type,
      int totalItemCount, int startIndex, String[] paths, String[] names, String[] artists,
      String[] albums) {
    // All four song arrays must be non-null and the same length; for example, 3 paths with 2
    // artists yields STATUS_INVALID_INPUT and the listener is not called.
    Protos.MessageStatus ret = Protos.MessageStatus.STATUS_SUCCESS;
    if ((paths == null) || (names == null) || (artists == null) || (albums == null) ||
        (paths.length != names.length) || (paths.length != artists.length) ||
        (paths.length != albums.length)) {
      ret = Protos.MessageStatus.STATUS_INVALID_INPUT;
    } else {
      // With no listener, the arrays are still validated and success is returned.
      if (mListener != null) {
        // Empty arrays pass the check and produce an empty songs array.
        MediaSong[] songs = new MediaSong[paths.length];
        for (int i = 0; i < paths.length; i++) {
          songs[i] = new MediaSong();
          songs[i].path = paths[i];
          songs[i].name = names[i];
          songs[i].album = albums[i];
          songs[i].artist = artists[i];
        }
        MediaList list = new MediaList();
        list.path = path;
        list.name = name;
        list.albumArt = albumArt;
        list.type = type;
        mListener.onMediaListNode(list, totalItemCount, startIndex, songs);
      }
    }
    return ret.getNumber();
  }

  @Override
  public int rootNodeCallback(String rootNode, String[] paths, String[] names, byte[][] albumArts) {
    Protos.MessageStatus ret = Protos.MessageStatus.STATUS_SUCCESS;
    // Paths and names are required; album art is optional.
    if ((paths == null) || (names == null) || (paths.length != names.length)) {
      ret = Protos.MessageStatus.STATUS_INVALID_INPUT;
    } else {
      if (mListener != null) {
        MediaSource[] sources = new MediaSource[paths.length];
        for (int i = 0; i < paths.length; i++) {
          sources[i] = new MediaSource();
          sources[i].path = paths[i];
          sources[i].name = names[i];
          // A missing or shorter art array leaves the remaining entries null: 3 paths with 1 art
          // entry gives art only to the first source.
          if ((albumArts != null) && (i < albumArts.length)) {
            sources[i].albumArt = albumArts[i];
          }
        }
        mListener.onMediaRootNode(rootNode, sources);
      }
    }
    return ret.getNumber();
  }

  @Override
  public int songNodeCallback(String path, String name, String album, String artist,
      byte[] albumArt, int duration) {
    // Song nodes are never validated, and this callback always reports success.
    if (mListener != null) {
      MediaSong song = new MediaSong();
      song.path = path;
      song.name = name;
      song.album = album;
      song.artist = artist;
      mListener.onMediaSongNode(song, albumArt, duration);
    }
    return Protos.MessageStatus.STATUS_SUCCESS.getNumber();
  }

  @Override
  public int sourceNodeCallback(String path, String name, byte[] albumArt, int totalItemCount,
      int startIndex, String[] paths, String[] names, byte[][] albumArts, int[] types) {
    Protos.MessageStatus ret = Protos.MessageStatus.STATUS_SUCCESS;
    // Types are required alongside paths and names; album art for the child lists follows the same
    // optional, possibly shorter rule as rootNodeCallback.
    if ((paths == null) || (names == null) || (types == null) || (paths.length != names.length) ||
        (paths.length != types.length)) {
      ret = Protos.MessageStatus.STATUS_INVALID_INPUT;
    } else {
      if (mListener != null) {
        MediaList[] list = new MediaList[paths.length];
        for (int i = 0; i < paths.length; i++) {
          list[i] = new MediaList();
          list[i].path = paths[i];
          list[i].name = names[i];
          list[i].type = types[i];
          if ((albumArts != null) && (i < albumArts.length)) {
            list[i].albumArt = albumArts[i];
          }
        }
        // The parent source is built from the scalar arguments and carries its own album art.
        MediaSource source = new MediaSource();
        source.name = name;
        source.path = path;
        source.albumArt = albumArt;
        mListener.onMediaSourceNode(source, totalItemCount, startIndex, list);
      }
    }
    return ret.getNumber();
  }

  private native int nativeGetNode(String path, int startIndex, boolean recursive);

  private native int nativeInit(int sessionId, long nativeInstance);

  private native int nativeReportAction(String path, int action);

  private native void nativeShutdown();
}
