/*
 * Adapts the Guru jobs RSS feed to the shared XML source by turning the base request's query
 * string into path segments, reading each feed item into a Job, and cutting the parsed response
 * down to the requested page window. Item descriptions are mined for location parts, budget and
 * category, and the location list filled here supplies the keys used for the "l" segment. After
 * the feed is read, loadAdditive enriches a job with map data from the location parts it stored.
 */
package com.lanrevo.android.jobfinder.model.source.xml;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;

public class Guru extends SourceXML {

    /**
     * Matches feed pubDate text such as "Mon, 02 Jan 2023 10:00:00", and the English locale keeps
     * day and month names readable whatever the device language is.
     */
    private final static SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);


	public Guru() {
		super();
        logoid = R.drawable.logo_guru;
		name = "Guru";
		zoom = 4;
		priority = 3;
        origPageResults = 25;
        urlSearch = "https://www.guru.com/rss/jobs";
        host = "https://www.guru.com";

        // for tests
        testQuery = "Java";

        keyItems = "item";
        searchFragmentLayouts = new int[]{2};
	}

    /**
     * Maps app request keys to the parameter names Guru expects, and buildRequestUrl then turns
     * each name and value into path segments.
     */
    private static final Map<String, String> mapKeys = new HashMap<>();
    static {
        mapKeys.put("query", "skill");
        mapKeys.put("location_id", "l");
    }

    @Override
    protected String buildRequestUrl(Map<String, String> bundle, String enc) {
        // query parameters become path segments
        return super.buildRequestUrl(bundle, enc)
                .replace("?","/")
                .replace("&","/")
                .replace("=","/")
                .toLowerCase(Locale.ENGLISH);
    }

    @Override
    public Response readResponse(Map<String, String> bundle) {
        Response res = super.readResponse(bundle);
        // A failed parent read is passed on as null rather than filtered.
        if (res == null) return null;

        // The start offset comes from the caller's "position" entry, and at most showPageResults
        // jobs are kept from there.
        return res.filter(getStart(bundle.get("position")), showPageResults);
    }

    /**
     * Hook to add different fields for different source providers
     */
    @Override
    protected Job addDataToJob(Job job, Element xml) {
        setAttributeFromNodeValue(job, xml, "title", "title", true);
        setAttributeFromNodeValue(job, xml, "original_url", "link");
        String html = Helps.getNodeValue(xml, "description");

        if (html != null) {
            // cleanup
            html = html.replace("<b>Description:</b>", "");
            job.setValue("overview", Helps.stripAllHtml(html));
            job.setValue("html_desc", html);

            // extra data
            int pos = html.indexOf("Freelancer Location:");
            // A marker at index 0 is skipped as well as a missing one; everything from the marker
            // to the end is split on "<br>" into numbered loc1, loc2 and so on, and also joined
            // with ", " into "location".
            if (pos > 0) {
                StringBuilder loc = new StringBuilder();
                int count = 0;
                for (String s : html.substring(pos).split("<br>")) {
                    s = Helps.stripAllHtml(s.replace("Freelancer Location:", ""));
                    count++;
                    job.setValue("loc" + count, s);
                    if (loc.length() > 0) loc.append(", ");
                    loc.append(s);
                }
                job.setValue("location", loc.toString());
            }

            // extra data
            String value = Helps.getSubstring(html, "Fixed Price budget:</b>", "<br>");
            // A "Not Sure" budget in any letter case, with spaces trimmed, leaves salary unset.
            if (value != null && !value.trim().equalsIgnoreCase("Not Sure")) {
                job.setValue("salary", value);
            }

            value = Helps.getSubstring(html, "Category:</b>", "<br>");
            if (value != null) {
                // The category is wrapped in brackets, e.g. "Web Development" becomes "[Web
                // Development]".
                job.setValue("tags", "[" + value + "]");
            }
        }

        String date = Helps.getNodeValue(xml, "pubDate");
        job.setValue("age", Helps.formatDatetime(date, sdf));

        return job;
    }

    @Override
    public Job loadAdditive(Job job) {
        // load Map data
        Maps.getInstance().enrichMapDataWithLocList(job);
        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

    @Override
    protected void buildLocationMapAndList() {
        ArrayList<String> list = new ArrayList<>();
        list.add("/  ");
        list.add("united-states/United States");
        list.add("india/India");
        list.add("united-kingdom/United Kingdom");
        list.add("canada/Canada");
        list.add("australia/Australia");

        // The first entry "/  " splits into an empty key and a blank label, which gives a "no
        // location" choice at the top of the list.
        sortedLocationsList = list.toArray(new String[list.size()]);
        mapLocation.clear();
        for (String ss: list) {
            String[] val = ss.split("/");
            mapLocation.put(val[0], val[1]);
        }
    }


}
