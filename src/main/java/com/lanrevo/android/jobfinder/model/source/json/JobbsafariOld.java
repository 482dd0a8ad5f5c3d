/*
 * Defines two job search sources, one for Norway and one for Denmark, that call a site's JSON
 * search endpoint where the job list comes back as an HTML fragment inside the JSON. readResponse
 * takes the content from readContent, reads the total through a dotted JSON path, splits the HTML
 * into item chunks and scrapes each chunk into a Job by substring lookups. A request asks the site
 * for the page that the "position" parameter maps to, and the result is then cut down to
 * showPageResults items. buildLocationMapAndList fills sortedLocationsList and mapLocation from
 * "id/name" entries chosen by homeCountry.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.JsonHelp;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.source.Source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JobbsafariOld extends SourceJSON {

	/**
	 * Built once in the static block; getSourceList hands out this same mutable list, not a copy.
	 */
	private static final List<Source> listJobbsafariSources = new ArrayList<>();
	/**
	 * Maps the app's parameter names to the site's query names; for example "query" is sent as "q"
	 * and "age" as "jobage".
	 */
	private static final Map<String, String> mapKeys = new HashMap<>();

	static {
		listJobbsafariSources.add(new JobbsafariOld(R.drawable.flag_no, "no", "Norway", "jobbsafari.no/jobbsoeking", "Oslo"));
		listJobbsafariSources.add(new JobbsafariOld(R.drawable.flag_dk, "dk", "Denmark", "jobindex.dk/jobsoegning", "København"));

		mapKeys.put("query", "q");
		mapKeys.put("location_id", "geoareaid");
		mapKeys.put("age", "jobage");
	}

	public static List<Source> getSourceList() {
		return listJobbsafariSources;
	}

	/**
	 * Defaults for every instance; the five-argument constructor calls this first, so its country
	 * fields are set on top of these values.
	 */
	protected JobbsafariOld() {
		priority = 3;
		zoom = 10;
		origPageResults = 25;
		showPageResults = 5;
		searchFragmentLayouts = searchFragmentSpinnerLayouts;
		// Read as a dotted path by JsonHelp.getAttribute in getTotalResults, not as a single
		// top-level key.
		keyTotal = "job_list_facets.jobagehits.default";// json path!
		keyItems = "result_list_box_html";
	}

	protected JobbsafariOld(int flagid, String homeCountry, String countryName, String path, String testLocation) {
		this();
		logoid = "dk".equals(homeCountry) ? R.drawable.logo_jobindex : R.drawable.logo_jobbsafari;
		urlSearch = "https://www." + path + ".json";
		this.flagid = flagid;
		this.homeCountry = homeCountry;
		host = "https://www." + path.substring(0, path.indexOf("/"));
		this.testLocation = testLocation;
	}

	@Override
	protected String buildRequestUrl(Map<String, String> params, String encoding) {
		StringBuilder sbUrl = new StringBuilder(super.buildRequestUrl(params, encoding));
		String sPos = params.get("position");

		// The site page number is derived from the "position" parameter, so each request fetches
		// the whole site page around that position.
		sbUrl.append("&page=").append(getOrigPage(sPos));
		return sbUrl.toString();
	}

	@Override
	public Response readResponse(Map<String, String> params) {
		String sJson = readContent(params);
		Response response = null;

		// Null or empty content leaves response null, and the method then returns null rather than
		// an empty Response.
		if (sJson != null && !sJson.isEmpty()) {
			try {
				JSONObject json = new JSONObject(sJson);
				int iTotal = getTotalResults(json);

				// A total of zero, or a missing total, also ends in a null return.
				if (iTotal > 0) {
					response = new Response(iTotal);
					String s1 = json.optString("result_list_box_html");
					// Drops everything before the results container; if that marker is absent, the
					// whole fragment is split.
					String[] begin = s1.split("<div class=\"results");

					if (begin.length > 1) {
						s1 = begin[1];
					}

					// Each item begins with this attribute; the leading chunk before the first
					// item is kept only if it yields a link, a title and a time.
					String[] sJobs = s1.split("<div data-beacon-tid=");

					for (String s2 : sJobs) {
						Job job = buildJob(s2);
						if (job != null) {
							response.addItem(job);
						}
					}
				}

			} catch (Exception e) {
				// Any failure is only printed; if it happens inside the item loop, the items added
				// so far are still returned.
				e.printStackTrace();
			}
		}

		if (response == null) {
			return null;
		} else {
			// Cuts the fetched items to a window of showPageResults items that starts at the
			// offset getStart derives from "position".
			return response.filter(getStart(params.get("position")), showPageResults);
		}

	}

	private Job buildJob(String sJson) {
		// Passes null, so the result stays null unless addInfoToJob finds every required field.
		return addInfoToJob(null, sJson);
	}

	/**
	 * Creates a Job only when a link, a title and a datetime are all present; otherwise it returns
	 * the job it was given unchanged.
	 */
	private Job addInfoToJob(Job job, String sHTML) {
		if (sHTML != null) {
			// pick the longest link target of the item
			String[] searchHrefs = sHTML.split("<A HREF");
			String sHref = null;
			for (String s : searchHrefs) {
				String href = Helps.getSubstring(s, "=\"", "\"");
				if (href != null) {
					// The longer link wins; on equal length the first one found is kept.
					if (sHref == null || href.length() > sHref.length()) {
						sHref = href;
					}
				}
			}

			String sTitle = Helps.getSubstring(sHTML, "<strong>", "</strong>");

			if (sTitle == null) {
				sTitle = Helps.getSubstring(sHTML, "<B>", "</B>");
			}

			String sTime = Helps.getSubstring(sHTML, " datetime=\"", "\"");

			if (sHref != null && sTitle != null && sTime != null) {
				job = new Job();
				job.setValue("title", sTitle);
				job.setValue("detail_url", sHref);
				job.setValue("original_url", sHref);
				job.setValue("age", sTime);

				String sJobInfoBold = Helps.getSubstring(sHTML, "<p>", "</p>");

				String sCompany = null;
				String sLocation = null;
				// The assignment strips the HTML before the emptiness test; "Acme AS, Oslo" gives
				// company "Acme AS" and location "Oslo", and any further parts are ignored.
				if (sJobInfoBold != null && !((sJobInfoBold = Helps.stripAllHtml(sJobInfoBold)).isEmpty())) {
					String[] sParam = sJobInfoBold.split(", ");
					sCompany = sParam[0];
					if (sParam.length > 1) {
						sLocation = sParam[1];
					}
				}

				// Falls back to the bold line up to the first line break when no paragraph gave a
				// company.
				if (sCompany == null) {
					String sJobInfo = Helps.getSubstring(sHTML, "<b>", "<br>");
					if (sJobInfo != null) {
						String[] sParam = Helps.stripAllHtml(sJobInfo).split(", ");
						sCompany = sParam[0];
						if (sParam.length > 1) {
							sLocation = sParam[1];
						}
					}
				}

				job.setValue("company", sCompany);
				job.setValue("location", sLocation);

				// The description is the text between the end of the paragraph and the next div,
				// or otherwise between the first two line breaks.
				String sHtmlDesc = Helps.getSubstring(sHTML, "</p>", "<div class=");

				if (sHtmlDesc == null) {
					sHtmlDesc = Helps.getSubstring(sHTML, "<br>", "<br>");
				}
				String sDesc = Helps.stripAllHtml(sHtmlDesc);
				job.setValue("overview", sDesc);
				job.setValue("html_desc", sHtmlDesc);

				String sApply = Helps.getSubstring(sHTML, "data-action=\"add-dialog\" href=\"", " rel=");

				if (sApply != null) {
					if (!sApply.startsWith("http")) {
						sApply = host + sApply;
					}
					job.setValue("apply", sApply);
				}

				// Reuses sApply for the image URL and tries the uppercase tag before the lowercase
				// one.
				sApply = Helps.getSubstring(sHTML, "<IMG SRC=\"", "\"");

				if (sApply == null) {
					sApply = Helps.getSubstring(sHTML, "<img src=\"", "\"");
				}

				if (sApply != null) {
					if (!sApply.startsWith("http")) {
						sApply = host + sApply;
					}
					job.setValue("image", sApply);
				}
			}
		}

		return job;
	}

	@Override
	public Job loadAdditive(Job job) {
		// Adds map data for the job's single location through the shared Maps instance.
		Maps.getInstance().enrichMapDataWithOneLoc(job);
		return job;
	}

	@Override
	protected int getTotalResults(JSONObject json) {
		String sTotal = null;

		try {
			sTotal = JsonHelp.getAttribute(json, keyTotal);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// An empty or missing total gives 0; non-numeric text throws NumberFormatException, which
		// readResponse catches.
		return sTotal != null && !sTotal.isEmpty() ? Integer.parseInt(sTotal) : 0;
	}

	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}

	@Override
	protected Job addDataToJob(Job job, JSONObject object) {
		return null;// not used
	}

	@Override
	protected void buildLocationMapAndList() {

		List<String> locList = new ArrayList<>();
		// Splitting "/ " gives id "" and name " ", the first entry, which stands for no location
		// filter.
		locList.add("/ ");

		// Chooses the region list by homeCountry; any other code gets only the blank entry.
		if ("se".equals(homeCountry)) {
			locList.add("4898/Stockholms län");
			locList.add("4899/Uppsala län");
			locList.add("4897/Södermanlands län");
			locList.add("4895/Östergötlands län");
			locList.add("4890/Jönköpings län");
			locList.add("4892/Kronobergs län");
			locList.add("4891/Kalmar län");
			locList.add("4887/Gotlands län");
			locList.add("4884/Blekinge län");
			locList.add("4896/Scania");
			locList.add("4888/Hallands län");
			locList.add("4904/Västra Götalands län");
			locList.add("4900/Värmlands län");
			locList.add("4894/Örebro län");
			locList.add("4903/Västmanlands län");
			locList.add("4885/Dalarnas län");
			locList.add("4886/Gävleborgs län");
			locList.add("4902/Västernorrland län");
			locList.add("4889/Jämtlands län");
			locList.add("4901/Västerbottens län");
			locList.add("4893/Norrbottens län");
			locList.add("16164/Köpenhamnsregionen");

		} else if ("no".equals(homeCountry)) {

			locList.add("1234/Oslo");
			locList.add("1232/Østfold");
			locList.add("1223/Akershus");
			locList.add("1227/Hedmark");
			locList.add("1233/Oppland");
			locList.add("1225/Buskerud");
			locList.add("1241/Vestfold");
			locList.add("1238/Telemark");
			locList.add("1224/Aust-Agder");
			locList.add("1240/Vest-Agder");
			locList.add("1235/Rogaland");
			locList.add("1228/Hordaland");
			locList.add("1237/Sogn og Fjordane");
			locList.add("1229/Møre og Romsdal");
			locList.add("1236/Sør-Trøndelag");
			locList.add("1230/Nord-Trøndelag");
			locList.add("1231/Nordland");
			locList.add("1239/Troms");
			locList.add("1226/Finnmark");
			locList.add("4881/Svalbard");
			locList.add("15196/Utlandet");

		} else if ("dk".equals(homeCountry)) {
			locList.add("15182/Storkøbenhavn");
			locList.add("15187/Nordsjælland");
			locList.add("4/Sjælland");
			locList.add("15179/Fyn");
			locList.add("3/Nordjylland");
			locList.add("2/Midtjylland");
			locList.add("15180/Sydjylland");
			locList.add("15/Bornholm");
			locList.add("16149/Skåne");
			locList.add("15271/Grønland");
			locList.add("15799/Færøerne");
			locList.add("15185/Udlandet");

		}

		// Keeps insertion order, so the blank entry stays first in the list shown to the user.
		sortedLocationsList = locList.toArray(new String[locList.size()]);

		// Cleared before refilling so that repeated calls keep no stale ids.
		mapLocation.clear();

		for (String s : locList) {
			String[] sArr = s.split("/");
			// The part before the slash becomes the key, so "1234/Oslo" maps "1234" to "Oslo".
			mapLocation.put(sArr[0], sArr[1]);
		}

	}

}
