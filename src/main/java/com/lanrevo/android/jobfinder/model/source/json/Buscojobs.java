/*
 * Provides the Buscojobs job search sources, one per country, kept in a static list. Each instance
 * builds its search URL from the country code, the device IP and the upstream page size.
 * buildRequestUrl adds a start offset worked out from the requested position. readResponse cuts
 * the fetched page down to the window that is shown. addDataToJob copies fields from each JSON
 * result into a Job, and loadAdditive then adds map data to that job.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.source.Source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Buscojobs extends SourceJSON {

    /**
     * Filled once in the static block; getSourceList hands out this same list, so every caller
     * shares it.
     */
    private static final List<Source> listBuscojobsSources = new ArrayList<>();
    /**
     * Turns the generic parameter names into the service's query keys; for example, "location"
     * becomes "l".
     */
    private static final Map<String, String> mapKeys = new HashMap<>();
    /**
     * Read once when the class loads, then put into every instance's URL as userip.
     */
    private static final String IPADDRESS = Helps.getIPAddress();

    static {
        if (!ONLY_USA) {
            listBuscojobsSources.add(new Buscojobs(R.drawable.flag_ar, "ar", "Argentina", "com.ar", "Buenos Aires"));
            listBuscojobsSources.add(new Buscojobs(R.drawable.flag_br, "br", "Brasil", "com.br", "São Paulo"));
            listBuscojobsSources.add(new Buscojobs(R.drawable.flag_cl, "cl", "Chile", "cl", "Santiago de Chile"));
            listBuscojobsSources.add(new Buscojobs(R.drawable.flag_co, "co", "Colombia", "com.co", "Bogotá"));
            listBuscojobsSources.add(new Buscojobs(R.drawable.flag_cr, "cr", "Costa Rica", "cr", "San José"));
            listBuscojobsSources.add(new Buscojobs(R.drawable.flag_ec, "ec", "Ecuador", "com.ec", "Quito"));
            listBuscojobsSources.add(new Buscojobs(R.drawable.flag_es, "es", "España", "com.es", "Madrid"));
            listBuscojobsSources.add(new Buscojobs(R.drawable.flag_mx, "mx", "México", "mx", "Ciudad de México"));
            listBuscojobsSources.add(new Buscojobs(R.drawable.flag_pa, "pa", "Panamá", "com.pa", "Panamá"));
            listBuscojobsSources.add(new Buscojobs(R.drawable.flag_pe, "pe", "Perú", "pe", "Lima"));
            listBuscojobsSources.add(new Buscojobs(R.drawable.flag_pt, "pt", "Portugal", "pt", "Lisboa"));
            listBuscojobsSources.add(new Buscojobs(R.drawable.flag_uy, "uy", "Uruguay", "com.uy", "Montevideo"));
            listBuscojobsSources.add(new Buscojobs(R.drawable.flag_ve, "ve", "Venezuela", "com.ve", "Caracas"));
        }

        // Added whatever ONLY_USA is, so the list always has at least this entry, and it comes
        // last.
        listBuscojobsSources.add(new Buscojobs(R.drawable.flag_us, "us", "Estados Unidos", "us", "New York"));

        mapKeys.put("query", "q");
        mapKeys.put("location", "l");
        mapKeys.put("radius", "radius");
    }


    public static List<Source> getSourceList() {
        return listBuscojobsSources;
    }

    /**
     * Holds the values every country shares; origPageResults must be set before the other
     * constructor reads it, which is why that constructor calls this() first.
     */
    protected Buscojobs() {
        super();
        logoid = R.drawable.logo_buscojobs;
        group = "Buscojobs";
        priority = 3;
        zoom = 10;

        origPageResults = 24;

        keyTotal = "totalResults";
        keyItems = "results";
    }


    protected Buscojobs(int flagid, String home_country, String land, String subdomain, String test_location) {
        this();
        // limit equals origPageResults (24), so each request fetches one whole upstream page.
        urlSearch = "https://gm2i446esb.execute-api.us-east-1.amazonaws.com/prod/apisearch?publisher=YOUR_PUBLISHER_ID&st=&v=2&format=json&co=" + home_country +
                "&userip=" + IPADDRESS + "&useragent=Mozilla%2F5.0+(Windows+NT+6.1%3B+Win64%3B+x64%3B+rv%3A61.0)+Gecko%2F20100101+Firefox%2F61.0" +
                "&chnl=" + home_country + "&highlight=1&limit=" + origPageResults;

        this.flagid = flagid;
        homeCountry = home_country;
        name = "Buscojobs " + home_country;
        host = "https://www.buscojobs." + subdomain;

        testLocation = test_location;
        hasSalary = false;
    }


    @Override
    protected String buildRequestUrl(Map<String, String> params, String encoding) {
        // The base URL comes from the superclass; only the start offset is appended here.
        StringBuilder sb = new StringBuilder(super.buildRequestUrl(params, encoding));
        String position = params.get("position");
        int realStart = getOrigPage(position);

        // The page number is treated as 1-based: page 1 gives start 0, and page 3 gives (3-1)*24 =
        // 48.
        realStart = (realStart - 1) * origPageResults;
        sb.append("&start=").append(realStart);

        return sb.toString();
    }

    @Override
    public Response readResponse(Map<String, String> params) {
        // Here we can remove unwanted results
        Response response = super.readResponse(params);
        // A failed read is passed on as null, with no filtering.
        if (response == null) return null;
        String position = params.get("position");
        int realStart = getStart(position);
        // Only a window of showPageResults results starting at the position's offset is kept from the full
        // page fetched upstream.
        return response.filter(realStart, showPageResults);
    }

    @Override
    protected Job addDataToJob(Job job, JSONObject joResult) throws JSONException {
        setAttribute(job, joResult, "jobkey");
        setAttribute(job, joResult, "title", "jobtitle");
        setAttribute(job, joResult, "company");
        setAttribute(job, joResult, "address", "city");
        setAttribute(job, joResult, "state");
        setAttribute(job, joResult, "country");
        setAttribute(job, joResult, "source");
        setAttribute(job, joResult, "age", "date");
        // optString returns an empty string, not null, when the key is missing, so html_desc and
        // overview are then set to empty values.
        String snippet = joResult.optString("snippet");
        job.setValue("html_desc", snippet);
        if (snippet != null) job.setValue("overview", Helps.stripAllHtml(snippet));

        // The same url value fills both original_url and apply.
        setAttribute(job, joResult, "original_url", "url");
        setAttribute(job, joResult, "apply", "url");
        setAttribute(job, joResult, "lat1", "latitude");
        setAttribute(job, joResult, "lng1", "longitude");
        // The full formatted location fills both loc1 and location; location is read back just
        // below for the zoom check.
        setAttribute(job, joResult, "loc1", "formattedLocationFull");
        setAttribute(job, joResult, "location", "formattedLocationFull");
        String loc = job.getValue("location");
        if (loc != null && !loc.isEmpty()) {
            // For example, "Madrid 28013" ends in '3', so the job gets zoom 13, while "Madrid"
            // leaves zoom as it is.
            char c = loc.charAt(loc.length()-1); // last char
            if (c >= '0' && c <= '9' ) // location ends with a digit: zoom in closer
                job.setValue("zoom", "13");
        }
        // This runs after the earlier date mapping into age, so a formattedRelativeTime value is
        // the one written last.
        setAttribute(job, joResult, "age", "formattedRelativeTime");

        return job;
    }


    @Override
    public Job loadAdditive(Job job) {
        // Changes the job in place and returns the same object.
        Maps.getInstance().enrichMapDataWithOneLoc(job);
        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        // Returns the shared static map, not a copy.
        return mapKeys;
    }

}
