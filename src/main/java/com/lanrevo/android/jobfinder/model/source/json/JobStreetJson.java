/*
 * Adapts the JobStreet sites of four countries to the app's JSON-source framework. A static block
 * builds one instance per country plus one shared table of request keys, and the instances differ
 * only in host, flag, country code, name and test location. A search goes through readResponse,
 * which builds the URL with buildRequestUrl, fetches the page, cuts the embedded state JSON out of
 * the HTML and turns each job object into a Job with addDataToJob, then trims the result to one
 * display page. loadAdditive later fetches a single job's own page to add logo, posting date,
 * experience, description, salary and a merged location. buildLocationMapAndList fills the
 * inherited location array and id-to-name map from per-country tables.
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobStreetJson extends SourceJSON {

    /**
     * Holds one configured source per country. It is built once in the static block and handed out
     * by getSourceList, so every caller shares the same list and the same instances.
     */
    private static final List<Source> listJobStreet = new ArrayList<>();

    /**
     * Translates the app's generic search keys and option values into the site's query parameter
     * names and codes. It is static, so all country instances share one table, exposed through
     * getKeysMap.
     */
    private static final Map<String, String> mapKeys = new HashMap<>();

    static {
        listJobStreet.add(new JobStreetJson(R.drawable.flag_sg, "sg", "com.sg", "Singapore", ""));
        listJobStreet.add(new JobStreetJson(R.drawable.flag_my, "my", "com.my", "Malaysia", "50300"));
        listJobStreet.add(new JobStreetJson(R.drawable.flag_ph, "ph", "com.ph", "Philippines", "60300"));
        listJobStreet.add(new JobStreetJson(R.drawable.flag_id, "id", "co.id", "Indonesia", "30500"));


        // Entries whose values are words rename a parameter, e.g. query becomes key and age
        // becomes job-posted. Entries whose values are digits give the site's code for an option
        // value such as an employment type or a sort order.
        mapKeys.put("query", "key");
        mapKeys.put("location_id", "location");
        mapKeys.put("experience", "experience-min");
        mapKeys.put("salary", "salary");
        mapKeys.put("salaryMax", "salary-max");
        mapKeys.put("age", "job-posted");
        mapKeys.put("employment", "job-type");
        mapKeys.put("fulltime", "5");
        mapKeys.put("parttime", "10");
        mapKeys.put("temporary", "10");
        mapKeys.put("contract", "5");
        mapKeys.put("internship", "16");
        mapKeys.put("orderby", "sort");
        mapKeys.put("date", "1");
        mapKeys.put("relevance", "2");
        mapKeys.put("orderby_salary", "6");
    }

    /**
     * Returns the shared static list itself rather than a copy, so a change made by one caller is
     * seen by every later caller.
     */
    public static List<Source> getSourceList() {
        return listJobStreet;
    }

    /**
     * Sets the values common to every country. The per-country constructor calls this first, so
     * its own assignments come after these. showPageResults is the page size later passed to
     * filter in readResponse.
     */
    protected JobStreetJson() {
        logoid = R.drawable.logo_jobstreet;
        group = "JobStreet";
        priority = 3;
        zoom = 9;
        origPageResults = 20;
        showPageResults = 5;
        searchFragmentLayouts = searchFragmentSpinnerLayouts;
    }

    /**
     * The host is built from the domain and the search URL from the host, so the domain must be a
     * bare suffix such as "com.sg", with no leading dot or scheme. The name becomes "JobStreet "
     * plus the country code, e.g. "JobStreet my".
     */
    protected JobStreetJson(int flagid, String homeCountry, String domain, String countryName, String testLocation) {
        this();
        host = "https://www.jobstreet." + domain;
        urlSearch = host + "/en/job-search/job-vacancy.php?area=1&src=1&ojs=4";
        this.flagid = flagid;
        this.homeCountry = homeCountry;
        name = "JobStreet " + homeCountry;
        this.testLocation = testLocation;
    }

    @Override
    protected String buildRequestUrl(Map<String, String> bundle, String encoding) {
        // Starts from the base class URL for the bundle and appends only the site-specific
        // parameters.
        StringBuilder urlRequest = new StringBuilder(super.buildRequestUrl(bundle, encoding));

        // When the bundle has no salary key, the salary-option=on flag is added; when a salary is
        // given, the flag is left out.
        if (bundle.get("salary") == null) {
            urlRequest.append("&salary-option=on");
        }
        // The app's position is turned into the site's page number by getOrigPage, and that number
        // is sent as pg.
        String position = bundle.get("position");
        urlRequest.append("&pg=").append(getOrigPage(position));

        return urlRequest.toString();
    }

    @Override
    public Response readResponse(Map<String, String> bundle) {
        // getStart turns the same position into the start index that filter uses at the end of
        // this method.
        int position = getStart(bundle.get("position"));

        String req = buildRequestUrl(bundle, "UTF-8");
        final String content = UrlContent.getInstance().readContent(req);
        // A failed fetch returns null rather than an empty Response, so callers must handle null.
        if (content == null) {
            return null;
        }
        // total count reported by the page, 0 if it could not be read
        int totalItems = 0;
        // Created before any parsing, so a page with no usable state still yields an empty
        // response that can be filtered.
        Response resp = new Response(0);
        // Two page layouts are tried: the state assigned to window.REDUX_STATE, and
        // window.SEEK_REDUX_DATA if that marker is missing. Either cut ends at the "};" marker,
        // which is why a closing brace is added back before parsing.
        String resultInTags = Helps.getSubstring(content, "<script>window.REDUX_STATE = ", "};");
        if (resultInTags == null) {
            resultInTags = Helps.getSubstring(content, "window.SEEK_REDUX_DATA = ", "};");
        }
        // Text that does not start with a brace is not JSON state, so such a page yields no jobs.
        if (resultInTags != null && resultInTags.startsWith("{")) {
            try {
                JSONObject obj = new JSONObject(resultInTags + "}");
                // The two layouts name the container either result or results. The total is
                // likewise in totalJobs or totalCount, and the job array sits in the container or
                // one level deeper in its own results object.
                JSONObject head = obj.optJSONObject("result");
                if (head == null) {
                    head = obj.optJSONObject("results");
                }

                if (head != null) {
                    String totalJobs = head.optString("totalJobs");
                    if (totalJobs.isEmpty()) {
                        totalJobs = head.optString("totalCount");
                    }
                    // An empty or non-numeric total leaves totalItems at 0; the job list is still
                    // read and the fallback below sets the total to the number of items read.
                    try {
                        totalItems = Integer.parseInt(totalJobs);
                    } catch (NumberFormatException e) {
                        totalItems = 0;
                    }
                    resp.setTotalItems(totalItems);
                    JSONArray jArr = head.optJSONArray("jobs");
                    if (jArr == null) {
                        JSONObject results = head.optJSONObject("results");
                        if (results != null) {
                            jArr = results.optJSONArray("jobs");
                        }
                    }

                    if (jArr != null) {
                        // Example: an empty total text parses as 0, and with 20 job objects in the
                        // array the total becomes 20, so paging still has a count.
                        if (totalItems == 0) {
                            resp.setTotalItems(jArr.length());
                        }
                        for (int i = 0; i < jArr.length(); i++) {
                            JSONObject jsonObject = jArr.optJSONObject(i);
                            Job job = new Job();
                            // As written, addDataToJob returns the job it was given. A
                            // JSONException thrown while filling a job ends the loop at that job,
                            // and the items already added are kept.
                            job = addDataToJob(job, jsonObject);
                            if (job != null) {
                                resp.addItem(job);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                // no usable total count, keep what was read so far
            }
        }

        // Also covers pages where no state JSON was found; the total then equals the number of
        // items read, which is 0 in that case.
        if (totalItems == 0) {
            resp.setTotalItems(resp.getItemlist().size());
        }

        // Trims the full site page down to showPageResults jobs, that is 5, beginning at the start
        // index computed above.
        return resp.filter(position, showPageResults);
    }

    @Override
    protected Job addDataToJob(Job job, JSONObject jsonObject) throws JSONException {
        // Each setAttribute call reads one path from the job JSON, with dots for nested objects,
        // into one Job key. Several calls per key cover the field names of both page layouts.
        setAttribute(job, jsonObject, "jobkey", "id");

        setAttribute(job, jsonObject, "title", "title");
        setAttribute(job, jsonObject, "title", "jobTitle");
        setAttribute(job, jsonObject, "original_url", "jobUrl");
        if (job.getValue("original_url") == null) {
            job.setValue("original_url", host + "/jobs/" + job.getValue("jobkey"));
        }

        // The short teaser and the full description both feed the overview and html_desc keys.
        setAttribute(job, jsonObject, "overview", "teaser");
        setAttribute(job, jsonObject, "html_desc", "teaser");
        setAttribute(job, jsonObject, "overview", "description");
        setAttribute(job, jsonObject, "html_desc", "description");

        setAttribute(job, jsonObject, "company", "companyMeta.name");
        setAttribute(job, jsonObject, "company", "companyMeta.name");
        setAttribute(job, jsonObject, "company", "advertiser.description");

        setAttribute(job, jsonObject, "thumbnail", "branding.assets.logo.strategies.jdpLogo");
        setAttribute(job, jsonObject, "image", "branding.assets.logo.strategies.jdpLogo");
        setAttribute(job, jsonObject, "thumbnail", "companyMeta.logoUrl");

        // The age comes from either the posting duration or the listing date display text, and the
        // country from either the job location or the source country code.
        setAttribute(job, jsonObject, "age", "postingDuration");
        setAttribute(job, jsonObject, "age", "listingDateDisplay");

        setAttribute(job, jsonObject, "country", "jobLocation.countryCode");
        setAttribute(job, jsonObject, "country", "sourceCountryCode");

        setAttribute(job, jsonObject, "employment", "workType");
        // Set after workType in every case: the names from the employmentTypes array joined by
        // commas, or an empty string when the array is absent.
        job.setValue("employment", getListString(jsonObject,"employmentTypes"));

        setAttribute(job, jsonObject, "location", "locationWhereValue");
        // Each entry of the locations array is stored as loc1, loc2 and so on, and the names are
        // joined for location. For example, names A and B give loc1=A, loc2=B and location "A, B".
        // loadAdditive later reads loc1.
        StringBuilder sbLoc = new StringBuilder();
        JSONArray loc = jsonObject.optJSONArray("locations");
        if (loc != null) {
            for (int i = 0; i < loc.length(); i++) {
                String sloc = loc.optJSONObject(i).optString("name");
                job.setValue("loc" + (i + 1), sloc);
                if (sbLoc.length() > 0) sbLoc.append(", ");
                sbLoc.append(loc.optJSONObject(i).optString("name"));
            }
        }

        job.setValue("location", sbLoc.toString());

        setAttribute(job, jsonObject, "salary");
        // getSalary reads the salaryRange object and returns null when that object or its min is
        // missing.
        job.setValue("salary", getSalary(jsonObject));

        return job;
    }

    @Override
    public Job loadAdditive(Job job) {
        // Only a job with an original_url gets details; any other job comes back unchanged.
        String newUrl = job.getValue("original_url");

        if (newUrl != null) {
            String content = UrlContent.getInstance().readContent(newUrl);
            if (content != null) {
                // The detail page's state runs up to ";</script>", so unlike the search page, no
                // brace needs to be added back.
                String res1 = Helps.getSubstring(content, "<script>window.REDUX_STATE =", ";</script>");
                if (res1 != null) {
                    try {
                        // A JSONException from malformed state is printed, and the job keeps the
                        // values it got from the search list.
                        JSONObject obj = new JSONObject(res1);
                        JSONObject jobj = obj.optJSONObject("details");
                        if (jobj != null) {
                            // Three logo sizes are tried for the image key, in the order medium,
                            // large, normal.
                            setAttribute(job, jobj, "image", "header.logoUrls.medium");
                            setAttribute(job, jobj, "image", "header.logoUrls.large");
                            setAttribute(job, jobj, "image", "header.logoUrls.normal");
                            setAttribute(job, jobj, "age", "header.postedDate");
                            setAttribute(job, jobj, "experience", "jobDetail.jobRequirement.yearsOfExperience");
                            // Merges the company's nearby locations (loc0) with the first search
                            // location (loc1). If loc0 has text other than "null" and loc1 is
                            // absent or lacks the word address, loc1 is appended unless loc0
                            // already contains it, e.g. "X" and "Y" give "X, Y". In every other
                            // case loc1 is kept as it is.
                            String loc0 = JsonHelp.getAttribute(jobj, "companyDetail.companySnapshot.nearbyLocations");
                            String loc1 = job.getValue("loc1");
                            if (loc0 !=null && ! loc0.isEmpty() && ! "null".equals(loc0) && (loc1 == null || ! loc1.contains("address"))) {
                                if (loc1 != null && !loc1.isEmpty() && !"null".equals(loc1)) {
                                    if (!loc0.contains(loc1)) {
                                        loc0 = loc0 + ", " + loc1;
                                    }
                                }

                            } else loc0=loc1;

                            // The merged value replaces both loc1 and location, so a later call
                            // sees the merged text as its loc1.
                            job.setValue("loc1", loc0);
                            job.setValue("location", loc0);
                            setAttribute(job, jobj, "html_desc", "jobDetail.jobDescription.html");
                            // Replaces the salary from the search list with one formatted from the
                            // detail page's salaryRange, which may be null.
                            job.setValue("salary", getSalary(jobj));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after a JSON error too, as long as the state marker was found. It uses
                    // the country code that addDataToJob read.
                    Maps.getInstance().enrichMapDataWithLocList(job, job.getValue("country"));
                    return job;
                }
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
        // Each entry has the form "id/name". Names indented with three spaces are the regions of
        // the country entry above them, and list order becomes the display order kept in
        // sortedLocationsList.
        List<String> locList = new ArrayList<>();
        // The first entry has an empty id and a blank name, so split maps id "" to " ".
        locList.add("/ ");
        // The home country and its regions come first, then the other countries; the regional tail
        // below is added for every country.
        if ("sg".equals(homeCountry)) {
            locList.add("70000/Singapore");
            locList.add("100000/China");
            locList.add("20000/Hong Kong");
            locList.add("40000/India");
            locList.add("30000/Indonesia");
            locList.add("150000/Japan");
            locList.add("50000/Malaysia");
            locList.add("60000/Philippines");
            locList.add("80000/Thailand");
            locList.add("110000/Vietnam");
        } else if ("my".equals(homeCountry)) {
            locList.add("50000/Malaysia");
            locList.add("50100/   Johor");
            locList.add("50200/   Kedah");
            locList.add("50400/   Kelantan");
            locList.add("50300/   Kuala Lumpur");
            locList.add("51500/   Labuan");
            locList.add("50500/   Melaka");
            locList.add("50600/   Negeri Sembilan");
            locList.add("50800/   Pahang");
            locList.add("50700/   Penang");
            locList.add("50900/   Perak");
            locList.add("51000/   Perlis");
            locList.add("51600/   Putrajaya");
            locList.add("51100/   Sabah");
            locList.add("51300/   Sarawak");
            locList.add("51200/   Selangor");
            locList.add("51400/   Terengganu");
            locList.add("100000/China");
            locList.add("20000/Hong Kong");
            locList.add("40000/India");
            locList.add("30000/Indonesia");
            locList.add("150000/Japan");
            locList.add("60000/Philippines");
            locList.add("70000/Singapore");
            locList.add("80000/Thailand");
            locList.add("110000/Vietnam");
        } else if ("ph".equals(homeCountry)) {
            locList.add("60000/Philippines");
            locList.add("60100/   Armm");
            locList.add("60200/   Bicol Region");
            locList.add("60300/   C.A.R");
            locList.add("60400/   Cagayan Valley");
            locList.add("61400/   Calabarzon, Mimaropa");
            locList.add("60700/   Caraga");
            locList.add("60500/   Central Luzon");
            locList.add("60800/   Central Visayas");
            locList.add("61300/   Davao");
            locList.add("60900/   Eastern Visayas");
            locList.add("61000/   Ilocos Region");
            locList.add("61100/   National Capital Reg");
            locList.add("61200/   Northern Mindanao");
            locList.add("60600/   Soccskargen");
            locList.add("61600/   Western Visayas");
            locList.add("61500/   Zamboanga");
            locList.add("100000/China");
            locList.add("20000/Hong Kong");
            locList.add("40000/India");
            locList.add("30000/Indonesia");
            locList.add("150000/Japan");
            locList.add("50000/Malaysia");
            locList.add("70000/Singapore");
            locList.add("80000/Thailand");
            locList.add("110000/Vietnam");
        } else if ("id".equals(homeCountry)) {
            locList.add("30000/Indonesia");
            locList.add("30100/   Aceh");
            locList.add("30200/   Bali");
            locList.add("32800/   Bangka Belitung");
            locList.add("32900/   Banten");
            locList.add("30300/   Bengkulu");
            locList.add("33000/   Gorontalo");
            locList.add("30500/   Jakarta Raya");
            locList.add("30600/   Jambi");
            locList.add("30700/   Jawa Barat");
            locList.add("30800/   Jawa Tengah");
            locList.add("30900/   Jawa Timur");
            locList.add("31000/   Kalimantan Barat");
            locList.add("31100/   Kalimantan Selatan");
            locList.add("31200/   Kalimantan Tengah");
            locList.add("31300/   Kalimantan Timur");
            locList.add("33500/   Kalimantan Utara");
            locList.add("33200/   Kepulauan Riau");
            locList.add("31400/   Lampung");
            locList.add("31500/   Maluku");
            locList.add("33100/   Maluku Utara");
            locList.add("31600/   Nusa Tenggara Barat");
            locList.add("31700/   Nusa Tenggara Timur");
            locList.add("30400/   Papua");
            locList.add("33300/   Papua Barat");
            locList.add("31800/   Riau");
            locList.add("33400/   Sulawesi Barat");
            locList.add("31900/   Sulawesi Selatan");
            locList.add("32000/   Sulawesi Tengah");
            locList.add("32100/   Sulawesi Tenggara");
            locList.add("32200/   Sulawesi Utara");
            locList.add("32300/   Sumatera Barat");
            locList.add("32400/   Sumatera Selatan");
            locList.add("32500/   Sumatera Utara");
            locList.add("32700/   Yogyakarta");
            locList.add("60000/Filipina");
            locList.add("20000/Hongkong");
            locList.add("40000/India");
            locList.add("150000/Jepang");
            locList.add("50000/Malaysia");
            locList.add("70000/Singapura");
            locList.add("80000/Thailand");
            locList.add("100000/Tiongkok  ");
            locList.add("110000/Vietnam");
        } else if ("vn".equals(homeCountry)) {

            locList.add("110000/Việt Nam");
            locList.add("110122/   Hà Nội");
            locList.add("110127/   Hồ Chí Minh");
            locList.add("110101/   An Giang");
            locList.add("110102/   Bà Rịa - Vũng Tàu");
            locList.add("110103/   Bắc Cạn");
            locList.add("110104/   Bắc Giang");
            locList.add("110105/   Bạc Liêu");
            locList.add("110106/   Bắc Ninh");
            locList.add("110107/   Bến Tre");
            locList.add("110108/   Bình Định");
            locList.add("110109/   Bình Dương");
            locList.add("110110/   Bình Phước");
            locList.add("110111/   Bình Thuận");
            locList.add("110112/   Cà Mau");
            locList.add("110113/   Cần Thơ");
            locList.add("110114/   Cao Bằng");
            locList.add("110115/   Đà Nẵng");
            locList.add("110116/   Đắc Lắc");
            locList.add("110163/   Điện Biên");
            locList.add("110117/   Đồng Nai");
            locList.add("110118/   Đồng Tháp");
            locList.add("110119/   Gia Lai");
            locList.add("110120/   Hà Giang");
            locList.add("110121/   Hà Nam");
            locList.add("110122/   Hà Nội");
            locList.add("110123/   Hà Tây");
            locList.add("110124/   Hà Tĩnh");
            locList.add("110125/   Hải Dương");
            locList.add("110126/   Hải Phòng");
            locList.add("110127/   Hồ Chí Minh");
            locList.add("110128/   Hòa Bình");
            locList.add("110129/   Hưng Yên");
            locList.add("110130/   Khánh Hòa");
            locList.add("110131/   Kiên Giang");
            locList.add("110132/   Kon Tum");
            locList.add("110133/   Lai Châu");
            locList.add("110134/   Lâm Đồng");
            locList.add("110135/   Lạng Sơn");
            locList.add("110136/   Lào Cai");
            locList.add("110137/   Long An");
            locList.add("110138/   Nam Định");
            locList.add("110139/   Nghệ An");
            locList.add("110140/   Ninh Bình");
            locList.add("110141/   Ninh Thuận");
            locList.add("110142/   Phú Thọ");
            locList.add("110143/   Phú Yên");
            locList.add("110144/   Quảng Bình");
            locList.add("110145/   Quảng Nam");
            locList.add("110146/   Quảng Ngãi");
            locList.add("110147/   Quảng Ninh");
            locList.add("110148/   Quảng Trị");
            locList.add("110149/   Sóc Trăng");
            locList.add("110150/   Sơn La");
            locList.add("110151/   Tây Ninh");
            locList.add("110152/   Thái Bình");
            locList.add("110153/   Thái Nguyên");
            locList.add("110154/   Thanh Hóa");
            locList.add("110155/   Thừa Thiên Huế");
            locList.add("110156/   Tiền Giang");
            locList.add("110157/   Trà Vinh");
            locList.add("110158/   Tuyên Quang");
            locList.add("110159/   Vĩnh Long");
            locList.add("110160/   Vĩnh Phúc");
            locList.add("110161/   Yên Bái");
            locList.add("110199/   Khác");

            locList.add("40000/Ấn Độ");
            locList.add("20000/Hồng Công");
            locList.add("30000/Indonesia");
            locList.add("50000/Malaysia");
            locList.add("150000/Nhật Bản");
            locList.add("60000/Philippin");
            locList.add("70000/Singapore");
            locList.add("80000/Thái Lan");
            locList.add("100000/Trung Quốc");


        }

        // Appended whatever the home country is. If no branch matched, the list holds only the
        // blank entry and these regions.
        locList.add("90100/All Other Work Locations");
        locList.add("90110/Africa");
        locList.add("90120/Asia - Middle East");
        locList.add("90130/Asia - Others");
        locList.add("90140/Australia, New Zealand");
        locList.add("90150/Europe");
        locList.add("90160/North America");
        locList.add("90170/South America");

        // The array keeps insertion order. mapLocation is cleared first, so a rebuild drops ids
        // left from an earlier call.
        sortedLocationsList = locList.toArray(new String[locList.size()]);
        mapLocation.clear();

        for (String item : locList) {
            // item format: "<id>/<name>"
            String[] t1 = item.split("/");
            // Only the first two pieces are used, so names must contain no slash; when an id
            // repeats, the name put last is kept.
            mapLocation.put(t1[0], t1[1]);
        }
    }

    /**
     * Joins the name field of each object in the named array with ", ", e.g. [{name:A},{name:B}]
     * gives "A, B". An absent array gives an empty string.
     */
    private static String getListString(JSONObject jsonObject, String oname){
        StringBuilder res= new StringBuilder();
        JSONArray arr =jsonObject.optJSONArray(oname);
        if (arr==null){
            return res.toString();
        }
        for (int i = 0; i < arr.length(); i++) {
            if (res.length()>0) res.append(", ");
            res.append(arr.optJSONObject(i).optString("name"));
        }
        return res.toString();
    }


    /**
     * Formats salaryRange as min, then an optional " - max", an optional currency and an optional
     * "/period". For example, min 3000, max 5000, currency MYR and period monthly give "3000 -
     * 5000 MYR/monthly". Missing fields and the literal text "null" count as absent, and without a
     * min the result is null even when a max exists.
     */
    private static String getSalary(JSONObject jsonObject){
        JSONObject salRange = jsonObject.optJSONObject("salaryRange");
        if (salRange==null){
            return null;
        }
        String min = salRange.optString("min");
        if (! min.isEmpty() && ! "null".equals(min)){
            StringBuilder sal = new StringBuilder(min);
            String max = salRange.optString("max");
            if (! max.isEmpty() && ! "null".equals(max))
                sal.append(" - ").append(max);

            String cur = salRange.optString("currency");
            if (! cur.isEmpty() && ! "null".equals(cur))
                sal.append(" ").append(cur);
            String per = salRange.optString("period");
            if (! per.isEmpty() && ! "null".equals(per))
                sal.append("/").append(per);
            return sal.toString();
        }
        return null;
    }


}
