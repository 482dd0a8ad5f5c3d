/*
 * Scrapes the ZipRecruiter .de site's search results from HTML into Job objects. buildRequestUrl
 * adds the page number to the base class URL. readResponse reads the result count and splits the
 * job list into listing blocks for addInfoToJob, and filter trims them to the app page.
 * loadAdditive fetches a job's page, fills more fields from its embedded JSON-LD job posting, and
 * then adds map data.
 */
package com.lanrevo.android.jobfinder.model.source.html;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.JsonHelp;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;
import com.lanrevo.android.jobfinder.model.source.Source;

import java.util.HashMap;
import java.util.Map;

public class ZipRecruiter extends Source {

    public ZipRecruiter() {

        // URL used in readResponse as result list:
        urlSearch = "https://www.ziprecruiter.de/jobs/search?utf8=%E2%9C%93";
        logoid = R.drawable.logo_ziprecruiter;
        flagid = R.drawable.flag_de;
        name = "ZipRecruiter";
        homeCountry = "de";
        priority = 3;
        zoom = 8;
        origPageResults = 20;
        showPageResults = 5;
        host = "https://www.ziprecruiter.de";
        testQuery = "Java";
        testLocation = "Berlin";
    }

    /**
     * Maps app parameter names to the short request parameters, so query and location appear as
     * "q" and "l", with "d" for radius.
     */
    private static final Map<String, String> mapKeys = new HashMap<>();

    static {
        // maps "parameter" to names in the request-URL
        mapKeys.put("query", "q"); // keywords => request-parameter
        mapKeys.put("location", "l");
        mapKeys.put("radius", "d");
    }

    @Override
    protected String buildRequestUrl(Map<String, String> keysValues, String encoding) {
        //Sample URL:
        //https://www.ziprecruiter.de/jobs/search?q=C&l=Berlin&d=50&day_range=14&page=2
        String url = super.buildRequestUrl(keysValues, encoding);

        // put manipulated request-parameters to url:
        int page = getOrigPage(keysValues.get("position"));
        // Unlike the other sources, the page parameter is always added, including "&page=1".
        url += "&page=" + page;
        return url;
    }

    @Override
    public Response readResponse(Map<String, String> keysValues) {

        String key = "position";
        int startPos = getStart(keysValues.get(key));

        String url = this.buildRequestUrl(keysValues, "UTF-8");
        String html = UrlContent.getInstance().readContent(url);
        if (html == null) {
            return null;
        }
        key = "results-headerCount\">";
        // The count is the header text up to the first blank, with separators and a trailing "+"
        // removed, so "1,729+" gives 1729. A missing, zero or unparsable count returns null
        // instead of an empty response.
        String keyEnd = " ";
        String tmpString = Helps.getSubstring(html, key, keyEnd);
        tmpString = Helps.stripAllHtml(tmpString); // e.g. '1,729+'
        if (tmpString == null) {
            return null;
        }
        int totalItems = 0;
        try {
            tmpString = tmpString.replace(",", "").replace("+", "");
            totalItems = Integer.parseInt(tmpString);
            if (totalItems == 0) {
                return null;
            }
        } catch (NumberFormatException ignore) {
            return null;
        }
        Response response = new Response(totalItems);

        key = "<ul class=\"jobList\">";
        keyEnd = "<ul class=\"pagination\">";
        tmpString = Helps.getSubstring(html, key, keyEnd);
        if (tmpString == null) {
            return null;
        }

        key = "job-listing";
        // Parts split on "job-listing" that have no strong title or no href give no job and are
        // skipped by the null check.
        String[] parts = tmpString.split(key);
        for (String part : parts) {
            Job item = buildJob(part);
            if (item != null) {
                response.addItem(item);
            }
        }

        return response.filter(startPos, showPageResults);
    }

    private Job buildJob(String xml) {
        return addInfoToJob(null, xml);
    }

    /**
     * A block needs a strong-tag title and an href to become a job; otherwise the item passed in,
     * null here, is returned. overview and html_desc start as the title and are replaced by the
     * list description when it exists.
     */
    private Job addInfoToJob(Job item, String xml) {
        String title = null, tmpString = null, detail_url = null, key = null, keyEnd = null;

        if (xml == null) {
            return item;
        }
        key = "<strong>";
        keyEnd = "</strong>";
        tmpString = Helps.getSubstring(xml, key, keyEnd);
        tmpString = Helps.stripAllHtml(tmpString);
        if (tmpString == null) {
            return item;
        }
        title = Helps.stripHtmlEntities(tmpString);

        key = " href=\"";
        keyEnd = "\"";
        detail_url = Helps.getSubstring(xml, key, keyEnd);

        if (detail_url == null) {
            return item;
        }

        item = new Job();
        item.setValue("title", title);

        if (!detail_url.startsWith("http")) {
            detail_url = host + detail_url;
        }

        item.setValue("overview", title);
        item.setValue("html_desc", title);
        item.setValue("detail_url", detail_url);
        item.setValue("original_url", detail_url);

        key = "fa-building\"></i>";
        // Company, location and age are the plain text after the building icon, the map marker
        // icon and the no-wrap span, each up to the next tag, and are stored even when not found.
        keyEnd = "<";
        tmpString = Helps.getSubstring(xml, key, keyEnd);
        item.setValue("company", tmpString);
        key = "fa-map-marker-alt\"></i>";
        keyEnd = "<";
        tmpString = Helps.getSubstring(xml, key, keyEnd);
        item.setValue("location", tmpString);
        key = "jobList-description\">";
        keyEnd = "<";
        tmpString = Helps.getSubstring(xml, key, keyEnd);
        if (tmpString != null) {
            item.setValue("overview", tmpString);
            item.setValue("html_desc", tmpString);
        }
        key = "u-textNoWrap\">";
        keyEnd = "<";
        tmpString = Helps.getSubstring(xml, key, keyEnd);
        item.setValue("age", tmpString);
        return item;
    }

    @Override
    public Job loadAdditive(Job item) {
        String detail_url, key, keyEnd;

        key = "original_url";
        // The job page is fetched from original_url. When it loads, the application/ld+json script
        // body goes to JsonHelp.addFromJobPosting and zoom is set to "11". Map enrichment runs in
        // every case, even when the page could not be read.
        detail_url = item.getValue(key);

        if (detail_url != null) {
            String html = UrlContent.getInstance().readContent(detail_url);
            if (html != null && !html.isEmpty()) {
                String json = null;
                key = " type=\"application/ld+json\">";
                keyEnd = "</script>";
                json = Helps.getSubstring(html, key, keyEnd);

                JsonHelp.addFromJobPosting(item, json);
                item.setValue("zoom", "11");
            }
        }
        Maps.getInstance().enrichMapDataWithOneLoc(item);
        return item;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }
}
