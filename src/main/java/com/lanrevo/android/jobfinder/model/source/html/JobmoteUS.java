/*
 * Scrapes Jobmote US result pages into Job objects. readResponse builds the URL from the
 * superclass plus a page parameter and takes the total from the first word of the page title. It
 * cuts the listing between the list-group marker and the pagination block, and splits it on anchor
 * ids so that addInfoToJob can parse each entry. Results are filtered to showPageResults items
 * from the position-derived start. loadAdditive later fetches each job's detail page to add
 * posting data and map data.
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

public class JobmoteUS extends Source {

    /**
     * Only query and location are mapped, so no other filters reach the request.
     */
    private static final Map<String, String> mapKeys = new HashMap<>();

    static {
        mapKeys.put("query", "keywords");
        mapKeys.put("location", "location");
    }

    public JobmoteUS() {
        urlSearch = "https://beta.jobmote.com/results";
        logoid = R.drawable.logo_jobmote_us;
        flagid = R.drawable.flag_us;
        homeCountry = "us";
        name = "Jobmote US";
        priority = 3;
        zoom = 8;
        origPageResults = 50;
        host = "https://beta.jobmote.com";
        showPageResults = 5;
        testLocation = "Chicago";
    }

    @Override
    protected String buildRequestUrl(Map<String, String> query, String encoding) {

        StringBuilder sb = new StringBuilder(super.buildRequestUrl(query, encoding));

        // handle paging
        int nextPageNr = getOrigPage(query.get("position"));
        // "&page=N" is appended only from page 2 on, for example "&page=3" for the third fetched
        // page of 50 results.
        if (nextPageNr > 1) {
            sb.append("&page=").append(nextPageNr);
        }
        return sb.toString();
    }

	@Override
    public Response readResponse(Map<String, String> query) {

        String url = buildRequestUrl(query, "UTF-8");
        String content = UrlContent.getInstance().readContent(url);
        // An empty body is treated as a failed fetch, the same as null.
        if (content == null || content.isEmpty()) {
            return null;
        }

        String occurTitle;
        String delimTitleStart = "<title>";
        String delimTitleEnd = "</title>";
        occurTitle = Helps.getSubstring(content, delimTitleStart, delimTitleEnd);
        int totalJobs = 0;
        if (occurTitle != null) {
            occurTitle = occurTitle.trim();
            // Prefixing a space places the first word between two spaces, so getSubstring picks it
            // out. A title starting "1,200+ jobs" gives "1,200+", which becomes 1200 once "+" and
            // "," are removed.
            occurTitle = " " + occurTitle;

            occurTitle = Helps.getSubstring(occurTitle, " ", " ");

            // With no second space getSubstring returns the rest, so a one-word title is parsed
            // whole and, when it is not a number, leaves the total at 0.
            occurTitle = occurTitle.replace("+", "");
            occurTitle = occurTitle.replace(",", "");

            try {
                totalJobs = Integer.parseInt(occurTitle);
            } catch (NumberFormatException nfe) {
                // ignore
            }
        }
        Response response = new Response(totalJobs);

        // get jumpTag and sort JobTags
        String resultsjumptag = "list-group\">";
        String stopJobresult = "\"pagination";
        String jumpJobs = Helps.getSubstring(content, resultsjumptag, stopJobresult);
        if (jumpJobs == null) {
            return null;
        }
        // Separate jobs
        String delimiter = "<a id=\"";
        // Splitting on the anchor-id opening leaves each piece starting with the id value, which
        // addInfoToJob later reads as the job key.
        String[] items = jumpJobs.split(delimiter);

        for (String item : items) {
            Job job = addInfoToJob(item);
            if (job != null) {
                response.addItem(job);
            }
        }
        // update totalNumber if necessary
        if (totalJobs == 0) {
            // Without a parsed total, the number of entries parsed from this page becomes the
            // total.
            response.setTotalItems(response.getItemlist().size());
        }

        int start = getStart(query.get("position"));

        return response.filter(start, showPageResults);
    }

    /**
     * Returns null unless both the h4 title text and an href are found; the other fields are set
     * from whichever markers match.
     */
    private Job addInfoToJob(String item) {
        if (item == null) {
            return null;
        }
        Job job = null;

        // TITLE
        String titleStart = "<h4";
        String titleEnd = "</h4>";
        String titleHtml = Helps.getSubstring(item, titleStart, titleEnd);
        String title = Helps.stripAllHtml(titleHtml);

        String detailStart = "href=\"";
        String detailEnd = "\"";
        String detail = Helps.getSubstring(item, detailStart, detailEnd);

        if (title != null && detail != null) {

            // make Job
            job = new Job();
            job.setValue("title", title);

            String detailPlus = detail;
            if (!detailPlus.startsWith("http")) {
                detailPlus = this.host + detailPlus;
            }
            job.setValue("detail_url", detailPlus);
            job.setValue("original_url", detailPlus);


            // AGE
            String agedStart = "data-timestamp=\"";
            // Cutting at "T" keeps only the date part of the timestamp and drops the time part
            // after the separator.
            String agedEnd = "T";
            String aged = Helps.getSubstring(item, agedStart, agedEnd);
            job.setValue("age", aged);


            // company name
            String comp = "fa-building\"></i>";
            String compend = "<";
            String compName = Helps.getSubstring(item, comp, compend);
            job.setValue("company", compName);

            // overview
            String overviewStart = "<p class=\"mb-1\">";
            String overviewEnd = "</p>";
            String overview = Helps.getSubstring(item, overviewStart, overviewEnd);
            job.setValue("overview", overview);
            job.setValue("html_desc", overview);

            // The piece begins with the id value left by the split, so a leading quote lets
            // getSubstring return that id up to its closing quote. The id then serves as jobkey
            // and forms the apply redirect URL.
            item = "\"" + item;
            String jobKeyStart = "\"";
            String jobKeyEnd = "\"";
            String jobKey = Helps.getSubstring(item, jobKeyStart, jobKeyEnd);
            // jobkey
            if (jobKey != null) {
                job.setValue("jobkey", jobKey);
                job.setValue("apply", this.host + "/redirect/" + jobKey);
            }

            // Location
            String locationstart = "map-marker";
            String locationend = "</div>";
            String location = Helps.getSubstring(item, locationstart, locationend);
            if (location != null) {
                // A comma is inserted before each small element and newlines are removed before
                // the HTML is stripped, so the main and secondary location text come out as "main,
                // secondary".
                location = location.replace("<small", ", <small");
                location = location.replace("\n", "");
                location = Helps.stripAllHtml(location);
                job.setValue("location", location);
            }
        }
        return job;
    }

    @Override
    public Job loadAdditive(Job job) {
        // Only jobs with a detail URL whose page is fetched non-empty get enriched; every other
        // job comes back unchanged.
        String url = job.getValue("detail_url");
        if (url != null) {
            String content = UrlContent.getInstance().readContent(url);
            if (content != null && !content.isEmpty()) {
                addFromJobPosting(job, content);
                // Map data is added after the posting data, and no country is given.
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
