/*
 * Scrapes a freelance project marketplace that runs a separate site per country. The static block
 * creates five country instances, each with its own domain and search URL, and getSourceList hands
 * out that shared list. buildRequestUrl puts the query into a path placeholder and adds default
 * sorting and paging. readResponse downloads the page, reads the total, parses each result with
 * buildJob and addInfoToJob, and trims the list with Response.filter. loadAdditive later fetches a
 * project's detail page for its full description, date, company and tags, then enriches its map
 * data.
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

public class Twago extends Source {
	/**
	 * Filled once in the static block through the protected constructor. Each entry carries a
	 * flag, a country code and a test location.
	 */
	private static final List<Source> listSources = new ArrayList<Source>();
	private static final Map<String, String> mapKeys = new HashMap<String, String>();
	static {
		// add sources to the static list
		listSources.add(new Twago(R.drawable.flag_gb, "gb", "1", "London"));
		listSources.add(new Twago(R.drawable.flag_de, "de", "2", "Berlin"));
		listSources.add(new Twago(R.drawable.flag_it, "it", "3", "Roma"));
		listSources.add(new Twago(R.drawable.flag_es, "es", "5", "Madrid"));
		listSources.add(new Twago(R.drawable.flag_fr, "fr", "6", "Paris"));
		
		mapKeys.put("query", "q");
		mapKeys.put("age", "jobDirectoryFilter.submittedSince");
		mapKeys.put("orderby", "sortField");
		// The "date" value embeds a second parameter, "sortDirection=descending", after its own
		// '&'.
		mapKeys.put("date", "submitted&sortDirection=descending");
		mapKeys.put("orderby_salary", "budget");
	}

	public Twago() {
		// set the initial logo in the nav drawer
		logoid = R.drawable.logo_twago;
		group = "Twago";
		priority = 3;
		// zoom level of the map
		zoom = 8;
		// nr of results in page, set by website
		origPageResults = 10;
		showPageResults = 5;

	}

	protected Twago(int flag, String hc, String site_id, String loc) {
		this();
		
		// The British site uses the "com" domain and the others use their country code, so "de"
		// gives the "de" domain. "QQQ" in the path is the placeholder for the query.
		String tmp_home_country = "gb".equals(hc) ? "com" : hc; 
		this.urlSearch = "https://www.twago." + tmp_home_country + "/search/projects/QQQ?cat=projects";
		this.flagid = flag;
		this.homeCountry = hc; // only needed if your site is country language
								// or region specific
		this.name = "Twago "+hc;

		this.testLocation = loc;
		this.host = "https://www.twago." + tmp_home_country;
	}

	@Override
	protected String buildRequestUrl(Map<String, String> inputMap, String encoding) {
		String value = inputMap.get("query");
		// A missing query is treated as empty, and an empty query is stored as "*" in inputMap
		// before the superclass builds the URL. The QQQ placeholder is still replaced with the
		// encoded value that was read before that change.
		if (value == null) {
			value = "";
		}
		if (value.isEmpty()) {
			inputMap.put("query", "*");
		}

		// create and return finished url
		String result = super.buildRequestUrl(inputMap, encoding);
		result = result.replace("QQQ", Helps.getEncodedString(value, encoding));
		// append default sorting, if sorting was not chosen
		String orderby = inputMap.get("orderby");
		// When no sort order was chosen, newest-first is appended. This is the same pair of
		// parameters the "date" mapping produces.
		if (orderby == null || orderby.isEmpty())
			result += "&sortField=submitted&sortDirection=descending"; 
		// paging at the end
		int page = getOrigPage(inputMap.get("position"));
		// The page number is always appended, page 1 included (for example "&pageNumber=1"). The
		// '&' relies on the "?cat=projects" already in urlSearch.
		result += "&pageNumber="+page;
		 
		return result;
	}

	@Override
	public Response readResponse(Map<String, String> inputMap) {
		final int page = getStart(inputMap.get("position"));
		final String url = buildRequestUrl(inputMap, "UTF-8");

		String strline = UrlContent.getInstance().readContent(url);
		String strfound;

		if (strline == null) {
			return null;
		}

		// total jobs
		int totalItems = 0;
		strfound = Helps.getSubstring(strline, "sorting-menu-results", "</div>");
		if (strfound != null) {
			strfound = Helps.getSubstring(strfound, "<b>", "</b>");
			if (strfound != null) {
				try {
					// Both '.' and ',' separators are removed, so "1.234" parses as 1234. A parse
					// failure leaves 0, which is replaced by the item count below.
					totalItems = Integer.parseInt(strfound.replace(",", "").replace(".", "").trim());
				} catch (NumberFormatException e) {
				}
			}
		}
		Response response = new Response(totalItems);

		// items
		strfound = Helps.getSubstring(strline, "<div class=\"search-results-list\">", "<div class=\"summary\">");
		// If the results list block is missing, null is returned, just as for a failed download.
		if (strfound == null) {
			return null;
		}

		// Each piece after the split marker is one result. Pieces without a project-name block
		// containing an href make buildJob return null and are skipped.
		final String[] items = strfound.split("search-result-content");

		Job job = null;

		for (String item : items) {
			job = buildJob(item);
			if (job == null) {
				continue;
			}
			response.addItem(job);
		}
		if (totalItems == 0) {
			response.setTotalItems(response.getItemlist().size());
		}
		return response.filter(page, showPageResults);
	}

	/**
	 * Builds a job from one result item.
	 */
	private Job buildJob(String item) {
		return addInfoToJob(null, item);
	}

	/**
	 * The href inside the project-name block is required and is stored as found, without host
	 * prefixed, as the detail, original and apply URL. The title is the stripped text of the same
	 * block.
	 */
	private Job addInfoToJob(Job j, String item) {
		String strline, search, search2;

		if (item == null) {
			return j;
		}
		strline = Helps.getSubstring(item, "project-name", "</div>");
		if (strline == null) {
			return null;
		}
		search = "href=\"";
		search2 = "\"";
		strline = Helps.getSubstring(strline, search, search2);
		if (strline == null) {
			return null;
		}

		// parse data from result and load details data
		if (j == null) {
			j = new Job();
		}
		j.setValue("detail_url", strline);
		j.setValue("original_url", strline);
		j.setValue("apply", strline);

		// project-name
		search = "project-name";
		search2 = "</div>";
		strline = Helps.getSubstring(item, search, search2);
		if (strline != null) {
			strline = Helps.stripAllHtml(strline);
			j.setValue("title", strline);
		}

		search = "<p class=\"search-result-description\">";
		search2 = "</p>";
		strline = Helps.getSubstring(item, search, search2);
		if (strline != null) {
			strline = strline.trim();
			j.setValue("overview", strline);
			j.setValue("html_desc", strline);
		}
		search = " class=\"search-results-hourly-label\">";
		search2 = "<";
		strline = Helps.getSubstring(item, search, search2);
		strline = Helps.stripAllHtml(strline);
		j.setValue("salary", strline);
		// experience level, without the part in brackets
		search = " class=\"search-results-experience-level\">";
		search2 = "<";
		strline = Helps.getSubstring(item, search, search2);
		if (strline != null) {
			// Text from the first "(" onward is cut, so "Expert (5+ years)" becomes "Expert ". A
			// bracket at position 0 stays, because pos must be greater than 0.
			int pos = strline.indexOf("(");
			strline = pos > 0 ? strline.substring(0, pos) : strline;
			strline = Helps.stripAllHtml(strline);
			j.setValue("experience", strline);
		}

		search = "search-result-additional-component";
		// The component runs from its class name to the end of the item.
		strline = Helps.getSubstring(item, search, null);
		if (strline != null) {
			search = "search-result-bid-ends";
			search2 = "</div>";
			// The bid end text is looked up only inside the additional component, and its stripped
			// text is stored as age_max.
			strline = Helps.getSubstring(strline, search, search2);
			strline = Helps.stripAllHtml(strline);
			j.setValue("age_max", strline);
		}

		search = "linkToCity";
		search2 = "/div>";
		strline = Helps.getSubstring(item, search, search2);
		if (strline != null) {
			search = ">";
			search2 = "<";
			// The city is the link text after the first '>', and the country is the text after
			// "</a>". Commas are dropped from each before they are joined, so "Berlin," and "
			// Germany" give "Berlin, Germany".
			String loc1 = Helps.getSubstring(strline, search, search2);
			String loc2 = Helps.getSubstring(strline, "</a>", "<");

			StringBuilder sb = new StringBuilder();
			if (loc1 != null) {
				sb.append(loc1.trim().replace(",", ""));
			}
			if (loc2 != null) {
				if (loc1 != null) {
					sb.append(", ");
				}
				sb.append(loc2.trim().replace(",", ""));
			}
			j.setValue("location", sb.toString());
		}

		// skills as tags in brackets
		search = "<div class=\"skills\">";
		search2 = "</div>";
		strline = Helps.getSubstring(item, search, search2);
		if (strline != null) {
			search = "<a ";
			int pos = strline.indexOf(search);
			// The skills are read from the first "<a " onward. Each " Projekte" suffix turns into
			// a bracket boundary, and after stripping and wrapping, the empty "[]" left by the
			// last suffix is removed.
			if (pos > 0) {
				strline = strline.substring(pos);
				strline = strline.replace(" Projekte", "] [");
				strline = Helps.stripAllHtml(strline);
				if (strline != null && !strline.isEmpty()) {
					strline = ("[" + strline + "]").replace("[]", "");
					j.setValue("tags", strline);
				}
			}
		}

		return j;
	}

	@Override
	public Job loadAdditive(Job j) {
		String strline, content;
		String[] lines;

		// load data for details
		final String url = j.getValue("detail_url");
		if (url == null) {
			return j;
		}
		strline = UrlContent.getInstance().readContent(url);
		if (strline != null) {
			content = Helps.getSubstring(strline, "<article class=\"job-public-description\">", "</article>");
			j.setValue("html_desc", content);

			// overwrite date with exact date
			content = Helps.getSubstring(strline, "<div class=\"job-proposal-content\">", "</div>");
			if (content != null) {
				// The proposal block is split into paragraphs. Any paragraph containing ':'
				// overwrites age, so the last such paragraph wins. A paragraph without ':' that
				// contains "***" becomes the company.
				String[] dataLines = content.split("</p>");
				for (String s : dataLines) {
					if (s.contains(":")) {
						j.setValue("age", Helps.stripAllHtml(s));
					} else if (s.contains("***")) {
						j.setValue("company", Helps.stripAllHtml(s));
					}
				}
			}
			content = Helps.getSubstring(strline, "job-public-tag", "</div>");
			if (content != null) {
				final StringBuilder sb = new StringBuilder();
				// Each tag span is stripped, and non-empty ones are appended as " [tag]", so
				// "Java" and "PHP" give " [Java] [PHP]". This replaces the tags taken from the
				// search list.
				lines = content.split("</span>");
				for (String s : lines) {
					if (s != null) {
						s = Helps.stripAllHtml(s);
						if (s != null && !s.isEmpty()) {
							sb.append(" [").append(s).append("]");
						}
					}
				}
				j.setValue("tags", sb.toString());
			}
		}
		// Runs even when the detail download failed, but is not reached when detail_url is
		// missing.
		Maps.getInstance().enrichMapDataWithOneLoc(j);
		return j;
	}

	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}
	
	/**
	 * Returns the shared static list itself, so every caller sees the same five instances.
	 */
	public static List<Source> getSourceList() {
		return listSources;
	}
}
