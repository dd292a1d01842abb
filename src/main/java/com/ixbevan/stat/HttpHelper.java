/*
 * Sends a string to a server as a compressed HTTP POST body and returns the response text. post
 * runs the string through Compressor and builds a new client for each call. The client's proxy is
 * chosen from the active network's APN name, and the client is shut down afterward. postWithRetry
 * decodes the reply through StatUtils and tries a second URL when the first answer looks unusable.
 */
package com.ixbevan.stat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpHelper {
	private static String TAG = "AHttp";

	public static String post(Context context, String url, String data) {
		HttpPost httpPost;
		// Stays empty when there is no status line or when anything fails, because exceptions and
		// errors are only logged.
		String result = "";
		HttpClient client = null;
		
		try {
			httpPost = new HttpPost(url);
			byte plain[] = data.getBytes();
			byte packed[] = Compressor.compress(plain);
			ByteArrayEntity entity = new ByteArrayEntity(packed);
			httpPost.setEntity(entity);
			client = newHttpClient(context);
			HttpResponse response = client.execute(httpPost);
			StatusLine status = response.getStatusLine();
	
			if (status != null) {
				result = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		} catch (Error e) {
			Logger.logError(TAG, e);
		} finally {
			// client is still null if the failure came before it was built, so shutdown runs only
			// for a created client.
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		return result;
	}
	
	public static String postWithRetry(Context context, String base, String append, String data) {
		String result = null;
		
		Logger.logDebug(TAG, "try " + base);
		result = post(context, base, data);
		result = StatUtils.decode(result);
		// A reply that decodes to empty or does not end with a closing brace counts as failed, so
		// the same data is posted to the append URL; that second result is returned even if it
		// also fails.
		if (TextUtils.isEmpty(result) || !result.endsWith("}")) {
			Logger.logDebug(TAG, "retry " + append);
			result = post(context, append, data);
			result = StatUtils.decode(result);
		}
		return result;
	}
	
	/**
	 * Matches the lowercased APN name against known WAP prefixes and returns a fixed proxy on port
	 * 80 for a match; an empty name or any other name gives null, and then no proxy is set.
	 */
	private static HttpHost proxyFor(String apnName) {
		HttpHost proxy = null;
		
		if (!TextUtils.isEmpty(apnName)) {
			apnName = apnName.toLowerCase();
			if (apnName.startsWith("uniwap") || apnName.startsWith("3gwap")) {
				proxy = new HttpHost("10.0.0.172", 80);
			} else if (apnName.startsWith("cmwap")) {
				proxy = new HttpHost("10.0.0.172", 80);
			} else if (apnName.startsWith("ctwap")) {
				proxy = new HttpHost("10.0.0.200", 80);
			}
		}
		return proxy;
	}
	
	private static HttpClient newHttpClient(Context context) {
		HttpParams params = new BasicHttpParams();
		// Connect and read timeouts are both 60 seconds; the socket buffer is 200 KB, 204800
		// bytes.
		int timeout = 60000;
		int bufSize = 200*1024;
		
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		HttpConnectionParams.setSocketBufferSize(params, bufSize);
		HttpClientParams.setRedirecting(params, true);
		HttpHost proxy = proxyFor(getApnName(context));
		if (proxy != null) {
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		return new DefaultHttpClient(params);
	}
	
	//get current apn name
	private static String getApnName(Context context) {
		// Stays empty when there is no available active network or the lookup throws; getExtraInfo
		// may return null, which proxyFor treats the same as empty.
		String apnName = "";
		
		try {
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			
			if (ni != null && ni.isAvailable()) {
				apnName = ni.getExtraInfo();
			}
		} catch (Exception e) {
			Logger.logDebug(TAG, "ex: " + e.toString());
		}
		return apnName;
	}
}
