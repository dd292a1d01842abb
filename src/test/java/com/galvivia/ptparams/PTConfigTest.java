package com.galvivia.ptparams;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PTConfigTest {

	@Test
	public void initFetchesTheParamsThatGetParamsReturns() throws Exception {
		StandInServer.start().answer("/c1/params/1001", "{\"speed\":\"fast\",\"laps\":3}");
		Context context = RuntimeEnvironment.getApplication();
		PTConfig.init(context);
		long end = System.currentTimeMillis() + 10000;
		while (PTConfig.getParams(context, "speed", "none").equals("none") && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals("fast", PTConfig.getParams(context, "speed", "none"));
		assertEquals("3", PTConfig.getParams(context, "laps", "none"));
		assertEquals("none", PTConfig.getParams(context, "absent", "none"));
		assertEquals("none", PTConfig.getParams(context, "", "none"));
		assertEquals("无效的key", ShadowToast.getTextOfLatestToast());
	}
}
