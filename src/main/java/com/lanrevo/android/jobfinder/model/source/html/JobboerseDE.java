/*
 * Scrapes job listings from the German job board Jobbörse.de through its AJAX search endpoint. A
 * static key map translates the app's search arguments and options into the site's parameters.
 * readResponse builds the URL with an optional page number, fetches it, reads the total hit count,
 * splits the result block into article elements and parses each one with addInfoToJob, then
 * returns the slice for the requested position. loadAdditive geocodes the job's location pieces
 * for Germany and replaces the description with the first section of the detail page.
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

public class JobboerseDE extends Source {

    /**
     * Full-time and part-time map to plain values for the ws parameter, while freelance,
     * internship, volunteer and temporary map to complete "&moe=..." fragments that carry their
     * own parameter name.
     */
    private final static Map<String, String> mapKeys = new HashMap<>();

    static {
        mapKeys.put("query", "q");
        mapKeys.put("location", "l");
        mapKeys.put("radius", "d");
        mapKeys.put("employment", "ws");

        mapKeys.put("fulltime","vollzeit");
        mapKeys.put("parttime","teilzeit");
        mapKeys.put("freelance","&moe=freiberuflich");
        mapKeys.put("internship","&moe=praktikum,student%2Fwerkstudent,promotionsstelle,diplomand");
        mapKeys.put("volunteer","&moe=volontariat");
        mapKeys.put("temporary","&moe=aushilfe");

        mapKeys.put("orderby", "sort");
        mapKeys.put("relevance", "rel");
        mapKeys.put("date", "date");
        mapKeys.put("distance", "dist");
        // rel OR date OR dist
    }

    public JobboerseDE() {
        urlSearch = "https://www.jobbörse.de/jobsuche/ajax/";

        logoid = R.drawable.logo_jobboerse_de;
        flagid = R.drawable.flag_de;
        homeCountry = "de";
        name = "Jobbörse.de";

        priority = 3;
        zoom = 8;

        // The site returns 12 jobs per page; showPageResults is not set here, so the base class
        // value applies.
        origPageResults = 12;

        // Prefixed to relative job links in addInfoToJob.
        host = "https://www.jobbörse.de";

        testLocation = "Frankfurt";
    }

    @Override
    protected String buildRequestUrl(Map<String, String> args, String encoding) {
        StringBuilder sb = new StringBuilder(super.buildRequestUrl(args, encoding));

        // Page, only added after the first one
        String position = args.get("position");
        int origPage = getOrigPage(position);
        // Page 1 is the default, so the page parameter is added only for page 2 and later.
        if (origPage > 1)
            sb.append("&page=").append(origPage);

        return sb.toString();
    }

    @Override
    public Response readResponse(Map<String, String> args) {

        String position = args.get("position");
        int start = getStart(position);

        String encoding = "UTF-8";
        String url = buildRequestUrl(args, encoding);
        String strContent = UrlContent.getInstance().readContent(url);
        if (strContent == null) return null;

        // The total is the token after "Jobbörse.de ergab " up to the next space, with dots
        // removed as thousands separators, so "1.234" becomes 1234; when parsing fails it stays 0.
        String strTotal = Helps.getSubstring(strContent, "Jobbörse.de ergab ", " ");
        int totalItems = 0;
        if (strTotal != null) {
            try {
                totalItems = Integer.parseInt(strTotal.replace(".", ""));
            } catch (NumberFormatException e) {
            }
        }

        final Response response = new Response(totalItems);

        // When either marker of the result block is absent, the method returns null, just as it
        // does when the fetch fails.
        String strPage = Helps.getSubstring(strContent, "<div id=\"article\"", "<div class=\"paging\"");
        if (strPage == null) return null;
        // Each piece after an article start is one job; a piece without an href or a title
        // attribute yields null and is skipped.
        String[] arrJobs = strPage.split("<article");
        for (String strJob : arrJobs) {
            Job job = buildJob(strJob);
            if (job != null)
                response.addItem(job);
        }

        if (totalItems == 0)
            response.setTotalItems(response.getItemlist().size());
        return response.filter(start, showPageResults);
    }

    private Job buildJob(String strJob) {
        return addInfoToJob(null, strJob);
    }

    private Job addInfoToJob(Job job, String strJob) {
        if (strJob == null) return job;

        // Url
        if (job == null) {
            // buildJob always passes null, so this branch creates the job, using the first href as
            // its link.
            String url = Helps.getSubstring(strJob, "href=\"", "\"");
            if (url == null) return null;
            if (!url.startsWith("http"))
                url = host + url;

            String title = Helps.getSubstring(strJob, "title=\"", "\"");
            if (title == null) return null;

            job = new Job();
            job.setValue("title", title);
            job.setValue("overview", title);
            // The title fills the overview and html_desc until a description is found below.
            job.setValue("html_desc", title);
            job.setValue("detail_url", url);
            job.setValue("original_url", url);
        }

        // Detail
        String htmlDetail = Helps.getSubstring(strJob, " class=\"jobPostHeader\">", "</span>");
        if (htmlDetail != null) {
            // Removes the literal ">weiterlesen<" fragment before storing the text as the overview
            // and the markup as html_desc.
            htmlDetail = htmlDetail.replace(">weiterlesen<", "").trim();
            job.setValue("overview", Helps.stripAllHtml(htmlDetail));
            job.setValue("html_desc", htmlDetail);
        }

        // Company
        String strComp = Helps.getSubstring(strJob, "<aside", "</aside>");
        if (strComp != null) {
            job.setValue("company", Helps.getSubstring(strComp, " title=\"", "\""));
            job.setValue("image", Helps.getSubstring(strComp, "<img src=\"", "\""));
        }

        // Title, company and location
        String strPos = Helps.getSubstring(strJob, "'Pos:", "'");
        if (strPos != null) {
            // The tracking text is "+"-separated; exactly four fields are needed, with title,
            // company and location in fields 1 to 3, and these override the values read earlier.
            String[] arrPos = strPos.split("\\+");
            if (arrPos.length == 4) {
                job.setValue("title", arrPos[1]);
                job.setValue("company", arrPos[2]);
                job.setValue("location", arrPos[3]);
                String[] arrLocs = arrPos[3].split(",");
                // Trims each comma piece, so "Frankfurt, Hessen" gives loc1 "Frankfurt" and loc2
                // "Hessen".
                for (int i = 0; i < arrLocs.length; i++)
                    job.setValue("loc" + (i + 1), arrLocs[i].trim());
            }
        }

        // Apply
        String strApplyUrl = Helps.getSubstring(strJob, "'http", "'");
        if (strApplyUrl != null)
            job.setValue("apply", "http" + strApplyUrl);

        return job;
    }

    @Override
    public Job loadAdditive(Job job) {

        // Location
        Maps.getInstance().enrichMapDataWithLocList(job, "DE");

        String url = job.getValue("original_url");
        String strContent = UrlContent.getInstance().readContent(url);
        if (strContent == null) return job;

        String htmlDetail = Helps.getSubstring(strContent, "<section>", "</section>");
        // The first section of the detail page replaces the list-page description markup.
        job.setValue("html_desc", htmlDetail);

        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

}
