/*
 * Scrapes Joboolo France result pages into Job objects. Unlike parameter-based sources,
 * buildRequestUrl fills placeholders in a path template with the encoded query, the location
 * (France by default) and a numeric page suffix. readResponse reads a total count, cuts the
 * listing between a script variable and an async script tag, and splits it on each entry's heading
 * row. Each piece is parsed by addInfoToJob, then the list is filtered to showPageResults items.
 * loadAdditive fetches the original posting, reads its JSON-LD block for extra fields, then adds
 * map data for France.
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

public class JobooloFr extends Source {

    /**
     * buildRequestUrl reads "query" and "location" directly, so these identity entries are only
     * what getKeysMap reports.
     */
    private static final Map<String, String> mapKeys = new HashMap<>();

    static {
        mapKeys.put("query", "query");
        mapKeys.put("location", "location");
    }

    public JobooloFr() {
        // QQQ, LLL and SSS are placeholders that buildRequestUrl replaces.
        urlSearch = "https://joboolo.com/fr/jobs-QQQ-LLLSSS.html";
        logoid = R.drawable.logo_joboolo_fr;
        flagid = R.drawable.flag_fr;
        name = "Joboolo FR";
        homeCountry = "fr";
        zoom = 9;
        priority = 4;
        origPageResults = 25;
        showPageResults = 5;
        host = "https://joboolo.com";
        testQuery = "Java";
        testLocation = "Paris";
    }

    @Override
    protected String buildRequestUrl(Map<String, String> query, String encoding) {

        // sep
        String sep = "-";
        // query
        String queryValue = query.get("query");
        if(queryValue == null || queryValue.isEmpty()){
            queryValue = "";
        }

        // location
        String locValue = query.get("location");
        if(locValue == null || locValue.isEmpty()){
            locValue = "France";
        }

        // Any page other than 1 gets a suffix of page number times origPageResults. Page 3 gives
        // "-75", so the URL ends in "-Paris-75.html"; page 1 has no suffix.
        int nextPageNr = getOrigPage(query.get("position"));
        String nextPageNumberStr = "";
        if (nextPageNr != 1) {
            nextPageNumberStr = sep + (nextPageNr * origPageResults);
        }

        String retval = urlSearch;
        // Query and location are URL encoded with the given encoding before insertion.
        retval = retval.replace("QQQ", Helps.getEncodedString(queryValue, encoding).replace("+", "%20"));
        retval = retval.replace("LLL", Helps.getEncodedString(locValue, encoding).replace("+", "%20"));
        retval = retval.replace("SSS", "" + nextPageNumberStr);
        return retval;
    }


    @Override
    public Response readResponse(Map<String, String> query) {


        int start = getStart(query.get("position"));
        String url = buildRequestUrl(query, "UTF-8");

        String content = UrlContent.getInstance().readContent(url);
        if (content == null) {
            return null;
        }

        String occurTitle;
        // The total is taken from the text after the first "<td><br/>" up to the next tag; a
        // non-number leaves it at 0.
        String delimTitleStart = "<td><br/>";
        String delimTitleEnd = "<";
        occurTitle = Helps.getSubstring(content, delimTitleStart, delimTitleEnd);
        int totalJobs = 0;
        if (occurTitle != null) {
            occurTitle = occurTitle.trim();
            try {
                totalJobs = Integer.parseInt(occurTitle);
            } catch (NumberFormatException nfe) {
                // ignore
            }
        }

        Response response = new Response(totalJobs);

        // get jumpTag and sort JobTags
        String resultsjumptag = "var keywhat";
        String stopJobresult = "<script async ";
        String jumpJobs = Helps.getSubstring(content, resultsjumptag, stopJobresult);
        if (jumpJobs == null) {
            return null;
        }
        // Separate jobs
        String delimiter = "<tr><td valign='top'><h2>";
        // Each piece after this heading marker holds one entry; pieces lacking a link or a title
        // are dropped because buildJob returns null.
        String[] items = jumpJobs.split(delimiter);

        for (String item : items) {
            Job job = buildJob(item);
            if (job != null) {
                response.addItem(job);
            }
        }
        // update totalNumber if necessary
        if (totalJobs == 0) {
            // Without a parsed total, the number of jobs parsed from this page becomes the total.
            response.setTotalItems(response.getItemlist().size());
        }
        return response.filter(start, showPageResults);
    }


    private Job buildJob(String item) {
        return addInfoToJob(null, item);
    }


    /**
     * Job will be initialized if job==null
     */
    private Job addInfoToJob(Job job, String item) {

        if (item == null) {
            return job;
        }

        String hrefStart = "<a href=\"";
        String hrefEnd = "\"";

        if (job == null) {

            String link = Helps.getSubstring(item, hrefStart, hrefEnd);
            if (link == null) {
                return null;
            }

            String startTitle1 = "target = '_blank' >";
            String endTitle1 = "<";
            String titleTmp1 = Helps.getSubstring(item, startTitle1, endTitle1);
            String title1 = Helps.stripAllHtml(titleTmp1);

            if (title1 == null) {
                return null;
            }

            // make Job
            job = new Job();
            job.setValue("title", title1);
            job.setValue("overview", title1);
            job.setValue("html_desc", title1);
            job.setValue("detail_url", link);
            job.setValue("original_url", link);
        }

        // jobkey
        String jk2 = "?data_id=";
        String endJK2 = "'";
        String JK2 = Helps.getSubstring(item, jk2, endJK2);
        job.setValue("jobkey", JK2);

        // company name
        String comEnd = "<";
        // The English label and the French label are both tried and written to the same key, the
        // French one second; location below follows the same pattern.
        job.setValue("company", Helps.getSubstring(item, ">Company : <b>", comEnd));
        job.setValue("company", Helps.getSubstring(item, ">Soci&eacute;t&eacute; : <b>", comEnd));

        // location
        String endLocation = "<";
        job.setValue("location", Helps.stripAllHtml(Helps.getSubstring(item, ">Location :<b>", endLocation)));
        job.setValue("location", Helps.stripAllHtml(Helps.getSubstring(item, ">Lieu :<b>", endLocation)));

        // Overview
        String overviewStart = "</b><br /> <br />";
        String overviewEnd = "<a href=\"javascript:\"";
        String overview = Helps.getSubstring(item, overviewStart, overviewEnd);
        // The trimmed overview replaces the title: overview gets the stripped text, while
        // html_desc keeps the markup.
        if (overview != null) {
            overview = overview.trim();
            job.setValue("overview", Helps.stripAllHtml(overview));
            job.setValue("html_desc", overview);
        }

        return job;
    }


    @Override
    public Job loadAdditive(Job job) {
        // The original URL is fetched again; when that fails the job is returned as it was.
        String url = job.getValue("original_url");
        String content = UrlContent.getInstance().readContent(url);

        // URL bad
        if (content == null) {
            return job;
        }

        String patternId0 = " type=\"application/ld+json\">";
        String patternId1 = "</script>";
        // The first JSON-LD script block goes to JsonHelp for extra fields, then map data is added
        // with "FR" as the country.
        String partBasic = Helps.getSubstring(content, patternId0, patternId1);
        JsonHelp.addFromJobPosting(job, partBasic);
        Maps.getInstance().enrichMapDataWithOneLoc(job, "FR");
        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }


}
