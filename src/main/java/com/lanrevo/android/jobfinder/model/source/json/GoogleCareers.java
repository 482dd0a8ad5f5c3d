/*
 * Maps a JSON careers search API onto app Job records through the SourceJSON flow. buildRequestUrl
 * adds a page number, and readResponse narrows the fetched 20 items to a 5-item window.
 * addDataToJob strips the id down to a job key. It joins four text fields into the description,
 * builds the detail and public links from that key, and turns the locations array into numbered
 * loc, lat and lng values. loadAdditive then hands the job to Maps for map enrichment.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleCareers extends SourceJSON{

	/**
	 * The map holds parameter names (query→q, employment→employment_type) as well as value
	 * translations (fulltime→FULL_TIME, internship→INTERN); date and relevance map to themselves.
	 */
	private static final Map<String, String>
	  mapKeys = new HashMap<String, String>();
	static{
	  mapKeys.put("query", "q");							//SEARCH
    mapKeys.put("location", "location");    //SEARCH
	  mapKeys.put("orderby", "sort_by");	    //SEARCH
	  mapKeys.put("date", "date");	    //SEARCH
	  mapKeys.put("relevance", "relevance");	//SEARCH
	  mapKeys.put("employment", "employment_type"); //SEARCH
    mapKeys.put("fulltime", "FULL_TIME"); //SEARCH
    mapKeys.put("parttime", "PART_TIME"); //SEARCH
    mapKeys.put("temporary", "TEMPORARY"); //SEARCH
    mapKeys.put("internship", "INTERN");  //SEARCH
    mapKeys.put("radius", "distance");    //SEARCH
	}


	public GoogleCareers(){
		urlSearch = "https://careers.google.com/api/v3/search/"; 
		urlDetails = "https://careers.google.com/api/v3/get/?job_name=jobs/";
		logoid = R.drawable.logo_googlecareers;
		flagid = R.drawable.flag_us;
		name = "Google Careers";
		homeCountry = "us";
		zoom = 12;
		priority = 3;
		// One fetched page of 20 is shown five items at a time through filter in readResponse.
		origPageResults = 20;
		showPageResults = 5;
		host = "https://careers.google.com";
		testLocation = "San Francisco";
		keyItems = "jobs";
		keyTotal = "count";
	}
	
	@Override
	protected String buildRequestUrl(final Map<String, String> params, final String encoding){
    StringBuilder sb = new StringBuilder(super.buildRequestUrl(params, encoding));
	  // The remote page comes from getOrigPage applied to the app's position and is appended as
	  // &page=.
	  int posValue = getOrigPage(params.get("position"));
    sb.append("&page="+posValue);
	  return sb.toString();
	}
	
	@Override
	public Response readResponse(final Map<String, String> params){
	  Response response = super.readResponse(params);
	  if(response == null){
	    return null;
	  }
	  int start = getStart(params.get("position"));
	  return response.filter(start, showPageResults);
	}
	
	
  @Override
  protected Job addDataToJob(final Job job, final JSONObject jobjson) throws JSONException{
  	// A listing without an id is returned as a job with no fields set, so none of the steps below
  	// run for it.
  	String tmpJobkey = jobjson.optString("id");
  	if(tmpJobkey.isEmpty()){
  	  return job;
  	}
  	// Keeps the text after the first slash: "jobs/123" becomes "123". With no slash, indexOf gives
  	// -1, so +1 is 0 and the whole id is kept.
  	tmpJobkey = tmpJobkey.substring(tmpJobkey.indexOf("/")+1);
    job.setValue("jobkey", tmpJobkey);
    setAttribute(job, jobjson, "company", "company_name");

    // Joins description, summary, qualifications and responsibilities with <br/>. A missing
    // description therefore starts the text with "<br/>" before the summary.
    StringBuilder sb = new StringBuilder();
    String tmpstring = jobjson.optString("description");
    if(!tmpstring.isEmpty()){
      sb.append(tmpstring);
    }
    tmpstring = jobjson.optString("summary");
    if(!tmpstring.isEmpty()){
      sb.append("<br/>").append(tmpstring);
    }
    tmpstring = jobjson.optString("qualifications");
    if(!tmpstring.isEmpty()){
      sb.append("<br/>").append(tmpstring);
    }
    tmpstring = jobjson.optString("responsibilities");
    if(!tmpstring.isEmpty()){
      sb.append("<br/>").append(tmpstring);
    }
    tmpstring = sb.toString();
    // overview gets a tag-free copy, while html_desc keeps the markup.
    job.setValue("overview", Helps.stripAllHtml(tmpstring) );
    job.setValue("html_desc", tmpstring);
    
    setAttribute(job, jobjson, "title");
    // getStringFromList gives null when education_levels is absent, so the education value is set
    // to null in that case.
    job.setValue("education", getStringFromList(jobjson.optJSONArray("education_levels")) );
    
    // The value is cut to 16 characters and T becomes a space, so an ISO-8601 timestamp keeps its
    // date, hour and minute in "date hh:mm" form.
    String age =jobjson.optString("publish_date"); 
    if(age.length() > 16){
      age = age.substring(0, 16);
    }
    age = age.replace("T", " ");
    job.setValue("age", age);

    // Both links reuse the stripped key: the detail URL calls the get endpoint, and the original
    // URL points to the public results page.
    job.setValue("detail_url",urlDetails+tmpJobkey);
    job.setValue("original_url", "https://careers.google.com/jobs/results/"+tmpJobkey+"/");
    StringBuilder sb2 = null;
    JSONObject attrObject;
    
    // Numbering starts at 1, so the first location fills loc1, lat1 and lng1. The display names
    // are also joined with ",<br/>" into location.
    JSONArray attrArray = jobjson.optJSONArray( "locations");
    if(attrArray != null){
      sb2  = new StringBuilder();
      for(int i=0; i< attrArray.length(); i++){
        attrObject = attrArray.optJSONObject(i);
        if(sb2.length() > 0){
        	sb2.append(",<br/>");
        }
        sb2.append(attrObject.optString("display") );
        job.setValue("loc"+(i+1), attrObject.optString("display"));
        job.setValue("lat"+(i+1), attrObject.optString("lat"));
        job.setValue("lng"+(i+1), attrObject.optString("lon"));
      }
      job.setValue("location", sb2.toString());
    }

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
   * Joins the array items with ", ", giving null for a missing array and an empty string for an
   * empty one.
   */
  private static String getStringFromList(final JSONArray jsonList){
  	if(jsonList == null){
  		return null;
  	}
  	StringBuilder sb =  new StringBuilder();
  	for(int i=0; i< jsonList.length(); i++){
  		if(sb.length() > 0 ){
  			sb.append(", ");
  		}
  		sb.append(jsonList.optString(i));
  	}
  	return sb.toString();
  } 

}
