/*
 * Tests the job details screen and provides helpers that JobMapFragmentTest also uses. start
 * builds the activity from an Intent holding the job and the source key, and runs its loading to
 * the end. page finds a fragment of a given class once the main looper is idle. job builds a Job
 * from key/value pairs.
 */
package com.lanrevo.android.jobfinder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.fragment.JobMapFragment;
import com.lanrevo.android.jobfinder.fragment.OverviewFragment;
import com.lanrevo.android.jobfinder.model.Job;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {
	/** Starts the details the way a tap on a job cell does, and lets the loading finish. */
	public static DetailsActivity start(Job job, String sourceKey) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class);
		intent.putExtra("item", job);
		intent.putExtra("sourceKey", sourceKey);
		intent.putExtra("location", "Berlin");
		// Registers Picasso's content provider under the app's authority so Picasso has a context
		// when the overview loads an image.
		Robolectric.setupContentProvider(PicassoProvider.class, "com.lanrevo.android.jobfinder.com.squareup.picasso");
		// the loading runs at once in execute(), its result is posted to the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
		// Delivers the loading result that was posted to the main looper, so the pages exist when
		// start returns.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/**
	 * Idles first so pending fragment transactions are done. Returns the first fragment of the
	 * type, or null if there is none.
	 */
	public static <T> T page(DetailsActivity activity, Class<T> type) {
		ShadowLooper.idleMainLooper();
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment))
				return type.cast(fragment);
		}
		return null;
	}

	/**
	 * Takes alternating keys and values. An odd count fails at keyValues[i + 1]. Values go through
	 * setValue, so blank ones are ignored.
	 */
	public static Job job(String... keyValues) {
		Job job = new Job();
		for (int i = 0; i < keyValues.length; i += 2)
			job.setValue(keyValues[i], keyValues[i + 1]);
		return job;
	}

	@Test
	public void pagesOverviewAndMapAndFlipsToTheMapOnImageOrCompany() {
		DetailsActivity activity = start(job("title", "Java &amp; Kotlin", "location", "Berlin", "company", "Acme",
				"image", "flag_de"), "Dribbble");
		// The HTML entity in the job title is decoded for the screen title.
		assertEquals("Java & Kotlin", activity.getTitle().toString());
		// A job with a location gets two pages, overview and map. The test at the end shows one
		// page when there is no location.
		assertEquals(2, activity.getViewPager().getAdapter().getItemCount());
		OverviewFragment overview = page(activity, OverviewFragment.class);
		// Tapping the image moves the pager to the map page at index 1.
		overview.getView().findViewById(R.id.image).performClick();
		assertEquals(1, activity.getViewPager().getCurrentItem());
		assertTrue(page(activity, JobMapFragment.class) != null);

		// Goes back to the overview without animation so the company row can be tested the same
		// way.
		activity.getViewPager().setCurrentItem(0, false);
		overview.getView().findViewById(R.id.ll_company).performClick();
		assertEquals(1, activity.getViewPager().getCurrentItem());
	}

	@Test
	public void pagesOverviewAloneWithoutLocation() {
		DetailsActivity activity = start(job("title", "Java"), "Dribbble");
		assertEquals(1, activity.getViewPager().getAdapter().getItemCount());
		assertTrue(page(activity, OverviewFragment.class) != null);
	}
}
