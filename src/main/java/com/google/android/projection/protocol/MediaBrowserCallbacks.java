/*
 * Entry points native code calls with one media tree node as scalar fields plus parallel child
 * arrays; each returns a protocol MessageStatus number.
 */
package com.google.android.projection.protocol;

interface MediaBrowserCallbacks extends NativeCallback {
  public int listNodeCallback(String path, String name, byte[] albumArt, int type, int totalItemCount,
      int startIndex, String[] paths, String[] names, String[] artists, String[] albums);

  public int rootNodeCallback(String path, String[] paths, String[] names, byte[][] albumArts);

  public int songNodeCallback(String path, String name, String album, String artist,
      byte[] albumArt, int duration);

  public int sourceNodeCallback(String path, String name, byte[] albumArt, int totalItemCount,
      int startIndex, String[] paths, String[] names, byte[][] albumArts, int[] types);
}
