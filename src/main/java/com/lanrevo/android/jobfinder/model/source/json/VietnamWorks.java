/*
 * Sends a job search to a JSON API as a hand-built POST body and turns the "jobs" array inside the
 * reply's "data" object into Job entries. readResponse builds the body with getSearchPostParams,
 * posts it with the headers in the static mapHeader, and hands each item to addDataToJob.
 * addDataToJob turns numeric location ids into names through the map filled by
 * buildLocationMapAndList. loadAdditive runs later for one job: it fetches the job's detail page
 * to add JSON-LD posting data, an HTML description and an apply link.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Source VietnamWorks
 * <br><br>
 *
 * HOST URL: https://www.vietnamworks.com <br>
 * SEARCH URL: https://api.vietnamworks.com/jobs/search (POST, JSON body) <br>
 */
public class VietnamWorks extends SourceJSON {

    /**
     * Maps the app's search parameter names to this API's field names; getKeysMap returns it.
     */
    final private static Map<String, String> mapKeys = new HashMap<String, String>();
    /**
     * Request headers shared by all instances; readResponse overwrites Content-Length on each
     * call, so the map holds the length of the most recent body.
     */
    final private static Map<String, String> mapHeader = new HashMap<String, String>();
    final private static String API_KEY = "YOUR_API_KEY";

    static{
        mapKeys.put("query", "job_title");
        mapKeys.put("location_id", "job_location");
        mapKeys.put("salary", "job_salary");
        // The API key is sent in the CONTENT-MD5 header.
        mapHeader.put("CONTENT-MD5", API_KEY);
        mapHeader.put("Content-Type", "application/json");
    }

    public VietnamWorks() {
        super();
        urlSearch = "https://api.vietnamworks.com/jobs/search";
        logoid = R.drawable.logo_vietnamworks;
        flagid = R.drawable.flag_vn;
        name = "VietnamWorks";
        homeCountry =  "vn";
        zoom = 12;
        priority = 3;
        origPageResults = 30;
        host = "https://www.vietnamworks.com/";
        testLocation = "Hanoi";
        testQuery = "Yêu Cầu";

        // With these keys, the total is read from data.total and the items from data.jobs.
        keyInner = "data";
        keyTotal = "total";
        keyItems = "jobs";

        searchFragmentLayouts = searchFragmentSpinnerLayouts;
    }

