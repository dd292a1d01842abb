/*
 * Static facade of the statistics library. Each recording call wraps its arguments in a record
 * object and hands it to the manager for that kind of data: payments to PayManager2, item use to
 * QueueManager, purchases to PendingBuys, custom events to EventManager, levels to
 * TimedEventManager, tasks to ActionManager, and player data to PlayerManager. Settings live in
 * GlobalConfig's static fields, and some are also written through SessionStore so they outlast the
 * process. The qid, pay, push, init-type and engine setters act only when the given key equals
 * StatUtils.getKeyName(), and they return whether they acted.
 */
package com.ixbevan.stat;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

public class AStatAgent {
    /**
     * Gender codes for the int gender parameter of player; nothing in this class reads them.
     */
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;
    public static final int GENDER_UNKNOW = 3;
    public static final int GENDER_WN = 4;
    public static final int GENDER_NHZ = 5;

    /**
     * Uses "ixbevan" as the init type when none was set, so a setInitType call made before init
     * takes precedence. The init type is stored in preferences only when none is saved yet, so the
     * first stored value stays across launches unless setInitType later saves "pay".
     * GlobalConfig.init runs last, after both values are settled.
     */
    public static void init(Activity activity) {
        if("".equals(GlobalConfig.initType)) {
            GlobalConfig.initType = "ixbevan";
        }

        String savedInitType = SessionStore.loadString(activity, "initType", "");
        if("".equals(savedInitType)) {
            SessionStore.saveString(activity, "initType", GlobalConfig.initType);
        }

        GlobalConfig.init(activity);
    }

    /**
     * The reserved key "qIxbevanInfo" returns a text block describing the SDK instead of a
     * configuration value. Its release line is the inverse of GlobalConfig.debug, so
     * setDebug(true) prints "release: false". Every other key is looked up through OnlineConfig
     * with defValue as the fallback.
     */
    public static String getConfParameter(Context ctx, String key, String defValue) {
        String result;
        if("qIxbevanInfo".equals(key)) {
            String info = "";
            info = info + "\n** SDK Info **\n";
            info = info + "mTag: stat\n";
            info = info + "sTag: " + GlobalConfig.sTag + "\n";
            info = info + "version: 1.2.160112\n";
            info = info + "release: " + !GlobalConfig.debug + "\n";
            result = info;
        } else {
            result = OnlineConfig.getOnlineConfig(ctx, key, defValue);
        }

        return result;
    }

    /**
     * Builds a PlayerInfo holding only the role and passes true to updatePlayer, where player()
     * passes false.
     */
    public static void role(String role) {
        PlayerManager.updatePlayer(new PlayerInfo(role), true);
    }

    /**
     * A null qid is rejected even with the right key. An accepted qid is kept in memory and in
     * preferences, which lets getQid recover it after a restart.
     */
    public static boolean setQid(Context ctx, String qid, String key) {
        boolean result = false;
        if(StatUtils.getKeyName().equals(key) && qid != null) {
            GlobalConfig.qid = qid;
            result = true;
            SessionStore.saveString(ctx, "qid", qid);
        }

        return result;
    }

    /**
     * Sets sTag to "pay", which the info text from getConfParameter reports. payVersion and
     * channType are persisted, while appId is kept only in memory.
     */
    public static boolean setpaySdkInfo(Context ctx, String payVersion, String channType, String appId, String key) {
        boolean result = false;
        if(StatUtils.getKeyName().equals(key)) {
            GlobalConfig.payVersion = payVersion;
            GlobalConfig.channelType = channType;
            SessionStore.saveString(ctx, "payVersion", payVersion);
            SessionStore.saveString(ctx, "channType", channType);
            GlobalConfig.sTag = "pay";
            GlobalConfig.appId = appId;
            result = true;
        }

        return result;
    }

    /**
     * Sets sTag to "push", so whichever of the pay and push setters runs last decides the reported
     * sTag.
     */
    public static boolean setPushSdkInfo(Context ctx, String pushVersion, String key) {
        if(StatUtils.getKeyName().equals(key)) {
            GlobalConfig.pushVersion = pushVersion;
            SessionStore.saveString(ctx, "pushVersion", pushVersion);
            GlobalConfig.sTag = "push";
            return true;
        }

        return false;
    }

