/*
 * Fetches job listings from the Austrian job site as JSON. It requests the regular search URL from
 * SourceJSON with a page number added, and sends the X-Requested-With header with it. readResponse
 * walks data.jobsSearchList and turns each item into a Job. The jobs are sorted and cut to one
 * display slice. loadAdditive later fetches one job's detail JSON by its id and overwrites the
 * short fields with the full description and header data, then adds map data for Austria.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.JsonHelp;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * https://www.karriere.at/jobs?keywords=java&locations=Wien&radius=10
 * https://www.karriere.at/jobs/III?isSplitView=true
 */
public class KarriereAt extends SourceJSON {


    /**
     * mapKeys maps search keys to the site's query parameter names, and employment values to the
     * site's numeric type ids.
     */
    private static final Map<String, String> mapKeys = new HashMap<>();
    private static final Map<String, String> mapHeader = new HashMap<>();
    static {
        // Sent with every request to the site, both for the search and for the details.
        mapHeader.put("X-Requested-With", "XMLHttpRequest");
        mapKeys.put("query", "keywords");
        mapKeys.put("location", "locations");
        mapKeys.put("radius", "radius");
        mapKeys.put("employment", "employmentTypes[]");
        mapKeys.put("fulltime", "3960");
        mapKeys.put("parttime", "3961");
        mapKeys.put("internship", "3963");
        mapKeys.put("contract", "3965");
    }

    public KarriereAt() {
        urlSearch = "https://www.karriere.at/jobs";
        // "III" is a placeholder; loadAdditive replaces it with the job id.
        urlDetails = "https://www.karriere.at/jobs/III?isSplitView=true";
        logoid = R.drawable.logo_karriere_at; flagid = R.drawable.flag_at; name = "Karriere.at"; homeCountry = "at";
        zoom = 10; priority = 3; origPageResults = 15; showPageResults = 5;
        host = "https://www.karriere.at/"; testLocation = "Wien";
        // hasSalary is false, since addDataToJob reads no salary field.
        hasSalary = false;
    }

    @Override
    protected String buildRequestUrl(Map<String, String> map, String encoding) {
//  get parameters          ?keywords=java&locations=Wien&radius=10
        StringBuilder url = new StringBuilder(super.buildRequestUrl(map,encoding));
//                  page                    &page=1
        int page = getOrigPage(map.get("position"));
        // The page number is appended after the parameters from super: a position on the second
        // source page adds "&page=2".
        url.append("&page=").append(page);

        return url.toString();
    }

    @Override
    public Response readResponse(Map<String,String> map) {

        String url = buildRequestUrl(map,"UTF-8");
        UrlContent uc = UrlContent.getInstance();
        String response = uc.readAuthContent(url, mapHeader);
        Response list = null;
        if (response != null && !response.isEmpty()) {
            try {
                JSONObject json = new JSONObject(response);
                JSONObject topnode;
                topnode = json.optJSONObject("data");
                // Each missing node, and a count of zero or less, ends the search with null rather
                // than an empty Response.
                if (topnode == null) return null;
                topnode = topnode.optJSONObject("jobsSearchList");
                if (topnode == null) return null;
                JSONObject jobsListHeader = topnode.optJSONObject("jobsListHeader");
                if (jobsListHeader == null) return null;
                int total = jobsListHeader.optInt("count");
                if (total <= 0) return null;
                JSONObject activeItems = topnode.optJSONObject("activeItems");
                if (activeItems == null) return null;
                // getJSONArray throws if "items" is missing. list is still null at that point, so
                // the catch below leads to a null result.
                JSONArray jobsarr = activeItems.getJSONArray("items");
                list = new Response(total);
                for (int i = 0; i < jobsarr.length(); i++) {
                    JSONObject jobItem = jobsarr.getJSONObject(i);
                    jobItem = jobItem.optJSONObject("jobsItem");
                    // Entries without a "jobsItem" object are skipped.
                    if (jobItem == null) continue;
                    Job job = addDataToJob(new Job(), jobItem);
                    if(job != null) {
                        list.addItem(job);
                    }
                } //for
            } catch (Exception e) {
                // An exception inside the loop leaves list partly filled, and those jobs are still
                // returned.
                e.printStackTrace();
            }
        }

        if (list == null) {
            return null;
        }
        // Sorts by Job's natural ordering, and only the jobs of this source page, before the
        // display slice is cut.
        Collections.sort(list.getItemlist());
        return list.filter(getStart(map.get("position")), showPageResults);
    }

