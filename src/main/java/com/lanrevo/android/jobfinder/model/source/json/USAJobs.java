/*
 * Turns USAJobs search results into Job objects. The constructor sets the search URL, page size,
 * display data and the JSON key names for the result wrapper, total count and item list.
 * readContent builds the URL through buildRequestUrl, which adds the page number, and fetches it
 * with the shared header map. addDataToJob then fills each Job from one result item. Both static
 * maps are shared by every instance.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * USA jobs source
 */
public class USAJobs extends SourceJSON {
    
    private static final String API_KEY = "YOUR_API_KEY";
    private static final String EMAIL = "YOUR_EMAIL";
    /**
     * Maps the app's search parameter names to this source's names; only "query" is mapped, and
     * getKeysMap hands out this same shared map.
     */
    private static final Map<String, String> mapKeys = new HashMap<String, String>();
    /**
     * Request headers that readContent sends with every search.
     */
    private static final Map<String, String> mapHeader = new HashMap<String, String>();
    static {
        mapKeys.put("query", "query");

        // the search API wants the registered e-mail as User-Agent and the key
        mapHeader.put("Host", "data.usajobs.gov");
        mapHeader.put("User-Agent", EMAIL);
        mapHeader.put("Authorization-Key", API_KEY);
    }

    public USAJobs() {
        
        // Asks for 6 results per page, the same number given to origPageResults below.
        urlSearch = "https://data.usajobs.gov/api/search?ResultsPerPage=6";

        logoid = R.drawable.logo_usajobs;
        flagid = R.drawable.flag_us;
        name = "USAJobs (US government's official website)";
        homeCountry = "us";
        isGovernment = true;
        
        zoom = 10;
        priority = 3;
        
        origPageResults = 6;
        
        host = "https://www.usajobs.gov/";
        
        testLocation = "New York";
        
        keyInner = "SearchResult";
        keyTotal = "SearchResultCountAll";
        keyItems = "SearchResultItems";
    }

    @Override
    protected String buildRequestUrl(Map<String, String> params, String encoding) {
        
        StringBuilder url = new StringBuilder(super.buildRequestUrl(params, encoding));
        
        // getOrigPage turns the app's "position" parameter into this source's page number. The URL
        // from the base builder already holds a '?', so the page is appended with '&'.
        int iPage = getOrigPage(params.get("position"));
        url.append("&page=").append(iPage);

        return url.toString();
    }

    @Override
    protected Job addDataToJob(Job job, JSONObject item) throws JSONException {
        // The job key sits on the outer item and every other field is under
        // MatchedObjectDescriptor. Without a descriptor, the job keeps only its key.
        setAttribute(job, item, "jobkey", "MatchedObjectId");

        JSONObject itemDetails = item.optJSONObject("MatchedObjectDescriptor");
        if (itemDetails != null) {
            setAttribute(job, itemDetails, "title", "PositionTitle");
            setAttribute(job, itemDetails, "company", "OrganizationName");
            
            StringBuilder sb = new StringBuilder();
            
            JSONArray posLoc = itemDetails.optJSONArray("PositionLocation");
            if (posLoc != null) {
            	
            	// Counts only the locations that got coordinates, and it is pre-incremented. With
            	// three locations where the second can't be placed, the keys are lat1/lng1/loc1
            	// and lat2/lng2/loc2, with no gap.
            	int iLoc = 0;
            	
                for (int i = 0; i < posLoc.length(); i++) {
                    JSONObject positionLocation = posLoc.getJSONObject(i);

                    // org.json's optDouble gives NaN for a missing or non-numeric value, and the
                    // NaN test below depends on that.
                    Double lat = positionLocation.optDouble("Latitude");
                    Double lng = positionLocation.optDouble("Longitude");
                    
                    String loc = positionLocation.optString("LocationName");
                    // A name is added only if it is not already a substring of the joined text. An
                    // empty name is always contained, so it is never added.
                    if (loc != null && !sb.toString().contains(loc)) {
                        if (sb.length() > 0) {
                            sb.append(", ");
                        }
                        sb.append(loc);
                    }
                    
                    LatLng latLng = null;
                    
                    if (!lat.isNaN() && !lng.isNaN()) {
                    	latLng = new LatLng(lat, lng);
                    } else if (loc != null) {
                    	// With no usable coordinates, the name is geocoded. A null result leaves
                    	// this location unnumbered.
                    	latLng = Maps.getInstance().getLocationFromAddress(loc);
                    }
                    
                    if (latLng != null) {
                    	job.setValue("lat" + ++iLoc, "" + latLng.latitude);
                    	job.setValue("lng" + iLoc, "" + latLng.longitude);
                    	job.setValue("loc" + iLoc, loc);
                    }
                }
                
                // Set once after the loop to the distinct names joined by ", ".
                job.setValue("location", sb.toString());
            }
            
            String date = itemDetails.optString("PublicationStartDate");
            if (date != null) {
            	// An ISO date-time keeps only its 10-character yyyy-MM-dd part.
            	if (date.length() > 10) {
            		date = date.substring(0, 10);
            	}
                job.setValue("age", date);
            }

            JSONArray desc = itemDetails.optJSONArray("PositionFormattedDescription");
            // Each description entry goes through setAttribute with the same "html_desc" key.
            for (int i = 0; desc != null && i < desc.length(); i++) {
                JSONObject description = desc.getJSONObject(i);
                setAttribute(job, description, "html_desc", "Content");
            }

            setAttribute(job, itemDetails, "overview", "QualificationSummary");
            setAttribute(job, itemDetails, "original_url", "PositionURI");
            
            JSONArray salary = itemDetails.optJSONArray("PositionRemuneration");
            for (int i = 0; salary != null && i < salary.length(); i++) {
                JSONObject remuneration = salary.getJSONObject(i);
                String min = remuneration.optString("MinimumRange");
                String max = remuneration.optString("MaximumRange");
                String unit = remuneration.optString("RateIntervalCode");
                // For min 50000, max 80000 and unit "Per Hour", this gives "50000-80000 Per Hour".
                // With "Per Year" the unit is left off.
                String sal = min + "-" + max;
                if (unit != null && ! "Per Year".equals(unit)) {
                	sal += " " + unit;
                }
                // Every remuneration entry writes the same key, so the last one ends up in the
                // job.
                job.setValue("salary", sal);
            }
        }
        
        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

    @Override
    protected String readContent(Map<String, String> params) {
        // The URL is built with UTF-8 and read through readAuthContent so that the headers in
        // mapHeader go along.
        String url = buildRequestUrl(params, "UTF-8");
        return UrlContent.getInstance().readAuthContent(url, mapHeader);
    }

}
