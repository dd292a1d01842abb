/*
 * Static entry point to an online parameter store. init starts a periodic fetch in PTConfigImpl,
 * and getParams reads values that were saved locally. debug chooses which server the later fetches
 * use.
 */
package com.galvivia.ptparams;

import android.content.Context;

import com.galvivia.ptparams.constant.PTConstant;
import com.galvivia.ptparams.manager.PTConfigImpl;

/**
 * 参数配置
 */
public class PTConfig {

    /**
     * 请在使用参数配置SDK之前,调用此方法进行初始化，以便其他的调用方法不受影响
     *
     * @param mContext Activity或Application
     */
    public static void init(final Context mContext) {

        PTConfigImpl.INSTANCE.init(mContext);

    }

    /**
     * 根据key获取，在控制端设置的Params(参数)信息
     */
    public static String getParams(final Context mContext,
                                   String key, String defValue) {

        return PTConfigImpl.INSTANCE.getParams(mContext, key, defValue);
    }

    /**
     * 测试环境还是正式环境
     * 发布到Market时，请确保为正式环境
     *
     * @param debug
     */
    public static void debug(boolean debug) {
        // getUrl reads this flag on the worker thread for each request, so set it before init if
        // the first fetch should use it.
        PTConstant.debug = debug;
    }

    public static boolean isDebug() {
        return PTConstant.debug;
    }

}
