/*
 * Tests how SourceJSON.readResponse turns a JSON body into a Response. Feed overrides readContent
 * to hand back a fixed body, and addDataToJob copies only each item's title. keyTotal and keyItems
 * are dotted paths into the body. The tests cover a string total, a missing total, a bare
 * top-level array, and bodies that do not fit the keys.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SourceJSONTest {

	/** A site that answers the given body. */
	static class Feed extends SourceJSON {
		final String body;

		/**
		 * keyTotal and keyItems are SourceJSON fields; either may be null.
		 */
		Feed(String body, String keyTotal, String keyItems) {
			this.body = body;
			this.keyTotal = keyTotal;
			this.keyItems = keyItems;
		}

		@Override
		protected String readContent(Map<String, String> params) {
			return body;
		}

		@Override
		protected Job addDataToJob(Job job, JSONObject data) {
			job.setValue("title", data.optString("title"));
			return job;
		}

		@Override
		public Map<String, String> getKeysMap() {
			return new HashMap<>();
		}
	}

	@Test
	public void readsTheItemsAndTheirTotal() {
		// The total sits at meta.count as the string 12 yet comes out as the number 12, though
		// only two items are listed.
		Response response = new Feed("{\"meta\":{\"count\":\"12\"},\"data\":{\"jobs\":[{\"title\":\"Java\"},{\"title\":\"Kotlin\"}]}}",
				"meta.count", "data.jobs").readResponse(new HashMap<String, String>());
		assertEquals(12, response.getTotalItems());
		assertEquals("Kotlin", response.getItemlist().get(1).getTitle());
	}

	@Test
	public void withoutATotalTheItemsCountAsTotal() {
		// With keyTotal null, the total is the number of items read, here 2.
		Response response = new Feed("{\"jobs\":[{\"title\":\"Java\"},{\"title\":\"Kotlin\"}]}", null, "jobs")
				.readResponse(new HashMap<String, String>());
		assertEquals(2, response.getTotalItems());
		assertEquals(2, response.getItemlist().size());
	}

	@Test
	public void aNonObjectBodyIsReadOnlyAsABareArray() {
		// With both keys null, a top-level array is taken as the item list.
		Response response = new Feed("[{\"title\":\"Java\"}]", null, null).readResponse(new HashMap<String, String>());
		assertEquals(1, response.getTotalItems());
		assertEquals("Java", response.getItemlist().get(0).getTitle());
		// A body that is not JSON, or an array when keyItems is set, gives a null Response rather
		// than an exception.
		assertNull(new Feed("<html>busy</html>", "total", "jobs").readResponse(new HashMap<String, String>()));
		assertNull(new Feed("[{\"title\":\"Java\"}]", "total", "jobs").readResponse(new HashMap<String, String>()));
	}
}
