/*
 * Captures a snapshot of app, channel, device, session and payment data when it is constructed,
 * and serialises that snapshot in toJson. Each value comes from GlobalConfig, SessionStore,
 * manifest meta-data or StatUtils, with GlobalConfig or stored values taking precedence as each
 * branch shows. Later changes to those sources do not affect a header that already exists. toJson
 * leaves out optional fields that are empty and reports the payment flags only when they equal 1.
 */
package com.ixbevan.stat;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Header data attached to the statistics report.
 */
public class DeviceHeader {
    private static String TAG = "AHeader";

    private String appName = "";
    private String appId = "";
    private String channel = "";
    private String channelType = "";
    private String packname = "";
    private String versionName = "";
    private String versionCode = "";
    private String lastVersion = "";
    private String netType = "";
    private String mac = "";
    private String language = "";
    private String country = "";
    private String model = "";
    private String board = "";
    private String brand = "";
    private String imei = "";
    private String imsi = "";
    private String operator = "";
    private String screen = "";
    private String manufacturer = "";
    private String osVersion = "";
    private String cpu = "";
    private long totalSession = 0;
    private long todaySession = 0;
    private String rid = "";
    private String tid = "";
    private long ttimes = 0;
    private int sessionNum = 0;
    private String mTag = "";
    private String sTag = "";
    private String m1 = "";
    private String m2 = "";
    private String registerId = "";
    private String qid = "";
    private String ctime = "";
    private long ttf = 0;
    private String payVersion = "";
    private String pushVersion = "";
    private String engine = "";
    private long payet = 0;
    private long paytimes = 0;

    /**
     * Every value is read once here, and sessionNum is supplied by the caller.
     */
    @SuppressWarnings("static-access")
    protected DeviceHeader(Context context, int sessionNum) {

        this.appName = StatUtils.getAppName(context);

        if (TextUtils.isEmpty(GlobalConfig.appId)) { // priority
            this.appId = StatUtils.getMetaData(context, "IXBEVAN_APPID");
        } else {
            this.appId = GlobalConfig.appId;
        }

        // A channel saved by AStatAgent.setChannel overrides the manifest meta-data.
        this.channel = SessionStore.loadString(context, "channel", "");
        if (TextUtils.isEmpty(this.channel)) {
            this.channel = StatUtils.getMetaData(context, "IXBEVAN_CHANNEL");
        }

        // A non-empty GlobalConfig value wins over the stored one. The stored key is "channType",
        // which is also the JSON key, not "channelType".
        if (TextUtils.isEmpty(GlobalConfig.channelType)) {
            this.channelType = SessionStore.loadString(context, "channType", "");
        } else {
            this.channelType = GlobalConfig.channelType;
        }

        // payVersion and pushVersion follow the same rule: GlobalConfig first, the stored value
        // otherwise.
        if (TextUtils.isEmpty(GlobalConfig.payVersion)) {
            this.payVersion = SessionStore.loadString(context, "payVersion", "");
        } else {
            this.payVersion = GlobalConfig.payVersion;
        }

        if (TextUtils.isEmpty(GlobalConfig.pushVersion)) {
            this.pushVersion = SessionStore.loadString(context, "pushVersion", "");
        } else {
            this.pushVersion = GlobalConfig.pushVersion;
        }

        this.packname = StatUtils.getPackageName(context);
        this.versionName = StatUtils.getVersionName(context);
        this.versionCode = StatUtils.getVersionCode(context);

        this.netType = StatUtils.getNetType(context);
        this.language = StatUtils.getLanguage();
        this.country = StatUtils.getCountry();
        this.model = StatUtils.getModel();
        this.imei = StatUtils.getImei(context);
        this.imsi = StatUtils.getImsi(context);
        this.operator = StatUtils.getOperator(context);
        this.screen = StatUtils.getScreen(context);
        this.manufacturer = StatUtils.getManufacturer();
        this.osVersion = StatUtils.getOsVersion();
        this.cpu = StatUtils.getCpu();

        this.lastVersion = SessionStore.loadString(context, "lastVersion", "");

        this.rid = StatUtils.getRid(context);
        this.tid = StatUtils.getTid();

        // Depends on rid, channel and packname, so it must stay after the lines that assign them.
        this.ttimes = StatUtils.computeTtimes(context, this.rid, this.channel, this.packname);
        this.board = StatUtils.getBoard();
        this.brand = StatUtils.getBrand();
        this.mac = StatUtils.getMac(context);

        this.totalSession = SessionStore.loadLong(context, "totalSession", 0);
        this.todaySession = SessionStore.loadLong(context, "todaySession", 0);
        this.sessionNum = sessionNum;

        // Reported as the stored count plus one; for example, a stored 4 gives 5. This constructor
        // does not write the value back.
        this.ttf = SessionStore.loadLong(context, "ttf", 0) + 1;

        this.mTag = "stat";
        this.sTag = GlobalConfig.sTag;

        this.m1 = StatUtils.getM1(context);
        this.m2 = StatUtils.getM2(context);
        this.registerId = StatUtils.getRegisterId(context);
        this.qid = GlobalConfig.qid;

        this.ctime = StatUtils.getCtime(context);

        this.engine = SessionStore.loadString(context, "engine", "");
        this.payet = SessionStore.loadLong(context, "payet", 0);
        this.paytimes = SessionStore.loadLong(context, "paytimes", 0);
    }

