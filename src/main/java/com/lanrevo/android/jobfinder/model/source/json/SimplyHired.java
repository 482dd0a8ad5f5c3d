/*
 * Builds one job source per Simply Hired country site (only the US one when Source.ONLY_USA is
 * set) on top of the JSON-driven SourceJSON base. A search fetches the results page HTML, cuts out
 * the JSON embedded in its application/json script tag, and hands it to the base class, which is
 * told where the count and job array sit. addDataToJob maps each job object into a Job. Paging
 * turns the app's position into a site page number in the URL, then filters the fetched page down
 * to showPageResults entries. loadAdditive fetches a job's details page, reads its pageProps
 * through the same addDataToJob, and adds map coordinates.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimplyHired extends SourceJSON {
    /**
     * Shared by every instance; formats epoch-millisecond job dates as day-only strings in the
     * JVM's default time zone.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * Filled once in the static block and handed out as is by getSourceList, so all callers share
     * this one list.
     */
    private final static List<Source> listSimplyHiredSources = new ArrayList<Source>();
    /**
     * Maps the app's generic parameter and value names to this site's query parameter names and
     * value codes; the base class gets it through getKeysMap.
     */
    private final static Map<String, String> mapKeys;

    static {
        // The US source is added after this block, so it is the last entry, and the only one when
        // ONLY_USA is set.
        if (!Source.ONLY_USA) {
            listSimplyHiredSources.add(new SimplyHired(R.drawable.flag_ar, "ar", "com.ar", "Buenos Aires", "Software"));
            listSimplyHiredSources.add(new SimplyHired(R.drawable.flag_au, "au", "com.au", "Sydney", "Java Developer"));
            listSimplyHiredSources.add(new SimplyHired(R.drawable.flag_at, "at", "at", "Wien", "Software"));
            listSimplyHiredSources.add(new SimplyHired(R.drawable.flag_be, "be", "be", "Brussel", "Java Developer"));
            listSimplyHiredSources.add(new SimplyHired(R.drawable.flag_br, "br", "com.br", "Rio de Janeiro", "Software"));
            listSimplyHiredSources.add(new SimplyHired(R.drawable.flag_ca, "ca", "ca", "Toronto", "Java Developer"));
            listSimplyHiredSources.add(new SimplyHired(R.drawable.flag_cn, "cn", "cn", "上海市", "艺术"));
            listSimplyHiredSources.add(new SimplyHired(R.drawable.flag_fr, "fr", "fr", "Paris", "Java Developer"));
            listSimplyHiredSources.add(new SimplyHired(R.drawable.flag_de, "de", "de", "Berlin", "Java Developer"));
            listSimplyHiredSources.add(new SimplyHired(R.drawable.flag_in, "in", "co.in", "Mumbai", "Java Developer"));
            listSimplyHiredSources.add(new SimplyHired(R.drawable.flag_ie, "ie", "ie", "Dublin", "Java Developer"));

            listSimplyHiredSources.add(new SimplyHired(R.drawable.flag_it, "it", "it", "Roma", "Programmatore Java"));
            listSimplyHiredSources.add(new SimplyHired(R.drawable.flag_jp, "jp", "jp", "東京", "Software"));
            listSimplyHiredSources.add(new SimplyHired(R.drawable.flag_kr, "kr", "kr", "서울", "Software"));

            listSimplyHiredSources.add(new SimplyHired(R.drawable.flag_mx, "mx", "mx", "Distrito Federal", "Java Programador"));
            listSimplyHiredSources.add(new SimplyHired(R.drawable.flag_nl, "nl", "nl", "Amsterdam", "Java Developer"));
            listSimplyHiredSources.add(new SimplyHired(R.drawable.flag_pt, "pt", "pt", "Lisboa", "Software"));
            // The domain argument for "za" is not used to build the host, because the constructor
            // special-cases that country code.
            listSimplyHiredSources.add(new SimplyHired(R.drawable.flag_za, "za", "za.simplyhired.com", "Pretoria", "Java Developer"));

            listSimplyHiredSources.add(new SimplyHired(R.drawable.flag_es, "es", "es", "Madrid", "Java Programador"));
            listSimplyHiredSources.add(new SimplyHired(R.drawable.flag_se, "se", "se", "Stockholm", "Software Developer"));
            listSimplyHiredSources.add(new SimplyHired(R.drawable.flag_ch, "ch", "ch", "Zürich", "Software"));
            listSimplyHiredSources.add(new SimplyHired(R.drawable.flag_gb, "gb", "co.uk", "London", "Java Developer"));
        }

        listSimplyHiredSources.add(new SimplyHired(R.drawable.flag_us, "us", "com", "Washington", "Java Developer"));

        mapKeys = new HashMap<>();
        mapKeys.put("query", "q");
        mapKeys.put("location", "l");
        mapKeys.put("radius", "sr");
        mapKeys.put("age", "t");
        mapKeys.put("employment", "jt");
        mapKeys.put("fulltime", "CF3CP");
        mapKeys.put("parttime", "75GKK");
        mapKeys.put("internship", "VDTG7");
        mapKeys.put("contract", "NJXCK");
        // Freelance shares the contract code, so both filters send the same value to the site.
        mapKeys.put("freelance", "NJXCK");
        mapKeys.put("temporary", "4HKF7");

        mapKeys.put("orderby", "s");
        mapKeys.put("date", "d");
        mapKeys.put("relevance", ""); // default
    }

    public static List<Source> getSourceList() {
        return listSimplyHiredSources;
    }

    /**
     * Holds the defaults common to all country sites; the public constructor runs this first and
     * then overrides testQuery. The site delivers 20 results per page while the app shows 5 per
     * page. keyInner, keyTotal and keyItems give the base class the path inside the extracted JSON
     * to the result count and the job array.
     */
    protected SimplyHired() {
        this.logoid = R.drawable.logo_simplyhired;
        this.group = "Simply Hired";
        this.priority = 3;
        this.zoom = 8;
        this.origPageResults = 20;
        this.showPageResults = 5;
        this.keyInner = "props.pageProps";
        this.keyTotal = "resultCount";
        this.keyItems = "jobs";
        this.testQuery = "Web Designer";
    }

    public SimplyHired(int flagid, String homeCountry, String domain, String testLocation, String testQuery) {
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
        // Writes into the caller's map, so the forced freelance filter stays in params after this
        // call returns.
        if (ONLY_FREELANCE) {
            params.put("employment", "freelance");
        }
        StringBuilder sb = new StringBuilder(super.buildRequestUrl(params, enc));
        // The site page number comes from the same position value that readResponse later turns
        // into an offset, so both steps stay tied to one position.
        String position = params.get("position");
        int origPage = getOrigPage(position);
        sb.append("&pn=").append(origPage);
        return sb.toString();
    }

    @Override
    public Response readResponse(Map<String, String> params) {
        Response result = super.readResponse(params);
        // A null result from the base class is returned unchanged, before any paging is applied.
        if (result == null) {
            return null;
        }
        int start = getStart(params.get("position"));
        // The fetched site page holds up to origPageResults jobs; only the showPageResults-wide
        // slice starting at the position's offset is returned.
        return result.filter(start, showPageResults);
    }

    @Override
    protected String readContent(Map<String, String> params) {
        String url = buildRequestUrl(params, "UTF-8");
        String content = UrlContent.getInstance().readContent(url);
        // Returns null when the fetch fails, so the base class gets no content to parse.
        if (content == null) {
            return null;
        }

        // <script type="application/json">{"props": ...
        String jsonContent = Helps.getSubstring(content, " type=\"application/json\">", "<");

        // Everything from the script tag's closing ">" up to the next "<" is taken as the JSON
        // text, and this method returns that text instead of the page HTML.
        return jsonContent;
    }

    @Override
    protected Job addDataToJob(Job job, JSONObject jobObject) throws JSONException {
        // Called both for list entries from the search JSON and for a details page's pageProps
        // from loadAdditive. The paired setAttribute calls give the same Job field different JSON
        // keys, so either object shape can fill it.
        setAttribute(job, jobObject, "id", "jobKey");

        setAttribute(job, jobObject, "title");
        setAttribute(job, jobObject, "title", "jobTitle");

        String botUrl = jobObject.optString("botUrl");
        if (!botUrl.isEmpty()){
            if (!botUrl.startsWith("http")) {
                botUrl = host + botUrl;
            }

            job.setValue("original_url", botUrl);
            job.setValue("details_url", botUrl);
        }

        // The snippet is stored both as HTML and as a tag-free overview; the line after that may
        // then set html_desc from jobDescriptionHtml instead.
        String desc = jobObject.optString("snippet");
        job.setValue("html_desc", desc);
        String overview = Helps.stripAllHtml(desc);
        job.setValue("overview", overview);
        setAttribute(job, jobObject, "html_desc", "jobDescriptionHtml");

        setAttribute(job, jobObject, "salary", "salaryInfo");
        setAttribute(job, jobObject, "salary", "compensation");
        setAttribute(job, jobObject, "location");

        setAttribute(job, jobObject, "thumbnail", "viewJobData.employerSquareLogoUrl");
        setAttribute(job, jobObject, "thumbnail", "employerSquareLogoUrl");
        setAttribute(job, jobObject, "image", "viewJobData.employerSquareLogoUrl");
        setAttribute(job, jobObject, "image", "employerSquareLogoUrl");

        setAttribute(job, jobObject, "company", "company_name");
        setAttribute(job, jobObject, "company", "company");
        setAttribute(job, jobObject, "company", "employerName");

        // direct apply link
        String apply = jobObject.optString("applyUrl");
        if (!apply.isEmpty())  {
            if (!apply.startsWith("http")) {
                apply = host + apply;
            }
            job.setValue("apply", apply);
        }

        StringBuilder tagsEmp = new StringBuilder();
        // Job types are joined with ", ", e.g. ["Full-time", "Contract"] gives "Full-time,
        // Contract". An absent array leaves employment untouched, while an empty array sets it to
        // "".
        JSONArray arrayEmp = jobObject.optJSONArray("jobTypes");
        if (arrayEmp != null) {
            for (int i = 0; i < arrayEmp.length(); i++) {
                String single = arrayEmp.optString(i);
                if (tagsEmp.length() > 0) {
                    tagsEmp.append(", ");
                }
                tagsEmp.append(single);
            }
            job.setValue("employment", tagsEmp.toString());
        }
        StringBuilder tagsQual = new StringBuilder();
        // Each qualification is wrapped in brackets and followed by a space, e.g. ["Java", "SQL"]
        // gives "[Java] [SQL] ".
        JSONArray arrayQual = jobObject.optJSONArray("qualifications");
        if (arrayQual != null) {
            for (int i = 0; i < arrayQual.length(); i++) {
                String single = arrayQual.optString(i);
                tagsQual.append("[").append(single).append("] ");
            }
            job.setValue("tags", tagsQual.toString());
        }

        // optLong returns 0 for a missing or unparsable value, so only positive epoch-millisecond
        // values become an age.
        long dateInd = jobObject.optLong("dateOnIndeed");
        if (dateInd > 0) {
            Date date = new Date(dateInd);
            job.setValue("age", SDF.format(date));
        }

        return job;
    }

    /**
     * Read additional content from job details url.
     */
    @Override
    public Job loadAdditive(Job job) {
        // A job without details_url skips the fetch but still gets location data below.
        String url = job.getValue("details_url");
        if (url != null) {
            String respAsHtml = UrlContent.getInstance().readContent(url);
            // A failed details fetch returns null instead of the job, and no location data is
            // added.
            if (respAsHtml == null) {
                return null;
            }

            // <script type="application/json">{"props": ...
            String jsonContent = Helps.getSubstring(respAsHtml, " type=\"application/json\">", "<");
            if (jsonContent != null) {
                try {
                    // The details page's JSON is read from props.pageProps, the same path keyInner
                    // names for search results. Any parse error is printed and the job keeps its
                    // list data.
                    JSONObject jsonObj = new JSONObject(jsonContent);
                    JSONObject props = jsonObj.optJSONObject("props");
                    if (props != null) {
                        JSONObject pageProps = props.optJSONObject("pageProps");
                        if (pageProps != null) {
                            addDataToJob(job, pageProps);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // add location position

        Maps.getInstance().enrichMapDataWithOneLoc(job, homeCountry);
        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        // The same static map serves every country instance.
        return mapKeys;
    }
}
