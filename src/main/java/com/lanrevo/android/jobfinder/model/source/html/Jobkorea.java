/*
 * Scrapes Jobkorea search result pages into Job objects for the Source-based search framework.
 * readResponse builds the URL from the superclass's encoding of the query through mapKeys plus a
 * page number. It downloads the HTML, reads the total count, cuts out the first list block and
 * splits it on closing list items so that addInfoToJob can parse each entry by string markers. The
 * parsed jobs are then narrowed by Response.filter to showPageResults items from a start derived
 * from the position. loadAdditive only adds map data for Korea, and buildLocationMapAndList
 * supplies the fixed region codes shown in a spinner.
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

public class Jobkorea extends Source {

    /**
     * Translates the app's generic query keys and employment type values into Jobkorea request
     * parameter names and codes; getKeysMap hands it to the superclass, which uses it when
     * building the URL. Some values hold two codes joined by a comma and are passed on as one
     * string.
     */
    private static final Map<String, String> mapKeys = new HashMap<>();
    static {
        mapKeys.put("query", "stext");
        mapKeys.put("location_id", "local");

        mapKeys.put("employment", "jobtype");
        mapKeys.put("fulltime", "1");
        mapKeys.put("contract", "2,5");
        mapKeys.put("internship", "3,8");
        mapKeys.put("freelance", "6");
        mapKeys.put("parttime", "7");
        mapKeys.put("temporary","4");

        mapKeys.put("salary", "payMin");
        mapKeys.put("salaryMax", "payMax");
        mapKeys.put("experience","careerMin");
    }

    /**
     * The search URL already carries fixed parameters, so anything added later is appended with
     * "&". Each fetched site page holds origPageResults (20) entries, while the app shows
     * showPageResults (5) at a time. testLocation has to be one of the codes listed in
     * buildLocationMapAndList.
     */
    public Jobkorea() {
        urlSearch = "https://www.jobkorea.co.kr/Search/RecruitList?tabType=recruit&payType=1&careerType=2";
        logoid = R.drawable.logo_jobkorea;
        flagid = R.drawable.flag_kr;
        homeCountry = "kr";
        name = "Jobkorea";
        priority = 3;
        zoom = 8;
        origPageResults = 20;
        host = "https://www.jobkorea.co.kr";
        showPageResults = 5;
        testLocation = "I000";
        // Spinner layouts let the location be picked from the fixed code list instead of being
        // typed.
        searchFragmentLayouts = searchFragmentSpinnerLayouts;
    }


    @Override
    protected String buildRequestUrl(Map<String, String> query, String encoding) {

        // The superclass appends the mapped query parameters; the page number is added afterwards.
        StringBuilder sb = new StringBuilder(super.buildRequestUrl(query, encoding));

        // handle paging
        int nextPageNr = getOrigPage(query.get("position"));
        // The first page is what the site returns without a page parameter, so Page_No is only
        // appended from page 2 on, for example "&Page_No=2".
        if (nextPageNr > 1) {
            sb.append("&Page_No=").append(nextPageNr);
        }

        return sb.toString();
    }

    @Override
    public Response readResponse(Map<String, String> query) {

        // The start offset is computed up front because filter needs it to slice the parsed page.
        int start = getStart(query.get("position"));

        String url = buildRequestUrl(query, "UTF-8");
        String content = UrlContent.getInstance().readContent(url);
        // A failed download returns null rather than an empty Response, so callers must handle
        // null.
        if (content == null) {
            return null;
        }

        //            total-count="64">
        String startTotalNumber = "total-count=\"";
        String endTotalNumber = "\"";
        String tmpTotal = Helps.getSubstring(content, startTotalNumber, endTotalNumber);
        // Stays 0 when the total-count attribute is missing or not an integer; the count is
        // corrected after parsing.
        int totalJobs = 0;
        if (tmpTotal != null) {
            try {
                totalJobs = Integer.parseInt(tmpTotal);
            } catch (NumberFormatException nfe) {
                // ignore
            }
        }

        Response response = new Response(totalJobs);

        String startSubstringTag = "<ul";
        String endSubstringTag = "</ul>";
        // The text between "<ul" and "</ul>" is treated as the result list; a page without it
        // makes the whole call return null.
        String postlistResultsTag = Helps.getSubstring(content, startSubstringTag, endSubstringTag);
        if (postlistResultsTag == null) {
            return null;
        }
        // Separate jobs
        String delimiter = "</li>";
        // Splitting on the closing tag leaves each piece with one entry's markup; pieces without a
        // link or a title block are dropped because buildJob returns null for them.
        String[] items = postlistResultsTag.split(delimiter);

        for (String item : items) {
            Job job = buildJob(item);
            if (job != null) {
                response.addItem(job);
            }
        }
        // update totalNumber if necessary
        if (totalJobs == 0) {
            response.setTotalItems(response.getItemlist().size());
        }

        // Only showPageResults jobs are returned, starting at offset start within the fetched
        // page.
        return response.filter(start, showPageResults);
    }



    /**
     * Passing a null job makes addInfoToJob create a new one. The result is null when the entry
     * has no href or no post-list-info block.
     */
    private Job buildJob(String item) {
        return addInfoToJob(null, item);
    }
    private Job addInfoToJob(Job job, String item) {

        if (item == null) {
            return job;
        }

        // A new Job needs both a link and a title block. A relative link gets the host prefixed,
        // so "/Recruit/x" becomes host + "/Recruit/x".
        if (job == null) {
            String hrefStart = "href=\"";
            String hrefEnd = "\"";
            String link = Helps.getSubstring(item, hrefStart, hrefEnd);
            if (link == null) {
                return null;
            }
            if (!link.startsWith("http")) {
                link = this.host + link;
            }

            String titlePart = Helps.getSubstring(item, "post-list-info", "</div>");
            if (titlePart == null) {
                return null;
            }
            String titleStart = "title=\"";
            String titleEnd = "\"";
            String name = Helps.getSubstring(titlePart, titleStart, titleEnd);

            // make Job
            job = new Job();
            // The title also fills overview and description, because the list entry carries no
            // longer text.
            job.setValue("title", name);
            job.setValue("overview", name);
            job.setValue("html_desc", name);
            job.setValue("detail_url", link);
            job.setValue("original_url", link);
        }


        // jobkey
        String jobKey = Helps.getSubstring(item, "data-gno=\"", "\"");
        job.setValue("jobkey", jobKey);

        // company name
        String compName = "post-list-corp";
        String compNameEnd = "</div>";
        String compNamePart = Helps.getSubstring(item, compName, compNameEnd);
        if (compNamePart != null) {
            String compNameStart = "title=\"";
            String compNameEndStart = "\"";
            String compNamePart2 = Helps.getSubstring(compNamePart, compNameStart, compNameEndStart);
            job.setValue("company", compNamePart2);
        }

        // experience
        String ageStart = "<span class=\"exp\">";
        String ageEnd = "</span>";
        job.setValue("experience", Helps.getSubstring(item, ageStart, ageEnd));

        // education
        String edStart = "<span class=\"edu\">";
        String edEnd = "</span>";
        job.setValue("education", Helps.getSubstring(item, edStart, edEnd));

        // age
        String ageStart2 = "<span class=\"date\">";
        String ageEnd2 = "</span>";
        job.setValue("age", Helps.getSubstring(item, ageStart2, ageEnd2));

        // location
        String lockStart = "<span class=\"loc short\">";
        String lockEnd = "</span>";
        job.setValue("location", Helps.getSubstring(item, lockStart, lockEnd));
        lockStart = "<span class=\"loc long\">";
        lockEnd = "</span>";
        job.setValue("location", Helps.getSubstring(item, lockStart, lockEnd));

        // tags
        String tagsStart = " class=\"etc\">";
        String tagsEnd = "</p>";
        String tags = Helps.getSubstring(item, tagsStart, tagsEnd);
        // HTML is stripped before the null check. Tags separated by ", " are bracketed, so "A, B"
        // becomes "[A] [B]".
        tags = Helps.stripAllHtml(tags);
        if (tags != null) {
            tags = "[" + tags.replace(", ", "] [") + "]";
            job.setValue("tags", tags);
        }

        // apply
        String startSApply = "post-list-apply";
        String endApply = " </div>";
        String applyPart = Helps.getSubstring(item, startSApply, endApply);
        // The apply value is the image source inside the apply block, with the host prefixed when
        // the path is relative.
        if (applyPart != null) {
            String startApply2 = "src=\"";
            String endApply2 = " \"";
            String applyPart2 = Helps.getSubstring(applyPart, startApply2, endApply2);
            if (applyPart2 != null) {
                if (!applyPart2.startsWith("http")) {
                    applyPart2 = this.host + applyPart2;
                }
                job.setValue("apply", applyPart2);
            }
        }

        return job;
    }

    @Override
    public Job loadAdditive(Job job) {
        // No detail page is fetched; only map data is added, with "KR" as the country.
        Maps.getInstance().enrichMapDataWithOneLoc(job, "KR");
        return  job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

    @Override
    protected void buildLocationMapAndList() {

        // Each entry is "code/name"; the first entry has nothing before the slash and only a space
        // after it.
        List<String> locationsList = new ArrayList<>();
        locationsList.add("/ ");
        locationsList.add("I000/서울");
        locationsList.add("B000/경기");
        locationsList.add("K000/인천");
        locationsList.add("G000/대전");
        locationsList.add("1000/세종");
        locationsList.add("O000/충남");
        locationsList.add("P000/충북");
        locationsList.add("E000/광주");
        locationsList.add("L000/전남");
        locationsList.add("M000/전북");
        locationsList.add("F000/대구");
        locationsList.add("D000/경북");
        locationsList.add("H000/부산");
        locationsList.add("J000/울산");
        locationsList.add("C000/경남");
        locationsList.add("A000/강원");
        locationsList.add("N000/제주");
        locationsList.add("Q000/전국");
        locationsList.add("R000/아시아·중동");
        locationsList.add("X000/중국·홍콩");
        locationsList.add("Z000/일본");
        locationsList.add("Y000/미국");
        locationsList.add("S000/북아메리카");
        locationsList.add("T000/남아메리카");
        locationsList.add("U000/유럽");
        locationsList.add("V000/오세아니아");
        locationsList.add("W000/아프리카");





        // The array keeps the insertion order above for display. mapLocation is cleared and
        // refilled so that repeated calls leave no stale entries.
        super.sortedLocationsList = locationsList.toArray(new String[0]);

        mapLocation.clear();

        for (String s : locationsList) {
            // Each entry must contain a slash, otherwise sp[1] does not exist.
            String[] sp = s.split("/");
            mapLocation.put(sp[0], sp[1]);
        }
    }



}