    /**
     * An exception or Error is only logged, and the partly filled object is returned, so the
     * caller gets no signal that a field is missing.
     */
    protected JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {

            json.put("appName", appName);
            json.put("appId", appId);

            // Optional fields such as channel are left out entirely when empty, not written as
            // empty strings.
            if (!TextUtils.isEmpty(channel)) {
                json.put("channel", channel);
            }

            if (!TextUtils.isEmpty(channelType)) {
                json.put("channType", channelType);
            }

            if (!TextUtils.isEmpty(payVersion)) {
                json.put("payVersion", payVersion);
            }

            if (!TextUtils.isEmpty(pushVersion)) {
                json.put("pushVersion", pushVersion);
            }

            json.put("packname", packname);
            json.put("versionName", versionName);
            json.put("versionCode", versionCode);

            if (!TextUtils.isEmpty(lastVersion)) {
                json.put("lastVersion", lastVersion);
            }

            json.put("netType", netType);
            json.put("language", language);
            json.put("country", country);
            json.put("model", model);
            json.put("imei", imei);
            json.put("imsi", imsi);
            json.put("operator", operator);
            json.put("screen", screen);
            json.put("manufacturer", manufacturer);
            json.put("osVersion", osVersion);
            // The SDK version and OS name are fixed literals, not values read from the device.
            json.put("sdkVersion", "1.2.160112");
            json.put("os", "Android");
            json.put("cpu", cpu);
            json.put("rid", rid);
            json.put("tid", tid);
            json.put("ttimes", ttimes);
            if (!TextUtils.isEmpty(mac)) {
                json.put("mac", mac);
            }

            json.put("board", board);
            json.put("brand", brand);
            json.put("totalSession", totalSession);
            json.put("todaySession", todaySession);
            json.put("sessionNum", sessionNum);
            json.put("ttf", ttf);
            json.put("mTag", mTag);

            if (!TextUtils.isEmpty(sTag)) {
                json.put("sTag", sTag);
            }

            json.put("m1", m1);
            json.put("m2", m2);
            json.put("registerId", registerId);

            if (!TextUtils.isEmpty(qid)) {
                json.put("qid", qid);
            }
            json.put("ctime", ctime);

            if (!TextUtils.isEmpty(engine)) {
                json.put("engine", engine);
            }

            // Only the value 1 is reported. EventManager and PayManager2 store 1 on the first
            // payment, so the default 0 produces no key.
            if (1 == payet) {
                json.put("payet", payet);
            }

            if (1 == paytimes) {
                json.put("paytimes", paytimes);
            }

        } catch (Exception e) {
            Logger.logException(TAG, e);
        } catch (Error e) {
            Logger.logError(TAG, e);
        }
        return json;
    }

}
