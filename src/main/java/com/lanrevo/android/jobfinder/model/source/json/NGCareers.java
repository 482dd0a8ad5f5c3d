/*
 * Searches a Nigerian job board through a JSON endpoint whose page number is part of the URL path.
 * buildRequestUrl fills that number in, the inherited readResponse parses the reply using
 * keyInner, keyTotal and keyItems, and this class slices out the requested page. addDataToJob maps
 * each job object, removing repeated state names from its locations. loadAdditive adds map data
 * for Nigeria.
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

public class NGCareers extends SourceJSON {

    /**
     * Parameter names and URL-encoded employment values; the space in "full time" and "part time"
     * is already written as %20.
     */
    private static final Map<String, String> mapKeys = new HashMap<>();
    private static final Map<String, String> mapAge = new HashMap<>();

    static {
        // keys
        mapKeys.put("query", "keyword");
        mapKeys.put("location", "state");
        mapKeys.put("employment", "type");
        mapKeys.put("fulltime", "full%20time");
        mapKeys.put("parttime", "part%20time");
        mapKeys.put("contract", "contract");

        mapAge.put("1", "today");
        mapAge.put("3", "this-week");
        mapAge.put("7", "this-week");
        mapAge.put("15", "this-month");
    }

    public NGCareers() {
        // [PPP] is a placeholder in the path, which buildRequestUrl replaces with the source page
        // number.
        urlSearch = "https://ngcareers.com/job-service/jobs/[PPP]";
        logoid = R.drawable.logo_ngcareers_ng;
        flagid = R.drawable.flag_ng;
        name = "NGCareers";
        homeCountry = "ng";

        zoom = 8;
        priority = 4;
        // The server returns 20 jobs per page, and the app shows them 5 at a time, so one fetched
        // page serves four app pages.
        origPageResults = 20;
        showPageResults = 5;
        host = "https://ngcareers.com/";
        testLocation = "Lagos";

        keyInner = "data";
        // The total is read from a nested path, and items sit under the inner "data" object.
        keyTotal = "pagination.totalCount";
        keyItems = "jobs";
    }


    @Override
    protected String buildRequestUrl(Map<String, String> params, String encoding) {
        // The inherited builder adds the query parameters first; only then is the page
        // substituted, so page 2 turns the path segment into "2".
        String res = super.buildRequestUrl(params, encoding);
        res = res.replace("[PPP]", ""+getOrigPage(params.get("position")));
        return res;
    }

    @Override
    public Response readResponse(Map<String, String> params) {

        Response response = super.readResponse(params);
        return response == null ? null : response.filter(getStart(params.get("position")), showPageResults);
    }

    @Override
    protected Job addDataToJob(Job job, JSONObject jo) throws JSONException {

        setAttribute(job, jo, "jobkey", "id");
        setAttribute(job, jo, "title");
        setAttribute(job, jo, "company", "companyName");

        // State names are added only if the text built so far does not already contain them.
        // Because every string contains "", empty names are always skipped. Repeated names such as
        // "Lagos", "Lagos" yield a single loc1.
        JSONArray jar = jo.optJSONArray("states");
        if (jar != null) {
            StringBuilder sb =  new StringBuilder();
            int cnt = 0;
            for (int i = 0; i < jar.length(); i++) {
                JSONObject jol = jar.optJSONObject(i);
                String locname = jol.optString("name");
                if (locname != null && !sb.toString().contains(locname)) {
                    if (sb.length() > 0) sb.append(", ");
                    sb.append(locname);
                    job.setValue("loc" + (++cnt), locname);
                }
            }
            job.setValue("location", sb.toString());
        }

        setAttribute(job, jo, "employment", "employmentType");
        // The two calls read differently spelled keys into the same employment field.
        setAttribute(job, jo, "employment", "employementType");

        String desc = jo.optString("details");
        if (desc != null) {
            job.setValue("overview", Helps.stripAllHtml(desc));
            job.setValue("html_desc", desc);
        }
        String age = jo.optString("createdAt");
        // Only the first ten characters of createdAt are kept; shorter values are stored whole.
        if (age != null) job.setValue("age", age.length()>10 ? age.substring(0, 10) : age);

        String slug = jo.optString("slug");
        // host already ends with a slash, so "job/" + slug forms the page path directly.
        if (slug != null) job.setValue("original_url", host + "job/" + slug);
        String image = jo.optString("companyAvatar");
        if (image != null) job.setValue("image", "https://cdn.ngcareers.com/" + image);

        return job;
    }

    @Override
    public Job loadAdditive(Job job) {
        Maps.getInstance().enrichMapDataWithLocList(job, "NG");
        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

}
