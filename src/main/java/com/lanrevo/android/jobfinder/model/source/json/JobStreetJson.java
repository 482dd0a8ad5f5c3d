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

    private static final List<Source> listJobStreet = new ArrayList<>();

    private static final Map<String, String> mapKeys = new HashMap<>();

    static {
        // One source per country domain; the order here is the order getSourceList returns.
        listJobStreet.add(new JobStreetJson(R.drawable.flag_sg, "sg", "com.sg", "Singapore", ""));
        listJobStreet.add(new JobStreetJson(R.drawable.flag_my, "my", "com.my", "Malaysia", "50300"));
        listJobStreet.add(new JobStreetJson(R.drawable.flag_ph, "ph", "com.ph", "Philippines", "60300"));
        listJobStreet.add(new JobStreetJson(R.drawable.flag_id, "id", "co.id", "Indonesia", "30500"));


        // Maps app parameter names and option values to the site's query names and codes. Several
        // app options share a code, e.g. fulltime and contract both send "5".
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

    public static List<Source> getSourceList() {
        return listJobStreet;
    }

    /**
     * Shared defaults for every country variant; the public constructor chains here first so these
     * are set before the per-country fields.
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
     * testLocation is a location id from this class's own table for that country, e.g. "50300" is
     * Kuala Lumpur in the "my" list; Singapore passes an empty one.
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
        StringBuilder urlRequest = new StringBuilder(super.buildRequestUrl(bundle, encoding));

        // Only when no salary filter is given is this flag appended.
        if (bundle.get("salary") == null) {
            urlRequest.append("&salary-option=on");
        }
        String position = bundle.get("position");
        // The site page number comes from the app position; with 20 results per site page and 5
        // per app page, four app pages share one site request.
        urlRequest.append("&pg=").append(getOrigPage(position));

        return urlRequest.toString();
    }

    @Override
    public Response readResponse(Map<String, String> bundle) {
        int position = getStart(bundle.get("position"));

        String req = buildRequestUrl(bundle, "UTF-8");
        final String content = UrlContent.getInstance().readContent(req);
        if (content == null) {
            return null;
        }
        // total count reported by the page, 0 if it could not be read
        int totalItems = 0;
        Response resp = new Response(0);
        // The end marker "};" is consumed by getSubstring, so the closing brace is re-added before
        // parsing; a script without that marker yields null and no jobs.
        String resultInTags = Helps.getSubstring(content, "<script>window.REDUX_STATE = ", "};");
        if (resultInTags == null) {
            // Second page layout: the state object is published under another global name, with
            // the same "};" terminator.
            resultInTags = Helps.getSubstring(content, "window.SEEK_REDUX_DATA = ", "};");
        }
        if (resultInTags != null && resultInTags.startsWith("{")) {
            try {
                // Parsing the captured text plus "}" restores the brace stripped with the "};" end
                // marker.
                JSONObject obj = new JSONObject(resultInTags + "}");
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
                        JSONObject tt = head.optJSONObject("results");
                        if (tt != null) {
                            jArr = tt.optJSONArray("jobs");
                        }
                    }

                    if (jArr != null) {
                        // A reported total of 0 with a non-empty array means the count was
                        // missing, so the array length stands in for it.
                        if (totalItems == 0) {
                            resp.setTotalItems(jArr.length());
                        }
                        for (int i = 0; i < jArr.length(); i++) {
                            JSONObject jsonObject = jArr.optJSONObject(i);
                            Job job = new Job();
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

        // Guarantees a total even when parsing failed part way, so filter below works on a
        // consistent count.
        if (totalItems == 0) {
            resp.setTotalItems(resp.getItemlist().size());
        }

        // The site returns origPageResults (20) per page but the app shows showPageResults (5);
        // filter picks the slice at position, e.g. position 7 falls in the second slice of five
        // within the page fetched by getOrigPage.
        return resp.filter(position, showPageResults);
    }

    @Override
    protected Job addDataToJob(Job job, JSONObject jsonObject) throws JSONException {
        // Each later setAttribute for the same key may overwrite an earlier one, so the order of
        // alternative JSON paths decides which wins when both are present.
        setAttribute(job, jsonObject, "jobkey", "id");

        setAttribute(job, jsonObject, "title", "title");
        setAttribute(job, jsonObject, "title", "jobTitle");
        setAttribute(job, jsonObject, "original_url", "jobUrl");
        // Without a jobUrl the link is built from the id; if the id is also absent the path ends
        // in "null".
        if (job.getValue("original_url") == null) {
            job.setValue("original_url", host + "/jobs/" + job.getValue("jobkey"));
        }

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

        setAttribute(job, jsonObject, "age", "postingDuration");
        setAttribute(job, jsonObject, "age", "listingDateDisplay");

        setAttribute(job, jsonObject, "country", "jobLocation.countryCode");
        setAttribute(job, jsonObject, "country", "sourceCountryCode");

        setAttribute(job, jsonObject, "employment", "workType");
        // This overwrites the workType value unconditionally, with an empty string when
        // employmentTypes is absent.
        job.setValue("employment", getListString(jsonObject,"employmentTypes"));

        setAttribute(job, jsonObject, "location", "locationWhereValue");
        StringBuilder bloc = new StringBuilder();
        // Each location name is also kept as loc1, loc2, ... ; loadAdditive reads loc1 back.
        JSONArray loc = jsonObject.optJSONArray("locations");
        if (loc != null) {
            for (int i = 0; i < loc.length(); i++) {
                // optJSONObject returns null for a non-object entry, which makes optString throw
                // NullPointerException here.
                String sloc = loc.optJSONObject(i).optString("name");
                job.setValue("loc" + (i + 1), sloc);
                if (bloc.length() > 0) bloc.append(", ");
                bloc.append(loc.optJSONObject(i).optString("name"));
            }
        }

        // Always overwrites locationWhereValue, even with an empty string when there is no
        // locations array.
        job.setValue("location", bloc.toString());

        setAttribute(job, jsonObject, "salary");
        // Replaces whatever setAttribute set with the formatted range, or null when no salaryRange
        // or no min is present.
        job.setValue("salary", getSalary(jsonObject));

        return job;
    }

    @Override
    public Job loadAdditive(Job job) {
        String newUrl = job.getValue("original_url");

        if (newUrl != null) {
            String content = UrlContent.getInstance().readContent(newUrl);
            if (content != null) {
                // Unlike the search page, the terminator ";</script>" leaves the object's closing
                // brace in place, so no brace is appended.
                String res1 = Helps.getSubstring(content, "<script>window.REDUX_STATE =", ";</script>");
                if (res1 != null) {
                    try {
                        JSONObject obj = new JSONObject(res1);
                        JSONObject jobj = obj.optJSONObject("details");
                        if (jobj != null) {
                            // Later paths overwrite earlier ones, so normal is preferred over
                            // large over medium whenever present.
                            setAttribute(job, jobj, "image", "header.logoUrls.medium");
                            setAttribute(job, jobj, "image", "header.logoUrls.large");
                            setAttribute(job, jobj, "image", "header.logoUrls.normal");
                            setAttribute(job, jobj, "age", "header.postedDate");
                            setAttribute(job, jobj, "experience", "jobDetail.jobRequirement.yearsOfExperience");
                            String loc0 = JsonHelp.getAttribute(jobj, "companyDetail.companySnapshot.nearbyLocations");
                            String loc1 = job.getValue("loc1");
                            // Nearby locations are used unless loc1 already holds an address; loc1
                            // is appended only when it is a real value not already contained, e.g.
                            // "Orchard" plus "Singapore" gives "Orchard, Singapore". Otherwise
                            // loc1 stays as it was.
                            if (loc0 !=null && ! loc0.isEmpty() && ! "null".equals(loc0) && (loc1 == null || ! loc1.contains("address"))) {
                                if (loc1 != null && !loc1.isEmpty() && !"null".equals(loc1)) {
                                    if (!loc0.contains(loc1)) {
                                        loc0 = loc0 + ", " + loc1;
                                    }
                                }

                            } else loc0=loc1;

                            job.setValue("loc1", loc0);
                            job.setValue("location", loc0);
                            setAttribute(job, jobj, "html_desc", "jobDetail.jobDescription.html");
                            job.setValue("salary", getSalary(jobj));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs even after a JSONException, as long as the page contained the state
                    // script.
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
        List<String> map = new ArrayList<>();
        // "/ " is the blank first choice; its split gives id "" and name " ".
        map.add("/ ");
        // "vn" has a table here though no vn source is created in the static list above.
        if ("sg".equals(homeCountry)) {
            map.add("70000/Singapore");
            map.add("100000/China");
            map.add("20000/Hong Kong");
            map.add("40000/India");
            map.add("30000/Indonesia");
            map.add("150000/Japan");
            map.add("50000/Malaysia");
            map.add("60000/Philippines");
            map.add("80000/Thailand");
            map.add("110000/Vietnam");
        } else if ("my".equals(homeCountry)) {
            map.add("50000/Malaysia");
            map.add("50100/   Johor");
            map.add("50200/   Kedah");
            map.add("50400/   Kelantan");
            map.add("50300/   Kuala Lumpur");
            map.add("51500/   Labuan");
            map.add("50500/   Melaka");
            map.add("50600/   Negeri Sembilan");
            map.add("50800/   Pahang");
            map.add("50700/   Penang");
            map.add("50900/   Perak");
            map.add("51000/   Perlis");
            map.add("51600/   Putrajaya");
            map.add("51100/   Sabah");
            map.add("51300/   Sarawak");
            map.add("51200/   Selangor");
            map.add("51400/   Terengganu");
            map.add("100000/China");
            map.add("20000/Hong Kong");
            map.add("40000/India");
            map.add("30000/Indonesia");
            map.add("150000/Japan");
            map.add("60000/Philippines");
            map.add("70000/Singapore");
            map.add("80000/Thailand");
            map.add("110000/Vietnam");
        } else if ("ph".equals(homeCountry)) {
            map.add("60000/Philippines");
            map.add("60100/   Armm");
            map.add("60200/   Bicol Region");
            map.add("60300/   C.A.R");
            map.add("60400/   Cagayan Valley");
            map.add("61400/   Calabarzon, Mimaropa");
            map.add("60700/   Caraga");
            map.add("60500/   Central Luzon");
            map.add("60800/   Central Visayas");
            map.add("61300/   Davao");
            map.add("60900/   Eastern Visayas");
            map.add("61000/   Ilocos Region");
            map.add("61100/   National Capital Reg");
            map.add("61200/   Northern Mindanao");
            map.add("60600/   Soccskargen");
            map.add("61600/   Western Visayas");
            map.add("61500/   Zamboanga");
            map.add("100000/China");
            map.add("20000/Hong Kong");
            map.add("40000/India");
            map.add("30000/Indonesia");
            map.add("150000/Japan");
            map.add("50000/Malaysia");
            map.add("70000/Singapore");
            map.add("80000/Thailand");
            map.add("110000/Vietnam");
        } else if ("id".equals(homeCountry)) {
            map.add("30000/Indonesia");
            map.add("30100/   Aceh");
            map.add("30200/   Bali");
            map.add("32800/   Bangka Belitung");
            map.add("32900/   Banten");
            map.add("30300/   Bengkulu");
            map.add("33000/   Gorontalo");
            map.add("30500/   Jakarta Raya");
            map.add("30600/   Jambi");
            map.add("30700/   Jawa Barat");
            map.add("30800/   Jawa Tengah");
            map.add("30900/   Jawa Timur");
            map.add("31000/   Kalimantan Barat");
            map.add("31100/   Kalimantan Selatan");
            map.add("31200/   Kalimantan Tengah");
            map.add("31300/   Kalimantan Timur");
            map.add("33500/   Kalimantan Utara");
            map.add("33200/   Kepulauan Riau");
            map.add("31400/   Lampung");
            map.add("31500/   Maluku");
            map.add("33100/   Maluku Utara");
            map.add("31600/   Nusa Tenggara Barat");
            map.add("31700/   Nusa Tenggara Timur");
            map.add("30400/   Papua");
            map.add("33300/   Papua Barat");
            map.add("31800/   Riau");
            map.add("33400/   Sulawesi Barat");
            map.add("31900/   Sulawesi Selatan");
            map.add("32000/   Sulawesi Tengah");
            map.add("32100/   Sulawesi Tenggara");
            map.add("32200/   Sulawesi Utara");
            map.add("32300/   Sumatera Barat");
            map.add("32400/   Sumatera Selatan");
            map.add("32500/   Sumatera Utara");
            map.add("32700/   Yogyakarta");
            map.add("60000/Filipina");
            map.add("20000/Hongkong");
            map.add("40000/India");
            map.add("150000/Jepang");
            map.add("50000/Malaysia");
            map.add("70000/Singapura");
            map.add("80000/Thailand");
            map.add("100000/Tiongkok  ");
            map.add("110000/Vietnam");
        } else if ("vn".equals(homeCountry)) {

            map.add("110000/Việt Nam");
            map.add("110122/   Hà Nội");
            map.add("110127/   Hồ Chí Minh");
            map.add("110101/   An Giang");
            map.add("110102/   Bà Rịa - Vũng Tàu");
            map.add("110103/   Bắc Cạn");
            map.add("110104/   Bắc Giang");
            map.add("110105/   Bạc Liêu");
            map.add("110106/   Bắc Ninh");
            map.add("110107/   Bến Tre");
            map.add("110108/   Bình Định");
            map.add("110109/   Bình Dương");
            map.add("110110/   Bình Phước");
            map.add("110111/   Bình Thuận");
            map.add("110112/   Cà Mau");
            map.add("110113/   Cần Thơ");
            map.add("110114/   Cao Bằng");
            map.add("110115/   Đà Nẵng");
            map.add("110116/   Đắc Lắc");
            map.add("110163/   Điện Biên");
            map.add("110117/   Đồng Nai");
            map.add("110118/   Đồng Tháp");
            map.add("110119/   Gia Lai");
            map.add("110120/   Hà Giang");
            map.add("110121/   Hà Nam");
            map.add("110122/   Hà Nội");
            map.add("110123/   Hà Tây");
            map.add("110124/   Hà Tĩnh");
            map.add("110125/   Hải Dương");
            map.add("110126/   Hải Phòng");
            map.add("110127/   Hồ Chí Minh");
            map.add("110128/   Hòa Bình");
            map.add("110129/   Hưng Yên");
            map.add("110130/   Khánh Hòa");
            map.add("110131/   Kiên Giang");
            map.add("110132/   Kon Tum");
            map.add("110133/   Lai Châu");
            map.add("110134/   Lâm Đồng");
            map.add("110135/   Lạng Sơn");
            map.add("110136/   Lào Cai");
            map.add("110137/   Long An");
            map.add("110138/   Nam Định");
            map.add("110139/   Nghệ An");
            map.add("110140/   Ninh Bình");
            map.add("110141/   Ninh Thuận");
            map.add("110142/   Phú Thọ");
            map.add("110143/   Phú Yên");
            map.add("110144/   Quảng Bình");
            map.add("110145/   Quảng Nam");
            map.add("110146/   Quảng Ngãi");
            map.add("110147/   Quảng Ninh");
            map.add("110148/   Quảng Trị");
            map.add("110149/   Sóc Trăng");
            map.add("110150/   Sơn La");
            map.add("110151/   Tây Ninh");
            map.add("110152/   Thái Bình");
            map.add("110153/   Thái Nguyên");
            map.add("110154/   Thanh Hóa");
            map.add("110155/   Thừa Thiên Huế");
            map.add("110156/   Tiền Giang");
            map.add("110157/   Trà Vinh");
            map.add("110158/   Tuyên Quang");
            map.add("110159/   Vĩnh Long");
            map.add("110160/   Vĩnh Phúc");
            map.add("110161/   Yên Bái");
            map.add("110199/   Khác");

            map.add("40000/Ấn Độ");
            map.add("20000/Hồng Công");
            map.add("30000/Indonesia");
            map.add("50000/Malaysia");
            map.add("150000/Nhật Bản");
            map.add("60000/Philippin");
            map.add("70000/Singapore");
            map.add("80000/Thái Lan");
            map.add("100000/Trung Quốc");


        }

        // These region entries are appended for every country, after the country-specific ones.
        map.add("90100/All Other Work Locations");
        map.add("90110/Africa");
        map.add("90120/Asia - Middle East");
        map.add("90130/Asia - Others");
        map.add("90140/Australia, New Zealand");
        map.add("90150/Europe");
        map.add("90160/North America");
        map.add("90170/South America");

        String[] tt = map.toArray(new String[map.size()]);
        // The list keeps display order and duplicates; the map keeps one name per id, so a
        // repeated id such as "110122" appears twice in the list but once in the map.
        sortedLocationsList = tt;
        mapLocation.clear();

        for (String item : map) {
            // item format: "<id>/<name>"
            String[] t1 = item.split("/");
            // Ids and names must not contain a second "/", since only the first two split parts
            // are used.
            mapLocation.put(t1[0], t1[1]);
        }
    }

    private static String getListString(JSONObject jsonObject, String oname){
        // Joins the "name" of each array object with ", "; returns an empty string, not null, when
        // the array is absent.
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


    private static String getSalary(JSONObject jsonObject){
        JSONObject salRange = jsonObject.optJSONObject("salaryRange");
        if (salRange==null){
            return null;
        }
        String cc = salRange.optString("min");
        // optString yields "null" for a JSON null, so it is rejected alongside empty. Example: min
        // 3000, max 4500, currency SGD, period monthly gives "3000 - 4500 SGD/monthly"; a missing
        // min drops the whole salary even if max exists.
        if (! cc.isEmpty() && ! "null".equals(cc)){
            StringBuilder sal = new StringBuilder(cc);
            String mm = salRange.optString("max");
            if (! mm.isEmpty() && ! "null".equals(mm))
                sal.append(" - ").append(mm);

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
