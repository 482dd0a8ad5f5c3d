/*
 * Checks that the start screen lists one row per configured source, in the order of Config's
 * source map, and that tapping a row opens the search screen for that source.
 */
package com.lanrevo.android.jobfinder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrevo.android.jobfinder.Config;
import com.lanrevo.android.jobfinder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void listsEverySourceAndOpensItsSearch() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.list);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built straight from the adapter so its name label can be read without
			// laying out the list.
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.name)).getText().toString());
		}
		// Row names must match the source map's keys in the same order.
		assertEquals(new ArrayList<>(Config.getSourceMap().keySet()), names);
		assertTrue(names.contains("Reed.co.uk"));

		View row = list.getAdapter().getView(names.indexOf("Reed.co.uk"), null, list);
		// Tapping the Reed.co.uk row should start SearchActivity with that name as the "sourceKey"
		// extra.
		row.performClick();
		Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Reed.co.uk", started.getStringExtra("sourceKey"));
	}
}
