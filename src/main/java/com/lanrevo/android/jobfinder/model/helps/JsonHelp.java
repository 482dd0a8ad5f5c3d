/*
 * Reads schema.org-style JobPosting JSON into a Job. The string overload normalises whitespace,
 * parses and hands off to the JSONObject overload, which copies the mapped plain fields, then
 * builds html_desc and overview from the description, appends jobLocationType to employment, calls
 * addJobLocation for addresses and coordinates, assembles the salary and sets company and image.
 * getStringFromArray flattens arrays of strings or objects into comma-joined text, and the
 * getAttribute and getDeep helpers follow dot paths through nested objects.
 */
package com.lanrevo.android.jobfinder.model.helps;

import com.lanrevo.android.jobfinder.model.Job;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelp {
    /**
     * Address parts in the order they are joined into one location string.
     */
    private static final String[] ARR_ADDRESS = {"streetAddress", "addressLocality", "addressRegion", "postalCode", "addressCountry"};

    /**
     * Maps JSON keys to Job field names; logo and image both target the image field.
     */
    private static final Map<String, String> MAP_JOBPOSTING = new HashMap<>();
    static {
        MAP_JOBPOSTING.put("title", "title");
        MAP_JOBPOSTING.put("logo", "image");
        MAP_JOBPOSTING.put("image", "image");
        MAP_JOBPOSTING.put("datePosted", "age");
        MAP_JOBPOSTING.put("validThrough", "age_max");
        MAP_JOBPOSTING.put("educationRequirements", "education");
        MAP_JOBPOSTING.put("employmentType", "employment");
        MAP_JOBPOSTING.put("experienceRequirements", "experience");
        MAP_JOBPOSTING.put("skills", "tags");
        MAP_JOBPOSTING.put("url", "original_url");
        MAP_JOBPOSTING.put("baseSalary", "salary");
    }


    public static String getStringFromArray(JSONArray arr) {
        if (arr == null) return null;
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < arr.length(); i++) {
            Object o = arr.opt(i);
            String str = "";
            // For an object element, the first value that is not under "@type", empty or "null" is
            // used; if every key is skipped, str keeps the last value read.
            if (o instanceof JSONObject) {
                JSONObject jsonSkill = (JSONObject) o;
                Iterator<String> it = jsonSkill.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    str = jsonSkill.optString(key);
                    if ("@type".equals(key) || str.isEmpty() || "null".equals(str)) continue;
                    break;
                }
            } else {
                str = arr.optString(i);
            }
            if (str == null || str.isEmpty()) continue;
            // The duplicate check is a substring test, so "Java" is skipped once "JavaScript" is
            // already in the text.
            if (sb.indexOf(str) >= 0) continue;
            if (sb.length() > 0) sb.append(", ");
            sb.append(str);
        }
        return sb.toString();
    }

    /**
     * A key present as is returns its value's toString, which gives JSON text for objects. A
     * dotted key walks the objects before the last segment: {"a":{"b":5}} with "a.b" gives "5", a
     * missing leaf gives an empty string, and a missing or non-object step gives null.
     */
    public static String getAttribute(JSONObject jobj, String key) throws JSONException {
        if (!jobj.has(key)) {
            if (key.contains(".")) {
                String[] arr = key.split("\\.");
                for (int i = 0; jobj != null && i < arr.length - 1; i++) {
                    jobj = jobj.optJSONObject(arr[i]);
                }
                if (jobj == null) return null;
                return jobj.optString(arr[arr.length - 1]);
            }
            return null;
        }
        return jobj.get(key).toString();
    }

    /**
     * Joins the non-empty entries with ", " and, unlike getStringFromArray, keeps duplicates.
     */
    public static String getAttribute(JSONArray arrJobj) {
        if (arrJobj == null) return null;

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < arrJobj.length(); i++) {
            String str = arrJobj.optString(i);
            if (str == null || str.isEmpty()) continue;
            if (sb.length() > 0) sb.append(", ");
            sb.append(str);
        }

        return sb.toString();
    }

    /**
     * Unlike getDeepJSONArray, every segment including the last is followed as an object, and any
     * missing step gives null.
     */
    public static JSONObject getDeepJSONObject(JSONObject jobj, String key) {
        if (!jobj.has(key)) {
            if (key.contains(".")) {
                String[] arr = key.split("\\.");
                int i = 0;
                while (jobj != null && i < arr.length) {
                    jobj = jobj.optJSONObject(arr[i]);
                    i++;
                }
                return jobj;
            }
            return null;
        }
        return jobj.optJSONObject(key);
    }
    /**
     * Walks the segments before the last as objects and reads the last as an array; null when a
     * step is missing.
     */
    public static JSONArray getDeepJSONArray(JSONObject jobj, String key) {
        if (!jobj.has(key)) {
            if (key.contains(".")) {
                String[] arr = key.split("\\.");
                for (int i = 0; jobj != null && i < arr.length - 1; i++) {
                    jobj = jobj.optJSONObject(arr[i]);
                }
                if (jobj == null) return null;
                return jobj.optJSONArray(arr[arr.length - 1]);
            }
            return null;
        }
        return jobj.optJSONArray(key);
    }

    public static void addFromJobPosting(Job job, String json) {
        // Input without the text "JobPosting" is rejected cheaply before parsing. On a parse failure
        // one closing brace is appended and parsing is retried, which repairs input cut off before
        // its last '}'.
        if (json == null || !json.contains("JobPosting")) return;
        // Line breaks and tabs become spaces, and one pass turns each pair of spaces into one, so
        // four spaces end up as two.
        json = json.trim().replace("\r", " ").replace("\n", " ").replace("\t", " ").replace("\t", " ").replace("  ", " ");

        JSONObject jobj = null;
        try {
            jobj = new JSONObject(json);
        } catch (JSONException e) {
            try {
                jobj = new JSONObject(json + "}");
            } catch (JSONException ignored) {}
        }

        if (jobj != null) {
            addFromJobPosting(job, jobj);
        }
    }
    public static void addFromJobPosting(Job job, JSONObject jobj) {
        // Only objects whose "@type" is exactly the string "JobPosting" are read.
        if (!"JobPosting".equals(jobj.optString("@type"))) return;
        for (String key: MAP_JOBPOSTING.keySet()) {
            Object oMap = jobj.opt(key);
            if (oMap == null) continue;

            String str;
            // Object values contribute their "name", arrays go through getStringFromArray, and
            // other values use their string form.
            if (oMap instanceof JSONObject) {
                str = ((JSONObject)oMap).optString("name");
            } else if (oMap instanceof JSONArray) {
                str = getStringFromArray((JSONArray) oMap);
            } else {
                str = oMap.toString();
            }

            // Empty values and the placeholder text are skipped, so they never overwrite a field.
            if (str == null || str.isEmpty() || "Nicht spezifiziert".equals(str)) continue;

            String val;
            if ("description".equals(key)) {
                val = str.replaceAll("\\<img.*?>","").replaceAll("\\<IMG.*?>","");
            } else if ("#datePosted#validThrough#".contains(key) && str.length() > 10) {
                val = str.substring(0, 10);
            } else {
                val = Helps.stripAllHtml(str.trim());
            }

            if ("0".equals(val)) continue;

            // HTML entities are decoded through fromHtml before the value is stored.
            job.setValue(MAP_JOBPOSTING.get(key), Helps.stripHtmlEntities(val));
        }

        // The description is not in the mapping and is handled here, keeping its markup for
        // html_desc.
        Object oDescripion = jobj.opt("description");
        String sDescripion;
        if (oDescripion instanceof JSONObject) {
            sDescripion = ((JSONObject)oDescripion).optString("name");
        } else if (oDescripion instanceof JSONArray) {
            sDescripion = getStringFromArray((JSONArray) oDescripion);
        } else {
            sDescripion = oDescripion == null ? null : oDescripion.toString();
        }
        if (sDescripion != null) {
            // Plain-text descriptions get <br/> for their line breaks so they render as HTML, with
            // a blank line collapsed into one break.
            if (!sDescripion.contains("<br")) {
                if (sDescripion.contains("\n")) {
                    sDescripion = sDescripion.replace("\n\n", "<br/>").replace("\n", "<br/>");
                }
            }

            if (sDescripion.contains("<body>") && sDescripion.contains("</body>")) {
                sDescripion = Helps.getSubstring(sDescripion, "<body>", "</body>");
            }
            sDescripion = sDescripion.replaceAll("\\<img.*?>","").replaceAll("\\<IMG.*?>","");
            // Each pass removes the script block found by getSubstring, together with every
            // identical copy, until no "<script" and "</script>" pair remains.
            while (sDescripion.contains("<script") && sDescripion.contains("</script>")) {
                String scriptText = Helps.getSubstring(sDescripion, "<script", "</script>");
                if (scriptText == null) break;
                sDescripion = sDescripion.replace("<script" + scriptText + "</script>", "");
            }

            job.setValue("html_desc", sDescripion);
            // The plain-text overview is filled only when no earlier source has set one.
            if (job.getValue("overview") == null) {
                job.setValue("overview", Helps.stripAllHtml(sDescripion));
            }
        }

        String employmentType = jobj.optString("jobLocationType");
        if (!employmentType.isEmpty()) {
            // Appended to employment with ", " rather than replacing it.
            job.addValue("employment", employmentType, ", ");
        }
        job = addJobLocation(job, jobj);

        // Currency lookup order: top-level "currency", then "salaryCurrency", then the same two
        // keys inside baseSalary.
        String salaryCurrency = jobj.optString("currency");
        if (salaryCurrency.isEmpty()) {
            salaryCurrency = jobj.optString("salaryCurrency");
        }
        JSONObject baseSalaryObj = jobj.optJSONObject("baseSalary");
        if (baseSalaryObj != null) {
            if (salaryCurrency.isEmpty()) {
                salaryCurrency = baseSalaryObj.optString("currency");
            }
            if (salaryCurrency.isEmpty()) {
                salaryCurrency = baseSalaryObj.optString("salaryCurrency");
            }

            JSONObject baseSalaryValueObj = baseSalaryObj.optJSONObject("value");
            if (baseSalaryValueObj != null) {
                // Builds the amount as "value" or "min-max", then " currency" and "/unit":
                // minValue 40000, maxValue 50000, currency EUR and unitText YEAR give "40000-50000
                // EUR/YEAR".
                StringBuilder sb = new StringBuilder();
                String val = baseSalaryValueObj.optString("value");
                if (!val.isEmpty()) {
                    sb.append(val);
                } else {
                    val = baseSalaryValueObj.optString("minValue");
                    if (!val.isEmpty()) {
                        sb.append(val);
                    }
                    val = baseSalaryValueObj.optString("maxValue");
                    if (!val.isEmpty()) {
                        sb.append("-").append(val);
                    }
                }
                if (sb.length() > 0) {
                    if (!salaryCurrency.isEmpty()) {
                        sb.append(" ").append(salaryCurrency);
                    }
                    val = baseSalaryValueObj.optString("unitText");
                    if (!val.isEmpty()) {
                        sb.append("/").append(val);
                    }
                    // A result of two characters or fewer clears salary instead of storing it.
                    if (sb.length() > 2) {
                        job.setValue("salary", sb.toString());
                    } else {
                        job.removeValue("salary");
                    }
                } else {
                    // No amount at all clears any salary the mapping loop stored from baseSalary.
                    job.removeValue("salary");
                }
            }

        } else {
            // A plain baseSalary value is stored here only with a currency; without one, the value
            // from the mapping loop stays.
            String baseSalary = jobj.optString("baseSalary");
            if (!baseSalary.isEmpty()) {
                if (!salaryCurrency.isEmpty()) {
                    job.setValue("salary", baseSalary + " " + salaryCurrency);
                }
            }
        }

        JSONObject orgObj = jobj.optJSONObject("hiringOrganization");
        if (orgObj != null) {
            // An organization object supplies the company name and logo, while a plain string is
            // taken as the company name itself.
            job.setValue("company", orgObj.optString("name"));
            job.setValue("image", orgObj.optString("logo"));
        } else {
            job.setValue("company", jobj.optString("hiringOrganization"));
        }
        // Written after the organization logo, so this value replaces it.
        job.setValue("image", jobj.optString("thumbnailUrl"));

    }

    /**
     * Each jobLocation entry's address parts are joined with ", ", and the entries are joined with
     * "; " into location. Entries with both latitude and longitude also get loc, lat and lng
     * fields, numbered by array position from 1.
     */
    private static Job addJobLocation(Job job, JSONObject jobj) {
        Object oMap = jobj.opt("jobLocation");
        if (oMap == null) return job;

        JSONArray arrJobLocation = null;
        if (oMap instanceof JSONArray) {
            arrJobLocation = (JSONArray) oMap;
        } else if (oMap instanceof JSONObject) {
            arrJobLocation = new JSONArray();
            arrJobLocation.put(oMap);
        } else {
            arrJobLocation = new JSONArray();
        }

        String location = null;
        StringBuilder sb = new StringBuilder();
        // A jobLocation that is neither an array nor an object gives an empty array, so this
        // loop reads no entries.
        for (int i = 0; i < arrJobLocation.length(); i++) {
            JSONObject jobLocationObj = arrJobLocation.optJSONObject(i);
            if (jobLocationObj == null) continue;
            JSONObject addressObj = jobLocationObj.optJSONObject("address");
            if (addressObj !=null) {
                StringBuilder addressSB = new StringBuilder();
                for (String key: ARR_ADDRESS) {
                    Object oAddr = addressObj.opt(key);
                    if (oAddr == null) continue;

                    String s;
                    if (oAddr instanceof JSONObject) {
                        s = ((JSONObject) oAddr).optString("name");
                    } else {
                        s = oAddr.toString();
                    }
                    // Skips empty values, "null", "-" and values that are JSON object text.
                    if (s.isEmpty() || "null".equals(s) || "-".equals(s)|| s.startsWith("{")) continue;
                    // The substring check drops repeats, such as a region equal to the locality
                    // already added; it runs before the trailing comma is trimmed.
                    if (addressSB.indexOf(s) >= 0) continue;
                    if (s.endsWith(",")) s = s.substring(0, s.length() - 1).trim();
                    if (addressSB.length() > 0) addressSB.append(", ");

                    addressSB.append(s);
                }
                location = addressSB.toString();

                if (sb.length() > 0) sb.append("; ");
                sb.append(location);
            }

            // location keeps the last address built, so an entry with geo data but no address
            // reuses the previous entry's location.
            if (location == null) continue;
            JSONObject geoObj = jobLocationObj.optJSONObject("geo");
            if (geoObj == null) continue;

            String lat = geoObj.optString("latitude");
            String lng = geoObj.optString("longitude");

            if (!lat.isEmpty() && !lng.isEmpty()) {
                // Numbering follows array positions, so skipped entries leave gaps such as loc1
                // and loc3.
                int idx = i + 1;
                job.setValue("loc" + idx, location);
                job.setValue("lat" + idx, lat);
                job.setValue("lng" + idx, lng);
            }
        }
        String loc = job.getValue("location");
        String sbStr = sb.toString();
        // An existing location is replaced only when the joined addresses are longer.
        if (loc == null || loc.length() < sbStr.length()) {
            job.setValue("location", sbStr);
        }
        return job;
    }
}
