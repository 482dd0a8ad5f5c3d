/*
 * Scrapes FL.ru project search results into Job records, fetching one site page per call.
 * buildRequestUrl fills in a default query and appends the site page number derived from the
 * position filter. readResponse reads the match count from the page text, cuts out the result list
 * and turns each item into a Job through addInfoToJob. It then returns one slice of
 * showPageResults items. loadAdditive later fetches a project page to add a longer description,
 * section tags and an employment label.
 */
package com.lanrevo.android.jobfinder.model.source.html;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;
import com.lanrevo.android.jobfinder.model.source.Source;

import java.util.HashMap;
import java.util.Map;

public class FLRu extends Source {

    /**
     * Only the search text is mapped; the other filters have no FL.ru parameter.
     */
    private final static Map<String, String> mapKeys = new HashMap<String, String>();

    static {
        mapKeys.put("query", "search_string");
    }

    public FLRu() {
        urlSearch = "https://www.fl.ru/search/?type=projects&action=search";
        name = "FL.ru";
        flagid = R.drawable.flag_ru;
        homeCountry = "ru;ua;by;kz;md";
        host = "https://www.fl.ru";
        logoid = R.drawable.logo_fl_ru;
        priority = 3;

        zoom = 8;
        origPageResults = 20;
        showPageResults = 5;
        searchFragmentLayouts = new int[]{0};
        testQuery = "Java программист";
    }

    @Override
    protected String buildRequestUrl(Map<String, String> filtersMap, String utf8) {
        String query = filtersMap.get("query");
        // An empty or missing query is replaced by a default word in the caller's map itself, so
        // the site always gets a search string.
        if (query == null || query.isEmpty()) {
            filtersMap.put("query", "работа");
        }
        String url = super.buildRequestUrl(filtersMap, utf8);
        int origPage = getOrigPage(filtersMap.get("position"));
        // A page parameter is always appended, with an "&" added only when the base URL does not
        // already end with one.
        if (!url.endsWith("&")) {
            url += "&";
        }
        url += "page=" + origPage;
        return url;
    }

    @Override
    public Response readResponse(Map<String, String> filtersMap) {
        int position = getStart(filtersMap.get("position"));
        String url = buildRequestUrl(filtersMap, "UTF-8");
        String content = UrlContent.getInstance().readContent(url);
        if (content == null) {
            return null;
        }
        // read the max results
        String totalStr = Helps.getSubstring(content, "найдено ", " совп");
        if (totalStr == null) {
            return null;
        }
        // Thousands separators are removed before parsing, so "1,234" becomes 1234. Unparseable
        // text leaves the total at 0.
        totalStr = totalStr.replace(",", "").replace(".", "");
        int total = 0;
        try {
            total = Integer.parseInt(totalStr.trim());
        } catch (NumberFormatException nfe) {
            // ignore
        }
        Response resp = new Response(total);

        // Only the block between the result feed and the pager is parsed; if either marker is
        // missing, the call returns null.
        content = Helps.getSubstring(content, "<div id=\"search-lenta\"", "<div class=\"b-pager\"");
        if (content == null) {
            return null;
        }
        // Splitting on the item class gives one chunk per project. The leading chunk before the
        // first item has no h3, so buildJob returns null for it and it is skipped.
        String[] list = content.split("<div class=\"search-lenta-item");
        for (String element : list) {
            Job job = buildJob(element);
            if (job == null) {
                continue;
            }
            resp.addItem(job);
        }
        // When no usable total was read, the number of parsed items stands in for it.
        if (total == 0) {
            resp.setTotalItems(resp.getItemlist().size());
        }

        // Keeps showPageResults (5) items from the offset getStart derived from position; one site
        // page holds origPageResults (20).
        resp = resp.filter(position, showPageResults);
        return resp;
    }

    private Job buildJob(String content) {
        return addInfoToJob(null, content);
    }

