/*
 * Searches a source taken from Config by name for java in London. It checks the reported total,
 * the five shown items, and the company, date and link of the first item, all read directly from
 * the search response.
 */
package com.lanrevo.android.jobfinder.model.source.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrevo.android.jobfinder.Config;
import com.lanrevo.android.jobfinder.jobsites.JobSites;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ElutaCaTest {
	/**
	 * As a JUnit rule, JobSites is applied around each test method here.
	 */
	@Rule
	public final JobSites sites = new JobSites();

	@Test
	public void searchReadsTheFeedAndShowsFiveOfItsTen() {
		Map<String, String> params = new HashMap<>();
		params.put("query", "java");
		params.put("location", "London");
		Response response = Config.getByName("Eluta.ca").readResponse(params);
		// 7 java jobs in London on the stand-in
		assertEquals(7, response.getTotalItems());
		// Seven matches are reported in total, but only one shown page of five items is listed.
		assertEquals(5, response.getItemlist().size());
		for (Job job : response.getItemlist()) {
			assertTrue(job.getTitle(), job.getTitle().contains("Java"));
			assertEquals("London", job.getValue("location"));
		}
		Job job = response.getItemlist().get(0);
		assertEquals("Acme Software", job.getValue("company"));
		// The date of the first job reads day, month and year joined by dots.
		assertEquals("05.03.2024", job.getValue("age"));
		assertEquals("https://jobs.example.com/1", job.getValue("original_url"));
	}
}
