/*
 * Records one use of an item, with optional type, counts, currency type and level, and turns it
 * into JSON for the use section of the stat file. Each constructor that takes arguments stamps ts
 * with StatUtils.now(). toJson leaves out empty strings and negative numbers, so the "" and -1
 * defaults mark unset fields.
 */
package com.ixbevan.stat;

import android.text.TextUtils;

import org.json.JSONObject;

public class UseRecord {

	////道具或者歌曲的名称
	public String name = "";
	////道具类型
	public String type = "";
	////消耗道具数量
	public int number = -1;
	////兑换货币类型
	public String coinType = "";
	////消耗货币数量
	public int coin = -1;
	////使用道具时间
	public long ts = 0;
	////或者的等级
	public String level = "";
	
	private static String TAG = "UseBean";
	
	/**
	 * Leaves ts at 0, which toJson still writes because only negative values are skipped.
	 */
	public UseRecord() {
		super();
	}
	public UseRecord(String name, int number, int coin) {
		super();
		this.name = name;
		this.number = number;
		this.coin = coin;
		this.ts = StatUtils.now();
	}
	public UseRecord(String name, int number, int coin, String level) {
		super();
		this.name = name;
		this.number = number;
		this.coin = coin;
		this.ts = StatUtils.now();
		this.level = level;
	}
	/**
	 * The overloads differ only in which optional fields they set; in every one, number comes
	 * before coin among the int arguments.
	 */
	public UseRecord(String name, int number, String coinType, int coin) {
		super();
		this.name = name;
		this.number = number;
		this.coinType = coinType;
		this.coin = coin;
		this.ts = StatUtils.now();
	}
	public UseRecord(String name, int number, String coinType, int coin,
			String level) {
		super();
		this.name = name;
		this.number = number;
		this.coinType = coinType;
		this.coin = coin;
		this.ts = StatUtils.now();
		this.level = level;
	}
	public UseRecord(String name, String type, int number, int coin) {
		super();
		this.name = name;
		this.type = type;
		this.number = number;
		this.coin = coin;
		this.ts = StatUtils.now();
	}
	public UseRecord(String name, String type, int number, int coin,
			String level) {
		super();
		this.name = name;
		this.type = type;
		this.number = number;
		this.coin = coin;
		this.ts = StatUtils.now();
		this.level = level;
	}
	public UseRecord(String name, String type, int number, String coinType,
			int coin) {
		super();
		this.name = name;
		this.type = type;
		this.number = number;
		this.coinType = coinType;
		this.coin = coin;
		this.ts = StatUtils.now();
	}
	public UseRecord(String name, String type, int number, String coinType,
			int coin, String level) {
		super();
		this.name = name;
		this.type = type;
		this.number = number;
		this.coinType = coinType;
		this.coin = coin;
		this.ts = StatUtils.now();
		this.level = level;
	}
	/**
	 * Example: new UseRecord("sword", 2, -1) gives name, number and ts, but no coin key.
	 */
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		
		try {
			if (!TextUtils.isEmpty(name)) {
				obj.put("name", name);
			}
			if (!TextUtils.isEmpty(type)) {
				obj.put("type", type);
			}
			if (number >= 0) {
				obj.put("number", number);
			}
			if (!TextUtils.isEmpty(coinType)) {
				obj.put("coinType", coinType);
			}
			if (coin >= 0) {
				obj.put("coin", coin);
			}
			if (ts >= 0) {
				obj.put("ts", ts);
			}
			if (!TextUtils.isEmpty(level)) {
				obj.put("level", level);
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		} catch (Error e) {
			Logger.logError(TAG, e);
		}
		return obj;
	}
}
