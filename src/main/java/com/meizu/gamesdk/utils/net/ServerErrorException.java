package com.meizu.gamesdk.utils.net;

/**
 * The server answered with another status than 200, or without a content type; the message is
 * its body.
 */
public final class ServerErrorException
  extends Exception
{
  public ServerErrorException(String body)
  {
    // getMessage() returns the server's body.
    super(body);
  }
}
