/*
 * Runs a job search for one job board by POSTing a JSON query and turning the JSON reply into Job
 * objects. readResponse builds the request URL, gets the body from getPostParams, and sends it
 * with the JSON headers in mapHeader. It reads the total and the item array under keyItems, and
 * maps each item through addDataToJob. It then trims the result to the page the caller asked for.
 * getKeysMap exposes mapKeys, which translates the app's generic search keys into this source's
 * names.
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

public class MonsterOld1 extends SourceJSON {

    /**
     * Translates generic parameter names and employment choices into the names this source
     * expects; it is returned by getKeysMap.
     */
    private static final Map<String, String> mapKeys = new HashMap<>();
    /**
     * Headers sent with every POST so that both the request body and the reply are JSON.
     */
    private static final Map<String, String> mapHeader = new HashMap<>();

    static {
        // keys
        mapKeys.put("query", "query");
        mapKeys.put("location", "location");
        mapKeys.put("employment", "employment");
        mapKeys.put("fulltime", "q-full-time-jobs");
        mapKeys.put("parttime", "q-part-time-jobs");
        mapKeys.put("telecommute", "q-work-from-home-jobs");

        mapHeader.put("Content-Type", "application/json");
        mapHeader.put("Accept", "application/json");
    }

    public MonsterOld1() {
        urlSearch = "https://services.monster.io/jobs-svx-service/v2/monster/search-jobs/samsearch/en-us";
        name = "Monster";
        priority = 1;
        zoom = 10;
        origPageResults = 30;

        logoid = R.drawable.logo_monster;
        flagid = R.drawable.empty;

        host = "https://www.monster.com";

        testLocation = "Washington";

        // Lookup keys that the inherited parsing uses to find the total count and the result array
        // in the reply.
        keyTotal = "estimatedTotalSize";
        keyItems = "jobResults";
        urlHomepage = "https://click.linksynergy.com/fs-bin/click?id=YOUR_AFFILIATE_ID&offerid=690534.10&type=3&subid=0";
    }

    /**
     * The query travels in the POST body from getPostParams; the URL from buildRequestUrl carries
     * only what the inherited builder adds. An empty or missing reply returns null, and the caller
     * does not get an empty Response.
     */
    @Override
    public Response readResponse(Map<String, String> params) {

        Response response = null;
        String apiCall = buildRequestUrl(params, "UTF-8");
        String data = UrlContent.getInstance().readContentFromPostJsonUrl(apiCall, getPostParams(params), mapHeader);
        if (data == null || data.isEmpty()) return null;

        try {
            JSONObject jsonResult = new JSONObject(data);
            int total = getTotalResults(jsonResult);
            // The item array is only looked up when the reported total is positive, so a zero
            // total yields an empty Response with total 0.
            JSONArray jsonArr = total > 0 ? JsonHelp.getDeepJSONArray(jsonResult, keyItems) : null;
            response = new Response(total);

            if (jsonArr != null) {
                JSONObject item;
                Job job;
                for (int i = 0; i < jsonArr.length(); i++) {
                    item = jsonArr.getJSONObject(i);
                    job = addDataToJob(new Job(), item);
                    if (job != null) response.addItem(job);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The service returns pages of origPageResults (30) items. filter cuts out the
        // showPageResults-sized slice that starts at the requested position.
        return response == null ? null : response.filter(getStart(params.get("position")), showPageResults);
    }

    /**
     * Each result keeps its apply link under the dotted path apply.applyUrl. All other fields come
     * from the nested jobPosting object through JsonHelp.addFromJobPosting. A result without that
     * object still yields a Job that carries only the apply link.
     */
    @Override
    protected Job addDataToJob(Job job, JSONObject jo) throws JSONException {

        String atr = "apply.applyUrl";
        job.setValue("apply", JsonHelp.getAttribute(jo, atr));

        JSONObject joInner = jo.optJSONObject("jobPosting");
        if (joInner != null) {
            JsonHelp.addFromJobPosting(job, joInner);
        }
        return job;
    }

    @Override
    public Job loadAdditive(Job job) {
        Maps.getInstance().enrichMapDataWithLocList(job);
        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }


    /**
     * Hand-builds the JSON request body. Query and employment words go into one query string, and
     * a location list holds one entry with an optional address and a country. Paging is expressed
     * as offset and pageSize.
     */
    private String getPostParams(Map<String, String> params) {
        String query = params.get("query");
        if (query == null) query = "";
        String emp = params.get("employment");
        // Employment is appended to the free-text query with a space, and trim removes the leading
        // space when the query was empty. For example, a null query plus employment "x" gives "x".
        if (emp != null) query = (query + " " + emp).trim();

        String loc = params.get("location");
        // The country defaults to "US" when the shared Helps.country has not been set.
        String country = Helps.country == null ? "US" : Helps.country;
        // The offset is zero-based. If getOrigPage returns 3, then offset = (3 - 1) * 30 = 60, and
        // page 1 gives offset 0.
        int offset = (getOrigPage(params.get("position")) - 1) * origPageResults;


        StringBuilder sb = new StringBuilder();
        // JSONObject.quote escapes the user-supplied address and query, so quotes or backslashes
        // in them keep the body valid JSON.
        sb.append("{\"jobQuery\":{\"locations\":[{");
        // The address carries its own trailing comma, so with no location the object starts with
        // country.
        if (loc != null) sb.append("\"address\":").append(JSONObject.quote(loc)).append(",");
        sb.append("\"country\":\"").append(country).append("\"}],\"query\":");
        sb.append(JSONObject.quote(query)).append("},\"offset\":");
        sb.append(offset).append(",\"pageSize\":").append(origPageResults);
        sb.append("}");

        return sb.toString();
    }


}
