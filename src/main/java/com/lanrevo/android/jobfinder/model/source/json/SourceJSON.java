/*
 * Base class for sources whose search results arrive as JSON. readResponse fetches the body
 * through the subclass's readContent and finds the item array from the keyInner, keyItems and
 * keyTotal fields the subclass sets. It hands each array element to the subclass's addDataToJob to
 * build a Job. The setAttribute helpers copy one value, found by key or path through JsonHelp,
 * into a named Job field, and getTotalResults reads the reported hit count.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.JsonHelp;
import com.lanrevo.android.jobfinder.model.source.Source;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SourceJSON extends Source {

    @Override
    public Response readResponse(Map<String, String> srvData) {
        JSONArray ja = null;
        Response response = null;
        String content = readContent(srvData);
        // Only objects and arrays are parsed; an HTML page gives a null response.
        if (content != null && (content.startsWith("{") || content.startsWith("["))) {
            int totalResults = 0;
            try {
                // When there is neither an inner key nor an items key, the whole body is parsed as
                // an array; otherwise as an object.
                if (keyInner == null && keyItems == null) {
                    ja = new JSONArray(content);
                } else {
                    JSONObject root = new JSONObject(content);

                    String errmsg = root.optString("exception");
                    if (!errmsg.isEmpty()) {
                        System.out.println("---exception: " + errmsg);
                    }
                    JSONObject errors = root.optJSONObject("errors");
                    if (errors != null) {
                        System.out.println("---errors: " + errors.optString("type"));
                    }
                    if (keyInner != null) {
                        root = JsonHelp.getDeepJSONObject(root, keyInner);
                    }
                    totalResults = getTotalResults(root);
                    if (root != null) {
                        ja = JsonHelp.getDeepJSONArray(root, keyItems);
                    }
                }
                response = new Response(totalResults);
            } catch (Exception e) {
                e.printStackTrace();
                return response;
            }
            if (ja == null) {
                return response;
            }
            try {
                // When the source reports no total, or a value parseInt rejects such as "1,234",
                // the total is the array length, so 12 entries give 12.
                if (totalResults == 0) {
                    response.setTotalItems(ja.length());
                }
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject data = ja.getJSONObject(i);
                    // If the subclass returns null, that entry is dropped.
                    Job job = addDataToJob(new Job(), data);
                    if (job != null) {
                        response.addItem(job);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    protected abstract Job addDataToJob(Job job, JSONObject data) throws JSONException;

    public void setAttribute(Job job, JSONObject data, String attribute) throws JSONException {
        setAttribute(job, data, attribute, attribute);
    }

    public void setAttribute(Job job, JSONObject data, String attribute, String path) throws JSONException {
        String value = JsonHelp.getAttribute(data, path);
        job.setValue(attribute, value);
    }

    public void setAttribute(Job job, JSONArray da, String attribute) {
        String value = JsonHelp.getAttribute(da);
        job.setValue(attribute, value);
    }

    /**
     * Reads keyTotal through JsonHelp and parses it as an int. A missing, empty or unparsable
     * value, or any exception on the way, gives 0.
     */
    protected int getTotalResults(JSONObject root) {
        int totalResults = 0;
        try {
            String val = JsonHelp.getAttribute(root, keyTotal);
            if (val != null && !val.isEmpty()) {
                totalResults = Integer.parseInt(val);
            }
        } catch (Exception e) {
        } // never mind
        return totalResults;
    }

}
