/*
 * Receives download progress as a whole-number percentage.
 */
package com.meizu.gamesdk.utils.net;

public interface DownloadProgressListener {

  /** percent: 0 to 100 */
  void onProgress(int percent);
}
