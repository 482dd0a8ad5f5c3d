/*
 * Searches a job board for Pakistan over plain GET requests and turns each listed job into a Job.
 * readResponse fetches up to four result pages in a row and gathers their items through
 * addDataToJob. It sets the total to the number collected and then slices out the requested page.
 * addDataToJob also stores a detail URL, which loadAdditive later fetches to fill in company,
 * experience and a fuller HTML description. That second step depends on addDataToJob having run
 * first.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.JsonHelp;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MustakbilPk extends SourceJSON {

    /**
     * Maps generic search keys to this source's parameter names and employment types to numeric
     * type ids. Temporary and contract share the same id.
     */
    private static final Map<String, String> mapKeys = new HashMap<>();

    static {
        // keys
        mapKeys.put("query", "keywords");
        mapKeys.put("location", "city");
        mapKeys.put("employment", "typeId");
        mapKeys.put("fulltime", "1");
        mapKeys.put("internship", "2");
        mapKeys.put("parttime", "3");
        mapKeys.put("seasonal", "5");
        mapKeys.put("temporary", "6");
        mapKeys.put("contract", "6");
        mapKeys.put("experience", "experienceLevelId");
        mapKeys.put("salary", "salaryMin");
        mapKeys.put("salaryMax", "salaryMax");
    }

    public MustakbilPk() {

        urlSearch = "https://www.mustakbil.net/ws/jobs/search/?countryId=162";
        urlDetails = "https://www.mustakbil.net/ws/jobs/job/";
        name = "Mustakbil PK";
        homeCountry = "pk";

        priority = 3;
        zoom = 6;
        origPageResults = 100;

        host = "https://www.mustakbil.com";

        logoid = R.drawable.logo_mustakbil_pk;
        flagid = R.drawable.flag_pk;
        testLocation = "Karachi";

        // There is no total field and no inner wrapper object. Items sit directly under "list",
        // and the total is computed in readResponse.
        keyTotal = null;
        keyInner = null;
        keyItems = "list";
    }


    /**
     * Pages are numbered from 1 and appended to the URL, so the fixed countryId parameter always
     * stays in the query string.
     */
    @Override
    public Response readResponse(Map<String, String> params) {
        Response res = new Response(0);
        String apiCall = buildRequestUrl(params, "UTF-8");
        // to get more than 20 results, fetch following pages (up to 4) as long as the last call had the max (20) number of results
        String apiCallPaged, data;
        JSONArray jsonArr;
        JSONObject item;
        int cnt = 20;
        // The loop continues only while the previous page came back full, at 20 items. If pages
        // return 20, 20 and 7 items, three requests are made and 47 jobs are collected. At most 80
        // jobs are collected in total.
        for (int i = 1; i < 5 && cnt==20; i++) {
            apiCallPaged = apiCall + "&page=" + i;
            data = UrlContent.getInstance().readContent(apiCallPaged);
            // An empty reply leaves cnt unchanged, so the loop goes on to the next page and does
            // not stop.
            if (data == null || data.isEmpty()) continue;

            try {
                jsonArr = JsonHelp.getDeepJSONArray(new JSONObject(data), keyItems);
                if (jsonArr != null) {
                    cnt = jsonArr.length();
                    for (int j = 0; j < cnt; j++) {
                        item = jsonArr.getJSONObject(j);
                        res.addItem(addDataToJob(new Job(), item));
                    }
                } else {
                    // A reply without the item array counts as an empty page and ends the loop.
                    cnt = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The total is the number of jobs actually collected, not a server figure, so paging in
        // the app never goes beyond what was fetched.
        res.setTotalItems(res.getItemlist().size());
        return res.filter(getStart(params.get("position")), showPageResults);
    }

    /**
     * Builds one Job from a list item. The detail-page fields are added later by loadAdditive,
     * using the detail_url that this method stores.
     */
    @Override
    protected Job addDataToJob(Job job, JSONObject jo) throws JSONException {
        setAttribute(job, jo, "jobkey", "id");
        setAttribute(job, jo, "title");
        setAttribute(job, jo, "employment", "type");
        setAttribute(job, jo, "experience", "experienceLevel");
        // for detail page overview see loadAdditive

        String salary = jo.optString("salaryMin");
        // Salary is formatted as min, then "-max" when a different max exists, then the currency.
        // For example, 50000 and 80000 with currency PKR give "50000-80000 PKR". An equal max
        // gives only "50000", and an empty min stores an empty salary.
        if (!salary.isEmpty()) {
            String max = jo.optString("salaryMax");
            if (!max.isEmpty() && !max.equals(salary)) salary += "-" + max;
            String curr = jo.optString("currency");
            if (!curr.isEmpty()) salary += " " + curr;
        }
        job.setValue("salary", salary);

        setAttribute(job, jo, "overview", "description");
        setAttribute(job, jo, "html_desc", "description");
        setAttribute(job, jo, "age", "postedOn");
        setAttribute(job, jo, "company", "company");

        // Cities arrive comma-separated. For cities "Karachi,Lahore" and country "Pakistan",
        // location becomes "Karachi,Lahore, Pakistan", loc1 becomes "Karachi, Pakistan" and loc2
        // becomes "Lahore, Pakistan".
        String citiesStr = jo.optString("cities");
        if (citiesStr != null) {
            String[] cities = citiesStr.split(",");
            int cnt = cities.length;
            String country = jo.optString("country");
            String loc = country != null ? citiesStr + ", " + country : citiesStr;
            job.setValue("location", loc);
            for (int i = 0; i < cnt; i++) {
                loc = cities[i] + (country == null ? "" : ", " + country);
                job.setValue("loc" + (i+1), loc);
            }
        }

        // The detail URL is the API job path plus the job key. Removing "ws/" turns it into the
        // public page URL, and "/apply" is appended to that page URL to make the apply link.
        String url = urlDetails + job.getValue("jobkey");
        job.setValue("detail_url", url);
        url = url.replace("ws/", "");
        job.setValue("original_url", url);
        job.setValue("apply", url + "/apply");

        String logoUrl = jo.optString("logo");
        // The literal text "null" is treated as having no logo. A relative logo path is prefixed
        // with the image host.
        if (logoUrl != null && !logoUrl.isEmpty() && !"null".equals(logoUrl)) {
            url = !logoUrl.startsWith("http") ? "https://s.mustakbil.com" + logoUrl : logoUrl;
            job.setValue("image", url);
        }

        return job;
    }

    /**
     * Calls the detail endpoint saved by addDataToJob and overwrites company and experience with
     * the detail values.
     */
    @Override
    public Job loadAdditive(Job job) {
        String url = job.getValue("detail_url");
        if (url != null) {
            String content = UrlContent.getInstance().readContent(url);
            if (content != null && !content.isEmpty()) {
                try {
                    JSONObject jo = new JSONObject(content);
                    setAttribute(job, jo, "company", "company");
                    setAttribute(job, jo, "experience", "experienceLevel");

                    // Description, required skills and company info are concatenated with no
                    // separator, and any that are empty are skipped. The result replaces
                    // html_desc.
                    String desc = jo.optString("description");
                    String skills = jo.optString("requiredSkills");
                    String aboutComp = jo.optString("companyAbout");
                    StringBuilder sb = new StringBuilder();
                    if (!desc.isEmpty()) sb.append(desc);
                    if (!skills.isEmpty()) sb.append(skills);
                    if (!aboutComp.isEmpty()) sb.append(aboutComp);

                    job.setValue("html_desc", sb.toString());
                } catch (JSONException e) {
                }
            }
        }
        // Map enrichment runs even when the detail request failed, using whatever loc entries the
        // job already has.
        Maps.getInstance().enrichMapDataWithLocList(job);
        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

    @Override
    protected int getTotalResults(JSONObject jsonRoot) {
        // no total results - return requested page size
        return 100;
    }

}
