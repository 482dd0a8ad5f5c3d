/*
 * Scrapes StepStone HTML result pages for several country sites and turns each listing into a Job.
 * The static block registers one instance per country and fills the parameter-key map. The country
 * constructor chains to the defaults so that the search URL can use the page size. readResponse
 * calls buildRequestUrl, which rewrites the age and experience values, appends the offset and
 * moves the full/part-time codes to their own parameter; it then downloads the page, reads the
 * result count, splits the result list into items and parses each one with addInfoToJob.
 * loadAdditive runs later on a single job to attach map data for its location list.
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
import java.util.Map;

public class StepStone extends Source {

    /**
     * Holds one instance per country site, built once when the class loads; getSourceList returns
     * this same list object, so a change made through it is seen by every caller.
     */
    private static final List<Source> listStepStoneSources = new ArrayList<>();
    public static List<Source> getSourceList() { return listStepStoneSources; }
    /**
     * Translates the app's generic parameter names and option values into StepStone query keys and
     * codes; all country instances share it, and getKeysMap returns it.
     */
    private static final Map<String, String> mapKeys = new HashMap<>();


    static {
        // Each entry gives flag, country code, search page name, test location and test query; the
        // country code becomes the domain suffix of host, and the page name forms the path of
        // urlSearch.
        listStepStoneSources.add(new StepStone(R.drawable.flag_at, "at", "ergebnisliste", "Wien", "Software"));
        listStepStoneSources.add(new StepStone(R.drawable.flag_be, "be", "job-search-simple", "Brussel", "Java Developer"));
        listStepStoneSources.add(new StepStone(R.drawable.flag_de, "de", "ergebnisliste", "Berlin", "Java Developer"));
        listStepStoneSources.add(new StepStone(R.drawable.flag_fr, "fr", "job-search", "Paris", "Java Developer"));
        listStepStoneSources.add(new StepStone(R.drawable.flag_nl, "nl", "job-search", "Amsterdam", "Java Developer"));

        // @formatter:off
        mapKeys.put("query",		"ke");
        mapKeys.put("location",       "ws");
        mapKeys.put("radius",         "ra");
		mapKeys.put("employment",  	"ct");
        // Employment option values are sent under the ct key; buildRequestUrl later moves the two
        // 8000x codes to wt.
        mapKeys.put("permanent", "222");
        mapKeys.put("temporary", "220");
        mapKeys.put("internship",    "228");
        mapKeys.put("contract",  "225");
        mapKeys.put("fulltime",  "80001");
        mapKeys.put("parttime",  "80002");
		mapKeys.put("experience",		"ex");
		mapKeys.put("orderby",  		"ob");
		mapKeys.put("date", 	"refdate");
		mapKeys.put("relevance","relevance");
		mapKeys.put("age",			"ag");      // valid: 15, 7, 3, 1
        // @formatter:on
    }

    /**
     * Holds the defaults shared by every country; origPageResults must be set here because the
     * country constructor builds urlSearch from it after calling this().
     */
    protected StepStone() {
        logoid = R.drawable.logo_stepstone;
        group = "StepStone";
        priority = 3;
        zoom = 8;
        origPageResults = 100;
        testQuery = "Web Designer";
    }

    /**
     * Calls this() first so the defaults exist, then overrides the default testQuery with the
     * per-country value; urlSearch asks for origPageResults (100) items per page through the li
     * parameter.
     */
    public StepStone(int flagid, String homeCountry, String searchPath, String testLocation, String testQuery) {
        this();
        host = "https://www.stepstone." + homeCountry;
        urlSearch = host + "/5/" + searchPath + ".html?li=" + origPageResults;
        this.flagid = flagid;
        this.homeCountry = homeCountry;
        name = "StepStone " + homeCountry;
        this.testLocation = testLocation;
        this.testQuery = testQuery;
    }

    @Override
    protected String buildRequestUrl(Map<String, String> params, String encoding) {

        // Rewrites the age filter in the caller's params map before the parent builds the URL: "1"
        // becomes "age_1", "3" and "7" both become "age_7", "15" becomes empty, and any other
        // value passes unchanged.
        String age = params.get("age");
        if (age != null && !age.isEmpty()) {
            if ("1".equals(age)) {age = "age_1";}
            if ("3".equals(age) || "7".equals(age)) {age = "age_7";}
            if ("15".equals(age)) {age = "";}
            params.put("age", age);
        }
        // experience: 90001 without experience, 90002 otherwise
        String exp = params.get("experience");
        // The change is written into the caller's map, so the caller sees 90001 or 90002
        // afterwards instead of its own value.
        if (exp != null && !exp.isEmpty()) {
            if ("noExperience".equals(exp)) {params.put("experience", "90001");} else {params.put("experience", "90002");}
        }

        // The parent builds the base URL from the rewritten params, and the offset from getStart
        // is then appended as the of parameter.
        StringBuilder sb = new StringBuilder(super.buildRequestUrl(params, encoding));
        String strPos = params.get("position");
        int start = getStart(strPos);
        sb.append("&of=").append(start);
        // Because employment goes under ct, a value such as ct=80001 becomes wt=80001, while codes
        // such as ct=222 stay under ct.
        return sb.toString().replace("ct=8000", "wt=8000"); // full/part time values go into the "wt" parameter
    }

    @Override
    public Response readResponse(Map<String, String> params) {
        // start and the request URL are both derived from the same position value.
        int start = getStart(params.get("position"));
        String url = buildRequestUrl(params, "UTF-8");
        String page = UrlContent.getInstance().readContent(url);
        // A failed download yields null rather than an empty Response.
        if (page == null) {return null;}

        int total = 0;
        // <span class="resultcount">
        //    933
        // </span>
        String part = Helps.getSubstring(page, "resultcount", "/");
        if (part != null) {
            String strTotal = Helps.getSubstring(part, ">", "<");
            if (strTotal != null) {
                try {
                    strTotal = strTotal.replace(",", "").replace(".", "");
                    total = Integer.parseInt(strTotal);
                } catch (NumberFormatException ex) {
                    total = 0;
                }
            }
        }

        Response response = new Response(total);
        // <ol data-jssswidget-resultlist
        String jobdata = Helps.getSubstring(page, "<ol data-jssswidget-resultlist", "</ol>");
        // Without the result-list block the method returns null, even if a count was found.
        if (jobdata == null) {return null;}
        // <li itemscope itemtype="http://schema.org/JobPosting">
        String[] todos = jobdata.split("<li itemscope");
        for (String todo : todos) {
            Job job = buildJob(todo);
            if (job != null) {response.addItem(job);}
        }

        // When no count could be read, the number of parsed jobs is used as the total, so a page
        // with 12 items and no count reports 12.
        if (total == 0) {response.setTotalItems(response.getItemlist().size());}
        // Every item parsed from the 100-item page is kept here; Response.filter receives the
        // offset and showPageResults to choose what is returned.
        return response.filter(start, showPageResults);
    }

    private Job buildJob(final String oneJob) {
        return addInfoToJob(null, oneJob);
    }


    /**
     * Returns null when the header block, its link or its h5 title is missing, so callers drop
     * such chunks.
     */
    private Job addInfoToJob(Job job, final String oneJob) {
        Job result;

        // <div class="jobitem__header">
        String headerData = Helps.getSubstring(oneJob, "jobitem__header", "</div>");
        if (headerData == null) {return null;}
        String url = Helps.getSubstring(headerData, " href=\"", "\"");
        String title = Helps.stripAllHtml(Helps.getSubstring(headerData, "<h5", "</h5>"));
        if (url == null || title == null) {return null;}
        result = new Job();
        result.setValue("title", title);
        // The title serves only as a provisional overview; the stripped description further down
        // replaces it.
        result.setValue("overview", title);
        // Relative links are made absolute by prefixing the country host, so "/x.html" on the de
        // site becomes the stepstone.de host followed by "/x.html".
        if (!url.startsWith("http")) {url = host + url;}
        result.setValue("detail_url", url);
        result.setValue("original_url", url);
        result.setValue("apply", url);
        result.setValue("company", Helps.stripAllHtml(Helps.getSubstring(oneJob, "itemprop=\"hiringOrganization\"", "</div>")));
        // <div class="job-element jobitem joblisting-3630220">
        result.setValue("jobkey", Helps.getSubstring(oneJob, "joblisting-", "\""));
        // <span itemprop="description"> Dispo-Mitarbeiter (m/w) für Papierrecycling, Deutschland </span>
        String description = Helps.getSubstring(oneJob, "itemprop=\"description\">", "</span>");
        result.setValue("overview", Helps.stripAllHtml(description));
        result.setValue("html_desc", description);

        // location keeps the whole trimmed text, while the loc1, loc2 ... entries split it after
        // turning " oder " into a comma; "Berlin oder Hamburg, Köln" gives loc1 Berlin, loc2
        // Hamburg and loc3 Köln.
        String location = Helps.getSubstring(oneJob, "itemprop=\"addressLocality\">", "<");
        if (location != null) {
            result.setValue("location", location.trim());
            location = location.replace(" oder ", ", ");
            String[] strLocations = location.split(", ");
            for (int i = 0; i < strLocations.length; i++) {
                result.setValue("loc" + (i + 1), strLocations[i].trim());
            }
        }

        // relative image
        // <img src="//www.stepstone.be/5/tracking/Advertiser_1815694/logo_70x70.png" />
        String imageUrl = Helps.getSubstring(oneJob, "<img src=\"", "\"");
        if (imageUrl != null) {
            // Logos follow the same host-prefix rule as the detail link.
            if (!imageUrl.startsWith("http")) {imageUrl = host + imageUrl;}
            result.setValue("thumbnail", imageUrl);
        }

        // age holds the visible text of the datePosted time element with its tags stripped, not a
        // computed number of days.
        result.setValue("age", Helps.stripAllHtml(Helps.getSubstring(oneJob, "itemprop=\"datePosted", "</time>")));
        return result;
    }


    @Override
    public Job loadAdditive(Job job) {
        // Enriches the job's map data from its location list, scoped by this instance's country
        // code.
        Maps.getInstance().enrichMapDataWithLocList(job, homeCountry);
        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }
}
