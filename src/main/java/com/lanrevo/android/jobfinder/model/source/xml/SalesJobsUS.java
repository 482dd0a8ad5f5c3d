/*
 * Reads an RSS feed and builds each Job from the item's link and title. The link supplies a job
 * id, which is put into the urlDetails template to form the job's page URL. The title is split
 * into title, company and location. readResponse slices one display page out of the parsed items.
 * loadAdditive then fetches the job page, merges its JSON-LD posting data, and enriches map data
 * using a US country hint.
 */
package com.lanrevo.android.jobfinder.model.source.xml;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.JsonHelp;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

@SuppressWarnings({"unused"})
public class SalesJobsUS extends SourceXML {

    private final static Map<String, String> mapKeys = new HashMap<>();

    static {
        mapKeys.put("query", "k");
        mapKeys.put("location", "l");
    }

    public SalesJobsUS() {
        urlSearch = "https://www.salesjobs.com/rss/feeder?i=";
        // [III] is replaced by the job id taken from each item's link.
        urlDetails = "https://www.salesjobs.com/findajob/index.asp?action=jobDetail&job_id=[III]&source=rss";

        logoid = R.drawable.logo_salesjobs;
        flagid = R.drawable.flag_us;
        name = "SalesJobs US";
        homeCountry = "us";
        zoom = 9;
        priority = 4;
        origPageResults = 100;

        host = "https://www.salesjobs.com/";

        keyItems = "item";

        testQuery = "Manager";
        testLocation = "Washington";
        searchFragmentLayouts = new int[]{0};
    }


    @Override
    public Response readResponse(Map<String, String> paramsMap) {
        Response res = super.readResponse(paramsMap);
        if (res == null) {
            return null;
        }
        // getStart turns "position" into an offset, and filter keeps showPageResults jobs from
        // there.
        int start = getStart(paramsMap.get("position"));
        int count = showPageResults;
        return res.filter(start, count);
    }

    @Override
    protected Job addDataToJob(Job j, Element element) {
        String el = Helps.getNodeValue(element, "link");
        if (el != null) {
            // The id follows the last "id=". The bound p <= length - 6 requires at least three
            // characters after it, so "...&id=12345" yields the key "12345". A link that fails
            // this check leaves the job empty.
            int p = el.lastIndexOf("id=");
            if (p >= 0 && p <= el.length() - 6) {
                el = el.substring(p + 3);
                j.setValue("jobkey", el);
                el = urlDetails.replace("[III]", el);
                j.setValue("original_url", el);
                j.setValue("details_url", el);

                // title format: "<title> - <company> - <location>"
                el = Helps.getNodeValue(element, "title");
                // Example: "Sales Rep - Acme - Denver, CO" gives the title "Sales Rep", the
                // company "Acme" and the location "Denver, CO". Every " - " splits the text, and
                // only the first three parts are used.
                String[] parts = el.split(" - ");
                j.setValue("title", parts[0]);
                if (parts.length > 1) {
                    j.setValue("company", parts[1]);
                }
                if (parts.length > 2) {
                    j.setValue("location", parts[2]);
                }

                String description = Helps.getNodeValue(element, "description");
                j.setValue("overview", Helps.stripAllHtml(description));
                j.setValue("html_desc", description);
            }
        }
        return j;
    }


    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

    @Override
    public Job loadAdditive(Job j) {
        String url = j.getValue("original_url");
        if (url != null) {
            String content = UrlContent.getInstance().readContent(url);
            // The JSON-LD block embedded in the job page is cut out and merged into the job's
            // fields.
            String json = Helps.getSubstring(content, "<script type=\"application/ld+json\">", "</script>");
            JsonHelp.addFromJobPosting(j, json);
        }
        // Runs whether or not a URL was present, and passes "US" as the country for locating the
        // job.
        Maps.getInstance().enrichMapDataWithOneLoc(j, "US");
        return j;
    }
}
