/*
 * Checks the overview page of the details screen. Each test opens the details activity for a job
 * and a named source, then finds the OverviewFragment page and reads its views. The tests cover
 * how fields become texts, which views hide when a field is missing, and how an image value is
 * shown. They also check which clicks start a browser intent for http(s) links and the confirm
 * dialog shown first for the government source.
 */
package com.lanrevo.android.jobfinder.fragment;

import static com.lanrevo.android.jobfinder.activity.DetailsActivityTest.job;
import static com.lanrevo.android.jobfinder.activity.DetailsActivityTest.page;
import static com.lanrevo.android.jobfinder.activity.DetailsActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.activity.DetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OverviewFragmentTest {
	/**
	 * Public so the pager test can give a job an inline image; the overview test expects its
	 * decoded bitmap to be one pixel wide.
	 */
	public static final String PNG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";

	/**
	 * The page is looked up on each call, so this returns the view of the fragment currently in
	 * the given activity.
	 */
	private View overview(DetailsActivity activity) {
		return page(activity, OverviewFragment.class).getView();
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheJobAndItsSource() {
		// Every field is set so no part of the page hides. Age, salary and employment are joined
		// by line breaks, company and location by a comma and a break, and the HTML description is
		// shown as plain text.
		View root = overview(start(job("title", "Java Developer", "tags", "java, kotlin", "age", "25", "salary", "50000 EUR",
				"employment", "full time", "company", "Acme", "location", "Berlin", "html_desc", "<p>Build <b>apps</b></p>",
				"image", "flag_de"), "Dribbble"));
		assertEquals("Java Developer", text(root, R.id.tv_title));
		assertEquals("java, kotlin", text(root, R.id.tv_tags));
		assertEquals("25\n50000 EUR\nfull time", text(root, R.id.tv_params));
		assertEquals("Acme,\nBerlin", text(root, R.id.tv_company));
		assertEquals("Build apps", text(root, R.id.tv_desc).trim());
		assertEquals(View.VISIBLE, root.findViewById(R.id.image).getVisibility());
		assertEquals("jobs by \nDribbble", text(root, R.id.tv_source));
		// Index 1 of the compound drawables is the top one, so the source shows a drawable above
		// its text.
		assertTrue(((TextView) root.findViewById(R.id.tv_source)).getCompoundDrawables()[1] != null);

		// With only a title and an inline image, the optional blocks are gone and the image is
		// decoded into a bitmap.
		root = overview(start(job("title", "Java", "image", PNG), "Dribbble"));
		assertEquals(1, ((BitmapDrawable) ((ImageView) root.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth());
		for (int id : new int[]{R.id.tv_tags, R.id.tv_params, R.id.tv_company, R.id.tv_apply})
			assertEquals(View.GONE, root.findViewById(id).getVisibility());
		// A job without an image hides the image view, while an image name that matches no known
		// flag still leaves the view visible.
		root = overview(start(job("title", "Java"), "Dribbble"));
		assertEquals(View.GONE, root.findViewById(R.id.image).getVisibility());
		root = overview(start(job("title", "Java", "image", "flag_xx"), "Dribbble"));
		assertEquals(View.VISIBLE, root.findViewById(R.id.image).getVisibility());
	}

	@Test
	public void linksOpenTheBrowserOnHttpUrlsOnly() {
		DetailsActivity activity = start(job("title", "Java", "tags", "java", "html_desc", "Build apps",
				"original_url", "https://dribbble.com/jobs/1", "apply", "https://dribbble.com/apply/1"), "Dribbble");
		View root = overview(activity);
		// ids and urls pair by index: title, description and tags open the job's page, apply opens
		// the apply link, and the source opens the site's home.
		int[] ids = {R.id.ll_title, R.id.tv_desc, R.id.tv_tags, R.id.tv_apply, R.id.tv_source};
		String[] urls = {"https://dribbble.com/jobs/1", "https://dribbble.com/jobs/1", "https://dribbble.com/jobs/1",
				"https://dribbble.com/apply/1", "https://dribbble.com"};
		for (int i = 0; i < ids.length; i++) {
			root.findViewById(ids[i]).performClick();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(urls[i], intent.getDataString());
		}

		// A mailto link is not http, so neither the title nor apply starts any activity.
		activity = start(job("title", "Java", "original_url", "mailto:jobs@example.com"), "Dribbble");
		overview(activity).findViewById(R.id.ll_title).performClick();
		overview(activity).findViewById(R.id.tv_apply).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void governmentSourceAsksBeforeOpeningTheBrowser() {
		// For this source the apply click first opens a dialog naming the source and starts
		// nothing by itself.
		DetailsActivity activity = start(job("title", "Ranger", "apply", "https://www.usajobs.gov/job/1"),
				"USAJobs (US government's official website)");
		View apply = overview(activity).findViewById(R.id.tv_apply);
		apply.performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("This link opens an external website. Continue to \nUSAJobs (US government's official website)?",
				shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The negative button closes the dialog without opening the link, and idling runs any
		// posted click handling before the check.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A second click shows a new dialog, and its positive button starts the view intent for
		// the apply link.
		apply.performClick();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("https://www.usajobs.gov/job/1", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
