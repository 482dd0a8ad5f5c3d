/*
 * Adapts a job-search source whose endpoint takes its filters as a URL-encoded JSON object and
 * returns each vacancy as a positional JSON array. The constructor sets the endpoint template,
 * page size and key paths for the inherited helpers. buildRequestUrl turns the app's search
 * parameters into a request URL. readResponse parses the reply into a Response of Jobs through the
 * private array-based addDataToJob, and loadAdditive later reads one vacancy page to fill in more
 * fields. Two static maps, shared by every instance, translate the app's keys and age values into
 * the source's names.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.JsonHelp;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrudVsemRu extends SourceJSON {

    /**
     * Translates app parameter names and sort values into the source's names, for example orderby
     * to orderColumn and date to PUBLISH_DATE_DESC; getKeysMap hands out this same static
     * instance.
     */
    private static final Map<String, String> mapKeys = new HashMap<>();

    /**
     * Maps a day count to a publish-date bucket, so "7" becomes EXP_2; a missing age is turned
     * into "" before lookup and so picks up the entry stored under the empty key.
     */
    private static final Map<String, String> mapAge = new HashMap<>();

    static {
        mapKeys.put("query", "title"); //{"title":["Главный бухгалтер"],"tit..
        mapKeys.put("location_id", "regionCode"); //{..,:["7700000000000"],..
        mapKeys.put("age", "publishDateTime");
        mapKeys.put("orderby", "orderColumn");
        mapKeys.put("relevance", "RELEVANCE_DESC");
        mapKeys.put("date", "PUBLISH_DATE_DESC");
        mapKeys.put("orderby_salary", "SALARY_DESC");

        mapAge.put("1", "EXP_0");
        mapAge.put("3", "EXP_1");
        mapAge.put("7", "EXP_2");
        mapAge.put("15", "EXP_3");
        mapAge.put("", "EXP_MAX");
    }

    public TrudVsemRu() {
        origPageResults = 24;
        // FFF is a placeholder that buildRequestUrl replaces with the encoded filter JSON; the
        // page size is fixed at origPageResults, 24.
        urlSearch = "https://redesign.trudvsem.ru/iblocks/_catalog/flat_filter_prr_search_vacancies/data?filter=FFF&pageSize=" + origPageResults;
        logoid = R.drawable.logo_trudvsem_ru;
        flagid = R.drawable.flag_ru;
        name = "TrudVsem.ru";
        homeCountry = "ru";
        zoom = 12;
        priority = 3;
        host = "https://trudvsem.ru/";

        searchFragmentLayouts = searchFragmentSpinnerLayouts;
        // These paths tell readResponse where to look: the "result" object, the total at
        // paging.total inside it, and the item arrays under data.
        keyInner = "result";
        keyTotal = "paging.total";
        keyItems = "data";

        testQuery = "Главный бухгалтер";
        testLocation = "7700000000000";
    }

    @Override
    protected String buildRequestUrl(Map<String, String> searchParams, String encoding) {
        // The builder starts as "{", so a length above 1 means a field was already written and the
        // next one needs a leading comma.
        StringBuilder sb = new StringBuilder("{");
        String query = searchParams.get("query");
        if (query != null && !query.isEmpty()) {
            // escape the query so it stays a single JSON string value
            String escapedQuery = query.replace("\\", "\\\\").replace("\"", "\\\"");
            sb.append("\"title\":[\"").append(escapedQuery).append("\"]");
        }
        String location_id = searchParams.get("location_id");
        if (location_id != null && !location_id.isEmpty()) {
            if (sb.length() > 1) {
                sb.append(",");
            }
            sb.append("\"regionCode\":[\"").append(location_id).append("\"]");
        }
        String days = searchParams.get("age");
        days = days == null ? "" : days;
        // Age values missing from mapAge give null here and add no date filter; "3" becomes EXP_1.
        days = mapAge.get(days);
        if (days != null && !days.isEmpty()) {
            if (sb.length() > 1) {
                sb.append(",");
            }
            sb.append("\"publishDateTime\":[\"").append(days).append("\"]");
        }
        // titleType is appended on every request, after whatever filters were written.
        sb.append(",\"titleType\":[\"VACANCY_NAME\"]}");
        String paramJson = sb.toString();
        try {
            // UTF-8 is a charset every Java platform must support, so this catch does not run in
            // practice and paramJson is always encoded.
            paramJson = URLEncoder.encode(paramJson, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        // For the test query and location the filter is {"title":["Главный
        // бухгалтер"],"regionCode":["7700000000000"],"titleType":["VACANCY_NAME"]}, which is
        // encoded and put where FFF stood.
        StringBuilder urlBuilder = new StringBuilder(urlSearch.replace("FFF", paramJson));

        String orderKey = searchParams.get("orderby");
        if (orderKey != null && !orderKey.isEmpty()) {
            // The app's sort value is mapped through mapKeys; a value with no mapping adds no
            // orderColumn parameter.
            orderKey = mapKeys.get(orderKey);
            if (orderKey != null) {
                urlBuilder.append("&orderColumn=").append(orderKey);
            }
        }

        // One is subtracted from the page that getOrigPage returns, so a page number of 1 is sent
        // as page=0.
        int spageNum = getOrigPage(searchParams.get("position")) - 1;
        urlBuilder.append("&page=").append(spageNum);

        return urlBuilder.toString();
    }

    @Override
    public Response readResponse(Map<String, String> searchQueryData) {

        Response response = null;
        String jsonString = readContent(searchQueryData);
        if (jsonString != null && !jsonString.isEmpty()) {
            try {
                JSONObject jRes = new JSONObject(jsonString).optJSONObject(keyInner);
                int total = getTotalResults(jRes);
                JSONArray jData = JsonHelp.getDeepJSONArray(jRes, keyItems);
                response = new Response(total);

                if (jData != null) {
                    // When the source reports a total of 0, the number of items actually received
                    // is used as the total instead.
                    if (total == 0) response.setTotalItems(jData.length());
                    for (int i = 0; i < jData.length(); i++) {
                        // getJSONArray throws if an item is not an array; the catch below ends the
                        // loop, but the items already added are kept and still returned.
                        Job job = addDataToJob(jData.getJSONArray(i));
                        if (job != null) response.addItem(job);
                    }
                }
            } catch (Exception jse) {
                jse.printStackTrace();
            }
        }
        if (response == null) return null;

        // Only the slice that starts at the position given by getStart and is getShowPageResults
        // items long is returned.
        return response.filter(getStart(searchQueryData.get("position")), getShowPageResults());
    }

    /**
     * Items arrive as arrays rather than objects, so they are handled by the private overload
     * below and this variant gives null.
     */
    @Override
    protected Job addDataToJob(Job job, JSONObject jObject) {
        return null;
    }

    /**
     * Reads fields by fixed index: 0 is the vacancy id and 2 is the other URL segment; others give
     * title, company, tags, salary, location and coordinates.
     */
    private Job addDataToJob(JSONArray jArray) {
        Job job = null;

        // An English locale keeps the formatted date in ASCII digits whatever the device locale
        // is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        String val = jArray.optString(0);
        // optString returns the text "null" for a JSON null, so that text is treated the same as a
        // missing id and the item is skipped.
        if (val.isEmpty() || "null".equals(val)) return null;
        job = new Job();
        job.setValue("jobkey", val);

        String v = jArray.optString(2);
        if (v.isEmpty() || "null".equals(v)) return null;
        job.setValue("original_url", host + "vacancy/card/" + v + "/" + val);

        job.setValue("title", jArray.optString(1));
        job.setValue("company", jArray.optString(3));
        job.setValue("tags", jArray.optString(13));
        job.setValue("salary", jArray.optString(21));
        job.setValue("salaryMax", jArray.optString(22));
        job.setValue("location", jArray.optString(25));
        // loc1 keeps the location as listed, while location may later be replaced by loadAdditive
        // with the address from the vacancy page.
        job.setValue("loc1", jArray.optString(25));
        job.setValue("lat1", jArray.optString(33));
        job.setValue("lng1", jArray.optString(34));

        long age = jArray.optLong(22);
        if (age > 0) {
            job.setValue("age", sdf.format(new Date(age * 1000)));
        }
        return job;
    }

    @Override
    public Job loadAdditive(Job job) {
        // original_url is set only for jobs built by addDataToJob, so jobs without it are returned
        // unchanged.
        String url = job.getValue("original_url");
        if (url != null) {
            String content = UrlContent.getInstance().readContent(url);
            if (content != null && !content.isEmpty()) {

                addFromJobPosting(job, content);

                // Takes the block after the label ending in ">B" and reads its value attribute;
                // getSubstring may give null at either step.
                String add = Helps.getSubstring(content, ">B</label>", "</div>");
                if (add != null) {
                    add = Helps.getSubstring(add, "value=\"", "\"");
                    String a = job.getValue("location");
                    // The page address replaces the current location only when none exists or the
                    // page text is longer; "Москва" (6 characters) gives way to a fuller street
                    // address.
                    if (a == null || (add != null && a.length() < add.length())) {
                        job.setValue("location", add);
                    }
                }
                // Runs only when the page content was read, after any change to the location.
                Maps.getInstance().enrichMapDataWithOneLoc(job);
            }
        }
        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

    @Override
    protected void buildLocationMapAndList() {
        List<String> list = new ArrayList<>();
        // Each entry is "code/name"; this first one splits into an empty code and a single-space
        // name.
        list.add("/ ");
        list.add("7700000000000/г. Москва");
        list.add("7800000000000/г. Санкт-Петербург");
        list.add("9900000000000/г. Байконур");
        list.add("2200000000000/Алтайский край");
        list.add("2800000000000/Амурская область");
        list.add("2900000000000/Архангельская область");
        list.add("3000000000000/Астраханская область");
        list.add("3100000000000/Белгородская область");
        list.add("3200000000000/Брянская область");
        list.add("3300000000000/Владимирская область");
        list.add("3400000000000/Волгоградская область");
        list.add("3500000000000/Вологодская область");
        list.add("3600000000000/Воронежская область");
        list.add("7900000000000/Еврейская автономная область");
        list.add("7500000000000/Забайкальский край");
        list.add("3700000000000/Ивановская область");
        list.add("3800000000000/Иркутская область");
        list.add("700000000000/Кабардино-Балкарская Республика");
        list.add("3900000000000/Калининградская область");
        list.add("4000000000000/Калужская область");
        list.add("4100000000000/Камчатский край");
        list.add("900000000000/Карачаево-Черкесская Республика");
        list.add("4200000000000/Кемеровская область");
        list.add("4300000000000/Кировская область");
        list.add("4400000000000/Костромская область");
        list.add("2300000000000/Краснодарский край");
        list.add("2400000000000/Красноярский край");
        list.add("4500000000000/Курганская область");
        list.add("4600000000000/Курская область");
        list.add("4700000000000/Ленинградская область");
        list.add("4800000000000/Липецкая область");
        list.add("4900000000000/Магаданская область");
        list.add("5000000000000/Московская область");
        list.add("5100000000000/Мурманская область");
        list.add("8300000000000/Ненецкий автономный округ");
        list.add("5200000000000/Нижегородская область");
        list.add("5300000000000/Новгородская область");
        list.add("5400000000000/Новосибирская область");
        list.add("5500000000000/Омская область");
        list.add("5600000000000/Оренбургская область");
        list.add("5700000000000/Орловская область");
        list.add("5800000000000/Пензенская область");
        list.add("5900000000000/Пермский край");
        list.add("2500000000000/Приморский край");
        list.add("6000000000000/Псковская область");
        list.add("100000000000/Республика Адыгея");
        list.add("400000000000/Республика Алтай");
        list.add("200000000000/Республика Башкортостан");
        list.add("300000000000/Республика Бурятия");
        list.add("500000000000/Республика Дагестан");
        list.add("600000000000/Республика Ингушетия");
        list.add("800000000000/Республика Калмыкия");
        list.add("1000000000000/Республика Карелия");
        list.add("1100000000000/Республика Коми");
        list.add("1200000000000/Республика Марий Эл");
        list.add("1300000000000/Республика Мордовия");
        list.add("1400000000000/Республика Саха (Якутия)");
        list.add("1500000000000/Республика Северная Осетия-Алания");
        list.add("1600000000000/Республика Татарстан");
        list.add("1700000000000/Республика Тыва");
        list.add("1900000000000/Республика Хакасия");
        list.add("6100000000000/Ростовская область");
        list.add("6200000000000/Рязанская область");
        list.add("6300000000000/Самарская область");
        list.add("6400000000000/Саратовская область");
        list.add("6500000000000/Сахалинская область");
        list.add("6600000000000/Свердловская область");
        list.add("6700000000000/Смоленская область");
        list.add("2600000000000/Ставропольский край");
        list.add("6800000000000/Тамбовская область");
        list.add("6900000000000/Тверская область");
        list.add("7000000000000/Томская область");
        list.add("7100000000000/Тульская область");
        list.add("7200000000000/Тюменская область");
        list.add("1800000000000/Удмуртская Республика");
        list.add("7300000000000/Ульяновская область");
        list.add("2700000000000/Хабаровский край");
        list.add("8600000000000/Ханты-Мансийский автономный округ - Югра");
        list.add("7400000000000/Челябинская область");
        list.add("2000000000000/Чеченская Республика");
        list.add("2100000000000/Чувашская Республика");
        list.add("8700000000000/Чукотский автономный округ");
        list.add("8900000000000/Ямало-Ненецкий автономный округ");
        list.add("7600000000000/Ярославская область");

        // The array keeps the list order exactly as written above.
        sortedLocationsList = list.toArray(new String[list.size()]);

        // Cleared first so that calling this again does not keep entries from an earlier build.
        mapLocation.clear();
        for (String line : list) {
            // No name contains "/", so every split gives exactly two cells: the code and the name.
            String[] cells = line.split("/");
            mapLocation.put(cells[0], cells[1]);
        }
    }
}
