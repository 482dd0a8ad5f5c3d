/*
 * Builds per-country JSON job sources that share one search API. A static block creates one
 * instance per country with its own flag, host and test values, and getSourceList hands that list
 * out. The private constructor sets the fields all countries share, and the protected one builds
 * the country's URL with a page marker in the path. buildRequestUrl adds employment flags and
 * fills in the page, and addDataToJob copies each item under "results" into a Job, flattening
 * nested location and company objects and joining the salary bounds.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.source.Source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Adzuna extends SourceJSON {
	/**
	 * Sent as the app_id and app_key query parameters in every country's search URL.
	 */
	private static final String APP_ID = "YOUR_APP_ID";
	private static final String APP_KEY = "YOUR_APP_KEY";

	/**
	 * Filled once in the static block with one source per country; getSourceList returns this same
	 * list.
	 */
	private static final List<Source> listAdzunaSources = new ArrayList<Source>();
	private static final Map<String, String> mapKeys = new HashMap<String, String>();
	
	static {
		listAdzunaSources.add(new Adzuna(R.drawable.flag_gb,"gb", "https://www.adzuna.co.uk/", "London", "Java Developer"));
		listAdzunaSources.add(new Adzuna(R.drawable.flag_au,"au", "https://www.adzuna.com.au/", "Canberra", "Java Developer"));
		listAdzunaSources.add(new Adzuna(R.drawable.flag_br,"br","https://www.adzuna.com.br/", "Rio de Janeiro", "Software"));
		listAdzunaSources.add(new Adzuna(R.drawable.flag_ca,"ca","https://www.adzuna.ca/", "Ottawa", "Java Developer"));
		listAdzunaSources.add(new Adzuna(R.drawable.flag_de,"de","https://www.adzuna.de/", "Berlin", "Java Entwickler"));
		listAdzunaSources.add(new Adzuna(R.drawable.flag_fr,"fr","https://www.adzuna.fr/", "Paris", "Java Developer"));
		listAdzunaSources.add(new Adzuna(R.drawable.flag_in,"in","https://www.adzuna.in/", "Mumbai", "Software"));
		listAdzunaSources.add(new Adzuna(R.drawable.flag_nl,"nl","https://www.adzuna.nl/", "Amsterdam", "Java Developer"));
		listAdzunaSources.add(new Adzuna(R.drawable.flag_pl,"pl","https://www.adzuna.pl/", "Warszawa", "Software"));
		listAdzunaSources.add(new Adzuna(R.drawable.flag_za,"za","https://www.adzuna.co.za/", "Pretoria", "Java Developer"));

		mapKeys.put("query", "what");
		mapKeys.put("location", "where");
		mapKeys.put("salary", "salary_min");
		mapKeys.put("salaryMax", "salary_max");
		mapKeys.put("radius", "distance");
		mapKeys.put("age", "max_days_old");
		mapKeys.put("orderby", "sort_by");
		mapKeys.put("date", "date");
		mapKeys.put("orderby_salary", "salary");
		mapKeys.put("relevance", "relevance");
	}
	
	public static List<Source> getSourceList(){
		return listAdzunaSources;
	}
	
	private Adzuna(){
		logoid = R.drawable.logo_adzuna;
		group = "Adzuna";
		priority = 2;
		zoom = 8;
		// The request URL asks for this many results per page.
		origPageResults = 6;
		keyTotal = "count";
		keyItems = "results";		
	}
	
	protected Adzuna(int idFlag, String country, String myHost, String loc, String job){
		// Runs the private constructor first, so origPageResults is already 6 when it is written
		// into the URL below.
		this();
		// PPP marks the path segment that buildRequestUrl replaces with the page number on each
		// request.
		urlSearch = "https://api.adzuna.com/v1/api/jobs/" + country + "/search/PPP?"
				+ "app_id=" + APP_ID
				+ "&app_key=" + APP_KEY
				+ "&results_per_page=" + origPageResults
				+ "&content-type=application/json";
		flagid = idFlag;
		homeCountry = country;
		name = "Adzuna " + country;
		host = myHost;
		testLocation = loc;
		testQuery = job;
	}

	@Override
	protected String buildRequestUrl(Map<String, String> source, String encoding) {
		String urlSearch2 = super.buildRequestUrl(source, encoding);
		String employment = source.get("employment");
		// Only one employment value is sent per request, and values other than these four add no
		// flag.
		if(employment != null){
			if("fulltime".equals(employment)){
				urlSearch2 += "&full_time=1";
			}else if("parttime".equals(employment)){
				urlSearch2 += "&part_time=1";
			}else if("contract".equals(employment)){
				urlSearch2 += "&contract=1";
			}else if("permanent".equals(employment)){
				urlSearch2 += "&permanent=1";
			}
		}
		String pos = source.get("position");
		// The page is position plus one, so position "0" or a missing position gives page 1. It
		// replaces PPP, and any spaces left in the URL become plus signs.
		int end = pos==null? 1 : 1 + Integer.parseInt(pos);
		urlSearch2 = urlSearch2.replace("PPP", "" + end);
		urlSearch2 = urlSearch2.replace(" ", "+");
		return urlSearch2;
	}

	@Override
	protected Job addDataToJob(Job oneJob, JSONObject json) throws JSONException {
		setAttribute(oneJob, json, "jobkey", "id");
		oneJob.setValue("title", Helps.stripAllHtml(json.optString("title")));
		if(json.has("location")){
			// Only display_name of the nested location object is used. The coordinates come from
			// the item's top level, and both must be present for loc1, lat1 and lng1 to be set.
			String location = json.getJSONObject("location").optString("display_name");
			if(!location.isEmpty()){
				oneJob.setValue("location", location);
				Double lat1 = json.optDouble("latitude");
				Double lng1 = json.optDouble("longitude");
				// optDouble yields NaN for missing coordinates
				if(!lat1.isNaN() && !lng1.isNaN()) {
					oneJob.setValue("loc1", location);
					oneJob.setValue("lat1", "" + lat1);
					oneJob.setValue("lng1", "" + lng1);
				}
			}
		}
		if(json.has("company")){
			oneJob.setValue("company", json.getJSONObject("company").optString("display_name"));
		}
		// getString makes description required: a missing key throws JSONException out of this
		// method.
		String html = json.getString("description");
		oneJob.setValue("html_desc", html);
		if(!html.isEmpty())
			oneJob.setValue("overview", Helps.stripAllHtml(html));
		setAttribute(oneJob, json, "original_url", "redirect_url");
		setAttribute(oneJob, json, "apply", "redirect_url");
		setAttribute(oneJob, json, "employment", "contract_type");

		String age = json.optString("created");
		if(!age.isEmpty()){
			// Keeps the first ten characters, the yyyy-MM-dd part of an ISO timestamp.
			if(age.length()>10){
				age = age.substring(0,10);
			}
			oneJob.setValue("age", age);
		}
			
		// optLong gives 0 for a missing bound, so zero counts as absent. For example, min 30000
		// and max 40000 give "30000-40000", equal bounds give "30000" and a max alone gives
		// "40000". With neither, an empty string is still stored.
		Long salaryMin = json.optLong("salary_min");
		Long salaryMax = json.optLong("salary_max");
		StringBuilder sbSalary = new StringBuilder();
		if(salaryMin>0){
			sbSalary.append(salaryMin);
		}
		if(salaryMax>0 && !salaryMax.equals(salaryMin)){
			if(sbSalary.length()>0){
				sbSalary.append("-");
			}
			sbSalary.append(salaryMax);
		}
		
		oneJob.setValue("salary", sbSalary.toString() );
		
		return oneJob;
	}


	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}


}
