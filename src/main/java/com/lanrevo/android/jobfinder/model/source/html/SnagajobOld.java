/*
 * Scrapes Snagajob search result pages into Job objects, and later loads one job's detail page to
 * add more fields. readResponse builds a query URL from mapKeys, rewrites it into the site's path
 * style and downloads it. It reads the total hit count, splits the result block on "<article" and
 * turns each piece into a Job through buildJob and addInfoToJob. It then returns only the
 * requested window of results. loadAdditive relies on the detail_url that addInfoToJob stored
 * during listing parsing.
 */
package com.lanrevo.android.jobfinder.model.source.html;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;
import com.lanrevo.android.jobfinder.model.source.Source;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Source implementation for the Snagajob search site.
 */
public class SnagajobOld extends Source {

    /**
     * Static table shared by every instance and returned by getKeysMap. It translates the app's
     * generic parameter names and option values into this site's query keys and values.
     */
    private static final Map<String, String> mapKeys = new HashMap<>();

    static {
        mapKeys.put("query", "q");
        mapKeys.put("location", "w");
        mapKeys.put("employment", "t");
        mapKeys.put("fulltime", "full+time");
        mapKeys.put("parttime", "part+time");
        mapKeys.put("orderby", "sort");
        mapKeys.put("date", "date");
        mapKeys.put("relevance", "");
        mapKeys.put("distance", "distance");
    }


    public SnagajobOld() {
        super();
        urlSearch = "https://www.snagajob.com/job-search";
        logoid = R.drawable.logo_snagajob_us;
        flagid = R.drawable.flag_us;
        homeCountry = "us";
        name = "Snagajob";
        priority = 3;
        zoom = 10;
        origPageResults = 15;
        showPageResults = 5;
        host = "https://www.snagajob.co";
        testLocation = "New York";
    }

    @Override
    public Response readResponse(Map<String, String> params) {
        // https://www.snagajob.com/job-search/Fahrer-jobs-in-Berlin?start=15
        String url = buildRequestUrl(params, "UTF-8");
        // The whole URL is lowercased, and its query is then rewritten into path segments. For
        // example, ".../job-search?q=Driver&w=Berlin" becomes ".../job-search/q-driver/w-berlin".
        // The start offset is appended as (original page - 1) * 15, so original page 2 gives
        // "?start=15".
        url = url.toLowerCase(Locale.ENGLISH).replace("?", "/").replace("&", "/").replace("=", "-")
                + "?start=" + (getOrigPage(params.get("position")) -1) * origPageResults;
        String content = UrlContent.getInstance().readContent(url);
        if (content == null) {
            return null;
        }
        int res = 0;
        // Commas and dots are removed before parsing, so "1,234" becomes 1234. A missing or
        // unparsable count leaves the total at 0.
        String sRes = Helps.getSubstring(content, "itemprop=\"numberOfItems\">", "<");
        if (sRes != null) {
            try {
                res = Integer.parseInt(sRes.replace(",", "").replace(".", ""));
            } catch (NumberFormatException nfe) {
                res = 0;
            }
        }
        Response response = new Response(res);
        // If the results block is missing, the method returns null rather than an empty Response.
        String sList = Helps.getSubstring(content, "<div class=\"results\"", "<div class=\"summary");
        if (sList == null) {
            return null;
        }
        // The first piece is the markup before the first article. It has no result title, so it
        // yields no job.
        String[] jobAdList = sList.split("<article");

        for (String item : jobAdList) {
            Job job = buildJob(item);
            if (job != null) {
                response.addItem(job);
            }
        }
        // Narrows the parsed page to showPageResults (5) items, beginning at the offset derived
        // from the position parameter.
        return response.filter(getStart(params.get("position")), showPageResults);
    }

    private Job buildJob(String content) {
        return addInfoToJob(null, content);
    }

    /**
     * Returns the incoming ad unchanged (null when called from buildJob) unless both a title
     * heading and a url meta value are found. A Job is created only after both checks pass.
     */
    private Job addInfoToJob(Job ad, String content) {
        if (content == null) {
            return ad;
        }
        String title = Helps.getSubstring(content, "<h2 class=\"result-title\">", "</h2>");
        if (title == null) {
            return ad;
        }
        title = Helps.stripAllHtml(title);
        if (title == null) {
            return ad;
        }
        String detailUrl = Helps.getSubstring(content, "url\" content=\"", "\"");
        if (detailUrl == null) {
            return ad;
        }
        // Protocol-relative links such as "//host/path" are given an "https:" prefix.
        if (detailUrl.startsWith("//")) {
            detailUrl = "https:" + detailUrl;
        }
        if (ad == null) {
            ad = new Job();
        }
        ad.setValue("detail_url", detailUrl);
        ad.setValue("original_url", detailUrl);
        title = title.trim();
        ad.setValue("title", title);
        
        // Location, company and the updated line are read only from the region between the title
        // heading and the save-job marker. This stops matches from other parts of the article. The
        // overview joins them, for example "Driver in Berlin" followed by a newline and the
        // updated text.
        content = Helps.getSubstring(content, "<h2", "data-savejob");
        if (content != null) {
            String location = Helps.stripAllHtml(Helps.getSubstring(content, "class=\"location", "</span"));
            ad.setValue("location", location);
            ad.setValue("company", Helps.stripAllHtml(Helps.getSubstring(content, "<div>", "</div")));
            if (location != null) {
                title += " in " + location;
            }
            String updated = Helps.stripAllHtml(Helps.getSubstring(content, "updated\">", "</div>"));
            if (updated != null) {
                title += "\n" + updated;
            }
            ad.setValue("overview", title);
            ad.setValue("html_desc", title);
        }
        return ad;
    }

    @Override
    public Job loadAdditive(Job ad) {
        // Without a detail URL there is nothing to fetch, so the job is returned as it is. An
        // unreadable or empty page also leaves it unchanged.
        String detailUrl = ad.getValue("detail_url");
        if (detailUrl == null) {
            return ad;
        }
        String html = UrlContent.getInstance().readContent(detailUrl);
        if (html == null || html.isEmpty()) {
            return ad;
        }

        ad.setValue("html_desc", Helps.getSubstring(html, "<div class=\"job-description\">", "<div>"));
        String company = Helps.getSubstring(html, "job-details_company", "</dd>");
        ad.setValue("company", Helps.stripAllHtml(company));
        String jobType = Helps.getSubstring(html, "<dt>Job Type</dt>", "</dd>");
        ad.setValue("employment", Helps.stripAllHtml(jobType));
        String imageUrl = Helps.getSubstring(html, "<div id=\"sajCpTopImage\"><img src=\"", "\"");
        if (imageUrl != null) {
            if (imageUrl.startsWith("//")) {
                imageUrl = "https:" + imageUrl;
            }
            ad.setValue("image", imageUrl);
        }
        // The apply link is derived from the detail URL by replacing the "jobs/job-details" path
        // with "apply/apply".
        ad.setValue("apply", detailUrl.replace("jobs/job-details", "apply/apply"));
        addFromJobPosting(ad, html);
        // Map data is enriched last, after addFromJobPosting has had a chance to fill in location
        // fields from the page.
        Maps.getInstance().enrichMapDataWithOneLoc(ad, "US");
        return ad;
    }
    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }    
}
