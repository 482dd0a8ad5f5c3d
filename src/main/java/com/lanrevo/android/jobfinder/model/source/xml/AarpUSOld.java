/*
 * Queries the AARP XML job feed. buildRequestUrl maps the app's filters through mapKeys and adds a
 * start offset. readResponse fetches a 25-item page through the inherited reader and keeps a slice
 * of 5, with addDataToJob reading each item element into a Job. loadAdditive later fetches the ad
 * page for structured details and location data.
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

public class AarpUSOld extends SourceXML {

    public AarpUSOld() {
        urlSearch = "https://jobs.aarp.org/index.php?page=xml_feed&site=wj&action=advanced_search&custom_filter=";
        logoid = R.drawable.logo_aarp_us;
        flagid = R.drawable.flag_us;
        name = "AARP";
        homeCountry = "us";
        zoom = 9;
        priority = 4;
        origPageResults = 25;
        showPageResults = 5;
        host = "https://jobs.aarp.org/";
        keyItems = "item";
        testQuery = "Manager";
        testLocation = "Washington";
    }

    /**
     * Option values such as "Full+Time" already carry plus signs in place of spaces.
     */
    private static final Map<String, String> mapKeys = new HashMap<>();
    static {
        mapKeys.put("query","keywords");
        mapKeys.put("location","city_state_zip");
        mapKeys.put("radius","zip_radius");
        mapKeys.put("employment","position_type_filter");
        mapKeys.put("fulltime","Full+Time");
        mapKeys.put("parttime","Part+Time");
        mapKeys.put("contract","Contract");
        mapKeys.put("internship","Internship");
        mapKeys.put("temporary","Temporary");
    }

    private static final Map<String, String> mapExperience = new HashMap<>();

    /**
     * Changes the caller's map before building. Worked offset: page 3 of 25-item pages gives
     * start=50.
     */
    @Override
    protected String buildRequestUrl(Map<String, String> params, String enc) {
        // A radius of 25 is sent as 20.
        if ("25".equals(params.get("radius"))) {
            params.put("radius", "20");
        }
        // Years of experience become the feed's range labels: 0 and 1 have their own, 2 to 4 and 5
        // to 9 share one each, and 10 or more falls to the default, so "7" gives
        // "At+Least+5+-+10+years"; a non-numeric value makes Integer.parseInt throw.
        String experience = params.get("experience");
        if (experience != null && !experience.isEmpty()) {
            switch (Integer.parseInt(experience)) {
                case 0: experience = "Entry+Level"; break;
                case 1: experience = "Less+than+2+years"; break;
                case 2: case 3: case 4: experience = "At+Least+2+-+5+years"; break;
                case 5: case 6: case 7: case 8: case 9: experience = "At+Least+5+-+10+years"; break;
                default: experience = "At+Least+10+-+20+years"; break;
            }
            params.put("experience", experience);
        }

        // The feed starts at the first item of the original page; readResponse then cuts the
        // shown slice out of it with getStart.
        return super.buildRequestUrl(params, enc) + "&start="+(getOrigPage(params.get("position")) - 1) * origPageResults;
    }

    @Override
    public Response readResponse(Map<String, String> params) {
        Response response = super.readResponse(params);
        if (response == null) {
            return null;
        }
        // getStart gives the offset of the 5 shown items inside the 25-item page.
        int pos = getStart(params.get("position"));
        return response.filter(pos, showPageResults);
    }

    @Override
    protected Job addDataToJob(Job job, Element node) {
        // An item without a link comes back with no fields set; the link serves as both original
        // and details URL.
        String link = Helps.getNodeValue(node, "link");
        if (link != null) {
            job.setValue("original_url", link);
            job.setValue("details_url", link);
            String title = Helps.getNodeValue(node, "title");
            // The title is set as a fallback overview and description, then the description text
            // replaces both just below.
            job.setValue("title", title);
            job.setValue("overview", title);
            job.setValue("html_desc", title);
            String desc = Helps.getNodeValue(node, "description");
            job.setValue("overview", Helps.stripAllHtml(desc));
            job.setValue("html_desc", desc);

            String date = Helps.getNodeValue(node, "pubDate");
            // The check assumes an RFC 822 pubDate such as "Tue, 02 Jan 2024 ..."; characters 5 to
            // 16 give "02 Jan 2024". An item without a date gets no age.
            if (date != null && date.length() > 20) {
                job.setValue("age", date.substring(5,16));
            }
        }
        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

    @Override
    public Job loadAdditive(Job job) {
        // Without a URL the page fetch is skipped, but the map enrichment below still runs.
        String url = job.getValue("original_url");
        if (url != null) {
            String site = UrlContent.getInstance().readContent(url);
            // The page's JSON-LD script block is handed to JsonHelp.addFromJobPosting to fill the
            // job.
            String begin = "<script type=\"application/ld+json\">";
            String end = "</script>";
            String extracted = Helps.getSubstring(site, begin, end);

            JsonHelp.addFromJobPosting(job, extracted);
        }
        Maps.getInstance().enrichMapDataWithOneLoc(job);
        return job;
    }
}
