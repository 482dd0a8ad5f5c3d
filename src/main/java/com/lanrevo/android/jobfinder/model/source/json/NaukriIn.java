/*
 * Queries a job search API for India with GET requests that must carry fixed app and system id
 * headers. buildRequestUrl adds the page number to the inherited URL, and readResponse sends it
 * with mapHeader. It then reads the total and the jobDetails array and maps each item through
 * addDataToJob. The result is cut to the requested page. addDataToJob gets experience, salary and
 * locations from a list of typed placeholder entries.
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

public class NaukriIn extends SourceJSON {

    private static final Map<String, String> mapKeys = new HashMap<>();
    /**
     * Headers required on every search call, including the fixed appid and systemid values;
     * readAuthContent sends them.
     */
    private static final Map<String, String> mapHeader = new HashMap<>();

    static {

        mapKeys.put("query", "keyword");
        mapKeys.put("location", "location");
        mapKeys.put("experience", "experience");
        mapKeys.put("age", "jobAge");
        // Sort order maps to single-letter codes: relevance to "r" and date to "f".
        mapKeys.put("orderby", "sort");
        mapKeys.put("relevance", "r");
        mapKeys.put("date", "f");

        mapHeader.put("appid", "109");
        mapHeader.put("systemid", "109");
        mapHeader.put("Accept", "application/json");
        mapHeader.put("Content-Type", "application/json");
        mapHeader.put("TE", "Trailers");
    }


    public NaukriIn() {

        // This must be set before urlSearch, because the URL embeds it as noOfResults, which keeps
        // the requested page size equal to the size used in page arithmetic.
        origPageResults = 24;
        urlSearch = "https://www.naukri.com/jobapi/v3/search?noOfResults=" + origPageResults + "&urlType=search_by_key_loc&searchType=adv";
        logoid = R.drawable.logo_naukri_in;
        flagid = R.drawable.flag_in;
        name = "Naukri India";
        homeCountry = "in";

        priority = 3;
        zoom = 8;
        host = "https://www.naukri.com/";
        testLocation = "Mumbai";
        testQuery = "Java";

        keyTotal = "noOfJobs";
        keyItems = "jobDetails";
    }


    @Override
    protected String buildRequestUrl(Map<String, String> params, String encoding) {
        StringBuilder sb = new StringBuilder(super.buildRequestUrl(params, encoding));
        int page = getOrigPage(params.get("position"));
        // Page numbers come from getOrigPage, which converts the app's position into the server's
        // 24-item pages.
        sb.append("&pageNo=").append(page);
        return sb.toString();
    }


    @Override
    public Response readResponse(Map<String, String> params) {

        Response response = null;
        String apiCall = buildRequestUrl(params, "UTF-8");
        String data = UrlContent.getInstance().readAuthContent(apiCall, mapHeader);
        if (data == null || data.isEmpty()) return null;

        try {
            JSONObject jsonResult = new JSONObject(data);
            int total = getTotalResults(jsonResult);
            // The items are only looked up when the total is positive; a zero total gives an empty
            // Response.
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

        return response == null ? null : response.filter(getStart(params.get("position")), showPageResults);
    }



    @Override
    protected Job addDataToJob(Job job, JSONObject jo) throws JSONException {

        setAttribute(job, jo, "jobId", "id");
        setAttribute(job, jo, "title");
        setAttribute(job, jo, "age", "footerPlaceholderLabel");
        setAttribute(job, jo, "company", "companyName");
        String tags = jo.optString("tagsAndSkills");
        // Comma-separated tags become bracketed words, so "java,spring" is stored as "[java]
        // [spring]".
        if (tags != null) job.setValue("tags", "[" + tags.replace(",", "] [") + "]");

        JSONArray jar = jo.optJSONArray("placeholders");
        if (jar != null) {
            JSONObject jol = null;
            String type, placeholderLabel;
            String[] locs;
            for (int i = 0; i < jar.length(); i++) {
                jol = jar.optJSONObject(i);
                type = jol.optString("type");
                placeholderLabel = jol.optString("label");
                // Placeholder entries are typed label pairs. Labels reading "Not disclosed" are
                // skipped, so no field is filled with that text.
                if (type != null && placeholderLabel != null && !"Not disclosed".equals(placeholderLabel)) {
                    if ("experience".equals(type)) {
                        job.setValue("experience", placeholderLabel);
                    } else if ("salary".equals(type)) {
                        job.setValue("salary", placeholderLabel);
                    } else if ("location".equals(type)) {
                        job.setValue("location", placeholderLabel);
                        // Multi-city labels are split on ", ", so "Pune, Mumbai" sets loc1 "Pune"
                        // and loc2 "Mumbai" while location keeps the whole label.
                        locs = placeholderLabel.split(", ");
                        for (int l = 0; l < locs.length; l++) {
                            job.setValue("loc" + (l+1), locs[l]);
                        }
                    }
                }
            }
        }

        // add link to jobdetail page
        String url = jo.optString("jdURL");
        if (url.isEmpty()) url = jo.optString("staticUrl");
        // jdURL is preferred, with staticUrl as the fallback. Absolute links are kept as they are;
        // relative ones lose a leading slash because host already ends with one, so "/x" becomes
        // host + "x".
        if (!url.isEmpty()) job.setValue("original_url", url.startsWith("http") ? url : host + (url.startsWith("/") ? url.substring(1) : url));

        String desc = jo.optString("jobDescription");
        if (desc != null && !desc.isEmpty()) {
            job.setValue("overview", Helps.stripAllHtml(desc));
            job.setValue("html_desc", desc);
        }
        return job;
    }

    @Override
    public Job loadAdditive(Job job) {
        // Location entries are resolved for map display using the country code "IN".
        Maps.getInstance().enrichMapDataWithLocList(job, "IN");
        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

}
