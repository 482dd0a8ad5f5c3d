/*
 * Scrapes WorknHire freelance project listings from HTML into Job objects. buildRequestUrl builds
 * a path of "name_value/" segments from the search values rather than a query string. readResponse
 * fetches that path, reads the total from the "showing ... of N results" text, and cuts the list
 * into jobdetails blocks that addInfoToJob parses. loadAdditive later fetches a job's detail page
 * for the full description and adds map data. The "location" choices from buildLocationMapAndList
 * are job categories, sent as the "cat" segment.
 */
package com.lanrevo.android.jobfinder.model.source.html;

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

public class WorknHireIn extends Source {

    public WorknHireIn() {

        // URL used in readResponse as result list:
        urlSearch = "https://worknhire.com/WorkProjects/jobs/";
        name = "WorknHire in";
        flagid = R.drawable.flag_in;
        homeCountry = "in";
        host = "https://worknhire.com";
        logoid = R.drawable.logo_worknhire_in;
        priority = 3;
        zoom = 4;
        origPageResults = 15; // results per page => original size
        showPageResults = 5; // results per page => shown in app
        searchFragmentLayouts = searchFragmentSpinnerLayouts;
    }

    /**
     * Besides mapping app parameters to URL segment names, this map holds two sort entries, "date"
     * and "orderby_salary". buildRequestUrl also uses them to translate an "orderby" value into
     * the site's sort token.
     */
    private static final Map<String, String> mapKeys = new HashMap<>();

    static {

        // maps "parameter" to names in the request-URL
        mapKeys.put("query", "s"); // keywords => request-parameter
        mapKeys.put("location_id", "cat"); // tag
        mapKeys.put("age", "p"); // [1]
        mapKeys.put("salary", "bgt"); // value = [1/2/3/4/5]
        mapKeys.put("orderby", "o"); // [hbudgetSort / ltimeleftSort]
        mapKeys.put("date", "ltimeleftSort");
        mapKeys.put("orderby_salary", "hbudgetSort");
    }

    @Override
    protected String buildRequestUrl(Map<String, String> keysValues, String encoding) {

        String url = urlSearch;
        StringBuilder buf = new StringBuilder(url);

        // Each mapped key with a non-empty value adds one "name_value/" segment, and HashMap
        // iteration order decides the segment order. Query "php" and location_id "Others" give the
        // segments "s_php/" and "cat_Others/" in that map's order.
        for (String key : mapKeys.keySet()) {
            String value = keysValues.get(key);
            if (value != null && !value.isEmpty()) {
                buf.append(mapKeys.get(key)).append("_");
                if ("salary".equals(key)) {
                    String salaryStr = value;
                    // The budget is reduced to one of five bands after removing separators;
                    // "25,000" becomes 25000, which is below 50000 and gives "3". Text that does
                    // not parse counts as 0 and gives band "1".
                    salaryStr = salaryStr.replace(",", "").replace(".", "").trim();
                    int salaryCalc = 0;
                    try {
                        salaryCalc = Integer.parseInt(salaryStr);
                    } catch (NumberFormatException ignore) {
                        // ignore
                    }
                    // allowed value =["1", "2", "3", "4", "5"]
                    if (salaryCalc < 5000) {
                        value = "1";
                    } else if (salaryCalc < 20000) {
                        value = "2";
                    } else if (salaryCalc < 50000) {
                        value = "3";
                    } else if (salaryCalc < 100000) {
                        value = "4";
                    } else {
                        value = "5";
                    }
                } else if ("orderby".equals(key)) {
                    // The chosen sort name is looked up in this same map, so "date" becomes
                    // "ltimeleftSort" and "orderby_salary" becomes "hbudgetSort".
                    value = mapKeys.get(value);// allowed value =["[hbudgetSort / ltimeleftSort]"]
                } else if ("query".equals(key)) {
                    // Spaces encoded as "+" are changed to "%20", since the query sits in a path
                    // segment, not a query string.
                    value = Helps.getEncodedString(value, encoding).replace("+", "%20");
                }
                buf.append(value);
                buf.append("/");
            }
        }
        // Sample Url: https://worknhire.com/WorkProjects/jobs/s_php/cat_technology-programming/page_3

        int page = getOrigPage(keysValues.get("position"));
        // The page segment follows the trailing slash of the last filter segment, giving
        // ".../s_php/page_3"; page 1 adds nothing.
        if (page > 1) {
            buf.append("page_").append(page);
        }
        return buf.toString();
    }

