/*
 * Turns the ClearedConnections US job RSS feed into Job objects. super.readResponse runs the base
 * class fetch, and each item element comes back through addDataToJob, which splits the combined
 * title field and normalises pubDate. readResponse then cuts the result down to one page.
 * loadAdditive works on a single job: it reads the posting page named by original_url, merges its
 * embedded JSON job data, and adds map data. Every instance shares the static date format and key
 * map.
 */
package com.lanrevo.android.jobfinder.model.source.xml;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.JsonHelp;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;

public class ClearedConnectionsUS extends SourceXML {

    /**
     * Parses pubDate after a "T" between digits is replaced by a space, e.g. "Fri, 30 Jun 2023 13:29:20".
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.ENGLISH);
    /**
     * Holds both search parameter names (query becomes kwrd) and employment type values (fulltime
     * becomes 1) in one map, and getKeysMap returns it to the base class.
     */
    private static final Map<String, String> mapKeys = new HashMap<>();

    static {
        mapKeys.put("query", "kwrd");
        mapKeys.put("location", "city");
        mapKeys.put("radius", "rdus");
        mapKeys.put("salary", "slr1");
        mapKeys.put("salaryMax", "slr2");
        mapKeys.put("age", "rvsd");
        mapKeys.put("experience", "exp1");
        mapKeys.put("employment", "pstn");
        mapKeys.put("fulltime", "1");
        mapKeys.put("parttime", "2");
        mapKeys.put("contract", "3");
        mapKeys.put("freelance", "4");
        mapKeys.put("internship", "5");
        mapKeys.put("temporary", "6");
        mapKeys.put("volunteer", "7");
        mapKeys.put("partner", "8");
        mapKeys.put("telecommute", "9");
    }

    public ClearedConnectionsUS() {
        urlSearch = "https://www.clearedconnections.com/JobSeekerX/SearchJobsRSS.asp";
        logoid = R.drawable.logo_clearedconnections_us;
        flagid = R.drawable.flag_us;
        name = "Cleared Connections US";
        zoom = 8;
        priority = 3;
        origPageResults = 200;
        host = "https://www.clearedconnections.com";
        // keyTotal is left null for this feed, unlike sources that name a totalResults element.
        keyTotal = null;
        keyItems = "item";
        testQuery = "Software";
        testLocation = "Boston";
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

    @Override
    public Response readResponse(Map<String, String> search) {

        Response response = super.readResponse(search);
        if (response == null) {
            return null;
        }

        int apiposition = getStart(search.get("position"));
        return response.filter(apiposition, showPageResults);
    }
    @Override
    protected Job addDataToJob(Job j, Element e) {
        String title = Helps.getNodeValue(e, "title");
        // An item with a missing or empty title gets no fields at all, not even link, description
        // or date, but the Job is still returned.
        if (title != null && !title.isEmpty()) {
            // split title to title, company, location
            String[] titleLocation = title.split(" - ");
            // Titles are read as parts joined by " - ". With four or more parts, the first two
            // form the title: "Analyst - Senior - Acme - Boston" gives title "Analyst - Senior",
            // company Acme and location Boston, and any fifth part is dropped. With fewer parts
            // they fill title, company and location in that order.
            if (titleLocation.length > 3) {
                j.setValue("title", titleLocation[0]+" - "+titleLocation[1]);
                j.setValue("company", titleLocation[2]);
                j.setValue("location", titleLocation[3]);
            } else {
                j.setValue("title", titleLocation[0]);
                if (titleLocation.length > 1) {
                    j.setValue("company", titleLocation[1]);
                }
                if (titleLocation.length > 2) {
                    j.setValue("location", titleLocation[2]);
                }
            }

            setAttributeFromNodeValue(j, e,"original_url", "link");
            // overview gets the raw description text, the same as html_desc, and no HTML is
            // stripped here.
            setAttributeFromNodeValue(j, e,"overview", "description");
            setAttributeFromNodeValue(j, e,"html_desc", "description");

            // format date
            String datetime = Helps.getNodeValue(e, "pubDate");
            if (datetime != null) {
                // Only a T between two digits is replaced, so 2023-06-30T13:29:20 becomes
                // 2023-06-30 13:29:20 while day names such as Tue stay intact.
                datetime = datetime.replaceAll("(\\d)T(\\d)", "$1 $2");
                String datetimeF = Helps.formatDatetime(datetime, sdf);
                j.setValue("age", datetimeF);
            }
        }
        return j;
    }

    @Override
    public Job loadAdditive(Job job) { // load original webpage
        String urlStr = job.getValue("original_url");
        if (urlStr != null) {
            // When readContent returns null, the job keeps its feed fields and only map enrichment
            // follows.
            String s = UrlContent.getInstance().readContent(urlStr);
            if (s != null) {
                // job posting from the embedded ld+json script
                s = Helps.getSubstring(s, "<script type=\"application/ld+json\">", "</script>");
                JsonHelp.addFromJobPosting(job, s);
            }
        }

        // compute map information
        Maps.getInstance().enrichMapDataWithOneLoc(job);
        return job;
    }

}
