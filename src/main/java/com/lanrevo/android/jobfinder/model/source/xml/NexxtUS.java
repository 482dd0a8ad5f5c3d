/*
 * Reads a large RSS feed in a single request and maps each "item" into a Job. readResponse then
 * slices out a small display page locally. The title element carries both the job title and its
 * location, so addDataToJob splits it. Description and link come straight from the item.
 * loadAdditive does no extra fetch and only enriches map data from the one location string.
 */
package com.lanrevo.android.jobfinder.model.source.xml;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;

@SuppressWarnings({"unused"})
public class NexxtUS extends SourceXML {
    private final static SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
    private final static Map<String, String> mapKeys = new HashMap<>();

    static {
        mapKeys.put("query", "k");
        mapKeys.put("location", "l");
        mapKeys.put("radius", "r");
        mapKeys.put("age", "dp");
    }

    public NexxtUS() {
        // Must be set before urlSearch, because the URL embeds it as the "ps" page-size parameter.
        // Swapping the two lines would embed the inherited value instead of 300.
        origPageResults = 300;
        urlSearch = "https://www.nexxt.com/jobs/search/rss?ps=" + origPageResults;

        logoid = R.drawable.logo_nexxt_us;
        flagid = R.drawable.flag_us;
        name = "Nexxt US";
        homeCountry = "us";
        zoom = 8;
        priority = 4;
        // Only six of the up to 300 fetched items are shown per page.
        showPageResults = 6;

        host = "https://www.nexxt.ca/";

        keyInner = null;
        keyTotal = null;
        keyItems = "item";

        testLocation = "New York";
        hasSalary = false;
    }


    @Override
    public Response readResponse(Map<String, String> paramsMap) {
        Response res = super.readResponse(paramsMap);
        if (res == null) {
            return null;
        }
        // getStart turns "position" into an offset into the fetched batch, and filter returns
        // showPageResults jobs from there.
        int start = getStart(paramsMap.get("position"));
        int count = showPageResults;
        return res.filter(start, count);
    }

    @Override
    protected Job addDataToJob(Job j, Element element) {
        String epath = "title";
        String el = Helps.getNodeValue(element, epath);
        // An item with no title text gets no fields at all and is returned unchanged.
        if (el != null && !el.isEmpty()) {
            // title format: "<title> - <location>"
            int index = el.lastIndexOf(" - ");
            String title = el;
            String location = null;
            if (index > 0) {
                location = el.substring(index + 3);
                title = el.substring(0, index);
            }
            j.setValue("title", title);
            j.setValue("location", location);
            String link = Helps.getNodeValue(element, "link");
            if (link != null) {
                // Feed links are rewritten to the https scheme before they are stored.
                link = link.replace("http://", "https://");
            }
            j.setValue("original_url", link);
            setAttributeFromNodeValue(j, element, "overview", "description");
            setAttributeFromNodeValue(j, element, "html_desc", "description");
            String pubDate = Helps.getNodeValue(element, "pubDate");
            j.setValue("age", Helps.formatDatetime(pubDate, sdf));
        }
        return j;
    }

    @Override
    public Job loadAdditive(Job j) {
        // No detail page is loaded for this source; only the single location string is used for
        // the map.
        Maps.getInstance().enrichMapDataWithOneLoc(j);
        return j;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }
}
