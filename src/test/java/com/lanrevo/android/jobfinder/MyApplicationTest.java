/*
 * Checks that starting the application configures the mobile ads SDK with the app id from
 * resources and two test device ids, after waiting for the background setup.
 */
package com.lanrevo.android.jobfinder;

import static org.junit.Assert.assertEquals;

import com.google.android.libraries.ads.mobile.sdk.MobileAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	@Test
	public void initialisesAdsWithTheAppIdAndTheTestDevices() throws InterruptedException {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// the ads setup runs in its own thread, which sets the request configuration last
		for (int i = 0; i < 500 && MobileAds.getRequestConfiguration() == null; i++) {
			// The wait is at most 500 × 10 ms, about 5 s. If the configuration is still null after
			// that, the assertions below fail.
			Thread.sleep(10);
		}
		assertEquals(app.getString(R.string.admob_appid), MobileAds.getInitializationConfig().getApplicationId());
		assertEquals(Arrays.asList("B5E5BFDA3FFBED4D1B26805F20C77556", "59B22240AE31CD2CDC36C46371B7B26C"),
				MobileAds.getRequestConfiguration().getTestDeviceIds());
	}
}
