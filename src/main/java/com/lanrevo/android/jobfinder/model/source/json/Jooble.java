/*
 * Turns the job search site's JSON endpoints into one job source per country subdomain. The static
 * block builds the list of instances. For each search, readResponse posts a JSON body from
 * getPostParams: page 1 goes to the init endpoint, later pages to the jobs endpoint. If a reply
 * reports code 301, the request is re-posted once with the region spelled by the server. Each item
 * in "jobs" becomes a Job through addDataToJob. The instance fields bestRegion and total are set
 * while page 1 is read and reused on later pages, so page 1 must be requested first for a given
 * search.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.JsonHelp;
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

/** Jooble.org
 *
 */
public class Jooble extends SourceJSON {

    /**
     * Shared, static list of sources, built once at class load and returned as is by
     * getSourceList. When isONLY_USA() is true it holds only the "us" entry.
     */
    private static final List<Source> listJoobleJobs = new ArrayList<>();

    /**
     * Header map sent with every POST, so the server reads the body as JSON.
     */
    private static final Map<String, String> mapHeader = new HashMap<>();
    static {
        // isONLY_USA() is read only once, at class initialisation; a later change of that setting
        // does not rebuild the list.
        if (!isONLY_USA()) {
            listJoobleJobs.add(new Jooble(R.drawable.flag_ae, "ae", "Dubai", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_ar, "ar", "Buenos Aires", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_at, "at", "Wien", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_au, "au", "Sydney", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_az, "az", "Bak\u0131", false));
            listJoobleJobs.add(new Jooble(R.drawable.flag_ba, "ba", "Sarajevo", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_be, "be", "Liège", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_bg, "bg", "гр. Варна", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_bh, "bh", "Bahrain", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_br, "br", "Brasília", false));
            listJoobleJobs.add(new Jooble(R.drawable.flag_ca, "ca", "Toronto", false));
            listJoobleJobs.add(new Jooble(R.drawable.flag_ch, "ch", "Lausanne", false));
            listJoobleJobs.add(new Jooble(R.drawable.flag_cl, "cl", "Santiago de Chile", false));
            listJoobleJobs.add(new Jooble(R.drawable.flag_co, "co", "Teletrabajo", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_cr, "cr", "San José", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_cz, "cz", "Praha", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_de, "de", "Berlin", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_dk, "dk", "Kobenhaven", false));
            listJoobleJobs.add(new Jooble(R.drawable.flag_do, "do", "Teletrabajo", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_ec, "ec", "Quito", false));
            listJoobleJobs.add(new Jooble(R.drawable.flag_eg, "eg", "Cairo", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_es, "es", "Madrid", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_fi, "fi", "Helsinki", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_fr, "fr", "Paris", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_gr, "gr", "Αττική", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_hk, "hk", "香港", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_hr, "hr", "Zagreb", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_hu, "hu", "Budapest", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_id, "id", "Jakarta", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_ie, "ie", "Dublin", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_in, "in", "Delhi", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_it, "it", "Roma", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_kr, "kr", "서울", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_kw, "kw", "Kuwait", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_kz, "kz", "Алматы", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_ma, "ma", "Rabat", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_mx, "mx", "Mexico", false));
            listJoobleJobs.add(new Jooble(R.drawable.flag_my, "my", "Kuala Lumpur", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_ng, "ng", "Abuja", false));
            listJoobleJobs.add(new Jooble(R.drawable.flag_nl, "nl", "Amsterdam", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_no, "no", "Oslo", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_nz, "nz", "Wellington", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_pe, "pe", "Lima", false));
            listJoobleJobs.add(new Jooble(R.drawable.flag_ph, "ph", "Manila", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_pk, "pk", "Islamabad", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_pl, "pl", "Opole", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_pr, "pr", "Teletrabajo", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_pt, "pt", "Lisboa", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_qa, "qa", "Doha", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_ro, "ro", "Bucure\u0219ti", false));
            listJoobleJobs.add(new Jooble(R.drawable.flag_rs, "rs", "Београд", false));
            listJoobleJobs.add(new Jooble(R.drawable.flag_sa, "sa", "Jeddah", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_se, "se", "Stockholm", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_sg, "sg", "Singapore", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_sk, "sk", "Bratislava", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_sv, "sv", "San Salvador", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_th, "th", "กรุงเทพมหานคร", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_tr, "tr", "Ankara", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_tw, "tw", "臺北市", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_ua, "ua", "Київ", true));
            // The country code "uk" is paired with the flag_gb image, so this host becomes
            // uk.jooble.org.
            listJoobleJobs.add(new Jooble(R.drawable.flag_gb, "uk", "London", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_uy, "uy", "Montevideo", false));
            listJoobleJobs.add(new Jooble(R.drawable.flag_uz, "uz", "Tashkent", true));
            listJoobleJobs.add(new Jooble(R.drawable.flag_za, "za", "Johannesburg", false));
        }
        // Added in every case and always last, so the list is never empty.
        listJoobleJobs.add(new Jooble(R.drawable.flag_us, "us", "Washington", false));

        mapHeader.put("Content-Type", "application/json");
    }