    /**
     * Returns null when the POST gives a null or empty body, or when parsing fails before the
     * Response is created. If an item fails to parse later, the error is printed and the items
     * added so far are still returned.
     */
    @Override
    public Response readResponse(Map<String, String> params) {

        final String query = getSearchPostParams(params);
        // The length is the body's character count.
        mapHeader.put("Content-Length", String.valueOf( query.length() ));
        String postdata = UrlContent.getInstance().readContentFromPostJson(urlSearch, query, mapHeader);
        Response response = null;

        if( postdata!=null && postdata.isEmpty() == false){
            int totalItems = 0;
            JSONArray jlist = null;
            try {
                JSONObject json = new JSONObject(postdata);
                JSONObject jdata = keyInner==null? json : json.optJSONObject(keyInner);
                totalItems = jdata.optInt(keyTotal);
                // The jobs array is read only when the total is positive, so a total of 0 gives an
                // empty Response with no items.
                if(totalItems > 0 && jdata != null){
                    jlist = jdata.getJSONArray(keyItems);
                }
                response = new Response(totalItems);
                if( jlist!=null ){
                    for(int i=0; i<jlist.length(); i++){
                        final JSONObject jitem = jlist.getJSONObject(i);
                        Job item = new Job();
                        addDataToJob(item, jitem);
                        response.addItem(item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if( response == null){
            return null;
        }
        // The API returns pages of origPageResults (30) items; filter keeps getShowPageResults()
        // of them from the offset getStart derives from position.
        final int start = getStart(params.get("position"));
        return response.filter(start, getShowPageResults());
    }

    /**
     * Copies fixed fields by name, then derives salary, location and tags from raw fields.
     */
    @Override
    protected Job addDataToJob(Job job, JSONObject jitem) throws JSONException {
        setAttribute(job, jitem, "jobkey", "job_id");
        setAttribute(job, jitem, "title", "job_title");
        setAttribute(job, jitem, "company", "job_company");
        setAttribute(job, jitem, "age", "posted_date");
        setAttribute(job, jitem, "original_url", "job_detail_url");
        setAttribute(job, jitem, "image", "job_logo_url");

        // When salary is empty or the negotiable text, it falls back to salary_min and salary_max.
        // For example, min "500" with max "1000" gives "500-1000", max "0" gives "500", and min
        // "1" keeps the original text.
        String salary = jitem.optString("salary");
        if( salary==null || salary.isEmpty() || "Thương lượng".equals(salary)){
            String min = jitem.optString("salary_min");
            if( min!=null && !"1".equals(min) ){
                String max = jitem.optString("salary_max");
                if ( max!=null && !"0".equals(max) ){
                    salary = min + "-" + max;
                } else{
                    salary = min;
                }
            }
        }
        job.setValue("salary", salary);

        // job_location is a comma-separated id list. For example, "29,24" gives loc1 "Hồ Chí
        // Minh", loc2 "Hà Nội" and location "Hồ Chí Minh, Hà Nội". Ids missing from the location
        // map are skipped and not counted.
        String locationIds =  jitem.optString("job_location");
        if(locationIds != null){
            StringBuilder slocation = new StringBuilder();
            int count = 0;
            for( String locId : locationIds.split(",")){
                String sl = getMapLocation().get(locId);
                if(sl != null){
                    ++count;
                    job.setValue("loc"+count, sl);
                    if(slocation.length() > 0){
                        slocation.append(", ");
                    }
                    slocation.append(sl);
                }
            }
            // loc1...locN are kept only when there is more than one location
            job.setValue("location", slocation.toString());
            if(count < 2){
                job.removeValue("loc1");
            }
        }
        // Each skill adds " [name]", so two skills give " [Java] [SQL]" with a leading space. A
        // skill without skillName throws JSONException to the caller.
        JSONArray jskills = jitem.optJSONArray("skills");
        if(jskills != null){
            StringBuilder sskills = new StringBuilder();
            for(int i=0; i<jskills.length(); i++){
                JSONObject jskill = jskills.getJSONObject(i);
                sskills.append(" [").append(jskill.getString("skillName")).append("]");
            }
            job.setValue("tags", sskills.toString() );
        }
        return job;
    }

    /**
     * Location map data is enriched from the loc list before the page fetch, and from a single
     * location after it. The page is read over https even if stored as http.
     */
    @Override
    public Job loadAdditive(Job job) {
        Maps.getInstance().enrichMapDataWithLocList(job);
        String url = job.getValue("original_url");
        if ( url!=null ){
            url = url.replace("http:","https:");
            job.setValue("apply", url + "?applyJob=1");
            String html = UrlContent.getInstance().readContent(url);
            if(html != null){
                // The JSON-LD script block is merged into the job by addFromJobPosting.
                final String jdata = Helps.getSubstring(html, "<script type=\"application/ld+json\">", "</script>");
                addFromJobPosting(job, jdata);
                // html_desc runs from the description div's opening tag up to the JSON-LD script,
                // so it relies on that script following the description in the page.
                final String desc = Helps.getSubstring(html, "<div class=\"description\">", "<script type=\"application/ld+json\">");
                job.setValue("html_desc", desc);
            }
        }
        Maps.getInstance().enrichMapDataWithOneLoc(job);
        return job;
    }

    /****************** HELPS *********************/

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

    /**
     * Builds the JSON body by string concatenation. The query is encoded and its "+" signs turned
     * back into spaces; location and salary are written unquoted as raw JSON values. For example,
     * query "java", page 2 and location "24" give
     * {"page_number":2,"job_title":"java","page_size":30, "job_location":24}.
     */
    private String getSearchPostParams(Map<String, String> params){
        final String query = Helps.getEncodedString(params.get("query"), "UTF-8");
        StringBuilder sbuilder = new StringBuilder();
        sbuilder.append("{\"page_number\":").append( getOrigPage(params.get("position")) );
        sbuilder.append(",\"job_title\":\"").append(query != null ? query.replace("+", " ") : query).append("\"") ;
        sbuilder.append(",\"page_size\":").append(origPageResults);

        final String location = params.get("location_id");
        if(location != null){
            sbuilder.append(", \"job_location\":").append(location);
        }
        final String salary = Helps.getEncodedString(params.get("salary"), "UTF-8");
        if((salary != null) && ! salary.isEmpty()){
            sbuilder.append(", \"job_salary\":").append(salary);
        }
        sbuilder.append("}");
        return sbuilder.toString();
    }

    /**
     * Entries use the form "id/name". sortedLocationsList keeps this display order, and
     * mapLocation maps each id to its name. The leading "/ " entry splits into "" and " ", so the
     * empty id maps to a blank name.
     */
    @Override
    protected void buildLocationMapAndList() {
        final List<String> sloc = new ArrayList<>();
        sloc.add("/ ");
        sloc.add("29/Hồ Chí Minh");
        sloc.add("24/Hà Nội");
        sloc.add("71/ĐBSCL");
        sloc.add("2/An Giang");
        sloc.add("3/Bà Rịa - Vũng Tàu");
        sloc.add("4/Bắc cạn");
        sloc.add("5/Bắc Giang");
        sloc.add("6/Bạc Liêu");
        sloc.add("7/Bắc Ninh");
        sloc.add("8/Bến Tre");
        sloc.add("9/Biên Hòa");
        sloc.add("10/Bình Định");
        sloc.add("11/Bình Dương");
        sloc.add("12/Bình Phước");
        sloc.add("13/Bình Thuận");
        sloc.add("14/Cà Mau");
        sloc.add("15/Cần Thơ");
        sloc.add("16/Cao Bằng");
        sloc.add("17/Đà Nẵng");
        sloc.add("18/Đắc Lắc");
        sloc.add("69/Điện Biên");
        sloc.add("19/Đồng Nai");
        sloc.add("20/Đồng Tháp");
        sloc.add("21/Gia Lai");
        sloc.add("22/Hà Giang");
        sloc.add("23/Hà Nam");
        sloc.add("25/Hà Tây");
        sloc.add("26/Hà Tĩnh");
        sloc.add("27/Hải Dương");
        sloc.add("28/Hải Phòng");
        sloc.add("30/Hòa Bình");
        sloc.add("31/Huế");
        sloc.add("32/Hưng Yên");
        sloc.add("33/Khánh Hòa");
        sloc.add("34/Kon Tum");
        sloc.add("35/Lai Châu");
        sloc.add("36/Lâm Đồng");
        sloc.add("37/Lạng Sơn");
        sloc.add("38/Lào Cai");
        sloc.add("39/Long An");
        sloc.add("40/Nam Định");
        sloc.add("41/Nghệ An");
        sloc.add("42/Ninh Bình");
        sloc.add("43/Ninh Thuận");
        sloc.add("44/Phú Thọ");
        sloc.add("45/Phú Yên");
        sloc.add("46/Quảng Bình");
        sloc.add("47/Quảng Nam");
        sloc.add("48/Quảng Ngãi");
        sloc.add("49/Quảng Ninh");
        sloc.add("50/Quảng Trị");
        sloc.add("51/Sóc Trăng");
        sloc.add("52/Sơn La");
        sloc.add("53/Tây Ninh");
        sloc.add("54/Thái Bình");
        sloc.add("55/Thái Nguyên");
        sloc.add("56/Thanh Hóa");
        sloc.add("57/Thừa Thiên-Huế");
        sloc.add("58/Tiền Giang");
        sloc.add("59/Trà Vinh");
        sloc.add("60/Tuyên Quang");
        sloc.add("61/Kiên Giang");
        sloc.add("62/Vĩnh Long");
        sloc.add("63/Vĩnh Phúc");
        sloc.add("65/Yên Bái");
        sloc.add("66/Khác");
        sloc.add("70/Quốc tế");
        sloc.add("72/Hậu Giang");
        sortedLocationsList = sloc.toArray(new String[sloc.size()]);
        
        // Clearing first keeps entries from an earlier build out of the map.
        mapLocation.clear();
        for(String item : sloc){
            String[] items = item.split("/");
            mapLocation.put(items[0], items[1]);
        }
    }
}
