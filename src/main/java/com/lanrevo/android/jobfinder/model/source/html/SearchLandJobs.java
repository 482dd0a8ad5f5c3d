/*
 * Scrapes job listings from a family of per-country job sites whose hosts follow one naming
 * pattern, with one instance per country. readResponse builds the search URL through
 * buildRequestUrl, downloads the result page, reads a total count from the first heading and cuts
 * the result block into one chunk per listing, which buildJob turns into a Job. loadAdditive later
 * fetches a job's detail page, overwrites or adds fields from it, and then enriches map data using
 * the instance's home country. getKeysMap supplies this site's parameter names to the shared
 * request-building code.
 */
package com.lanrevo.android.jobfinder.model.source.html;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;
import com.lanrevo.android.jobfinder.model.source.Source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SearchLandJobs extends Source {

	/**
	 * Shared registry holding one instance per country, filled once by the static block below; the
	 * US entry is added in every case, the others only when ONLY_USA is false.
	 */
	private static final List<Source> listSearchLandJobsSources = new ArrayList<Source>();

	static {

		if (!ONLY_USA) {
			listSearchLandJobsSources.add(new SearchLandJobs(R.drawable.flag_au,
					"au", "SearchAustralianJobs", "Sydney", "Java Developer"));
			listSearchLandJobsSources.add(new SearchLandJobs(R.drawable.flag_ca,
					"ca", "SearchCanadaJobs", "Toronto", "Java Developer"));
			listSearchLandJobsSources.add(new SearchLandJobs(R.drawable.flag_gb,
					"gb", "SearchUKJobs", "London", "Java Developer"));
			listSearchLandJobsSources.add(new SearchLandJobs(R.drawable.flag_nz,
					"nz", "SearchNZJobs", "Wellington", "Driver"));
		}
		listSearchLandJobsSources.add(new SearchLandJobs(R.drawable.flag_us,
				"us", "SearchAmericanJobs", "Washington", "Java Developer"));

	}

	/**
	 * Returns the registry list itself, not a copy, so a change made by one caller is seen by
	 * every later caller.
	 */
	public static List<Source> getSourceList() {
		return listSearchLandJobsSources;
	}

	/**
	 * Maps generic parameter and option names to this site's query keys and values; the date entry
	 * carries an extra "&sorting_order=ASC" pair after the field name.
	 */
	private static final Map<String, String> mapKeys = new HashMap<String, String>();
	static {
		mapKeys.put("query", "q");
		mapKeys.put("location", "l");
		mapKeys.put("employment", "EmploymentType[multi_like][]");
		mapKeys.put("fulltime", "76");
		mapKeys.put("parttime", "77");
		mapKeys.put("contract", "78");
		mapKeys.put("internship", "79");
		mapKeys.put("seasonal", "80");
		mapKeys.put("salary", "Salary[monetary][not_less]");
		mapKeys.put("salaryMax", "Salary[monetary][not_more]");
		mapKeys.put("orderby", "sorting_field");
		mapKeys.put("date", "activation_date&sorting_order=ASC");
		mapKeys.put("relevance", "");

	}

	/**
	 * Sets defaults shared by all countries; the public constructor runs this first and then
	 * overrides testQuery with its own argument.
	 */
	protected SearchLandJobs() {
		this.logoid = R.drawable.logo_searchlandjobs;
		this.group = "Search*Jobs";
		this.priority = 3;
		this.zoom = 8;
		this.origPageResults = 15;
		this.showPageResults = 5;
		this.testQuery = "Web Designer";
	}

	public SearchLandJobs(final int flagid, final String homeCountry,
			final String name, final String testLocation, String testQuery) {
		this();
		this.host = "https://" + name.toLowerCase(Locale.ENGLISH) + ".com";
		this.urlSearch = this.host + "/jobs/";
		this.flagid = flagid;
		this.homeCountry = homeCountry;
		this.name = name;
		this.testLocation = testLocation;
		this.testQuery = testQuery;

	}

	@Override
	protected String buildRequestUrl(final Map<String, String> params,
			final String encodingType) {
		StringBuilder sb = new StringBuilder(super.buildRequestUrl(params,
				encodingType));

		String salary = params.get("salary");
		String salaryMax = params.get("salaryMax");
		// && binds tighter than ||, so the currency pair is appended when at least one of the two
		// salary bounds is non-empty.
		if (salary != null && !salary.isEmpty() || salaryMax != null
				&& !salaryMax.isEmpty()) {
			sb.append("&Salary[monetary][currency]=USD&SalaryType[multi_like][]=");
		}

		// pagination
		String pos = params.get("position");
		// The page number sent as No is derived from the position parameter by getOrigPage.
		sb.append("&No=").append(getOrigPage(pos));
		return sb.toString();
	}

	@Override
	public Response readResponse(final Map<String, String> params) {
		int showpage = getStart(params.get("position"));
		String mainURL = buildRequestUrl(params, "UTF-8");
		String content = UrlContent.getInstance().readContent(mainURL);
		if (content == null) {
			return null;
		}

		int totalcount = 0;
		// The count is the text between "<h1>" and the next space; separators are removed before
		// parsing, so "1,250" and "1.250" both give 1250, and text that doesn't parse leaves the
		// count at 0.
		String sResultcounts = Helps.getSubstring(content, "<h1>", " ");
		if (sResultcounts != null && !sResultcounts.isEmpty()) {
			try {
				totalcount = Integer.parseInt(sResultcounts.replace(",", "")
						.replace(".", ""));
			} catch (NumberFormatException nfe) {
			}
		}

		final Response response = new Response(totalcount);

		String r = Helps.getSubstring(content, "=\"listingsResults\"",
				"class=\"pageNavigation");
		// Without the result block the whole read counts as failed and null is returned, just as
		// when the download fails.
		if (r == null) {
			return null;
		}
		// Each chunk after a split marker holds one listing; chunks lacking the jobTr, title or
		// href markers make buildJob return null and are skipped.
		String[] splitNextresults = r.split("onclick=\"openListing");

		for (String sub : splitNextresults) {

			Job newJob = buildJob(sub);
			if (newJob != null) {
				response.addItem(newJob);
			}
		}

		// When no count could be read, the number of jobs parsed from this page is used as the
		// total.
		if (totalcount == 0) {
			response.setTotalItems(response.getItemlist().size());
		}

		// Only a slice of showPageResults jobs, starting where position points, is returned.
		return response.filter(showpage, this.showPageResults);
	}

	private Job buildJob(final String t) {
		return this.addInfoToJob(null, t);
	}

	/**
	 * Requires the jobTr block, a title and an href, returning null when any of these lookups
	 * comes back null. The title doubles as overview, and the detail URL fills detail_url,
	 * original_url and apply until loadAdditive refines them.
	 */
	private Job addInfoToJob(final Job j, final String t) {
		String so = Helps.getSubstring(t, " id=\"jobTr\"", "<br/>");
		if (so == null) {
			return null;
		}
		String title = Helps.getSubstring(so, ">", "<");
		if (title == null) {
			return null;
		}
		String detailurl = Helps.getSubstring(so, " href=\"", "\"");
		if (detailurl == null) {
			return null;
		}

		Job newJob = new Job();
		newJob.setValue("title", title);
		newJob.setValue("overview", title);

		newJob.setValue("detail_url", detailurl);
		newJob.setValue("original_url", detailurl);

		String applyUrl = detailurl;
		newJob.setValue("apply", applyUrl);
		String company = Helps.getSubstring(t,
				"list-comp-name\">", "<");
		newJob.setValue("company", company);

		String loc = Helps
				.getSubstring(t,
						"Location:</span><span class=\"loc-date-cont\">",
						"<");
		newJob.setValue("location", loc);

		String age = Helps.getSubstring(t,
				"Posted:</span><span class=\"loc-date-cont\">", "<");
		newJob.setValue("age", age);

		return newJob;
	}

	@Override
	public Job loadAdditive(final Job j) {
		// With no detail URL, or when the page is empty or unreadable, the job is returned
		// unchanged and map enrichment is skipped.
		String detailurl = j.getValue("detail_url");
		if (detailurl != null) {
			String content = UrlContent.getInstance()
					.readContent(detailurl);
			if (content != null && !content.isEmpty()) {

				// Each lookup result is stored as it comes, replacing the value taken from the
				// list page.
				String company = Helps.getSubstring(content,
						"Company:</span>", "<");
				j.setValue("company", company);

				String loc = Helps.getSubstring(content,
						"Location:</span>", "<");
				j.setValue("location", loc);

				String employ = Helps.getSubstring(content,
						"Employment Type:</span>", "<");
				j.setValue("employment", employ);

				String age = Helps.getSubstring(content,
						"Posted:</span>", "<");
				j.setValue("age", age);

				String salary = Helps.getSubstring(content,
						"Salary:</span>", "<");
				j.setValue("salary", salary);

				String desc = Helps.getSubstring(content,
						"<h2>Job Description:</h2>", "</span>");
				j.setValue("html_desc", desc);

				String actionbtn = Helps.getSubstring(content,
						"=\"actionButtons", "<br/>");

				if (actionbtn != null) {
					String applyUrl = Helps.getSubstring(actionbtn,
							" href=\"", "\"");
					// the original posting may be opened via window.open(...)
					String winUrl = Helps.getSubstring(actionbtn,
							"window.open('", "')");

					j.setValue("apply", applyUrl);
					// original_url switches to the window.open target only when both URLs were
					// found and the apply URL does not begin with that target.
					if (applyUrl != null && winUrl != null
							&& !applyUrl.startsWith(winUrl)) {
						j.setValue("original_url", winUrl);
					}
				}

				String tag = Helps.stripAllHtml(Helps.getSubstring(content,
						"Job Category:</span>", "</div>"));

				if (tag != null) {
					// Category text stripped of markup is wrapped in brackets, e.g. "IT, Software"
					// becomes "[IT, Software]".
					j.setValue("tags", "[" + tag + "]");
				}

				Maps.getInstance().enrichMapDataWithOneLoc(j,
						this.homeCountry);
			}
		}
		return j;
	}

	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}
}