    @Override
    public Response readResponse(Map<String, String> keysValues) {

        String key = "position";
        int startPos = getStart(keysValues.get(key));

        String url = buildRequestUrl(keysValues, "UTF-8");
        String html = UrlContent.getInstance().readContent(url);
        if (html == null) {
            return null;
        }
        //<h1>Freelance jobs : 12 jobs found</h1>
        // <div class="pagination" ><span>12 Jobs showing 1 - 10 of 12 results </span></div>
        int totalItems = 0; // assumption
        // The total is read from the pagination text, so "showing 1 - 10 of 12 results" gives 12.
        // Without the "showing " marker the response is null, while a count that does not parse
        // leaves 0, which is replaced below.
        String keyPage = "showing ";
        String keyPageEnd = "<";
        String pages = Helps.getSubstring(html, keyPage, keyPageEnd);
        if (pages == null) {
            return null;
        }
        keyPage = " of ";
        keyPageEnd = " results";
        pages = Helps.getSubstring(pages, keyPage, keyPageEnd);
        if (pages != null) {
            try {
                pages = pages.trim();
                totalItems = Integer.parseInt(pages);
            } catch (NumberFormatException ignore) {
                // ignore
            }
        }

        Response response = new Response(totalItems);
        String keyMain = "<div class=\"jobdetails\">";
        String keyMainAlt = "<div class=\"pager\">";
        // The list runs from the first jobdetails div to the pager, and splitting on the same
        // marker yields the job blocks; parts that give no job are skipped by the null check.
        pages = Helps.getSubstring(html, keyMain, keyMainAlt);
        if (pages == null) {
            return null;
        }
        keyPage = "<div class=\"jobdetails\">";
        String[] parts = pages.split(keyPage);
        for (String part : parts) {
            Job item = buildJob(part);
            if (item != null) {
                response.addItem(item);
            }
        }
        // When no count was parsed, the total falls back to the number of jobs found on this page.
        if (totalItems == 0) {
            response.setTotalItems(response.getItemlist().size());
        }
        return response.filter(startPos, showPageResults);
    }

    private Job buildJob(String xml) {
        return addInfoToJob(null, xml);
    }

