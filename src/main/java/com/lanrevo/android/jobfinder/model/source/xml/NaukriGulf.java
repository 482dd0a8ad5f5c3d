/*
 * Turns an RSS job feed into Job objects through the shared XML source pipeline. The inherited
 * response reading parses the feed and hands each "item" element to addDataToJob. readResponse
 * then cuts the parsed list down to the page the user asked for. The constructor only sets fields
 * the base class reads, and the static mapKeys table translates the app's parameter names into the
 * feed's query keys. loadAdditive runs later for one job: it fetches that job's detail page and
 * enriches its map data.
 */
package com.lanrevo.android.jobfinder.model.source.xml;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;

@SuppressWarnings({"unused"})
public class NaukriGulf extends SourceXML {
    // Static, so one formatter instance is shared by every parse in this class.
    private final static SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
    // The left side holds the app's parameter names or sort values, and the right side holds the
    // names the site expects.
    private final static Map<String, String> mapKeys = new HashMap<>();

    static {
        mapKeys.put("query", "keywords");
        mapKeys.put("location", "location");
        mapKeys.put("experience", "exp");
        mapKeys.put("salary", "ctc");
        mapKeys.put("orderby", "sort");
        mapKeys.put("date", "date");
        mapKeys.put("relevance", "relevance");
    }

    public NaukriGulf() {
        urlSearch = "https://www.naukrigulf.com/ng/jobsearch/rssfeed/getFeed";
        logoid = R.drawable.logo_naukri_gulf;
        homeCountry = "sa";
        name = "Naukri Gulf";
        priority = 3;
        zoom = 8;

        host = "https://www.naukrigulf.com/";

        origPageResults = 100;
        // Left null because the feed has neither an inner container node nor a total-count node to
        // look up.
        keyInner = null;
        keyTotal = null;
        keyItems = "item";

        hasSalary = false;
        testLocation = "Abu Dhabi";
        testQuery = "Engineer";
    }


    @Override
    public Response readResponse(Map<String, String> paramsMap) {
        Response res = super.readResponse(paramsMap);
        if (res == null) {
            return null;
        }
        // The feed returns up to origPageResults items at once, so the page is sliced out locally.
        // getStart derives an offset from "position", and filter keeps showPageResults entries
        // from that offset.
        int start = getStart(paramsMap.get("position"));
        int count = showPageResults;
        return res.filter(start, count);
    }

    @Override
    protected Job addDataToJob(Job j, Element element) {
        String epath = "title";
        String etitle = Helps.getNodeValue(element, epath);
        // title format: "<title>, (<experience>), <location parts...>"
        String[] parts = etitle.split(", ");
        // Example: "Sales Engineer, (2-5 Yrs), Dubai, UAE" splits into four parts. This gives the
        // title "Sales Engineer", the experience "Experience: 2-5 Yrs", loc1 "Dubai", loc2 "UAE"
        // and the location "Dubai, UAE".
        j.setValue("title", parts[0]);
        if (parts.length > 1) {
            j.setValue("experience", "Experience: " + parts[1].replace("(", "").replace(")", ""));
        }
        if (parts.length > 2) {
            StringBuilder ss = new StringBuilder();
            for (int i = 2; i < parts.length; i++) {
                if (ss.length() > 0) {
                    ss.append(", ");
                }
                ss.append(parts[i]);
                // Each location part also gets its own numbered key. The i - 1 makes the first
                // location part loc1.
                j.setValue("loc" + (i - 1), parts[i]);
            }
            j.setValue("location", ss.toString());
        }
        String link = Helps.getNodeValue(element, "link");
        // The same link serves as both the detail page that loadAdditive fetches and the original
        // listing URL.
        j.setValue("detail_url", link);
        j.setValue("original_url", link);
        String pubDate = Helps.getNodeValue(element, "pubDate");
        j.setValue("age", Helps.formatDatetime(pubDate, sdf));
        String description = Helps.getNodeValue(element, "description");
        j.setValue("html_desc", description);
        // html_desc keeps the markup for rendering, while overview holds the same text with all
        // HTML removed.
        j.setValue("overview", Helps.stripAllHtml(description));
        return j;
    }

    @Override
    public Job loadAdditive(Job j) {
        // The detail page is fetched only when a link was stored, and addFromJobPosting merges its
        // content into the job. Map enrichment runs even when there is no link or the fetch
        // returns nothing.
        String url = j.getValue("detail_url");
        if (url != null) {
            String content = UrlContent.getInstance().readContent(url);
            if (content != null) {
                addFromJobPosting(j, content);
            }
        }
        Maps.getInstance().enrichMapDataWithLocList(j);
        return j;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }
}