    /**
     * Holds two kinds of entry: search keys mapped to API field names, and employment values
     * mapped to jobTypes array literals. getPostParams loops over every key here, so the
     * value-only entries are also looked up in the request map.
     */
    private static final Map<String, String> mapKeys = new HashMap<>();
    static {
        mapKeys.put("query", "search");
        mapKeys.put("location", "region");
        mapKeys.put("age", "date");
        mapKeys.put("radius", "location");
        mapKeys.put("salary", "salaryMin");
        mapKeys.put("employment", "jobTypes");
        mapKeys.put("fulltime", "[1]");
        mapKeys.put("parttime", "[3]");
        mapKeys.put("contract", "[2]");
        mapKeys.put("temporary", "[2]");
    }

    /**
     * Region name as the server spells it, taken from a 301 reply or from the last successful
     * request; later pages send it in place of the user's location.
     */
    private String bestRegion = null;
    /**
     * Result count read from page 1 only, reused for the Response of every later page.
     */
    private int total = 0;
    private String urlInit;
    /**
     * When true, getPostParams also sends a requestPathAndQuery field built from the query and
     * location.
     */
    private boolean sendRequest;

    public Jooble(int flagid, String homeCountry, String testLocation, boolean sendRequest) {
        // this() runs first so the shared defaults are set before the country-specific fields.
        this();
        this.flagid = flagid;
        this.homeCountry = homeCountry;
        this.name = "Jooble " + homeCountry;
        this.host = "https://" + (("us".equals(homeCountry)) ? "" : (homeCountry+".")) + "jooble.org";
        this.urlInit = host + "/api/serp/init";
        this.urlSearch = host + "/api/serp/jobs";
        this.testLocation = testLocation;
        this.sendRequest = sendRequest;
    }

    protected Jooble() {
        logoid = R.drawable.logo_jooble; group = "Jooble"; zoom = 10; priority = 3; origPageResults = 20; showPageResults = 5;
        testQuery = "Java";
    }

