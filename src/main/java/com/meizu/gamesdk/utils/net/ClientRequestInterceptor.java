/*
 * An HttpRequestInterceptor that calls HttpClientWrapper's static onRequest hook for each request
 * it processes, without reading the request or the context.
 */
package com.meizu.gamesdk.utils.net;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

final class ClientRequestInterceptor
  implements HttpRequestInterceptor
{
  private HttpClientWrapper client;

  ClientRequestInterceptor(HttpClientWrapper client)
  {
    this.client = client;
  }

  public final void process(HttpRequest request, HttpContext context)
  {
    HttpClientWrapper.onRequest();
  }
}
