/*
 * Offers one search source per country against a GET job API, using the shared SourceJSON request
 * and parsing path. Each source's URL is fixed at construction with the country, the page size and
 * an IP address read once at class load. buildRequestUrl adds the page number to the superclass
 * URL, which carries the query and location mapped by mapKeys. Each parsed page is cut to six
 * jobs, and each job's title, description, company, single location, link and date are copied
 * across.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.source.Source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Jobtome extends SourceJSON {
	
	private static final String API_KEY = "YOUR_JOBTOME_PID";
	/**
	 * Read once when the class loads and reused in every source's URL.
	 */
	private static final String IPADDRESS = Helps.getIPAddress();
	
	/**
	 * Each entry pairs a flag, a country code and a city used as testLocation; the list is built
	 * once and shared through getSourceList.
	 */
	private final static List<Source> listJobtomeSources = new ArrayList<Source>();
	static {
		listJobtomeSources.add(new Jobtome(R.drawable.flag_au, "au", "Sydney"));
		listJobtomeSources.add(new Jobtome(R.drawable.flag_at, "at", "Wien"));
		listJobtomeSources.add(new Jobtome(R.drawable.flag_br, "br", "Rio de Janeiro"));
		listJobtomeSources.add(new Jobtome(R.drawable.flag_ca, "ca", "Toronto"));
		listJobtomeSources.add(new Jobtome(R.drawable.flag_cz, "cz", "Praha"));
		listJobtomeSources.add(new Jobtome(R.drawable.flag_fr, "fr", "Paris"));
		listJobtomeSources.add(new Jobtome(R.drawable.flag_de, "de", "Berlin"));
		listJobtomeSources.add(new Jobtome(R.drawable.flag_in, "in", "Mumbai"));
		listJobtomeSources.add(new Jobtome(R.drawable.flag_ie, "ie", "Dublin"));
		listJobtomeSources.add(new Jobtome(R.drawable.flag_it, "it", "Roma"));
		listJobtomeSources.add(new Jobtome(R.drawable.flag_nl, "nl", "Amsterdam"));
		listJobtomeSources.add(new Jobtome(R.drawable.flag_nz, "nz", "Wellington"));
		listJobtomeSources.add(new Jobtome(R.drawable.flag_pl, "pl", "Warszawa"));
		listJobtomeSources.add(new Jobtome(R.drawable.flag_pt, "pt", "Lisboa"));
		listJobtomeSources.add(new Jobtome(R.drawable.flag_za, "za", "Kapstadt"));
		listJobtomeSources.add(new Jobtome(R.drawable.flag_es, "es", "Madrid"));
		listJobtomeSources.add(new Jobtome(R.drawable.flag_se, "se", "Stockholm"));
		listJobtomeSources.add(new Jobtome(R.drawable.flag_gb, "uk", "London"));
		listJobtomeSources.add(new Jobtome(R.drawable.flag_us, "us", "Washington"));
	}	

	
	private final static Map<String, String> mapKeys = new HashMap<String, String>();
	static {
		mapKeys.put("query", "k");
		mapKeys.put("location", "l");
	}
	
	
	public static List<Source> getSourceList() {
		return listJobtomeSources;
	}

	
	protected Jobtome() {
		// Defaults for every country; the country constructor runs this first, so origPageResults
		// is already 30 when its URL is built.
		priority = 3;
		zoom = 14;
		origPageResults = 30;
		searchFragmentLayouts = new int[] {0};
		keyTotal = "response.totalresults";
		keyItems = "results";
	}
	
	
	protected Jobtome(int flagid, String homeCountry, String testLocation) {
		this();
		// The page size is written into the URL here, so changing origPageResults after
		// construction does not change the number of results requested.
		this.urlSearch = "https://api.jobtome.com/v2.php?pid="+API_KEY+"&ip="+IPADDRESS+"&country="+homeCountry+"&results="+origPageResults+"&browser=Mozilla%2F5.0+%28Windows+NT+6.1%3B+WOW64%29+AppleWebKit%2F537.36+%28KHTML%2C+like+Gecko%29+Chrome%2F27.0.1453.110+Safari%2F537.36"; 
		this.flagid = flagid;
		this.homeCountry = homeCountry;
		this.testLocation = testLocation;
		hasSalary = false;
	}
	
	
	@Override
	protected String buildRequestUrl(Map<String, String> mapParams, String encoding){
		StringBuilder urlStr = new StringBuilder(super.buildRequestUrl(mapParams, encoding));
		
		int pageNumber = getOrigPage(mapParams.get("position"));
		urlStr.append("&page=").append(pageNumber);
		return urlStr.toString();
	}


	@Override
	public Response readResponse(Map<String, String> mapParams) {
		
		Response response = super.readResponse(mapParams);
		if (response == null) {
			return null;
		}
		
		int pagePosition = getStart(mapParams.get("position"));
		int showItems = 6;
		// Only six of the 30 jobs on each server page are returned, starting at the offset
		// getStart gives for the position.
		Response response_filtered = response.filter(pagePosition, showItems);
		
		return response_filtered;
	}

	
	@Override
	protected Job addDataToJob(Job job, JSONObject jsonObjPart) throws JSONException {
		
		setAttribute(job, jsonObjPart, "title");
		setAttribute(job, jsonObjPart, "overview", "description");
		setAttribute(job, jsonObjPart, "company");
		setAttribute(job, jsonObjPart, "location");
		setAttribute(job, jsonObjPart, "original_url", "url");
		// The same url field fills both the original link and the detail link.
		setAttribute(job, jsonObjPart, "detail_url", "url");
		setAttribute(job, jsonObjPart, "age", "date");
		
		return job;
	}

	@Override
	public Job loadAdditive(Job job) {
		// Each job carries one location string, so the single-location enrichment is used rather
		// than the list form, which suits sources that set loc1, loc2.
		Maps.getInstance().enrichMapDataWithOneLoc(job);
		return job;
	}


	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}


	
}
