/*
 * Scrapes freelance.ua order listings into Job objects and can later load a job's detail page for
 * more text. buildRequestUrl extends the inherited URL with a country parameter and the site page
 * number. readResponse downloads that single page, reads the site's total order count, splits the
 * main content at each closing article tag and parses every chunk with addInfoToJob. loadAdditive
 * is a separate step that rereads one job's detail_url. The location list is built in Ukrainian,
 * Russian or English depending on Helps.language, and its ids carry the digit-count rule that
 * buildRequestUrl uses to tell the two countries apart.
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

public class FreelanceUa extends Source {

	public FreelanceUa() {
		urlSearch = "https://freelance.ua/orders/";
		name = "Freelance.ua";
		flagid = R.drawable.flag_ua;
		homeCountry = "ua;ru;by;kz;md"; // russian speaking countries
		host = "https://freelance.ua/";

		logoid = R.drawable.logo_freelance;
		priority = 3;
		zoom = 8;
		origPageResults = 10;
		showPageResults = 5;
		searchFragmentLayouts = searchFragmentSpinnerLayouts;
		testQuery = "Java программист";
	}

	/**
	 * Maps search-map keys to freelance.ua parameter names and is returned by getKeysMap;
	 * location_id goes out as ct, the city parameter, which buildRequestUrl renames for countries.
	 */
	private static final Map<String, String> mapKeys = new HashMap<String, String>();

	static {
		mapKeys.put("query", "q");
		mapKeys.put("location_id", "ct");
		mapKeys.put("salary", "pf");
		mapKeys.put("salaryMax", "pt");
	}

	@Override
	protected String buildRequestUrl(Map<String, String> map, String encoding) {
		// Starts from the inherited URL and appends a country hint and the page number.
		String requestUrl = super.buildRequestUrl(map, encoding);

		String lid = map.get("location_id");
		// Without a location id no country parameter is added, only the page.
		if (lid != null) {
			// A city id also needs its country: ids of four or more digits are Russian cities and
			// get c=1000, shorter ones are Ukrainian and get c=1. For example, 255 adds &c=1 and
			// 3644 adds &c=1000.
			if (!(lid.equals("1") || lid.equals("1000"))) {
				requestUrl += "&c=";
				if (lid.length() >= 4) {
					requestUrl += "1000";
				} else {
					requestUrl += "1"; // Ukraine or russia
				}
			} else {
				// ct is for cities and c for countries
				requestUrl = requestUrl.replace("ct=", "c=");

			}
		}
		// getOrigPage turns the app's position into the site's page number; only that one page is
		// fetched.
		int position = getOrigPage(map.get("position"));
		requestUrl += "&page=" + position;
		return requestUrl;
	}

	@Override
	public Response readResponse(Map<String, String> map) {
		int start = getStart(map.get("position"));
		String requestUrl = buildRequestUrl(map, "UTF-8");
		// A missing page, count span or main content block makes the method return null rather
		// than an empty Response.
		String jsonStr = UrlContent.getInstance().readContent(requestUrl);
		if (jsonStr == null)
			return null;

		int totalItems = 0;
		String totalItemsStr;
		// 21 055 orders
		String elementStart = "<span class=\"j-orders-count\">";
		String elementEnd = " ";
		totalItemsStr = Helps.getSubstring(jsonStr, elementStart, elementEnd);

		if (totalItemsStr == null) {
			return null;
		}

		// Separators are removed before parsing, e.g. 1,234 or 1.234 becomes 1234; text that still
		// fails to parse leaves totalItems at 0.
		totalItemsStr = totalItemsStr.replace(",", "").replace(".", "").trim();
		try {
			totalItems = Integer.parseInt(totalItemsStr);
		} catch (NumberFormatException e) {
			// keep totalItems as 0
		}
		Response response = new Response(totalItems);

		elementStart = "class=\"l-mainContent\"";
		elementEnd = " </section>";
		String jsonStrFull = Helps.getSubstring(jsonStr, elementStart,
				elementEnd);

		if (jsonStrFull == null) {
			return null;
		}
		// Splitting on the closing tag removes it from every chunk; a chunk without a header link
		// yields null and is skipped.
		String[] splitted = jsonStrFull.split("</article>");
		for (String jobStr : splitted) {
			Job job = buildJob(jobStr);
			if (job != null) {
				response.addItem(job);
			}
		}

		// When the site count could not be read, the number of orders parsed from this page stands
		// in as the total.
		if (totalItems == 0) {
			response.setTotalItems(response.getItemlist().size());
		}

		// The parsed page is narrowed to showPageResults jobs from the start offset.
		return response.filter(start, showPageResults);

	}

	private Job buildJob(String jobString) {
		Job job = null;
		return addInfoToJob(job, jobString);
	}

	// select html attributes
	private Job addInfoToJob(Job job, String jobString) {

		if (jobString != null) {

			// The title link must sit inside the header; without a header, link, href or title
			// text the chunk yields null and no Job is made.
			String elementStart = "<header";
			String elementEnd = "</header>";
			String header = Helps.getSubstring(jobString, elementStart,
					elementEnd);
			if (header != null) {
				elementStart = "<a ";
				elementEnd = "/a>";
				String refSection = Helps.getSubstring(header, elementStart,
						elementEnd);
				if (refSection != null) {
					elementStart = "href=\"";
					elementEnd = "\"";
					String detail_url = Helps.getSubstring(refSection,
							elementStart, elementEnd);
					// remove <em> tags
					elementStart = ">";
					elementEnd = "<";
					// Emphasis tags are removed before the link text is read, so highlighted words
					// stay in the title. For example, href="u"><em>Java</em> dev</a becomes
					// href="u">Java dev</a, and the text between the first > and the next < is
					// Java dev.
					refSection = refSection.replace("<em>", "");
					refSection = refSection.replace("</em>", "");
					String theSubString = Helps.getSubstring(refSection,
							elementStart, elementEnd);
					theSubString = Helps.stripHtmlEntities(theSubString);

					if (detail_url != null && theSubString != null) {
						if (job == null) {
							job = new Job();
						}
						// Detail url
						job.setValue("detail_url", detail_url);
						job.setValue("original_url", detail_url);
						// The detail link is stored as found, with no host prepended, and is also
						// used as the apply link.
						job.setValue("apply", detail_url);

						job.setValue("title", theSubString);

						// Tags section and price
						elementStart = "?tag=";
						elementEnd = "</div>";
						String tagsSection = Helps.getSubstring(jobString,
								elementStart, elementEnd);

						if (tagsSection != null) {
							// Price
							elementStart = "<span class=\"l-price";
							elementEnd = "</span>";
							theSubString = Helps.getSubstring(tagsSection,
									elementStart, elementEnd);

							theSubString = Helps.stripAllHtml(theSubString);
							// Prices beginning with "0 " are not stored at this step.
							if (theSubString != null
									&& !theSubString.startsWith("0 ")) {
								job.setValue("salary", theSubString);
							}
							// Tags
							elementStart = "<a ";
							elementEnd = "</div>";
							theSubString = Helps.getSubstring(tagsSection,
									elementStart, elementEnd);
							if (theSubString != null) {
								// Each piece after splitting on <a href= is stripped to text and
								// wrapped as [tag] plus a space, e.g. PHP and MySQL give "[PHP]
								// [MySQL] "; pieces that come out empty are left out.
								String[] splittedTags = theSubString
										.split("<a href=");
								StringBuilder sb = new StringBuilder();
								for (String tag : splittedTags) {
									tag = Helps.stripHtmlEntities(Helps
											.stripAllHtml(tag));
									if (tag != null && !tag.isEmpty()) {
										sb.append("[").append(tag).append("] ");
									}
								}
								job.setValue("tags", sb.toString());
							}
						}

						// overview gets the plain-text form and html_desc the markup, both taken
						// from the first article element in the chunk.
						elementStart = "<article>";
						elementEnd = "</article>";
						theSubString = Helps.getSubstring(jobString,
								elementStart, elementEnd);
						if (theSubString != null) {
							// keep HTML
							theSubString = Helps.stripHtmlEntities(theSubString);
							job.setValue("overview",
									Helps.stripAllHtml(theSubString));
							job.setValue("html_desc", theSubString);
						}

						// <i class="fa fa-map-marker"></i> Перу, Гавайи, Москва
						// ОБЛ, Санкт-Петербург и Северной Кореи, Америка
						elementStart = "fa-map-marker\"></i>";
						elementEnd = "</li>";
						String location = Helps.getSubstring(jobString,
								elementStart, elementEnd);
						job.setValue("location",
								Helps.stripHtmlEntities(location));

						// <i class="fa fa-clock-o"></i> Сегодня
						elementStart = "fa-clock-o\"></i>";
						elementEnd = "</li>";
						String age = Helps.getSubstring(jobString,
								elementStart, elementEnd);
						job.setValue("age", Helps.stripHtmlEntities(age));

						// <i class="fa fa-calendar"></i> 28 Дней
						elementStart = "fa-calendar\"></i>";
						elementEnd = "</li>";
						String age_max = Helps.getSubstring(jobString,
								elementStart, elementEnd);
						job.setValue("age_max",
								Helps.stripHtmlEntities(age_max));

						// <i class="fa fa-briefcase"></i> Долгосрочная
						elementStart = "fa-briefcase\"></i>";
						elementEnd = "</li>";
						String employment = Helps.getSubstring(jobString,
								elementStart, elementEnd);
						job.setValue("employment",
								Helps.stripHtmlEntities(employment));

						// <span class="l-price">2 000</span>
						elementStart = " class=\"l-price\">";
						elementEnd = "</span>";
						String price = Helps.getSubstring(jobString,
								elementStart, elementEnd);
						job.setValue("salary", Helps.stripHtmlEntities(price));

					}
				}

			}
		}
		return job;
	}

	@Override
	public Job loadAdditive(Job job) {

		// Needs the detail_url set by addInfoToJob; a job without it, or whose page can't be read
		// or is empty, comes back unchanged.
		String detail_url = job.getValue("detail_url");
		if (detail_url != null) {
			String jsonStr = UrlContent.getInstance().readContent(detail_url);
			if (jsonStr != null && !jsonStr.isEmpty()) {
				// add detail info
				String theSection;

				String elementStart = "<article>";
				String elementEnd = "</article>";
				theSection = Helps.getSubstring(jsonStr, elementStart,
						elementEnd);

				// Replaces the listing's html_desc with the first full article from the detail
				// page.
				job.setValue("html_desc", Helps.stripHtmlEntities(theSection));

				// <strong>Открытый</strong>
				elementStart = "<strong>";
				elementEnd = "</strong>";
				theSection = Helps.getSubstring(jsonStr, elementStart,
						elementEnd);
				job.setValue("employment", Helps.stripHtmlEntities(theSection));

				// Runs only after the detail fields above have been set, so it sees the updated
				// job.
				Maps.getInstance().enrichMapDataWithOneLoc(job);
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

		List<String> lines = new ArrayList<String>();

		// Each entry is id/label; the blank first entry splits into id "" and label " ". Country
		// rows 1 and 1000 are followed by their cities.
		lines.add("/ ");
		// All three language branches use the same ids in the same order, so a stored id keeps
		// pointing to the same place when Helps.language changes. Ukrainian city ids have three
		// digits and Russian ones four, which is the rule buildRequestUrl relies on.
		if ("uk".equals(Helps.language)) {
			lines.add("1/\u0423\u043a\u0440\u0430\u0457\u043d\u0430");
			lines.add("255/  \u041a\u0438\u0457\u0432");
			lines.add("119/  \u0412\u0456\u043d\u043d\u0438\u0446\u044f");
			lines.add("177/  \u0414\u043D\u0456\u043F\u0440\u043E");
			lines.add("185/  \u0414\u043E\u043D\u0435\u0446\u044C\u043A");
			lines.add("203/  \u0416\u0438\u0442\u043E\u043C\u0438\u0440");
			lines.add("207/  \u0417\u0430\u043F\u043e\u0440\u0456\u0436\u0436\u044F");
			lines.add("225/  \u0406\u0432\u0430\u043D\u043e-\u0424\u0440\u0430\u043d\u043A\u0456\u0432\u0441\u044c\u043A");
			lines.add("257/  \u041a\u0456\u0440\u043e\u0432\u043E\u0433\u0440\u0430\u0434");
			lines.add("321/  \u041b\u044C\u0432\u0456\u0432");
			lines.add("317/  \u041b\u0443\u0433\u0430\u043D\u0441\u044C\u043A");
			lines.add("319/  \u041B\u0443\u0446\u044c\u043A");
			lines.add("357/  \u041C\u0438\u043A\u043E\u043B\u0430\u0457\u0432");
			lines.add("388/  \u041E\u0434\u0435\u0441\u0430");
			lines.add("415/  \u041F\u043E\u043B\u0442\u0430\u0432\u0430");
			lines.add("442/  \u0420\u0456\u0432\u043D\u0435");
			lines.add("1000/\u0420\u043e\u0441\u0456\u044f");
			lines.add("1002/  \u041c\u043E\u0441\u043A\u0432\u0430");
			lines.add("1004/  \u0421\u0430\u043D\u043A\u0442-\u041F\u0435\u0442\u0435\u0440\u0431\u0443\u0440\u0433");
			lines.add("1875/  \u0412\u043E\u043B\u0433\u043E\u0433\u0440\u0430\u0434");
			lines.add("3644/  \u0412\u043B\u0430\u0434\u0438\u0432\u043E\u0441\u0442\u043E\u043A");
			lines.add("4717/  \u0425\u0430\u0431\u0430\u0440\u043E\u0432\u0441\u044c\u043A");
			lines.add("4058/  \u0404\u043A\u0430\u0442\u0435\u0440\u0438\u043D\u0431\u0443\u0440\u0433");
			lines.add("4403/  \u041A\u0430\u0437\u0430\u043D\u044C");
			lines.add("2408/  \u041A\u0430\u043B\u0456\u043D\u0456\u043D\u0433\u0440\u0430\u0434");
			lines.add("2734/  \u041A\u0440\u0430\u0441\u043D\u043E\u0434\u0430\u0440");
			lines.add("2960/  \u041A\u0440\u0430\u0441\u043D\u043E\u044F\u0440\u0441\u044C\u043A");
			lines.add("3227/  \u041D\u0438\u0436\u043D\u0456\u0439 \u041D\u043E\u0432\u0433\u043E\u0440\u043E\u0434");
			lines.add("3341/  \u041D\u043E\u0432\u043E\u0441\u0438\u0431\u0456\u0440\u0441\u044C\u043A");
			lines.add("3395/  \u041E\u043C\u0441\u044C\u043A");
			lines.add("3559/  \u041F\u0435\u0440\u043C");
			lines.add("3754/  \u0420\u043e\u0441\u0442\u043E\u0432-\u043D\u0430-\u0414\u043E\u043D\u0443");
		} else if ("ru".equals(Helps.language)) {
			lines.add("1/\u0423\u043a\u0440\u0430\u0438\u043d\u0430");
			lines.add("255/  \u041A\u0438\u0435\u0432");
			lines.add("119/  \u0412\u0438\u043D\u043D\u0438\u0446\u0430");
			lines.add("177/  \u0414\u043d\u0435\u043f\u0440");
			lines.add("185/  \u0414\u043E\u043D\u0435\u0446\u043A");
			lines.add("203/  \u0416\u0438\u0442\u043E\u043C\u0438\u0440");
			lines.add("207/  \u0417\u0430\u043F\u043E\u0440\u043E\u0436\u044C\u0435");
			lines.add("225/  \u0418\u0432\u0430\u043D\u043E-\u0424\u0440\u0430\u043D\u043A\u043E\u0432\u0441\u043A");
			lines.add("257/  \u041A\u0438\u0440\u043E\u0432\u043E\u0433\u0440\u0430\u0434");
			lines.add("321/  \u041b\u044C\u0432\u043E\u0432");
			lines.add("317/  \u041b\u0443\u0433\u0430\u043D\u0441\u043A");
			lines.add("319/  \u041B\u0443\u0446\u043A");
			lines.add("357/  \u041D\u0438\u043A\u043E\u043B\u0430\u0435\u0432");
			lines.add("388/  \u041E\u0434\u0435\u0441\u0441\u0430");
			lines.add("415/  \u041F\u043E\u043B\u0442\u0430\u0432\u0430");
			lines.add("442/  \u0420\u043E\u0432\u043D\u043E");
			lines.add("1000/\u0420\u043e\u0441\u0441\u0438\u044f");
			lines.add("1002/  \u041C\u043E\u0441\u043A\u0432\u0430");
			lines.add("1004/  \u0421\u0430\u043D\u043A\u0442-\u041F\u0435\u0442\u0435\u0440\u0431\u0443\u0440\u0433");
			lines.add("1875/  \u0412\u043E\u043B\u0433\u043E\u0433\u0440\u0430\u0434");
			lines.add("3644/  \u0412\u043B\u0430\u0434\u0438\u0432\u043E\u0441\u0442\u043E\u043A");
			lines.add("4717/  \u0425\u0430\u0431\u0430\u0440\u043E\u0432\u0441\u043A");
			lines.add("4058/  \u0415\u043A\u0430\u0442\u0435\u0440\u0438\u043D\u0431\u0443\u0440\u0433");
			lines.add("4403/  \u041A\u0430\u0437\u0430\u043D\u044C");
			lines.add("2408/  \u041A\u0430\u043B\u0438\u043D\u0438\u043D\u0433\u0440\u0430\u0434");
			lines.add("2734/  \u041A\u0440\u0430\u0441\u043D\u043E\u0434\u0430\u0440");
			lines.add("2960/  \u041A\u0440\u0430\u0441\u043D\u043E\u044F\u0440\u0441\u043A");
			lines.add("3227/  \u041D\u0438\u0436\u043D\u0438\u0439 \u041D\u043E\u0432\u0433\u043E\u0440\u043E\u0434");
			lines.add("3341/  \u041D\u043E\u0432\u043E\u0441\u0438\u0431\u0438\u0440\u0441\u043A");
			lines.add("3395/  \u041E\u043C\u0441\u043A");
			lines.add("3559/  \u041F\u0435\u0440\u043C\u044C");
			lines.add("3754/  \u0420\u043E\u0441\u0442\u043E\u0432-\u043D\u0430-\u0414\u043E\u043d\u0443");
		} else {
			lines.add("1/Ukraine");
			lines.add("255/  Kiev");
			lines.add("119/  Vinnytsia");
			lines.add("177/  Dnipro");
			lines.add("185/  Donetsk");
			lines.add("203/  Zhytomyr");
			lines.add("207/  Zaporizhia");
			lines.add("225/  Ivano-Frankivsk");
			lines.add("257/  Kirovograd");
			lines.add("321/  Lviv");
			lines.add("317/  Lugansk");
			lines.add("319/  Lutsk");
			lines.add("357/  Mykolaiv");
			lines.add("388/  Odessa");
			lines.add("415/  Poltava");
			lines.add("442/  Rivne");
			lines.add("1000/  Russia");
			lines.add("1002/  Moscow");
			lines.add("1004/  St. Petersburg");
			lines.add("1875/  Volgograd");
			lines.add("3644/  Vladivostok");
			lines.add("4717/  Khabarovsk");
			lines.add("4058/  Yekaterinburg");
			lines.add("4403/  Kazan");
			lines.add("2408/  Kaliningrad");
			lines.add("2734/  Krasnodar");
			lines.add("2960/  Krasnoyarsk");
			lines.add("3227/  Nizhny Novgorod");
			lines.add("3341/  Novosibirsk");
			lines.add("3395/  Omsk");
			lines.add("3559/  Perm");
			lines.add("3754/  Rostov-on-Don");
		}

		// The array keeps the order the lines were added in; split on / means no label may itself
		// contain a slash.
		sortedLocationsList = lines
				.toArray(new String[lines.size()]);
		mapLocation.clear();
		for (String line : lines) {
			String[] splitted = line.split("/");
			mapLocation.put(splitted[0], splitted[1]);
		}
	}

}
