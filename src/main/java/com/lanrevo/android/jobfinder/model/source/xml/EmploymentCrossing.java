/*
 * Builds one Employment Crossing source per country from a shared static list; the entries differ
 * only in flag, country code, country name in the feed URL and test location. readResponse does
 * the whole fetch itself rather than through the base class. It defaults the age limit, parses
 * every item element via addDataToJob, reverses the order for date sorting, records the count as
 * the total and cuts out one page. addDataToJob derives url, apply, original_url and jobkey from
 * each item's link. loadAdditive scrapes the linked HTML page for company, location, employment
 * type, description and image before adding map data.
 */
package com.lanrevo.android.jobfinder.model.source.xml;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;
import com.lanrevo.android.jobfinder.model.source.Source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EmploymentCrossing extends SourceXML {

    private static final Map<String, String> mapKeys = new HashMap<>();
    /**
     * Filled once in the static block; getSourceList returns this same list, not a copy.
     */
    private static final List<Source> listCountries = new ArrayList<>();

    public static List<Source> getSourceList() {
        return listCountries;
    }

    static {
        // With ONLY_USA set, the list holds just the United States source, which is always added
        // last.
        if (!Source.ONLY_USA) {
            listCountries.add(new EmploymentCrossing(R.drawable.flag_au, "au", "Australia", "Melbourne"));
            listCountries.add(new EmploymentCrossing(R.drawable.flag_be, "be", "Belgium", "Brussel"));
            listCountries.add(new EmploymentCrossing(R.drawable.flag_ca, "ca", "Canada", "Ottawa"));
            listCountries.add(new EmploymentCrossing(R.drawable.flag_cn, "cn", "China", "Beijing"));
            listCountries.add(new EmploymentCrossing(R.drawable.flag_fr, "fr", "France", "Paris"));
            listCountries.add(new EmploymentCrossing(R.drawable.flag_de, "de", "Germany", "Berlin"));
            listCountries.add(new EmploymentCrossing(R.drawable.flag_hk, "hk", "Hong+Kong", ""));
            listCountries.add(new EmploymentCrossing(R.drawable.flag_in, "in", "India", "Mumbai"));
            listCountries.add(new EmploymentCrossing(R.drawable.flag_ie, "ie", "Ireland", "Dublin"));
            listCountries.add(new EmploymentCrossing(R.drawable.flag_kr, "kr", "Korea,+South", ""));
            listCountries.add(new EmploymentCrossing(R.drawable.flag_my, "my", "Malaysia", ""));
            listCountries.add(new EmploymentCrossing(R.drawable.flag_mx, "mx", "Mexico", ""));
            listCountries.add(new EmploymentCrossing(R.drawable.flag_nl, "nl", "Netherlands", "Amsterdam"));
            listCountries.add(new EmploymentCrossing(R.drawable.flag_ph, "ph", "Philippines", "Manila"));
            listCountries.add(new EmploymentCrossing(R.drawable.flag_sa, "sa", "Saudi+Arabia", ""));
            listCountries.add(new EmploymentCrossing(R.drawable.flag_ch, "ch", "Switzerland", "Bern"));
            listCountries.add(new EmploymentCrossing(R.drawable.flag_ae, "ae", "United+Arab+Emirates", "Dubai"));
            listCountries.add(new EmploymentCrossing(R.drawable.flag_gb, "gb", "United+Kingdom", "London"));
        }
        listCountries.add(new EmploymentCrossing(R.drawable.flag_us, "us", "United+States", "Washington"));

        mapKeys.put("query", "kwd");
        mapKeys.put("title", "kwt");
        mapKeys.put("location", "lq");
        mapKeys.put("radius", "rd");
        mapKeys.put("employment", "et");
        mapKeys.put("fulltime", "full-time");
        mapKeys.put("parttime", "part-time");
        mapKeys.put("contract", "contract");
        // age_max is sent as du, and readResponse supplies 30 when the search has none.
        mapKeys.put("age_max", "du");
        mapKeys.put("orderby", "sb");
        mapKeys.put("date", "d");
        mapKeys.put("relevance", "r");
        mapKeys.put("distance", "di");
    }


    /**
     * Sets only the fields shared by every country, and the public constructor runs it first.
     */
    protected EmploymentCrossing() {
        logoid = R.drawable.logo_employmentcrossing;
        group = "Employment Crossing";
        host = "https://www.employmentcrossing.com/";
        priority = 3;
        zoom = 8;
        origPageResults = 500;
    }


    public EmploymentCrossing(int flagid, String homeCountry, String countryName, String location) {
        this();
        // origPageResults must already be 500 from this() when this line runs, because its value
        // is written into urlSearch as pgr. The country name is inserted as given, so callers pass
        // it with + for spaces, e.g. United+States.
        urlSearch = "https://www.employmentcrossing.com/lcjssearchresults_rss.php?d=&lqc=" + countryName + "&pgr=" + origPageResults;
        this.flagid = flagid;
        this.homeCountry = homeCountry;
        name = "Employment Crossing " + homeCountry;
        testLocation = location;
        keyInner = "channel";
        keyItems = "item";
    }


    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

    @Override
    public Response readResponse(Map<String, String> search) {

        // The default is written into the caller's map, so it stays there for later use of that
        // same map.
        if (search.get("age_max") == null) {
            search.put("age_max", "30");
        }
        final String urlString = buildRequestUrl(search, "UTF-8");
        Element root = UrlContent.getInstance().getRootElementFromUrl(urlString);
        if (root == null) {
            return null;
        }


        // Starts with a total of 0; the real count is set after parsing, from the jobs actually
        // kept.
        Response response = new Response(0);
        NodeList items = root.getElementsByTagName(keyItems);
        for (int i = 0; i < items.getLength(); i++) { // only as many as are available
            Node node = items.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element) node;
                Job j = addDataToJob(new Job(), e);
                // addDataToJob returns null for items without a link, and those items are skipped.
                if (j != null) {
                    response.addItem(j);
                }
            }
        }

        List<Job> itemList = response.getItemlist();
        // reverse the list when sorted by date
        if ("date".equals(search.get("orderby"))) {
            // Swaps item i with item size-1-i in place up to the middle. With 5 jobs, the pairs
            // (0,4) and (1,3) swap and item 2 stays where it is.
            for (int i = 0; i < itemList.size() / 2; i++) {
                Job tmp = itemList.get(i);
                itemList.set(i, itemList.get(itemList.size() - 1 - i));
                itemList.set(itemList.size() - 1 - i, tmp);
            }
        }

        response.setTotalItems(itemList.size());

        int apiposition = getStart(search.get("position"));
        // Shows showPageResults (six) results per page.
        return response.filter(apiposition, showPageResults);
    }

    @Override
    protected Job addDataToJob(Job j, Element e) {
        setAttributeFromNodeValue(j, e, "original_url", "link");
        // All three fields hold the same link; url is the one checked below and later read by
        // loadAdditive.
        setAttributeFromNodeValue(j, e, "url", "link");
        setAttributeFromNodeValue(j, e, "apply", "link");
        String link = j.getValue("url");
        if (link == null) {
            return null;
        }

        // jobkey is the link up to the first "=", or the whole link when it has none
        int eq = link.indexOf("=");
        // For a link abc?id=42 the key is abc?id.
        j.setValue("jobkey", eq >= 0 ? link.substring(0, eq) : link);
        setAttributeFromNodeValue(j, e, "title");

        // format date  Fri, 30 Jun 2023 13:29:20 GMT
        String datetime = Helps.getNodeValue(e, "pubDate");
        if (datetime != null) {
            // Keeps the first 16 characters, the date without the time: Fri, 30 Jun 2023 13:29:20
            // GMT gives Fri, 30 Jun 2023, and shorter values are kept whole.
            String datetimeF = datetime.length() > 16 ? datetime.substring(0, 16) : datetime; //  (length "Fri, 31 Mar 2023".length());
            j.setValue("age", datetimeF);
        }

        String overview = Helps.getNodeValue(e, "description");
        if (overview != null) {
            // cut off everything up to the "'!*!" marker
            int i = overview.indexOf("'!*!");
            // A marker at index 0 is not cut. The 4 skipped is the marker's length, so abc'!*!Text
            // becomes Text.
            if (i > 0) {
                overview = overview.substring(i + 4);
            }
            // The \\n here is the two-character text backslash-n, not a newline, and html_desc
            // gets the text without this replacement.
            j.setValue("overview", overview.replace("\\n", " "));

            j.setValue("html_desc", overview);
        }

        return j;
    }

    @Override
    public Job loadAdditive(Job job) { // load original webpage
        String urlStr = job.getValue("url");
        // Without a url or page content, the job is returned unchanged and map enrichment is
        // skipped.
        if (urlStr == null) {
            return job;
        }

        String s = UrlContent.getInstance().readContent(urlStr);
        if (s == null || s.isEmpty()) {
            return job;
        }

        // "Company name<br><b></b><br><br><br><span itemprop='description'>
        String content;
        String company = Helps.stripAllHtml(Helps.getSubstring(s, "Company name<br>", "</span>"));
        job.setValue("company", company);
        String location = Helps.stripAllHtml(Helps.getSubstring(s, "Location <br>", "</p>"));
        if (location != null) {
            // Leading commas are removed one at a time, with trimming after each: ", , Boston"
            // becomes ", Boston" and then Boston. A space before the first comma ends the loop at
            // once.
            while (location.startsWith(",")) {
                location = location.substring(1);
                location = location.trim();
            }
            job.setValue("location", location);
        }

        String fulltime = Helps.stripAllHtml(Helps.getSubstring(s, "Employment Type <br>", "</p>"));
        job.setValue("employment", fulltime);

        // A description found on the page replaces the html_desc set from the feed, after the same
        // marker cut.
        content = Helps.getSubstring(s, "<span itemprop='description'>", "</span>");
        if (content != null) {
            // cut off everything up to the "'!*!" marker
            int i = content.indexOf("'!*!");
            if (i > 0) {
                content = content.substring(i + 4);
            }
            job.setValue("html_desc", content);
        }

        // The image URL is taken between <br><img src=" and the next quote followed by a space.
        String img = Helps.getSubstring(s, "<br><img src=\"", "\" "); // image url
        job.setValue("image", img);

        // compute map information
        Maps.getInstance().enrichMapDataWithOneLoc(job);

        return job;
    }

}
