/*
 * Scrapes freelance.ru project search results into Job objects. readResponse fetches result pages
 * one after another and cuts each down to the projects block. It splits that block into project
 * cards, and addInfoToJob pulls the title, link, price, description, dates, bid count and poster
 * name and image out of each card by marker strings. Cards without a title or link are dropped.
 * All collected jobs are counted, then only the window chosen by the position value is returned.
 * The list built by buildLocationMapAndList holds project categories, and the chosen id is sent as
 * the c[] parameter.
 */
package com.lanrevo.android.jobfinder.model.source.html;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;
import com.lanrevo.android.jobfinder.model.source.Source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FreelanceRu extends Source {

	public FreelanceRu() {
		urlSearch = "https://freelance.ru/project/search/pro?c=&o=1";
		name = "Freelance.ru";
		flagid = R.drawable.flag_ru;
		homeCountry = "ru;ua;by;kz;md"; // russian speaking countries
		host = "https://freelance.ru";
		logoid = R.drawable.logo_freelance_ru;
		priority = 3;
		zoom = 8;
		origPageResults = 1000;
		// Also passed to response.filter, so at most 6 jobs come back per call.
		showPageResults = 6;
		searchFragmentLayouts = searchFragmentSpinnerLayouts;
		testQuery = "Java";
	}

	/**
	 * Pairs each search-map key with the site's query parameter name and is handed out by
	 * getKeysMap; location_id goes out as c[], which is why the location list holds category ids.
	 */
	private static final Map<String, String> mapKeys = new HashMap<String, String>();

	static {
		mapKeys.put("query", "q");
		mapKeys.put("location_id", "c[]");
		mapKeys.put("salary", "f");
		mapKeys.put("salaryMax", "t");
	}

	@Override
	public Response readResponse(Map<String, String> map) {
		String requestUrl = buildRequestUrl(map, "UTF-8");
		Response response = new Response(0);
		String requestUrlPage;
		// Pages 1 to 19 are read because the loop stops before 20; every page is fetched before
		// anything is returned, so one search can cost up to 19 requests.
		int maxPages = 20;
		for (int page = 1; page < maxPages; page++) {
			requestUrlPage = requestUrl + "&page=" + page;
			String jsonStr = UrlContent.getInstance().readContent(
					requestUrlPage);
			// A missing or empty page ends paging early, and the jobs from earlier pages are kept.
			if (jsonStr == null || jsonStr.isEmpty()) {
				break;
			}

			String elementStart = "<div class=\"projects";
			String elementEnd = "class=\"pagination";
			// Keeps only the text from the projects block up to the pagination marker; a page
			// without that block also stops the loop.
			jsonStr = Helps.getSubstring(jsonStr, elementStart, elementEnd);

			if (jsonStr == null) {
				break;
			}

			// Each card chunk goes to buildJob; a chunk without both a title and an href yields
			// null and is skipped.
			String[] splitted = jsonStr.split("project-item-card");
			for (String jobStr : splitted) {
				Job job = buildJob(jobStr);
				if (job != null) {
					response.addItem(job);
				}
			}
		}

		// The total is the number of jobs actually scraped, not a count reported by the site, so
		// it is capped by what the 19 pages held.
		response.setTotalItems(response.getItemlist().size()); // set total
																// items

		int start = getStart(map.get("position"));
		// Only showPageResults jobs starting at the offset derived from position are returned; the
		// rest are discarded.
		return response.filter(start, showPageResults);

	}

	private Job buildJob(String jobString) {
		Job job = null;
		// Always starts from null, so addInfoToJob creates a fresh Job for every card.
		return addInfoToJob(job, jobString);
	}

	// select html attributes
	private Job addInfoToJob(Job job, String jobString) {

		if (jobString != null) {
			// Title
			String elementStart = " title=\"";
			String elementEnd = "\"";
			String theSubString = Helps.getSubstring(jobString, elementStart,
					elementEnd);

			String hrefStart = "href=\"";
			String detail_url = Helps.getSubstring(jobString, hrefStart,
					elementEnd);

			// A Job is created only once both the first title attribute and the first href in the
			// card are found; every other field is set as found.
			if (theSubString != null && detail_url != null) { // title OK + url
			// OK
				if (job == null) {
					job = new Job();
				}
				// Detail url
				if (!detail_url.startsWith("http")) {
					detail_url = host + detail_url;
				}
				job.setValue("detail_url", detail_url);
				job.setValue("original_url", detail_url);

				job.setValue("title", theSubString);

				// Price
				elementStart = "<div class=\"cost\">";
				elementEnd = "<";
				theSubString = Helps.getSubstring(jobString, elementStart,
						elementEnd);

				job.setValue("salary", Helps.stripAllHtml(theSubString));

				// Description
				elementStart = "class=\"description";
				elementEnd = "</a";
				theSubString = Helps.getSubstring(jobString, elementStart,
						elementEnd);
				if (theSubString != null) {
					elementStart = ">";
					elementEnd = "<";
					theSubString = Helps.getSubstring(theSubString,
							elementStart, elementEnd);
					if (theSubString != null) {
						theSubString = theSubString.trim();
						job.setValue("overview",
								Helps.stripAllHtml(theSubString));
						job.setValue("html_desc", theSubString);
					}
				}

				// Age
				elementStart = "datetime=\"";
				elementEnd = "T";
				String age = Helps.getSubstring(jobString, elementStart,
						elementEnd);
				job.setValue("age", Helps.stripAllHtml(age));

				// Age_max
				// <div class="term">
				elementStart = "<div class=\"term\">";
				elementEnd = "<";
				age = Helps.getSubstring(jobString, elementStart, elementEnd);
				job.setValue("age_max", Helps.stripAllHtml(age));

				// Bids
				// <i class="fa fa-comments-o"></i>
				elementStart = "fa-comments-o\"></i>&nbsp;";
				elementEnd = "<";
				String bids = Helps.getSubstring(jobString, elementStart,
						elementEnd);
				job.setValue("bids", Helps.stripAllHtml(bids));

				// Company
				// <picture>
				elementStart = "<picture>";
				elementEnd = "</picture>";
				String pictureSection = Helps.getSubstring(jobString,
						elementStart, elementEnd);

				// Company name and image come from the first title and data-src inside the picture
				// block; without that block both stay unset.
				if (pictureSection != null) {
					// title="
					elementStart = "title=\"";
					elementEnd = "\"";
					String companyName = Helps.getSubstring(pictureSection,
							elementStart, elementEnd);
					job.setValue("company", companyName);

					// <img data-src="
					elementStart = "data-src=\"";
					elementEnd = "\"";
					String imageUrl = Helps.getSubstring(pictureSection,
							elementStart, elementEnd);
					job.setValue("image", imageUrl);
				}

				// actually job has at least title & href

				return job;
			}
		}
		return job;
	}

	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}

	@Override
	protected void buildLocationMapAndList() {

		// Each line is id/label; the leading blank entry splits into id "" and label "  " and is
		// mapped like any other.
		List<String> lines = new ArrayList<String>();

		lines.add("/  ");
		lines.add("4/IT, программирование");
		lines.add("590/Арт, иллюстрации");
		lines.add("580/Архитектура, интерьер");
		lines.add("133/Аутсорсинг, консалтинг");
		lines.add("116/Веб-дизайн");
		lines.add("565/Видео");
		lines.add("40/Графический дизайн");
		lines.add("186/Инженерия");
		lines.add("117/Маркетинг, реклама");
		lines.add("598/Медиадизайн, анимация");
		lines.add("69/Менеджмент");
		lines.add("89/Музыка, звук");
		lines.add("554/Обучение, консультации");
		lines.add("29/Переводы");
		lines.add("584/Полиграфический дизайн");
		lines.add("593/Промышленный дизайн");
		lines.add("540/Разработка игр, графика");
		lines.add("591/Реклама, презентации");
		lines.add("124/Тексты");
		lines.add("114/Фирменный стиль");
		lines.add("193/Флеш");
		lines.add("98/Фотография");
		lines.add("577/3D графика");

		// The array keeps the order the lines were added in; split on / means a label containing a
		// slash would be cut at it.
		sortedLocationsList = lines
				.toArray(new String[lines.size()]);
		mapLocation.clear();
		for (String line : lines) {
			String[] splitted = line.split("/");
			mapLocation.put(splitted[0], splitted[1]);
		}
	}

}
