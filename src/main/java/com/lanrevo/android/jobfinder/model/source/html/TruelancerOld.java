/*
 * Scrapes a freelance job board's AJAX result page into Job objects, with categories offered in
 * place of locations. buildRequestUrl adds paging to the URL built by the superclass. readResponse
 * downloads that page, estimates the total from the pagination links, parses each item with
 * buildJob and addInfoToJob, and trims the list with Response.filter. loadAdditive fetches one
 * job's detail page for its country, description, salary and posting date. buildLocationMapAndList
 * supplies the fixed category list, and mapKeys sends a chosen location_id as the "category"
 * parameter.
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
import java.util.Map;

public class TruelancerOld extends Source {

	private static final Map<String, String> mapKeys = new HashMap<String, String>();
	static {
		mapKeys.put("query", "q");
		mapKeys.put("location_id", "category");
		mapKeys.put("salary", "pmin");
		mapKeys.put("salaryMax", "pmax");
		mapKeys.put("orderby", "sort");
		mapKeys.put("date", "latest");
		mapKeys.put("orderby_salary", "desc");
	}

	public TruelancerOld() {
		urlSearch = "https://www.truelancer.com/freelance-jobs?ajax=true";

		logoid = R.drawable.logo_truelancer;
		name = "Truelancer";

		homeCountry = null; // not country specific

		priority = 3;

		zoom = 4; // zoom level of the map

		origPageResults = 25; // results per page delivered by the site

		showPageResults = 5;
		host = "https://www.truelancer.com/";
		searchFragmentLayouts = searchFragmentSpinnerLayouts;
	}

	@Override
	protected String buildRequestUrl(Map<String, String> inputMap, String encoding) {
		StringBuilder urlQuery = new StringBuilder(super.buildRequestUrl(inputMap, encoding));

		// Paging
		String position = inputMap.get("position");
		int page = getOrigPage(position);
		if (page > 1) {
			// urlSearch already carries "?ajax=true", so the page is always appended with '&', for
			// example "&page=3".
			urlQuery.append("&page=").append(page);
		}

		return urlQuery.toString();
	}

	@Override
	public Response readResponse(Map<String, String> inputMap) {
		final int position = getStart(inputMap.get("position"));

		String url = buildRequestUrl(inputMap, "UTF-8");
		String strline = UrlContent.getInstance().readContent(url);
		if (strline == null) {
			return null;
		}

		String value = "";
		String strfound = Helps.getSubstring(strline, "<ul class=\"pagination\">", "</ul>");

		// number of pages, read from the pagination
		final int cntPages;
		if (strfound != null) {
			String[] pages = strfound.split("</li>");
			// The pagination is split on "</li>", and the third-from-last piece is read for its
			// "&page=" value as the page count. A single page is assumed when there are three or
			// fewer pieces, no such value, or a non-numeric one.
			if (pages.length > 3) {
				value = pages[pages.length - 3];

				strfound = Helps.getSubstring(value, "&page=", "\"");
				if (strfound != null) {
					strfound = strfound.trim();
					// A non-numeric value falls back to one page.
					int lastPage;
					try {
						lastPage = Integer.parseInt(strfound);
					} catch (NumberFormatException e) {
						lastPage = 1;
					}
					cntPages = lastPage;
				} else {
					cntPages = 1;
				}
			} else {
				cntPages = 1;
			}

		} else {
			cntPages = 1;
		}

		// estimated total items
		int totalItems = origPageResults * cntPages - origPageResults / 2;
		final Response result = new Response(totalItems);

		// The items lie between the end of the inline style block and the pagination, one per
		// "<button " piece.
		strline = Helps.getSubstring(strline, "</style>", "<ul class=\"pagination\">");
		if (strline != null) {
			String[] items = strline.split("<button ");

			Job job = null;

			for (String item : items) {
				job = buildJob(item);
				if (job != null) {
					result.addItem(job);
				}
			}

		}
		// For a single page the estimate would always be 25 - 12 = 13, whatever was parsed, so the
		// count of parsed items replaces it. The same happens when the estimate is zero.
		if (totalItems == 0 || cntPages == 1) {
			result.setTotalItems(result.getItemlist().size());
		}
		return result.filter(position, showPageResults);
	}

	private Job buildJob(String strline) {
		return addInfoToJob(null, strline);
	}

	/**
	 * Adds the data of one result item to the job, creating it if needed.
	 */
	private Job addInfoToJob(Job job, String item) {
		// An item produces a job only if it has both a title attribute and an href. Otherwise the
		// passed-in job is returned, which is null when called from buildJob, and readResponse
		// skips it. The link serves as the detail, original and apply URL.
		if (item != null) {
			String title = Helps.getSubstring(item, " title=\"", "\"");
			if (title != null) {
				String link = Helps.getSubstring(item, "href=\"", "\"");
				if (link != null) {

					if (job == null) {
						job = new Job();
					}
					// add data
					if (!link.startsWith("http")) {
						link = host + link;
					}
					job.setValue("detail_url", link);
					job.setValue("original_url", link);
					job.setValue("apply", link);
					job.setValue("title", title);

					String content = Helps.getSubstring(item, "project-badges\">", "<div class=\"job_tags");
					job.setValue("overview", Helps.stripAllHtml(content));
					job.setValue("html_desc", content);

					content = Helps.getSubstring(item, "skills-list", "</ul>");
					if (content != null) {
						// Each skill link is wrapped in brackets before the HTML is stripped, so
						// links to Java and PHP become "[Java] [PHP] ".
						content = content.replace("\n", "").replace("<a ", "[<a ").replace("</a>", "] ");
						content = Helps.stripAllHtml(content);
						job.setValue("tags", content);
					}
					content = Helps.getSubstring(item, "<h5 class=\"text-center\">", "</h5>");
					job.setValue("bids", content);
					
					return job;
				}
			}
		}

		return job;
	}

	@Override
	public Job loadAdditive(Job j) {
		String link = j.getValue("detail_url");
		if (link != null) {
			String strline = UrlContent.getInstance().readContent(link);
			if (strline != null) {
				// Location and flag come from the country block; a flag path ending in
				// "flags/in.png" gives the image value "flag_in". Map enrichment runs only when
				// this block is found.
				String content = Helps.getSubstring(strline, "<div class=\"li country\">", "</div>");
				if (content != null) {
					j.setValue("location", Helps.getSubstring(content, "blank\">", "<"));
					String imageName = Helps.getSubstring(content, "flags/", ".png");
					if (imageName != null) {
						j.setValue("image", "flag_" + imageName);
					}
					Maps.getInstance().enrichMapDataWithOneLoc(j);
				}

				content = Helps.getSubstring(strline, "<div class=\"job-description\">", "<div class");
				j.setValue("html_desc", content);

				// salary: amount and currency
				content = Helps.getSubstring(strline, "<span class=\"currency\">", "<br");
				if (content != null) {
					// The currency is the icon class after "fa-", upper-cased and appended to the
					// trimmed amount, so " 500 " with "fa-usd" gives "500 USD". Without an amount,
					// no salary is set.
					String valueE = Helps.getSubstring(content, "fa-", "\"");
					String valueS = Helps.getSubstring(content, "amount\">", "<");
					
					if (valueS != null) {
						if (valueE != null) {
							valueS = valueS.trim() + " " + valueE.toUpperCase();
						}
						j.setValue("salary", valueS);
					}
				}

				// The posting date is the raw text after the "Posted at : " label, up to the next
				// tag.
				content = Helps.getSubstring(strline, "Posted at : ", "<");
				j.setValue("age", content);
			}
		}

		return j;
	}
	
	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}
	
	
	@Override
	protected void buildLocationMapAndList() {
		List<String> list = new ArrayList<String>();
		list.add("/All Categories");
		list.add("1/IT, Programming");
		list.add("2/Graphic Design, Multimedia");
		list.add("3/Writing, Content, Translation");
		list.add("4/Data Entry, Admin");
		list.add("5/Finance, Accounting");
		list.add("6/Sales, Marketing");
		list.add("7/Customer Support, Service");
		list.add("8/Social Media, SEO, SEM");
		list.add("94/Mobile Application");
		list.add("10/Others");
		list.add("145/Music, Audio");
		sortedLocationsList = list.toArray(new String[list.size()]);

		String[] tokens;
		mapLocation.clear();
		for (String line : list) {
			tokens = line.split("/");
			mapLocation.put(tokens[0], tokens[1]);
		}

	}

}
