/*
 * Reads freelance projects from itfreelance.by, which takes its search as a JSON POST.
 * buildRequestUrl only returns the endpoint, and readContent posts the body from getPostParams
 * with a JSON content-type header. The site's job categories act as the location choice.
 * buildLocationMapAndList fetches them once from an init request and stores entries of the form
 * "[ids]/name", which getPostParams later inserts as categoryNestedIds. addDataToJob assembles
 * text, budget, proposal and date fields and builds the details link from the job id.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.JsonHelp;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ITFreelanceBy extends SourceJSON{
	private static final Map<String, String> mapKeys = new HashMap<>();
	/**
	 * Headers sent with each POST. The only one declares a JSON body.
	 */
	private static final Map<String, String> mapHeader = new HashMap<>();
	static{

		mapHeader.put("Content-Type","application/json");

		// The selected location value is a JSON id array that is sent as categoryNestedIds.
		mapKeys.put("location_id",		"categoryNestedIds");
	}


	public ITFreelanceBy(){
		urlSearch = "https://itfreelance.by/controller/publication/job/getProjects";
		urlDetails = "https://itfreelance.by/job/III";
		logoid = R.drawable.logo_itfreelance_by;
		flagid = R.drawable.flag_by;
		homeCountry = "by;ru;ua;kz;md";
		name = "ITFreelance.by";
		priority = 3;
		zoom = 9;
		origPageResults = 30;
		host = "https://itfreelance.by";
		// "[]" is the empty category list, the same key as the first location entry.
		testLocation = "[]";

		// No inner object; results are read directly from the top-level response.
		keyInner = null;
		keyTotal = "resultCount";
		keyItems = "result";
		searchFragmentLayouts = new int[]{2};
	}

	@Override
	protected String buildRequestUrl(Map<String, String> paramsMap, String encoding){
		return urlSearch; // parameters are sent as POST body
	}


	@Override
	public Response readResponse(Map<String, String> map){
		Response response = super.readResponse(map);
		if( response == null){
			return null;
		}
		int pos = getStart(map.get("position"));
		return response.filter(pos, showPageResults);
	}

	// the categories of the init request serve as locations
	@Override
	public void buildLocationMapAndList(){
			String jobsInit = "https://itfreelance.by/controller/publication/job/init";
			// Asks for every category with a fixed page size of 30.
			String post = "{\"countryId\":null,\"categoryNestedIds\":[0],\"page\":0,\"size\":30,\"descriptionSize\":200}";
			String content = UrlContent.getInstance().readContentFromPostJson(jobsInit, post, mapHeader);
			if( content == null  || content.isEmpty()){
				return;
			}
			List<String> list = new ArrayList<>();
			// The first entry has an empty id array and a blank name and serves as the "all
			// categories" choice.
			list.add("[]/     ");

			try{
				JSONObject jo = new JSONObject(content);
				JSONArray ja = jo.optJSONArray("categories");
				if( ja != null){
					for( int i = 0; i < ja.length(); i++){
						JSONObject jobj = ja.optJSONObject(i);
						// Slashes become commas because each entry is later split on "/". For
						// example "QA / Testing" becomes "QA, Testing".
						String name = jobj.optString("name").replace(" /", ",").replace("/", ",");
						JSONArray jchild = jobj.optJSONArray("categoryNesteds");
						if( jchild == null){
							// Categories without children, or whose children all fail to parse,
							// add no entry.
							continue;
						}
						StringBuilder SB = new StringBuilder("[");
						for( int j = 0; j < jchild.length(); j++){
							JSONObject child = jchild.optJSONObject(j);
							if( child == null){
								continue;
							}
							if( SB.length()> 1){
								SB.append(",");
							}
							SB.append( child.optString("id"));
						}
						if( SB.length()> 1){
							// Produces entries such as "[12,15]/QA, Testing", whose key is ready
							// to paste into the POST body.
							list.add( SB.append("]") +"/"+name);
						}
					}
				}

			}catch( JSONException e){
				e.printStackTrace();
			}
			// Entries added before a JSON error are still published, so the list always holds at
			// least the blank choice.
			sortedLocationsList = list.toArray(new String[list.size()]);
			for( String s: list){
				String[] ss = s.split("/");
				mapLocation.put(ss[0], ss[1]);
			}



	}



	@Override
	protected String readContent(Map<String, String> map){
		String post = getPostParams(map);
		return UrlContent.getInstance().readContentFromPostJson(urlSearch, post, mapHeader);
	}

	@Override
	protected Job addDataToJob(Job job, JSONObject j) throws JSONException{

		setAttribute(job, j,  "jobkey", "id");

		setAttribute(job, j,  "title", "name");
		// Name serves as a fallback for overview and html_desc until description.text replaces
		// both.
		setAttribute(job, j,  "overview", "name");
		setAttribute(job, j,  "html_desc", "name");
		String s = JsonHelp.getAttribute(j, "description.text");
		if( s != null){
			job.setValue("overview", s);
			// Newlines become line breaks in the HTML form of the description.
			job.setValue("html_desc", s.replace("\n", "<br/>"));
		}
		setAttribute(job, j,  "bids", "proposals.value");
		JSONArray ja = j.optJSONArray("abilities");
		if( ja != null){
			StringBuilder SB = new StringBuilder();
			for( int i = 0; i < ja.length(); i++){
				// Each ability is wrapped in brackets and followed by a space, e.g. "[Java] [SQL]
				// ".
				SB.append("[").append(ja.optString( i)).append("] ");
			}
			job.setValue("tags", SB.toString());
		}

		JSONObject jo = j.optJSONObject("budget");
		if( jo != null){
			JSONObject jo2 = jo.optJSONObject("cost");
			if( jo2 != null){
				StringBuilder SB = new StringBuilder();
				SB.append( jo2.optString("price")).append( " ").append( jo2.optString("value"));
				jo2 = jo.optJSONObject("currency");
				if( jo2 != null){
					// Salary reads as cost price and value, followed by the currency's value and
					// price in parentheses.
					SB.append(" (").append(jo2.optString( "value")).append(" ").append( jo2.optString("price")).append(")");
				}
				job.setValue("salary",SB.toString());

			}
		}
		// Substitutes the job id for the III placeholder and uses the result as both the original
		// and the details link.
		String urlDet = urlDetails.replace("III", job.getValue("jobkey"));
		job.setValue("original_url",urlDet);
		job.setValue("details_url",urlDet);

		jo = j.optJSONObject("day");
		if( jo != null){
			// Duration value and unit after a fixed label, stored as age_max.
			s = "\u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u0435\u043b\u044c\u043d\u043e\u0441\u0442\u044c: " + jo.optString("value") + " " + jo.optString("name");
			job.setValue("age_max",s);
		}
		jo = j.optJSONObject("proposals");
		if( jo != null){
			s = "" + jo.optString("value") + " " + jo.optString("name");
			// When a proposals object is present, its value and unit replace the plain value set
			// earlier.
			job.setValue("bids",s);
		}
		ja = j.optJSONArray("dateCreate");
		if( ja != null){
			StringBuilder SB = new StringBuilder();
			for( int i = 0; i < ja.length(); i++){
				jo = ja.optJSONObject( i);
				if( SB.length() > 0){
					SB.append(" ");
				}
				// The creation time arrives as value/unit pairs that are joined with spaces into
				// age.
				SB.append( jo.optString("value")).append(" ").append( jo.optString("name"));
			}
			job.setValue("age",SB.toString());

		}
		return job;
	}

	@Override
	public Map<String, String> getKeysMap(){
		return mapKeys;
	}



	private String getPostParams(Map<String, String> map){
		// getOrigPage is 1-based and the site counts pages from 0, so the first page is sent as
		// page 0.
		int pos = getOrigPage(map.get("position")) -1; // pages start at 0
		return "{\"countryId\":null"
			+ ",\"categoryNestedIds\":" + map.get("location_id")
			+ ",\"page\":" + pos
			+ ",\"size\":" + origPageResults
			+ ",\"descriptionSize\":5000"

			+ "}";
	}

}
