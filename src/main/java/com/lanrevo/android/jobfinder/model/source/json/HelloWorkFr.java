/*
 * Turns HelloWork search results into Job objects. The site returns 20 offers per page and the app
 * shows 5 at a time. buildRequestUrl converts the age filter and adds the site page from
 * getOrigPage. readResponse then cuts that page down to the slice starting at getStart.
 * addDataToJob maps each JSON result onto a Job. loadAdditive later reads the offer's own page to
 * add JobPosting data and map locations.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.JsonHelp;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HelloWorkFr extends SourceJSON{

	/**
	 * Instance field that formats publish timestamps as day.month.year in the French locale.
	 */
	private final SimpleDateFormat SDF = new SimpleDateFormat("dd.MM.yyyy", Locale.FRANCE);
	/**
	 * Maps the app's generic filter names and values to HelloWork query parameters and contract
	 * codes.
	 */
	private static final Map<String, String> mapKeys = new HashMap<>();
	static{
		mapKeys.put("query",		"k");
		mapKeys.put("location",	"l");
		mapKeys.put("radius",	"ray");
		mapKeys.put("employment", "c");
		mapKeys.put("fulltime",	"CDI");
		mapKeys.put("temporary",	"CDD");
		mapKeys.put("internship", "Stage");
		mapKeys.put("freelance",	"Independant");
		mapKeys.put("seasonal",	"Alternance");
		mapKeys.put("salary",		"msa");
		mapKeys.put("age",	"d");
	}


	public HelloWorkFr() {
		urlSearch = "https://www.hellowork.com/fr-fr/searchoffers/getsearchfacets";
		logoid = R.drawable.logo_hellowork_fr;
		flagid = R.drawable.flag_fr;
		name = "HelloWork FR";
		homeCountry = "fr";
		zoom = 12;
		priority = 3;
		origPageResults = 20;
		showPageResults = 5;
		host = "https://www.hellowork.com";
		testLocation = "Lyon";

		// Dotted paths into the response JSON for the total count and for the array of offers.
		keyTotal = "PageInfos.TotalCount";
		keyItems = "Results";
	}

	@Override
	protected String buildRequestUrl(Map<String, String> paramsMap, String encoding){
		String inage = paramsMap.get("age");
		// The map is changed before super.buildRequestUrl runs, so the converted code is what gets
		// encoded into the URL.
		if( inage != null){
			// age in days is translated to the site's period codes
			String age = ("1".equals( inage)) ? "h": ("3".equals( inage)) ? "d": ("7".equals( inage)) ? "w": ("15".equals( inage)) ? "m": "all";
			paramsMap.put("age", age);
		}
		StringBuilder sb = new StringBuilder(super.buildRequestUrl(paramsMap, encoding));
		int pos = getOrigPage(paramsMap.get("position"));
		sb.append("&p=").append(pos);
		return sb.toString();
	}

	@Override
	public Response readResponse(Map<String, String> map){
		Response response = super.readResponse(map);
		if( response == null){
			return null;
		}
		int pos = getStart(map.get("position"));
		// Keeps showPageResults jobs starting at the in-page offset from getStart.
		return response.filter(pos, showPageResults);
	}

	@Override
	protected Job addDataToJob(Job job, JSONObject j) throws JSONException{
		setAttribute(job, j, "jobkey","Id");
		setAttribute(job, j, "title", "OfferTitle");
		setAttribute(job, j, "company", "CompanyName");
		setAttribute(job, j, "thumbnail","CompanyLogoFullUrl");
		setAttribute(job, j, "apply","ResponseUrl");

		String s = j.optString("UrlOffre"); //Offer URL address
		if( !s.isEmpty()){
			// Relative offer links are prefixed with host; absolute ones are kept as they are.
			job.setValue("original_url", (!s.startsWith("http"))? host + s: s);
		}

		String empl = j.optString("ContractType");
		String work = j.optString("Telework");
		// optString hands back a JSON null as the text "null", so that text is excluded along with
		// an empty value.
		if( !work.isEmpty() && !"null".equals(work)){
			empl = empl +", " + work;
		}
		job.setValue("employment",empl);
		
		setAttribute(job, j, "overview","Description");
		setAttribute(job, j, "html_desc","Description");
		
		setAttribute(job, j, "location","Localisation");

		String sd = j.optString("PublishDate");
		if( !sd.isEmpty() && !"null".equals(sd) ){
			// A value with parentheses carries epoch milliseconds; it is parsed and formatted with
			// SDF.
			if( sd.contains("(")){
				// timestamp in milliseconds between the parentheses
				sd = Helps.getSubstring(sd, "(", ")");
				Date date = new Date(Long.parseLong( sd));
				job.setValue("age", SDF.format(date));

			}else{
				// Other values keep at most their first ten characters, e.g. the date part of an
				// ISO timestamp.
				job.setValue("age", ( sd.length() > 10) ? sd.substring(0, 10): sd);
			}
		}
		return job;
	}

	@Override
	public Map<String, String> getKeysMap(){
		return mapKeys;
	}

	// the details page contains a JobPosting as ld+json script
	@Override
	public Job loadAdditive(Job j){
		String url = j.getValue("original_url");
		String htmlData = UrlContent.getInstance().readContent(url);
		if( htmlData == null){
			return j;
		}

		String key = "ld[+]json";
		// split takes a regular expression, and "[+]" matches a literal plus. The last piece is
		// the text after the final ld+json marker, or the whole page when there is none.
		String[] parts = htmlData.split(key);

		String from = ">";
		String to ="</script>";
		// Takes the script body between the tag's closing ">" and "</script>" and passes it as
		// JSON to addFromJobPosting.
		String jsonData = Helps.getSubstring(parts[parts.length-1], from, to);
		JsonHelp.addFromJobPosting(j, jsonData);

		Maps mapInst = Maps.getInstance();
		mapInst.enrichMapDataWithLocList(j,"FR");


		return j;
	}





}
