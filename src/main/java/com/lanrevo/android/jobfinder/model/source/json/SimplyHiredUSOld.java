/*
 * Searches the US Simply Hired site by fetching its HTML search page and reading the JSON embedded
 * in a script block. readContent builds the URL through buildRequestUrl and cuts that JSON out of
 * the page. The inherited readResponse then descends by keyInner to the jobs array and calls
 * addDataToJob for each entry, and the override trims the result to one display window.
 * loadAdditive later fetches a job's details page, passes its pageProps through the same
 * addDataToJob, and geocodes the location.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimplyHiredUSOld extends SourceJSON {
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * Translates the app's generic search keys and option values into this site's query parameter
     * names and codes. It is returned by getKeysMap. The relevance order maps to an empty value,
     * and contract and freelance share one code.
     */
    private static final Map<String, String> mapKeys = new HashMap<>();

    static {
        mapKeys.put("query", "q");
        mapKeys.put("location", "l");
        mapKeys.put("radius", "sr");
        mapKeys.put("age", "t");
        mapKeys.put("employment", "jt");
        mapKeys.put("fulltime", "CF3CP");
        mapKeys.put("parttime", "75GKK");
        mapKeys.put("internship", "VDTG7");
        mapKeys.put("contract", "NJXCK");
        mapKeys.put("freelance", "NJXCK");
        mapKeys.put("temporary", "4HKF7");
        mapKeys.put("orderby", "s");
        mapKeys.put("date", "d");
        mapKeys.put("relevance", "");
    }

    /**
     * keyInner, keyItems and keyTotal point the inherited readResponse at props.pageProps, its
     * jobs array and its resultCount. showPageResults is the number of jobs readResponse keeps for
     * each app page.
     */
    public SimplyHiredUSOld() {
        logoid = R.drawable.logo_simplyhired;
        host = "https://www.simplyhired.com";
        urlSearch = host + "/search";
        flagid = R.drawable.flag_us;
        homeCountry = "us";
        name = "Simply Hired us";
        priority = 3;
        zoom = 8;
        origPageResults = 11;
        showPageResults = 6;
        keyInner = "props.pageProps";
        keyTotal = "resultCount";
        keyItems = "jobs";
        testQuery = "Web Designer";
        testLocation = "Boston";
    }

    @Override
    protected String buildRequestUrl(Map<String, String> srvData, String locEncode) {
        if (ONLY_FREELANCE) {
            srvData.put("employment", "freelance");
        }
        StringBuilder url = new StringBuilder(super.buildRequestUrl(srvData, locEncode));
        String position = srvData.get("position");
        url.append("&pn=").append(getOrigPage(position));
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
        return response.filter(start, showPageResults);
    }

    @Override
    protected String readContent(Map<String, String> srvData) {
        String url = buildRequestUrl(srvData, "UTF-8");
        UrlContent uc = UrlContent.getInstance();
        String content = uc.readContent(url);
        if (content == null) {
            return null;
        }

        // the page data is embedded as a JSON script block
        String key = " type=\"application/json\">";
        // Keeps the text between the script tag's type attribute and the next '<', which is the
        // JSON body; a '<' inside that JSON would end the text there.
        content = Helps.getSubstring(content, key, "<");
        return content;
    }

    @Override
    protected Job addDataToJob(Job job, JSONObject data) throws JSONException {
        setAttribute(job, data, "id", "jobKey");
        setAttribute(job, data, "title");
        setAttribute(job, data, "title", "jobTitle");

        String furl = data.optString("botUrl");
        if (!furl.isEmpty()) {
            if (!furl.startsWith("http")) {
                furl = host + furl;
            }
            job.setValue("original_url", furl);
            job.setValue("details_url", furl);
        }

        // overview
        String snippet;
        // The snippet is stored as HTML for html_desc and, with tags stripped, as the plain
        // overview; a missing snippet gives empty strings.
        snippet = data.optString("snippet");
        job.setValue("html_desc", snippet);
        snippet = Helps.stripAllHtml(snippet);
        job.setValue("overview", snippet);

        setAttribute(job, data, "html_desc", "jobDescriptionHtml");
        setAttribute(job, data, "salary", "salaryInfo");
        setAttribute(job, data, "salary", "compensation");
        setAttribute(job, data, "location");
        setAttribute(job, data, "thumbnail", "viewJobData.employerSquareLogoUrl");
        setAttribute(job, data, "thumbnail", "employerSquareLogoUrl");
        setAttribute(job, data, "image", "viewJobData.employerSquareLogoUrl");
        setAttribute(job, data, "image", "employerSquareLogoUrl");
        setAttribute(job, data, "company", "company_name");
        setAttribute(job, data, "company", "company");
        setAttribute(job, data, "company", "employerName");

        String apply = data.optString("applyUrl");
        if (!apply.isEmpty()) {
            if (!apply.startsWith("http")) {
                apply = host + apply;
            }
            job.setValue("apply", apply);
        }

        // jobTypes ["Full-time", "Part-time"] becomes "Full-time, Part-time"; with no array,
        // employment is not set here.
        StringBuilder sb = new StringBuilder();
        JSONArray jta = data.optJSONArray("jobTypes");
        if (jta != null) {
            for (int i = 0; i < jta.length(); i++) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(jta.optString(i));
            }
            job.setValue("employment", sb.toString());
        }

        // qualifications ["A", "B"] becomes "[A] [B] " with a trailing space.
        sb = new StringBuilder();
        JSONArray qla = data.optJSONArray("qualifications");
        if (qla != null) {
            for (int i = 0; i < qla.length(); i++) {
                sb.append("[").append(qla.optString(i)).append("] ");
            }
            job.setValue("tags", sb.toString());
        }

        // dateOnIndeed is read as epoch milliseconds; a zero or missing value (optLong gives 0)
        // leaves age unset.
        long timestamp = data.optLong("dateOnIndeed");
        if (timestamp > 0) {
            Date date = new Date(timestamp);
            job.setValue("age", SDF.format(date));
        }

        return job;
    }

    @Override
    public Job loadAdditive(Job job) {
        String url = job.getValue("details_url");
        if (url != null) {
            UrlContent uc = UrlContent.getInstance();
            String content = uc.readContent(url);
            if (content == null) {
                return null;
            }
            String key = " type=\"application/json\">";
            content = Helps.getSubstring(content, key, "<");
            if (content != null) {
                try {
                    JSONObject root = new JSONObject(content);
                    JSONObject jo = root.optJSONObject("props");
                    if (jo != null) {
                        jo = jo.optJSONObject("pageProps");
                        if (jo != null) {
                            addDataToJob(job, jo);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Maps des = Maps.getInstance();
        // The location is geocoded with "US" because this is a US source.
        des.enrichMapDataWithOneLoc(job, "US");

        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

}
