/*
 * Reads job offers from a JSON search API that requires HTTP basic authentication. The search
 * request, through the readContent override, and the detail request in loadAdditive both go
 * through one private reader. That reader attaches an Authorization header that is built once and
 * cached in a static map. addDataToJob maps each offer into the Job; many of its fields, such as
 * province, country and salary, are nested objects holding a value field, and the assembled
 * location is geocoded on the way.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import android.util.Base64;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EmploiStoreFr extends SourceJSON {

    private final static String CLIENT_ID = "YOUR_CLIENT_ID";
    private final static String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    private static final Map<String, String> mapKeys = new HashMap<>();
    /**
     * Static, so the Authorization header built on first use is shared by all instances for the
     * life of the process.
     */
    private static final Map<String, String> mapHeader = new HashMap<>();

    static {
        mapKeys.put("query", "q");
        mapKeys.put("location", "city");
        mapKeys.put("radius", "radius");
        mapKeys.put("salary", "salaryMin");
        mapKeys.put("salaryMax", "salaryMax");
        mapKeys.put("orderby", "order");
        mapKeys.put("employment", "contractType");
        mapKeys.put("parttime", "a-tiempo-parcial");
        mapKeys.put("contract", "autonomo");
        mapKeys.put("temporary", "de-duracion-determinada");
        mapKeys.put("permanent", "indefinido");
        mapKeys.put("date", "updated-desc");
        mapKeys.put("relevance", "relevancia-desc");
    }

    public EmploiStoreFr() {
        urlSearch = "https://api.emploi-store.fr/partenaire/offresdemploi/v1/rechercheroffres";
        logoid = R.drawable.logo_infojobs;
        flagid = R.drawable.flag_fr;
        name = "Emploi Store FR";
        homeCountry = "fr";
        zoom = 9;
        priority = 3;
        origPageResults = 6;
        host = "https://www.emploi-store.fr/";
        testLocation = "Paris";
        keyInner = null;
        keyTotal = "totalResults";
        keyItems = "offers";
    }

    @Override
    protected String buildRequestUrl(Map<String, String> params, String enc) {
        // Adds the page number, derived from position, after the parent's query string.
        StringBuilder sb = new StringBuilder(super.buildRequestUrl(params, enc));
        int page = getOrigPage(params.get("position"));
        sb.append("&page=").append(page);
        return sb.toString();
    }

    @Override
    protected String readContent(Map<String, String> params) {
        // Builds the search URL with UTF-8 encoding and sends it through the authenticated reader
        // instead of the inherited one.
        return readContent(buildRequestUrl(params, "UTF-8"));
    }

    private String readContent(String url) {
        // Filled only on the first call; NO_WRAP keeps the encoded token on one line so the header
        // value contains no line break.
        if (mapHeader.isEmpty()) {
            // HTTP basic authentication with the client credentials
            String token = CLIENT_ID + ":" + CLIENT_SECRET;
            token = Base64.encodeToString(token.getBytes(), Base64.NO_WRAP);
            mapHeader.put("Authorization", "Basic " + token);
        }
        return UrlContent.getInstance().readAuthContent(url, mapHeader);
    }

    @Override
    protected Job addDataToJob(Job job, JSONObject sJson) throws JSONException {
        setAttribute(job, sJson, "jobkey", "id");
        String ul = sJson.optString("title");
        if (!ul.isEmpty()) {
            // A single pass halves runs of double spaces, e.g. four spaces become two.
            job.setValue("title", ul.replace("  ", " "));
        }
        String loc = sJson.optString("city");
        ul = getObjectValue(sJson, "province");
        // Province and country are appended only when their text is not already contained in the
        // location, e.g. city Lyon with province Lyon and country France gives Lyon, France.
        if (ul != null && !loc.contains(ul)) {
            if (!loc.isEmpty()) {
                loc += ", ";
            }
            loc += ul;
        }
        ul = getObjectValue(sJson, "country");
        if (ul != null && !loc.contains(ul)) {
            if (!loc.isEmpty()) {
                loc += ", ";
            }
            loc += ul;
        }
        job.setValue("location", loc);
        // Geocodes every parsed offer; coordinates are stored only when the lookup returns a
        // position.
        LatLng latLng = Maps.getInstance().getLocationFromAddress(loc);
        if (latLng != null) {
            job.setValue("lat1", "" + latLng.latitude);
            job.setValue("lng1", "" + latLng.longitude);
            job.setValue("loc1", loc);
        }
        JSONObject part = sJson.optJSONObject("author");
        if (part != null) {
            setAttribute(job, part, "company", "name");
        }
        job.setValue("company", getObjectValue(sJson, "author"));

        job.setValue("education", getObjectValue(sJson, "study"));
        job.setValue("experience", getObjectValue(sJson, "experienceMin"));
        job.setValue("employment", getObjectValue(sJson, "contractType"));

        // Max is added only when it differs from min, and the period only when it does not start
        // with Bruto/a, e.g. 20000, 30000 and Anual give 20000-30000 Anual.
        ul = getObjectValue(sJson, "salaryMin");
        if (ul != null && !ul.isEmpty()) {
            loc = ul;
            String max = getObjectValue(sJson, "salaryMax");
            ul = getObjectValue(sJson, "salaryPeriod");
            if (max != null && !max.isEmpty() && !max.equals(loc)) {
                loc += "-" + max;
            }
            if (ul != null && !ul.startsWith("Bruto/a")) {
                loc += " " + ul;
            }
            job.setValue("salary", loc);
        }
        // The update date is preferred over the publication date, and either one is cut to its
        // first ten characters.
        loc = sJson.optString("updated");
        if (loc.isEmpty()) {
            loc = sJson.optString("published");
        }
        if (!loc.isEmpty()) {
            job.setValue("age", loc.length() > 10 ? loc.substring(0, 10) : loc);
        }
        setAttribute(job, sJson, "overview", "requirementMin");
        // Falls back to requirementMin for the HTML body, turning CRLF line breaks into <br>.
        loc = sJson.optString("description");
        if (loc == null || loc.isEmpty()) {
            loc = sJson.optString("requirementMin");
        }
        if (!loc.isEmpty()) {
            job.setValue("html_desc", loc.replace("\r\n", "<br>"));
        }
        setAttribute(job, sJson, "original_url", "link");
        part = sJson.optJSONObject("profile");
        if (part != null) {
            setAttribute(job, part, "thumbnail", "logoUrl");
            setAttribute(job, part, "image", "logoUrl");
        }

        job.setValue("apply", host + "candidate/application/index.xhtml?id_oferta=" + job.getValue("jobkey"));
        return job;
    }

    @Override
    public Job loadAdditive(Job job) {
        String url, content;
        // Without a jobkey, or when the authenticated read returns null, the job is returned
        // unchanged; parse errors are printed and the job is kept.
        if ((url = job.getValue("jobkey")) == null) {
            return job;
        }
        url = urlDetails + url;
        if ((content = readContent(url)) == null) {
            return job;
        }
        try {
            JSONObject sJson = new JSONObject(content);
            addDataToJob(job, sJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

    /**
     * Returns the value field of a nested object: null when the key is missing or not an object,
     * and an empty string when the object has no value field.
     */
    private String getObjectValue(JSONObject sJson, String key) {
        JSONObject field = sJson.optJSONObject(key);
        if (field == null) {
            return null;
        }
        return field.optString("value");
    }

}
