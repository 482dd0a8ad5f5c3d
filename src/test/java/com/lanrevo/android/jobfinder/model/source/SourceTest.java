/*
 * Exercises Source's request building, paging, visibility and detail tabs through Site, a subclass
 * whose getKeysMap returns a fixed map. A parameter's key and its value are each looked up in that
 * map, so the tests show renamed keys, renamed values, dropped entries and array values. One test
 * switches a static freelance flag and switches it back in finally, because a static flag would
 * otherwise carry into later tests.
 */
package com.lanrevo.android.jobfinder.model.source;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class SourceTest {

	/** A site whose keys map has plain, valued, flag and array entries. */
	static class Site extends Source {
		final Map<String, String> keys = new HashMap<>();

		Site() {
			urlSearch = "https://jobs.example/search?lang=en";
			keys.put("query", "q");
			keys.put("location", "l");
			keys.put("orderby", "sort");
			keys.put("date", "newest");
			keys.put("employment", "type");
			// This mapped value is a JSON array literal, which buildPostJsonParams writes without
			// quotes.
			keys.put("permanent", "[\"perm\"]");
			keys.put("freelance", "free");
			// schedule and experience map to the plain texts 1 and true. The request test shows
			// that for these keys the value's mapped name becomes the parameter and this text
			// becomes its value.
			keys.put("schedule", "1");
			keys.put("parttime", "pt");
			keys.put("experience", "true");
			keys.put("senior", "sen");
			keys.put("salary", "s");
		}

		@Override
		public Response readResponse(Map<String, String> params) {
			return null;
		}

		@Override
		public Map<String, String> getKeysMap() {
			return keys;
		}
	}

	/**
	 * Pairs are read as key, value in turn. LinkedHashMap keeps their order, which the exact JSON
	 * string in the post test depends on. An odd count of arguments fails at keyValues[i + 1].
	 */
	private static Map<String, String> params(String... keyValues) {
		Map<String, String> map = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) map.put(keyValues[i], keyValues[i + 1]);
		return map;
	}

	@Test
	public void requestParamsSendMappedKeysWithMappedValues() {
		String query = new Site().buildRequestParams(params("query", "Web Designer", "location", "Berlin",
				"orderby", "date", "employment", "volunteer", "schedule", "parttime", "experience", "senior",
				"company", "ACME", "salary", ""));
		// Web Designer is URL-encoded with a plus. orderby=date becomes sort=newest, because both
		// key and value are mapped. parttime and senior give pt=1 and sen=true. volunteer and
		// company have no mapping and the empty salary is left out, so none of them appear. Order
		// is not compared.
		assertEquals(new TreeSet<>(Arrays.asList("q=Web+Designer", "l=Berlin", "sort=newest", "pt=1", "sen=true")),
				new TreeSet<>(Arrays.asList(query.split("&"))));
		// distance has no mapping, so the only parameter is dropped and the result is an empty
		// string.
		assertEquals("", new Site().buildRequestParams(params("orderby", "distance")));
	}

	@Test
	public void postJsonParamsQuoteValuesButNotArrays() {
		String json = new Site().buildPostJsonParams(params("query", "Web Designer", "employment", "permanent",
				"orderby", "distance"), "UTF-8", "\"page\":1,");
		// Values are quoted and not URL-encoded, and the array value stays bare. The given prefix
		// comes right after the opening brace, and the unmapped orderby value is left out.
		assertEquals("{\"page\":1,\"q\":\"Web Designer\",\"type\":[\"perm\"]}", json);
	}

	@Test
	public void pagingSplitsOriginalPagesIntoShownPages() {
		Site site = new Site();
		site.origPageResults = 20;
		// With 20 results per site page, a null argument counts as site page 1, 3 still falls on
		// site page 1, and 4 falls on site page 2.
		assertEquals(1, site.getOrigPage(null));
		assertEquals(1, site.getOrigPage("3"));
		assertEquals(2, site.getOrigPage("4"));
		assertEquals(6, site.getStart("5"));
		for (int orig : new int[]{20, 6}) {
			site.origPageResults = orig;
			// For 20 and for 6 results per site page, the position returned is the first that lies
			// on site page 2, and the one before it lies on page 1.
			int first = site.getFirstPosForSecondOrigPage();
			assertEquals(1, site.getOrigPage(String.valueOf(first - 1)));
			assertEquals(2, site.getOrigPage(String.valueOf(first)));
		}
	}

	@Test
	public void freelanceModeHidesAndSetsTheEmployment() {
		Site site = new Site();
		assertTrue(site.isVisible(Source.PARAM_EMPLOYMENT));
		Source.setONLY_FREELANCE(true);
		try {
			assertFalse(site.isVisible(Source.PARAM_EMPLOYMENT));
			assertTrue(site.isVisible(Source.PARAM_QUERY));
			assertFalse(site.isVisible(Source.PARAM_COMPANY));
			// With no parameters at all, freelance mode still adds the employment key with the
			// freelance value. The query string is joined with an ampersand because the search URL
			// already has one.
			assertEquals("https://jobs.example/search?lang=en&type=free", site.buildRequestUrl(params(), "UTF-8"));
		} finally {
			Source.setONLY_FREELANCE(false);
		}
	}

	@Test
	public void detailsOfferTheMapOnlyForAJobWithALocation() {
		Site site = new Site();
		Job job = new Job();
		assertArrayEquals(new int[]{Source.DETAILS_OVERVIEW}, site.getDetailsFragmentNames(job));
		job.setValue(Source.PARAM_LOCATION, "Berlin");
		// The map tab is offered only once the job has a location value.
		assertArrayEquals(new int[]{Source.DETAILS_OVERVIEW, Source.DETAILS_MAP}, site.getDetailsFragmentNames(job));
	}
}