    /**
     * Returns null when a block lacks an h2, an anchor inside it or an href, so non-job fragments
     * are dropped. The title is the text between the anchor's first ">" and the next "<", such as
     * "Profile Editing &amp; Formatting" in the sample, then stripped of HTML.
     */
    private Job addInfoToJob(Job item, String xml) {

//        <div class="jobdetails">
//        <h2><a href="/WorkProjects/project/profile-editing-and-formatting-4499" target="_self" title="Profile Editing &amp; Formatting">Profile Editing &amp; Formatting</a></h2>
//        <span class="posted"> Posted: 16 days ago</span>
//        <span class="ends">Ends In: 5 days</span>
//        </div>
//        <div class="jobdetails">
//        <h2><a href="/WorkProjects/project/mac-operating-by-expert-10016" target="_self" title="Mac - Operating - By expert">Mac - Operating - By expert</a></h2>
//        <span class="posted"> Posted: 15 days ago</span>
//        <span class="ends">Ends In: 10 days</span>
//        <span class="fixed">FIXED PRICE : <span class="WebRupee">&#8377;</span> 200.00</span>
//        <span class="proposals">Bids : 2 Bids </span>
//        <span class="webdep">Web Development</span>
//        <div class="small-desc">I need help with a Mac environment. urgently</div>
//        <span>Skills:</span>
//        Web Development,
//        PHP programming,
//        Website Development, Web programming
//        <span>Client:</span>
//        client name, city
//        <strong><span class="stars rating5"></span></strong>
//        <span class="reviews">25 Reviews</span>
//        </div>

        String title = null, tmpString = null, detail_url = null, key = null, keyEnd = null;

        if (xml == null) {
            return item;
        }

        // START - BLOCK IDENTIFICATION

        //get detail_url
        key = "<h2";
        keyEnd = "</h2>";
        tmpString = Helps.getSubstring(xml, key, keyEnd);
        if (tmpString == null) {
            return null;
        }

        key = "<a";
        keyEnd = "/a>";
        tmpString = Helps.getSubstring(tmpString, key, keyEnd);
        if (tmpString == null) {
            return null;
        }
        //get detail
        key = "href=\"";
        keyEnd = "\"";
        detail_url = Helps.getSubstring(tmpString, key, keyEnd);
        if (detail_url == null) {
            return null;
        }
        if (item == null) {
            item = new Job();
        }

        if (!detail_url.startsWith("http")) {
            detail_url = host + detail_url;
        }

        // links used for opening and applying/saving
        item.setValue("detail_url", detail_url);
        item.setValue("original_url", detail_url);

        //get title
        key = ">";
        keyEnd = "<";
        tmpString = Helps.getSubstring(tmpString, key, keyEnd);
        title = Helps.stripAllHtml(tmpString);
        item.setValue("title", title);

        // END - BLOCK IDENTIFICATION

        key = "<span class=\"fixed\">FIXED PRICE :";
        // The fixed price holds a nested currency span, so the first "</span>" ends the match too
        // early. When the match contains "<span", the text after that close tag up to the next
        // one, such as " 200.00", is appended, and tags are stripped from the joined text.
        keyEnd = "</span>";
        tmpString = Helps.getSubstring(xml, key, keyEnd);
        if (tmpString != null && tmpString.contains("<span")) {
            String rest = Helps.getSubstring(xml, key + tmpString + keyEnd, keyEnd);
            if (rest != null) {
                tmpString = tmpString + keyEnd + rest;
            }
        }
        tmpString = Helps.stripAllHtml(tmpString);
        item.setValue("salary", tmpString);

        key = "<span class=\"posted\"> Posted: ";
        keyEnd = "</span>";
        // age keeps the text after "Posted: ", such as "16 days ago". age_max keeps its label, as
        // in "Ends In: 5 days", and bids keeps "Bids : 2 Bids" once stripped.
        tmpString = Helps.getSubstring(xml, key, keyEnd);
        item.setValue("age", tmpString);

        key = "<span class=\"ends\">";
        keyEnd = "</span>";
        tmpString = Helps.getSubstring(xml, key, keyEnd);
        item.setValue("age_max", tmpString);

        key = "<span class=\"proposals\">";
        keyEnd = "</span>";
        tmpString = Helps.getSubstring(xml, key, keyEnd);
        tmpString = Helps.stripAllHtml(tmpString);
        item.setValue("bids", tmpString);

        key = "<span class=\"webdep\">";
        keyEnd = "</span>";
        // The category line, such as "Web Development", is put before the description in html_desc
        // with a "<br/>" between them, and is left out when absent.
        String webDep = Helps.getSubstring(xml, key, keyEnd);
        webDep = Helps.stripAllHtml(webDep);

        key = " small-desc ";
        keyEnd = "</div>";
        tmpString = Helps.getSubstring(xml, key, keyEnd);
        tmpString = Helps.stripAllHtml(tmpString);
        item.setValue("overview", tmpString);
        item.setValue("html_desc", webDep != null ? webDep + "<br/>" + tmpString : tmpString);

        key = " small-desc";
        // Description lookups run in order and each later one overwrites the earlier values. The "
        // small-desc" result is always stored, even when nothing matched, and a " full-desc"
        // block, when present, replaces it.
        keyEnd = "</div>";
        tmpString = Helps.getSubstring(xml, key, keyEnd);
        tmpString = Helps.stripAllHtml(tmpString);
        item.setValue("overview", tmpString);
        item.setValue("html_desc", webDep != null ? webDep + "<br/>" + tmpString : tmpString);

        key = " full-desc";
        keyEnd = "</div>";
        tmpString = Helps.getSubstring(xml, key, keyEnd);
        if (tmpString != null) {
            tmpString = Helps.stripAllHtml(tmpString);
            item.setValue("overview", tmpString);
            item.setValue("html_desc", webDep != null ? webDep + "<br/>" + tmpString : tmpString);
        }

        key = "<span>Skills:</span>";
        keyEnd = "</div>";
        tmpString = Helps.getSubstring(xml, key, keyEnd);
        // Skills text ends before the client label. ", " is replaced with "] [" before stripping
        // and the whole is wrapped, so "PHP, MySQL" gives "[PHP] [MySQL]".
        tmpString = Helps.getSubstring(tmpString, "", "<span>Client:</span>");
        if (tmpString != null) {
            tmpString = tmpString.replace(", ", "] [");
            tmpString = "[" + Helps.stripAllHtml(tmpString) + "]";
            item.setValue("tags", tmpString);
        }

        key = "<span>Client:</span>";
        keyEnd = "</div>";
        tmpString = Helps.getSubstring(xml, key, keyEnd);
        // Client text ends before the reviews span. With a comma, "client name, city" gives
        // company "client name" and location "city"; otherwise the whole text is the company and
        // location is left unset.
        tmpString = Helps.getSubstring(tmpString, "", "<span class=\"reviews\">");
        tmpString = Helps.stripAllHtml(tmpString);
        if (tmpString != null && tmpString.contains(",")) {
            item.setValue("location", tmpString.substring(tmpString.indexOf(",") + 1).trim());
            tmpString = tmpString.substring(0, tmpString.indexOf(","));
        }
        item.setValue("company", tmpString);

        return item;
    }

