/*
 * Owns one Apache DefaultHttpClient over a pooled, thread-safe connection manager. create
 * assembles it, execute sends each request through it, and shutdown closes the manager's
 * connections.
 */
package com.meizu.gamesdk.utils.net;

import java.io.IOException;
import java.security.KeyStore;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * An HTTP client for the SDK's requests: the given user agent, 30 s timeouts, http and https
 * (TrustAllSSLSocketFactory); every request passes ClientRequestInterceptor.
 */
public final class HttpClientWrapper
{
  private final DefaultHttpClient client;

  private HttpClientWrapper(DefaultHttpClient client)
  {
    this.client = client;
  }

  /**
   * Every setup failure, from the key store to the socket factory, reaches the caller as a
   * DownloadException.
   */
  public static HttpClientWrapper create(String userAgent) throws DownloadException
  {
    try
    {
      HttpParams params = new BasicHttpParams();
      HttpConnectionParams.setConnectionTimeout(params, 30000);
      HttpConnectionParams.setSoTimeout(params, 30000);
      HttpProtocolParams.setUserAgent(params, userAgent);
      KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
      // A KeyStore must be loaded before use; loading from null gives an empty one.
      store.load(null, null);
      SchemeRegistry schemes = new SchemeRegistry();
      schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
      schemes.register(new Scheme("https", new TrustAllSSLSocketFactory(store), 443));
      // The same params give both the manager and the client their timeouts and user agent.
      DefaultHttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);
      HttpClientWrapper wrapper = new HttpClientWrapper(client);
      // The interceptor is registered before the wrapper is returned, so no request runs without
      // it.
      client.addRequestInterceptor(new ClientRequestInterceptor(wrapper));
      return wrapper;
    }
    catch (Exception e)
    {
      DownloadException failure = new DownloadException();
      // initCause keeps the underlying exception as the cause.
      failure.initCause(e);
      throw failure;
    }
  }

  /**
   * The caller must consume or close the response entity so its connection goes back to the pool.
   */
  public final HttpResponse execute(HttpUriRequest request) throws IOException
  {
    return this.client.execute(request);
  }

  public final void shutdown()
  {
    this.client.getConnectionManager().shutdown();
  }

  /** Run by ClientRequestInterceptor for every request; the requests need nothing more here. */
  static void onRequest()
  {
  }
}
