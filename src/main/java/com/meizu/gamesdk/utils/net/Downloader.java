/*
 * Downloads one URL to a file path through an HttpClientWrapper, streaming the body in 4 KB chunks
 * and reporting percentage progress to an optional listener. Missing parent directories are
 * created first. A non-200 response, or one without a content type, throws ServerErrorException
 * carrying the body. The result is true when the stream ends and, if the server gave a length, at
 * least that many bytes arrived. IOException and other failures are logged and give false, and the
 * input, output and client are closed in every case.
 */
package com.meizu.gamesdk.utils.net;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * 下载文件类
 * 
 */
public final class Downloader {
  
  private String url;
  private String path;
  /**
   * Optional; when null, no progress is reported.
   */
  private DownloadProgressListener progressListener = null;

  public Downloader(String url, String path)
  {
    this.url = url;
    this.path = path;
  }

  public final boolean download()
  {
    File target = new File(this.path);
    
    if (!target.exists())
    {
      // If mkdirs fails, opening the output stream later throws FileNotFoundException, which the
      // IOException handler turns into false.
      File parent = target.getParentFile();
      
      if (!parent.exists())
      {
        parent.mkdirs();
      }
    }
    
    FileOutputStream output = null;
    InputStream input = null;
    HttpClientWrapper client = null;
    
    try
    {
      // Assigned inside the try so the finally block can shut the client down after any failure.
      client = HttpClientWrapper.create("MEIZU");
      HttpResponse response = client.execute(new HttpGet(this.url));
      int statusCode = response.getStatusLine().getStatusCode();
      Header contentType = response.getEntity().getContentType();
      boolean typeAccepted = false;
      
      if (contentType != null) {
          typeAccepted = true;
      }
      
      // No expected content type is set, so only the presence of a content type is checked
      if (typeAccepted && !TextUtils.isEmpty(null))
      {
        typeAccepted = contentType.getValue().contains(null);
      }
      
      // On rejection the whole body is read as UTF-8 and thrown, so the caller receives the
      // server's message and no file content is written.
      if ((statusCode != HttpStatus.SC_OK) || (!typeAccepted))
      {
        String body = EntityUtils.toString(response.getEntity(), "UTF-8");
        throw new ServerErrorException(body);
      }
      input = response.getEntity().getContent();
      // This is -1 when the server sends no length; then progress is never reported and only end
      // of stream stops the loop.
      long contentLength = response.getEntity().getContentLength();
      byte[] buffer = new byte[4096];
      long downloaded = 0L;
      // Opened only after the checks pass, so a rejected response neither creates nor truncates
      // the target file.
      output = new FileOutputStream(target);
      
      while (true)
      {
        int read = input.read(buffer);
      
        // A read of zero bytes writes nothing and the loop reads again.
        if (read > 0)
        {
          output.write(buffer, 0, read);
          output.flush();
          downloaded += read;
      
          if (this.progressListener != null && contentLength > 0L)
          {
            // Multiplying before dividing keeps integer precision; for example, 2048 of 8192 bytes
            // gives 100*2048/8192 = 25.
            this.progressListener.onProgress((int)(100L * downloaded / contentLength));
          }
        }
      
        // Stops at end of stream or as soon as the declared length is reached, so no data past
        // that length is read.
        if ((read == -1) || ((contentLength > 0L) && (downloaded >= contentLength)))
        {
          break;
        }
      }
      
      // A stream shorter than a known length counts as a failure, and the partly written file is
      // left in place.
      if ((contentLength > 0L) && (downloaded < contentLength))
      {
        Log.w("Downloader", "download length = " + downloaded + " , in stream length = " + contentLength);
        return false;
      }
      else
      {
        return true;
      }
    }
    catch (IOException e)
    {
      Log.w("Downloader", e);
      return false;
    }
    catch (DownloadException e) {
    	// Both exception types are rethrown unchanged through rethrow so they escape the broad
    	// Exception handler below and do not become false.
    	throw rethrow(e);
    } 
    catch (ServerErrorException e) {
    	throw rethrow(e);
    } 
    catch (Exception e) {
    	// Any other exception is logged and falls through to the final return false.
    	Log.w("Downloader", e);
    } 
    finally {
    	// A failing close does not stop the remaining cleanup
    	try {
    		if (input != null) {
    			input.close();
    		}
    	} catch (Exception e) {
    		Log.w("Downloader", e);
    	}
    	try {
    		if (output != null) {
    			output.close();
    		}
    	} catch (Exception e) {
    		Log.w("Downloader", e);
    	}
    	try {
    		if (client != null) {
    			// The client is shut down only after both streams are closed.
    			client.shutdown();
    		}
    	} catch (Exception e) {
    		Log.w("Downloader", e);
    	}
    }	
      
    // Reached only after the broad Exception handler has run, once the finally cleanup is done.
    return false;
  }

  public final void setProgressListener(DownloadProgressListener listener)
  {
    this.progressListener = listener;
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The cast to the type variable is erased, so the original exception is thrown as it is; call
    // sites infer T as RuntimeException, so no throws clause is needed and throw rethrow(e)
    // compiles.
    throw (T) thrown;
  }
}
