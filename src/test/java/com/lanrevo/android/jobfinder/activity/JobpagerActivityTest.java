/*
 * Drives the paged results screen under Robolectric with the JobSites rule active for each test.
 * Each test builds the activity from a search intent and picks the executor its page loads run on.
 * It then idles the main looper so that load results reach the views. The searches here find seven
 * London java jobs, shown six to a page, and no cobol jobs. The tests check the title, the paging
 * menu, the grid cells and their reuse, the details intent, a load that finishes after the screen
 * is destroyed, and the empty-result toast.
 */
package com.lanrevo.android.jobfinder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.fragment.OverviewFragmentTest;
import com.lanrevo.android.jobfinder.jobsites.JobSites;
import com.lanrevo.android.jobfinder.model.Job;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class JobpagerActivityTest {
	/**
	 * As a JUnit rule it wraps every test in this class, so each search below runs with it in
	 * place.
	 */
	@Rule
	public final JobSites sites = new JobSites();

	/** Starts the results screen as the search form does; its loads run on the given executor. */
	private ActivityController<JobpagerActivity> search(String query, Executor loads) {
		// The override must come before setup, because setup creates the activity and queues its
		// first page load on this executor. Runnable::run runs each load at once, while a
		// list-adding executor holds the loads until the test runs them.
		ShadowPausedAsyncTask.overrideExecutor(loads);
		// The source and location stay fixed, so only the query varies between tests.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobpagerActivity.class)
				.putExtra("sourceKey", "Adzuna gb").putExtra("query", query).putExtra("location", "London");
		return Robolectric.buildActivity(JobpagerActivity.class, intent).setup();
	}

	/** Starts the results screen and lets its search finish. */
	private JobpagerActivity search(String query) {
		// Running loads inline finishes the background part during setup, but the result handling
		// is posted to the main looper, which Robolectric's paused looper runs only on idle().
		JobpagerActivity activity = search(query, Runnable::run).get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void showsTheJobsPageByPageAndOpensOne() {
		JobpagerActivity activity = search("java");
		// 7 java jobs in London on the stand-in, 6 a page
		assertEquals("7 java jobs in London", activity.getTitle().toString());
		// Seven jobs at six per page gives ceil(7/6) = 2 pages in the pager.
		assertEquals(2, activity.getViewPager().getAdapter().getItemCount());
		Menu menu = ((Toolbar) activity.findViewById(R.id.my_toolbar)).getMenu();
		// On the first page the previous item shows an empty title and the next item names page 2.
		assertEquals("", menu.findItem(R.id.action_previous).getTitle().toString());
		assertEquals("Page 2 >", menu.findItem(R.id.action_next).getTitle().toString());

		GridView grid = activity.findViewById(R.id.gridview);
		assertEquals(6, grid.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			assertTrue(((Job) grid.getAdapter().getItem(i)).getTitle().contains("Java"));
		}
		// Clicking the first cell starts the details screen with the clicked job passed as the
		// serializable extra "item".
		grid.getChildAt(0).performClick();
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("Java Developer", ((Job) details.getSerializableExtra("item")).getTitle());

		// Selecting next moves to page 2, whose load result is posted, so the looper is idled
		// before the menu titles are read.
		activity.onOptionsItemSelected(menu.findItem(R.id.action_next));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("< Page 1", menu.findItem(R.id.action_previous).getTitle().toString());
		assertEquals("", menu.findItem(R.id.action_next).getTitle().toString());
		// page 2 reads the site's second page: the seventh job
		GridView grid2 = activity.getSupportFragmentManager().findFragmentByTag("f1").requireView().findViewById(R.id.gridview);
		assertEquals("Java Team Lead", ((Job) grid2.getAdapter().getItem(0)).getTitle());
		assertEquals(1, grid2.getAdapter().getCount());
	}

	@Test
	public void aRecycledCellShowsWhatTheNextJobHas() {
		GridView grid = search("java").findViewById(R.id.gridview);
		Job first = (Job) grid.getAdapter().getItem(0);
		// The two positions differ in both views: the first job loses its title and has no image,
		// and the second gets an inline image.
		first.removeValue("title");
		Job second = (Job) grid.getAdapter().getItem(1);
		second.setValue("image", OverviewFragmentTest.PNG);

		// With no convertView a fresh cell is built, and the title and image views are hidden for
		// the first job.
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals(View.GONE, cell.findViewById(R.id.tv_title).getVisibility());
		assertEquals(View.GONE, cell.findViewById(R.id.image).getVisibility());
		// Passing the same cell back for position 1 reuses it, so the views hidden for the first
		// job must be shown again for the second.
		cell = grid.getAdapter().getView(1, cell, grid);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.tv_title).getVisibility());
		assertEquals(View.VISIBLE, cell.findViewById(R.id.image).getVisibility());
	}

	@Test
	public void leavingBeforeAPageHasLoadedDropsItsLoad() {
		// Collecting the loads instead of running them lets the test decide when each one
		// finishes.
		List<Runnable> loads = new ArrayList<>();
		ActivityController<JobpagerActivity> controller = search("java", loads::add);
		// Runs the first page's load so that the menu and its next item are set up.
		loads.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		Menu menu = ((Toolbar) controller.get().findViewById(R.id.my_toolbar)).getMenu();
		controller.get().onOptionsItemSelected(menu.findItem(R.id.action_next));
		shadowOf(Looper.getMainLooper()).idle();
		// Selecting next queued exactly one more load, the second page's, and it has not run yet.
		assertEquals(1, loads.size());

		// The screen is destroyed first and only then is the held load run and its result
		// delivered. The test passes if this ends without an exception, as nothing is asserted
		// afterwards.
		controller.pause().stop().destroy();
		loads.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aQueryThatMatchesNothingSaysNoJobsAndCloses() {
		// A query that matches no job ends with a toast and the activity finishing itself.
		JobpagerActivity activity = search("cobol");
		assertEquals("No jobs found", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
