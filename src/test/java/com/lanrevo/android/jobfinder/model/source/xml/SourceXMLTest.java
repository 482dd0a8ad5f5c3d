/*
 * Tests the XML feed sources. A minimal Feed subclass shows that an unreadable site gives a null
 * response. The concrete sources are checked for paging offsets, items without a date and job keys
 * taken from a guid URL. One test points the jobfinder.sites property at a closed local port, and
 * tearDown clears it after every test so it cannot reach the others.
 */
package com.lanrevo.android.jobfinder.model.source.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SourceXMLTest {

	/**
	 * The smallest SourceXML that can read a response: a search URL, the item tag name, and no
	 * field mapping.
	 */
	static class Feed extends SourceXML {
		Feed() {
			urlSearch = "https://feed.example/rss";
			keyItems = "item";
		}

		@Override
		protected Job addDataToJob(Job job, Element ele) {
			return job;
		}

		@Override
		public Map<String, String> getKeysMap() {
			return new HashMap<>();
		}
	}

	@After
	public void tearDown() {
		System.clearProperty("jobfinder.sites");
	}

	@Test
	public void aFeedThatCannotBeReadGivesNoResponse() throws IOException {
		int closedPort;
		// Binding port 0 takes a free port from the operating system, and closing the socket at
		// once leaves a port that refuses connections.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		System.setProperty("jobfinder.sites", "http://127.0.0.1:" + closedPort);
		// A read that cannot connect returns null instead of throwing.
		assertNull(new Feed().readResponse(new HashMap<String, String>()));
	}

	@Test
	public void aLaterPageStartsTheFeedAtItsFirstItem() {
		Map<String, String> params = new HashMap<>();
		// the sixth page of 5 jobs is the second feed page of 25
		params.put("position", "5");
		// Five pages of five jobs come before the sixth page, so the feed starts at item 25.
		assertTrue(new AarpUSOld().buildRequestUrl(params, "UTF-8").endsWith("&start=25"));
	}

	@Test
	public void anItemWithoutADateStillGivesItsJob() {
		// The item string is parsed into its root element, which is the item itself.
		Element item = UrlContent.getInstance().getRootElementFromXml(
				"<item><link>https://jobs.aarp.org/job/1</link><title>Java Engineer</title></item>");
		assertEquals("Java Engineer", new AarpUSOld().addDataToJob(new Job(), item).getTitle());
	}

	@Test
	public void theJobKeyIsTheIdInTheGuid() {
		Element item = UrlContent.getInstance().getRootElementFromXml("<item><guid isPermaLink=\"true\">"
				+ "http://jobview.monster.com/Java-Engineer-Job-Great-Falls-MT-US-11506487.aspx?mescoDid=01&amp;screenName=Jobs_RSS"
				+ "</guid><title>Java Engineer</title></item>");
		// The key is the number just before .aspx in the guid, not the query values after it.
		Job job = new Monster(0, "us", "www.monster.com", "Washington", null).addDataToJob(new Job(), item);
		assertEquals("11506487", job.getValue("jobkey"));
	}
}
