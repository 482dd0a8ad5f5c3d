/*
 * Queries the HeyJobs search API with a JSON POST body instead of URL parameters and maps the
 * matching jobs onto Job objects. readContent sends the body built by getPostParams, and
 * readResponse trims the returned page to the displayed slice. addDataToJob unwraps each result's
 * "job" object and builds employment, dates, description, apply link, numbered locations and logo.
 * loadAdditive only adds map data from those numbered locations.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.JsonHelp;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeyJobsDe extends SourceJSON{
	/**
	 * Filter names mapped to request fields. Employment and working-hour values are ready-made
	 * JSON array texts that are inserted into the body.
	 */
	private static final Map<String, String> mapKeys = new HashMap<>();
	static{
		mapKeys.put("query",		"query");
		mapKeys.put("location",	"location");
		mapKeys.put("radius",	"distance_in_miles");
		mapKeys.put("orderby",	"order_by");
		mapKeys.put("date",		"postingPublishTime desc");
		mapKeys.put("relevance","custom_ranking desc");

		mapKeys.put("employment",	"employment_types");
		mapKeys.put("permanent",	"[\"Festanstellung\"]");
		mapKeys.put("freelance",	"[\"Selbst\u00e4ndig\"]");
		mapKeys.put("internship",	"[\"Praktikum\"]");
		mapKeys.put("temporary",	"[\"Aushilfe\"]");
		mapKeys.put("fulltime",	"[\"Vollzeit\"]");
		mapKeys.put("parttime",	"[\"Teilzeit\"]");
	}

	public HeyJobsDe(){
		urlSearch = "https://production-api.heyjobs.de/jobz_api/v2/search";

		logoid = R.drawable.logo_heyjobs_de;
		flagid = R.drawable.flag_de;
		name = "HeyJobs DE";
		homeCountry = "de";
		zoom = 14;
		priority = 3;
		origPageResults = 30;
		host = "https://heyjobs.co";
		testLocation = "Frankfurt";

		keyTotal = "total_size";
		keyItems = "matching_jobs";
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

	@Override
	protected String readContent(Map<String, String> map){
		// Overrides the parent's fetch so the search goes out as a JSON POST to urlSearch.
		String json = getPostParams(map);
		return UrlContent.getInstance().readContentFromPostJsonUrl(urlSearch, json, null);

	}

	@Override
	protected Job addDataToJob(Job job, JSONObject j) throws JSONException{
		String[] SUBLVL = {"postal_code", "sublocality", "locality", "region_code"};
		// A null entry, or one without a "job" object, yields null instead of a Job.
		if( j == null){
			return null;
		}

		j = j.optJSONObject("job");
		if( j == null){
			return null;
		}

		setAttribute(job, j,  "id",	"offerId");
		setAttribute(job, j,  "title");
		setAttribute(job, j,  "company",	"company_display_name");

		// Array values arrive as JSON text, so backslashes, brackets and quotes are removed, e.g.
		// ["Vollzeit","Teilzeit"] becomes Vollzeit,Teilzeit.
		String s = j.optString("employment_types").replace("\\", "").replace("[", "").replace("]", "").replace("\"", "");
		job.setValue("employment",s);
		s = j.optString("translated_employment_types").replace("\\", "").replace("[", "").replace("]", "").replace("\"", "");
		job.setValue("employment",s);

		s = j.optString("posting_publish_time"); // cut time
		// Keeps only the first ten characters, the date part of the timestamp.
		s = (s.length() > 10)? s.substring(0,10): s;
		job.setValue("age",s);



		s = j.optString("description");
		if( !s.isEmpty()){
			job.setValue("html_desc", s);
			// The raw HTML stays in html_desc, and overview gets the same text with all markup
			// removed.
			s = Helps.stripAllHtml(s);
			job.setValue("overview", s);
		}

		JSONObject jl = j.optJSONObject("application_info");
		if( jl != null){
			JSONArray ja = jl.optJSONArray("uris");
			if( ja != null && ja.length() > 0 ){
				// Only the first application URI is used as the job's link.
				s = ja.optString(0);
				job.setValue("original_url", s);
			}
		}
		jl = j.optJSONObject("derived_info");
		if( jl != null){
			JSONArray ja = jl.optJSONArray("locations");
			if( ja != null){
				StringBuilder SB = new StringBuilder();
				for( int i = 0; i < ja.length(); i++){

					JSONObject jin = ja.getJSONObject(i);
					s = jin.optString("location_type");
					// A street address gives zoom 14 and any other location type gives 11.
					s = ( "STREET_ADDRESS".equals( s))? "14":"11";
					job.setValue("zoom", s);

					JSONObject jp = jin.optJSONObject("postal_address");
					if( jp != null){
						s = jp.optString("address_lines").replace("[\"", "").replace("\"]", " ").trim();
						// Numbering follows the array index, so locN, latN and lngN stay aligned
						// with each other even if an earlier entry is skipped.
						if( s.length() >3){
							job.setValue("loc"+ (i+1),s);
							setAttribute(job, jin, "lat"+ (i+1), "lat");
							setAttribute(job, jin, "lng"+ (i+1), "lng");
							if( SB.length() > 0){
								SB.append(", ");
							}
							SB.append(s);
						}else{
							// no address lines, build the location from its parts
							for(int k = 0; k < SUBLVL.length; k++){
								s = jp.optString(SUBLVL[k]);
								if( !s.isEmpty()){
									if( SB.length() > 0){
										SB.append(", ");
									}
									SB.append(s);
								}
							}
						}
					}
				}
				job.setValue("location",SB.toString());
			}

		}
		String logo ="custom_attributes.company_image_uri.string_values";
		// Reads the logo through a dotted path; the resulting array text is cleaned the same way
		// as the employment types.
		s = JsonHelp.getAttribute(j, logo);
		if( s != null){
			s= s.replace("\\", "").replace("[", "").replace("]", "").replace("\"", "");
			job.setValue("thumbnail",s);
		}
		return job;
	}

	@Override
	public Map<String, String> getKeysMap(){
		return mapKeys;
	}


	@Override
	public Job loadAdditive(Job j){
		Maps.getInstance().enrichMapDataWithLocList(j);
		return j;
	}



	private String getPostParams(Map<String, String> map){
		// Fixed fields that limit the search to Germany. The builder collects comma-terminated
		// fragments that buildPostJsonParams combines with the remaining mapped parameters.
		StringBuilder  SB = new StringBuilder("\"base_compensation\":false,\"country_code\":\"de\",\"region_code\":\"de\",\"disable_spell_check\":false,\"search_mode\":\"JOB_SEARCH\",");
		String s = map.get("orderby");
		// Relevance ordering also sends an explicit ranking expression.
		if( "relevance".equals(s)){
			SB.append("\"custom_ranking_info\":{\"importance_level\":\"MEDIUM\",\"ranking_expression\":\"((cpc / 200) * 4) + ranking_boost_factor * 3\"},");
		}

		// working hours are sent separately from the employment types
		s = map.get("employment");
		if( "fulltime".equals(s) ||"parttime".equals(s)){
			SB.append("\"working_hours_types\":").append( mapKeys.get(s)).append(",");
			// Removing the key from the caller's map keeps buildPostJsonParams from sending it
			// again as an employment type. For example, "fulltime" is sent only as
			// working_hours_types ["Vollzeit"].
			map.remove("employment");
		}
		SB.append("\"page_size\":").append( origPageResults).append(",\"page\":");
		int pos = getOrigPage(map.get("position"));
		SB.append(pos).append(",\"offset\":");
		// The offset is derived from the 1-based page, e.g. page 3 with 30 per page gives offset
		// 60.
		SB.append( (pos-1)* origPageResults).append(",");
		return buildPostJsonParams( map, "UTF-8", SB.toString());
	}

}
