/*
 * Turns a JSON job-search API into app Job records through the shared SourceJSON flow. The
 * constructor puts partner credentials, the client IP and the page size of 30 into the search URL,
 * and names the JSON keys for the listings and the total count. buildRequestUrl adds the remote
 * page number derived from the app's position. readResponse cuts the superclass Response down to
 * the visible window. addDataToJob maps each listing onto Job fields, building the links, a salary
 * range and an HTML summary; loadAdditive adds nothing.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.JsonHelp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Glassdoor extends SourceJSON{

	/**
	 * IPADDRESS is computed once, when the class loads, so every instance puts the same address
	 * into its search URL; the III marker in urlOriginal is replaced by a listing id in
	 * addDataToJob.
	 */
	private static final String 
	    API_KEY = "YOUR_API_KEY",
	    API_PARTNER_ID = "YOUR_PARTNER_ID",
	    urlOriginal = "https://www.glassdoor.com/partner/jobListing.htm?jobListingId=III",
	    IPADDRESS = Helps.getIPAddress();
	
	/**
	 * Only query and location are translated into request keys here; any other app parameter has
	 * no entry in this map.
	 */
	private static final Map<String, String>
	  mapKeys = new HashMap<String, String>();
	static{
	  mapKeys.put("query", "q");		//SEARCH
	  mapKeys.put("location", "l");		//SEARCH
	}


	public Glassdoor(){
	  // Must be set before urlSearch is built, because its value is concatenated into the ps=
	  // parameter; assigning it later would leave the inherited value in the URL.
	  origPageResults = 30;
		urlSearch = "https://api.glassdoor.com/api/api.htm?t.p="+API_PARTNER_ID+
		  "&t.k="+API_KEY+"&userip="+IPADDRESS+"&useragent=&format=json&v=1.1&action=jobs&ps="+origPageResults;
		urlDetails= "https://www.glassdoor.com/Job/json/details.htm?jobListingId=III";
		logoid = R.drawable.logo_glassdoor;
		flagid = R.drawable.empty;
		name = "Glassdoor";
		// Each fetched page of 30 items is narrowed to 6 for display in readResponse.
		showPageResults = 6;
		zoom = 10;
		priority = 1;
		host = "https://www.glassdoor.com";
		testQuery="Java";
    testLocation = "Washington";
    keyInner = "response";
    keyItems = "jobListings";
    keyTotal = "totalRecordCount";
	}
	
	@Override
	protected String buildRequestUrl(final Map<String, String> params, final String encoding){
    // Builds on the superclass URL and appends the remote page number, which getOrigPage derives
    // from the app's position parameter.
    StringBuilder sb = new StringBuilder(super.buildRequestUrl(params, encoding));
	  int posValue = getOrigPage(params.get("position"));
    sb.append("&p="+posValue);
	  return sb.toString();
	}
	
	@Override
	public Response readResponse(final Map<String, String> params){
	  Response response = super.readResponse(params);
	  if(response == null){
	    return null;
	  }
	  // getStart turns the same position into an offset, and filter keeps showPageResults items
	  // from there.
	  int start = getStart(params.get("position"));
	  return response.filter(start, showPageResults);
	}
	
	
  @Override
  protected Job addDataToJob(Job job, JSONObject jobjson) throws JSONException{
    // Calls run in order, so a key assigned twice (title, overview, html_desc) ends up with
    // whatever the later call sets; overview and html_desc are set again further down.
    setAttribute(job, jobjson, "jobkey", "jobListingId");
    setAttribute(job, jobjson, "title", "jobTitle");
    setAttribute(job, jobjson, "title", "normalizedJobTitle");
    setAttribute(job, jobjson, "overview", "normalizedJobTitle");
    setAttribute(job, jobjson, "html_desc", "normalizedJobTitle");
    setAttribute(job, jobjson, "company", "employer.name");
    setAttribute(job, jobjson, "location", "location");
    setAttribute(job, jobjson, "thumbnail", "squareLogo");

    // optString returns an empty string for a missing field, so the cut is skipped; any value
    // longer than 16 characters keeps only its first 16.
    String age =jobjson.optString("discoveryDate"); 
    if(age.length() > 16){
      age = age.substring(0, 16);
    }
    job.setValue("age", age);

    String desc = jobjson.optString("descriptionFragment");
    // A fragment that is only the ellipsis entity carries no text and leaves the earlier values in
    // place; otherwise overview gets a plain-text copy and html_desc keeps the markup.
    if(!"&hellip;".equals(desc)){
      job.setValue("overview", Helps.stripHtmlEntities(Helps.stripAllHtml(desc)));
      job.setValue("html_desc", desc);
    }
    
    // A relative jobViewUrl is prefixed with host; when it is empty the link is built from the
    // listing id instead. The same link serves as both original and detail URL.
    String tmpFullLink = jobjson.optString("jobViewUrl");
    if(tmpFullLink.isEmpty()){
       tmpFullLink = urlOriginal.replace("III", jobjson.optString("jobListingId"));
    } else{
      tmpFullLink = host + tmpFullLink; 
    }
    job.setValue("original_url",tmpFullLink);
    job.setValue("detail_url", tmpFullLink);

    // Salary is written only when the 10th percentile exists: 40000 and 70000 give "40000-70000",
    // followed by a space and the pay period when one is present.
    String tmpstring = JsonHelp.getAttribute(jobjson, "salaryEstimate.salary_percentile_10");
    if(tmpstring != null && !tmpstring.isEmpty()){
      StringBuilder sb = new StringBuilder(tmpstring);
      tmpstring = JsonHelp.getAttribute(jobjson, "salaryEstimate.salary_percentile_90");
      if(tmpstring !=null && !tmpstring.isEmpty()){
        sb.append("-").append(tmpstring);
      }
      tmpstring = JsonHelp.getAttribute(jobjson, "salaryEstimate.payPeriod");
      if(tmpstring !=null && !tmpstring.isEmpty()){
        sb.append(" ").append(tmpstring);
      }
      job.setValue("salary", sb.toString());
    }

    // The summary is title plus " in " and the location, for example "Dev in Berlin<br/>Employer:
    // X". It replaces overview and html_desc only when a company was set above.
    tmpstring = jobjson.optString("jobTitle");
    StringBuilder sb = new StringBuilder(tmpstring);
    tmpstring = jobjson.optString("location");
    if(!tmpstring.isEmpty()){
      sb.append(" in ").append(tmpstring);
    }
    tmpstring = job.getValue("company");
    if(tmpstring != null && !tmpstring.isEmpty()){
      sb.append("<br/>").append("Employer: ").append(tmpstring);
      tmpstring = JsonHelp.getAttribute(jobjson, "employer.showRating");
      // The rating line is added only when showRating reads exactly "true", and it takes the form
      // "Rating: r of n".
      if("true".equals(tmpstring)){
        sb.append("<br/>").append("Rating: ").append(JsonHelp.getAttribute(jobjson, "employer.rating"))
          .append(" of ").append(JsonHelp.getAttribute(jobjson, "employer.numberOfRatings"));
      }
      tmpstring = sb.toString();
      job.setValue("overview", tmpstring);
      job.setValue("html_desc", tmpstring);
    }

    return job;
  }

  @Override
  public Map<String, String> getKeysMap(){
    return mapKeys;
  }
  
  @Override
  public Job loadAdditive(Job job){
    return job;
  }


}