    @Override
    /** Add all relevant record (what is available) data of a job*/
    protected Job addDataToJob( Job job, JSONObject jobObj ) throws JSONException {

        // with this number the detail link can be built: www.karriere.at / jobs / III?isSplitView=true
        setAttribute(job, jobObj, "jobkey", "id");
        // Position
        setAttribute(job, jobObj, "title");
        // Url to the original description
        setAttribute(job, jobObj, "original_url", "link");

        // company
        setAttribute(job, jobObj, "company", "company.name");
        // thumbnail
        String logo = JsonHelp.getAttribute(jobObj, "company.logo");
        if (!logo.isEmpty()) {
            if (!logo.startsWith("http")) {
                logo = "https:" + logo;
            }
            job.setValue("thumbnail", logo);
        }

        // snippet as short description
        setAttribute(job,jobObj, "overview", "snippet");
        // The snippet serves as both overview and HTML description until loadAdditive replaces
        // them with the full text.
        setAttribute(job,jobObj, "html_desc", "snippet");

        // age
        String date = jobObj.optString("date");
        // Every occurrence of the prefix "am " is removed from the date text.
        job.setValue("age", date.replace("am ", ""));

        // location
        JSONArray locarr = jobObj.optJSONArray("locations");
        // Names are joined with ", ", and each is also stored as loc1, loc2 and so on, by array
        // index. ["Wien","Graz"] gives location "Wien, Graz", loc1 "Wien" and loc2 "Graz"; an
        // empty name leaves a gap in the numbering.
        if (locarr != null) {
            StringBuilder sbLoc = new StringBuilder();
            for (int i = 0; i < locarr.length(); i++) {
                JSONObject locob = locarr.optJSONObject(i);
                String locname = locob.optString("name");
                if (!locname.isEmpty()) {
                    if (sbLoc.length() > 0) {
                        sbLoc.append(", ");
                    }
                    sbLoc.append(locname);
                    job.setValue("loc"+(i+1), locname);
                }
            }
            job.setValue("location", sbLoc.toString());
        } //if locarr

        return job;
    }

    @Override
    public Job loadAdditive(Job job) {
        String jobkey = job.getValue("jobkey");
        if (jobkey != null && !jobkey.isEmpty()) {
            // Jobs without a jobkey get no detail request and no map data.
            String url = urlDetails.replace("III", jobkey);
            UrlContent uc = UrlContent.getInstance();
            String response = uc.readAuthContent(url, mapHeader);
            // Only null is tested here; an empty or non-JSON reply throws in the JSONObject
            // constructor and is caught below.
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject topnode;
                    topnode = json.optJSONObject("data");
                    if (topnode != null) {
                        topnode = topnode.optJSONObject("jobDetailContent");
                        if (topnode != null) {
                            String html = JsonHelp.getAttribute(topnode, "jobContent.text");
                            // The full text replaces the search snippet, even when jobContent.text
                            // is empty.
                            job.setValue("html_desc", html);
                            String overview = Helps.stripAllHtml(html);
                            job.setValue("overview", overview);
                            setAttribute(job, topnode, "apply", "applyAction.applyButton.applyUrl");
                            topnode = topnode.optJSONObject("jobHeader");
                            if (topnode != null) {
                                topnode = topnode.optJSONObject("job");
                                // The header fields overwrite the values taken from the search
                                // list.
                                setAttribute(job, topnode, "title");
                                setAttribute(job, topnode, "location", "locations");
                                setAttribute(job, topnode, "employment", "employmentTypes");
                                setAttribute(job, topnode, "education", "jobLevel");
                                setAttribute(job, topnode, "age", "date");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // location
            Maps.getInstance().enrichMapDataWithLocList(job, "AT");

        }
        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

} // END KarriereAt
