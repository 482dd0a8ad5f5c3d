/*
 * Opens the search screen for one source and checks three things: a banner is requested with the
 * app's ad unit, a failed load is only logged, and the screen still offers its paged form.
 */
package com.lanrevo.android.jobfinder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.FrameLayout;

import com.google.android.libraries.ads.mobile.sdk.banner.AdView;
import com.lanrevo.android.jobfinder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	@Test
	public void pagerScreenRequestsABannerAndWorksWithoutAnAd() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("sourceKey", "Reed.co.uk");
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();

		FrameLayout container = activity.findViewById(R.id.ad_view_container);
		// The banner is expected to be the first child of the ad container.
		AdView banner = (AdView) container.getChildAt(0);
		assertEquals(activity.getString(R.string.admob), banner.getAdRequest().getAdUnitId());
		// the stand-in serves no ad: the failure is logged and the search form still pages
		assertTrue(ShadowLog.getLogsForTag("JobfinderGesamt").stream().anyMatch(l -> l.msg.startsWith("Banner ad failed to load")));
		assertFalse(activity.isFinishing());
		// The search pager still has its two pages even though the banner got no ad.
		assertEquals(2, activity.getViewPager().getAdapter().getItemCount());
	}
}
