/*
 * Builds one job source per country site listed in its static block (none when Source.ONLY_USA is
 * set) and scrapes HTML search results instead of parsing embedded JSON. readResponse fetches the
 * results page, reads the total count, and splits the job list into article blocks. Each block
 * becomes a Job through string-marker extraction, and the list is then paged down to
 * showPageResults entries. Each Job gets a details_url pointing at the site's job API.
 * loadAdditive later fetches that URL as JSON, merges it through addDataToJob, and adds map
 * coordinates. readResponse does not call the base class's readResponse, so keyInner, keyTotal and
 * keyItems are never set.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;
import com.lanrevo.android.jobfinder.model.source.Source;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SimplyHiredOld extends SourceJSON {
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private final static List<Source> listSimplyHiredSources = new ArrayList<Source>();
    /**
     * Generic parameter and value names mapped to this site's query parameters. Employment values
     * here are plain words, and freelance reuses contract.
     */
    private final static Map<String, String> mapKeys = new HashMap<>();

    static {
        // With ONLY_USA set, no entry is added and getSourceList returns an empty list.
        if (!Source.ONLY_USA) {
            listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_ar, "ar", "com.ar", "Buenos Aires", "Software"));
            listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_au, "au", "com.au", "Sydney", "Java Developer"));
            listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_at, "at", "at", "Wien", "Software"));
            listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_be, "be", "be", "Brussel", "Java Developer"));
            listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_br, "br", "com.br", "Rio de Janeiro", "Software"));
            listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_ca, "ca", "ca", "Toronto", "Java Developer"));
            listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_cn, "cn", "cn", "上海市", "艺术"));
            listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_fr, "fr", "fr", "Paris", "Java Developer"));
            listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_de, "de", "de", "Berlin", "Java Developer"));
            listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_in, "in", "co.in", "Mumbai", "Java Developer"));
            listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_ie, "ie", "ie", "Dublin", "Java Developer"));

            listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_it, "it", "it", "Roma", "Programmatore Java"));
            listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_jp, "jp", "jp", "東京", "Software"));
            listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_kr, "kr", "kr", "서울", "Software"));

            listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_mx, "mx", "mx", "Distrito Federal", "Java Programador"));
            listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_nl, "nl", "nl", "Amsterdam", "Java Developer"));
            listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_pt, "pt", "pt", "Lisboa", "Software"));
            listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_za, "za", "za.simplyhired.com", "Pretoria", "Java Developer"));

            listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_es, "es", "es", "Madrid", "Java Programador"));
            listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_se, "se", "se", "Stockholm", "Software Developer"));
            listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_ch, "ch", "ch", "Zürich", "Software"));
            listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_gb, "gb", "co.uk", "London", "Java Developer"));
        }

        mapKeys.put("query", "q");
        mapKeys.put("location", "l");
        mapKeys.put("radius", "mi");
        mapKeys.put("age", "fdb");
        mapKeys.put("employment", "jt");
        mapKeys.put("fulltime", "fulltime");
        mapKeys.put("parttime", "parttime");
        mapKeys.put("permanent", "permanent");
        mapKeys.put("internship", "internship");
        mapKeys.put("contract", "contract");
        mapKeys.put("freelance", "contract");
        mapKeys.put("temporary", "temporary");
        mapKeys.put("orderby", "sb");
        mapKeys.put("date", "dd");
        mapKeys.put("relevance", ""); // default
    }

    public static List<Source> getSourceList() {
        return listSimplyHiredSources;
    }

    /**
     * Holds the defaults shared by every country instance: 20 results come per site page and 5 are
     * shown per app page.
     */
    protected SimplyHiredOld() {
        this.logoid = R.drawable.logo_simplyhired;
        this.group = "Simply Hired";
        this.priority = 3;
        this.zoom = 8;
        this.origPageResults = 20;
        this.showPageResults = 5;
        this.testQuery = "Web Designer";
    }

    public SimplyHiredOld(int flagid, String homeCountry, String domain, String testLocation, String testQuery) {
        this();
        this.host = "za".equals(homeCountry) ? "https://za.simplyhired.com" : "https://www.simplyhired." + domain;
        this.urlSearch = this.host + "/search";
        this.flagid = flagid;
        this.homeCountry = homeCountry;

        this.name = "Simply Hired " + homeCountry;
        this.testLocation = testLocation;
        this.testQuery = testQuery;
    }

    @Override
    protected String buildRequestUrl(Map<String, String> params, String enc) {
        // The query is rewritten and stored back into the caller's params before the base URL is
        // built. In freelance mode "nurse" becomes "freelance nurse", and an empty or missing
        // query becomes "freelance". Otherwise an empty or missing query becomes "Job", so the
        // search never goes out without a keyword.
        String query = params.get("query");
        if (ONLY_FREELANCE) {
            if (query != null && !query.isEmpty()) {
                query = "freelance " + query;
            } else {
                query = "freelance";
            }
        } else {
            if (query == null || query.isEmpty()) {
                query = "Job";
            }
        }
        params.put("query", query);

        StringBuilder sb = new StringBuilder(super.buildRequestUrl(params, enc));
        String position = params.get("position");
        // The position picks the site page here, and readResponse uses it for the offset within
        // that page.
        int origPage = getOrigPage(position);
        sb.append("&pn=").append(origPage);
        return sb.toString();
    }

    @Override
    public Response readResponse(Map<String, String> params) {

        // This is the offset of the requested app page inside the fetched site page, and the final
        // filter applies it.
        int start = getStart(params.get("position"));

        /*** fetch raw data *****/
        String url = buildRequestUrl(params, "UTF-8");
        String respAsHtml = UrlContent.getInstance().readContent(url);
        if (respAsHtml == null) {
            return null;
        }

        // read total
        String totalSt = Helps.getSubstring(respAsHtml, "posting-total\">", "<");
        // The total is read from the text after the posting-total marker, with separators removed,
        // e.g. "1,234" or "1.234" gives 1234. Text that still fails to parse leaves 0.
        int total = 0;
        if (totalSt != null) {
            try {
                total = Integer.parseInt(totalSt.replace(",", "").replace(".", ""));
            } catch (NumberFormatException ignored) {}
        }
        Response result = new Response(total);

        // The job list is the HTML between the jobs class attribute and the pagination block. When
        // Helps.getSubstring finds no such section, null is returned even if a total was read.
        String onlyJobsA = Helps.getSubstring(respAsHtml, " class=\"jobs\"", "<div class=\"search-pagination\">");
        if (onlyJobsA == null) {
            return null;
        }
        // Splitting on the closing article tag gives one chunk per job plus the remainder after
        // the last one. Chunks lacking a link or title yield null and are skipped.
        String[] jobHtmlA = onlyJobsA.split("</article>");

        for (String jobHtml : jobHtmlA) {
            Job job = buildJob(jobHtml);
            if (job != null) {
                result.addItem(job);
            }
        }
        // When no total was found, the number of jobs parsed on this page stands in for it.
        if (total == 0) {
            result.setTotalItems(result.getItemlist().size());
        }

        // Slices the parsed page down to showPageResults jobs, starting at the position's offset.
        return result.filter(start, showPageResults);
    }

    private Job buildJob(String jobHtml) {
        return addInfoToJob(null, jobHtml);
    }

    /**
     * The job argument is ignored and a new Job is always created. Null is returned when the chunk
     * has no href or no title text.
     */
    private Job addInfoToJob(Job job, String jobHtml) {
        // The first href in the chunk is taken as the job link, and it fills both original_url and
        // apply.
        String link = Helps.getSubstring(jobHtml, " href=\"", "\"");
        String title = Helps.stripAllHtml(Helps.getSubstring(jobHtml, "jobposting-title\">", "</h3>"));
        if (link == null || title == null) {
            return null;
        }
        title = Helps.stripHtmlEntities(title);
        job = new Job();

        String key = Helps.getSubstring(jobHtml, " data-jobkey=\"", "\"");
        job.setValue("id", key);
        job.setValue("title", title);
        // overview starts as the title, and the snippet below replaces it.
        job.setValue("overview", title);
        if (!link.startsWith("http")) {
            link = host + link;
        }
        job.setValue("original_url", link);
        job.setValue("apply", link);

        // JSON details of the job
        job.setValue("details_url", host + "/api/job?key=" + key);

        String comp = Helps.getSubstring(jobHtml, "-company\">", "<");
        job.setValue("company", comp);

        String loc = Helps.stripAllHtml(Helps.getSubstring(jobHtml, "-location\">", "</span></span>"));
        job.setValue("location", loc);

        String ov = Helps.getSubstring(jobHtml, "-snippet\">", "<");
        job.setValue("overview", ov);
        job.setValue("html_desc", ov);

        // Takes the dateTime attribute up to its "T", which keeps only the date part of an ISO
        // timestamp.
        String age = Helps.getSubstring(jobHtml, "<time dateTime=\"", "T");
        job.setValue("age", age);

        return job;
    }

    @Override
    protected Job addDataToJob(Job job, JSONObject jobObject) throws JSONException {
        // Receives the whole job API response. The top-level applyUrl and formattedAge come first,
        // and the nested "job" object fills the other fields. A relative apply path gets host as a
        // prefix.
        String apply = jobObject.optString("applyUrl");
        if (!apply.startsWith("http")) {
            apply = host + apply;
        }
        job.setValue("apply", apply);
        // Kept for the final setValue below, which overrides whatever setAttribute just stored for
        // age.
        String age = jobObject.optString("formattedAge");
        setAttribute(job, jobObject, "age", "formattedAge");

        JSONObject detailObj = jobObject.optJSONObject("job");
        if (detailObj != null) {

            setAttribute(job, detailObj, "title");
            setAttribute(job, detailObj, "html_desc", "description");
            setAttribute(job, detailObj, "company");
            setAttribute(job, detailObj, "location");
            setAttribute(job, detailObj, "employment", "jobType");
            setAttribute(job, detailObj, "original_url", "absoluteUrl");


            // When formattedAge is missing or the literal "null", the nested time field is parsed
            // as epoch milliseconds and formatted as yyyy-MM-dd. A non-numeric value leaves age as
            // it was.
            if (age.isEmpty() || "null".equals(age)) {
                String timeSt = detailObj.optString("time");
                if (!timeSt.isEmpty()) {
                    try {
                        long timeMillis = Long.parseLong(timeSt);
                        Date date = new Date(timeMillis);
                        age = SDF.format(date);
                    } catch (NumberFormatException ignored) {}
                }
            }
        }
        job.setValue("age", age);
        return job;
    }

    /**
     * Read additional content from job details url.
     */
    @Override
    public Job loadAdditive(Job job) {
        String url = job.getValue("details_url");
        // A failed details fetch still returns the job. Parse errors are printed, and the job
        // keeps its scraped data before location data is added.
        if (url != null) {
            String resp = UrlContent.getInstance().readContent(url);
            if (resp != null) {
                try {
                    JSONObject jsonObj = new JSONObject(resp);
                    addDataToJob(job, jsonObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // add location position
        Maps.getInstance().enrichMapDataWithOneLoc(job, "DE");
        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        // The same static map serves every country instance.
        return mapKeys;
    }

}
