/*
 * Rubrain project source: fetches one API page per request, reads the Russian-language project
 * feed into Jobs, and offers a fixed list of specialisations in place of locations.
 * buildRequestUrl appends the API page for the requested position. readResponse corrects the total
 * and cuts the five shown items from the ten delivered. addDataToJob derives the job link, type
 * and budget text from the item fields.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RubrainRu extends SourceJSON {

	private static final Map<String, String> mapKeys = new HashMap<>();
	static {
		mapKeys.put("query", "search");
		mapKeys.put("location_id", "specs");
	}
	
	public RubrainRu(){
		urlSearch = "https://rubrain.com/api/projects/lenta/?type=projects&format=json"; // AND &page=1
		logoid = R.drawable.logo_rubrain_ru;
		flagid = R.drawable.flag_ru;
		name = "Rubrain.com";
		homeCountry = "ru;ua;by;kz;md";
		zoom = 7;
		priority = 4;
		origPageResults = 10;
		showPageResults = 5;
		host = "https://rubrain.com";
		keyTotal = "count";
		keyItems = "results";
		testQuery = "Java сайт";
		searchFragmentLayouts = new int[]{2};
	}
	
	@Override
	protected String buildRequestUrl(Map<String, String> params, String encoding) {
		StringBuilder url = new StringBuilder(super.buildRequestUrl(params, encoding));
		// The API page comes from the position, while readResponse later picks the shown slice
		// inside that page.
		int page = getOrigPage(params.get("position"));
		url.append("&page=").append(page);
		return url.toString();
	}

	@Override
	public Response readResponse(Map<String, String> params) {
		Response response = super.readResponse(params);
		if (response == null)
			return null;
		// A total equal to one page (10) is taken as the page size rather than a real count, and
		// it is replaced by a fixed 100.
		if (response.getTotalItems() == origPageResults)
			response.setTotalItems(100); // Delivered not real total size!
		int start = getStart(params.get("position"));
		return response.filter(start, showPageResults);
	}

	@Override
	protected Job addDataToJob(Job job, final JSONObject item) throws JSONException {
		setAttribute(job, item, "jobkey", "id");
		setAttribute(job, item, "title", "name");
		String desc = item.optString("descr");
		if (desc != null) {
			job.setValue("overview", desc);
			// Windows line breaks become HTML breaks only in html_desc, while overview keeps the
			// raw text.
			job.setValue("html_desc", desc.replace("\r\n", "<br/>"));
		}
		
		// Date and Age
		String age = item.optString("created");
		if (age != null && age.length() > 10)
			job.setValue("age", age.substring(0, 10));
		String employment = item.optString("type");
		if (employment == null || employment.isEmpty())
			employment = "project";
		job.setValue("employment", employment);
		// The type also forms the link path: a missing type with id 42 gives jobs/project/42 under
		// the host.
		String url = "https://rubrain.com/jobs/" + employment + "/" + job.getValue("jobkey");
		job.setValue("original_url", url);
		
		// "budjet" is a decimal string, "currency" a numeric code
		String budjet = item.optString("budjet");
		// This compares strings, not numbers. "500.0" and "10.0" pass, while "1.0", "0.5" and the
		// text "null" are skipped.
		if (budjet != null && !"null".equals(budjet) && budjet.compareTo("1.0") > 0  ) {
			StringBuilder budjetText = new StringBuilder(budjet);
			String currency = item.optString("currency");
			// Codes other than 0, 1 and 2 are appended unchanged. Currency "1" with budjet "500.0"
			// gives "500.0 usd".
			if (currency != null) {
				if ("0".equals(currency))
					currency = "rub";
				else if ("1".equals(currency))
					currency = "usd";
				else if ("2".equals(currency))
					currency = "eur";
				budjetText.append(" ").append(currency);
			}
			job.setValue("salary", budjetText.toString());
		}
		
		return job;
	}
	
	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}
	
	@Override
	protected void buildLocationMapAndList() {
		// Specializations as "key/label", key is the 'specs' param
		List<String> mappingList = new ArrayList<>();
		mappingList.add("/ ");
		mappingList.add("3/Дизайн, мультимедиа");
		mappingList.add("4/Тексты, переводы");
		mappingList.add("8/IT, программирование");
		mappingList.add("7/Бизнес-услуги");
		mappingList.add("5/Маркетинг");
		mappingList.add("9/Административная, клиентская поддержка");

		// Build mapLocation & sortedLocationsList
		sortedLocationsList = mappingList.toArray(new String[mappingList.size()]);
		// Cleared so that a rebuild replaces the earlier entries.
		mapLocation.clear();
		for (String mappingEntry : mappingList) {
			// Labels must hold no slash, since only the first two pieces are kept. The first entry
			// "/ " maps an empty key to a blank label.
			String[] splits = mappingEntry.split("/");
			mapLocation.put(splits[0], splits[1]);
		}

	}

}