    /**
     * Every accepted value updates memory, but only "pay" is written to preferences, overriding
     * the value init saved on first launch.
     */
    public static boolean setInitType(Context ctx, String initType, String key) {
        boolean result = false;
        if(StatUtils.getKeyName().equals(key) && initType != null) {
            GlobalConfig.initType = initType;
            if("pay".equals(initType)) {
                SessionStore.saveString(ctx, "initType", initType);
            }

            result = true;
        }

        return result;
    }

    /**
     * The engine value is only persisted; no GlobalConfig field is updated.
     */
    public static boolean setEngineType(Context ctx, String engine, String key) {
        if(StatUtils.getKeyName().equals(key)) {
            SessionStore.saveString(ctx, "engine", engine);
            return true;
        }

        return false;
    }

    /**
     * All pay overloads differ only in which PayEntry constructor they pick; each queues one entry
     * with PayManager2 and returns immediately.
     */
    public static void pay(int cash, int coin, int source) {
        PayManager2.addPay(new PayEntry(cash, coin, source));
    }

    public static void pay(int cash, int coin, int source, String level, String rank) {
        PayManager2.addPay(new PayEntry(cash, coin, source, level, rank));
    }

    public static void pay(int cash, String cashType, int coin, int source) {
        PayManager2.addPay(new PayEntry(cash, cashType, coin, source));
    }

    public static void pay(int cash, String cashType, int coin, int source, String level, String rank) {
        PayManager2.addPay(new PayEntry(cash, cashType, coin, source, level, rank));
    }

    public static void pay(int cash, int number, String props, int source) {
        PayManager2.addPay(new PayEntry(cash, number, props, source));
    }

    public static void pay(int cash, int number, String props, int source, String level, String rank) {
        PayManager2.addPay(new PayEntry(cash, number, props, source, level, rank));
    }

    public static void pay(int cash, String cashType, int number, String props, int source) {
        PayManager2.addPay(new PayEntry(cash, cashType, number, props, source));
    }

    public static void pay(int cash, String cashType, int number, String props, int source, String level, String rank) {
        PayManager2.addPay(new PayEntry(cash, cashType, number, props, source, level, rank));
    }

    /**
     * All use overloads build one UseRecord from whichever optional fields (type, coinType, level)
     * were given and enqueue it with QueueManager.
     */
    public static void use(String name, int number, int coin) {
        QueueManager.addItem(new UseRecord(name, number, coin));
    }

    public static void use(String name, int number, int coin, String level) {
        QueueManager.addItem(new UseRecord(name, number, coin, level));
    }

    public static void use(String name, int number, String coinType, int coin) {
        QueueManager.addItem(new UseRecord(name, number, coinType, coin));
    }

    public static void use(String name, int number, String coinType, int coin, String level) {
        QueueManager.addItem(new UseRecord(name, number, coinType, coin, level));
    }

    public static void use(String name, String type, int number, int coin) {
        QueueManager.addItem(new UseRecord(name, type, number, coin));
    }

    public static void use(String name, String type, int number, int coin, String level) {
        QueueManager.addItem(new UseRecord(name, type, number, coin, level));
    }

    public static void use(String name, String type, int number, String coinType, int coin) {
        QueueManager.addItem(new UseRecord(name, type, number, coinType, coin));
    }

    public static void use(String name, String type, int number, String coinType, int coin, String level) {
        QueueManager.addItem(new UseRecord(name, type, number, coinType, coin, level));
    }

    /**
     * All buy overloads add one BuyEntry to PendingBuys. Those ending in a String method instead
     * of coinType and coin pick a different BuyEntry constructor.
     */
    public static void buy(String name, int number, int coin) {
        PendingBuys.add(new BuyEntry(name, number, coin));
    }

    public static void buy(String name, int number, int coin, String level) {
        PendingBuys.add(new BuyEntry(name, number, coin, level));
    }

    public static void buy(String name, int number, String coinType, int coin) {
        PendingBuys.add(new BuyEntry(name, number, coinType, coin));
    }

    public static void buy(String name, int number, String coinType, int coin, String level) {
        PendingBuys.add(new BuyEntry(name, number, coinType, coin, level));
    }

