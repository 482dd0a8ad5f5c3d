/*
 * Scrapes Dribbble's job list into Job records and keeps each full result set in memory, keyed by
 * its request URL. readResponse builds the URL with buildRequestUrl, which picks the jobs or
 * freelance-jobs listing from the employment filter. It then reads up to nine site pages into one
 * Response, turning each list item into a Job through addInfoToJob. Each call returns only one
 * slice of that Response. loadAdditive later fills a chosen job from its detail page, and
 * buildLocationMapAndList supplies the specialty choices that the location_id filter sends.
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

public class Dribbble extends Source {

    /**
     * Maps the app's filter keys to Dribbble query parameter names. The static block fills it once
     * for the whole class, and getKeysMap returns it.
     */
    private final static Map<String, String> mapKeys = new HashMap<String, String>();
    /**
     * Cache of full responses per request URL; only empty results are removed, so a repeated
     * search with results never hits the network again while the class stays loaded.
     */
    private final static Map<String, Response> mapResponse = new HashMap<String, Response>();

    static {
        mapKeys.put("query", "keyword");

        // Location and radius can only be sent in mixed mode; the freelance listing is built
        // without them.
        if (!ONLY_FREELANCE) {
            mapKeys.put("location", "location");
            mapKeys.put("radius", "distance");
        }
        // The location_id filter sends a specialty id, with ids 1 to 9 as listed in
        // buildLocationMapAndList.
        mapKeys.put("location_id", "[specialty_ids][]");

        mapKeys.put("employment", "employment");
        mapKeys.put("fulltime", "fulltime");
        mapKeys.put("freelance", "freelance");
        mapKeys.put("contract", "contract");
    }

    public Dribbble() {
        urlSearch = "https://dribbble.com/jobs?utf8=%E2%9C%93";
        logoid = R.drawable.logo_dribbble;
        homeCountry = null;
        name = "Dribbble";
        priority = 3;

        zoom = 8;
        origPageResults = 48;
        host = "https://dribbble.com";
        showPageResults = 6;
        testQuery = "Designer";

        // In freelance-only mode, only layout 2 of the search form is offered.
        if (ONLY_FREELANCE) {
            searchFragmentLayouts = new int[]{2};
        }
    }

    @Override
    protected String buildRequestUrl(Map<String, String> filtersMap, String utf8) {
        // Reads the employment choice and then removes it from the caller's map, so
        // buildRequestParams never sends it as a plain parameter. The same map passed in again
        // carries no employment value.
        String fieldName = filtersMap.get("employment");
        if (ONLY_FREELANCE) { // ignore employment if needed
            fieldName = "freelance";
        }
        filtersMap.remove("employment");

        String url = urlSearch;
        // special url for freelance, without location and radius
        if ("freelance".equals(fieldName)) {
            url = url.replace("jobs?", "freelance-jobs?");
            filtersMap.remove("location");
            filtersMap.remove("radius");
        } else if ("fulltime".equals(fieldName)) {
            url += "&fulltime=true";
        } else if ("contract".equals(fieldName)) {
            url += "&freelance_or_contract=true";
        }
        // Only the filters still left in the map are encoded here, after employment and, for
        // freelance, location and radius were removed.
        String parameters = buildRequestParams(filtersMap);
        return url + "&" + parameters;
    }


    @Override
    public Response readResponse(Map<String, String> filtersMap) {
        // The built URL is also the cache key, so two searches that differ only in position share
        // one cached Response.
        String url = buildRequestUrl(filtersMap, "UTF-8");
        Response resp = mapResponse.get(url);
        if (resp == null) {
            resp = new Response(0);
            // The response is cached before pages load, so a partial load stays cached as it is;
            // a load that yields no jobs is dropped again below.
            mapResponse.put(url, resp);
            // Reads pages 1 to 9 at most and stops early at the first page with no list or no
            // items.
            for (int i = 1; i < 10; i++) {
                String myURL = url + "&page=" + i;
                String content = UrlContent.getInstance().readContent(myURL);
                // Only the first ordered list on the page is parsed; a page without one ends the
                // loop.
                content = Helps.getSubstring(content, "<ol", "</ol>");
                if (content == null) {
                    break;
                }
                // Splitting on the closing list tag yields one chunk per job item. addInfoToJob
                // returns null for chunks without a title or link, and those are skipped.
                String[] list = content.split("</li>");
                if (list.length == 0) {
                    break;
                }
                for (String element : list) {
                    Job job = addInfoToJob(element);
                    if (job != null) {
                        resp.addItem(job);
                    }
                }
            }
            // The total is the number of items actually parsed, not a count reported by the site.
            resp.setTotalItems(resp.getItemlist().size());
            if (resp.getItemlist().size() == 0) {
                mapResponse.remove(url);
            }
        }

        // Returns only the showPageResults (6) items that start at the offset getStart derives
        // from the position filter; the cached Response itself stays whole.
        resp = resp.filter(getStart(filtersMap.get("position")), showPageResults);
        return resp;
    }

    /**
     * Builds a Job from one list item's HTML, or returns null when neither an h4 nor an h5 title,
     * or no href, can be found.
     */
    private Job addInfoToJob(String content) {
        if (content == null) {
            return null;
        }
        String title = Helps.getSubstring(content, "<h4", "</h4>");
        title = Helps.stripAllHtml(title);
        if (title == null) {
            title = Helps.getSubstring(content, "<h5", "</h5>");
            title = Helps.stripAllHtml(title);
        }
        // The first href in the item becomes the detail link; a relative path gets host put in
        // front of it.
        String detailUrl = Helps.getSubstring(content, "href=\"", "\"");
        if (title == null || detailUrl == null) {
            return null;
        }
        Job job = new Job();
        title = Helps.stripHtmlEntities(title);
        job.setValue("title", title);
        // Overview starts as the title; the description step below sets it again.
        job.setValue("overview", title);
        if (!detailUrl.startsWith("http")) {
            detailUrl = host + detailUrl;
        }
        job.setValue("detail_url", detailUrl);
        job.setValue("original_url", detailUrl);

        String company = Helps.getSubstring(content, "job-company\">", "<");
        job.setValue("company", company);

        String apply = Helps.getSubstring(content, "data-url=\"", "\"");
        job.setValue("apply", apply);

        String location = Helps.getSubstring(content, "class=\"location\">", "<");
        job.setValue("location", location);

        String age = Helps.getSubstring(content, "Posted ", "<");
        age = Helps.stripAllHtml(age);
        job.setValue("age", age);

        // Thumbnail and image both take the data-srcset value. The second read of each keeps only
        // the text before "?", replacing the full value just set.
        String thumbnail = Helps.getSubstring(content, "data-srcset=\"", "\"");
        job.setValue("thumbnail", thumbnail);
        thumbnail = Helps.getSubstring(content, "data-srcset=\"", "?");
        job.setValue("thumbnail", thumbnail);
        String image = Helps.getSubstring(content, "data-srcset=\"", "\"");
        job.setValue("image", image);
        image = Helps.getSubstring(content, "data-srcset=\"", "?");
        job.setValue("image", image);

        // The thumbnail variable is reused here to hold the specialty-tag markup, which later
        // becomes the tags value.
        thumbnail = Helps.getSubstring(content, "specialty-tag\">", "</div>");

        // employment
        String employment = Helps.getSubstring(content, "hide-on-mobile\">", "</div>");
        if (employment != null) {
            StringBuilder buffer = new StringBuilder();
            // Joins the bullet-separated parts into a comma list, dropping empty ones. For
            // example, "Full-time &bull; Remote" becomes "Full-time, Remote".
            String[] strings = employment.split("&bull;");
            for (String element : strings) {
                element = element.trim();
                element = Helps.stripAllHtml(element);
                if (element.isEmpty()) {
                    continue;
                }
                if (buffer.length() > 0) {
                    buffer.append(", ");
                }
                buffer.append(element);
            }
            job.setValue("employment", buffer.toString());
        }

        String description = Helps.getSubstring(content, "class=\"description\">", "<");
        job.setValue("overview", description);
        job.setValue("html_desc", description);

        // Salary is the text that follows the first "budget-" up to the next tag.
        String salary = Helps.getSubstring(content, "budget-", "<");
        salary = Helps.stripAllHtml(salary);
        job.setValue("salary", salary);

        if (thumbnail != null) {
            StringBuilder buffer = new StringBuilder();
            String[] elements = thumbnail.split("</span>");
            for (String element : elements) {
                element = Helps.stripAllHtml(element);
                if (element == null || element.isEmpty()) {
                    continue;
                }
                // Each specialty span becomes a bracketed tag with " / " turned into ", ". For
                // example, spans "Animation" and "UI / Visual Design" give "[Animation][UI, Visual
                // Design]".
                element = element.replace(" / ", ", ");
                buffer.append("[").append(element).append("]");
            }
            thumbnail = buffer.toString();
            job.setValue("tags", thumbnail);
        }
        return job;
    }

    @Override
    public Job loadAdditive(Job job) {
        // The detail page is fetched only when a detail URL exists, and only non-empty content is
        // merged and geocoded; the same Job instance is returned either way.
        String url = job.getValue("detail_url");
        if (url != null) {
            String content = UrlContent.getInstance().readContent(url);
            if (content != null && !content.isEmpty()) {
                addFromJobPosting(job, content);
                Maps.getInstance().enrichMapDataWithOneLoc(job);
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
        // Fills the specialty list shown as locations, each entry written as "id/label".
        List<String> tmpList = new ArrayList<String>();
        // The first entry has an empty id and a blank label.
        tmpList.add("/" + "     ");
        tmpList.add("1/" + "Animation");
        tmpList.add("2/" + "Brand, Graphic Design");
        tmpList.add("3/" + "Illustration");
        tmpList.add("4/" + "Leadership");
        tmpList.add("5/" + "Mobile Design");
        tmpList.add("6/" + "UI, Visual Design");
        tmpList.add("7/" + "Product Design");
        tmpList.add("8/" + "UX Design, Research");
        tmpList.add("9/" + "Web Design");

        sortedLocationsList = tmpList.toArray(new String[tmpList.size()]);
        // The map is cleared before refilling, so repeated calls do not pile up entries.
        mapLocation.clear();
        for (String element : tmpList) {
            // Splitting on "/" makes "6/UI, Visual Design" into key "6" and label "UI, Visual
            // Design". A label containing "/" would be cut at that slash.
            String[] parts = element.split("/");
            mapLocation.put(parts[0], parts[1]);
        }
    }
}
