/*
 * Fetches remote parameters for the app ID declared in the manifest meta-data and saves the
 * response body for key lookups. init builds the query from the OS name and version code, then
 * starts a Timer that fires at once and every ten minutes after. While the network is up, each
 * tick hands an HTTP GET to RunnableManager's pool. The worker saves a non-empty body through
 * PTPreferenceUtil and cancels the timer after a success or once count is above 2. The public
 * getParams only reads saved values and never touches the network. The count and timer fields are
 * shared between the caller of init, the timer thread and the pool threads.
 */
package com.galvivia.ptparams.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.galvivia.ptparams.constant.PTConstant;
import com.galvivia.ptparams.http.HttpResult;
import com.galvivia.ptparams.http.HttpSession;
import com.galvivia.ptparams.util.LogUtil;
import com.galvivia.ptparams.util.PTNetworkUtils;
import com.galvivia.ptparams.util.PTPreferenceUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public enum PTConfigImpl {

    INSTANCE;

    private static final String TAG = PTConfigImpl.class.getSimpleName();

    /**
     * Incremented on the timer thread right after a fetch is submitted, not when it finishes.
     * Workers compare it with 2 to stop the schedule.
     */
    private int count = 0;
    /**
     * Non-null while a fetch schedule is active, and init returns early while it is set. The
     * worker sets it back to null after cancelling, so a later init can start a new schedule.
     */
    private Timer timer = null;

    public void init(final Context mContext) {

        // Holds "" when the PT_APPID meta-data is missing or unreadable, in which case init
        // schedules nothing.
        final String appId = getPTApplicationInfo(mContext, "PT_APPID");
        if (TextUtils.isEmpty(appId)) {
            LogUtil.i(TAG, "无效的appid，请注意核对");
            return;
        }

        final Map<String, String> queries = new HashMap<String, String>();

        queries.put("os", "android");
        // getVc returns "" if the lookup fails, and that empty value is still sent as vc.
        queries.put("vc", getVc(mContext));

        // 每10分钟获取一次在线参数; a timer that is still fetching keeps its one task
        if (timer == null) {
            Log.i(TAG, "timer null");
            timer = new Timer();
        } else {
            return;
        }
        // The first run has a delay of 0, and the period is 60000 * 10 = 600000 ms, which is ten
        // minutes.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.i(TAG, "PT init");
                if (mContext != null && PTNetworkUtils.instance(mContext).isNetworkAvailable()) {
                    getParams(mContext, appId, null, queries);
                    // Ticks without network do not raise count, so offline periods never use up
                    // the limit.
                    count++;
                } else {
                    Log.i(TAG, "获取PT在线参数异常!");
                }
            }
        }, 0, 60000 * 10);
    }

    private void getParams(final Context mContext, final String appid, final Map<String, String> header, final Map<String, String> queries) {
        RunnableManager.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    // The header map is null when called from init. The URL depends on the debug
                    // flag at the moment the request is made.
                    HttpResult result = HttpSession.get(getUrl(appid), header, queries);
                    if (result != null && !TextUtils.isEmpty(result.body)) {
                        Log.i("tomas", "result.body:" + result.body);
                        PTPreferenceUtil.getInstance().saveParams(mContext, result.body);
                        success = true;
                    }
                } catch (Exception e) {
                    LogUtil.i(TAG, "参数值获取异常：" + e.getMessage());
                } finally {
                    // This runs in finally, so it also applies after an exception. Once the third
                    // tick has set count to 3, even a failed fetch stops the schedule.
                    if (success || count > 2) {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                            Log.i(TAG, "PT timer cancel");
                        }
                    }
                }
            }
        });
    }

    /**
     * 根据key获取，在控制端设置的Params(参数)信息
     */
    public String getParams(final Context mContext,
                            String key, String defValue) {

        String result = defValue;
        // A null or empty key shows a toast and returns defValue without reading storage, so
        // mContext must be able to show a Toast.
        if (TextUtils.isEmpty(key)) {
            Toast.makeText(mContext, "无效的key", Toast.LENGTH_SHORT).show();
        } else {
            result = PTPreferenceUtil.getInstance().getParam(mContext, key, defValue);
        }

        return result;
    }

    /**
     * 根据是否为debug模式，得到获取在线参数的网址
     */
    public String getUrl(String appId) {
        // With appId abc in release mode, the result is PT_HTTP_RELEASE followed by /abc.
        String url;
        if (PTConstant.debug) {
            url = PTConstant.PT_HTTP_DEBUG + "/" + appId;
        } else {
            url = PTConstant.PT_HTTP_RELEASE + "/" + appId;
        }
        return url;
    }

    /**
     * Returns "" if the name is absent, its value is null, or any exception is thrown, including
     * when metaData itself is null.
     */
    public String getPTApplicationInfo(Context context, String name) {
        String result = "";
        try {
            ApplicationInfo appInfo;
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = appInfo.metaData.get(name);
            if (value != null) {
                result = String.valueOf(value);
            }
        } catch (Exception e) {
            Log.i(TAG, "PT getPTApplicationInfo" + e.getMessage());
        }
        return result;
    }

    /**
     * Gives versionCode as a decimal string, so 12 becomes "12", or "" if the package lookup
     * throws.
     */
    public String getVc(Context context) {
        String result = "";
        try {
            int code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            result = String.valueOf(code);
        } catch (Exception e) {
            Log.i(TAG, "PT getPTPackageInfo" + e.getMessage());
        }
        return result;
    }
}
