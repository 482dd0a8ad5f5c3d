/*
 * Queries the SuperJob vacancies JSON API and converts each returned vacancy object into a Job.
 * The country constructor builds the API URL from the key and page size, and buildRequestUrl adds
 * the default town and a zero-based page index. readResponse relies on SourceJSON, configured
 * through keyTotal and keyItems, and then trims the result to the shown page. addDataToJob, an
 * override for SourceJSON, maps one vacancy object onto a Job, and loadAdditive later attaches map
 * data from its single location string.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuperJob extends SourceJSON {

    /**
     * The key is placed in the URL path by the country constructor, not sent as a query parameter.
     */
    private static final String API_KEY = "YOUR_SUPERJOB_API_KEY";

    /**
     * Holds the single Russian instance, built when the class loads.
     */
    private static final List<Source> listSuperJobSources = new ArrayList<>();

    private static final Map<String, String> mapKeys = new HashMap<>();


    static {
        // The third argument is stored as area and sent as the c parameter whenever no location is
        // given.
        listSuperJobSources.add(new SuperJob(R.drawable.flag_ru, "ru", 1, "Москва"));

        mapKeys.put("query", "keyword");
        mapKeys.put("location", "town");
        mapKeys.put("salary", "payment_from");
        mapKeys.put("salaryMax", "payment_to");
        mapKeys.put("employment", "type_of_work");    //  6 - полная занятость  10 - частичная занятость  7 - временное и сезонное
        mapKeys.put("fulltime", "6");
        mapKeys.put("parttime", "10");
        mapKeys.put("temporary", "7");
        mapKeys.put("seasonal", "9");
        // contract shares code 7 with temporary, so both options send the same type_of_work value.
        mapKeys.put("contract", "7");
        mapKeys.put("experience", "experience");
        mapKeys.put("orderby", "order_field");
        mapKeys.put("date", "date");
        mapKeys.put("orderby_salary", "payment");
    }

    public static List<Source> getSourceList() {
        return listSuperJobSources;
    }

    private int area; // superjob specific

    /**
     * origPageResults must be set here because the country constructor calls this() and then reads
     * it into the count parameter.
     */
    protected SuperJob() {
        logoid = R.drawable.logo_superjob;
        group = "SuperJob";
        priority = 3;
        zoom = 14;
        origPageResults = 30;
        host = "https://www.superjob.ru";
        keyTotal = "total";
        keyItems = "objects";
        testQuery = "менеджер по продажам";
    }

    // area: SuperJob town id, e.g. 1 Москва
    protected SuperJob(int flagid, String homeCountry, int area, String testLocation) {
        this();
        urlSearch = "https://api.superjob.ru/2.0/" + API_KEY + "/vacancies/?count=" + origPageResults;
        this.flagid = flagid;
        this.homeCountry = homeCountry;
        this.area = area;
        name = "SuperJob " + homeCountry;
        this.testLocation = testLocation;
    }

    @Override
    protected String buildRequestUrl(Map<String, String> params, String encoding) {
        StringBuilder sb = new StringBuilder(super.buildRequestUrl(params, encoding));


        // Only an absent or empty location adds the default town; with area 1 this appends "&c=1".
        String location = params.get("location");     // without location search in the default area
        if (location == null || location.isEmpty()) {
            sb.append("&c=").append(area);
        }

        String strPos = params.get("position");
        if (strPos == null) {strPos = "0";}
        // The API page index is zero-based, so the value from getOrigPage is reduced by one; a
        // missing position is treated as "0".
        int start = getOrigPage(strPos) - 1;
        sb.append("&page=").append(start);

        return sb.toString();
    }

    @Override
    public Response readResponse(Map<String, String> params) {
        // A null from the parent passes through; otherwise the offset from getStart and
        // showPageResults go to Response.filter.
        Response response = super.readResponse(params);
        if (response == null) {return null;}
        int start = getStart(params.get("position"));
        return response.filter(start, showPageResults);
    }

    @Override
    protected Job addDataToJob(Job job, JSONObject item) throws JSONException {
        // These three text fields are joined with no separator, and empty values and the literal
        // "null" are skipped, so work "A" and compensation "B" give "AB".
        final String[] toConcatenate = {"work", "candidat", "compensation"};

        setAttribute(job, item, "jobkey", "id_client");
        setAttribute(job, item, "title", "profession");
        setAttribute(job, item, "company", "firm_name");
        setAttribute(job, item, "original_url", "link");
        setAttribute(job, item, "detail_url", "link");
        setAttribute(job, item, "thumbnail", "client_logo");

        // date_published is read as a number (0 when absent) and formatted by
        // Helps.formatDatetime.
        String strDate = Helps.formatDatetime(item.optLong("date_published"));
        job.setValue("age", strDate);

        StringBuilder sbOverview = new StringBuilder();

        for (int i = 0; i < 3; i++) {
            String data = item.optString(toConcatenate[i]);
            if (!data.isEmpty() && !"null".equals(data)) {sbOverview.append(data);}
        }

        String overview = sbOverview.toString();
        job.setValue("overview", overview);
        job.setValue("html_desc", overview.replace("\n", "<br>"));

        // salary
        sbOverview.setLength(0);
        Long salary_from;
        Long salary_to;

        // optLong gives 0 when payment is absent, so the range fields are used whenever payment is
        // not positive. For example, payment 0, payment_from 50000, payment_to 70000 and currency
        // "rub" give "50000-70000 rub"; payment 60000 gives "60000 rub" and ignores the range; a
        // non-positive start leaves salary empty.
        Long salary = item.optLong("payment");
        if (salary == null || salary < 1) {
            salary_from = item.optLong("payment_from");
            salary_to = item.optLong("payment_to");
        } else {
            salary_from = salary;
            salary_to = null;
        }
        if (salary_from != null && salary_from > 0) {
            sbOverview.append(salary_from);
            if (salary_to != null && salary_to > 0) {sbOverview.append("-").append(salary_to);}
            String currency = item.optString("currency");
            if (!currency.isEmpty()) {sbOverview.append(" ").append(currency);}
        }
        job.setValue("salary", sbOverview.toString());

        // location
        String location = item.optString("address");
        // Zoom follows how precise the location is: 8 for the town alone, 14 once an address is
        // present, and 12 when a metro station is appended, which overrides 14.
        job.setValue("zoom", "8");
        JSONObject objTown = item.optJSONObject("town");
        if (objTown != null) {
            String town = objTown.optString("title");
            // An empty or "null" address falls back to the town title; otherwise the town is
            // prefixed unless the address already contains it, so town "Москва" and address
            // "Тверская 1" give "Москва, Тверская 1".
            if (location.isEmpty() || "null".equals(location)) {
                location = town;
            } else {
                if (!location.contains(town)) {
                    location = town + ", " + location;
                }
                job.setValue("zoom", "14");
            }
        }

        JSONArray arrMetro = item.optJSONArray("metro");
        if (arrMetro != null && arrMetro.length() > 0) {
            // Only the first metro entry is used; getJSONObject and getString throw JSONException
            // if it is not an object or has no title, and addDataToJob passes that exception on.
            JSONObject jsonMetro = arrMetro.getJSONObject(0);
            String metro = jsonMetro.getString("title");
            if (!metro.isEmpty() && !"null".equals(metro)) {
                location = location + " (м. " + metro + ")";
                job.setValue("zoom", "12");
            }
        }

        job.setValue("location", location);

        // some additional info
        setTitleAttribute(job, item, "education", "education");
        setTitleAttribute(job, item, "experience", "experience");
        setTitleAttribute(job, item, "employment", "type_of_work");
        String id = item.optString("id");
        // The apply link uses the vacancy id, not id_client, which became jobkey, and it is set
        // only when id is present.
        if (!id.isEmpty()) {job.setValue("apply", "https://spb.superjob.ru/resume/create/?vac_id=" + id);}


        return job;
    }

    @Override
    public Job loadAdditive(Job job) {
        Maps.getInstance().enrichMapDataWithOneLoc(job);
        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

    /**
     * Copies the title of a nested object such as experience; when that object is missing, the
     * attribute is left unset.
     */
    private void setTitleAttribute(Job job, JSONObject response, String attributeName, String resObjectName) {
        JSONObject resObject = response.optJSONObject(resObjectName);
        if (resObject != null) {
            job.setValue(attributeName, resObject.optString("title"));
        }
    }
}
