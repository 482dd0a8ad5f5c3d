/*
 * Reads job listings from a paged JSON search endpoint that wraps each job in a model object.
 * buildRequestUrl folds the location into the query text and adds the server page number. The
 * inherited readResponse parses the response through addDataToJob, and this class's readResponse
 * then narrows the result to the slice for the requested position. loadAdditive enriches a job
 * from the structured JobPosting data embedded in its public HTML page and then geocodes it.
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

public class DevJobsAt extends SourceJSON {

    /**
     * Besides parameter names, holds the values sent for each employment type and sort order in
     * the site's own terms; contract and freelance map to the same value.
     */
    private static final Map<String, String> mapKeys = new HashMap<>();

    static {
        mapKeys.put("query", "text");
        mapKeys.put("location", "location");
        mapKeys.put("employment", "contractType");

        // These two entries carry a parameter name and its value together, unlike the
        // contract-type values below.
        mapKeys.put("fulltime", "employmentType=vollzeit");
        mapKeys.put("parttime", "employmentType=teilzeit");

        mapKeys.put("permanent", "unbefristetes-dienstverhaeltnis");
        mapKeys.put("internship", "praktikum-schulpraktikum");
        mapKeys.put("seasonal", "verleih-zwischenzeitlich");
        mapKeys.put("temporary", "befristetes-dienstverhaeltnis");
        mapKeys.put("ausbildung", "lehrstelle-ausbildungsplatz");
        mapKeys.put("freelance", "freiberufler");
        mapKeys.put("volunteer", "ehrenamtlich-volontariat");
        mapKeys.put("contract", "freiberufler");

        mapKeys.put("orderby", "sort");
        mapKeys.put("date", "date");
        mapKeys.put("relevance", "relevance");

    }

    public DevJobsAt() {
        logoid = R.drawable.logo_devjobs_at;
        zoom = 10;
        priority = 1;
        origPageResults = 15;
        showPageResults = 5;
        keyTotal = "hits";
        keyItems = "activeJobs";
        name = "DEVjobs AT";
        host = "https://devjobs.at";
        flagid = R.drawable.flag_at;
        homeCountry = "at";
        urlSearch = host + "/jobs/search?_data=routes%2Fjobs%2F%24canonical";
        testLocation = "Wien";
    }

    @Override
    protected String buildRequestUrl(Map<String, String> params, String enc) {
        // location is sent as part of the query text
        String query = params.get("query");
        query = query != null ? query : "";
        String location = params.get("location");
        location = location != null ? location : "";
        query = query + " " + location;
        // Mutates the caller's params: location is removed so the parent builder does not send it
        // separately, and query is overwritten, e.g. Java and Wien become Java Wien, while two
        // missing values give a single space.
        params.remove("location");
        params.put("query", query);
        StringBuilder sb = new StringBuilder(super.buildRequestUrl(params, enc));
        // The server page number is derived from position and appended after the parent's query
        // string.
        int page = getOrigPage(params.get("position"));
        sb.append("&page=").append(page);
        return sb.toString();
    }

    @Override
    public Response readResponse(Map<String, String> params) {
        Response response = super.readResponse(params);
        if (response == null) {
            return null;
        }
        // The parent's result is cut to showPageResults (5) items, starting at the offset getStart
        // derives from position.
        int from = getStart(params.get("position"));
        return response.filter(from, showPageResults);
    }

    @Override
    protected Job addDataToJob(Job job, JSONObject sJson) throws JSONException {
        // Results without a model object are skipped by returning null.
        JSONObject model = sJson.optJSONObject("model");
        if (model == null) {
            return null;
        }
        setAttribute(job, model, "id");
        setAttribute(job, model, "title", "metaJobTitle.title");
        setAttribute(job, model, "company", "company.title");

        setAttribute(job, model, "image", "company.logo.publicUrl");
        setAttribute(job, model, "thumbnail", "company.logo.publicUrl");

        String overview = model.optString("responsibilitiesExcerpt");
        job.setValue("overview", overview);

        String html_desc = model.optString("aiSummaryShort");

        // A missing summary, including the literal text null, leaves just the responsibilities
        // excerpt; otherwise the summary comes first, followed by a line break and the excerpt.
        html_desc = !html_desc.isEmpty() && !"null".equals(html_desc) ? html_desc + "<br/>" + overview : overview;
        job.setValue("html_desc", html_desc);

        setAttribute(job, model, "employment", "employmentType.title");
        setAttribute(job, model, "experience", "metaJobLevel.title");

        JSONArray ja = model.optJSONArray("technologies");
        if (ja != null) {
            int n = ja.length();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < n; i++) {
                // Entries lacking metaTechnology are skipped; a non-object entry makes
                // getJSONObject throw JSONException out of this method.
                JSONObject tech = ja.getJSONObject(i).optJSONObject("metaTechnology");
                if (tech == null) {
                    continue;
                }
                sb.append("[").append(tech.optString("title")).append("] ");
            }
            job.setValue("tags", sb.toString());
        }

        ja = model.optJSONArray("metaOsmLocations");
        if (ja != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < ja.length(); i++) {
                JSONObject osm = ja.optJSONObject(i);
                String res = osm.optString("title");
                if (!res.isEmpty()) {
                    JSONObject metaCountry = osm.optJSONObject("metaCountry");
                    if (metaCountry != null) {
                        String isoCode = metaCountry.optString("isoCode");
                        // The country code is appended except for DE, e.g. Wien with AT becomes
                        // Wien, AT; each titled entry is also stored as loc plus its 1-based array
                        // index, so an untitled entry leaves a gap in the numbering.
                        if (!isoCode.isEmpty() && !"DE".equals(isoCode)) {
                            res = res + ", " + isoCode;
                        }
                    }
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(res);
                    job.setValue("loc" + (i + 1), res);
                }
            }
            job.setValue("location", sb.toString());
            // Any array with more than one entry, titled or not, sets a zoom of 6 instead of the
            // source default of 10.
            if (ja.length() > 1) {
                job.setValue("zoom", "6");
            }
        }
        // optInt gives 0 for a missing value, so 0 means no bound: both bounds give 50000 - 70000
        // EUR, only a minimum gives ab 50000 EUR, and only a maximum gives bis 70000 EUR.
        int salMin = model.optInt("salaryYearRangeFrom");
        int salMax = model.optInt("salaryYearRangeTo");
        if (salMin > 0 || salMax > 0) {
            if (salMin > 0 && salMax > 0) {
                job.setValue("salary", salMin + " - " + salMax + " EUR");
            } else if (salMin > 0) {
                job.setValue("salary", "ab " + salMin + " EUR");
            } else {
                job.setValue("salary", "bis " + salMax + " EUR");
            }
        }
        job.setValue("original_url", host + "/job/" + model.optString("slug"));

        return job;
    }

    @Override
    public Job loadAdditive(Job job) {
        String org = job.getValue("original_url");
        if (org != null) {
            String content = UrlContent.getInstance().readContent(org);
            if (content != null) {
                // Cuts out the ld+json script block and merges its JobPosting fields into the job.
                String resp = Helps.getSubstring(content, "<script type=\"application/ld+json\">", "</script>");
                JsonHelp.addFromJobPosting(job, resp);
            }
        }

        // Runs whether or not an original_url existed or the page could be read.
        Maps.getInstance().enrichMapDataWithLocList(job);
        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

}
