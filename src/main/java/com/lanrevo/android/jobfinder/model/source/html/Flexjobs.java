/*
 * Scrapes FlexJobs search results into Job records, fetching one site page per call.
 * buildRequestUrl adds a page parameter only after the first site page. readResponse reads the "of
 * N for" count, splits the job list into items and turns each into a Job through addInfoToJob,
 * which also maps icon names to flag codes through mapFlags. Each call returns one slice of
 * showPageResults items. loadAdditive fetches nothing more and only enriches the job's map data.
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

public class Flexjobs extends Source {

    /**
     * Maps filter keys to FlexJobs parameters. The schedule values carry their own
     * "&jobschedules=" prefix instead of a bare value.
     */
    private final static Map<String, String> mapKeys = new HashMap<String, String>();
    /**
     * Maps icon names that differ from flag codes, for example "uk" to "gb"; names that are not
     * listed are used unchanged.
     */
    private final static Map<String, String> mapFlags = new HashMap<String, String>();

    static {
        mapKeys.put("query", "searchkeyword");
        mapKeys.put("location", "joblocations");
        mapKeys.put("radius", "Loc.Radius");
        mapKeys.put("employment", "jobtypes");
        mapKeys.put("permanent", "Employee");
        mapKeys.put("temporary", "Temporary");
        mapKeys.put("contract", "Freelance");
        mapKeys.put("fulltime", "&jobschedules=Full-Time");
        mapKeys.put("parttime", "&jobschedules=Part-Time");
        mapKeys.put("schedule", "&jobschedules");

        mapFlags.put("australia", "au");
        mapFlags.put("canada", "ca");
        mapFlags.put("india", "in");
        mapFlags.put("uk", "gb");
        mapFlags.put("world", "un");
    }

    public Flexjobs() {
        urlSearch = "https://www.flexjobs.com/search";
        logoid = R.drawable.logo_flexjobs;
        flagid = R.drawable.empty;
        homeCountry = "us;ca;au;nz;gb;in";
        name = "Flexjobs";
        priority = 3;

        zoom = 8;
        origPageResults = 48;
        host = "https://www.flexjobs.com";
        testLocation = "New York";
    }

    @Override
    protected String buildRequestUrl(Map<String, String> filtersMap, String utf8) {
        StringBuilder buffer = new StringBuilder();
        String url = super.buildRequestUrl(filtersMap, utf8);
        buffer.append(url);
        int origPage = getOrigPage(filtersMap.get("position"));
        // Page 1 is requested without a page parameter; later pages add "&page=N".
        if (origPage > 1) {
            buffer.append("&page=").append(origPage);
        }
        return buffer.toString();
    }

    @Override
    public Response readResponse(Map<String, String> filtersMap) {
        int position = getStart(filtersMap.get("position"));

        String url = buildRequestUrl(filtersMap, "UTF-8");
        String content = UrlContent.getInstance().readContent(url);
        if (content == null) {
            return null;
        }
        // The count is read from the header text between " of " and " for ", so "1 - 48 of 1,234
        // for java" gives 1234. A missing header or phrase makes the call return null.
        String totalStr = Helps.getSubstring(content, "<h4 style=\"margin:0", "</h4>");
        if (totalStr != null) {
            totalStr = Helps.getSubstring(totalStr, " of ", " for ");
        }
        if (totalStr == null) {
            return null;
        }
        totalStr = totalStr.trim().replace(",", "").replace(".", "");
        int total = 0;
        try {
            total = Integer.parseInt(totalStr);
        } catch (NumberFormatException nfe) {
            // ignore
        }
        Response resp = new Response(total);

        // Only the job-list block is parsed, and each closing li ends one item. Items without a
        // link give null and are skipped.
        content = Helps.getSubstring(content, "<ul id=\"job-list\"", "</ul>");
        if (content == null) {
            return null;
        }
        String[] list = content.split("</li>");
        for (String element : list) {
            Job job = buildJob(element);
            if (job == null) {
                continue;
            }
            resp.addItem(job);
        }
        // A total that failed to parse is replaced by the number of parsed items.
        if (total == 0) {
            resp.setTotalItems(resp.getItemlist().size());
        }

        // One site page holds 48 items; showPageResults (6) are returned per call.
        resp = resp.filter(position, showPageResults);
        return resp;
    }

    private Job buildJob(String content) {
        return addInfoToJob(null, content);
    }

    /**
     * Reads one item's HTML into the given Job, or a new one when job is null. Without an anchor
     * with text and href, the job comes back as passed, which is null for buildJob.
     */
    private Job addInfoToJob(Job job, String content) {
        if (content == null) {
            return job;
        }
        String link = Helps.getSubstring(content, "<a ", "/a>");
        if (link != null) {
            // The title is the text after the first ">" inside the first anchor, up to the next
            // tag.
            String title = Helps.getSubstring(link, ">", "<");
            String detailUrl = Helps.getSubstring(link, "href=\"", "\"");
            if (title == null || detailUrl == null) {
                return job;
            }
            if (job == null) {
                job = new Job();
            }
            if (!detailUrl.startsWith("http")) {
                detailUrl = host + detailUrl;
            }
            job.setValue("detail_url", detailUrl);
            job.setValue("original_url", detailUrl);
            job.setValue("title", title);

            String description = Helps.getSubstring(content, "job-description\">", "</div>");
            job.setValue("overview", Helps.stripAllHtml(description));
            job.setValue("html_desc", description);

            { // age
                String textHighlighted = Helps.getSubstring(content, "job-age\">", "</div");
                job.setValue("age", Helps.stripAllHtml(textHighlighted));
            }

            { // location
                String textHighlighted = Helps.getSubstring(content, "job-locations", "</div>");
                textHighlighted = Helps.stripAllHtml(textHighlighted);
                job.setValue("location", textHighlighted);
            }

            { // flag
                // The flag name comes from an icon file name or, failing that, an "icn-" class.
                // Names containing "-" are ignored, so "uk" becomes thumbnail "flag_gb" while "us"
                // becomes "flag_us".
                String flagStr = Helps.getSubstring(content, "/images/icons/", ".png");
                if (flagStr == null) {
                    flagStr = Helps.getSubstring(content, "class=\"icn-", "\"");
                }
                if (flagStr != null) {
                    if (!flagStr.contains("-")) {
                        String idStr = mapFlags.get(flagStr);
                        if (idStr != null) {
                            flagStr = idStr;
                        }
                        job.setValue("thumbnail", "flag_" + flagStr);
                    }
                }
            }

            {
                // experience + employment
                String expEmployment = Helps.getSubstring(content, "job-tags", "</div>");
                if (expEmployment != null) {
                    // Splitting on "<span" leaves the text before the first span at index 0. Index
                    // 1 gives experience and index 2 gives employment, each only when present.
                    String[] tmpArray = expEmployment.split("<span");
                    if (tmpArray.length > 1) {
                        String experience = Helps.stripAllHtml(tmpArray[1]);
                        job.setValue("experience", experience);
                    }
                    if (tmpArray.length > 2) {
                        String employment = Helps.stripAllHtml(tmpArray[2]);
                        job.setValue("employment", employment);
                    }
                }
            }
        }
        return job;
    }

    @Override
    public Job loadAdditive(Job job) {
        // Unlike the other sources, no detail page is fetched; only the map data is enriched from
        // the job's location.
        Maps.getInstance().enrichMapDataWithOneLoc(job);
        return job;
    }


    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

}
