/*
 * An Apache HttpClient SSLSocketFactory whose sockets come from its own TLS SSLContext instead of
 * the inherited one. Layered sockets built over an existing socket have their host checked by the
 * inherited hostname verifier before they are returned. The no-argument createSocket returns an
 * unconnected socket from the same context.
 */
package com.meizu.gamesdk.utils.net;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 自定义SSLSocketFactory，使用系统默认的TrustManager
 *
 */
public final class TrustAllSSLSocketFactory extends SSLSocketFactory
{
  /**
   * Field initialisers run after super(store), and getInstance may throw NoSuchAlgorithmException,
   * which the constructor declares for this reason.
   */
  private SSLContext sslContext = SSLContext.getInstance("TLS");

  public TrustAllSSLSocketFactory(KeyStore store)
    throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
  {
    super(store);
    
    // Null arguments make the installed providers supply the default key managers, trust managers
    // and random source.
    this.sslContext.init(null, null, null);
  }

  @Override
  public final Socket createSocket(Socket socket, String host, int port, boolean autoClose)
    throws IOException
  {
    SSLSocket sslSocket = (SSLSocket) this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    // A host mismatch makes verify throw an IOException, so the socket is not returned to the
    // caller.
    getHostnameVerifier().verify(host, sslSocket);
    return sslSocket;
  }

  @Override
  public final Socket createSocket()
    throws IOException
  {
    return this.sslContext.getSocketFactory().createSocket();
  }
}
