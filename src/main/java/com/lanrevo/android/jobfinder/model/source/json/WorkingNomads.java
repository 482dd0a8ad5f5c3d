/*
 * Adapts a job search endpoint whose _search, _source and hits keys follow Elasticsearch
 * conventions to the app's generic JSON source. buildRequestUrl turns the app's location, query
 * and employment parameters into a query-string expression in q, plus a from offset over pages of
 * 30 results. readResponse lets the parent class parse the hits and then narrows them with filter.
 * addDataToJob copies each hit's _id and _source fields into a Job, and loadAdditive later fetches
 * the job page itself to replace html_desc. Request building and parsing share the static maps and
 * the category list built in buildLocationMapAndList.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Working Nomads source
 */
public class WorkingNomads extends SourceJSON {

    /**
     * Serves two roles: it turns app parameter names into index field names, and getKeysMap
     * returns it for that. It also turns employment choices into the position_type codes used in
     * buildRequestUrl, where contract and freelance both map to "fr".
     */
    private static final Map<String, String> mapKeys = new HashMap<String, String>();
    /**
     * Reverse lookup from position_type codes to display labels in addDataToJob; a code not listed
     * here yields null for employment.
     */
    private static final Map<String, String> mapEmployment = new HashMap<String, String>();
    static {
        mapKeys.put("query", "tags"); // general query
        mapKeys.put("location_id", "category_name.raw"); // location is in fact category
        mapKeys.put("employment", "position_type");
        mapKeys.put("fulltime", "ft");
        mapKeys.put("contract", "fr");
        mapKeys.put("freelance", "fr");
        mapKeys.put("parttime", "pt");

        mapEmployment.put("ft", "Full-Time");
        mapEmployment.put("pt", "Part-Time");
        mapEmployment.put("fr", "Contract");
    }

    public WorkingNomads() {

        // Also used as the size parameter of urlSearch, so it must be set before that string is
        // built below, and it is the step for the from offset.
        origPageResults = 30;

    	// Sort by premium, then sort by posting date
    	urlSearch = "https://www.workingnomads.com/jobsapi/_search?track_total_hits=true&sort=premium:desc,pub_date:desc&_source=company,company_slug,category_name,locations,location_base,salary_range,salary_range_short,number_of_applicants,instructions,id,external_id,slug,title,pub_date,tags,source,apply_option,apply_email,apply_url,premium,expired,use_ats,position_type" + "&size=" + origPageResults ;
        
        logoid = R.drawable.logo_workingnomads;
        flagid = R.drawable.empty;
        name = "Working Nomads";
        zoom = 8;
        priority = 1;
        host = "https://www.workingnomads.com/";
        
        keyInner = "hits";
        keyTotal = "total.value";
        keyItems = "hits";
        searchFragmentLayouts = new int[]{2, 1};
        detailsFragmentNames = detailsOverviewFragmentNames;
    }

    @Override
    protected String buildRequestUrl(Map<String, String> params, String encoding) {
    	
        // Collects clauses joined with " AND "; each later clause checks the length so no leading
        // AND appears. With location "design", query "Java" and employment "fulltime" the result
        // is (category_name.raw:"Design") AND (all_tags:"java" OR tags:"java") AND
        // (position_type:"ft").
        StringBuilder paramString = new StringBuilder(); //q=
        
		String sLoc = params.get("location_id");
		if (sLoc != null && !sLoc.isEmpty()) {
			// The filter uses the category's display name, not its id; an id missing from
			// mapLocation adds no clause.
			String sLocName = mapLocation.get(sLoc);
			if (sLocName != null) {
				paramString.append("(category_name.raw:\"").append(sLocName).append("\")");
			}
		}

        String sQuery = params.get("query");

        if (sQuery != null && !sQuery.isEmpty()) {
        	
        	sQuery = sQuery.toLowerCase();
        	
            if (paramString.length() > 0) {
                paramString.append(" AND ");
            }
            
            paramString.append("(all_tags:\"").append(sQuery).append("\" OR tags:\"").append(sQuery).append("\")");
        }
        
		String sEmp = params.get("employment");
		if (sEmp != null && !sEmp.isEmpty()) {
			// An employment value with no code in mapKeys adds no clause.
			String sEmpVal = mapKeys.get(sEmp);

			if (sEmpVal != null) {
	            if (paramString.length() > 0) {
	                paramString.append(" AND ");
	            }
				paramString.append("(position_type:\"").append(sEmpVal).append("\")");
			}
		}

        StringBuilder url = new StringBuilder(urlSearch);
        // Without any clause the q parameter is left out, so the search is limited only by the
        // fixed sort and size.
        if (paramString.length() > 0) {
            url.append("&q=").append(paramString);
        }

        int iPage = getOrigPage(params.get("position"));
        // Turns the page into a hit offset: page 1 gives from=0, and page 3 gives
        // from=(3-1)*30=60.
        url.append("&from=").append((iPage -1) * origPageResults );

        return url.toString();
    }
    