    public static void buy(String name, String type, int number, int coin) {
        PendingBuys.add(new BuyEntry(name, type, number, coin));
    }

    public static void buy(String name, String type, int number, int coin, String level) {
        PendingBuys.add(new BuyEntry(name, type, number, coin, level));
    }

    public static void buy(String name, int number, String method) {
        PendingBuys.add(new BuyEntry(name, number, method));
    }

    public static void buy(String name, int number, String method, String level) {
        PendingBuys.add(new BuyEntry(name, number, method, level));
    }

    public static void buy(String name, String type, int number, String method) {
        PendingBuys.add(new BuyEntry(name, type, number, method));
    }

    public static void buy(String name, String type, int number, String coinType, int coin) {
        PendingBuys.add(new BuyEntry(name, type, number, coinType, coin));
    }

    public static void buy(String name, String type, int number, String coinType, int coin, String level) {
        PendingBuys.add(new BuyEntry(name, type, number, coinType, coin, level));
    }

    public static void buy(String name, String type, int number, String method, String level) {
        PendingBuys.add(new BuyEntry(name, type, number, method, level));
    }

    /**
     * Bundles the id and map into an Event and passes it with the context; eventBegin and eventEnd
     * do the same through EventManager's begin and end methods.
     */
    public static void event(Context ctx, String id, Map map) {
        EventManager.addEventWithContext(ctx, new Event(id, map));
    }

    public static void eventBegin(Context ctx, String id, Map map) {
        EventManager.beginEventWithContext(ctx, new Event(id, map));
    }

    public static void eventEnd(Context ctx, String id, Map map) {
        EventManager.endEventWithContext(ctx, new Event(id, map));
    }

    /**
     * Only persists the channel through SessionStore; no in-memory field is set here.
     */
    public static void setChannel(Context ctx, String channel) {
        SessionStore.saveChannel(ctx, channel);
    }

    /**
     * Affects the release flag that getConfParameter reports for the info key.
     */
    public static void setDebug(boolean debug) {
        GlobalConfig.debug = debug;
    }

    public static void player(String id, String name, int age, int gender, String source, String rank, String server, String comment) {
        PlayerInfo playerInfo = new PlayerInfo(id, name, age, gender, source, rank, server, comment);
        PlayerManager.updatePlayer(playerInfo, false);
    }

    /**
     * startLevel, finishLevel and failLevel pass status codes 1, 2 and 3 in LevelEntry; only
     * failLevel carries a reason.
     */
    public static void startLevel(String level) {
        final LevelEntry entry = new LevelEntry(level, 1);
        TimedEventManager.addTimedEvent(entry);
    }

    public static void finishLevel(String level) {
        LevelEntry entry = new LevelEntry(level, 2);
        TimedEventManager.addTimedEvent(entry);
    }

    public static void failLevel(String level, String reason) {
        LevelEntry entry = new LevelEntry(level, 3, reason);
        TimedEventManager.addTimedEvent(entry);
    }

    /**
     * Each task call goes to a different ActionManager method: key and type for start, key alone
     * for finish, key and reason for fail.
     */
    public static void startTask(String task, String type) {
        ActionManager.addKeyValueEvent(task, type);
    }

    public static void finishTask(String task) {
        ActionManager.addKeyEvent(task);
    }

    public static void failTask(String task, String reason) {
        ActionManager.addKeyCommentEvent(task, reason);
    }

    /**
     * Returns the in-memory qid, falling back to preferences only when it is empty and the key
     * matches. With a wrong key the in-memory value, possibly empty, is returned, and a loaded
     * value is not written back to GlobalConfig.qid.
     */
    public static String getQid(Context ctx, String key) {
        String qid = GlobalConfig.qid;
        if(StatUtils.getKeyName().equals(key) && TextUtils.isEmpty(qid)) {
            qid = SessionStore.loadString(ctx, "qid", "");
        }

        return qid;
    }

    public static void OnExit() {
        GlobalConfig.exit();
    }

    /**
     * Passes delay on unchanged to GlobalConfig.exitDelayed instead of exiting right away.
     */
    public static void OnExit(int delay) {
        GlobalConfig.exitDelayed(delay);
    }

}
