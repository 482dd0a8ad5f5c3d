/*
 * Maps the Eluta.ca OpenSearch RSS feed onto Job objects. buildRequestUrl adds the feed page
 * number for the requested position. readResponse lets the base class fetch and parse, then keeps
 * one shown page, and addDataToJob copies guid, title, link, employer, location, date and
 * description into each job. loadAdditive fetches nothing more and only adds map data.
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

public class ElutaCa extends SourceXML {

    private static final SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
    private static final Map<String, String> mapKeys = new HashMap<>();

    static {
        mapKeys.put("query", "q");
        mapKeys.put("location", "l");
        mapKeys.put("title", "tq");
        // orderby and its values share the map with the parameter names: ordering by date is sent
        // as sort=post, and by distance as sort=proximity.
        mapKeys.put("orderby", "sort");
        mapKeys.put("date", "post");
        mapKeys.put("relevance", "rank");
        mapKeys.put("distance", "proximity");
    }

    public ElutaCa() {
        urlSearch = "https://www.eluta.ca/opensearch?imo=4";
        logoid = R.drawable.logo_eluta_ca;
        flagid = R.drawable.flag_ca;
        name = "Eluta.ca";
        homeCountry = "ca";
        zoom = 8;
        priority = 4;
        origPageResults = 10;
        // The feed returns pages of 10 while the app shows 5, so both the feed page (pg) and the
        // slice within it are derived from the same position value.
        showPageResults = 5;
        host = "https://www.eluta.ca/";
        keyInner = null; // items are inside keyInner
        keyTotal = "opensearch:totalResults";
        keyItems = "item";
        testLocation = "Ottawa";
        hasSalary = false;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

    @Override
    protected String buildRequestUrl(Map<String, String> search, String encodeType) {
        String api = super.buildRequestUrl(search, encodeType);
        String page = search.get("position");
        int page2 = getOrigPage(page); // just for page counting
        // The separator is & because urlSearch already carries a query string.
        return api + "&pg=" + page2;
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
        setAttributeFromNodeValue(j, e, "jobkey", "guid");
        setAttributeFromNodeValue(j, e, "title");
        setAttributeFromNodeValue(j, e, "original_url", "link");
        setAttributeFromNodeValue(j, e, "company", "employer");
        setAttributeFromNodeValue(j, e, "location");

        // format date
        String datetime = Helps.getNodeValue(e, "pubDate"); // Fri, 30 Jun 2023 13:29:20 GMT
        String datetimeF = Helps.formatDatetime(datetime, sdf);
        j.setValue("age", datetimeF);

        String overview = Helps.getNodeValue(e, "description");
        // html_desc is set before stripping, so it keeps the feed's HTML while overview gets plain
        // text.
        j.setValue("html_desc", overview);
        overview = Helps.stripAllHtml(overview);
        j.setValue("overview", overview);

        return j;
    }

    @Override
    public Job loadAdditive(Job job) {
        // compute map information
        Maps.getInstance().enrichMapDataWithOneLoc(job);
        return job;
    }

}
