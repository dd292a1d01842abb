/*
 * A payment record with two families of constructors: one records the virtual coin obtained, the
 * other the number and name of the items bought. Both reach the six-argument constructor, which
 * stamps ts, and toJson writes only the fields that are set.
 */
package com.ixbevan.stat;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One payment. -1 in cash, coin, number or source and empty strings mean "not set", and toJson
 * leaves those keys out; ts is stamped at construction.
 */
public class PayEntry {

	////支付金额
	public int cash = -1;
	////支付货币类型
	public String cashType = "";
	////获得虚拟币数量
	public int coin = -1;
	////购买道具数量
	public int number = -1;
	////购买的道具
	public String props = "";
	////支付渠道
	public int source = -1;
	public String level = "";
	public String rank = "";
	public long ts = 0;

	private static String TAG = "APayBean";

	public PayEntry() {
	}

	/**
	 * (int, int, int) is cash, coin and source; the item family is told apart by its String props
	 * argument, as in (int, int, String, int).
	 */
	public PayEntry(int cash, int coin, int source) {
		this(cash, "", coin, source, "", "");
	}

	public PayEntry(int cash, int coin, int source, String level, String rank) {
		this(cash, "", coin, source, level, rank);
	}

	public PayEntry(int cash, String cashType, int coin, int source) {
		this(cash, cashType, coin, source, "", "");
	}

	public PayEntry(int cash, String cashType, int coin, int source, String level, String rank) {
		this.cash = cash;
		this.cashType = cashType;
		this.coin = coin;
		this.source = source;
		this.level = level;
		this.rank = rank;
		this.ts = StatUtils.now();
	}

	public PayEntry(int cash, int number, String props, int source) {
		this(cash, "", number, props, source, "", "");
	}

	public PayEntry(int cash, int number, String props, int source, String level, String rank) {
		this(cash, "", number, props, source, level, rank);
	}

	public PayEntry(int cash, String cashType, int number, String props, int source) {
		this(cash, cashType, number, props, source, "", "");
	}

	public PayEntry(int cash, String cashType, int number, String props, int source, String level, String rank) {
		// coin is passed as -1 so the item family omits it, and number and props are set after the
		// delegated call. For example, PayEntry(600, 1, "sword", 2) writes cash 600, number 1,
		// props "sword", source 2 and ts.
		this(cash, cashType, -1, source, level, rank);
		this.number = number;
		this.props = props;
	}

	public JSONObject toJson() {
		JSONObject obj = new JSONObject();

		try {
			// A cash of 0 is written; only negative values are omitted.
			if (cash >= 0) {
				obj.put("cash", cash);
			}
			if (!TextUtils.isEmpty(cashType)) {
				obj.put("cashType", cashType);
			}
			if (coin >= 0) {
				obj.put("coin", coin);
			}
			if (number >= 0) {
				obj.put("number", number);
			}
			if (!TextUtils.isEmpty(props)) {
				obj.put("props", props);
			}
			if (source >= 0) {
				obj.put("source", source);
			}
			if (!TextUtils.isEmpty(level)) {
				obj.put("level", level);
			}
			if (!TextUtils.isEmpty(rank)) {
				obj.put("rank", rank);
			}
			obj.put("ts", ts);
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
		return obj;
	}
}
