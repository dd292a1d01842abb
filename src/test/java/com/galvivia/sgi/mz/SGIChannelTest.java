/*
 * Checks the order SGIChannel.pay hands to MzGameCenterPlatform, read back from lastPayInfo. It
 * also checks how the code set by setPayCode reaches the listener, which records one word per
 * outcome in results. The code is set back to 5 after each test.
 */
package com.galvivia.sgi.mz;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import com.galvivia.sgi.mz.listener.SGIChPayListener;
import com.galvivia.sgi.mz.model.SGIChOrder;
import com.meizu.gamesdk.offline.core.MzGameCenterPlatform;
import com.meizu.gamesdk.utils.MD5Utils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SGIChannelTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();
	/**
	 * Price 650 becomes amount 6.5, so the price is divided by 100; the last argument becomes
	 * cpInfo.
	 */
	private final SGIChOrder order = new SGIChOrder("p1", 650, "100 gold", "Gold", "http://n", "user7");
	private final List<String> results = new ArrayList<String>();
	private final SGIChPayListener listener = new SGIChPayListener() {
		public void onSuccess(String msg) { results.add("success"); }
		public void onFail(String msg) { results.add("fail"); }
		public void onCancel(String msg) { results.add("cancel"); }
	};

	@After
	public void unpaid() {
		MzGameCenterPlatform.setPayCode(5);
	}

	@Test
	public void payHandsOverASignedOrderInYuan() {
		SGIChannel.pay(activity, order, listener);
		Bundle info = MzGameCenterPlatform.lastPayInfo;
		assertEquals("6.5", info.getString("amount"));
		assertEquals("p1", info.getString("productId"));
		assertEquals("user7", info.getString("cpInfo"));
		// The signed text lists the fields in alphabetical key order joined by &, followed by a
		// colon and the secret. orderId and createTime are read back from the bundle.
		String signed = "app_id=YOUR_APP_ID&cp_order_id=" + info.getString("orderId") + "&create_time="
				+ info.getLong("createTime") + "&pay_type=0&product_body=100 gold&product_id=p1"
				+ "&product_subject=Gold&total_price=6.5&user_info=user7:YOUR_APP_SECRET";
		assertEquals(MD5Utils.sign(signed), info.getString("sign"));
		assertEquals(32, info.getString("sign").length());
	}

	@Test
	public void payResultCodesMapToTheListener() {
		// 0 gives success, 2 gives cancel, 5 and 9 give fail, and -1 and 6 reach no listener
		// method, so six calls leave four results.
		int[] codes = { 0, 2, 5, 9, -1, 6 };
		for (int code : codes) {
			MzGameCenterPlatform.setPayCode(code);
			SGIChannel.pay(activity, order, listener);
		}
		assertEquals("[success, cancel, fail, fail]", results.toString());
	}
}
