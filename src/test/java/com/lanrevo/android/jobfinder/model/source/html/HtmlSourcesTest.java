/*
 * Checks two HTML job sources. For one source, age and experience choices must become separate URL
 * parameters. For the other, a private method is called through reflection to check that a detail
 * page adds fields to a listed job without replacing its key or apply link.
 */
package com.lanrevo.android.jobfinder.model.source.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrevo.android.jobfinder.model.Job;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HtmlSourcesTest {

	@Test
	public void experienceAndAgeReachTheSiteApart() {
		Map<String, String> params = new HashMap<>();
		// Age 7 and experience 2 must map to the seven-day and two-year codes respectively.
		params.put("age", "7");
		params.put("experience", "2");
		String url = new InfoJobsEs().buildRequestUrl(params, "UTF-8");
		assertTrue(url, url.contains("sinceDate=_7_DAYS") && url.contains("experienceMin=_2_YEARS"));
	}

	/** The detail page adds to a listed job but keeps its key and apply link. */
	@Test
	public void detailsKeepTheJobKey() throws Exception {
		// addInfoToJob is not public, so reflection reaches it; with null as the job, it returns a
		// new job built from the list fragment.
		Method addInfo = CathoBr.class.getDeclaredMethod("addInfoToJob", Job.class, String.class);
		addInfo.setAccessible(true);
		CathoBr source = new CathoBr();
		Job job = (Job) addInfo.invoke(source, null,
				"\" id=\"4711\"><a class=\"vagaTitle\" href=\"/vaga-4711.aspx\" title=\"Java Developer\">Java</a>");
		assertEquals("4711", job.getValue("jobkey"));

		// The same job is passed again with a detail page, so fields are added to the existing
		// job.
		addInfo.invoke(source, job, "<body id=\"detail\"><div class=\"vaga-company\">Acme</div></body>");
		assertEquals("Acme", job.getValue("company"));
		assertEquals("4711", job.getValue("jobkey"));
		// The apply link ends in ?iv= followed by the job key.
		assertTrue(job.getValue("apply").endsWith("?iv=4711"));
	}
}