    @Override
    public Response readResponse(Map<String,String> map) {

        // In freelance-only mode the employment filter is overwritten. "freelance" has no entry in
        // mapKeys, so getPostParams drops it from the body; "contract" is sent as jobTypes [2].
        if (isONLY_FREELANCE()) {
            map.put("employment", (isVisible("freelance")) ? "freelance" : "contract");
        }

        int page = getOrigPage(map.get("position"));
        // Page 1 starts a search on the init endpoint; every later page goes to the jobs endpoint.
        String urlFile = (page==1) ? urlInit : urlSearch;

        // A new search clears the region learned earlier. A later page sends bestRegion as
        // location, which is null if no earlier page set it; a null location is then left out of
        // the body.
        if (page == 1) {
            bestRegion = null;
        } else {
            map.put("location", bestRegion);
        }

        String postParams = getPostParams(map);
        UrlContent uc = UrlContent.getInstance();
        String response = uc.readContentFromPostJsonUrl(urlFile, postParams, mapHeader);
        Response list = null;
        if (response != null && !response.isEmpty()) {
            try {
                JSONObject jsontop = new JSONObject(response);
                // The server can answer with a redirect object in place of jobs. Its "url" must
                // split into at least three parts for the region to be taken from it.
                if ("301".equals(jsontop.optString("httpCode"))) {
                    // redirect: the last path segment of "url" is the better region name
                    String[] arr = jsontop.optString("url").split("/");
                    if (arr.length > 2) {
                        bestRegion = arr[arr.length - 1];
                        // The order of the two replacements matters: "New-York%2C-NY" becomes
                        // "New-York, NY" and then "New York, NY". Replacing "-" first would leave
                        // "%2C " behind.
                        bestRegion = bestRegion.replace("%2C-", ", ");
                        bestRegion = bestRegion.replace("-", " ");
                        map.put("location", bestRegion);
                        postParams = getPostParams(map);
                        uc = UrlContent.getInstance();
                        // Only one retry: the second reply is not checked for another 301, and an
                        // empty reply ends the search with null.
                        response = uc.readContentFromPostJsonUrl(urlFile, postParams, mapHeader);
                        if (response != null && !response.isEmpty()) {
                            jsontop = new JSONObject(response);
                        } else {
                            return null;
                        }
                    }
                }
                if (page == 1) {
                    // jobsAmount is read only on page 1; later pages reuse the stored total.
                    total = jsontop.optInt("jobsAmount");
                }
                list = new Response(total);
                JSONArray array = jsontop.optJSONArray("jobs");
                // A reply without a "jobs" array yields null, not an empty Response.
                if (array == null) return null;
                // Remembers the location that was actually sent (the redirect region, or the
                // stored one on later pages) for the next page.
                bestRegion = map.get("location");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    Job job = addDataToJob(new Job(), item);
                    if(job != null) {
                        list.addItem(job);
                    }
                } //for
            } catch (Exception e) {
                // An exception inside the loop leaves list partly filled; those jobs are still
                // returned below.
                e.printStackTrace();
            }
        }
        if (list == null) {
            return null;
        }
        // The server returns origPageResults (20) jobs per page; only a slice of showPageResults
        // (5), starting at the offset getStart derives from position, is returned.
        return list.filter(getStart(map.get("position")), showPageResults);
    }

    @Override
    /** Add all relevant record (what is available) data of a job*/
    protected Job addDataToJob( Job job, JSONObject item ) throws JSONException {

        // unique key
        setAttribute(job, item, "jobkey", "uid");
        // Position
        String tit = item.optString("position").replaceAll("\\n","").replaceAll("\\s+"," ");
        // Newlines are removed before runs of whitespace are collapsed: "Java\n  Dev" gives "Java
        // Dev" and then "Java Dev".
        job.setValue("title", Helps.stripAllHtml(tit));
        // Url to the original description
        setAttribute(job, item, "original_url", "url");
        // The detail link is built from the uid stored as jobkey, e.g. host + "/desc/" + uid.
        job.setValue("details_url", host + "/desc/" + job.getValue("jobkey"));
        // age and date posted
        setAttribute(job, item, "age", "dateCaption");
        // salary
        setAttribute(job, item, "salary", "salary");
        // html formatted description
        String content = item.optString("content");
        // The raw HTML is kept for display, and a tag-free copy is kept as the overview.
        job.setValue("html_desc", content);
        String overview = Helps.stripAllHtml(content);
        job.setValue("overview", overview);

        // company
        setAttribute(job, item, "company", "company.name");
        setAttribute(job, item, "location", "location.name");
        // thumbnail and logo
        String thumb = getLink(JsonHelp.getAttribute(item, "projectLogoUrl"));
        job.setValue("thumbnail", thumb);
        thumb = getLink(JsonHelp.getAttribute(item, "company.logoUrl"));
        // The second setValue writes the company logo link over the project logo link under the
        // same key.
        job.setValue("thumbnail", thumb);

        return job;
    }

    public static List<Source> getSourceList() {
        // Returns the shared static list itself.
        return listJoobleJobs;
    }

    @Override
    public Job loadAdditive(Job job) {
        // No additional data available, so enrich only with data from Map.
        Maps.getInstance().enrichMapDataWithOneLoc(job, homeCountry);
        // Makes no network request; only adds map data for one location, using homeCountry as the
        // country.
        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

    /**
     * Builds the JSON body of the search request.
     * age: 1 / 3 / 7 days are sent as 8 / 2 / 3
     * radius: 10 / 25 km are sent as 5 / 6
     * employment: mapped to the jobTypes values of mapKeys
     */
    private String getPostParams(Map<String, String> map) {
        // pageQuery collects "ukw=" and "rgns=" pairs for requestPathAndQuery; strbuilder collects
        // the JSON fields without the enclosing braces.
        StringBuilder pageQuery = new StringBuilder();
        StringBuilder strbuilder = new StringBuilder();
        // HashMap order is not fixed, so the order of the fields, and of ukw and rgns in
        // pageQuery, can differ between runs.
        for(String key : mapKeys.keySet()) {
            String value = null;
            value = map.get(key);
            // Only 1, 3 and 7 days are sent, as 8, 2 and 3; any other age value is dropped.
            if ("age".equals(key)) {
                if ("1".equals(value)) {
                    value = "8";
                } else if ("3".equals(value)) {
                    value = "2";
                } else if ("7".equals(value)) {
                    value = "3";
                } else {
                    value = null;
                }
            }
            // Only 10 and 25 km are sent, as 5 and 6; other radius values are dropped.
            if ("radius".equals(key)) {
                if ("10".equals(value)) {
                    value = "5";
                } else if ("25".equals(value)) {
                    value = "6";
                } else {
                    value = null;
                }
            }
            if ("employment".equals(key) && value != null && !"internship".equals(value)) {
                // Apart from internship, an employment value with no entry in mapKeys becomes null
                // and is left out.
                value = mapKeys.get(value);
            }
            if (value != null && !value.isEmpty()) {
                // All values, user text included, are lowercased with English rules: "Java" is
                // sent as "java".
                value = value.toLowerCase(Locale.ENGLISH);
                if (strbuilder.length() > 0) {
                    strbuilder.append(",");
                }
                // Internship is not a jobTypes value; it is sent as the separate field workExp
                // with 2.
                if ("employment".equals(key) && "internship".equals(value)) {
                    strbuilder.append("\"workExp\":2");
                } else {
                    strbuilder.append("\"").append(mapKeys.get(key)).append("\":");
                    // values entered by the user go in quotation marks
                    if ("query".equals(key) || "location".equals(key)) {
                        // quote() escapes the value for JSON, while pageQuery takes the lowercased
                        // value as it is. Query "Java" with location "Berlin" gives "search"
                        // "java", "region" "berlin" and pageQuery "ukw=java&rgns=berlin" (the pair
                        // order can vary).
                        strbuilder.append(JSONObject.quote(value));
                        if (pageQuery.length() > 0) {
                            pageQuery.append("&");
                        }
                        if ("query".equals(key)) {
                            pageQuery.append("ukw=").append(value);
                        }
                        if ("location".equals(key)) {
                            pageQuery.append("rgns=").append(value);
                        }
                    } else {
                        // Other values go in unquoted, e.g. "salaryMin":50000 or "jobTypes":[1].
                        strbuilder.append(value);
                    }
                }
            }
        }

        // Added only for sources built with sendRequest true and only when a query or location was
        // sent.
        if (sendRequest && pageQuery.length() > 0) {
            if (strbuilder.length() > 0) {
                strbuilder.append(",");
            }
            strbuilder.append("\"requestPathAndQuery\":").
                    append(JSONObject.quote("/SearchResult?" + pageQuery));
        }
        if (strbuilder.length() > 0) {
            strbuilder.append(",");
        }
        int page = getOrigPage(map.get("position"));
        // The page number is always the last field, so the body is never empty: with no filters it
        // is {"page":1}.
        strbuilder.append("\"page\":").append(page);
        String form = "{" + strbuilder + "}";
        return form;
    }

    private String getLink(String link0) {
        String link = link0;
        // Null, empty and the literal text "null" all give null.
        if (link != null && !link.isEmpty() && !"null".equals(link)) {
            if (!link.startsWith("http")) {
                // A relative path such as "/img/a.png" becomes host + "/img/a.png".
                link = host + link;
            }
        } else {
            return null;
        }
        return link;
    }

} // END Jooble
