/*
 * Scrapes job listings from the JobStreet search pages of five Asian country sites, with one
 * instance per site built once in a static initializer and handed out through getSourceList. A
 * static key map translates the app's search argument names and option values into JobStreet query
 * parameters and codes, and all instances share it. readResponse builds the request URL, fetches
 * the results page, reads the total hit count, cuts the listing into job cards, parses each card
 * with addInfoToJob, and returns only the slice for the requested position. loadAdditive later
 * fetches a job's detail page to replace its location, description and apply link, then geocodes
 * the location with the instance's country name. buildLocationMapAndList fills the location picker
 * with "id/name" entries that depend on the home country.
 */
package com.lanrevo.android.jobfinder.model.source.html;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;
import com.lanrevo.android.jobfinder.model.source.Source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JobStreetHTMLOld extends Source {

    /**
     * Filled once by the static initializer, and getSourceList returns this same list object, so a
     * caller that changes it changes it for every later caller.
     */
    private final static List<Source> listJobStreet = new ArrayList<>();
    /**
     * Holds two kinds of entries in one map: argument names mapped to JobStreet parameter names
     * (query to key) and option values mapped to JobStreet codes (fulltime to 5); getKeysMap
     * returns it.
     */
    private final static Map<String, String> mapKeys = new HashMap<>();
    /**
     * Country name of this site, used only in loadAdditive as the geocoding hint.
     */
    private String country;

    public static List<Source> getSourceList() {
        return listJobStreet;
    }

    static {
        // country is passed to the map lookup of job locations
        listJobStreet.add(new JobStreetHTMLOld(R.drawable.flag_sg, "sg", "com.sg", "Singapore", ""));
        // The last argument is the test location, given as a location id from
        // buildLocationMapAndList; 50300 is Kuala Lumpur in the Malaysian list, while Singapore
        // passes an empty one.
        listJobStreet.add(new JobStreetHTMLOld(R.drawable.flag_my, "my", "com.my", "Malaysia", "50300"));
        listJobStreet.add(new JobStreetHTMLOld(R.drawable.flag_ph, "ph", "com.ph", "Philippines", "60300"));
        listJobStreet.add(new JobStreetHTMLOld(R.drawable.flag_id, "id", "co.id", "Indonesia", "30500"));
        listJobStreet.add(new JobStreetHTMLOld(R.drawable.flag_vn, "vn", "vn", "Vietnam", "110122"));

        mapKeys.put("query", "key");
        mapKeys.put("location_id", "location");

        mapKeys.put("experience", "experience-min");
        mapKeys.put("salary", "salary");
        mapKeys.put("salaryMax", "salary-max");
        mapKeys.put("age", "job-posted");

        mapKeys.put("employment", "job-type");
        // Full-time and contract share code 5, and part-time and temporary share code 10, so each
        // pair sends the same job-type filter.
        mapKeys.put("fulltime", "5");
        mapKeys.put("parttime", "10");
        mapKeys.put("temporary", "10");
        mapKeys.put("contract", "5");
        mapKeys.put("internship", "16");

        mapKeys.put("orderby", "sort");
        // Sort codes for the sort parameter: date gives 1, relevance 2 and salary 6.
        mapKeys.put("date", "1");
        mapKeys.put("relevance", "2");
        // Uses the key orderby_salary because salary already names the minimum salary parameter
        // above, and a map can hold only one value per key.
        mapKeys.put("orderby_salary", "6");
    }

    /**
     * Sets the fields that are the same for every country site; the five-argument constructor
     * calls this first and then sets the per-site fields.
     */
    protected JobStreetHTMLOld() {
        logoid = R.drawable.logo_jobstreet;
        group = "JobStreet";

        priority = 3;
        zoom = 8;

        // The site returns 20 jobs per page, while readResponse passes 5 as the slice size to
        // Response.filter, so one fetched page serves several app pages.
        origPageResults = 20;
        showPageResults = 5;
        searchFragmentLayouts = searchFragmentSpinnerLayouts;
    }

    protected JobStreetHTMLOld(int flagid, String homeCountry, String domain, String country, String testLocation) {
        this();
        // The search URL already carries a query string with fixed parameters, so everything
        // appended in buildRequestUrl starts with an ampersand.
        this.urlSearch = "https://www.jobstreet." + domain + "/en/job-search/job-vacancy.php?area=1&src=1&ojs=4";
        this.flagid = flagid;
        this.homeCountry = homeCountry;
        // Gives names such as "JobStreet sg" or "JobStreet vn", built from the two-letter home
        // country code.
        this.name = "JobStreet " + homeCountry;
        this.country = country;
        this.testLocation = testLocation;
    }

    @Override
    protected String buildRequestUrl(Map<String, String> args, String encoding) {

        // Begins with the URL built by the base class from the arguments and then appends two
        // JobStreet-specific parameters.
        StringBuilder sb = new StringBuilder(super.buildRequestUrl(args, encoding));

        // Without a salary filter, salary-option=on is appended
        String salary = args.get("salary");
        if (salary == null)
            sb.append("&salary-option=on");

        // Page
        String position = args.get("position");
        // The site page number comes from the position argument through getOrigPage and is always
        // sent, including for the first page.
        int origPage = getOrigPage(position);
        sb.append("&pg=").append(origPage);

        return sb.toString();
    }

    @Override
    public Response readResponse(Map<String, String> args) {
        String position = args.get("position");
        // The start offset is computed before the fetch because the final slice needs it after
        // parsing.
        int start = getStart(position);

        String encoding = "UTF-8";
        String url = buildRequestUrl(args, encoding);
        String strContent = UrlContent.getInstance().readContent(url);
        // A failed fetch returns null instead of an empty Response.
        if (strContent == null) return null;

        // Sample
        // <span id="job_count_range">Showing 1 - 20 of 5,751 jobs</span></li>

        int totalItems = 0;
        // Takes the count text from the job_count_range span. With the sample above, the text
        // between " of " and " jobs" is "5,751"; removing the comma gives 5751.
        String strTotal = Helps.getSubstring(strContent, "<span id=\"job_count_range\"", "</span>");
        if (strTotal != null) {
            strTotal = Helps.getSubstring(strTotal, " of ", " jobs");
            if (strTotal != null) {
                strTotal = strTotal.replace(".", "").trim();
                // Keeps only the first space-separated token, so any words after the number are
                // dropped before parsing.
                if (strTotal.contains(" ")) {
                    strTotal = strTotal.substring(0, strTotal.indexOf(" "));
                }
                try {
                    // Removes both commas and dots, so either kind of thousands separator parses;
                    // when parsing fails the error is swallowed and totalItems stays 0.
                    totalItems = Integer.parseInt(strTotal.replace(",", "").replace(".", ""));
                } catch (NumberFormatException e) {
                }
            }
        }

        final Response response = new Response(totalItems);

        // The listing lies between the pull-right list item and the pagination panel; if either
        // marker is absent the method returns null, just as it does when the fetch fails.
        String strPage = Helps.getSubstring(strContent, "<li class=\"pull-right\">", "pagination-panel");
        if (strPage == null) return null;
        // Splits on the start of each card body. Pieces that lack a title or link, including the
        // markup before the first card, make buildJob return null and are skipped.
        String[] arrJobs = strPage.split("<div class=\"panel-body");
        for (String strJob : arrJobs) {
            Job job = buildJob(strJob);
            if (job != null)
                response.addItem(job);
        }

        // When no total could be read, the count of jobs parsed from this page is used instead,
        // for example 20 for a full page.
        if (totalItems == 0)
            response.setTotalItems(response.getItemlist().size());
        // Returns only showPageResults jobs, starting at the offset computed from the position.
        return response.filter(start, showPageResults);
    }

    private Job buildJob(String strJob) {
        // Passes null, so the result is a new Job only when the card has both a title and a link,
        // and null otherwise.
        return addInfoToJob(null, strJob);
    }

    private Job addInfoToJob(Job job, String strJob) {
        // A null card returns the job that was passed in, unchanged.
        if (strJob != null) {

            // Title
            String title = Helps.getSubstring(strJob, "<h2 itemprop=\"title\">", "</h2>");

            String strUrl = Helps.getSubstring(strJob, "position-title", "</div>");
            // A job is built only when the h2 title and the position-title block are both present;
            // the link is the first href inside that block.
            if (strUrl != null && title != null) {
                strUrl = Helps.getSubstring(strUrl, "href=\"", "\"");
                if (strUrl != null) {

                    job = new Job();
                    job.setValue("title", title);
                    job.setValue("detail_url", strUrl);
                    // The list-page link serves as both the detail URL and the original URL;
                    // loadAdditive later fetches the detail URL.
                    job.setValue("original_url", strUrl);

                    // Company
                    String company = Helps.getSubstring(strJob, "<span itemprop=\"name\">", "<");
                    job.setValue("company", company);

                    // Description
                    String desc = Helps.getSubstring(strJob, "itemprop=\"description\">", "</li>\t");
                    // The overview keeps the plain text and html_desc keeps the markup. The end
                    // marker includes a tab, so the description ends at the first closing li
                    // followed by a tab.
                    job.setValue("overview", Helps.stripAllHtml(desc));
                    job.setValue("html_desc", desc);

                    // Logo
                    String strLogoUrl = Helps.getSubstring(strJob, " data-original=\"", "\"");
                    // Only values that start with http are kept as thumbnail and image; any other
                    // value leaves both unset.
                    if (strLogoUrl != null && strLogoUrl.startsWith("http")) {
                        job.setValue("thumbnail", strLogoUrl);
                        job.setValue("image", strLogoUrl);
                    }

                    // Location
                    String location = Helps.getSubstring(strJob, " itemprop=\"jobLocation\">", "<");
                    if (location != null) {
                        job.setValue("location", location);
                        // Each comma-separated piece becomes loc1, loc2 and so on without
                        // trimming. "Kuala Lumpur, Selangor" gives loc1 "Kuala Lumpur" and loc2 "
                        // Selangor" with a leading space.
                        String[] arrLocs = location.split(",");
                        int i = 0;
                        for (String loc : arrLocs) {
                            i++;
                            job.setValue("loc" + i, loc);
                        }

                    }

                    // Age
                    String age = Helps.getSubstring(strJob, "<span class=\"job-date", "/span>");
                    if (age != null) {
                        // First narrows to the job-date span and then takes the text between its
                        // first ">" and the next "<", so " 7 days ago" is stored as "7 days ago".
                        age = Helps.getSubstring(age, ">", "<");
                        if (age != null) {
                            job.setValue("age", age.trim());     // <span class="job-date well-sm"> 7 days ago</span>
                        }
                    }
                }
            }
        }
        // Null when no title or link was found, which tells readResponse to skip the card.
        return job;
    }

    @Override
    public Job loadAdditive(Job job) {

        String url = job.getValue("detail_url");
        // Without a detail URL, or when the fetch fails, the job comes back unchanged with its
        // list-page data.
        if (url == null) return job;
        String htmContent = UrlContent.getInstance().readContent(url);
        if (htmContent == null) return job;

        // Location
        String location = Helps.getSubstring(htmContent, "itemprop=\"jobLocation", "</div>");
        // The detail page's location replaces the list value and loc1, and sets zoom to 15, closer
        // than the source's default of 8; loc2 and higher from the list page stay as they were.
        location = Helps.stripAllHtml(location);
        if (location != null) {
            job.setValue("location", location);
            job.setValue("loc1", location);
            job.setValue("zoom", "15");

            Maps.getInstance().enrichMapDataWithOneLoc(job, country);
        }

        // Detail
        String htmlStr = Helps.getSubstring(htmContent, "id=\"job_description\">", "<div class=\"panel");
        // Replaces the list-page description markup with the detail page's description; the
        // plain-text overview from the list page is kept.
        job.setValue("html_desc", htmlStr);

        // Company overview
        String htmlSumm = Helps.getSubstring(htmContent, "id=\"company-overview-text\"", "</section>");
        if (htmlSumm != null)
            job.addValue("html_desc", "<br/><br/>" + htmlSumm.substring(htmlSumm.indexOf(">") + 1));

        // Apply Url
        String apply = Helps.getSubstring(htmContent, "id=\"apply_button", "</a>");
        if (apply != null)
            job.addValue("apply", Helps.getSubstring(apply, "href=\"", "\""));

        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }


    @Override
    protected void buildLocationMapAndList() {


        List<String> listLocations = new ArrayList<>();

        // Entries are "id/name"
        listLocations.add("/ ");

        // Each known home country lists itself first, then its regions indented by three spaces,
        // then the other countries; any other home country gets only the blank entry and the
        // global regions.
        if ("sg".equals(homeCountry)) {
            listLocations.add("70000/Singapore");
            listLocations.add("100000/China");
            listLocations.add("20000/Hong Kong");
            listLocations.add("40000/India");
            listLocations.add("30000/Indonesia");
            listLocations.add("150000/Japan");
            listLocations.add("50000/Malaysia");
            listLocations.add("60000/Philippines");
            listLocations.add("80000/Thailand");
            listLocations.add("110000/Vietnam");
        } else if ("my".equals(homeCountry)) {
            listLocations.add("50000/Malaysia");
            listLocations.add("50100/   Johor");
            listLocations.add("50200/   Kedah");
            listLocations.add("50400/   Kelantan");
            listLocations.add("50300/   Kuala Lumpur");
            listLocations.add("51500/   Labuan");
            listLocations.add("50500/   Melaka");
            listLocations.add("50600/   Negeri Sembilan");
            listLocations.add("50800/   Pahang");
            listLocations.add("50700/   Penang");
            listLocations.add("50900/   Perak");
            listLocations.add("51000/   Perlis");
            listLocations.add("51600/   Putrajaya");
            listLocations.add("51100/   Sabah");
            listLocations.add("51300/   Sarawak");
            listLocations.add("51200/   Selangor");
            listLocations.add("51400/   Terengganu");
            listLocations.add("100000/China");
            listLocations.add("20000/Hong Kong");
            listLocations.add("40000/India");
            listLocations.add("30000/Indonesia");
            listLocations.add("150000/Japan");
            listLocations.add("60000/Philippines");
            listLocations.add("70000/Singapore");
            listLocations.add("80000/Thailand");
            listLocations.add("110000/Vietnam");
        } else if ("ph".equals(homeCountry)) {
            listLocations.add("60000/Philippines");
            listLocations.add("60100/   Armm");
            listLocations.add("60200/   Bicol Region");
            listLocations.add("60300/   C.A.R");
            listLocations.add("60400/   Cagayan Valley");
            listLocations.add("61400/   Calabarzon, Mimaropa");
            listLocations.add("60700/   Caraga");
            listLocations.add("60500/   Central Luzon");
            listLocations.add("60800/   Central Visayas");
            listLocations.add("61300/   Davao");
            listLocations.add("60900/   Eastern Visayas");
            listLocations.add("61000/   Ilocos Region");
            listLocations.add("61100/   National Capital Reg");
            listLocations.add("61200/   Northern Mindanao");
            listLocations.add("60600/   Soccskargen");
            listLocations.add("61600/   Western Visayas");
            listLocations.add("61500/   Zamboanga");
            listLocations.add("100000/China");
            listLocations.add("20000/Hong Kong");
            listLocations.add("40000/India");
            listLocations.add("30000/Indonesia");
            listLocations.add("150000/Japan");
            listLocations.add("50000/Malaysia");
            listLocations.add("70000/Singapore");
            listLocations.add("80000/Thailand");
            listLocations.add("110000/Vietnam");
        } else if ("id".equals(homeCountry)) {
            listLocations.add("30000/Indonesia");
            listLocations.add("30100/   Aceh");
            listLocations.add("30200/   Bali");
            listLocations.add("32800/   Bangka Belitung");
            listLocations.add("32900/   Banten");
            listLocations.add("30300/   Bengkulu");
            listLocations.add("33000/   Gorontalo");
            listLocations.add("30500/   Jakarta Raya");
            listLocations.add("30600/   Jambi");
            listLocations.add("30700/   Jawa Barat");
            listLocations.add("30800/   Jawa Tengah");
            listLocations.add("30900/   Jawa Timur");
            listLocations.add("31000/   Kalimantan Barat");
            listLocations.add("31100/   Kalimantan Selatan");
            listLocations.add("31200/   Kalimantan Tengah");
            listLocations.add("31300/   Kalimantan Timur");
            listLocations.add("33500/   Kalimantan Utara");
            listLocations.add("33200/   Kepulauan Riau");
            listLocations.add("31400/   Lampung");
            listLocations.add("31500/   Maluku");
            listLocations.add("33100/   Maluku Utara");
            listLocations.add("31600/   Nusa Tenggara Barat");
            listLocations.add("31700/   Nusa Tenggara Timur");
            listLocations.add("30400/   Papua");
            listLocations.add("33300/   Papua Barat");
            listLocations.add("31800/   Riau");
            listLocations.add("33400/   Sulawesi Barat");
            listLocations.add("31900/   Sulawesi Selatan");
            listLocations.add("32000/   Sulawesi Tengah");
            listLocations.add("32100/   Sulawesi Tenggara");
            listLocations.add("32200/   Sulawesi Utara");
            listLocations.add("32300/   Sumatera Barat");
            listLocations.add("32400/   Sumatera Selatan");
            listLocations.add("32500/   Sumatera Utara");
            listLocations.add("32700/   Yogyakarta");
            listLocations.add("60000/Filipina");
            listLocations.add("20000/Hongkong");
            listLocations.add("40000/India");
            listLocations.add("150000/Jepang");
            listLocations.add("50000/Malaysia");
            listLocations.add("70000/Singapura");
            listLocations.add("80000/Thailand");
            listLocations.add("100000/Tiongkok  ");
            listLocations.add("110000/Vietnam");
        } else if ("vn".equals(homeCountry)) {
            listLocations.add("110000/Việt Nam");
            listLocations.add("110122/   Hà Nội");
            listLocations.add("110127/   Hồ Chí Minh");
            listLocations.add("110101/   An Giang");
            listLocations.add("110102/   Bà Rịa - Vũng Tàu");
            listLocations.add("110103/   Bắc Cạn");
            listLocations.add("110104/   Bắc Giang");
            listLocations.add("110105/   Bạc Liêu");
            listLocations.add("110106/   Bắc Ninh");
            listLocations.add("110107/   Bến Tre");
            listLocations.add("110108/   Bình Định");
            listLocations.add("110109/   Bình Dương");
            listLocations.add("110110/   Bình Phước");
            listLocations.add("110111/   Bình Thuận");
            listLocations.add("110112/   Cà Mau");
            listLocations.add("110113/   Cần Thơ");
            listLocations.add("110114/   Cao Bằng");
            listLocations.add("110115/   Đà Nẵng");
            listLocations.add("110116/   Đắc Lắc");
            listLocations.add("110163/   Điện Biên");
            listLocations.add("110117/   Đồng Nai");
            listLocations.add("110118/   Đồng Tháp");
            listLocations.add("110119/   Gia Lai");
            listLocations.add("110120/   Hà Giang");
            listLocations.add("110121/   Hà Nam");
            // Hà Nội and Hồ Chí Minh appear here and again at the top of the list, so the array
            // keeps both copies while the map ends with one key for each.
            listLocations.add("110122/   Hà Nội");
            listLocations.add("110123/   Hà Tây");
            listLocations.add("110124/   Hà Tĩnh");
            listLocations.add("110125/   Hải Dương");
            listLocations.add("110126/   Hải Phòng");
            listLocations.add("110127/   Hồ Chí Minh");
            listLocations.add("110128/   Hòa Bình");
            listLocations.add("110129/   Hưng Yên");
            listLocations.add("110130/   Khánh Hòa");
            listLocations.add("110131/   Kiên Giang");
            listLocations.add("110132/   Kon Tum");
            listLocations.add("110133/   Lai Châu");
            listLocations.add("110134/   Lâm Đồng");
            listLocations.add("110135/   Lạng Sơn");
            listLocations.add("110136/   Lào Cai");
            listLocations.add("110137/   Long An");
            listLocations.add("110138/   Nam Định");
            listLocations.add("110139/   Nghệ An");
            listLocations.add("110140/   Ninh Bình");
            listLocations.add("110141/   Ninh Thuận");
            listLocations.add("110142/   Phú Thọ");
            listLocations.add("110143/   Phú Yên");
            listLocations.add("110144/   Quảng Bình");
            listLocations.add("110145/   Quảng Nam");
            listLocations.add("110146/   Quảng Ngãi");
            listLocations.add("110147/   Quảng Ninh");
            listLocations.add("110148/   Quảng Trị");
            listLocations.add("110149/   Sóc Trăng");
            listLocations.add("110150/   Sơn La");
            listLocations.add("110151/   Tây Ninh");
            listLocations.add("110152/   Thái Bình");
            listLocations.add("110153/   Thái Nguyên");
            listLocations.add("110154/   Thanh Hóa");
            listLocations.add("110155/   Thừa Thiên Huế");
            listLocations.add("110156/   Tiền Giang");
            listLocations.add("110157/   Trà Vinh");
            listLocations.add("110158/   Tuyên Quang");
            listLocations.add("110159/   Vĩnh Long");
            listLocations.add("110160/   Vĩnh Phúc");
            listLocations.add("110161/   Yên Bái");
            listLocations.add("110199/   Khác");
            listLocations.add("40000/Ấn Độ");
            listLocations.add("20000/Hồng Công");
            listLocations.add("30000/Indonesia");
            listLocations.add("50000/Malaysia");
            listLocations.add("150000/Nhật Bản");
            listLocations.add("60000/Philippin");
            listLocations.add("70000/Singapore");
            listLocations.add("80000/Thái Lan");
            listLocations.add("100000/Trung Quốc");
        }

        // Every home country gets these global region entries at the end of its list.
        listLocations.add("90100/All Other Work Locations");
        listLocations.add("90110/Africa");
        listLocations.add("90120/Asia - Middle East");
        listLocations.add("90130/Asia - Others");
        listLocations.add("90140/Australia, New Zealand");
        listLocations.add("90150/Europe");
        listLocations.add("90160/North America");
        listLocations.add("90170/South America");

        // The array keeps the order in which entries were added, with no sorting.
        sortedLocationsList = listLocations.toArray(new String[listLocations.size()]);
        // Clearing first means a repeated call rebuilds the map rather than adding to old entries.
        mapLocation.clear();
        for (String location : listLocations) {
            // The part before the slash is the id key and the part after it is the display name;
            // no name contains a slash, and the indented names keep their leading spaces.
            String[] nameValue = location.split("/");
            mapLocation.put(nameValue[0], nameValue[1]);
        }

    }
}
