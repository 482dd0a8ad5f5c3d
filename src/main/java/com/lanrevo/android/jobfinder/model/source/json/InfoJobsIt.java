/*
 * Adapts the app's generic search to a job site's JSON offer search. The static tables translate
 * generic parameter names and values into the site's query keys. The constructor fixes the
 * endpoint, the paging size and the JSON paths of the total and the offer list. A search runs
 * readResponse, then readContent, then buildRequestUrl: the age filter is translated, the remote
 * page is appended, the request carries a JSON content-type header, and the result is narrowed to
 * the slice the app shows. addDataToJob turns each offer object into a Job, and
 * buildLocationMapAndList fills the province picker list and its id-to-label map.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.JsonHelp;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Diese Klasse liset alle nötigen Daten zum Einholen von InfoJobs IT*/
public class InfoJobsIt extends SourceJSON {
	
	/**
	 * Mixes two kinds of entries: generic parameter names mapped to the site's query keys, and
	 * generic values mapped to site values. It is handed out through getKeysMap.
	 */
	private static final Map<String, String> mapKeys = new HashMap<>();

	/**
	 * Extra request headers sent with every search in readContent.
	 */
	private static final Map<String, String> mapHeader = new HashMap<>();
	
	static {

		// Word
		mapKeys.put("query", "keyword");
		
		// Location
		mapKeys.put("location_id", "provinceIds");
		
		// Age
		mapKeys.put("age", "sinceDate");

		// Employment
		mapKeys.put("employment", "workdayIds");
		// Workday values are bare ids; part-time covers three ids joined by commas.
		mapKeys.put("fulltime", "1");
		mapKeys.put("parttime", "2,3,5");
		// Unlike the workday ids, contract-type values are whole query fragments that already
		// start with "&" and name their own key.
		mapKeys.put("permanent", "&contractTypeIds=12");
		mapKeys.put("temporary", "&contractTypeIds=16");
		mapKeys.put("internship", "&contractTypeIds=13");
		
		//Sorting
		mapKeys.put("orderby", "sortBy");
		// Sort values replace the generic "relevance" and "date" orders for the sortBy key.
		mapKeys.put("relevance", "RELEVANCE");
		mapKeys.put("date", "PUBLICATION_DATE");
		
		// request headers
		mapHeader.put("Content-Type", "application/json");
	}
	
	public InfoJobsIt() {
		
		// The endpoint already carries a query string, so every parameter added later, including
		// "&page=", must start with "&".
		urlSearch 	 = "https://www.infojobs.it/webapp/offers/search?onlyForeignCountry=false";
		logoid 		 = R.drawable.logo_infojobs;
		flagid 		 = R.drawable.flag_it;
		name 		 = "InfoJobs IT";
		homeCountry  = "it";
		zoom 	 	 = 9;
		priority 	 = 3;
		// Number of results the remote search returns per page.
		origPageResults = 20;
		host         = "https://www.infojobs.it/";
		
		// mapLocation DEPENDS ON MAP BUILDER
		testLocation = "633"; // Roma
		
		keyInner     = null; // declare, if search and details call json object differ
		// A dotted path into the nested navigation object, while the offers array sits at the top
		// level under keyItems.
		keyTotal     = "navigation.totalElements";
		keyItems     = "offers";
		searchFragmentLayouts = searchFragmentSpinnerLayouts; // used by SearchFragment for adjusting GUI
	}

	@Override
	protected String buildRequestUrl(Map<String, String> params, String enc) {

		// translate age-values inside param to source-specific
		String age = params.get("age");
		// Defaults to "ANY", so a request without an age still sends an explicit value.
		String ageTo = "ANY";
		if (age != null) {
			// Example: "3" and "7" both become "_7_DAYS", because the site has no three-day
			// window; any unlisted value such as "30" becomes "ANY".
			switch (age) {
			case "1": 
				ageTo = "_24_HOURS";
				break;
			case "3":
			case "7":
				ageTo = "_7_DAYS";
				break;
			case "15": 
				ageTo = "_15_DAYS";
				break;
			default:
				ageTo = "ANY";
			}
		}
		// Overwrites the caller's map before the base URL is built from it, so the translated
		// value is what gets sent, and the map keeps it afterwards.
		params.put("age", ageTo);

		StringBuilder url = new StringBuilder();
		// The superclass builds the base URL from params; only the page number is added here.
		url.append(super.buildRequestUrl(params, enc));

		// The app's result position is turned into a remote page number.
		int origPage = getOrigPage(params.get("position"));
		url.append("&page=").append(origPage);
		
		return url.toString();
	}
	
	/**
	 * Reads the search result, sending the JSON content-type header
	 */
	@Override
	protected String readContent(Map<String, String> params) {
		// Encodes parameters as UTF-8 and reads through the authenticated reader so that mapHeader
		// goes along with the request.
		String urlString = buildRequestUrl(params, "UTF-8");
		return UrlContent.getInstance().readAuthContent(urlString, mapHeader);
	}

