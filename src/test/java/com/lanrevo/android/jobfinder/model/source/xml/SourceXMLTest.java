package com.lanrevo.android.jobfinder.model.source.xml;

import static org.junit.Assert.assertNull;

import com.lanrevo.android.jobfinder.model.Job;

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
		// The property is JVM-wide and redirects the site URLs, so clearing it keeps later tests
		// on their usual address.
		System.clearProperty("jobfinder.sites");
	}

	@Test
	public void aFeedThatCannotBeReadGivesNoResponse() throws IOException {
		int closedPort;
		// Binding port 0 picks a free port, and closing the socket leaves nothing listening there.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		System.setProperty("jobfinder.sites", "http://127.0.0.1:" + closedPort);
		// A failed read gives null, not an empty response.
		assertNull(new Feed().readResponse(new HashMap<String, String>()));
	}
}
