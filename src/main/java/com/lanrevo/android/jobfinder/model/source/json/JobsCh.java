/*
 * Reads Swiss job ads through GET requests, relying on the inherited parser, which uses keyTotal
 * and keyItems and calls addDataToJob for each entry of "documents". The URL fixes the row count
 * and this class appends the page number. The detail link stored on each job is chosen by the app
 * language (fr, de, otherwise en). loadAdditive later fetches that detail page and merges its
 * embedded ld+json posting data into the job, after CH map enrichment.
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

public class JobsCh extends SourceJSON {
    /**
     * Employment choices are sent as numeric ids in the employment-type-ids[] parameter.
     */
    private static final Map<String, String>mapKeys = new HashMap<String, String>();
    static {
        mapKeys.put("query", "query");
        mapKeys.put("location", "location");

        mapKeys.put("employment", "employment-type-ids[]");
        mapKeys.put("permanent", "5");
        mapKeys.put("temporary", "1");
        mapKeys.put("internship", "3");
        mapKeys.put("freelance", "2");
        mapKeys.put("seasonal", "4");

        mapKeys.put("orderby", "sort");
        mapKeys.put("relevance", "relevance");
        mapKeys.put("date", "date");
    }

    public JobsCh() {
        super();
        // 18 rows per request; the same number is fixed in the URL.
        origPageResults = 18;
        urlSearch = "https://www.jobs.ch/api/v1/public/search?rows=" + origPageResults;
        logoid = R.drawable.logo_jobs_ch;
        flagid = R.drawable.flag_ch;
        name = "Jobs CH";
        homeCountry = "ch";
        zoom = 12;
        priority = 3;
        host = "https://www.jobs.ch/";

        testLocation = "Bern";


        keyTotal = "total_hits";
        keyItems = "documents";
    }

    @Override
    protected String buildRequestUrl(Map<String, String> params, String encoding) {
        StringBuilder request = new StringBuilder(super.buildRequestUrl(params, encoding));
        // Unlike an offset, the page number from getOrigPage is appended as is.
        int page = getOrigPage(params.get("position"));
        request.append("&page=").append(page);
        return request.toString();
    }

    @Override
    public Response readResponse(Map<String, String> params) {
        Response rsp;
        rsp = super.readResponse(params);
        // Cuts the parsed page to the window starting at the caller's position, showPageResults
        // items long.
        return rsp.filter(getStart(params.get("position")), showPageResults);
    }

    @Override
    protected Job addDataToJob(Job job, JSONObject item) throws JSONException {
        // "fr" selects the French link, "de" the German one, and any other language the English
        // one; e.g. "it" reads _links.detail_en.href.
        String lang = "de";
        if ("fr".equals(Helps.language))
            lang = "fr";
        else if ("de".equals(Helps.language))
            lang ="de";
        else
            lang = "en";
        String url = JsonHelp.getAttribute(item, "_links.detail_" + lang + ".href");
        job.setValue("original_url", url);
        job.setValue("apply", url);
        job.setValue("detail_url", url);

        setAttribute(job, item, "id", "job_id");

        // Title and overview are stripped of HTML, while html_desc keeps the raw preview markup.
        job.setValue("title", Helps.stripAllHtml(item.optString("title")));
        job.setValue("overview", Helps.stripAllHtml(item.optString("preview")));
        job.setValue("html_desc", item.optString("preview"));
        setAttribute(job, item, "company", "company_name");
        String age = item.optString("publication_date");
        // The publication date is cut to its first ten characters.
        job.setValue("age", age != null && age.length() > 10 ? age.substring(0, 10) : age);
        String loc = item.optString("place");
        if (loc != null) {
            job.setValue("location", loc);
            // Splits on commas, "/", "|" and the spaced words or, and, oder, und, et; e.g. "Bern /
            // Zürich" gives loc1 "Bern" and loc2 "Zürich" after trimming.
            String locArr[] = loc.split(",| or | and | oder | und | et |/|\\|");
            for (int i = 0; i < locArr.length; i++) {
                job.setValue("loc" + (i + 1), locArr[i].trim());
            }
        }
        // Only one coordinate pair is read, stored as lat1/lng1 for the first location.
        setAttribute(job, item, "lat1", "coordinates.lat");
        setAttribute(job, item, "lng1", "coordinates.lon");

        JSONArray images = item.optJSONArray("images");
        // Only the first image is used.
        if (images != null && images.length() > 0) {
            JSONObject image = images.optJSONObject(0);
            setAttribute(job, image, "image", "url");
        }
        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

    @Override
    public Job loadAdditive(Job item) {
        Maps.getInstance().enrichMapDataWithLocList(item, "CH");

        // load description
        String detailsUrl = item.getValue("original_url");
        UrlContent uc = UrlContent.getInstance();
        String content = uc.readContent(detailsUrl);
        if (content == null)
            return item;
        // The text between the linked-data script tag and "</script>" is the JSON handed to
        // addFromJobPosting.
        String siteMapUrl = Helps.getSubstring(content, " type=\"application/ld+json\" id=\"linkeddata\">", "</script>");
        JsonHelp.addFromJobPosting(item, siteMapUrl);
        return item;
    }

}
