/*
 * A checked exception type with no fields or constructors of its own.
 */
package com.meizu.gamesdk.utils.net;

public final class DownloadException
  extends Exception
{
}
