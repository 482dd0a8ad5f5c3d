/*
 * Fetches US job ads from a JSON API through GET and maps each ad onto a Job. The base URL carries
 * a fixed limit of 30, the inherited buildRequestUrl appends parameters translated through
 * mapKeys, and this class adds a start offset computed from the page. readResponse parses the
 * reply, walks the "jobAds" object key by key, converts each value with addDataToJob, then cuts
 * the result to the requested window. loadAdditive adds map data restricted to the US.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Maps;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Jobs2CareersUS extends SourceJSON {
    private static final Map<String, String>mapKeys = new HashMap<String, String>();
    private static final Map<String, String>mapEmployment = new HashMap<String, String>();
    private static final Map<String, String>mapEducation = new HashMap<String, String>();
    private static final Map<String, String>mapExperience = new HashMap<String, String>();
    static {
        mapKeys.put("query", "q");
        mapKeys.put("location", "l");
        mapKeys.put("radius", "distance");
        mapKeys.put("employment", "jobtype");
        // Employment choices are sent as numeric codes in the jobtype parameter.
        mapKeys.put("fulltime", "1");
        mapKeys.put("parttime", "2");
        mapKeys.put("temporary", "4");

        mapKeys.put("orderby", "sort");
        mapKeys.put("relevance", "relevance");
        mapKeys.put("date", "date");

        mapEmployment.put("1", "fulltime");
        mapEmployment.put("2", "PARAM_EMPLOYMENT_PARTTIME");
        mapEmployment.put("4", "hourly");

        mapEducation.put("2", "High School");
        mapEducation.put("5", "College");
        mapEducation.put("6", "Postgraduate");
        mapEducation.put("8", "Vocational");

        mapExperience.put("4", "Manager");
        mapExperience.put("2", "Entry Level");
        mapExperience.put("3", "Senior Level");
    }

    public Jobs2CareersUS() {
        super();
        origPageResults = 30;
        // The limit is fixed in the URL and matches origPageResults; the offset is added per
        // request in buildRequestUrl.
        urlSearch = "https://j2cweb-backend-prod.jobs2careers.com/api/v1/jobAds/result?limit=" + origPageResults;
        logoid = R.drawable.logo_jobs2careers;
        flagid = R.drawable.flag_us;
        name = "Jobs2Careers US";
        homeCountry = "us";
        zoom = 10;
        priority = 3;
        host = "https://www.jobs2careers.com/";
        testQuery = "Java Web";
        testLocation = "Washington";
        keyTotal = "total";
    }

    @Override
    protected String buildRequestUrl(Map<String, String> params, String encoding) {
        StringBuilder request = new StringBuilder(super.buildRequestUrl(params, encoding));
        // Pages are treated as 1-based: a position on page 3 gives (3 - 1) * 30 = 60, so
        // "&start=60" is appended.
        int pos = (getOrigPage(params.get("position")) - 1) * origPageResults;
        request.append("&start=").append(pos);
        return request.toString();
    }

    @Override
    public Response readResponse(Map<String, String> params) {
        String cont = readContent(params);
        Response results = null;
        // Only a reply starting with "{" is parsed; anything else, including null, yields null.
        if (cont != null && cont.startsWith("{")) {
            try {
                JSONObject rootJson = new JSONObject(cont);
                int totalResults = getTotalResults(rootJson);
                results = new Response(totalResults);
                // jobAds is an object keyed by ad rather than an array, so its keys are iterated;
                // order follows the JSONObject's iteration.
                JSONObject jobAds = rootJson.optJSONObject("jobAds");
                if (jobAds != null) {
                    Iterator<String> keys = jobAds.keys();
                    while (keys.hasNext()) {
                        JSONObject itemJSON = jobAds.optJSONObject(keys.next());
                        Job item = addDataToJob(new Job(), itemJSON);
                        if (item != null) {
                            results.addItem(item);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (results == null)
            return null;
        return results.filter(getStart(params.get("position")), showPageResults);
    }

    @Override
    protected Job addDataToJob(Job job, JSONObject item) throws JSONException {
        setAttribute(job, item, "jobkey", "id");
        setAttribute(job, item, "title");
        String date = item.optString("datePosted");
        // optString yields "" for a missing field, so the length check needs no null test; longer
        // values are cut to ten characters.
        job.setValue("age", (date.length() > 10 ? date.substring(0, 10) : date));
        setAttribute(job, item, "original_url", "link");
        setAttribute(job, item, "detail_url", "link");
        setAttribute(job, item, "company", "companyName");
        setAttribute(job, item, "location", "cityState");
        setAttribute(job, item, "overview", "description");
        setAttribute(job, item, "html_desc", "description");
        setAttribute(job, item, "thumbnail", "imageUrl");
        setAttribute(job, item, "image", "imageUrl");
        // The dotted path form is used to reach the label of the first entry in the salary and
        // work-type arrays.
        setAttribute(job, item, "salary", "salaryDetails.0.label");
        setAttribute(job, item, "employment", "workTypeDetails.0.label");
        return job;
    }

    @Override
    public Job loadAdditive(Job item) {
        // Map enrichment from the job's locations, limited to "US".
        Maps.getInstance().enrichMapDataWithLocList(item, "US");
        return item;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }
}
