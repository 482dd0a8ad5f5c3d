package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Careerjet public search API; the search market follows the device locale, with the total under
 * "hits" and the items under "jobs".
 */
public class Careerjet extends SourceJSON {

	private static final String AFFID = "YOUR_AFFILIATE_ID";
	/**
	 * Read once when the class loads; the API wants the IP and user agent of the end user.
	 */
	private static final String IPADDRESS = Helps.getIPAddress();

	/**
	 * Dates such as "Wed, 17 Apr 2013 00:00:00 GMT"; English day and month names.
	 */
	private static final SimpleDateFormat SDF_IN = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);

	/**
	 * Shared by all instances; keys are app-side search keys and values, and the map gives the API
	 * names for them.
	 */
	private static final Map<String, String> mapKeys = new HashMap<>();
	static {
		mapKeys.put("query", "keywords");
		mapKeys.put("location", "location");

		// contract type codes; full-time and part-time go as contractperiod (see buildRequestUrl)
		mapKeys.put("employment", "contracttype");
		mapKeys.put("permanent", "p");
		mapKeys.put("contract", "c");
		mapKeys.put("temporary", "t");
		mapKeys.put("internship", "i");
		mapKeys.put("volunteer", "v");
		mapKeys.put("fulltime", "f");
		mapKeys.put("parttime", "p");

		mapKeys.put("orderby", "sort");
		mapKeys.put("relevance", "relevance");
		mapKeys.put("date", "date");
		mapKeys.put("orderby_salary", "salary");
	}

	public Careerjet() {
		origPageResults = 20;
		// origPageResults is set first because the URL embeds it as the page size.
		urlSearch = "https://public.api.careerjet.net/search?affid=" + AFFID
				+ "&user_ip=" + IPADDRESS
				+ "&user_agent=Mozilla%2F5.0+%28Linux%3B+Android+10%29"
				+ "&url=https%3A%2F%2Fwww.careerjet.com%2F"
				+ "&pagesize=" + origPageResults;
		logoid = R.drawable.logo_careerjet;
		flagid = R.drawable.empty;
		name = SOURCE_CAREERJET;
		zoom = 10;
		priority = 2;
		host = "https://www.careerjet.com/";
		testLocation = "London";

		keyTotal = "hits";
		keyItems = "jobs";
	}

	@Override
	protected String buildRequestUrl(Map<String, String> params, String encoding) {
		String employment = params.get("employment");
		StringBuilder sb = new StringBuilder(super.buildRequestUrl(params, encoding));
		// Work periods share the employment choice but are sent under their own name.
		if ("fulltime".equals(employment) || "parttime".equals(employment)) {
			// Only the first "contracttype=" is renamed and its value is kept, e.g.
			// "contracttype=f" becomes "contractperiod=f".
			int index = sb.indexOf("contracttype=");
			sb.replace(index, index + "contracttype".length(), "contractperiod");
		}
		// The market, e.g. en_GB or de_DE, comes from the device; without a country it is en_US.
		Locale locale = Helps.locale;
		// Examples: German in Germany gives de_DE; a locale with only a language, such as "en",
		// gives en_US, as does no locale.
		String localeCode = (locale == null || locale.getCountry().isEmpty()) ? "en_US"
				: locale.getLanguage() + "_" + locale.getCountry();
		sb.append("&locale_code=").append(localeCode);
		// Pages are 1-based.
		sb.append("&page=").append(getOrigPage(params.get("position")));
		return sb.toString();
	}

	@Override
	public Response readResponse(Map<String, String> params) {
		Response response = super.readResponse(params);
		if (response == null) {
			return null;
		}
		// One API page holds 20 results; only the slice for the requested position is kept.
		return response.filter(getStart(params.get("position")), showPageResults);
	}

	@Override
	protected Job addDataToJob(Job job, JSONObject item) throws JSONException {
		setAttribute(job, item, "title");
		setAttribute(job, item, "company");
		// The job's "location" is read from the item's "locations" field; the link fields both
		// come from "url".
		setAttribute(job, item, "location", "locations");
		setAttribute(job, item, "original_url", "url");
		setAttribute(job, item, "apply", "url");
		setAttribute(job, item, "salary");
		setAttribute(job, item, "tags", "site");

		// The description is a short snippet with highlighted words.
		String desc = item.optString("description");
		job.setValue("html_desc", desc);
		// html_desc keeps the highlight markup; overview is the same text with all tags removed.
		job.setValue("overview", Helps.stripAllHtml(desc));

		String date = item.optString("date");
		// A missing date leaves age unset instead of formatting an empty string.
		if (!date.isEmpty()) {
			job.setValue("age", Helps.formatDatetime(date, SDF_IN));
		}
		return job;
	}

	@Override
	public Job loadAdditive(Job job) {
		// No page is fetched for details; only map data is added from the job's location.
		Maps.getInstance().enrichMapDataWithOneLoc(job);
		return job;
	}

	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}
}
