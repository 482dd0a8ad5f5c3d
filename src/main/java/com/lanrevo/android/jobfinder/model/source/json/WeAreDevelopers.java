/*
 * Collects listings from a paged JSON API with GET requests, reading up to 20 pages of 400 items
 * into one Response before showing 6 per page. readResponse builds the URL through the superclass
 * and appends jobs_page for each page. Each job_ads item goes through addDataToJob, which also
 * builds a company detail URL as a fallback for original_url. loadAdditive later fetches
 * original_url and merges the page's JSON-LD posting data and map locations into the job.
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

/**
 * Source: WeAreDevelopers <br><br>
 *
 * HOST URL: https://www.wearedevelopers.com/ <br>
 * SEARCH URL: https://wad-api.wearedevelopers.com/api/v2/jobs?type=job-listing&per_page=[N] <br>
 * NOTES: <br>
 *  (1) Up to 20 result pages are requested for one search.<br>
 *  (2) Job details are read from the JSON-LD of the job page.<br>
 */
public class WeAreDevelopers extends SourceJSON {

    /**
     * Maps the app's parameter names to the API's query keys.
     */
    final private static Map<String, String> mapKeys = new HashMap<String, String>();
    static{
        mapKeys.put("query", "job_title");
        mapKeys.put("orderby", "orderBy");
        mapKeys.put("orderby_salary", "salary");
        mapKeys.put("date", "newest");
    }

    public WeAreDevelopers() {
        super();
        // Set before urlSearch, because the URL includes it as per_page.
        origPageResults = 400;
        urlSearch = "https://wad-api.wearedevelopers.com/api/v2/jobs?type=job-listing&per_page=" + origPageResults;
        logoid = R.drawable.logo_wearedevelopers;
        flagid = R.drawable.empty;
        name = "We Are Developers";
        zoom = 8;
        priority = 1;
        showPageResults = 6;
        host = "https://www.wearedevelopers.com/";
        testQuery = "Java";
        testLocation = "Frankfurt";
    }

    @Override
    public Response readResponse(Map<String, String> params) {
        final Response response = new Response(0); // no result set
        final String urlRequest = buildRequestUrl(params, "UTF-8");
        final int limit = 20;
        // Pages are numbered from 1. The loop stops on a null or non-JSON body, on any exception,
        // or when pagination.job_listings_page is "1"; pages read before the stop are kept.
        for(int pn = 1; pn <= limit; pn++){
            try {
                String postdata = UrlContent.getInstance().readContent(urlRequest+ "&jobs_page=" + pn);
                if(postdata==null || postdata.startsWith("{")==false){
                    break;
                }
                final JSONObject jdata = new JSONObject(postdata);
                final JSONArray jlist = jdata.optJSONArray("job_ads");
                if( jlist!=null ){
                    for(int i=0; i<jlist.length(); i++){
                        final JSONObject jitem = jlist.getJSONObject(i);
                        final Job item = new Job();
                        // Only items for which addDataToJob returns a non-null Job are added.
                        if(addDataToJob(item, jitem)!=null){
                            response.addItem(item);
                        }
                    }
                }
                if("1".equals(JsonHelp.getAttribute(jdata, "pagination.job_listings_page"))){
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        // The total is the number of items collected, not a server count, so it is at most 20 ×
        // 400 = 8000.
        response.setTotalItems(response.getItemlist().size());
        return response.filter(getStart(params.get("position")), showPageResults);
    }

    /**
     * benefits fills both overview and html_desc. company is read first from company_name and
     * again from the nested company.name.
     */
    @Override
    protected Job addDataToJob(Job job, JSONObject jitem) throws JSONException {
        setAttribute(job, jitem, "jobkey", "id");
        setAttribute(job, jitem, "title");
        setAttribute(job, jitem, "overview", "benefits");
        setAttribute(job, jitem, "html_desc", "benefits");
        setAttribute(job, jitem, "company", "company_name");
        setAttribute(job, jitem, "location");
        setAttribute(job, jitem, "thumbnail", "logo_url");
        setAttribute(job, jitem, "image", "logo_url");
        
        // When job_url is empty, original_url is built from the urlDetails template by replacing
        // [NNN], [CCC], [III] and [SSS] with company_id, company_slug, id and slug.
        final String jobUrl = jitem.optString("job_url");
        if(jobUrl.isEmpty()){
	        job.setValue( "original_url", urlDetails.replace( "[NNN]", jitem.optString("company_id"))
	        			.replace("[CCC]", jitem.optString("company_slug"))
	        			.replace("[III]", jitem.optString("id"))
	        			.replace("[SSS]", jitem.optString("slug")) );

        }else{
        	job.setValue( "original_url", jobUrl );
	    }
        // details_url is built from nested company.id and company.slug plus id and job_slug.
        // setValueIfEmpty uses it as original_url only when the earlier step left that field
        // empty.
        final StringBuilder durl = new StringBuilder("https://www.wearedevelopers.com/en/companies/");
        durl.append(JsonHelp.getAttribute(jitem, "company.id")).append("/").append(JsonHelp.getAttribute(jitem, "company.slug"));
        durl.append("/").append(jitem.optString("id")).append("/").append(jitem.optString("job_slug"));
        job.setValue("details_url", durl.toString());
        job.setValueIfEmpty("original_url", durl.toString());
        setAttribute(job, jitem, "company", "company.name");

        final String salaryValue = jitem.optString("salary_string");
        // A salary_string of "N/A" is not stored.
        if(! "N/A".equals(salaryValue) ){
        	job.setValue("salary", salaryValue);
        }
        // Each city becomes loc1…locN, and location joins them with "; ". Two cities give loc1,
        // loc2 and "A; B". A single city still keeps loc1.
        final StringBuilder location = new StringBuilder();
        final JSONArray jcities = jitem.optJSONArray("cities");
        if(jcities != null){
        	for(int i=0; i<jcities.length(); i++){
        		if(location.length()>0){
        			location.append("; ");
	            }
        		final String sloc = jcities.optJSONObject(i).optString("as_string");
        		job.setValue("loc"+(i + 1), sloc);
        		location.append(sloc);
        	}
            job.setValue("location", location.toString() );
        }
        return job;
    }

    /**
     * Returns the job unchanged when the page can't be read, in which case no map enrichment
     * happens.
     */
    @Override
    public Job loadAdditive(Job job){
        String dataurl = job.getValue("original_url");
        
        final String sdata = UrlContent.getInstance().readContent(dataurl);
        if(sdata == null){
        	return job;
        }
        // The match starts at the type attribute, so other attributes may come before it in the
        // script tag.
        final String json = Helps.getSubstring(sdata, " type=\"application/ld+json\">", "</script>");
        JsonHelp.addFromJobPosting(job, json);
        
        Maps.getInstance().enrichMapDataWithLocList(job);
        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }
}
