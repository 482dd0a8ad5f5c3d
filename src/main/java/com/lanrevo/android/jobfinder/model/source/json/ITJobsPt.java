/*
 * Queries the ITJobs JSON API with an API key and a fixed limit of 30 results per page.
 * buildRequestUrl adds the page number and rewrites contract filters. readResponse trims each page
 * to the displayed slice. addDataToJob maps company, locations, job types and contracts onto a
 * Job. Locations come from a fixed list of region ids, so loadAdditive places jobs on the map from
 * their numbered loc entries.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.JsonHelp;
import com.lanrevo.android.jobfinder.model.helps.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ITJobsPt extends SourceJSON{
	private static final String API_KEY = "YOUR_API_KEY";
	private static final Map<String, String> mapKeys = new HashMap<>();
	static{
		mapKeys.put("query",		"keywords");
		mapKeys.put("location_id",	"location");

		// Type filters map to plain codes. Contract filters map to whole "contract=N" pairs that
		// buildRequestUrl moves out of the type parameter.
		mapKeys.put("employment", "type");
		mapKeys.put("fulltime", "1");
		mapKeys.put("parttime", "2");

		mapKeys.put("internship", "contract=5");// "1=Temporário 2=Efetivo 3=Freelancer 4=Estágio Profissional 5=Estágio"
		mapKeys.put("contract","contract=3");
		mapKeys.put("permanent","contract=2");
		mapKeys.put("temporary","contract=1");

	}
	public ITJobsPt(){
		origPageResults = 30;
		// origPageResults is assigned first because the limit is baked into the search URL here.
		urlSearch = "https://api.itjobs.pt/job/search.json?api_key="+ API_KEY +"&limit=" + origPageResults;
		logoid = R.drawable.logo_itjobs_pt;
		flagid = R.drawable.flag_pt;
		name = "ITJobs PT";
		homeCountry = "pt";
		zoom = 8;
		priority = 4;
		host = "https://www.itjobs.pt/";
		testLocation = "14";
		testQuery = "Java";
		keyTotal = "total";
		keyItems = "results";
		// Uses the spinner search layouts, matching the fixed location list.
		searchFragmentLayouts = searchFragmentSpinnerLayouts;
	}

	@Override
	protected String buildRequestUrl(Map<String, String> paramsMap, String encoding){
		StringBuilder sb = new StringBuilder(super.buildRequestUrl(paramsMap, encoding));
		String value = paramsMap.get("position");
		int pos = getOrigPage(value);
		sb.append("&page=").append(pos);
		// contract values are sent as their own parameter instead of type
		String url= sb.toString().replace("type=contract=", "contract=");
		return url;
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
	protected Job addDataToJob(Job job,JSONObject j) throws JSONException{
		setAttribute(job, j, "jobkey","id");
		setAttribute(job, j, "title");
		setAttribute(job, j, "company", "company.name");
		setAttribute(job, j, "location", "company.address");
		setAttribute(job, j, "thumbnail", "company.logo");
		StringBuilder SB = new StringBuilder();
		int n = 0;

		JSONArray ja = j.optJSONArray("locations");
		if( ja != null){
			// n counts only entries that have a name, so loc1, loc2 and so on stay gapless even
			// when an entry is skipped.
			for( int i = 0; i < ja.length(); i++){
				JSONObject jo = ja.optJSONObject( i);
				String s = JsonHelp.getAttribute(jo, "name");
				if( s != null){
					if( SB.length() > 0){
						SB.append(", ");
					}
					SB.append(s);
					n++;
					job.setValue("loc"+ n,s);
				}
			}
			job.setValue("location",SB.toString());
		}



		// The company description serves as the overview, and the job body serves as the HTML
		// description.
		String s = JsonHelp.getAttribute(j, "company.description");
		if( s != null){
			job.setValue("overview", s);
		}
		setAttribute(job, j, "html_desc", "body");

		ja = j.optJSONArray("types");
		// Types are listed only when there are fewer than four. The same builder is cleared and
		// reused for this list and for contracts.
		if( ja != null && ja.length() < 4){
			SB.setLength(0);
			for( int i = 0; i < ja.length(); i++){
				JSONObject jo = ja.optJSONObject( i);
				s = JsonHelp.getAttribute(jo, "name");
				if( s != null){
					if( SB.length() > 0){
						SB.append(", ");
					}
					SB.append(s);
				}
			}
			job.setValue("employment",SB.toString());
		}


		ja = j.optJSONArray("contracts");
		if( ja != null && ja.length() < 4){
			SB.setLength(0);
			for( int i = 0; i < ja.length(); i++){
				JSONObject jo = ja.optJSONObject( i);
				s = JsonHelp.getAttribute(jo, "name");
				if( s != null){
					if( SB.length() > 0){
						SB.append(", ");
					}
					SB.append(s);
				}
			}
			// Contract names are stored under experience.
			job.setValue("experience",SB.toString());
		}
		setAttribute(job, j, "age","publishedAt");


		s = j.optString("slug");
		if( s != null){
			// The public link is built from the job id and slug.
			job.setValue("original_url", "https://www.itjobs.pt/oferta/"+job.getValue("jobkey") +"/" + s );
		}


		return job;
	}
	@Override
	public Job loadAdditive(Job j){
		Maps mapInst = Maps.getInstance();
		mapInst.enrichMapDataWithLocList(j);
		return j;
	}

	@Override
	public Map<String,String> getKeysMap(){
		return mapKeys;
	}


	@Override
	protected void buildLocationMapAndList(){
		// fixed list of location ids and names
		List<String> list = new ArrayList<>();
		// The first entry has no id and serves as the blank choice.
		list.add("/ ");
		list.add("1/Aveiro");
		list.add("2/A\u00e7ores");
		list.add("3/Beja");
		list.add("4/Braga");
		list.add("5/Bragan\u00e7a");
		list.add("6/Castelo Branco");
		list.add("8/Coimbra");
		list.add("9/Faro");
		list.add("10/\u00c9vora");
		list.add("11/Guarda");
		list.add("12/Portalegre");
		list.add("13/Leiria");
		list.add("14/Lisboa");
		list.add("15/Madeira");
		list.add("16/Viseu");
		list.add("17/Set\u00fabal");
		list.add("18/Porto");
		list.add("20/Santar\u00e9m");
		list.add("22/Viana do Castelo");
		list.add("21/Vila Real");
		list.add("29/Internacional");


		sortedLocationsList = list.toArray(new String[list.size()]);
		// The map is cleared first so a rebuild leaves no entries from an earlier fill. Each entry
		// is split into id and name.
		mapLocation.clear();
		for( String s: list){
			String[] ss = s.split("/");
			mapLocation.put(ss[0], ss[1]);
		}
	}

}
