/*
 * Searches the German StellenOnline JSON search API, fills jobs from its jobs array, and then
 * loads details from each job's web page. buildRequestUrl adds the page number, the inherited
 * readResponse parses total_found and jobs through addDataToJob, and the override trims the page
 * to one display window. loadAdditive fetches original_url, reads the ld+json job posting embedded
 * in the page into the job through JsonHelp, and geocodes the location list for Germany.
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

import org.json.JSONException;
import org.json.JSONObject;

public class StellenOnlineDE extends SourceJSON {
    /**
     * Maps the app's search keys and options to the API's parameters and German filter values. The
     * internship entry is a query fragment with two fjot parameters rather than a single value.
     */
    private static final Map<String, String> mapKeys = new HashMap<>();

    static {
        mapKeys.put("query", "q");
        mapKeys.put("location", "l");
        mapKeys.put("radius", "r");
        mapKeys.put("orderby", "o");
        mapKeys.put("date", "age");
        mapKeys.put("relevance", "relevance");
        mapKeys.put("distance", "distance");
        mapKeys.put("age", "fa");
        mapKeys.put("employment", "fwp");
        mapKeys.put("fulltime", "Vollzeit");
        mapKeys.put("parttime", "Teilzeit");
        mapKeys.put("telecommute", "Homeoffice");
        mapKeys.put("internship", "&fjot=Trainee&fjot=Praktikum");
    }

    public StellenOnlineDE() {
        urlSearch = "https://www.stellenonline.de/api/search";

        logoid = R.drawable.logo_stellenonline_de;
        flagid = R.drawable.flag_de;
        name = "StellenOnline DE";
        homeCountry = "de";
        zoom = 10;
        priority = 3;
        origPageResults = 30;
        host = "https://www.stellenonline.de";
        testLocation = "Berlin";
        keyTotal = "total_found";
        keyItems = "jobs";
    }

    @Override
    protected String buildRequestUrl(Map<String, String> srvData, String locEncoding) {
        StringBuilder url = new StringBuilder(super.buildRequestUrl(srvData, locEncoding));
        String position = srvData.get("position");
        url.append("&page=").append(getOrigPage(position));
        return url.toString();
    }

    @Override
    public Response readResponse(Map<String, String> srvData) {
        Response response = super.readResponse(srvData);
        if (response == null) {
            return null;
        }
        String position = srvData.get("position");
        int start = getStart(position);
        return response.filter(start, showPageResults); // show only 6 items
    }

    @Override
    protected Job addDataToJob(Job job, JSONObject data) throws JSONException {
        setAttribute(job, data, "jobid");
        setAttribute(job, data, "title");
        setAttribute(job, data, "location", "display_location");
        setAttribute(job, data, "company", "company_name");

        // A posting_date longer than ten characters is cut to its yyyy-MM-dd part. Shorter values,
        // including "" for a missing key, are stored unchanged.
        String age = data.optString("posting_date");
        if (age.length() > 10) {
            age = age.substring(0, 10);
        }
        job.setValue("age", age);

        // description_hl is stored as HTML and, with tags stripped, as the overview; without a
        // description neither field is set.
        String desc = data.optString("description_hl");
        if (!desc.isEmpty()) {
            job.setValue("html_desc", desc);
            job.setValue("overview", Helps.stripAllHtml(desc));
        }

        String url = data.optString("url");
        if (!url.isEmpty()) {
            if (!url.startsWith("http")) {
                url = host + url;
            }
            job.setValue("original_url", url);
        }
        return job;
    }

    @Override
    public Job loadAdditive(Job job) {
        String url = job.getValue("original_url");
        if (url != null && !url.isEmpty()) {
            UrlContent uc = UrlContent.getInstance();
            String content = uc.readContent(url);
            if (content != null && !content.isEmpty()) {
                // the job details are embedded as an ld+json script block
                String key = " type=\"application/ld+json\">";
                // Takes the text up to the closing script tag, which is the JSON object
                // addFromJobPosting reads.
                content = Helps.getSubstring(content, key, "</script>");
                JsonHelp.addFromJobPosting(job, content);
            }
        }
        Maps des = Maps.getInstance();
        des.enrichMapDataWithLocList(job, "DE");
        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

}