    @Override
    public Job loadAdditive(Job item) {

        // Fetches the stored detail_url page; an empty or failed read returns the job unchanged
        // and without map data. The description is the raw markup between the first "</div>" and
        // the next one, after the "</h3>" that precedes the job-code class, and it replaces
        // html_desc.
        String detail_url, key, keyEnd;

        key = "detail_url";
        detail_url = item.getValue(key);

        if (detail_url != null) {
            String html = UrlContent.getInstance().readContent(detail_url);
            if (html == null || html.isEmpty()) {
                return item;
            }
            // add Desc
            key = "</h3>";
            keyEnd = "class=\"job-code";
            String descPart = Helps.getSubstring(html, key, keyEnd);
            if (descPart != null) {
                String descSub = "</div>";
                descPart = Helps.getSubstring(descPart, descSub, descSub);
                item.setValue("html_desc", descPart);
            }

            Maps.getInstance().enrichMapDataWithOneLoc(item);
        }
        return item;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

    @Override
    protected void buildLocationMapAndList() {

        // Entries are "category-path/Label": the key before the slash is sent as the "cat"
        // segment, such as "IT-&-Programming", and the label is shown. The first entry gives key
        // "" with a blank label for no category. Labels must stay free of slashes because only the
        // first two split parts are kept, and clearing first drops entries from earlier calls.
        List<String> locList = new ArrayList<>();
        locList.add("/  ");// empty should come first
        locList.add("IT-&-Programming/IT, Programming");
        locList.add("Graphic-Design-&-Multimedia/Graphic Design, Multimedia");
        locList.add("Writing,-Content-&-Translation/Writing, Content, Translation");
        locList.add("Data-Entry-&-Admin/Data Entry, Admin");
        locList.add("Sales-&-Marketing/Sales, Marketing");
        locList.add("Customer-Service/Customer Service");
        locList.add("Finance-&-Accounting/Finance, Accounting");
        locList.add("Others/Others");

        sortedLocationsList = locList.toArray(new String[locList.size()]);
        mapLocation.clear();
        for (String locs : locList) {
            String[] locArr = locs.split("/");
            mapLocation.put(locArr[0], locArr[1]);
        }
    }
}