    /**
     * Fills the given Job, or a new one when job is null, from one result item. The job is
     * returned untouched when the item has no h3 title or the title has no href.
     */
    private Job addInfoToJob(Job job, String content) {
        if (content == null) {
            return job;
        }
        String title = Helps.getSubstring(content, "<h3", "</h3>");
        if (title == null) {
            return job;
        }
        String detailUrl = Helps.getSubstring(title, "href=\"", "\"");
        if (detailUrl == null) {
            return job;
        }
        if (job == null) {
            job = new Job();
        }
        // The project id is the path part after "/projects/", so "/projects/12345/name.html" gives
        // "12345". The apply link below reuses this id.
        String jobkey = Helps.getSubstring(detailUrl, "/projects/", "/");
        job.setValue("jobkey", jobkey);

        if (!detailUrl.startsWith("http")) {
            detailUrl = host + detailUrl;
        }
        job.setValue("detail_url", detailUrl);
        job.setValue("original_url", detailUrl);
        // Highlight tags are removed first so that the link text between ".html\">" and "</a>" is
        // read as one piece.
        title = title.replace("<em>", "").replace("</em>", "");
        title = Helps.getSubstring(title, ".html\">", "</a>");
        title = Helps.stripAllHtml(title);
        job.setValue("title", title);

        String salary = Helps.getSubstring(content, "<span class=\"search-price\">", "</span>");
        salary = Helps.stripAllHtml(salary);
        job.setValue("salary", salary);

        String bids = Helps.getSubstring(content, "<span class=\"search-answer\">", "</span>");
        bids = Helps.stripAllHtml(bids);
        job.setValue("bids", bids);

        // The first paragraph gives both the plain overview and the raw HTML description.
        String desc = Helps.getSubstring(content, "<p>", "</p>");
        if (desc != null) {
            job.setValue("overview", Helps.stripAllHtml(desc));
            job.setValue("html_desc", desc);
        }

        // meta list: location from the office entry, age from the other entries
        content = Helps.getSubstring(content, "<ul class=\"search-meta\">", "</ul>");
        if (content != null) {
            String[] contents = content.split("<li");
            for (String element : contents) {
                // Entries holding a strong tag are skipped. The office entry yields the location
                // from its parenthesized text, and each other entry sets age again from its first
                // text node.
                if (element.contains("<strong>")) {
                    continue;
                }
                if (element.contains("pi-office")) {
                    content = Helps.getSubstring(element, ">", "<");
                    if (content != null) {
                        content = Helps.getSubstring(element, "(", ")");
                        job.setValue("location", content);
                    }
                } else {
                    content = Helps.getSubstring(element, ">", "<");
                    job.setValue("age", content);
                }
            }
        }

        job.setValue("apply", "https://www.fl.ru/registration/?from_prj=" + jobkey);
        return job;
    }

    @Override
    public Job loadAdditive(Job job) {
        String url = job.getValue("detail_url");
        if (url != null) {
            String content = UrlContent.getInstance().readContent(url);
            if (content != null && !content.isEmpty()) {
                // additional project description
                String additionalDesc = Helps.getSubstring(content, "<div id=\"projectp", "</div>");
                if (additionalDesc != null) {
                    // Drops everything up to and including the first ">", the rest of the opening
                    // div tag, and appends a line break. With no ">", the whole text is kept.
                    additionalDesc = additionalDesc.substring(additionalDesc.indexOf(">") + 1) + "<br/>";
                    job.setValue("html_desc", additionalDesc);
                }

                // sections become tags, one per line
                String sections = Helps.stripAllHtml(Helps.getSubstring(content, ">Разделы:<", "</div>"));
                if (sections != null) {
                    // Sections separated by " / " become one bracketed tag per line, so "A / B"
                    // gives "[A]\n[B]".
                    sections = sections.replace(" / ", "]\n[");
                    sections = "[" + sections + "]";
                    job.setValue("tags", sections);
                }

                // Employment is the text between the "__fire" marker and the first non-breaking
                // space, with tags stripped.
                String employment = Helps.stripAllHtml(Helps.getSubstring(content, "__fire", "&nbsp;"));
                job.setValue("employment", employment);

                Maps.getInstance().enrichMapDataWithOneLoc(job);
            }
        }
        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

}
