/*
 * Scrapes Technojobs UK search pages into Job objects and enriches single jobs from their detail
 * pages. buildRequestUrl adds a page number to the inherited query URL built from mapKeys.
 * readResponse downloads the page, parses the hit count and splits the listings on "</li>". It
 * builds one Job per piece through addInfoToJob, then returns the requested window. loadAdditive
 * fetches the detail page through the stored detail_url, then overlays the description and table
 * attributes, using setAttribute to decide which values win.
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

public class TechnojobsCoUk extends Source {

    /**
     * Static table shared by all instances and returned by getKeysMap, mapping generic parameter
     * names and values to this site's query keys.
     */
    private static final Map<String, String> mapKeys = new HashMap<>();

    static {
        mapKeys.put("query", "keywords");
        mapKeys.put("location", "location");
        mapKeys.put("employment", "jobtype");// or separate permanent, contract
        mapKeys.put("permanent", "permanent");
        mapKeys.put("contract", "contract");
        mapKeys.put("radius", "radius");
        mapKeys.put("age", "postedwithin");
        mapKeys.put("salary", "salary");

        mapKeys.put("orderby", "sortby");
        mapKeys.put("date", "newest");
        mapKeys.put("orderby_salary", "salary");
        mapKeys.put("relevance", "relevant");
    }


    public TechnojobsCoUk() {
        super();
        urlSearch = "https://www.technojobs.co.uk/search.phtml";
        name = "Technojobs.co.uk";
        flagid = R.drawable.flag_gb;
        homeCountry = "gb";
        host = "https://www.technojobs.co.uk";
        logoid = R.drawable.logo_technojobs_uk;
        priority = 3;
        zoom = 8;
        origPageResults = 10;
        showPageResults = 5;
    }

    @Override
    protected String buildRequestUrl(Map<String, String> params, String encoding) {
        StringBuilder builder = new StringBuilder(super.buildRequestUrl(params, encoding));
        String position = params.get("position");
        int origPage = getOrigPage(position);
        // The site pages by page number rather than offset, so the original page index from
        // getOrigPage is appended.
        builder.append("&page=").append(origPage);
        return builder.toString();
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
        // The count text sits between "found" and "matching". The preceding tag may be either
        // strong or b, so both forms are tried. Commas and dots are removed before parsing, and
        // failure leaves 0.
        String sRes = Helps.stripAllHtml(Helps.getSubstring(content, "</strong> found", " matching "));
        if (sRes == null) {
            sRes = Helps.stripAllHtml(Helps.getSubstring(content, "</b> found", " matching "));
        }
        if (sRes != null) {
            sRes = Helps.stripAllHtml(sRes).trim();
            try {
                res = Integer.parseInt(sRes.replace(",", "").replace(".", "").trim());
            } catch (NumberFormatException nfe) {
                res = 0;
            }
        }
        Response response = new Response(res);
        String sList = Helps.getSubstring(content, "<ul class=\"listings", "</ul>");
        if (sList == null) {
            return null;
        }
        // Splitting on the closing tag leaves the trailing piece after the last item without an h2
        // header, so it yields no job.
        String[] jobAdList = sList.split("</li>");
        for (String item : jobAdList) {
            Job job = buildJob(item);
            if (job != null) {
                response.addItem(job);
            }
        }
        // When no count was parsed, the total falls back to the number of jobs on this page.
        if (res == 0) {
            response.setTotalItems(response.getItemlist().size());
        }
        return response.filter(start, showPageResults);
    }

    private Job buildJob(String content) {
        return addInfoToJob(null, content);
    }

    /**
     * Returns null when the fragment lacks an h2 header, a single-quoted href or non-empty title
     * text. The title is the header text with its markup removed.
     */
    private Job addInfoToJob(Job ad, String anchorText) {
        if (anchorText == null) {
            return ad;
        }
        String header = Helps.getSubstring(anchorText, "<h2 ", "</a>");
        if (header == null) {
            return null;
        }
        String link = Helps.getSubstring(header, "href='", "'");
        if (link == null) {
            return null;
        }
        String place = Helps.stripAllHtml(header);
        if (place.isEmpty()) {
            return null;
        }
        if (!link.startsWith("http")) {
            link = host + link;
        }
        if (ad == null) {
            ad = new Job();
        }
        ad.setValue("detail_url", link);
        ad.setValue("original_url", link);
        ad.setValue("title", place);

        String baseDiv = anchorText;
        String divImg = Helps.getSubstring(baseDiv, " src='", "'");
        if (divImg != null) {
            if (!divImg.startsWith("http")) {
                divImg = host + divImg;
            }
            ad.setValue("thumbnail", divImg);
        }
        String divClass = Helps.stripAllHtml(Helps.getSubstring(baseDiv, "listing__text\">",
                "</p>"));
        if (divClass != null) {
            // Line breaks become "<br/>". Blank-line pairs are replaced first, so "a\r\n\r\nb"
            // becomes "a<br/>b" rather than two breaks. The overview additionally has HTML
            // entities stripped.
            divClass = divClass.replace("\r\n\r\n", "<br/>")
                    .replace("\r\n", "<br/>").replace("\n", "<br/>").trim();
            ad.setValue("overview", Helps.stripHtmlEntities(divClass));
            ad.setValue("html_desc", divClass);
        }
        // The age is stored as the raw datetime attribute value, not as display text.
        ad.setValue("age", Helps.getSubstring(baseDiv, "<time datetime=\"", "\""));

        divClass = Helps.getSubstring(baseDiv, "Salary/Rate", "</div>");
        if (divClass != null) {
            ad.setValue("salary", Helps.stripAllHtml(divClass).replace("&pound;", "£"));
        }

        // The job key is the path segment that follows "/job/" in the first matching link.
        ad.setValue("jobkey", Helps.getSubstring(baseDiv, "/job/", "/"));

        divClass = Helps.getSubstring(baseDiv, "job-listing-actions-right",
                "<div");
        if (divClass != null) {
            // The apply link is taken from the actions block and prefixed with the host.
            ad.setValue("apply", host + Helps.getSubstring(divClass, "href='", "'"));
        }

        // The location is also copied into loc1, so map enrichment in loadAdditive has a single
        // place to use.
        divClass = Helps.getSubstring(baseDiv, ">Location<", "</div>");
        if (divClass != null) {
            divClass = Helps.stripAllHtml(divClass);
            ad.setValue("location", divClass);
            ad.setValue("loc1", divClass);
        }
        ad.setValue("company", Helps.getSubstring(baseDiv, "alt='Premium Job From ", "'"));
        return ad;
    }

    @Override
    public Job loadAdditive(Job ad) {
        // Map enrichment still runs when there is no detail URL or the page cannot be read.
        String detailUrl = ad.getValue("detail_url");
        if (detailUrl != null) {
            String html = UrlContent.getInstance().readContent(detailUrl);
            if (html != null) {
                addFromJobPosting(ad, html);
                // <article class="description">,
                // <div class="prose prose--stack">
                String baseDiv = Helps.getSubstring(html, "<article class=\"description\">", "</article>");
                if (baseDiv != null) {
                    // The description ends at the next plain "<div>". Doubled line breaks are
                    // collapsed into one.
                    String articleDesc = Helps.getSubstring(baseDiv, "<div class=\"prose prose--stack\">", "<div>");
                    if (articleDesc != null) {
                        ad.setValue("html_desc", articleDesc.replace("<br/> <br/>", "<br/>"));
                    }
                }

                // Table rows overwrite listing values only under setAttribute's length rule, so
                // richer listing data is not replaced by a shorter value.
                baseDiv = Helps.getSubstring(html, "job-listing-table", "</div>");
                if (baseDiv != null) {
                    setAttribute(ad, baseDiv, "Recruiter", "company");
                    setAttribute(ad, baseDiv, "Listed on", "age");
                    setAttribute(ad, baseDiv, "Location", "location");
                    setAttribute(ad, baseDiv, "Salary/Rate", "salary");
                    setAttribute(ad, baseDiv, "Type", "experience");
                }
            }
        }

        Maps.getInstance().enrichMapDataWithOneLoc(ad, "UK");
        return ad;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

    /**
     * Finds the table row labelled with type followed by a colon and takes its first cell. It
     * overwrites the current value only when there is none or the new text is at least as long.
     * For example, company "Acme" is replaced by "Acme Ltd", but "Acme Recruitment" is kept over
     * "Acme".
     */
    private void setAttribute(Job ad, String html, String type, String attr) {
        // <table class="job-listing-table">
        //  <tr> <th>Recruiter:</th>
        String old = ad.getValue(attr);
        String tmp = Helps.getSubstring(html, " <th>" + type + ":</th>",
                "</tr>");
        if (tmp != null) {
            tmp = Helps.getSubstring(tmp, "<td>", "</td>");
            if (tmp != null && (old == null || old.length() <= tmp.length())) {
                ad.setValue(attr, tmp.trim());
            }
        }
    }
}
