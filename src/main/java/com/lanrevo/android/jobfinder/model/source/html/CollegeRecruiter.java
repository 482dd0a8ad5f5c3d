/*
 * Scrapes College Recruiter search results for the US and turns them into Job objects for the
 * shared Source framework. readResponse reads a results page, splits it into one chunk per listing
 * and builds each job with addInfoToJob. Only showPageResults of them are then kept for the
 * requested position. loadAdditive fetches the job's detail page and fills further fields from its
 * JSON-LD posting data, then adds map data.
 */
package com.lanrevo.android.jobfinder.model.source.html;

import static com.lanrevo.android.jobfinder.model.helps.JsonHelp.addFromJobPosting;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;
import com.lanrevo.android.jobfinder.model.source.Source;

import java.util.HashMap;
import java.util.Map;

public class CollegeRecruiter extends Source {

	/**
	 * Unlike the id-based sources, the location is sent as free text, and the employment values
	 * already carry '+' for spaces.
	 */
	private static final Map<String, String> mapKeys = new HashMap<>();
	static {
		mapKeys.put("query", "keyword");
		mapKeys.put("location", "location");
		mapKeys.put("employment", "employmenttype");
		mapKeys.put("fulltime", "Full+time");
		mapKeys.put("internship", "Intern");
		mapKeys.put("contract", "Contractor");
		mapKeys.put("parttime", "Part+time");
		mapKeys.put("temporary", "Temporary");
	}

	public CollegeRecruiter() {
		super();
		this.urlSearch = "https://www.collegerecruiter.com/job-search?locMatches=0";
		this.logoid = R.drawable.logo_collegerecruiter_us;
		this.flagid = R.drawable.flag_us;
		this.homeCountry = "us";
		this.name = "College Recruiter US";
		this.priority = 3;
		zoom = 10;
		origPageResults = 10;
		// The site returns 10 listings per page, but only 5 are shown at a time, so one site page
		// serves two app pages.
		showPageResults = 5;
		host = "https://www.collegerecruiter.com/";
		testLocation = "New York";
	}


	@Override
	protected String buildRequestUrl(Map<String, String> paraMap, String outEncoding) {

		StringBuilder url = new StringBuilder(super.buildRequestUrl(paraMap, outEncoding));
		String position = paraMap.get("position");
		int origPage = getOrigPage(position);
		if (origPage>1) {
			url.append("&page=").append(origPage);
		}
		return url.toString();
	}

	@Override
	public Response readResponse(Map<String, String> paramsMap) {

		String url = buildRequestUrl(paramsMap, "UTF-8");
		String pageString = UrlContent.getInstance().readContent(url);
		if (pageString == null)
			return null;
		int totalResults = 0;

		final String totalhitsstringkey = "<span class=\"results-high\">";
		// The number in "results-high" is parsed with commas removed. Unlike the other sources, a
		// failed parse leaves the total at 0 with no item-count fallback.
		String totalhitsstringraw = Helps.getSubstring(pageString, totalhitsstringkey, "<");

		if (totalhitsstringraw!=null) {
			String totalhitsstring = totalhitsstringraw.replace(",", "");
			try {
				totalResults = Integer.parseInt(totalhitsstring);
			} catch (NumberFormatException ignored) {
			}
		}
		final String itemsPageStringKey = "<div class=\"results-list\">";
		final String itemsPageStringKey2End = "<div class=\"btn-group";
		String itemsPageString = Helps.getSubstring(pageString, itemsPageStringKey, itemsPageStringKey2End);

		if (itemsPageString == null)
			return null;
		final String splitString = "</button>";
		// Each listing ends with a button, so splitting on "</button>" yields one chunk per job
		// plus trailing text that buildJob rejects.
		String[] splittedString = itemsPageString.split(splitString);

		Response response = new Response(totalResults);
		for (String stri: splittedString) {
			Job job = buildJob(stri);
			if (job!=null) {
				response.addItem(job);
			}
		}
		return response.filter(getStart(paramsMap.get("position")), showPageResults);
	}

	private Job buildJob (String pageString) {

		return addInfoToJob(null, pageString);
	}

	private Job addInfoToJob (Job job, String pageString) {
		if (pageString == null)
			return job;

		// A chunk needs both a title and a data-job-url. Without either, the given job is returned
		// unchanged, which is null when called from buildJob.
		String title = Helps.getSubstring(pageString, "<span class=\"title\">","<");
		title = Helps.stripAllHtml(title);
		if (title==null) return job;

		final String detailurlTag = "data-job-url=\"";
		String detailurl = Helps.getSubstring(pageString, detailurlTag,"\"");
		if (detailurl==null) return job;

		if (job==null) job=new Job();
		job.setValue("detail_url",detailurl);
		job.setValue("original_url",detailurl);
		job.setValue("title",title);

		String value = Helps.getSubstring(pageString, "<span class=\"company\">","<");
		job.setValue("company",value);

		value = Helps.getSubstring(pageString, "<span class=\"location\">","</span>");
		value = Helps.stripAllHtml(value);
		job.setValue("location",value);

		value = Helps.getSubstring(pageString, "Posted<!-- -->","<");
		value = Helps.stripAllHtml(value);
		job.setValue("age",value);

		// overview gets the summary stripped of HTML, while html_desc keeps the raw markup.
		value = Helps.getSubstring(pageString, "<span class=\"summary\">","</span>");
		String overview = Helps.stripAllHtml(value);
		job.setValue("overview",overview);
		job.setValue("html_desc",value);

		return job;
	}

	@Override
	public Job loadAdditive(Job job)  {

		String detailUrl = job.getValue("detail_url");
		if (detailUrl!=null) {
			String pageString = UrlContent.getInstance().readContent(detailUrl);
			// An unreadable or empty detail page returns the job as listed, without map
			// enrichment.
			if (pageString == null || pageString.isEmpty()) {
				return job;
			} else {
				addFromJobPosting(job, pageString);
			}

			// No country is passed here, unlike the other sources in this package.
			Maps.getInstance().enrichMapDataWithOneLoc(job);

		}
		return job;
	}

	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}
}
