/*
 * Shared base for job sites that answer a JSON search endpoint. The constructor builds the search
 * URL from the host and country id. buildRequestUrl turns the app's filters into site parameters
 * before the inherited builder runs. readResponse takes an original page of 20 results and keeps a
 * slice of 5, and addDataToJob fills one Job per result. loadAdditive is the later per-job step
 * that fetches the ad page for a fuller description. mapKeys is one static map shared by every
 * subclass instance.
 */
package com.lanrevo.android.jobfinder.model.source.json.extra;

import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;
import com.lanrevo.android.jobfinder.model.source.json.SourceJSON;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Extra extends SourceJSON {

    /**
     * Parses listing dates after addDataToJob has turned the "yyyy-MM-ddTHH:mm:ssZ" form into
     * "yyyy-MM-dd HH:mm:ss" by dropping the T and Z.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * Maps the app's filter and option names to this API's parameter names and values; getKeysMap
     * returns it, so one map serves every subclass.
     */
    protected static final Map<String, String> mapKeys = new HashMap<>();
    static {
        mapKeys.put("query","keywords");
        mapKeys.put("location","where");
        mapKeys.put("age","daterange");
        mapKeys.put("employment","worktype");
        mapKeys.put("fulltime","242");
        mapKeys.put("parttime","243");
        mapKeys.put("contract","244");
        mapKeys.put("temporary","244");
        mapKeys.put("seasonal","245");
        mapKeys.put("salary","salary");
        mapKeys.put("salaryMax","salaryMax");
        mapKeys.put("orderby","sortmode");
        mapKeys.put("relevance","KeywordRelevance");
        mapKeys.put("date","ListedDate");
    }

    /**
     * Label sent as the location when the user gives none, such as "All Australia" for the
     * Australian Seek site.
     */
    private String allCountry;

    /**
     * Defaults for every site: an original page counts 20 results, of which 5 are shown, and the
     * JSON total and result list sit under "totalCount" and "data".
     */
    public Extra() {
        zoom = 9;
        priority = 4;
        origPageResults = 20;
        showPageResults = 5;
        testQuery = "Java";
        keyTotal = "totalCount";
        keyItems = "data";
    }
    /**
     * The site key uses the upper-cased id, so id "au" gives siteKey=AU-Main, while homeCountry
     * keeps the lower-case id; this() runs first so the defaults are set before the site values.
     */
    protected Extra(int flagid, String id, String host, String siteKey, String allCountry, String testLocation) {
        this();
        this.urlSearch = host+"api/jobsearch/v5/search?siteKey="+id.toUpperCase()+"-Main&include=seodata";
        this.flagid = flagid;
        this.homeCountry = id;
        this.host = host;
        this.allCountry = allCountry;
        this.testLocation = testLocation;
    }

    /**
     * Changes the caller's map: salary bounds leave it as one salaryrange value, and an empty
     * location becomes allCountry. Example: salary "40000" with no salaryMax gives
     * "&salaryrange=40000-999999", and a missing minimum becomes 0. The page number from
     * getOrigPage of the position is appended last.
     */
    @Override
    protected String buildRequestUrl(Map<String, String> params, String enc) {
        String min = params.get("salary");
        String max = params.get("salaryMax");
        StringBuilder salaryrange = new StringBuilder();
        if ((min != null && !min.isEmpty()) || (max != null && !max.isEmpty())) {
            salaryrange.append(min != null && !min.isEmpty()?min:"0").append("-").append(max != null && !max.isEmpty()?max:"999999");
            // Removed so the inherited builder gets the bounds only as the combined range.
            params.remove("salary");
            params.remove("salaryMax");
        }
        String where = params.get("location");
        if (where == null || where.isEmpty()) {
            params.put("location", allCountry);
        }
        StringBuilder url = new StringBuilder(super.buildRequestUrl(params, enc));
        if (salaryrange.length() > 0) {
            url.append("&salaryrange=").append(salaryrange);
        }
        int page = getOrigPage(params.get("position"));
        url.append("&page=").append(page);

        return url.toString();
    }

    @Override
    public Response readResponse(Map<String, String> params) {
        // A null from the fetch passes straight through.
        Response response = super.readResponse(params);
        if (response == null) {
            return null;
        }
        // getStart gives the offset inside the 20-result page where the 5 shown results begin.
        int pos = getStart(params.get("position"));
        return response.filter(pos, showPageResults);
    }

    @Override
    protected Job addDataToJob(Job job, JSONObject json) throws JSONException {
        // A result without an id comes back with no other fields set.
        setAttribute(job, json, "id");
        String alljob_id = job.getValue("id");
        if (alljob_id != null) {
            setAttribute(job, json, "title");
            // The title is only a fallback overview; the teaser and bullet text replace it a few
            // lines down.
            setAttribute(job, json, "overview", "title");
            // Both links come from host and id, e.g. host+"job/123" and host+"job/123/apply".
            String urlAd = host+"job/"+alljob_id;
            job.setValue("original_url", urlAd);
            job.setValue("apply", urlAd+"/apply");
            // The display text is set first; when listingDate is present, its formatted form
            // replaces it.
            setAttribute(job, json, "age", "listingDateDisplay");
            String listingDate = json.optString("listingDate");
            if (!listingDate.isEmpty()) {
                job.setValue("age", Helps.formatDatetime(listingDate.replace("T", " ").replace("Z", ""), sdf));
            }
            String teaser = json.optString("teaser");
            // The description is the teaser followed by the bullet points as an HTML list;
            // html_desc keeps the HTML and overview gets the stripped text.
            StringBuilder desc = new StringBuilder(teaser);
            JSONArray bulletPoints = json.optJSONArray("bulletPoints");
            if (bulletPoints != null) {
                desc.append("<ul>");
                for (int i=0; i<bulletPoints.length(); i++) {
                    desc.append("<li>").append(bulletPoints.optString(i)).append("</li>");
                }
                desc.append("</ul>");
            }
            String html_desc = desc.toString();
            job.setValue("overview", Helps.stripAllHtml(html_desc));
            job.setValue("html_desc", html_desc);

            StringBuilder locations = new StringBuilder();
            JSONArray locs = json.optJSONArray("locations");
            if (locs != null) {
                for (int i=0; i<locs.length(); i++) {
                    if (locations.length() > 0) {
                        locations.append("; ");
                    }
                    // Each location becomes "label, countryCode" under loc1, loc2 and so on, and
                    // all are joined with "; ", so two entries give location "A, AU; B, AU".
                    String labelCode = locs.optJSONObject(i).optString("label") +", "+locs.optJSONObject(i).optString("countryCode");
                    job.setValue("loc"+(i+1), labelCode);
                    locations.append(labelCode);
                }
                job.setValue("location", locations.toString());
            }
            StringBuilder employment = new StringBuilder();
            JSONArray employments = json.optJSONArray("workTypes");
            if (employments != null) {
                for (int i = 0; i < employments.length(); i++) {
                    if (employment.length() > 0) {
                        employment.append("; ");
                    }
                    employment.append(employments.optString(i));
                }
                job.setValue("employment", employment.toString());
            }
            setAttribute(job, json, "company", "advertiser.description");
            setAttribute(job, json, "company", "companyName");
            setAttribute(job, json, "company", "employer.name");
            setAttribute(job, json, "salary", "salaryLabel");
            setAttribute(job, json, "image", "branding.serpLogoUrl");
            setAttribute(job, json, "thumbnail", "branding.serpLogoUrl");
        }
        return job;
    }

    @Override
    public Job loadAdditive(Job job) {
        // Map data is enriched before the page fetch, so this happens even when the page can't be
        // read.
        Maps.getInstance().enrichMapDataWithLocList(job);
        String url = job.getValue("original_url");
        String site = UrlContent.getInstance().readContent(url);
        if (site != null && !site.isEmpty()) {
            // The ad page carries its data as a script assignment; the text from after it to the
            // first "};" is taken as JSON.
            String begin = "window.SEEK_REDUX_DATA = ";
            String end = "};";
            String extracted = Helps.getSubstring(site, begin, end);
            if (extracted != null && !extracted.isEmpty()) {
                try {
                    // The "};" end marker also cut off the object's closing brace, so one is added
                    // back before parsing.
                    JSONObject json = new JSONObject(extracted + "}");
                    setAttribute(job, json, "html_desc", "jobdetails.result.job.content");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }
}
