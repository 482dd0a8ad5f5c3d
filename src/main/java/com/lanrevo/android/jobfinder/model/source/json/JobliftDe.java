/*
 * Queries a German job search service with a JSON POST body and turns its reply into Job records.
 * readResponse gets the body from getPostParams, which translates app parameters through mapKeys
 * (via getParamValue) and escapes free text, then posts it with the JSON header in mapHeader. Each
 * returned item goes through addDataToJob, and a second time with its "annotations" object when
 * one exists, so values found there are layered onto the same Job. buildTagsString and
 * getStringFromArray flatten tag arrays of {"translation": ...} objects into readable text, using
 * mapTranslation for the labels.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.JsonHelp;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobliftDe extends SourceJSON {
    /**
     * Holds two kinds of entries: app parameter names mapped to body field names (e.g. "query" to
     * "title"), and app values mapped to the values the service expects (e.g. "parttime" to
     * "Teilzeit"); getParamValue and getPostParams read both kinds.
     */
    private static final Map<String, String>mapKeys = new HashMap<String, String>();
    /**
     * Display label for each tag group; buildTagsString skips any tag key that has no entry here.
     */
    private static final Map<String, String>mapTranslation = new HashMap<String, String>();
    /**
     * Sent with every POST so the service reads the body as UTF-8 JSON.
     */
    private static final Map<String, String>mapHeader = new HashMap<String, String>();
    static {
        mapKeys.put("query", "title");
        mapKeys.put("location", "location");
        mapKeys.put("radius", "distance");
        mapKeys.put("age", "timeCreatedFilter");
        mapKeys.put("orderby", "sort");
        mapKeys.put("date", "time");
        mapKeys.put("relevance", "relevance");
        // "distance" is both the field name for "radius" and an orderby value, so a sort by
        // distance passes through getParamValue unchanged.
        mapKeys.put("distance", "distance");

        // These values end up as "translation" entries in the filter object of getPostParams;
        // fulltime and parttime go under workingTimes, all others under employmentTypes.
        mapKeys.put("employment", "employmentTypes");
        mapKeys.put("permanent", "Festanstellung");
        mapKeys.put("freelance", "Freie Mitarbeit");
        mapKeys.put("internship", "Praktikum");
        mapKeys.put("temporary", "Befristeter Vertrag");
        mapKeys.put("fulltime", "Vollzeit");
        mapKeys.put("parttime", "Teilzeit");

        mapHeader.put("Content-Type", "application/json;charset=utf-8");
        mapTranslation.put("sectorLevel1", "Service");
        mapTranslation.put("language", "Sprache");
        mapTranslation.put("industries", "Branche");
        mapTranslation.put("function", "Funktion");
        mapTranslation.put("employmentTypes", "Beschäftigung");
        mapTranslation.put("workingTimes", "Arbeitszeit");
    }


    public JobliftDe() {
        super();
        // Sent as pageSize; the reply is later cut down to showPageResults by Response.filter.
        origPageResults = 30;
        urlSearch = "https://joblift.de/jobs/search";
        logoid = R.drawable.logo_joblift_de;
        flagid = R.drawable.flag_de;
        name = "Joblift.de";
        homeCountry = "de";
        zoom = 12;
        priority = 3;
        host = "https://joblift.de";

        testLocation = "Berlin";

        // Reply field names read by getTotalResults and JsonHelp.getDeepJSONArray in readResponse.
        keyTotal = "total";
        keyItems = "items";
    }

    @Override
    public Response readResponse(Map<String, String> params) {
        UrlContent uc = UrlContent.getInstance();
        String postData = getPostParams(params);
        // A null or empty reply skips parsing entirely, so the method returns null.
        String content = uc.readContentFromPostJsonUrl(urlSearch, postData, mapHeader);
        Response results = null;
        if (content != null && !content.isEmpty()) {
            try {
                JSONObject rootJson = new JSONObject(content);
                int totalResults = getTotalResults(rootJson);
                JSONArray items = null;
                // Items are read only for a positive total, so a zero total gives an empty
                // Response rather than null.
                if (totalResults > 0)
                    items = JsonHelp.getDeepJSONArray(rootJson, keyItems);
                results = new Response(totalResults);
                if (items != null) {
                    for (int inx = 0; inx < items.length(); inx++) {
                        JSONObject itemJSON = items.getJSONObject(inx);
                        // The annotations object is merged by running addDataToJob again on the
                        // same Job, so attributes it supplies replace those taken from the outer
                        // item.
                        Job item = addDataToJob(new Job(), itemJSON);
                        JSONObject ann = itemJSON.optJSONObject("annotations");
                        if (ann != null)
                            item = addDataToJob(item, ann);
                        if (item != null) {
                            results.addItem(item);
                        }
                    }
                }
            } catch (Exception e) {
                // If parsing fails before the Response is created, results stays null and null is
                // returned; a later failure keeps the items added so far.
                e.printStackTrace();
            }
        }
        if (results == null)
            return null;
        // Trims the parsed page to the window starting at the caller's position, showPageResults
        // items long.
        return results.filter(getStart(params.get("position")), showPageResults);
    }
    @Override
    protected Job addDataToJob(Job job, JSONObject item) throws JSONException {
        // Order in which each location's parts are joined, from address to country; the loop below
        // reads exactly these six entries.
        String[] locKS = new String[] {"address", "district", "zip", "city", "state", "country" };

        setAttribute(job, item, "id", "offerId");
        setAttribute(job, item, "title");

        // tags holds one array of {"translation": ...} objects per category; workingTimes becomes
        // schedule and employmentTypes becomes employment.
        JSONObject tags = item.optJSONObject("tags");
        if (tags != null) {
            job.setValue("schedule", getStringFromArray(tags.optJSONArray("workingTimes")));
            job.setValue("employment", getStringFromArray(tags.optJSONArray("employmentTypes")));
            String overview = buildTagsString(tags);
            // buildTagsString separates entries with "<br>"; the plain overview turns these into
            // newlines while html_desc keeps them.
            job.setValue("overview", overview.replace("<br>", "\n"));
            job.setValue("html_desc", overview);
        }
        // buildTagsString returns "" rather than null for a tags object with no labelled values,
        // so the title fallback applies only when no tags were present and no earlier pass set an
        // overview.
        if (job.getValue("overview") == null) {
            job.setValue("overview", job.getTitle());
            job.setValue("html_desc", job.getTitle());
        }

        // clickoutUrl is preferred over url; a value not starting with "http" is treated as
        // relative and prefixed with host, e.g. "/jobs/1" becomes host + "/jobs/1".
        String url = JsonHelp.getAttribute(item, "clickoutUrl");
        if (url == null)
            url = JsonHelp.getAttribute(item, "url");
        if (url != null && !url.startsWith("http"))
            url = host + url;
        job.setValue("original_url", url);
        job.setValue("apply", url);
        job.setValue("detail_url", url);


        setAttribute(job, item, "company");
        // The creation timestamp is cut to its first ten characters.
        String age = item.optString("tsCreated");
        if (age != null)
            job.setValue("age", age.length() > 10 ? age.substring(0, 10) : age);

        // Each location i is stored as loc(i+1) with matching lat/lng keys, and all of them joined
        // become "location".
        JSONArray locs = item.optJSONArray("locations");
        if (locs != null) {
            StringBuilder locAll = new StringBuilder();
            for (int indLoc = 0; indLoc < locs.length(); indLoc++) {
                StringBuilder loc = new StringBuilder();
                JSONObject location = locs.getJSONObject(indLoc);
                for (int idxKey = 0; idxKey < 6; idxKey++) {
                    String k = location.optString(locKS[idxKey]);
                    // A part is dropped when it already occurs anywhere in the text of earlier
                    // locations; e.g. first location city "Berlin", country "Deutschland", second
                    // "Hamburg", "Deutschland" gives loc2 = "Hamburg". Repeats within one location
                    // are not checked.
                    if (k != null && !k.isEmpty() && locAll.indexOf(k) < 0) {
                        if (loc.length() > 0) {
                            loc.append(", ");
                        }
                        loc.append(k);
                    }
                }
                // Can be an empty string when every part of this location was already used.
                job.setValue("loc" + (indLoc + 1), loc.toString());
                if (locAll.length() > 0) {
                    locAll.append(", ");
                }
                locAll.append(loc);
                JSONObject geo = location.optJSONObject("geolocation");
                if (geo != null) {
                    // The service's "lon" field is stored under the lngN key, numbered like locN.
                    setAttribute(job, geo, "lat" + (indLoc + 1), "lat");
                    setAttribute(job, geo, "lng" + (indLoc + 1), "lon");
                }
            }
            job.setValue("location", locAll.toString());
        }
        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

    @Override
    public Job loadAdditive(Job item) {
        // Adds map data derived from the loc1, loc2, ... values set in addDataToJob.
        Maps.getInstance().enrichMapDataWithLocList(item);
        return item;
    }

    private String getPostParams(Map<String, String> params) {
        StringBuilder postData = new StringBuilder();
        // Fixed path sent as the "url" field on every request, whatever the params.
        String urlPart =  "/jobs-in-Berlin-f%C3%BCr-Java-als-Festanstellung+Nebenjob+Befristeter%20Vertrag+Freie%20Mitarbeit+F%C3%BChrungsposition+mit%20Personalverantwortung+Werkstudent-der-letzten-14-Tage";;

        // The body is built as text, so only location and title pass through escapeJson; all other
        // values are inserted unescaped.
        postData.append("{\"filterTypes\":[{\"filterName\":\"timeCreatedFilter\",\"displayValues\":[1,3,7,14]}],");
        postData.append("\"facetTypes\":[\"workingTimes\",\"employmentTypes\",\"industries\",\"companies\",\"companyType\",\"regionIndependent\"],");
        postData.append("\"site\":\"de\",");
        postData.append("\"url\":\"").append(urlPart).append("\",");
        // Page number from getOrigPage for the caller's position, with origPageResults (30) as the
        // page size.
        postData.append("\"page\":\"").append(getOrigPage(params.get("position"))).append("\",");
        postData.append("\"pageSize\":\"").append(origPageResults).append("\",");
        // Defaults when a parameter is absent or empty: age "0", radius "25", sort "relevance".
        postData.append("\"timeCreatedFilter\":\"").append(getParamValue(params, "age", "0")).append("\",");
        postData.append("\"location\":\"").append(escapeJson(getParamValue(params, "location", ""))).append("\",");
        postData.append("\"distance\":\"").append(getParamValue(params, "radius", "25")).append("\",");
        postData.append( "\"trafficType\":\"unpaid\",");
        postData.append("\"title\":\"").append(escapeJson(getParamValue(params, "query", ""))).append("\",");

        String employment = params.get("employment");
        if (employment != null && !employment.isEmpty()) {
            // Example: employment "parttime" appends
            // "filter":{"workingTimes":[{"translation":"Teilzeit"}]}, while "internship" uses
            // employmentTypes with "Praktikum".
            String fieldName = (employment.equals("fulltime") || employment.equals("parttime")) ? "workingTimes" : "employmentTypes";
            postData.append("\"filter\":{\"").append(fieldName)
                    .append("\":[{\"translation\":\"").append(mapKeys.get(employment)).append("\"}]},");
        }

        postData.append("\"distanceUnit\":\"km\",");
        postData.append("\"locale\":\"de\",");
        // The last field has no trailing comma so the closing brace gives a well-formed object.
        postData.append("\"sort\":\"").append(getParamValue(params, "orderby", mapKeys.get("relevance"))).append("\"");
        postData.append("}");
        return postData.toString();
    }

    // escapes a value for use inside a JSON string literal
    private static String escapeJson(String value) {
        // quote wraps the value in double quotes and escapes it; removing the first and last
        // character leaves only the escaped body, e.g. a"b becomes "a\"b" and then a\"b.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * A value that is itself a mapKeys key is translated, e.g. orderby "date" becomes "time";
     * other values pass unchanged, and null or empty falls back to defaultValue.
     */
    private static String getParamValue(Map<String, String> params, String key, String defaultValue) {
        String value = params.get(key);
        String mapValue = mapKeys.get(value);
        if (mapValue != null)
            value = mapValue;
        if (value == null || value.isEmpty())
            value = defaultValue;
        return value;
    }

    /**
     * Builds "Label: values" lines joined by "<br>", e.g.
     * {"workingTimes":[{"translation":"Vollzeit"}]} gives "Arbeitszeit: Vollzeit"; line order
     * follows the JSONObject's key iteration.
     */
    public static String buildTagsString(JSONObject tags) {
        if (tags == null)
            return null;
        StringBuilder result = new StringBuilder();
        Iterator<String> keys = tags.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = getStringFromArray(tags.optJSONArray(key));
            // The substring test drops a group whose whole value text already appears earlier in
            // the result.
            if (value == null || value.isEmpty() || result.indexOf(value) >= 0)
                continue;
            String name = mapTranslation.get(key);
            if (name == null)
                continue;
            if (result.length() > 0) {
                result.append("<br>");
            }
            result.append(name);
            result.append(": ");
            result.append(value);
        }
        return result.toString();
    }

    /**
     * Joins distinct non-empty "translation" values with ", ", e.g. Vollzeit, Teilzeit, Vollzeit
     * gives "Vollzeit, Teilzeit"; returns null only for a null array and "" when nothing is
     * usable.
     */
    public static String getStringFromArray(JSONArray json) {
        StringBuilder result = null;
        if (json == null)
            return null;
        result = new StringBuilder();
        for (int inx = 0; inx < json.length(); inx++) {
            // Array entries that are not objects are skipped.
            JSONObject object = json.optJSONObject(inx);
            if (object == null)
                continue;
            String value = object.optString("translation");
            if (value == null || value.isEmpty() || result.indexOf(value) >= 0)
                continue;
            if (result.length() > 0)
                result.append(", ");
            result.append(value);
        }
        return result.toString();
    }

}
