package com.galvivia.ptparams.constant;

/**
 * The base URLs get "/" plus the app id appended in PTConfigImpl.getUrl.
 */
public class PTConstant {

    /**
     * SDK的HTTP请求 正式URL
     */
    public static final String PT_HTTP_RELEASE = "http://cfg.params.example/c1/params";

    /**
     * SDK的HTTP请求 测试URL
     */
    public static final String PT_HTTP_DEBUG = "http://192.168.10.41/c1/params";

    /**
     * 测试环境 or 正式环境
     * 默认为：正式环境
     */
    public static boolean debug = false;

}
