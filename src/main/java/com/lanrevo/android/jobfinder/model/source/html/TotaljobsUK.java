/*
 * Queries the job site's search pages and scrapes their HTML into Job objects. readResponse builds
 * the request URL with buildRequestUrl, downloads the page, reads the total count, splits the
 * results block into items and parses each one through buildJob and addInfoToJob. It then trims
 * the list with Response.filter. Employment type, query and location go into the URL path, and the
 * other keys become query parameters, translated through the shared mapKeys table. loadAdditive is
 * called later for a single job and fetches its detail page for the full description, the apply
 * link and map data.
 */
package com.lanrevo.android.jobfinder.model.source.html;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;
import com.lanrevo.android.jobfinder.model.source.Source;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TotaljobsUK extends Source {
	/**
	 * Maps the app's generic search keys to this site's parameter names. The entries after the
	 * "values" marker map the app's sort options to the site's numeric sort codes. getKeysMap
	 * returns this same static instance.
	 */
	private static final Map<String, String> mapKeys = new HashMap<String, String>();
	static {
		mapKeys.put("query", "q");
		mapKeys.put("location", "in");
		mapKeys.put("employment", "e");
		mapKeys.put("permanent", "permanent");
		mapKeys.put("contract", "contract");
		mapKeys.put("temporary", "temporary");
		mapKeys.put("parttime", "part-time");
		mapKeys.put("age", "postedwithin");
		mapKeys.put("radius", "radius");
		mapKeys.put("salary", "salary");
		// values
		mapKeys.put("orderby", "Sort");
		mapKeys.put("date", "2");
		mapKeys.put("orderby_salary", "4");
		mapKeys.put("relevance", "1");
		mapKeys.put("distance", "5");
	}

	public TotaljobsUK() {
		urlSearch = "https://www.totaljobs.com/jobs";
		name = "Totaljobs UK";
		flagid = R.drawable.flag_gb;
		homeCountry = "gb";
		host = "https://www.totaljobs.com";

		logoid = R.drawable.logo_totaljobs_uk;
		priority = 3;
		zoom = 10;
		// The site delivers 20 results per page, while showPageResults (5) is what readResponse
		// passes to Response.filter to cut the downloaded page down.
		origPageResults = 20;
		showPageResults = 5;
		testQuery = "Javascript";
		testLocation = "London";
	}

	@Override
	protected String buildRequestUrl(Map<String, String> inputMap, String encoding) {
		StringBuilder urlQuery = new StringBuilder(urlSearch);
		String value;
		// 1) path part
		value = inputMap.get("employment");
		if (value != null && !value.isEmpty()) {
			value = mapKeys.get(value);
			if (value != null) {
				urlQuery.append("/").append(value);
				inputMap.remove("employment");
			}
		}
		value = inputMap.get("query");
		if (value != null && !value.isEmpty()) {
			// Spaces become hyphens and the text is lower-cased before encoding. "Java Developer"
			// gives the segment "/java-developer", and a location "New York" below gives
			// "/in-new-york".
			value = value.replace(" ", "-").toLowerCase(Locale.ENGLISH);
			urlQuery.append("/").append(Helps.getEncodedString(value, encoding));
			// The consumed key is removed so that buildRequestParams does not repeat it as a query
			// parameter.
			inputMap.remove("query");
		}
		value = inputMap.get("location");
		if (value != null && !value.isEmpty()) {
			value = value.replace(" ", "-").toLowerCase(Locale.ENGLISH);
			urlQuery.append("/in-").append(Helps.getEncodedString(value, encoding));
			inputMap.remove("location");
		}

		// 2) other parameter
		if (!inputMap.isEmpty()) {
			urlQuery.append("?").append(buildRequestParams(inputMap));
		}

		// drop a trailing '?'
		if (urlQuery.charAt(urlQuery.length() - 1) == '?') {
			urlQuery.setLength(urlQuery.length() - 1);
		}

		// Paging
		value = inputMap.get("position");
		int page = getOrigPage(value);
		if (page > 1) {
			// Page 1 adds nothing. Page 2 gives "?page=2" when the URL has no other parameters,
			// and "&page=2" otherwise.
			urlQuery.append((urlQuery.indexOf("?") > 0) ? "&" : "?").append("page=").append(page);
		}

		return urlQuery.toString();
	}

	@Override
	public Response readResponse(Map<String, String> inputMap) {
		final int page = getStart(inputMap.get("position"));
		String url = buildRequestUrl(inputMap, "UTF-8");
		String strline = UrlContent.getInstance().readContent(url);
		if (strline == null) {
			return null;
		}

		// total items
		int totalItems = 0;
		String strfound = Helps.getSubstring(strline, "div class=\"page-title\">", "<h1>");
		if (strfound != null) {
			strfound = Helps.getSubstring(strfound, "<span>", "</span>");
			if (strfound != null) {
				try {
					// Thousands separators of either style are removed, so "1,234" and "1.234"
					// both parse as 1234. If parsing fails, totalItems stays 0 and is replaced by
					// the item count further down.
					totalItems = Integer.parseInt(strfound.replace(",", "").replace(".", "").trim());
				} catch (NumberFormatException e) {
				}
			}
		}
		final Response result = new Response(totalItems);

		// items
		strfound = Helps.getSubstring(strline, " job-results ", "results-footer");
		// If the results block is missing, null is returned, just as for a failed download.
		if (strfound == null) {
			return null;
		}
		// Each piece after the split marker holds one listing. Pieces that lack an <h2> title or
		// an href make buildJob return null and are skipped.
		String[] items = strfound.split("<div class=\"job-title\">");
		Job job = null;
		for (String item : items) {
			job = buildJob(item);
			if (job == null) {
				continue;
			}
			result.addItem(job);
		}
		if (totalItems == 0) {
			result.setTotalItems(result.getItemlist().size());
		}
		return result.filter(page, showPageResults);
	}

	/**
	 * Builds a job from one result item.
	 */
	private Job buildJob(String strline) {
		return addInfoToJob(null, strline);
	}

	/**
	 * The title and the link are both required; a null return tells readResponse to skip the item.
	 * A null item returns the passed-in job unchanged. A relative link is prefixed with host.
	 */
	private Job addInfoToJob(Job job, String item) {
		if (item == null) {
			return job;
		}

		String title = Helps.getSubstring(item, "<h2>", "</h2>");
		if (title == null) {
			return null;
		}
		String link = Helps.getSubstring(item, "href=\"", "\"");
		if (link == null) {
			return null;
		}

		if (job == null) {
			job = new Job();
		}

		if (!link.startsWith("http")) {
			link = host + link;
		}
		job.setValue("detail_url", link);
		job.setValue("original_url", link);
		job.setValue("title", Helps.stripAllHtml(title));

		String location = Helps.getSubstring(item, "class=\"location\">", "</span>");
		if (location != null) {
			location = Helps.stripAllHtml(location);
			job.setValue("location", location);
			job.setValue("loc1", location);
		}
		String search, searchEnd;

		search = "title=\"salary\">";
		searchEnd = "<";
		job.setValue("salary", Helps.getSubstring(item, search, searchEnd));

		search = "\"detail-list\">";
		searchEnd = "</ul>";
		String content = Helps.getSubstring(item, search, searchEnd);
		// Employment type, company, image and posted age are read only when the item has a detail
		// list. The company is the title attribute inside that list's <h3>.
		if (content != null) {
			// job type
			search = "employment type\">";
			searchEnd = "<";
			job.setValue("employment", Helps.getSubstring(content, search, searchEnd));

			// company
			search = "<h3>";
			searchEnd = "</h3>";
			content = Helps.getSubstring(content, search, searchEnd);
			if (content != null) {
				search = " title=\"";
				searchEnd = "\"";
				content = Helps.getSubstring(content, search, searchEnd);
				job.setValue("company", content);
			}

			// image
			search = "<img data-original=\"";
			searchEnd = "\"";
			String image = Helps.getSubstring(item, search, searchEnd);
			if (image != null) {
				if (!image.startsWith("http")) {
					image = host + image;
				}
				job.setValue("thumbnail", image);
				job.setValue("image", image);
			}
			
			// job type
			search = "employment type\">";
			searchEnd = "<";
			job.setValue("employment", Helps.getSubstring(item, search, searchEnd));
			
			job.setValue("age", Helps.stripAllHtml(Helps.getSubstring(item, "posted date\">", "</li>")));
		}
		
		// The intro paragraph is stripped of HTML once, and the result is stored both as overview
		// and as html_desc.
		content = Helps.stripAllHtml(Helps.getSubstring(item, "job-intro\">", "</p>"));
		if (content != null) {
			job.setValue("overview", Helps.stripAllHtml(content));
			job.setValue("html_desc", content);

		}
		return job;
	}

	@Override
	public Job loadAdditive(Job j) {
		String link = j.getValue("detail_url");
		if (link != null) {
			String strline = UrlContent.getInstance().readContent(link);
			if (strline != null) {
				// Replaces the html_desc from the search list with the full description, which
				// runs up to the apply-buttons marker. A relative apply link is made absolute with
				// host.
				String content = Helps.getSubstring(strline, "<div class=\"job-description\">", "job-content-buttons");
				j.setValue("html_desc", content);
				String applyUrl = Helps.getSubstring(strline, "apply-now-btn\" href=\"", "\"");
				if (applyUrl != null && !applyUrl.startsWith("http")) {
					applyUrl = host + applyUrl;
				}
				j.setValue("apply", applyUrl);
			}
		}
		// Map enrichment runs with "UK" even when the job has no detail URL or the download
		// failed.
		Maps.getInstance().enrichMapDataWithOneLoc(j, "UK");
		return j;
	}

	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}
}