	@Override
	public Response readResponse(Map<String, String> params) {
		
		Response response = super.readResponse(params);
		// A failed read yields null, which is passed on unchanged.
		if (response == null) return null;
		
		// Narrows the remote page of origPageResults offers to showPageResults entries, starting
		// at the offset derived from position.
		response = response.filter(getStart(params.get("position")), showPageResults);
		return response;
	}

	@Override
	protected Job addDataToJob(Job job, JSONObject jsonObject) throws JSONException {

		// Basics
		setAttribute(job, jsonObject, "jobkey", "code");
		setAttribute(job, jsonObject, "title");
		// The description feeds both the overview and the HTML description.
		setAttribute(job, jsonObject, "overview", "description");
		setAttribute(job, jsonObject, "html_desc", "description");

		// Location
		setAttribute(job, jsonObject, "location", "city");

		// Links
		String original_url = jsonObject.optString("link");
		if (!original_url.isEmpty()) {
			if (!original_url.startsWith("http")) original_url = "https:" + original_url;
			job.setValue("original_url", original_url);
		}

		// Employment
		setAttribute(job, jsonObject, "employment", "contractType");

		// Education
		setAttribute(job, jsonObject, "education", "workday");

		// Start
		String age = jsonObject.optString("publishedAt");
		if (!age.isEmpty()) {
			// Keeps the first ten characters, which for an ISO timestamp is its date part; shorter
			// values are stored whole.
			if (age.length() > 10) age = age.substring(0,10);
			job.setValue("age", age);
		}

		// Company
		setAttribute(job, jsonObject, "company", "companyName");

		// Salary
		JSONObject salaryObj = jsonObject.optJSONObject("salary");
		if (salaryObj != null) {
			String salMin = JsonHelp.getAttribute(salaryObj, "range.min");
			String salMax = JsonHelp.getAttribute(salaryObj, "range.max");
			String period = JsonHelp.getAttribute(salaryObj, "period");
			String currency = JsonHelp.getAttribute(salaryObj, "currency");

			// The literal text "null" is rejected as well as a missing or empty value. Example:
			// min 20000, max 30000, currency EUR, period YEAR gives "20000-30000 EUR/year".
			if (salMin != null && !salMin.isEmpty() && !"null".equals(salMin)) {
				StringBuilder sb = new StringBuilder(salMin);
				// A maximum equal to the minimum is dropped, so a fixed salary shows a single
				// number.
				if (salMax != null && !salMax.equals(salMin) && !"null".equals(salMax)) {
					sb.append("-").append(salMax);
				}
				if (currency != null && !currency.isEmpty()) {
					sb.append(" ").append(currency);
				}
				if (period != null && !period.isEmpty()) {
					sb.append("/").append(period.toLowerCase());
				}
				job.setValue("salary", sb.toString());
			}
		}

		return job;
	}

