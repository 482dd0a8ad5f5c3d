/*
 * Provides a family of job sources that share one JSON API shape across several country sites,
 * with one instance per site built in the static block. readResponse fetches the whole job list in
 * one request and turns each array element into a Job through addDataToJob. It keeps the jobs that
 * match the query, location and employment filters, then cuts out the requested page. loadAdditive
 * later fetches one job's detail object from the per-site details URL and runs it through the same
 * addDataToJob to fill more fields on the existing Job.
 */
package com.lanrevo.android.jobfinder.model.source.json;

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
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevITJobs extends SourceJSON {

    /**
     * Static list of per-site instances returned by getSourceList; it is filled once at class
     * load, so every call hands out the same objects.
     */
    private static final List<Source> listDeveloperITJobs = new ArrayList<>();
    /**
     * Maps the app's generic parameter and employment keys to this API's names and jobType values;
     * readResponse compares the employment entries with each job's employment field.
     */
    private static final Map<String, String> mapKeys = new HashMap<>();
    private String baseUrl;
    private String currency;

    static {
        // In US-only mode only the US instance below is registered, and it is always added last.
        if (!isONLY_USA()) {
            listDeveloperITJobs.add(new DevITJobs(R.drawable.logo_devitjobs, R.drawable.flag_gb, "uk", "devitjobs.uk", "GBP", "London"));
            listDeveloperITJobs.add(new DevITJobs(R.drawable.logo_devitjobs_de, R.drawable.flag_de, "de", "germantechjobs.de", "EUR", "Berlin"));
            listDeveloperITJobs.add(new DevITJobs(R.drawable.logo_devitjobs_nl, R.drawable.flag_nl, "nl", "devitjobs.nl", "EUR", "Amsterdam"));
            listDeveloperITJobs.add(new DevITJobs(R.drawable.logo_devitjobs_ro, R.drawable.flag_ro, "ro", "devjob.ro", "RON", "Bucuresti"));
            listDeveloperITJobs.add(new DevITJobs(R.drawable.logo_devitjobs_ch, R.drawable.flag_ch, "ch", "swissdevjobs.ch", "CHF", "Bern"));
        }
        listDeveloperITJobs.add(new DevITJobs(R.drawable.logo_devitjobs, R.drawable.flag_us, "us", "devitjobs.us", "USD", "Washington"));

        mapKeys.put("query", "query");
        mapKeys.put("location", "location");
        mapKeys.put("employment", "jobType");
        mapKeys.put("fulltime", "Full-Time");
        mapKeys.put("parttime", "Part-Time");
        mapKeys.put("contract", "Contract");
        mapKeys.put("internship", "Internship");
    }

    public static List<Source> getSourceList() {
        return listDeveloperITJobs;
    }

    protected DevITJobs() {
        group = "DevITjobs";
        zoom = 14;
        priority = 3;
        origPageResults = 1000;
        testQuery = "Java";
    }

    public DevITJobs(int logoid, int flagid, String home, String baseUrl, String currency, String location) {
        this();
        this.logoid = logoid;
        this.baseUrl = baseUrl;
        this.urlSearch = "https://" + baseUrl + "/api/jobsLight";
        // III is a placeholder that addDataToJob replaces with each job's jobUrl value to form its
        // details_url.
        this.urlDetails = "https://" + baseUrl + "/api/jobWithUrl/III";
        this.flagid = flagid;
        homeCountry = home;
        name = "DevITjobs " + home;
        host = "https://" + baseUrl;
        this.currency = currency;
        testLocation = location;
    }

    @Override
    public Response readResponse(Map<String, String> params) {
        // Freelance mode forces the employment filter to contract, which mapKeys turns into
        // Contract; this writes into the caller's params map.
        if (isONLY_FREELANCE()) {
            params.put("employment", "contract");
        }

        // Stays null when the content is empty or not a JSON array; once created, an exception
        // later in the loop is caught and the jobs added so far are still returned.
        Response res = null;
        String query = params.get("query");
        String location = params.get("location");
        // Translated through mapKeys before matching, e.g. fulltime becomes Full-Time and must
        // then equal the job's employment value exactly; an unmapped or missing key gives null,
        // which turns the employment filter off.
        String employment = mapKeys.get(params.get("employment"));

        // the API returns all jobs at once, filtering is done locally
        String content = readContent(params);
        if (content != null && !content.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(content);
                res = new Response(0);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject sJson = jsonArray.getJSONObject(i);
                    Job job = addDataToJob(new Job(), sJson);
                    if (job != null) {
                        String jdesc = job.getValue("overview");
                        jdesc = jdesc != null ? jdesc : "";
                        String tags = job.getValue("tags");
                        tags = tags != null ? tags : "";
                        String location2 = job.getValue("location");
                        location2 = location2 != null ? location2 : "";
                        String employment2 = job.getValue("employment");
                        employment2 = employment2 != null ? employment2 : "";
                        // The filters use case-sensitive substring or equality tests, and a null
                        // or empty filter accepts every job; the query is searched in the title,
                        // the overview text and the bracketed tags string.
                        if (query == null || query.isEmpty() || job.getTitle().contains(query) || jdesc.contains(query) || tags.contains(query)) {
                            if (location == null || location.isEmpty() || location2.contains(location)) {
                                if (employment == null || employment.isEmpty() || employment2.equals(employment)) {
                                    res.addItem(job);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (res == null) {
            return null;
        }
        // The total counts the jobs that passed the filters, before Response.filter takes the page
        // slice starting at the offset getStart derives from position.
        res.setTotalItems(res.getItemlist().size());
        int start = getStart(params.get("position"));
        return res.filter(start, showPageResults);
    }

    @Override
    protected Job addDataToJob(Job job, JSONObject sJson) throws JSONException {
        if (sJson.optString("name").isEmpty()) {
            return null;
        }
        setAttribute(job, sJson, "jobkey", "_id");
        setAttribute(job, sJson, "title", "name");
        String ul = sJson.optString("jobUrl");
        job.setValue("details_url", urlDetails.replace("III", ul));
        // A jobUrl that is already absolute is used as is, otherwise it is taken as a slug under
        // host/jobs/; the logo URL below follows the same rule with the static subdomain.
        String org = ul.startsWith("http") ? ul : host + "/jobs/" + ul;
        job.setValue("original_url", org);
        ul = sJson.optString("logoImg");
        job.setValue("thumbnail", ul.startsWith("http") ? ul : "https://static." + baseUrl + "/logo-images/" + ul);
        setAttribute(job, sJson, "company", "company");
        // Joins city, postal code and address with commas, skipping a part already contained
        // (ignoring case) in the text built so far, e.g. city Zurich, code 8000 and address Zurich
        // give Zurich, 8000.
        String[] locka = {"actualCity", "postalCode", "address"};
        StringBuilder loc = new StringBuilder();
        for (String lk : locka) {
            ul = sJson.optString(lk).trim();
            if (!ul.isEmpty() && !loc.toString().toLowerCase(Locale.ENGLISH).contains(ul.toLowerCase(Locale.ENGLISH))) {
                if (loc.length() > 0) {
                    loc.append(", ");
                }
                loc.append(ul);
            }
        }
        ul = loc.toString().trim();
        if (!ul.isEmpty()) {
            job.setValue("location", ul);
            // optDouble yields 0 here for missing fields, and a coordinate of
            // exactly 0 is treated as absent.
            double lat = sJson.optDouble("latitude", 0);
            double lng = sJson.optDouble("longitude", 0);
            if (lat != 0 && lng != 0) {
                job.setValue("loc1", ul);
                job.setValue("lat1", "" + lat);
                job.setValue("lng1", "" + lng);
            }
        }
        setAttribute(job, sJson, "employment", "jobType");

        // E.g. 60000 and 80000 on the GBP site give 60000-80000 GBP; without a from value no
        // salary is set, even if a to value exists.
        String min = sJson.optString("annualSalaryFrom");
        if (!min.isEmpty()) {
            loc = new StringBuilder(min);
            String max = sJson.optString("annualSalaryTo");
            if (!max.isEmpty()) {
                loc.append("-").append(max);
            }
            loc.append(" ").append(currency);
            job.setValue("salary", loc.toString());
        }
        // The three date fields are read in turn into age, and whatever age holds afterwards is
        // cut to its first ten characters, the date part of an ISO timestamp.
        setAttribute(job, sJson, "age", "createdAt");
        setAttribute(job, sJson, "age", "updatedAt");
        setAttribute(job, sJson, "age", "activeFrom");
        ul = job.getValue("age");
        if (ul != null && ul.length() > 10) {
            job.setValue("age", ul.substring(0, 10));
        }
        ul = sJson.optString("description");
        if (!ul.isEmpty()) {
            // Collapses blank lines into single breaks before converting to HTML, e.g. a, blank
            // line, b becomes a<br/>b; the overview is this text with HTML stripped, and the query
            // filter searches it.
            String desc = ul.replace("\n \n", "\n").replace("\n\n", "\n").replace("\n", "<br/>");
            job.setValue("html_desc", desc);
            job.setValue("overview", Helps.stripHtmlEntities(desc));
        }
        // Each technology is wrapped in brackets followed by a space, e.g. Java and Kotlin give
        // [Java] [Kotlin] with a trailing space.
        JSONArray sa = sJson.optJSONArray("technologies");
        if (sa != null) {
            loc = new StringBuilder();
            for (int i = 0; i < sa.length(); i++) {
                loc.append("[").append(sa.optString(i)).append("] ");
            }
            job.setValue("tags", loc.toString());
        }
        return job;
    }

    @Override
    public Job loadAdditive(Job job) {
        String details_url = job.getValue("details_url");
        String content = UrlContent.getInstance().readContent(details_url);
        // A null read leaves the job as it was and also skips map enrichment.
        if (content == null) {
            return job;
        }
        try {
            JSONObject sJson = new JSONObject(content);
            // The detail object goes through the same mapping and overwrites list-level fields;
            // for a nameless object addDataToJob returns null without touching the job.
            addDataToJob(job, sJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Maps.getInstance().enrichMapDataWithOneLoc(job, homeCountry);
        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

}
