/*
 * Mutable outcome of one check; the defaults mean no update and an empty message.
 */
package com.ixbevan.diff.api;

public class IXUpdateResult {
    public boolean haveUpdate = false;
    public String message = "";
}
