/*
 * Searches the JobFinderUSA RSS feed by building a path-style URL from location, employment,
 * salary band and keyword, and pages through up to ten feed pages. Each feed item is turned into a
 * Job by addDataToJob; the combined list is then counted and cut to the caller's page window.
 * Later, loadAdditive opens a job's original page and fills in title, company, employment, tags,
 * description and logo from an embedded JSON block and HTML fragments, then adds US map data. The
 * location list built here holds the state slugs that buildRequestUrl appends directly as the
 * first path segment.
 */
package com.lanrevo.android.jobfinder.model.source.xml;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JobFinderUSA extends SourceXML {

    private final static SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);


	public JobFinderUSA() {
		super();
        urlSearch = "https://www.jobfinderusa.com/rss/jobs/";
		logoid = R.drawable.logo_jobfinder_usa;
		flagid = R.drawable.flag_us;
        name = "JobFinderUSA";
        homeCountry = "us";
		zoom = 5;
		priority = 4;
		origPageResults = 20;
        searchFragmentLayouts = searchFragmentSpinnerLayouts;
        host = "https://www.jobfinderusa.com/";
        keyInner = "channel";
        keyItems = "item";

        // for tests
        testLocation = "Washington";
	}

    /**
     * Besides request parameter names, "fulltime" and "parttime" serve as lookup keys that turn an
     * employment choice into its URL segment.
     */
    private static final Map<String, String> mapKeys = new HashMap<>();
    static {
        mapKeys.put("query", "kw");
        mapKeys.put("location_id", "location_id");
        mapKeys.put("employment", "employment");
        mapKeys.put("fulltime", "full-time");
        mapKeys.put("parttime", "part-time");
        mapKeys.put("salary", "salary");
    }
    @Override
    protected String buildRequestUrl(Map<String, String> bundle, String enc) {
        // Path segments are appended in a fixed order (location, employment, salary) and the
        // keyword goes last as a query string, so "washington", "fulltime", 45000 and "java" give
        // ".../jobs/washington/full-time/-40-000-49-999/?kw=java".
        StringBuilder url=new StringBuilder(urlSearch);
        // location
        String key = "location_id";
        String value = bundle.get(key);
        if (value != null && !value.isEmpty()) {
            url.append(value).append("/");
        }

        // employment: full-time,part-time
        key = "employment";
        value = bundle.get(key);
        if (value != null && !value.isEmpty()) {
            // Employment values with no entry in mapKeys add no segment.
            String search = mapKeys.get(value);
            if (search != null) {
                url.append(search).append("/");
            }
        }

        // SALARY: $0 to $29,999 = less-than-29-999
        // $30,000 to $39,999 = -30-000-39-999
        // $40,000 to $49,999 = -40-000-49-999
        // $50,000 to $59,999 = -50-000-59-999
        // $60,000 to $69,999 = -60-000-69-999
        // $70,000 to $79,999 = -70-000-79-999
        // $80,000 to $99,999 = -80-000-99-999
        // $100,000 = -100-000-
        key = "salary";
        value = bundle.get(key);
        if (value != null && !value.isEmpty()) {
            int i = -1;
            try {
                i = Integer.parseInt(value);
            } catch (NumberFormatException ignored) {}

            String search;
            // A non-numeric or negative salary leaves i below zero, so no salary segment is added;
            // e.g. 45000 falls in the 40000–49999 band.
            if (i < 0)          search = "";
            else if (i < 30000) search = "less-than-29-999";
            else if (i < 40000) search = "-30-000-39-999";
            else if (i < 50000) search = "-40-000-49-999";
            else if (i < 60000) search = "-50-000-59-999";
            else if (i < 70000) search = "-60-000-69-999";
            else if (i < 80000) search = "-70-000-79-999";
            else if (i < 100000) search = "-80-000-99-999";
            else search = "-100-000-";
            if (!search.isEmpty()) {
                url.append(search).append("/");
            }
        }

        // query
        key = "query";
        value = bundle.get(key);
        if (value != null && !value.isEmpty()) {
            url.append("?kw=").append(Helps.getEncodedString(value, enc));
        }

        return url.toString();
    }

    @Override
    public Response readResponse(Map<String, String> bundle) {
        String url = buildRequestUrl(bundle, "UTF-8");

        // call the parent job board for x pages
        // They simple add a &ix=20 parameter to the URL
        Response res = new Response(origPageResults);
        for (int q=0; q < 10; q++) {
           // Pages are fetched at offsets of origPageResults times q, so with 20 per page the ix
           // values run 0, 20 … 180, and "?" or "&" is chosen by whether the keyword query already
           // opened a query string.
           String nextUrl = url + (url.contains("?")? "&": "?") + "ix=" + (origPageResults*q);
           String response = UrlContent.getInstance().readContent(nextUrl);
           // An empty or failed download, or XML that cannot be parsed, ends paging early, keeping
           // the jobs gathered so far.
           if (response == null || response.isEmpty()) break;

            Element xmldoc = UrlContent.getInstance().getRootElementFromXml(response.trim());
            if (xmldoc == null) break;

            NodeList entries = xmldoc.getElementsByTagName("item");
            int len = entries.getLength();
            for (int i=0; i<len; i++){
                Element xml = (Element) entries.item(i);
                Job job = addDataToJob(new Job(), xml);
                res.addItem(job);
            }
       }
        // The total is the number of jobs actually collected across pages, before the page window
        // is applied.
        res.setTotalItems(res.getItemlist().size());
        return res.filter(getStart(bundle.get("position")), showPageResults);
    }

    /**
     * Hook to add different fields for different source providers
     */
    @Override
    protected Job addDataToJob(Job job, Element xml) {
       String value = Helps.getNodeValue(xml, "link");
        if (value != null) {
            job.setValue("original_url", value);
            String[] val = value.split("/");
            job.setValue("jobkey", val.length > 6 ? val[4] : null);

            setAttributeFromNodeValue(job, xml, "title");
            // set title and company
            String title = job.getTitle();
            if (title != null && title.contains(": ")) {

                // A title such as "Acme: Developer" becomes company "Acme" and title "Developer";
                // a separator at index 0 sets no company, and nothing after it keeps the original
                // title.
                int pos = title.indexOf(": ");
                if (pos > 0) job.setValue("company", title.substring(0, pos));
                if (title.length() > pos+2) job.setValue("title", title.substring(pos + 2));
            }

            // The apply link is derived from the job link by swapping its "/job/" path part for
            // "/apply/".
            job.setValue("apply", value.replace("/job/", "/apply/"));


            value = Helps.getNodeValue(xml, "pubDate");
            job.setValue("age", Helps.formatDatetime(value, sdf));
            // location contains "Location <City>"
            value = Helps.getNodeValue(xml, "description");
            if (value != null) {
                job.setValue("html_desc", value);
                job.setValue("overview", Helps.stripAllHtml(value));
                String marker = " Location: ";
                int pos = value.indexOf(marker);
                // Both spacings of the marker are tried, and a marker at index 0 is ignored like a
                // missing one.
                if (pos < 0) {
                    marker = " Location : ";
                    pos = value.indexOf(marker);
                }
                if (pos > 0) {
                    int start = pos + marker.length();
                    int end = value.indexOf(" ", start);
                    if (end < 0) end = value.length();
                    // If the first word ends in a comma, the value runs on to the next space, so "
                    // Location: Seattle, WA Posted" yields "Seattle, WA"; with no space left, it
                    // runs to the end of the text.
                    if (value.charAt(end-1) == ',') end = value.indexOf(" ", end+1);
                    if (end < 0) end = value.length();
                    job.setValue("location", value.substring(start, end));
                }
            }
        }
        return job;
    }


    @Override
    public Job loadAdditive(Job job) {
        String url = job.getValue("original_url");
        String response;
        String value;
        if (url != null) {
            response = UrlContent.getInstance().readContent(url);
            if (response != null && !response.isEmpty()) {
                // JSON part with all the values
                value = Helps.stripAllHtml(Helps.getSubstring(response, "var CustomScriptsDataLayer = [", "];</script"));
                if (value != null && !value.isEmpty()) {
                    try {
                        JSONObject json = new JSONObject(value);
                        // Title and company from the page overwrite the values parsed from the
                        // feed, while location is kept if the feed already supplied one.
                        job.setValue("title", json.optString("JobTitle"));
                        job.setValue("company", json.optString("RecruiterName"));
                        json = json.optJSONObject("CategoryTerms");
                        if (json != null) {
                            job.setValueIfEmpty("location", json.optString("Location"));
                            job.setValue("employment", json.optString("ContractType"));
                            // Hours is added to ContractType with ", " between them, e.g.
                            // "Permanent, Full Time".
                            job.addValue("employment", json.optString("Hours"), ", ");
                            value = json.optString("Sector");
                            if (value != null) {
                                // A sector list "IT, Sales" becomes "[IT] [Sales]".
                                job.setValue("tags", "[" + value.replace(", ", "] [") + "]");
                            }
                        }
                    } catch (Exception e) {
                        // A JSON parse error is only printed; the description, image and map steps
                        // below still run.
                        e.printStackTrace();
                    }
                }

                // html_desc
                job.setValue("html_desc", Helps.getSubstring(response, "itemprop=\"description\">", "</div>"));

                // Photo
                value = Helps.getSubstring(response, "logo-wrapper", "</div>");
                // The logo URL is the first src attribute inside the logo-wrapper block.
                if (value != null) job.setValue("image", Helps.getSubstring(value, "src=\"", "\""));

                // load Map data
                Maps.getInstance().enrichMapDataWithOneLoc(job, "US");
            }
        }
        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

    @Override
    protected void buildLocationMapAndList() {
        ArrayList<String> list = new ArrayList<>();
        // The leading "/ " entry splits into an empty key and a blank label, giving a "no
        // location" choice that adds no path segment.
        list.add("/ ");
        list.add("alabama/Alabama");
        list.add("alaska/Alaska");
        list.add("arizona/Arizona");
        list.add("arkansas/Arkansas");
        list.add("california/California");
        list.add("colorado/Colorado");
        list.add("connecticut/Connecticut");
        list.add("delaware/Delaware");
        list.add("district-of-columbia/District of Columbia");
        list.add("florida/Florida");
        list.add("georgia/Georgia");
        list.add("hawaii/Hawaii");
        list.add("idaho/Idaho");
        list.add("illinois/Illinois");
        list.add("indiana/Indiana");
        list.add("iowa/Iowa");
        list.add("kansas/Kansas");
        list.add("kentucky/Kentucky");
        list.add("louisiana/Louisiana");
        list.add("maine/Maine");
        list.add("maryland/Maryland");
        list.add("massachusetts/Massachusetts");
        list.add("michigan/Michigan");
        list.add("minnesota/Minnesota");
        list.add("mississippi/Mississippi");
        list.add("missouri/Missouri");
        list.add("montana/Montana");
        list.add("nebraska/Nebraska");
        list.add("nevada/Nevada");
        list.add("new-hampshire/New Hampshire");
        list.add("new-jersey/New Jersey");
        list.add("new-mexico/New Mexico");
        list.add("new-york/New York");
        list.add("north-carolina/North Carolina");
        list.add("north-dakota/North Dakota");
        list.add("ohio/Ohio");
        list.add("oklahoma/Oklahoma");
        list.add("oregon/Oregon");
        list.add("pennsylvania/Pennsylvania");
        list.add("puerto-rico/Puerto Rico");
        list.add("rhode-island/Rhode Island");
        list.add("south-carolina/South Carolina");
        list.add("south-dakota/South Dakota");
        list.add("tennessee/Tennessee");
        list.add("texas/Texas");
        list.add("utah/Utah");
        list.add("u.s.-virgin-islands/U.S. Virgin Islands");
        list.add("vermont/Vermont");
        list.add("virginia/Virginia");
        list.add("washington/Washington");
        list.add("west-virginia/West Virginia");
        list.add("wisconsin/Wisconsin");
        list.add("wyoming/Wyoming");

        // Keys are the slugs used directly as URL path segments and values are the display names.
        sortedLocationsList = list.toArray(new String[list.size()]);
        mapLocation.clear();
        for (String ss: list) {
            String[] val = ss.split("/");
            mapLocation.put(val[0], val[1]);
        }
    }


}
