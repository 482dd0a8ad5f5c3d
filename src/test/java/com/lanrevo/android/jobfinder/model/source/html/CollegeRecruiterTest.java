/*
 * Runs a source taken from Config by name end to end. A search for java in London returns its
 * total and one shown page of jobs. Then loadAdditive adds company, description, employment and
 * coordinates to the first job.
 */
package com.lanrevo.android.jobfinder.model.source.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrevo.android.jobfinder.Config;
import com.lanrevo.android.jobfinder.jobsites.JobSites;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.source.Source;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CollegeRecruiterTest {
	/**
	 * As a JUnit rule, JobSites is applied around each test method here.
	 */
	@Rule
	public final JobSites sites = new JobSites();

	@Test
	public void searchScrapesThePageAndDetailsComeFromItsJobPosting() {
		Source source = Config.getByName("College Recruiter US");
		Map<String, String> params = new HashMap<>();
		params.put("query", "java");
		params.put("location", "London");
		Response response = source.readResponse(params);
		// 7 java jobs in London on the stand-in; a site page holds 10, the app shows 5
		assertEquals(7, response.getTotalItems());
		// getTotalItems reports the full count, while the item list holds only the jobs of the
		// shown page.
		assertEquals(5, response.getItemlist().size());
		for (Job job : response.getItemlist()) {
			assertTrue(job.getTitle(), job.getTitle().contains("Java"));
			assertEquals("London", job.getValue("location"));
		}

		// loadAdditive returns the job with the detail values added, read back below.
		Job job = source.loadAdditive(response.getItemlist().get(0));
		assertEquals("Acme Software", job.getValue("company"));
		assertEquals("Build and run our Java services.", job.getValue("html_desc"));
		assertEquals("permanent", job.getValue("employment"));
		assertEquals("51.5072", job.getValue("lat1"));
	}
}