	@Override
	public Job loadAdditive(Job job) {
		// Adds map data from the job's single location, searched within Italy.
		Maps.getInstance().enrichMapDataWithOneLoc(job, "IT");
		return job;
	}
	
	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}

	@Override
	protected void buildLocationMapAndList() {

		List<String> locSorted = new ArrayList<String>();

		// Blank entry: its id is empty and its label is spaces. Since "/" sorts before digits, it
		// ends up first after sorting.
		locSorted.add("/     ");
		locSorted.add("633/[Lazio] Roma");
		locSorted.add("647/[Lombardia] Milano");
		locSorted.add("663/[Piemonte] Torino");
		locSorted.add("617/[Emilia-Romagna] Bologna");
		locSorted.add("635/[Liguria] Genova");
		locSorted.add("709/[Veneto] Verona");
		locSorted.add("705/[Veneto] Padova");
		locSorted.add("650/[Lombardia] Varese");
		locSorted.add("690/[Toscana] Firenze");
		locSorted.add("708/[Veneto] Venezia");
		locSorted.add("615/[Campania] Napoli");
		locSorted.add("640/[Lombardia] Brescia");
		locSorted.add("666/[Puglia] Bari");
		locSorted.add("639/[Lombardia] Bergamo");
		locSorted.add("646/[Lombardia] Monza e Brianza");
		locSorted.add("624/[Emilia-Romagna] Reggio Emilia");
		locSorted.add("648/[Lombardia] Pavia");
		locSorted.add("682/[Sicilia] Catania");
		locSorted.add("707/[Veneto] Treviso");
		locSorted.add("621/[Emilia-Romagna] Parma");
		locSorted.add("603/[Abruzzo] Pescara");
		locSorted.add("620/[Emilia-Romagna] Modena");
		locSorted.add("622/[Emilia-Romagna] Piacenza");
		locSorted.add("631/[Lazio] Latina");
		locSorted.add("672/[Sardegna] Cagliari");
		locSorted.add("619/[Emilia-Romagna] Forlì-Cesena");
		locSorted.add("642/[Lombardia] Cremona");
		locSorted.add("645/[Lombardia] Mantova");
		locSorted.add("693/[Toscana] Lucca");
		locSorted.add("697/[Toscana] Prato");
		locSorted.add("710/[Veneto] Vicenza");
		locSorted.add("607/[Calabria] Catanzaro");
		locSorted.add("623/[Emilia-Romagna] Ravenna");
		locSorted.add("629/[Friuli-Venezia Giulia] Udine");
		locSorted.add("643/[Lombardia] Lecco");
		locSorted.add("651/[Marche] Ancona");
		locSorted.add("656/[Molise] Campobasso");
		locSorted.add("662/[Piemonte] Novara");
		locSorted.add("671/[Puglia] Taranto");
		locSorted.add("696/[Toscana] Pistoia");
		locSorted.add("700/[Trentino Alto-Adige] Trento");
		locSorted.add("604/[Abruzzo] Teramo");
		locSorted.add("608/[Calabria] Cosenza");
		locSorted.add("612/[Campania] Avellino");
		locSorted.add("616/[Campania] Salerno");
		locSorted.add("625/[Emilia-Romagna] Rimini");
		locSorted.add("627/[Friuli-Venezia Giulia] Pordenone");
		locSorted.add("628/[Friuli-Venezia Giulia] Trieste");
		locSorted.add("630/[Lazio] Frosinone");
		locSorted.add("658/[Piemonte] Alessandria");
		locSorted.add("660/[Piemonte] Biella");
		locSorted.add("670/[Puglia] Lecce");
		locSorted.add("684/[Sicilia] Messina");
		locSorted.add("685/[Sicilia] Palermo");
		locSorted.add("686/[Sicilia] Ragusa");
		locSorted.add("695/[Toscana] Pisa");
		locSorted.add("701/[Umbria] Perugia");
		locSorted.add("601/[Abruzzo] Chieti");
		locSorted.add("602/[Abruzzo] L'Aquila");
		locSorted.add("605/[Basilicata] Matera");
		locSorted.add("606/[Basilicata] Potenza");
		locSorted.add("609/[Calabria] Crotone");
		locSorted.add("610/[Calabria] Reggio Calabria");
		locSorted.add("611/[Calabria] Vibo Valentia");
		locSorted.add("613/[Campania] Benevento");
		locSorted.add("614/[Campania] Caserta");
		locSorted.add("618/[Emilia-Romagna] Ferrara");
		locSorted.add("626/[Friuli-Venezia Giulia] Gorizia");
		locSorted.add("632/[Lazio] Rieti");
		locSorted.add("634/[Lazio] Viterbo");
		locSorted.add("636/[Liguria] Imperia");
		locSorted.add("637/[Liguria] La Spezia");
		locSorted.add("638/[Liguria] Savona");
		locSorted.add("641/[Lombardia] Como");
		locSorted.add("644/[Lombardia] Lodi");
		locSorted.add("649/[Lombardia] Sondrio");
		locSorted.add("652/[Marche] Ascoli Piceno");
		locSorted.add("653/[Marche] Fermo");
		locSorted.add("654/[Marche] Macerata");
		locSorted.add("655/[Marche] Pesaro e Urbino");
		locSorted.add("657/[Molise] Isernia");
		locSorted.add("659/[Piemonte] Asti");
		locSorted.add("661/[Piemonte] Cuneo");
		locSorted.add("664/[Piemonte] Verbano-Cusio-Ossola");
		locSorted.add("665/[Piemonte] Vercelli");
		locSorted.add("667/[Puglia] Barletta-Andria-Trani");
		locSorted.add("668/[Puglia] Brindisi");
		locSorted.add("669/[Puglia] Foggia");
		locSorted.add("673/[Sardegna] Carbonia-Iglesias");
		locSorted.add("674/[Sardegna] Medio Campidano");
		locSorted.add("675/[Sardegna] Nuoro");
		locSorted.add("676/[Sardegna] Ogliastra");
		locSorted.add("677/[Sardegna] Olbia-Tempio");
		locSorted.add("678/[Sardegna] Oristano");
		locSorted.add("679/[Sardegna] Sassari");
		locSorted.add("680/[Sicilia] Agrigento");
		locSorted.add("681/[Sicilia] Caltanissetta");
		locSorted.add("683/[Sicilia] Enna");
		locSorted.add("687/[Sicilia] Siracusa");
		
		// Every id has three digits, so the plain string sort orders the entries by id.
		Collections.sort(locSorted);
		
		// build array from sorted ArrayList
		sortedLocationsList = locSorted.toArray(new String[locSorted.size()]);
		
		// build map id -> location from sorted ArrayList
		mapLocation.clear();
		for (String locItem : locSorted) {
			// Splits at each "/", so a label containing "/" would be cut at its first slash. The
			// blank entry maps the empty id to its spaces.
			String[] els = locItem.split("/");
			mapLocation.put(els[0], els[1]);
		}
	}

	
	
}
