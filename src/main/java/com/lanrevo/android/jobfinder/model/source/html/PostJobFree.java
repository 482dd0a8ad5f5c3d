/*
 * Searches postjobfree.com by scraping its HTML. The base class builds the query from the key
 * table, and this class appends the page number. readResponse reads the total count, splits the
 * result list into snippets, parses each with addInfoToJob, and trims the result with filter.
 * loadAdditive fetches the detail page for the full description and apply link, then adds map data
 * for the location.
 */
package com.lanrevo.android.jobfinder.model.source.html;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;
import com.lanrevo.android.jobfinder.model.source.Source;

import java.util.HashMap;
import java.util.Map;

/**
 * Post Job Free
 */

public class PostJobFree extends Source {
    /**
     * Maps app argument names to the site's q, l and radius parameters; getKeysMap returns this
     * table.
     */
    private static final Map<String, String> mapKeys = new HashMap<>();
    static {
        mapKeys.put("query", "q");
        mapKeys.put("location", "l");
        mapKeys.put("radius", "radius");
    }

    public PostJobFree() {
        origPageResults = 30;
        // origPageResults is set first so the URL can use it: r=30 requests 30 results per page.
        // Because urlSearch already contains '?', later parameters are joined with '&'.
        urlSearch = "https://www.postjobfree.com/jobs?r=" + origPageResults;
        logoid = R.drawable.logo_postjobfree;
        name = "Post Job Free";
        priority = 3;
        zoom = 10;
        host = "https://www.postjobfree.com";
        testLocation = "New York";
    }

    @Override
    protected String buildRequestUrl(Map<String, String> argsMap, String charSet) {
        StringBuilder urlBuilder = new StringBuilder(super.buildRequestUrl(argsMap, charSet));
        int origPage = getOrigPage(argsMap.get("position"));
        // Page 1 adds nothing; page N appends &p=N.
        if (origPage>1) urlBuilder.append("&p=").append(origPage);
        return urlBuilder.toString();
    }

    @Override
    public Response readResponse(Map<String, String> argsMap) {
        String url = buildRequestUrl(argsMap, "UTF-8");
        String content = UrlContent.getInstance().readContent(url);
        if (content == null) {
            return null;
        }

        int totalItems = 0;
        // The total is the number in the bold tag after ' of '. A non-numeric value gives 0, and
        // so does a page without that text.
        String amount = Helps.getSubstring(content, " of <b>", "</b>");
        if (amount != null) { // <b class="cnt">0 to 10</b> records of <b>46</b>.
            try {
                totalItems = Integer.parseInt(amount);
            } catch (NumberFormatException e) {
                totalItems = 0;
            }
        }

        Response response = new Response(totalItems);
        // The job snippets lie between the first closing table tag and the pager span; if either
        // is missing, null is returned.
        String jobs = Helps.getSubstring(content,"</table>", "<span class=\"pager");
        if(jobs == null) {
            return null;
        }
        // Pieces without an <h3> title link give null and are dropped.
        String[] arrJobs = jobs.split("<div class=\"snippetPadding\">");
        for (String item : arrJobs) {
            Job job = buildJob(item);
            if (job != null) response.addItem(job);
        }
        int position = getStart(argsMap.get("position"));
        return response.filter(position, showPageResults); // remove in-memory extra items
    }

    private Job buildJob(String content) {
        return addInfoToJob(null, content);
    }

    /**
     * When job is null, this returns null unless the block has an <h3> with an href and non-null
     * stripped text. Company and location are the raw text between their class names and the next
     * </span>.
     */
    private Job addInfoToJob(Job job, String content) {
        if (content != null) {
            // <h3 class="snippetTitle"><a href="/" rel="nofollow"
            String title = Helps.getSubstring(content, "<h3", "</h3>");
            if(title != null) {
                String url = Helps.getSubstring(title, " href=\"", "\"");
                if(url != null) {
                    if(!url.startsWith("http")) url = host + url;
                    title = Helps.stripAllHtml(title);
                    if(title != null) {
                        if (job == null) job = new Job();
                        job.setValue("detail_url", url);
                        job.setValue("original_url", url);
                        job.setValue("title", title.trim());
                        // <div class="colorCompany">...</span>
                        title = Helps.getSubstring(content, "colorCompany\">", "</span>");
                        job.setValue("company", title);
                        // <div class="colorLocation"> Chandler</span>
                        title = Helps.getSubstring(content, "colorLocation\">", "</span>");
                        job.setValue("location", title);
                        // overview <br /> - <span class="colorDate"
                        title = Helps.getSubstring(content, "<br />", "- <span");
                        if(title != null) {
                            job.setValue("overview", Helps.stripHtmlEntities(title));
                            job.setValue("html_desc", title);
                        }
                        // <span class="colorDate"> 2 weeks ago, Dec 31,
                        title = Helps.getSubstring(content, "colorDate\">", "</span>");
                        if(title != null) {
                            // Keeps only the text after the last ', ': for 'A, B, C' the age is
                            // 'C'. A comma at index 0, or no comma at all, leaves age unset.
                            int dotPos = title.lastIndexOf(", ");
                            if(dotPos>0) job.setValue("age", title.substring(dotPos + 2));
                        }
                        return job;
                    }
                }
            }
        }
        return job;
    }

    @Override
    public Job loadAdditive(Job job) {
        String urlDetail = job.getValue("detail_url");
        if (urlDetail != null) {
            String content = UrlContent.getInstance().readContent(urlDetail);
            if (content == null || content.isEmpty()) {
                return job;
            }
            // <div class="normalText"> </div>
            String desc = Helps.getSubstring(content, " class=\"normalText\">", "</div>");
            job.setValue("html_desc", desc);
            // <a class="freeJob" rel="nofollow" href="https://www.google.com/search?&q=ApEmp" target="bottomFrame"
            String url = Helps.getSubstring(content, " class=\"freeJob\"", ">");
            url = Helps.getSubstring(url, " href=\"", "\"");
            if(url != null) {
                if (!url.startsWith("http")) url = host + url;
                job.setValue("apply", url);
                job.setValue("original_url", url);
            }

            // Runs after any successful download, whether or not the fields above were found, and
            // uses the location taken from the listing.
            Maps.getInstance().enrichMapDataWithOneLoc(job);
        }
        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }
}
