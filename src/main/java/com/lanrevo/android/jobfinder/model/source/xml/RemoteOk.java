/*
 * Builds a feed URL from the first word of the query, parses each RSS "item" into a Job, and
 * slices one display page from the result. buildRequestUrl writes the converted query back into
 * paramsMap, so later steps see the URL fragment instead of the typed text. loadAdditive only adds
 * map data from a single location.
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
public class RemoteOk extends SourceXML {
    // pubDate arrives with a "T" between date and time, which addDataToJob replaces with a space
    // so that it matches this pattern.
    private final static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    private final static Map<String, String> mapKeys = new HashMap<>();

    static {
        mapKeys.put("query", "query");
    }

    public RemoteOk() {
        // The [query] placeholder is replaced in buildRequestUrl by a lowercase word followed by a
        // dash, or by nothing at all.
        urlSearch = "https://remoteok.io/remote-[query]jobs.rss";
        logoid = R.drawable.logo_remoteok;
        flagid = R.drawable.empty;
        name = "RemoteOk.io";
        zoom = 8;
        priority = 3;
        origPageResults = 1000;

        host = "https://remoteok.io";

        testQuery = "Java";
        searchFragmentLayouts = new int[]{0};

        keyTotal = null;
        keyItems = "item";

        testLocation = "New York";
        hasSalary = false;
    }


    @Override // remote-js-jobs.rss
    protected String buildRequestUrl(Map<String, String> paramsMap, String encoding) {
        String query = paramsMap.get("query");
        if (query != null && !query.trim().isEmpty()) {
            // only the first word of the query is used in the feed path
            query = query.trim();
            String[] qs = query.split(" ");
            // The trailing dash joins the word to the "jobs" part of the path.
            query = qs[0] + "-";
        } else {
            query = "";
        }
        // Overwrites the caller's map entry, so the query is stored in its URL form and no longer
        // as typed.
        paramsMap.put("query", query);


        // Lowercasing with an English locale keeps the result independent of the device's locale
        // rules for case.
        return urlSearch.replace("[query]", query.toLowerCase(Locale.ENGLISH));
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
        String el = Helps.getNodeValue(element, "title");
        if (el != null && !el.isEmpty()) {
            String title = el.trim();
            j.setValue("title", title);
            // The item's guid becomes the job key.
            setAttributeFromNodeValue(j, element, "jobkey", "guid");
            setAttributeFromNodeValue(j, element, "company", "company");
            setAttributeFromNodeValue(j, element, "original_url", "link");

            setAttributeFromNodeValue(j, element, "image", "image");

            el = Helps.getNodeValue(element, "description");
            if (el != null) {
                j.setValue("overview", Helps.stripAllHtml(el));
                j.setValue("html_desc", el);
            }
            el = Helps.getNodeValue(element, "pubDate");
            if (el != null) {
                j.setValue("age", Helps.formatDatetime(el.replace("T", " "), sdf));
            }

            // tags
            el = Helps.getNodeValue(element, "tags");
            if (el != null) {
                // Turns a comma list into bracketed tags, for example "java, dev" becomes "[java]
                // [dev]".
                el = "[" + el.replace(", ", "] [") + "]";
                j.setValue("tags", el);
            }

        }
        return j;
    }

    @Override
    public Job loadAdditive(Job j) {
        // No detail page is fetched; only the single location is used for map data.
        Maps.getInstance().enrichMapDataWithOneLoc(j);
        return j;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }
}