    @Override
    public Response readResponse(Map<String, String> params) {
        Response response = super.readResponse(params);
        if (response == null) {
            return null;
        }
        // The parent's result for one server page is passed to filter with the start derived from
        // position and with showPageResults.
        return response.filter(getStart(params.get("position")), showPageResults);
    }
    
    @Override
    protected Job addDataToJob(Job job, JSONObject item) throws JSONException {
        // all params are inside "_source" key
    	setAttribute(job, item, "jobkey", "_id");

        JSONObject jobdata = item.optJSONObject("_source");

        // A hit without _source keeps only its jobkey.
        if (jobdata == null) { return job; }

        setAttribute(job, jobdata, "title");
        setAttribute(job, jobdata, "overview", "title");
        setAttribute(job, jobdata, "html_desc", "title");

        String slug = jobdata.optString("slug");
        // host already ends with a slash, so only jobs/ and the slug are appended; the same URL
        // serves as original and detail URL and is what loadAdditive fetches.
        String url = this.host + "jobs/" + slug;
        job.setValue("original_url", url);
        job.setValue("detail_url", url);
        
        setAttribute(job, jobdata, "company");

        String htmlDesc = jobdata.optString("description");
        // the description replaces the overview and html_desc set from the title
        job.setValue("overview", Helps.stripAllHtml(htmlDesc));
        job.setValue("html_desc", htmlDesc);

        String sPubDate = jobdata.optString("pub_date");
        // Keeps the first ten characters, the date part of a longer timestamp; a value of ten
        // characters or fewer leaves age unset.
        if (sPubDate.length() > 10) {
            job.setValue("age", sPubDate.substring(0,10)); // date part only
        }

        JSONArray arrTags = jobdata.optJSONArray("tags");
        if (arrTags != null) {
            StringBuilder sb = new StringBuilder();
            
            // Each tag becomes " [tag]", so ["java","remote"] gives " [java] [remote]" with a
            // leading space.
            for (int i = 0; i < arrTags.length(); i++) {
            	String sOneTag = arrTags.optString(i);
            	sb.append(" [" + sOneTag + "]");
            }

            job.setValue("tags", sb.toString());
        }

        String empl = jobdata.optString("position_type");
        job.setValue("employment", mapEmployment.get(empl));
        
        String educ = jobdata.optString("category_name"); // category is stored as education
        job.setValue("education", educ);

        String loc = jobdata.optString("location_base");
        job.setValue("location", loc);
        
        String appl = jobdata.optString("apply_url");
        if (appl != null) {
            job.setValue("apply", appl);
        }
        
        String sal = jobdata.optString("salary_range");
        if (sal != null) {
            job.setValue("salary", sal);
        }
        
        return job;
    }
    
    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

    @Override
    public Job loadAdditive(Job job) {
        String detailUrl = job.getValue("original_url");
        if (detailUrl == null) {
            return job;
        }

        // Fetches the job page given by original_url; a failed read leaves the job as the search
        // hit built it.
        String json = UrlContent.getInstance().readContent(detailUrl);
        if (json == null) {
            return job;
        }

        // Takes the text between the jobDescription paragraph marker and the next "<div" and
        // overwrites the html_desc set from the search hit.
        String additive = Helps.getSubstring(json, "<p class=\"jobDescription\" >", "<div");
        job.setValue("html_desc", additive);

        return job;
    }
    
    // location entries are "id/display name"
    @Override
    protected void buildLocationMapAndList() {
		List<String> listLocations = new ArrayList<String>();

        // This entry has an empty id, which buildRequestUrl skips because it ignores empty
        // location_id values, so choosing it adds no category clause.
        listLocations.add("/     ");
        listLocations.add("development/Development");
        listLocations.add("management/Management");
        listLocations.add("marketing/Marketing");
        listLocations.add("sales/Sales");
        listLocations.add("system-administration/System Administration");
        listLocations.add("design/Design");
        listLocations.add("customer-success/Customer Success");
        listLocations.add("writing/Writing");
        listLocations.add("consulting/Consulting");
        listLocations.add("finance/Finance");
        listLocations.add("human-resources/Human Resources");
        listLocations.add("education/Education");
        listLocations.add("health-care/Health Care");
        listLocations.add("legal/Legal");

        sortedLocationsList = listLocations.toArray(new String[listLocations.size()]);
        
        mapLocation.clear();
        for (String areaItemTransf : listLocations) {
    		// split("/") puts the id in part[0] and the display name in part[1]; an entry like "/
    		// " yields an empty id.
    		String[] part = areaItemTransf.split("/");
            mapLocation.put(part[0], part[1]);
        }
    }

}
