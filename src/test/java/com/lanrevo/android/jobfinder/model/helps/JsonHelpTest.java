/*
 * Checks how JsonHelp looks up dotted paths in a JSONObject, and how a Job is filled from
 * schema.org JobPosting JSON. One test passes page markup through Source.addFromJobPosting. The
 * others give JsonHelp.addFromJobPosting raw JSON, including text that is cut short and a location
 * list with a non-object entry.
 */
package com.lanrevo.android.jobfinder.model.helps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.source.Source;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonHelpTest {

	@Test
	public void followsDottedPaths() throws JSONException {
		// The key a.b exists both as a literal key and as the nested path a then b. The first
		// assertion expects direct, so a literal dotted key is found before the path is split.
		JSONObject data = new JSONObject("{\"a.b\":\"direct\",\"a\":{\"b\":\"deep\",\"list\":[1,2]},\"wage\":{\"text\":\"50k\"}}");
		assertEquals("direct", JsonHelp.getAttribute(data, "a.b"));
		assertEquals("50k", JsonHelp.getAttribute(data, "wage.text"));
		// A path whose first segment is missing gives null rather than an exception.
		assertNull(JsonHelp.getAttribute(data, "salary.text"));
		assertEquals(2, JsonHelp.getDeepJSONArray(data, "a.list").length());
		assertEquals("deep", JsonHelp.getDeepJSONObject(data, "a").optString("b"));
	}

	@Test
	public void readsAJobPostingWithAddressAndSalary() {
		Job job = new Job();
		// The JSON is wrapped in a script tag, as on a page. The expectations show the mapping:
		// the time part of datePosted is dropped, and the newline in description becomes a br tag.
		// The address parts are joined with commas in street, locality, postal code, country
		// order, for both location and loc1.
		Source.addFromJobPosting(job, "<script type=\"application/ld+json\">{\"@context\":\"https://schema.org\","
				+ "\"@type\":\"JobPosting\",\"title\":\"Java Developer\",\"datePosted\":\"2024-03-05T10:00:00\","
				+ "\"description\":\"Build apps.\\nShip them.\",\"hiringOrganization\":{\"name\":\"ACME\"},"
				+ "\"jobLocation\":{\"address\":{\"streetAddress\":\"Main St 1\",\"addressLocality\":\"Berlin\","
				+ "\"postalCode\":\"10115\",\"addressCountry\":\"DE\"},\"geo\":{\"latitude\":\"52.5\",\"longitude\":\"13.4\"}},"
				+ "\"baseSalary\":{\"currency\":\"EUR\",\"value\":{\"minValue\":40000,\"maxValue\":50000,\"unitText\":\"YEAR\"}}}"
				+ "</script>");
		assertEquals("Java Developer", job.getTitle());
		assertEquals("2024-03-05", job.getValue("age"));
		assertEquals("ACME", job.getValue("company"));
		assertEquals("Build apps.<br/>Ship them.", job.getValue("html_desc"));
		assertEquals("Main St 1, Berlin, 10115, DE", job.getValue("location"));
		assertEquals("Main St 1, Berlin, 10115, DE", job.getValue("loc1"));
		assertEquals("52.5", job.getValue("lat1"));
		// Salary is built as min-max currency/unit, so 40000, 50000, EUR and YEAR give 40000-50000
		// EUR/YEAR.
		assertEquals("40000-50000 EUR/YEAR", job.getValue("salary"));
	}

	@Test
	public void readsAJobPostingCutOffBeforeItsLastBrace() {
		Job job = new Job();
		// The text lacks the closing brace of the outer object, yet title and company are still
		// read.
		JsonHelp.addFromJobPosting(job, "{\"@type\":\"JobPosting\",\"title\":\"Dev\",\"hiringOrganization\":{\"name\":\"ACME\"}");
		assertEquals("Dev", job.getTitle());
		assertEquals("ACME", job.getValue("company"));
	}

	@Test
	public void skipsJobLocationsThatAreNotObjects() {
		Job job = new Job();
		// The first jobLocation entry is a plain string; it is skipped, and location comes from
		// the later object.
		JsonHelp.addFromJobPosting(job, "{\"@type\":\"JobPosting\",\"title\":\"Dev\","
				+ "\"jobLocation\":[\"Remote\",{\"address\":{\"addressLocality\":\"Berlin\"}}]}");
		assertEquals("Berlin", job.getValue("location"));
	}
}
