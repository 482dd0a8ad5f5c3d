/*
 * Scrapes StepStone result pages for several country domains, with one instance per domain. The
 * static block builds five configured instances (at, be, de, fr, nl), which are exposed through
 * getSourceList, and one key table shared by all of them. buildRequestUrl turns the age and
 * experience parameters into site codes and appends a result offset. readResponse downloads the
 * page, parses the hit count and splits the result list on "<li itemscope", building one Job per
 * item. loadAdditive does not fetch a detail page; it only enriches map data from the loc fields
 * that addInfoToJob set.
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

public class StepStoneOld extends Source {

    /**
     * Filled once at class load by the static block. Each entry is a fully configured source for
     * one country domain.
     */
    private static final List<Source> listStepStoneSources = new ArrayList<>();

    /**
     * Shared by all country instances. The numeric values are the site's codes for contract types,
     * working times and ordering.
     */
    private static final Map<String, String> mapKeys = new HashMap<>();

    public static List<Source> getSourceList() {
        return listStepStoneSources;
    }

    static {
        listStepStoneSources.add(new StepStoneOld(R.drawable.flag_at, "at",
                "ergebnisliste", "Wien", "Software"));
        listStepStoneSources.add(new StepStoneOld(R.drawable.flag_be, "be",
                "job-search-simple", "Brussel", "Java Developer"));
        listStepStoneSources.add(new StepStoneOld(R.drawable.flag_de, "de",
                "ergebnisliste", "Berlin", "Java Developer"));
        listStepStoneSources.add(new StepStoneOld(R.drawable.flag_fr, "fr",
                "job-search", "Paris", "Java Developer"));
        listStepStoneSources.add(new StepStoneOld(R.drawable.flag_nl, "nl",
                "job-search", "Amsterdam", "Java Developer"));

        mapKeys.put("query", "ke");
        mapKeys.put("location", "ws");
        mapKeys.put("radius", "ra");
        mapKeys.put("employment", "ct");
        mapKeys.put("permanent", "222");
        mapKeys.put("temporary", "220");
        mapKeys.put("internship", "228");
        mapKeys.put("contract", "225");
        mapKeys.put("fulltime", "80001");
        mapKeys.put("parttime", "80002");
        mapKeys.put("experience", "ex");
        mapKeys.put("orderby", "ob");
        mapKeys.put("date", "refdate");
        mapKeys.put("relevance", "relevance");
        mapKeys.put("age", "ag");
    }

    /**
     * Sets the fields common to every country. The public constructor calls this first, so
     * origPageResults is already 100 when urlSearch is built from it.
     */
    protected StepStoneOld() {
        super();
        logoid = R.drawable.logo_stepstone;
        group = "StepStone";
        priority = 3;
        zoom = 8;
        origPageResults = 100;
        testQuery = "Web Designer";
    }

    public StepStoneOld(int flagid, String homeCountry, String path,
            String testLocation, String testQuery) {
        this();
        host = "https://www.stepstone." + homeCountry;
        urlSearch = host + "/5/" + path + ".html?li=" + origPageResults;
        this.flagid = flagid;
        this.homeCountry = homeCountry;
        this.name = "StepStone " + homeCountry;
        this.testLocation = testLocation;
        this.testQuery = testQuery;
    }

    /**
     * Writes the converted age and experience values back into the caller's params map before
     * delegating to the inherited URL builder.
     */
    @Override
    protected String buildRequestUrl(Map<String, String> params, String encoding) {
        String age = params.get("age");
        if (age != null && !age.isEmpty()) {
            // Age mapping: "1" becomes "age_1", "3" and "7" both become "age_7", and "15" becomes
            // an empty value. Any other value, such as "30", is passed through unchanged.
            if ("1".equals(age)) {
                age = "age_1";
            }
            if ("3".equals(age) || "7".equals(age)) {
                age = "age_7";
            }
            params.put("age", "15".equals(age) ? "" : age);
        }
        String experience = params.get("experience");
        if (experience != null && !experience.isEmpty()) {
            // Any non-empty experience value other than "noExperience" is sent as the second code.
            params.put("experience", "noExperience".equals(experience) ? "90001"
                    : "90002");
        }
        StringBuilder requestBuilder = new StringBuilder(super.buildRequestUrl(
                params, encoding));
        String position = params.get("position");
        requestBuilder.append("&of=").append(getStart(position));
        // Full-time and part-time codes (80001, 80002) share the employment key "ct" with the
        // contract-type codes. This replacement moves them to a "wt" parameter, so "ct=80001"
        // becomes "wt=80001". Contract codes such as 222 do not start with 8000 and keep "ct".
        return requestBuilder.toString().replace("ct=8000", "wt=8000");
    }

    @Override
    public Response readResponse(Map<String, String> params) {
        int start = getStart(params.get("position"));
        String url = buildRequestUrl(params, "UTF-8");
        String content = UrlContent.getInstance().readContent(url);
        if (content == null) {
            return null;
        }
        int res = 0;
        /*
		 * <span id="resultcount"> </span>, 900 Stellenangebote im Umkreis von
		 * 15
		 * km<!--<script>document.getElementById("resultcount").innerHTML = "(
		 * <strong>856</strong> / ...");</script>-->
         */
        String sRes = Helps.getSubstring(content, "resultcount", "/");
        // The first cut runs from the "resultcount" marker to the first "/". The inner cut then
        // takes the text between the next ">" and "<" as the number. Commas and dots are stripped
        // before parsing.
        if (sRes != null) {
            sRes = Helps.getSubstring(sRes, ">", "<");
            if (sRes != null) {
                try {
                    res = Integer.parseInt(sRes.replace(",", "").replace(".",
                            ""));
                } catch (NumberFormatException nfe) {
                    res = 0;
                }
            }
        }
        Response response = new Response(res);
        String sList = Helps.getSubstring(content,
                "<ol data-jssswidget-resultlist", "</ol>");
        // If the result list is missing, the method returns null rather than an empty Response.
        if (sList == null) {
            return null;
        }
        String[] jobAdList = sList.split("<li itemscope");

        for (String item : jobAdList) {
            Job job = buildJob(item);
            if (job != null) {
                response.addItem(job);
            }
        }
        // When the total could not be parsed, it falls back to the number of items found on this
        // page, which can be at most 100.
        if (res == 0) {
            response.setTotalItems(response.getItemlist().size());
        }
        return response.filter(start, showPageResults);
    }

    private Job buildJob(String content) {
        return addInfoToJob(null, content);
    }

    /**
     * The incoming ad is ignored and a new Job is always created. The method returns null when the
     * header, link or h5 title is missing, which drops the fragment before the first list item.
     */
    private Job addInfoToJob(Job ad, String content) {
        String sa = Helps.getSubstring(content, "jobitem__header", "</h3>");
        if (sa == null) {
            return null;
        }
        /*
		 * <div class="jobitem__header">
	     * <div class="jobitem__img">
		 * <div id="saved-jobitem-6815756" class="jobitem__ribbon savedjob-ribbon"
		 * style="display:none"></div><img src=
		 * "https://web.stepstone.de/5/logo/6/9/6/7/0/6967...djust.jpg" alt="Wien"></div>
		 * <div class="jobitem__header__box">
		 * <h3 class="jobitem__headline">
		 * <a href="/stellenangebote--Web-Designer...46185....html"
		 * data-window="true" title="Web Designer (all genders)" data-media=
		 * "desktop,tablet">
		 * <h5 class="title" itemprop="jobTitle">Web Designer (all...</h5>
		 * <span data-jssswidget="ribbon" ...></span>
		 * <span class="filelement withresults headline-content"
		 * itemprop="hiringOrganization"><span class="encrypted mailtoreveal"
		 * >...</a></span></span></h3>
		 * <span itemprop="datePosted" title="14/09/2017">3 weeks ago</span></div>
		 * <div class="jobitem__main">
		 * <span itemprop="addressLocality">Wien</span>
		 * <time itemprop="datePosted" datetime="2017-09-14">3 weeks ago</time>
		 * </div>
		 * <div class="jobitem__text">
		 * <p itemprop="description">
		 * <span class="description">For our client, an internationally
		 * operating company, we are looking for a Web Designer (all ...</span>
		 * <a href="/job-search/stellenangebote--Web-Designer--6815756-inline.html"
		 * class="show-more" data-idjob="6815756">more</a>
		 * </p></div>
		 * <div class="jobitem__footer showmore__container" id="more-6815756">
		 * </div>
		 * </li>
         */
        String link = Helps.getSubstring(sa, " href=\"", "\"");
        String place = Helps.stripAllHtml(Helps.getSubstring(sa, "<h5", "</h5>"));
        if (link == null || place == null) {
            return null;
        }
        ad = new Job();
        ad.setValue("title", place);
        ad.setValue("overview", place);
        // Relative links are made absolute with the country host. The same URL serves as the
        // detail, original and apply link.
        if (!link.startsWith("http")) {
            link = host + link;
        }
        ad.setValue("detail_url", link);
        ad.setValue("original_url", link);
        ad.setValue("apply", link);
        ad.setValue("company", Helps.stripAllHtml(Helps.getSubstring(content, "itemprop=\"hiringOrganization\"", "</div>")));

        ad.setValue("jobkey", Helps.getSubstring(content, "joblisting-", "\""));

        // The overview first holds the title, then is overwritten with the description text with
        // its HTML removed. The raw markup is kept as html_desc.
        String descr = Helps.getSubstring(content, "itemprop=\"description\">", "</span>");
        ad.setValue("overview", Helps.stripAllHtml(descr));
        ad.setValue("html_desc", descr);

        sa = Helps.getSubstring(content, "itemprop=\"addressLocality\">", "<");
        if (sa != null) {
            ad.setValue("location", sa.trim());
            // The raw location is stored trimmed, then split into loc1, loc2, and so on. For
            // example, "Berlin oder Hamburg, Bonn" gives loc1 "Berlin", loc2 "Hamburg" and loc3
            // "Bonn".
            sa = sa.replace(" oder ", ", ");
            String[] locs = sa.split(", ");
            for (int i = 0; i < locs.length; i++) {
                ad.setValue("loc" + (i + 1), locs[i].trim());
            }
        }
        // Uses the first image in the item, normally the employer logo, as the thumbnail,
        // prefixing the host when the path is relative.
        sa = Helps.getSubstring(content, "<img src=\"", "\"");
        if (sa != null) {
            if (!sa.startsWith("http")) {
                sa = host + sa;
            }
            ad.setValue("thumbnail", sa);
        }
        ad.setValue("age", Helps.stripAllHtml(Helps.getSubstring(content, "<time itemprop=\"datePosted\"", "</time>")));

        return ad;
    }

    /**
     * Relies on the loc fields set during listing parsing, using this instance's homeCountry as
     * the country context.
     */
    @Override
    public Job loadAdditive(Job job) {
        Maps.getInstance().enrichMapDataWithLocList(job, homeCountry);
        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }
}
