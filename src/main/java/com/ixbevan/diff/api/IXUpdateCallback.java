/*
 * Receives the outcome of one update check on the main thread.
 */
package com.ixbevan.diff.api;

public interface IXUpdateCallback {
    void onFinished(IXUpdateResult result);
}
