package com.ixbevan.stat;

import android.content.Context;
import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;

import org.json.JSONObject;

/**
 * Saves the stack trace of uncaught exceptions and passes them on to the previous handler.
 */
public class CrashHandler implements UncaughtExceptionHandler {
    private static String TAG = "AException";

    private Context context;
    /**
     * Static so buildCrashJson can read the trace captured by an instance.
     */
    private static String stackTrace = "";
    /**
     * The crash log file path, set when a handler is created.
     */
    private static String crashLogPath = "";

    private UncaughtExceptionHandler defaultHandler = null;

    public CrashHandler(Context context) {
        this.context = context;
        crashLogPath = StatUtils.getCrashLogPath(context);
        // Captures whatever handler was installed before this one, so it must be created before it
        // is installed as the default.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Builds a JSON object holding the saved stack trace under the given key, or null if there is none.
     * 
     * @param ctime
     * @return
     */
    public static JSONObject buildCrashJson(String ctime) {
        JSONObject json = null;

        try {

            // When no trace is in memory (for example after a restart), it is read back from the
            // crash file, which an earlier process may have saved.
            if (TextUtils.isEmpty(stackTrace)) {
                stackTrace = StatUtils.readFile(crashLogPath);
            }

            if (TextUtils.isEmpty(stackTrace) || TextUtils.isEmpty(ctime)) {
                json = null;
            } else {
                json = new JSONObject();
                json.put(ctime, stackTrace);
            }

            // Cleared after each call so the same trace is not reported twice from memory.
            stackTrace = "";

        } catch (Exception e) {
            Logger.logException(TAG, e);
        } catch (Error e) {
            Logger.logError(TAG, e);
        }

        return json;
    }

    /**
     * @param thread
     * @param ex
     */
    @SuppressWarnings("static-access")
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Writer info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        ex.printStackTrace(printWriter);
        stackTrace = info.toString();

        // close stream
        printWriter.close();

        crashLogPath = StatUtils.getCrashLogPath(context);
        StatUtils.writeFile(crashLogPath, stackTrace);

        // Short pause before handing over, giving the file write time to settle before the process
        // ends.
        GlobalConfig.delay(context, 1000);

        // Passes the crash on; this throws if no previous handler was installed.
        defaultHandler.uncaughtException(thread, ex);

    }

}
