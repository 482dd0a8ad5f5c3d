/*
 * Queries a project search API by POSTing a JSON body instead of passing query-string parameters.
 * buildRequestUrl only picks the endpoint path from the employment type and removes that key from
 * params. readResponse then does its own fetch: it POSTs the body built by getPostParams with a
 * JSON content-type header, parses the total and the project array, maps each item through
 * addDataToJob and trims the result to the visible window. loadAdditive passes each job to Maps
 * for enrichment.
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

public class Gulp extends SourceJSON{

	/**
	 * Besides parameter names, mapKeys holds the path segment for each employment value: freelance
	 * maps to "" and permanent to "jobs/". mapHeader is sent with every POST.
	 */
	private static final Map<String, String>
	  mapKeys = new HashMap<String, String>(),
	  mapHeader = new HashMap<String, String>();
	static{
	  mapKeys.put("query", "query");
	  mapKeys.put("location", "cities");
	  mapKeys.put("radius", "radius");
	  mapKeys.put("employment", "employment");
	  mapKeys.put("freelance", "");
	  mapKeys.put("permanent", "jobs/");

	  mapHeader.put("Content-Type", "application/json;charset=utf-8");  
	}



  public Gulp(){
    // buildRequestUrl fills in [EEE]: freelance gives ".../projects/search" and permanent gives
    // ".../projects/jobs/search".
    urlSearch = "https://www.gulp.de/gulp2/rest/internal/projects/[EEE]search";
    logoid = R.drawable.logo_gulp;
    flagid = R.drawable.flag_de;
    name = "GULP";
    homeCountry="de;at;ch";
    zoom = 8;
    priority = 3;
    // The same 30 is sent as the limit in the POST body.
    origPageResults = 30;
    host = "https://www.gulp.de/";
    testQuery = "Java";
    testLocation = "Berlin";
  	keyTotal = "totalCount";
    keyItems = "projects";
  }
  
	@Override
	protected String buildRequestUrl(final Map<String, String> params, final String encoding){
    // When ONLY_FREELANCE is set, the caller's employment value is ignored. A missing or empty
    // value falls back to permanent.
    String token = !ONLY_FREELANCE ? params.get("employment") : "freelance";
    if(token == null || token.isEmpty()){
    	token= "permanent";
    }
	  token = mapKeys.get(token);
	  // Removes the key from the caller's own map. The returned URL carries no query parameters
	  // and ignores the encoding, because the search terms travel in the POST body.
	  params.remove("employment");
	  return urlSearch.replace("[EEE]", token);
	}

	
	@Override
	public Response readResponse(final Map<String, String> params){

	  String location = buildRequestUrl(params, "UTF-8");
	  String content = UrlContent.getInstance().readContentFromPostJsonUrl(location, getPostParams(params), mapHeader);

	  if(content == null || content.isEmpty()){
	    return null; 
	  }
	  
	  JSONObject rootjson;
	  Response response = null;
	  try {
		    rootjson = new JSONObject(content);

		    int totalResults = getTotalResults(rootjson);
		    JSONArray resultsjson = null;
		    // The array is looked up only when the total is positive, so a zero total gives an
		    // empty Response.
		    if(totalResults > 0){
		      resultsjson = JsonHelp.getDeepJSONArray(rootjson, keyItems);
		    }

		  	response = new Response(totalResults);
		  	if(resultsjson != null){
		      for(int i=0; i< resultsjson.length(); i++){
		      	JSONObject jobjson = resultsjson.getJSONObject(i);
		      	Job job = addDataToJob(new Job(), jobjson);
		      	if(job == null){
		      		continue;
		      	}
		      	response.addItem(job);
		      }      
		    }

		  } catch (Exception e) {
		  	e.printStackTrace();
		  }

	  // jobs read before a failure are still returned
	  if(response == null){
	    return null;
	  }
	  int start = getStart(params.get("position"));
	  return response.filter(start, showPageResults);
	}

	
  @Override
  protected Job addDataToJob(final Job job, final JSONObject jobjson) throws JSONException{
    // The id is stored under "id" here, not under "jobkey" as in the other JSON sources.
    setAttribute(job, jobjson, "id");
    String tmpString = Helps.stripAllHtml(jobjson.optString("title"));
    job.setValue("title", tmpString);						
    
    tmpString = jobjson.optString("location");
    if(!tmpString.isEmpty()){
			job.setValue("location", tmpString);
			// loc1 is written here only for locations longer than two characters.
			if(tmpString.length()>2){
				job.setValue("loc1", tmpString);				
			}
    }
    setAttribute(job, jobjson, "location");
    setAttribute(job, jobjson, "loc1", "location");
    setAttribute(job, jobjson, "age", "startDate");
    String tmpFullLink = JsonHelp.getAttribute(jobjson, "url");

    job.setValue("original_url", tmpFullLink);
    job.setValue("apply", tmpFullLink);
    job.setValue("detail_url", tmpFullLink);
    
    setAttribute(job, jobjson, "company", "companyName");
    setAttribute(job, jobjson, "image", "companyLogoUrl");
    // A publication date longer than 10 characters keeps its first 10. Otherwise the startDate
    // value is used instead.
    String age =jobjson.optString("originalPublicationDate"); 
    if(age.length() > 10){
      age = age.substring(0, 10);
    } else{
    	age = jobjson.optString("startDate");
    }
    job.setValue("age", age);
    setAttribute(job, jobjson, "employment", "type");

   String desc= Helps.stripAllHtml(jobjson.optString("description"));
   job.setValue("overview",desc );
    // Runs of blank lines are collapsed before the break tags go in: "a\n\n\n\nb" becomes
    // "a\n\nb", then "a\nb", and finally "a<br/>b".
    StringBuilder sb = new StringBuilder(desc.replace("\n\n\n", "\n").replace("\n\n", "\n").replace("\n", "<br/>"));
    JSONArray attrArray = jobjson.optJSONArray("skills");
    // Each skill becomes a "- " line under a bold heading, and newlines inside a skill are turned
    // into <br/>.
    if(attrArray != null && attrArray.length()>0){
    	sb.append("<br/><b>Skills:</b>");
    	for(int i=0; i< attrArray.length(); i++ ){
    		sb.append("<br/>- ").append(attrArray.optString(i).replace("\n", "<br/>"));
    	}
    }
    job.setValue("html_desc", sb.toString());
    
	  return job;  	
  }
  
 
  @Override
  public Job loadAdditive(Job job){
    Maps.getInstance().enrichMapDataWithLocList(job);
    return job;
  } 
  
  @Override
  public Map<String, String> getKeysMap(){
    return mapKeys;
  }
  
  /**
   * Builds the JSON by hand. quote escapes the query and location, but radius is appended raw and
   * is sent only together with a location. For example:
   * {"query":"java","cities":[{"name":"Berlin","radius":50}],"limit":30,"page":0}.
   */
  private String getPostParams(final Map<String, String> params){
  	String inputtmp = params.get("query");
  	String text = "\"query\":"+JSONObject.quote(inputtmp == null ? "" : inputtmp);
  	StringBuilder sb = new StringBuilder("{"+text);
  	inputtmp = params.get("location");
  	if(inputtmp != null){
  		sb.append(",\"cities\":[{\"name\":"+JSONObject.quote(inputtmp));
    	inputtmp = params.get("radius");
    	if(inputtmp != null){
    		sb.append(",\"radius\":").append(inputtmp);
    	}
  		sb.append("}]");
  	}
  	// The page sent is one less than the value getOrigPage returns.
  	sb.append(",\"limit\":").append(origPageResults).append(",\"page\":")
  		.append(getOrigPage(params.get("position"))-1).append("}");
  	return sb.toString();
  }

}
