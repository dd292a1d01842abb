/*
 * A purchase record with two families of constructors. Coin purchases set coinType and coin;
 * method purchases set method and leave coin at -1. Every path reaches the six-argument
 * constructor, which stamps ts, and toJson writes only the fields that are set.
 */
package com.ixbevan.stat;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One purchase of an item with virtual coin or by another method. -1 in number or coin and empty
 * strings mean "not set", and toJson leaves those keys out; ts is stamped at construction.
 */
public class BuyEntry {

	////道具名称
	public String name = "";
	////道具类型
	public String type = "";
	////购买数量
	public int number = -1;
	////货币类型
	public String coinType = "";
	////消耗货币数量
	public int coin = -1;
	////获得方式
	public String method = "";
	public String level = "";
	public long ts = 0;

	private static String TAG = "ABuyBean";

	public BuyEntry() {
	}

	/**
	 * Overloads are told apart by argument types: (String, int, int) is a coin purchase, while
	 * (String, int, String) is a method purchase.
	 */
	public BuyEntry(String name, int number, int coin) {
		this(name, "", number, "", coin, "");
	}

	public BuyEntry(String name, int number, int coin, String level) {
		this(name, "", number, "", coin, level);
	}

	/**
	 * Here the String after number is the coin type, because an int coin follows it.
	 */
	public BuyEntry(String name, int number, String coinType, int coin) {
		this(name, "", number, coinType, coin, "");
	}

	public BuyEntry(String name, int number, String coinType, int coin, String level) {
		this(name, "", number, coinType, coin, level);
	}

	public BuyEntry(String name, String type, int number, int coin) {
		this(name, type, number, "", coin, "");
	}

	public BuyEntry(String name, String type, int number, int coin, String level) {
		this(name, type, number, "", coin, level);
	}

	public BuyEntry(String name, String type, int number, String coinType, int coin) {
		this(name, type, number, coinType, coin, "");
	}

	public BuyEntry(String name, String type, int number, String coinType, int coin, String level) {
		this.name = name;
		this.type = type;
		this.number = number;
		this.coinType = coinType;
		this.coin = coin;
		this.level = level;
		this.ts = StatUtils.now();
	}

	public BuyEntry(String name, int number, String method) {
		this(name, "", number, method, "");
	}

	public BuyEntry(String name, int number, String method, String level) {
		this(name, "", number, method, level);
	}

	public BuyEntry(String name, String type, int number, String method) {
		this(name, type, number, method, "");
	}

	/**
	 * Passes an empty coinType and a coin of -1 so toJson omits both. For example, new
	 * BuyEntry("gem", 5, "gift") yields name, number 5, method "gift" and ts.
	 */
	public BuyEntry(String name, String type, int number, String method, String level) {
		this(name, type, number, "", -1, level);
		this.method = method;
	}

	public JSONObject toJson() {
		JSONObject obj = new JSONObject();

		try {
			obj.put("name", name);
			if (!TextUtils.isEmpty(type)) {
				obj.put("type", type);
			}
			// A number of 0 is kept; only negative values are left out.
			if (number >= 0) {
				obj.put("number", number);
			}
			if (!TextUtils.isEmpty(coinType)) {
				obj.put("coinType", coinType);
			}
			if (coin >= 0) {
				obj.put("coin", coin);
			}
			if (!TextUtils.isEmpty(method)) {
				obj.put("method", method);
			}
			if (!TextUtils.isEmpty(level)) {
				obj.put("level", level);
			}
			// ts is always written; it stays 0 only with the no-argument constructor.
			obj.put("ts", ts);
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
		return obj;
	}
}
