/*
 * Tests the paged search form: which fields each source shows, the titles and enabled state of the
 * previous/next menu items, the codes sent to JobpagerActivity, and the form values a new
 * SearchActivity shows again. Helpers start the activity for a source, idle the main looper, find
 * a page's view by fragment class, and press next through the toolbar menu. Because the executor
 * override runs before each test, AsyncTasks run in place and their results wait on the main
 * looper until idle() delivers them.
 */
package com.lanrevo.android.jobfinder.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.fragment.SearchAdvancedFragment;
import com.lanrevo.android.jobfinder.fragment.SearchLocationFragment;
import com.lanrevo.android.jobfinder.fragment.SearchLocationSpinnerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	/**
	 * Builds the activity for the given source key and idles once, so async results and the first
	 * pages are in place.
	 */
	private static SearchActivity start(String sourceKey) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("sourceKey", sourceKey);
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	@Before
	public void runAsyncTasksInPlace() {
		// the location spinner is filled by an AsyncTask; its result then waits on the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static void idle() {
		// Runs every pending main looper message, including AsyncTask results and fragment
		// transactions.
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Compares the exact class, so a subclass of the requested fragment does not match. Throws an
	 * AssertionError naming the class when there is none.
	 */
	private static View page(SearchActivity activity, Class<? extends Fragment> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (f.getClass() == type)
				return f.getView();
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static Menu menu(SearchActivity activity) {
		return ((Toolbar) activity.findViewById(R.id.my_toolbar)).getMenu();
	}

	/**
	 * Collects the adapter's items in display order, so a test can compare a spinner's whole list.
	 */
	private static List<Object> entries(View page, int spinnerId) {
		Spinner spinner = page.findViewById(spinnerId);
		List<Object> list = new ArrayList<>();
		for (int i = 0; i < spinner.getAdapter().getCount(); i++)
			list.add(spinner.getAdapter().getItem(i));
		return list;
	}

	private static void next(SearchActivity activity) {
		// Calls the menu handler directly, as a tap on Next would, then idles so the page change
		// is done.
		activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_next));
		idle();
	}

	@Test
	public void defaultSourcePagesSimpleThenAdvancedWithMappedFieldsOnly() {
		SearchActivity activity = start("Joblift.de");
		View simple = page(activity, SearchLocationFragment.class);
		// For Joblift.de the simple page shows both the query row and the location row.
		assertEquals(View.VISIBLE, simple.findViewById(R.id.row_query).getVisibility());
		assertEquals(View.VISIBLE, simple.findViewById(R.id.row_location).getVisibility());

		next(activity);
		View advanced = page(activity, SearchAdvancedFragment.class);
		// Rows for parameters this source does not map stay hidden.
		assertEquals(View.GONE, advanced.findViewById(R.id.row_schedule).getVisibility());
		assertEquals(View.GONE, advanced.findViewById(R.id.row_salary).getVisibility());
		assertEquals(View.GONE, advanced.findViewById(R.id.row_location_id).getVisibility());
		// radius is a full list, employment and orderby keep only the codes Joblift maps
		assertEquals(Arrays.asList("", "10 km", "25 km", "50 km", "100 km"), entries(advanced, R.id.spinner_radius));
		assertEquals(Arrays.asList("", "Full-time", "Part-time", "Permanent", "Temporary", "Freelance", "Internship"),
				entries(advanced, R.id.spinner_employment));
		assertEquals(Arrays.asList("Relevance", "Date", "Distance"), entries(advanced, R.id.spinner_orderby));
	}

	@Test
	public void previousAndNextAreTitledFromTheStringsAndDisabledAtTheEnds() {
		SearchActivity activity = start("Joblift.de");
		Menu menu = menu(activity);
		// On the first of the two pages there is no previous page, so Previous is disabled. Next
		// is enabled and titled from the strings.
		assertFalse(menu.findItem(R.id.action_previous).isEnabled());
		assertTrue(menu.findItem(R.id.action_next).isEnabled());
		assertEquals("Advanced search >", menu.findItem(R.id.action_next).getTitle().toString());

		next(activity);
		assertEquals(1, activity.getViewPager().getCurrentItem());
		assertTrue(menu.findItem(R.id.action_previous).isEnabled());
		assertEquals("< Simple search", menu.findItem(R.id.action_previous).getTitle().toString());
		// On the last page Next is disabled and Previous carries the simple-search title.
		assertFalse(menu.findItem(R.id.action_next).isEnabled());
	}

	@Test
	public void spinnerSourceSearchesWithTheCodeOfTheChosenLocation() {
		// Jobspresso uses the spinner form. Its list starts with a blank entry, followed by the
		// category names.
		SearchActivity activity = start("Jobspresso");
		View form = page(activity, SearchLocationSpinnerFragment.class);
		assertEquals(Arrays.asList("     ", "Design", "Development", "DevOps", "Marketing", "Project Management",
				"Sales", "Support", "Various", "Writing"), entries(form, R.id.spinner_location));

		((Spinner) form.findViewById(R.id.spinner_location)).setSelection(2);
		((EditText) form.findViewById(R.id.edit_query)).setText("android");
		// Selection 2 is "Development", and the search sends its code "developer" as
		// "location_id", not the shown text.
		form.findViewById(R.id.bt_search).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(JobpagerActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Jobspresso", started.getStringExtra("sourceKey"));
		assertEquals("android", started.getStringExtra("query"));
		assertEquals("developer", started.getStringExtra("location_id"));
	}

	@Test
	public void searchSendsCodesAndANewFormShowsTheSavedValues() {
		SearchActivity activity = start("Joblift.de");
		next(activity);
		View form = page(activity, SearchAdvancedFragment.class);
		((EditText) form.findViewById(R.id.edit_query)).setText("java");
		((EditText) form.findViewById(R.id.edit_location)).setText("Berlin");
		((Spinner) form.findViewById(R.id.spinner_radius)).setSelection(2);
		((Spinner) form.findViewById(R.id.spinner_employment)).setSelection(4);
		((Spinner) form.findViewById(R.id.spinner_orderby)).setSelection(1);
		form.findViewById(R.id.bt_search).performClick();

		// Each spinner sends a code rather than its label. Radius index 2, "25 km", becomes "25".
		// Employment index 4, "Temporary", becomes "temporary". Order-by index 1, "Date", becomes
		// "date".
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(JobpagerActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Joblift.de", started.getStringExtra("sourceKey"));
		assertEquals("java", started.getStringExtra("query"));
		assertEquals("Berlin", started.getStringExtra("location"));
		assertEquals("25", started.getStringExtra("radius"));
		assertEquals("temporary", started.getStringExtra("employment"));
		assertEquals("date", started.getStringExtra("orderby"));

		// A second activity for the same source must show the values from the earlier search.
		SearchActivity again = start("Joblift.de");
		// The query typed on the advanced page also shows on the simple page of the new form.
		assertEquals("java", ((EditText) page(again, SearchLocationFragment.class).findViewById(R.id.edit_query)).getText().toString());
		next(again);
		form = page(again, SearchAdvancedFragment.class);
		assertEquals("Berlin", ((EditText) form.findViewById(R.id.edit_location)).getText().toString());
		assertEquals("25 km", ((Spinner) form.findViewById(R.id.spinner_radius)).getSelectedItem());
		assertEquals("Temporary", ((Spinner) form.findViewById(R.id.spinner_employment)).getSelectedItem());
		assertEquals("Date", ((Spinner) form.findViewById(R.id.spinner_orderby)).getSelectedItem());
	}

	@Test
	public void anOlderIntValueSelectsThatIndexOfTheArray() {
		Context app = RuntimeEnvironment.getApplication();
		// index 5 of employment_array is Temporary, shown 5th in Joblift's shorter list
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putInt("employment", 5).commit();
		// The int was written with commit(), which is synchronous, so it is stored before the form
		// reads it.
		SearchActivity activity = start("Joblift.de");
		next(activity);
		assertEquals("Temporary", ((Spinner) page(activity, SearchAdvancedFragment.class).findViewById(R.id.spinner_employment)).getSelectedItem());
	}
}
