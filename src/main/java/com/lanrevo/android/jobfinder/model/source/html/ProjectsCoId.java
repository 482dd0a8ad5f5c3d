/*
 * Searches projects.co.id through its ajax listing URL and parses the HTML that comes back. A
 * chosen category is moved out of the arguments and into the URL path around the base class's
 * query building. readResponse reads the row total, splits the listing on separator rules, parses
 * each block with addInfoToJob, and trims the result with filter. Every field comes from the
 * listing, so loadAdditive only adds map data, using the country code ID.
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

public class ProjectsCoId extends Source {
    /**
     * orderby maps to the site's filter parameter, whose values newest, largest and owner_ranking
     * give date, salary and relevance order.
     */
    private static final Map<String, String> mapKeys = new HashMap<>();
    static {
        mapKeys.put("query", "search");   // search=y
        mapKeys.put("location_id", "cat");
        mapKeys.put("orderby", "filter"); // filter=newest
        mapKeys.put("date", "newest");
        mapKeys.put("orderby_salary", "largest");
        mapKeys.put("relevance", "owner_ranking");
    }

    public ProjectsCoId() {
        // ajax=1 already opens the query string, so every later parameter is joined with '&'.
        urlSearch = "https://projects.co.id/public/browse_projects/listing?ajax=1";
        name = "Projects.co.id";
        flagid = R.drawable.flag_id;
        homeCountry = "id";
        host = "https://projects.co.id/";
        logoid = R.drawable.logo_projects_id;
        priority = 3;
        zoom = 7;
        origPageResults = 24;
        searchFragmentLayouts = searchFragmentSpinnerLayouts;
    }

    @Override
    protected String buildRequestUrl(Map<String, String> argsMap, String charSet) {
        // The category is removed from argsMap so that the base class does not put it in the
        // query. This changes the caller's map: the key is gone after this call.
        String category = argsMap.get("location_id");
        if(category != null && !category.isEmpty()) {
            argsMap.remove("location_id");
        }
        String url = super.buildRequestUrl(argsMap, charSet); // a selected category is added to the path below
        int origPage = getOrigPage(argsMap.get("position"));
        // A trailing '&' from the base URL is trimmed so that '&page=' does not double it. The
        // page number is always added, even for page 1.
        if(url.endsWith("&")) url = url.substring(0,url.length()-1);
        url +=  "&page=" + origPage;
        if(category != null && !category.isEmpty()) {
            // The category becomes a path segment. With 8_game-programming and page 2, the URL
            // contains /listing/8_game-programming?ajax=1 and ends with &page=2.
            url = url.replace("/listing?" , "/listing/" + category + "?");
        }
        return url;
    }

    @Override
    public Response readResponse(Map<String, String> argsMap) {
        int position = getStart(argsMap.get("position"));
        String url = buildRequestUrl(argsMap, "UTF-8");

        String content = UrlContent.getInstance().readContent(url);
        if (content == null) {
            return null;
        }
        int totalItems = 0;
        // The count after 'Total Rows: ' may use ',' or '.' as a thousands separator. Both are
        // removed, so '1,234' gives 1234.
        String pages = Helps.getSubstring(content, "Total Rows: ", " ");
        if(pages != null) {
            try {
                totalItems = Integer.parseInt(pages.replace(",","").replace(".","").trim());
            } catch (NumberFormatException e) {
                totalItems = 0;
            }
        }
        Response response = new Response(totalItems);
        String jobs = Helps.getSubstring(content,"<div class=\"form-body\">", "<div class=\"pull-right\">");
        if(jobs == null) {
            return null;
        }

        String[] arrJobs = jobs.split("<hr class=\"separator\"");
        for (String item : arrJobs) {
            Job job = buildJob(item);
            if (job != null) response.addItem(job);
        }
        // When no total was found, the number of parsed jobs is used instead.
        if(totalItems == 0) response.setTotalItems(response.getItemlist().size());
        return response.filter(position, showPageResults); // remove in-memory extra items
    }

    private Job buildJob(String content) {
        return addInfoToJob(null, content);
    }

    /**
     * A block without an <h2> that holds an href gives null, so fragments between separators that
     * carry no job are dropped.
     */
    private Job addInfoToJob(Job job, String content) {
        if (content == null) return job;
        String title = Helps.getSubstring(content, "<h2>", "</h2>");
        if(title == null) return null;
        String url = Helps.getSubstring(title, "href=\"", "\"");
        if(url == null) return null;
        if(job == null) job = new Job();

        job.setValue("detail_url", url);
        job.setValue("original_url", url);

        // <div class="thumbnail" ><a href="https://projects.co.id/public/viewproject/...">
        url = Helps.getSubstring(content, " href=\"", "\"");
        job.setValue("apply", url);

        // <h2><a href="https://projects.co.id/public/viewproject/...">Pengisi Konten Artikel - Reksadana</a>
        title = Helps.getSubstring(title, "\">", "</a>");
        job.setValue("title", Helps.stripAllHtml(title));
        // <span class="search-price">Rp 4.500.000</span><p>ui/ux general designer</p>
        title = Helps.getSubstring(content, "<span class=\"search-price\">", "</span>");
        job.setValue("salary", Helps.stripAllHtml(title));
        title = Helps.getSubstring(content, "</h2><p>", "</p>");
        if(title != null) {
            job.setValue("overview", Helps.stripAllHtml(title));
            job.setValue("html_desc", title);
        }
        //  <span class="tag AccountsPayable" data-name="Accounts Payable" data-id="44">Accounts Payable</span>
        // <span class="tag accountReceivable" data-name="account Receivable" data-id="51">account Receivable</span>
        title = Helps.getSubstring(content, "<span class=\"tag", "</span>");
        if(title != null) {
            String[] tagArray = title.split("<span class=\"tag");
            StringBuilder sb = new StringBuilder();
            for (String t : tagArray) {
                sb.append("[").append(Helps.stripAllHtml(t)).append("]");
            }
            job.setValue("tags", sb.toString());
        }
        //  <img class="img-thumbnail" src="https://projects.co.id/assets/uploads/images/categories/game-development.png" alt="game-development.png">
        title = Helps.getSubstring(content, "img-thumbnail\" src=\"", "\"");
        job.setValue("thumbnail", Helps.stripAllHtml(title));
        //  <li class="project-details-li">Published Date:<br>
        title = Helps.stripAllHtml(Helps.getSubstring(content, ">Published Date:<", "<br>"));
        if(title != null) {
            // Anything after the first ten characters, the time part, is cut off.
            if(title.length()>10) title = title.substring(0,10); // without timestamp
            job.setValue("age", title);
        }
        // <li class="project-details-li">Published Budget:<br>Open to Offers</li>
        title = Helps.stripAllHtml(Helps.getSubstring(content, ">Published Budget:<", "<br>"));
        if(title != null && !title.contains("Open to")) job.setValue("salary",title);

        // <a class="short-username" rel="nofollow" href="https://projects.co.id/public/viewprofile/...">
        // <strong>...</strong> <br> Jakarta, ID <img
        title = Helps.getSubstring(content, "<a class=\"short-username", "<img ");
        String comp = Helps.getSubstring(title, "<strong>", "</strong>");
        job.setValue("company", Helps.stripAllHtml(comp));
        String loc = Helps.getSubstring(title, "<br> ", "<br>");
        job.setValue("location", Helps.stripAllHtml(loc));
        return job;
    }

    @Override
    public Job loadAdditive(Job job) {
        // No detail page is read here; only map data is added, with the country code ID passed
        // along.
        Maps.getInstance().enrichMapDataWithOneLoc(job, "ID");
        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

    @Override
    protected void buildLocationMapAndList() {
        List<String> s = new ArrayList<> ();

        // Entries have the form id_slug/label. The leading '/  ' gives an empty key with a blank
        // label, and an empty location_id keeps the category out of the URL.
        s.add("/  ");
        s.add("28_3d-modeling-and-animation/3D Modeling & Animation");
        s.add("24_accounting-and-consultancy/Accounting, Consultancy");
        s.add("16_audio-video-and-photography/Audio, Video, Photography");
        s.add("29_data-entry-and-data-mining/Data Entry, Data Mining");
        s.add("2_desktop-programming/Desktop Programming");
        s.add("31_electronis-and-robotics/Electronis, Robotics");
        s.add("8_game-programming/Game Programming");
        s.add("18_internet-marketing-and-social-media/Internet Marketing, Social Media");
        s.add("10_layout-logo-and-graphic-design/Layout, Logo, Graphic Design");
        s.add("4_mobile-programming/Mobile Programming");
        s.add("26_network-and-system-administration/Network, System Administration");
        s.add("14_seo-and-website-maintenance/SEO, Website Maintenance");
        s.add("6_website-development/Website Development");
        s.add("12_writing-and-translation/Writing, Translation");
        s.add("22_others/Others");

        sortedLocationsList = s.toArray(new String[s.size()]);
        mapLocation.clear();
        for (String loc : s) {
            // split('/') yields the key and the label, since no entry contains a second slash.
            String[] parts = loc.split("/");
            mapLocation.put(parts[0],parts[1]);
        }
    }
}
