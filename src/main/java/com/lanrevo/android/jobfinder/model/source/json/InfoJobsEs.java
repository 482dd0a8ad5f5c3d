/*
 * Searches InfoJobs by requesting its web search endpoint and scraping the returned HTML, not by
 * parsing JSON. buildRequestUrl rewrites experience and age into the site's codes before the
 * superclass appends the mapped parameters, then adds the page number. readResponse downloads the
 * page, reads the total from the heading and splits the offer list into one chunk per item. It
 * builds a Job from each chunk with addInfoToJob and keeps six items per app page. loadAdditive
 * adds nothing, so each job holds only what the list page gave.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;
import com.lanrevo.android.jobfinder.model.source.Source;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InfoJobsEs extends Source {
	
	private static final Map<String, String> mapHeader = new HashMap<String, String>();
	static {
		mapHeader.put("Content-Type", "application/json");
		mapHeader.put("X-Requested-With", "XMLHttpRequest");
	}
	/**
	 * Assigned in the static block at the end of the class; static initializers run in order at
	 * class load, before any constructor or getKeysMap call.
	 */
	private static final Map<String, String> mapKeys;
	
	public InfoJobsEs() {
		urlSearch = 
				"https://www.infojobs.net/webapp/offers/search";
		
		urlDetails = "https://api.infojobs.net/api/1/offer/";
		logoid = R.drawable.logo_infojobs;
		flagid = R.drawable.flag_es;
		name = "InfoJobs ES";
		homeCountry = "es";
		zoom = 9;
		priority = 3;
		origPageResults = 6;
		host = "https://www.infojobs.net/";
		testLocation = "Madrid";
		
		// params
		keyInner = null;
		keyTotal = "totalResults";
		keyItems = "offers";
		
	}
	
	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}
	
	@Override
	protected String buildRequestUrl(Map<String, String> inputParas, String encoding) {

		// Rewrites the caller's map in place, so it must run once per map; a second call would
		// wrap an already rewritten value again, e.g. "2" becomes "_2_YEARS".
		String expa_in_age = Helps.getEncodedString(inputParas.get("experience"), encoding);
		if (! (expa_in_age==null || expa_in_age.isEmpty())) {
			// Years of experience are sent in the site's form, e.g. 2 as "_2_YEARS".
			inputParas.put("experience", "_" + expa_in_age + "_YEARS");
		}
		String date_in_age = Helps.getEncodedString(inputParas.get("age"), encoding);
		if (! (date_in_age==null || date_in_age.isEmpty())) {
			// Age buckets become the site's date filters: 1 is the last 24 hours, 3 and 7 both the
			// last 7 days, 15 the last 15 days, anything else ANY.
			date_in_age = 
				"1".equals(date_in_age) ? "_24_HOURS" :	
				"3".equals(date_in_age) ? "_7_DAYS" :
				"7".equals(date_in_age) ? "_7_DAYS" :
				"15".equals(date_in_age) ? "_15_DAYS" :
				"ANY";
			inputParas.put("age", date_in_age);
		}
		
		StringBuilder sb = new StringBuilder(super.buildRequestUrl(inputParas, encoding) );
		
		int pageInt = getOrigPage(inputParas.get("position"));
		// The page parameter is the site page number that getOrigPage derives from the app
		// position.
		sb.append("&page=").append(pageInt);

		return sb.toString();
	}

	@Override
	public Response readResponse(Map<String, String> inputParas) {
		int originPage = getStart(inputParas.get("position"));
		String urlStr = buildRequestUrl(inputParas, "UTF-8");
		String content = UrlContent.getInstance().readAuthContent(urlStr , mapHeader );
		if (null == content) return null;
		
		// The total is the heading text up to the phrase after the count, with tags stripped and
		// both '.' and ',' removed, so "1.234" becomes 1234; text that still does not parse leaves
		// 0.
		String totalJobs = Helps.getSubstring(content, "<h1 id=\"ajax-h1\"", " offerte di");
		totalJobs = Helps.stripAllHtml(totalJobs);
		
		int totalResults = 0;
		if (totalJobs != null) {
			try {
				totalResults = Integer.parseInt(totalJobs.replace(",", "").replace(".", ""));
			} catch (NumberFormatException e) {
				// ignore
			}
		}
		Response resp = new Response(totalResults);
		
		String allJobs = Helps.getSubstring(content, "id=\"offer-list\"", "<div class=\"pagination\"");
		// Without the offer list section the whole response counts as failed and null is returned,
		// even when a total was parsed.
		if (null == allJobs) return null;
		
		// Splitting on the item tag leaves the text before the first item as the first chunk;
		// buildJob returns null for it because it has no title heading.
		String[] jobParts = allJobs.split("<li itemscope");
		
		for(String jobPart : jobParts) {
			Job job = buildJob(jobPart);
			if (null != job) {
				resp.addItem(job);
			}
		}
		
		// Number of items kept per app page when filter cuts the response below.
		int clientSideItemCount = 6;
		
		// When no total could be read, the number of parsed items stands in for it.
		if (totalResults == 0) {
			totalResults = resp.getItemlist().size();
			resp.setTotalItems(totalResults);
		}

		return resp.filter(originPage, clientSideItemCount);
	}

	
	
	private Job buildJob(String xml) {
		return addInfoToJob(null, xml);
	}
	
	/**
	 * With a null job a new Job is made from the title link, and null is returned if the heading,
	 * link or title is missing; with a given job only the later fields are filled in. Later
	 * extractions overwrite earlier ones for the same key.
	 */
	private Job addInfoToJob(Job job, String xml) {
		if (xml == null) return job;
		Job sJob = null;
		if (job == null) {
			String re = Helps.getSubstring(xml, "<h2 class=\"job-list-title\">", "</h2>");
			if (null == re)  return null;
			String detail_url = Helps.getSubstring(re, "href=\"", "\"");
			String title = Helps.getSubstring(re, "title=\"", "\"");
			if (null == detail_url || null == title) return null;
			
			sJob = new Job();
			sJob.setValue("title", title);
			sJob.setValue("overview", title);
			sJob.setValue("html_desc", title);
			// Protocol-relative links such as "//host/path" get "https:" prepended.
			if (detail_url.startsWith("//")) {
				detail_url = "https:" + detail_url;
			}
			sJob.setValue("detail_url", detail_url);
			sJob.setValue("original_url", detail_url);
			
			// date
			String age = Helps.getSubstring(xml, "<span>", "</span>");	
			sJob.setValue("age", age);
			
			job = sJob;
		}
		
		// The company is extracted twice, and the second extraction, ending at </li>, is the value
		// kept.
		String company = Helps.getSubstring(xml, "itemprop=\"hiringOrganization\"", "</h3>");	
		company = Helps.stripAllHtml(company);
		job.setValue("company", company);
		
		company = Helps.getSubstring(xml, "itemprop=\"hiringOrganization\"", "</li>");	
		company = Helps.stripAllHtml(company);
		job.setValue("company", company);

		String overview = Helps.getSubstring(xml, "itemprop=\"description\">", "</p>");	
		overview = Helps.stripAllHtml(overview);
		job.setValue("overview", overview);
		job.setValue("html_desc", overview);

		// Salary ranges are tightened, e.g. "20.000 - 30.000" becomes "20.000-30.000"; text
		// containing " non " is stored as null.
		String re = Helps.getSubstring(xml, "itemprop=\"baseSalary\">", "<");
		if (re != null) {
			re = re.replace(" - ", "-");
			if (re.contains(" non ")) re = null; // non definito
			job.setValue("salary", re);
		}
		
		re = Helps.getSubstring(xml, "itemprop=\"experienceRequirements\">", "<");	
		if (re != null) {
			if (re.contains(" non ")) re = null; // non richiesto
			job.setValue("experience", re);
		}
		
		
		re = Helps.getSubstring(xml, "<figure", "</figure");	
		if (re != null) {
			// A relative image path is prefixed with host; the same URL serves as thumbnail and
			// image.
			re = Helps.getSubstring(re, "<img src=\"", "\"");
			
			if (re != null && !re.startsWith("http") ) {
				re = host + re;
			}  
			
			job.setValue("thumbnail", re);
			job.setValue("image", re);
		}

		re = Helps.getSubstring(xml, "itemprop=\"datePosted\">", "<");	
		job.setValue("age", re);
		
		re = Helps.getSubstring(xml, "itemprop=\"jobLocation\"", "</li>");	
		re = Helps.stripHtmlTags(re);
		re = Helps.stripAllHtml(re);
		job.setValue("location", re);

		// This replaces the overview just set in html_desc when the heading is present.
		re = Helps.getSubstring(xml, "<h2>Descrizione</h2>", "<ul class");	
		job.setValue("html_desc", re);
		
		// apply
		re = Helps.getSubstring(xml, "javascript:onlyRelaunchView('", "'");	
		if (re != null) {
			if ( ! re.startsWith("http") ) {
				re = host + re;
			}
			job.setValue("apply", re);
		}
		
		
		return job;
	
	}
	
	
	static {
		mapKeys = new HashMap<String, String>();
		mapKeys.put("query", "keyword");
		mapKeys.put("location", "cityIds");
		mapKeys.put("radius", "radius");
		mapKeys.put("age", "sinceDate");
		mapKeys.put("experience", "experienceMin");
		mapKeys.put("salary", "salaryPeriod=YEAR&salaryMin");
		mapKeys.put("salaryMax", "salaryMax");
		mapKeys.put("employment", "contractType");
		mapKeys.put("parttime", "a-tiempo-parcial");
		mapKeys.put("contract", "autonomo");
		mapKeys.put("temporary", "de-duracion-determinada");
		mapKeys.put("permanent", "indefinido");
		
		mapKeys.put("orderby", "sortBy");
		mapKeys.put("date", "PUBLICATION_DATE");
		mapKeys.put("relevance", "RELEVANCE");
	}

	private String getObjectValue(JSONObject emp, String key) {
		JSONObject objeKey = emp.optJSONObject(key);
		if (objeKey == null) return null;
		return objeKey.optString("value");
	}

	@Override
	public Job loadAdditive(Job job) {
		return job;
	}
	
	
}
