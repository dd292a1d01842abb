package com.galvivia.carrier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;

import com.galvivia.carrier.manager.PayManager;
import com.unicom.dcLoader.Utils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SGICarrierTest {

	private final List<String> results = new ArrayList<String>();
	private final SGIListener listener = new SGIListener() {
		public void onSuccess(String v) { results.add("success"); }
		public void onFail(String v) { results.add("fail"); }
		public void onCancel(String v) { results.add("cancel"); }
	};

	@After
	public void unpaid() {
		Utils.getInstances().setPayResult(2);
		EgamePay.setPayResult(EgamePay.FAILED);
		GameInterface.setBillingResult(2);
	}

	@Test
	public void paymentsFailUnlessTheCarrierSaysOtherwise() {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		SGICarrier.initActivity(activity);
		SGICarrier.payByCU(activity, "001", listener);
		SGICarrier.payByCT(activity, "gold", listener);
		SGICarrier.payByMigu(activity, "002", listener);
		Utils.getInstances().setPayResult(1);
		EgamePay.setPayResult(EgamePay.PAID);
		GameInterface.setBillingResult(1);
		SGICarrier.payByCU(activity, "001", listener);
		SGICarrier.payByCT(activity, "gold", listener);
		SGICarrier.payByMigu(activity, "002", listener);
		Utils.getInstances().setPayResult(3);
		EgamePay.setPayResult(EgamePay.CANCELLED);
		GameInterface.setBillingResult(3);
		SGICarrier.payByCU(activity, "001", listener);
		SGICarrier.payByCT(activity, "gold", listener);
		SGICarrier.payByMigu(activity, "002", listener);
		assertEquals("[fail, fail, fail, success, success, success, cancel, cancel, cancel]", results.toString());
	}

	@Test
	public void judgeCarrierReadsTheImsi() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		String[][] cases = { { "460001234567890", "migu" }, { "460011234567890", "cu" },
				{ "460031234567890", "ct" }, { "", "none" }, { "310260000000000", "none" } };
		for (String[] c : cases) {
			shadowOf(tm).setSubscriberId(c[0]);
			PayManager.carrier carrier = SGICarrier.judgeCarrier(app);
			assertEquals(c[0], c[1], carrier.name());
		}
	}
}
