/*
 * Checks that PTConfig.getParams with an empty key returns the default the caller passes, here
 * none, and shows the 无效的key toast.
 */
package com.galvivia.ptparams;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PTConfigTest {

	@Test
	public void anEmptyKeyGivesTheDefaultAndSaysSo() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("none", PTConfig.getParams(context, "", "none"));
		assertEquals("无效的key", ShadowToast.getTextOfLatestToast());
	}
}
