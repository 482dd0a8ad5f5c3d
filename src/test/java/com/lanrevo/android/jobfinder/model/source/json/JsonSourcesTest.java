/*
 * Runs each JSON source through Config.getByName and readResponse with the JobSites rule active.
 * Each run checks the total, the count of jobs in the response and source-specific fields on the
 * first job. Further tests feed single JSON items to addDataToJob and check that search choices
 * turn into each site's URL or POST parameters. Non-public builders are reached through
 * reflection.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrevo.android.jobfinder.Config;
import com.lanrevo.android.jobfinder.jobsites.JobSites;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.source.Source;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Each source searches "java" in "London" on the job-site stand-in, which holds 7 such jobs and 8
 * java jobs in all; sources that send no location get all 8. USAJobs takes no location and
 * searches the stand-in's two US ranger jobs.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonSourcesTest {
	@Rule
	public final JobSites sites = new JobSites();

	/** Checks the total and the shown count, and that only java jobs came; returns the first job. */
	private Job search(String name, int total, int shown) {
		// Every source gets the same query and location, so the shared checks below hold for all
		// of them.
		Map<String, String> params = new HashMap<>();
		params.put("query", "java");
		params.put("location", "London");
		// The source is looked up by its display name, so the string must match the name Config
		// holds exactly.
		Response response = Config.getByName(name).readResponse(params);
		assertEquals(total, response.getTotalItems());
		assertEquals(shown, response.getItemlist().size());
		for (Job job : response.getItemlist()) {
			// The title is passed as the assertion message, so a failure names the job that broke
			// the check.
			assertTrue(job.getTitle(), job.getTitle().contains("Java"));
		}
		Job job = response.getItemlist().get(0);
		assertEquals("Java Developer", job.getTitle());
		assertEquals("London", job.getValue("location"));
		return job;
	}

	@Test
	public void adzuna() {
		// A total of 7 with 6 shown means the response holds only the first page.
		Job job = search("Adzuna gb", 7, 6);
		assertEquals("Acme Software", job.getValue("company"));
		assertEquals("50000-60000", job.getValue("salary"));
		assertEquals("51.5072", job.getValue("lat1"));
	}

	@Test
	public void careerjet() {
		Job job = search("Careerjet", 7, 6);
		assertEquals("Acme Software", job.getValue("company"));
		// Here age comes as a day.month.year date, while another source below keeps year-month-day
		// order.
		assertEquals("05.03.2024", job.getValue("age"));
	}

	@Test
	public void freeWork() {
		Job job = search("Free-Work FR", 8, 6);
		assertEquals("Acme Software", job.getValue("company"));
		// Unlike the first source, this salary keeps its currency after the range.
		assertEquals("50000-60000 GBP", job.getValue("salary"));
		assertEquals("https://www.free-work.com/fr/tech-it/developer/job-mission/job-1", job.getValue("original_url"));
	}

	@Test
	public void landingJobs() {
		Job job = search("Landing.jobs", 8, 6);
		assertEquals("Acme Software", job.getValue("company"));
		assertEquals("2024-03-05", job.getValue("age"));
	}

	@Test
	public void rabotaUa() {
		Job job = search("Rabota.ua", 8, 6);
		assertEquals("Acme Software", job.getValue("company"));
		assertEquals("https://robota.ua/company1001/vacancy1", job.getValue("original_url"));
	}

	@Test
	public void reed() {
		Job job = search("Reed.co.uk", 7, 6);
		assertEquals("Acme Software", job.getValue("company"));
		assertEquals("50000-60000 GBP", job.getValue("salary"));
		assertEquals("05.03.2024", job.getValue("age"));
	}

	@Test
	public void usaJobs() {
		// Only a query is put; this source gets no location.
		Map<String, String> params = new HashMap<>();
		params.put("query", "ranger");
		Source usaJobs = Config.getByName("USAJobs (US government's official website)");
		Response response = usaJobs.readResponse(params);
		assertEquals(2, response.getTotalItems());
		assertEquals(2, response.getItemlist().size());
		Job job = response.getItemlist().get(0);
		assertEquals("Park Ranger", job.getTitle());
		assertEquals("Grand Canyon, Arizona", job.getValue("location"));
		assertEquals("36.0544", job.getValue("lat1"));
		assertEquals("-112.1401", job.getValue("lng1"));
		assertEquals("45000-58000", job.getValue("salary"));

		params.put("query", "astronaut");
		// A query with no match gives an empty job list, not a null response.
		assertEquals(0, usaJobs.readResponse(params).getItemlist().size());
	}

	/** An item that lacks an optional part still gives its job, so the items after it are read too. */
	@Test
	public void itemsWithoutOptionalPartsStillGiveJobs() throws JSONException {
		// Each item holds only a title and at most one other field, so reading any missing key
		// must not throw.
		Job ranger = new USAJobs().addDataToJob(new Job(),
				new JSONObject("{\"MatchedObjectDescriptor\":{\"PositionTitle\":\"Park Ranger\"}}"));
		assertEquals("Park Ranger", ranger.getTitle());
		Job developer = new JobsInNetwork().addDataToJob(new Job(),
				new JSONObject("{\"title\":\"Java Developer\",\"url\":\"https://jobs.example/1\"}"));
		assertEquals("https://jobs.example/1", developer.getValue("original_url"));
		Job project = new Freelancer().addDataToJob(new Job(),
				new JSONObject("{\"id\":1,\"title\":\"Java app\",\"bid_stats\":{\"bid_count\":3,\"bid_avg\":50}}"));
		assertEquals("bids 3 / 50", project.getValue("bids"));
	}

	/** Search choices reach the site as its own codes. */
	@Test
	public void searchChoicesBecomeTheSiteCodes() throws Exception {
		Map<String, String> params = new HashMap<>();
		params.put("employment", "contract");
		// The contract employment choice becomes this site's code 3.
		assertTrue(new ITJobsPt().buildRequestUrl(params, "UTF-8").contains("&contract=3"));
		params.clear();
		params.put("age", "15");
		// An age of 15 days becomes the publication code gt1w.
		assertTrue(new Workana().buildRequestUrl(params, "UTF-8").contains("publication=gt1w"));
		params.put("age", "7");
		params.put("experience", "2");
		// Each builder gets a fresh copy of params, so whatever one does to its map cannot change
		// the other's input.
		for (String url : new String[] { new InfoJobsEs().buildRequestUrl(new HashMap<>(params), "UTF-8"),
				new InfoJobsEsOld().buildRequestUrl(new HashMap<>(params), "UTF-8") }) {
			assertTrue(url, url.contains("sinceDate=_7_DAYS") && url.contains("experienceMin=_2_YEARS"));
		}
		// buildRequestUrl is taken from Source, but invoking it on a subclass instance still runs
		// that subclass's override.
		Method url = Source.class.getDeclaredMethod("buildRequestUrl", Map.class, String.class);
		url.setAccessible(true);
		// With these params this source's URL asks for 400 items per page.
		assertTrue(((String) url.invoke(new WeAreDevelopers(), params, "UTF-8")).contains("per_page=400"));
		params.clear();
		params.put("query", "java");
		// getPostParams builds the JSON request body; with only a query, onLocation must come out
		// false.
		Method body = FreelanceNl.class.getDeclaredMethod("getPostParams", Map.class);
		body.setAccessible(true);
		JSONObject query = new JSONObject((String) body.invoke(new FreelanceNl(), params))
				.getJSONObject("variables").getJSONObject("query");
		assertFalse(query.getBoolean("onLocation"));
	}
}
