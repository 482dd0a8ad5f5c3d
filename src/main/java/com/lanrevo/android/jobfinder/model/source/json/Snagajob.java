/*
 * Queries the Snagajob JSON jobs API for US postings. buildRequestUrl adds a page number to the
 * search URL, the inherited readResponse reads total and the list array and calls addDataToJob for
 * each posting, and the override cuts the result to one display window. addDataToJob derives the
 * details API URL from the posting id, and loadAdditive fetches it to fill in description, logo,
 * company, location and wage before geocoding. getLocation builds the address text for both
 * methods.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.JsonHelp;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Snagajob extends SourceJSON {
    /**
     * Maps the app's search keys to the API's query parameter names; relevance order maps to an
     * empty value.
     */
    private static final Map<String, String> mapKeys = new HashMap<>();

    static {
        mapKeys.put("query", "query");
        mapKeys.put("location", "location");
        mapKeys.put("radius", "radiusInMiles");
        mapKeys.put("orderby", "sort");
        mapKeys.put("date", "date");
        mapKeys.put("distance", "distance");
        mapKeys.put("relevance", "");
    }

    /**
     * urlSearch embeds origPageResults as the number parameter, so that field must be assigned
     * first. urlDetails holds the III placeholder that addDataToJob replaces with the posting id.
     */
    public Snagajob() {
        logoid = R.drawable.logo_snagajob_us;
        flagid = R.drawable.flag_us;
        homeCountry = "us";
        name = "Snagajob";
        priority = 3;
        zoom = 10;
        origPageResults = 12;
        showPageResults = 6;
        urlSearch = "https://www.snagajob.com/api/jobs/v1/p4p?number=" + origPageResults;
        urlDetails = "https://www.snagajob.com/api/jobs/v1/III";
        host = "https://www.snagajob.co";
        testLocation = "New York";
        keyTotal = "total";
        keyItems = "list";
    }

    @Override
    protected String buildRequestUrl(Map<String, String> srvData, String locEncode) {
        StringBuilder url = new StringBuilder(super.buildRequestUrl(srvData, locEncode));
        String position = srvData.get("position");
        url.append("&page=").append(getOrigPage(position));
        return url.toString();
    }

    @Override
    public Response readResponse(Map<String, String> srvData) {
        Response response = super.readResponse(srvData);
        if (response == null) {
            return null;
        }
        String position = srvData.get("position");
        int start = getStart(position);
        return response.filter(start, showPageResults);
    }

    @Override
    protected Job addDataToJob(Job job, JSONObject data) throws JSONException {
        // The raw postingId is reused for the URLs below. A posting without one gives "", so those
        // URLs end in a slash.
        String id = data.optString("postingId");
        job.setValue("jobkey", id);
        setAttribute(job, data, "jobkey", "postingId");
        setAttribute(job, data, "distance", "distanceInMiles");

        String company = JsonHelp.getAttribute(data, "companyName");
        job.setValue("company", company);
        setAttribute(job, data, "title", "title");
        setAttribute(job, data, "overview", "title");
        setAttribute(job, data, "thumbnail", "logoUrl");

        String logo = JsonHelp.getAttribute(data, "logoMediaId");
        if (logo != null && !logo.isEmpty()) {
            if (!logo.startsWith("http")) {
                logo = "https://media.api.snagajob.com/" + logo;
            }
            job.setValue("thumbnail", logo);
            job.setValue("image", logo);
        }

        JSONArray ja = data.optJSONArray("categories");
        setAttribute(job, ja, "employment");

        String date = data.optString("createdDate");
        if (!date.isEmpty()) {
            // Keeps the first ten characters, the yyyy-MM-dd part of an ISO-8601 timestamp.
            date = date.substring(0, 10);
            job.setValue("age", date);
        }

        String durl = urlDetails.replace("III", id);// "https://www.snagajob.com/api/jobs/v1/III"
        job.setValue("details_url", durl);

        String jobUrl = "https://www.snagajob.com/jobs/" + id;
        job.setValue("original_url", jobUrl);
        job.setValue("apply", jobUrl);

        JSONObject jo = data.optJSONObject("location");
        String locata = getLocation(jo, company);
        job.setValue("location", locata);

        // optString reads a JSON null as the text "null", which is why that value is checked here.
        // A distance of 3.2 with the title Cashier gives "3.2 miles - Cashier" followed by six
        // non-breaking spaces.
        String miles = data.optString("distanceInMiles");
        if (!miles.isEmpty() && !"null".equals(miles)) {
            String txt = miles + " miles - " + job.getValue("title") + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
            job.setValue("overview", txt);
        }

        String tags = JsonHelp.getAttribute(data.optJSONArray("industries"));
        if (tags != null) {
            job.setValue("tags", "[" + tags + "]");
        }

        setAttribute(job, data, "salary", "estimatedWage.text");

        // When a features array exists, this overview replaces the earlier one. Title Cashier with
        // features ["Weekly pay", "Hiring now"] gives "Cashier, Weekly pay, Hiring now"; an empty
        // title starts the list with no leading comma.
        StringBuilder overviewSB = new StringBuilder(job.getTitle());
        ja = data.optJSONArray("features");
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                if (overviewSB.length() > 0) {
                    overviewSB.append(", ");
                }
                overviewSB.append(ja.optString(i));
            }
            job.setValue("overview", overviewSB.toString());
        }

        return job;
    }

    @Override
    public Job loadAdditive(Job job) {
        String url = job.getValue("details_url");
        if (url != null) {
            UrlContent uc = UrlContent.getInstance();
            String content = uc.readContent(url);
            if (content == null || content.isEmpty()) {
                return job;
            }
            try {
                JSONObject jo = new JSONObject(content);
                setAttribute(job, jo, "title", "titleNormalized");
                setAttribute(job, jo, "overview", "postingOverviewText");
                setAttribute(job, jo, "overview", "textDescription");
                setAttribute(job, jo, "html_desc", "postingOverview");
                setAttribute(job, jo, "html_desc", "description");
                setAttribute(job, jo, "thumbnail", "logoUrl");
                String logo = JsonHelp.getAttribute(jo, "logoMediaId");
                if (logo != null && !logo.isEmpty()) {
                    if (!logo.startsWith("http")) {
                        logo = "https://media.api.snagajob.com/" + logo;
                    }
                    job.setValue("image", logo);
                }

                String company = JsonHelp.getAttribute(jo, "companyName");
                job.setValue("company", company);

                JSONObject loc = jo.optJSONObject("location");
                String locata = getLocation(loc, company);
                job.setValue("location", locata);

                setAttribute(job, jo, "salary", "estimatedWage.text");
            } catch (JSONException e) {
                return job;
            }

            Maps.getInstance().enrichMapDataWithOneLoc(job);
        }

        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

    /**
     * Returns null when there is no location object. The result is trimmed, so a location whose
     * parts are all empty gives an empty string.
     */
    private static String getLocation(JSONObject location, String company) {
        if (location == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        String txt = location.optString("locationName");
        // a location name repeating the company name is replaced by the street address
        if (txt.isEmpty() || (company != null && txt.contains(company))) {
            txt = location.optString("addressLine1");
        }
        sb.append(txt);

        // Each part is added only if the text built so far does not already contain it, ignoring
        // case. Address "12 Main St" with city Springfield, state IL and postal code 62701 gives
        // "12 Main St, Springfield, IL, 62701".
        String[] attriArr = {"city", "stateProvinceCode", "postalCode"};
        for (String s : attriArr) {
            txt = location.optString(s);
            if (!txt.isEmpty() && !sb.toString().toLowerCase(Locale.ENGLISH).contains(txt.toLowerCase(Locale.ENGLISH))) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(txt);
            }
        }

        String locata = sb.toString().trim();
        return locata;
    }
}
