/*
 * Receives whether cache clearing succeeded, delivered on the main thread.
 */
package com.ixbevan.diff.api;

public interface IXClearCacheCallback {
    void onFinished(boolean success);
}
