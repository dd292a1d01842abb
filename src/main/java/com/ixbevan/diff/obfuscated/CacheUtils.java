/*
 * Provides the network and file helpers that the update flow uses: a plain-text POST that returns
 * the response body, a resumable GET download into a per-package folder on external storage, and a
 * wipe of that folder. post picks an HTTP proxy from the active network's extra info, which
 * getApnName supplies, and then executes the request. download is synchronized on the class, so
 * only one download runs at a time. It records a finished file by setting the task's localPath,
 * which later steps read. Failures are logged through LogUtil2 and are not thrown to callers.
 */
package com.ixbevan.diff.obfuscated;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public final class CacheUtils {
	
	private static String TAG = "IXHttpUtil";
	
	/**
	 * Builds the folder path with a trailing slash, so callers can append a file name directly. It
	 * does not create the folder.
	 */
	public static String getDownloadDir(Context context) {
		return Environment.getExternalStorageDirectory().getPath() 
				+ "/file/" + context.getPackageName() + "/";
	}
	/**
	 * Simply send an HTTP request using plain text.
	 * 
	 * @return Plain text of server response.
	 */
	public static String post(Context context, String url, String body) {
		HttpEntity entity;
		String resultstr = "";
		// A null or empty url returns an empty string without doing any network work.
		boolean hasproblem = TextUtils.isEmpty(url);
		try {
			if(hasproblem) {
				return "";
			}
			
			HttpResponse httpresponse = null;
			HttpPost httppost = new HttpPost(url);
			StringEntity se = new StringEntity(body);
			httppost.setEntity(se);
			BasicHttpParams params = new BasicHttpParams();
			// The connect and read timeouts are both 60 seconds, and the socket buffer is 200 KB.
			HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
			HttpConnectionParams.setSoTimeout(params, 60 * 1000);
			HttpConnectionParams.setSocketBufferSize(params, 1024 * 200);
			HttpClientParams.setRedirecting(params, true);
			HttpHost proxy = null;
			// The lowercased extra info chooses a proxy by its prefix. An empty name or a prefix
			// that matches none leaves the request direct.
			String netType = getApnName(context);
			if(!TextUtils.isEmpty(netType)) {
				netType = netType.toLowerCase();
				if(netType.startsWith("uniwap") || netType.startsWith("3gwap")) {
					proxy = new HttpHost("10.0.0.172", 80);
				} else if(netType.startsWith("cmwap")) {
					proxy = new HttpHost("10.0.0.172", 80);
				} else if(netType.startsWith("ctwap")) {
					proxy = new HttpHost("10.0.0.200", 80);
				} else {
					proxy = null;
				}
			}
			if(proxy != null) {
				params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
			DefaultHttpClient http = new DefaultHttpClient(params);
			httpresponse = http.execute(httppost);
			StatusLine sl = httpresponse.getStatusLine();
			// The body is read for any status code. Only a missing status line leaves the result
			// empty.
			if(sl != null) {
				entity = httpresponse.getEntity();
				resultstr = EntityUtils.toString(entity);
			}
		} catch(Exception e) {
			// Any exception leaves resultstr as it was before the exception.
			LogUtil2.logException(TAG, e);
		}
		return resultstr;
	}
	
	public static interface ProgressCallback {
		public void onProgress(long progress, long max);
	}
	
	/**
	 * Requires a url that starts with http, has a slash after its first character and comes with a
	 * positive desiredSize. Otherwise nothing happens and the callback is never called. The file
	 * name is the text after the last slash.
	 */
	public synchronized static void download(Context context, String url, int desiredSize, String token, PatchTask pack, 
			String deviceId, ProgressCallback callback) {
		boolean extended = false;
		DataInputStream dis = null;
		FileOutputStream fos = null;
		try {
			if(!TextUtils.isEmpty(url)&&(url.startsWith("http"))&&(url.lastIndexOf("/")>0)&&(desiredSize > 0)) {
				String filename = url.substring(url.lastIndexOf("/") + 1);
				// Without mounted external storage nothing happens, and localPath stays unchanged.
				if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					String filePath = getDownloadDir(context) + filename;
					File dir = new File(getDownloadDir(context));
					if(!dir.exists()) {
						dir.mkdirs();
					}
					File file = new File(filePath);
					// Check existing file.
					if(file.length() == desiredSize) {
						// A file that already has the expected length counts as done: no request
						// is made and progress reports 100 of 100.
						pack.localPath = filePath;
						callback.onProgress(100, 100);
						return;
					}
					
					URL fileUrl = new URL(url);
					HttpURLConnection conn = (HttpURLConnection)fileUrl.openConnection();
					conn.setConnectTimeout(15*1000);
					conn.setRequestMethod("GET");
					// Every request carries the token and the device id in custom headers.
					conn.setRequestProperty("Ixtoken", token);
					conn.setRequestProperty("Ixm1", deviceId);
					// Only a shorter file is resumed; a longer one is stale and downloaded again.
					if(file.length() > 0 && file.length() < desiredSize) {
						// For example, with 4000 of 10000 bytes on disk the header is bytes=4000-
						// and the file is later appended to.
						conn.setRequestProperty("Range", "bytes=" + file.length() + "-");
						extended = true;
					}
					byte[] data = new byte[10240];

					dis = new DataInputStream(conn.getInputStream());
					// A server that ignores the range sends the whole file, written from the start.
					extended = extended && conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
					// The file is opened in append mode only after a partial response; otherwise
					// it is truncated.
					fos = new FileOutputStream(file, extended);
					
					// The Ixsec header marks a payload whose first two bytes are XORed with fixed
					// values. This happens only on a fresh full download, because a resumed one
					// starts past byte 0.
					boolean encrypted = AppUtil.parseBoolean(conn.getHeaderField("Ixsec"));
					int n = -1;
					boolean firstChunk = true;
					// The length is read after the stream is opened, so it is the resumed length
					// in append mode and zero after truncation.
					long downloaded = file.length();
					callback.onProgress(downloaded, desiredSize);
					while((n = dis.read(data, 0, 10240)) != -1) {
						if(firstChunk && encrypted && !extended) {
							data[0] ^= 0x4d;
							data[1] ^= 0x7f;
							firstChunk = false;
						}
						fos.write(data, 0, n);
						downloaded += n;
						callback.onProgress(downloaded, desiredSize);
					}
					// localPath is set only when the total exactly matches desiredSize; a short or
					// longer transfer leaves it as before.
					if(downloaded == desiredSize) {
						pack.localPath = filePath;
					}
					dis.close();
					dis = null;
					fos.close();
					fos = null;
					data = null;
					System.gc();
				}
			}
		} catch (Exception e) {
			LogUtil2.logException(TAG, e);
		} catch(Error e) {
			LogUtil2.logThrowable(TAG, e);
		} finally {
			// Streams closed on the success path were set to null, so this block closes only those
			// left open by a failure.
			try {
				if(dis != null) {
					dis.close();
				}
				if(fos != null) {
					fos.close();
				}
			} catch(Exception e) {
				LogUtil2.logException(TAG, e);
			}
		}
	}
	
	/**
	 * Deletes the files directly inside the download folder. It returns false only when a
	 * Throwable is thrown, not when a single delete fails.
	 */
	public static boolean clearCache(Context context) {
		boolean clear = true;
		try {
			String cachePath = getDownloadDir(context);
			File cacheDir = new File(cachePath);
			File[] files = cacheDir.listFiles();
			if(files != null) {
				for(int i=0;i<files.length;i++) {
					files[i].delete();
				}
			}
		} catch(Throwable e) {
			clear = false;
			LogUtil2.logErrorMessage(TAG, "clean cache error: ", e);
		}
		return clear;
	}
	
	/**
	 * Returns the extra info of the active network when that network is available, or else an
	 * empty string. A null extra info is treated as empty by post through TextUtils.isEmpty.
	 */
	private static String getApnName(Context context) {
		String apnName = "";
		try{
			ConnectivityManager conMan = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = conMan.getActiveNetworkInfo();
			if(netInfo != null) {
				if(netInfo.isAvailable()) {
					apnName = netInfo.getExtraInfo();
				}
			}
		}catch(Exception e){
			LogUtil2.logException(TAG, e);
		}
		return apnName;
	}
}
