/*
 * Searches a Spanish job board through its offer search page and scrapes each listed offer into a
 * Job. buildRequestUrl rewrites the experience and date restrictions into the site's enumerated
 * forms and always adds a page number. readResponse downloads the page, reads the total from the
 * heading, splits the offer list, hands each piece to addInfoToJob, and cuts the response by the
 * position offset. loadAdditive does no further fetch, so the listing page is the only source of
 * job data.
 */
package com.lanrevo.android.jobfinder.model.source.html;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;
import com.lanrevo.android.jobfinder.model.source.Source;

import java.util.HashMap;
import java.util.Map;

public class InfoJobsEs extends Source {
    /**
     * Contract types map to hyphenated slugs, and the salary key carries salaryPeriod=YEAR ahead
     * of salaryMin, so the minimum goes out together with a yearly period.
     */
    private static final Map<String, String> mapKeys = new HashMap<>();
    static {
        mapKeys.put("query", "keyword");
        mapKeys.put("location", "cityIds");
        mapKeys.put("radius", "radius");
        mapKeys.put("age", "sinceDate");
        mapKeys.put("experience", "experienceMin");
        mapKeys.put("salary", "salaryPeriod=YEAR&salaryMin");
        mapKeys.put("salaryMax", "salaryMax");
        mapKeys.put("employment", "contractType");
        mapKeys.put("parttime", "a-tiempo-parcial");
        mapKeys.put("contract", "autonomo");
        mapKeys.put("temporary", "de-duracion-determinada");
        mapKeys.put("permanent", "indefinido");
        mapKeys.put("orderby", "sortBy");
        mapKeys.put("date", "PUBLICATION_DATE");
        mapKeys.put("relevance", "RELEVANCE");
    }
    public InfoJobsEs() {
        super();
        urlSearch = "https://www.infojobs.net/webapp/offers/search";
        urlDetails = "https://api.infojobs.net/api/1/offer/";
        logoid = R.drawable.logo_infojobs;
        flagid = R.drawable.flag_es;
        name = "InfoJobs ES";
        homeCountry = "es";
        zoom = 9;
        priority = 3;
        // Six offers are taken per site page.
        origPageResults = 6;
        host = "https://www.infojobs.net/";
        testLocation = "Madrid";
        keyInner = null;
        keyTotal= "totalResults";
        keyItems= "offers";


    }
    @Override
    protected String buildRequestUrl(Map<String, String> mRestrictionsMap, String encodingInput) {
        // Years of experience are sent in the site's form, e.g. 2 as "_2_YEARS".
        String experienceStr = Helps.getEncodedString(mRestrictionsMap.get("experience"), encodingInput);
        if (experienceStr != null && !experienceStr.isEmpty()) {
            mRestrictionsMap.put("experience", "_" + experienceStr + "_YEARS");
        }
        // Day counts map to the site's buckets: 1 gives _24_HOURS, 3 or 7 give _7_DAYS, 15 gives
        // _15_DAYS, and any other value such as 30 gives ANY. Both rewritten values are written
        // back into the caller's map.
        String daterangeStr = Helps.getEncodedString(mRestrictionsMap.get("age"), encodingInput);
        if (daterangeStr != null && !daterangeStr.isEmpty()) {
            mRestrictionsMap.put("age", "1".equals(daterangeStr) ? "_24_HOURS" : ("3".equals(daterangeStr) || "7".equals(daterangeStr) ? "_7_DAYS"
                    : ("15".equals(daterangeStr) ? "_15_DAYS" : "ANY")));
        }
        StringBuilder urlBuilder = new StringBuilder(super.buildRequestUrl(mRestrictionsMap,encodingInput));
        int pagevalue = getOrigPage(mRestrictionsMap.get("position"));
        // Unlike the other sources, page is appended even for the first page.
        urlBuilder.append("&page=").append(pagevalue);
        return urlBuilder.toString();
    }
    @Override
    public Response readResponse(Map<String, String> mRestrictionsMap) {
        int offset = getStart(mRestrictionsMap.get("position"));
        String urlOriginal = buildRequestUrl(mRestrictionsMap,"UTF-8");
        String contentStr = UrlContent.getInstance().readContent(urlOriginal);
        if (contentStr == null) {
            return null;
        }
        // The total is the heading text up to " offerte di", with tags stripped and separators
        // removed, so "1.234" becomes 1234. No trim is applied, so a value with surrounding blanks
        // fails to parse and leaves numFound at 0.
        String totallnumStr = Helps.stripAllHtml(Helps.getSubstring(contentStr, "<h1 id=\"ajax-h1\"", " offerte di"));
        int numFound = 0;
        if (totallnumStr != null) {
            try {
                numFound = Integer.parseInt(totallnumStr.replace(",", "").replace(".", ""));
            } catch (NumberFormatException ignored) {}
        }
        Response response = new Response(numFound);
        // Offers lie between the offer-list id and the pagination block; without both markers,
        // null is returned.
        String jobspart = Helps.getSubstring(contentStr,"id=\"offer-list\"", "<div class=\"pagination\"");
        if (jobspart == null) {
            return null;
        }
        // create jobs objects
        String[] jobstrings = jobspart.split("<li itemscope");
        for (String jobstr:jobstrings) {
            Job job = buildJob(jobstr);
            if (job != null) {
                response.addItem(job);
            }
        }
        // Without a readable count, the total falls back to the number of offers parsed.
        if (numFound == 0) {
            response.setTotalItems(response.getItemlist().size());
        }
        return response.filter(offset, showPageResults);
    }

    private Job buildJob(String htmlinfo) {
        return addInfoToJob(null, htmlinfo);
    }

    /**
     * A new job needs a job-list-title heading whose link has both href and title, or null is
     * returned; the title stands in for overview and html_desc until a description is found.
     */
    private Job addInfoToJob(Job job, String htmlinfo) {
        if (htmlinfo == null) {
            return job;
        }
        if (job == null) {
            String ahref = Helps.getSubstring(htmlinfo, "<h2 class=\"job-list-title\">", "</h2>");
            if (ahref == null) {
                return null;
            }
            String hrefcont = Helps.getSubstring(ahref, "href=\"", "\"");
            String titlecont = Helps.getSubstring(ahref, "title=\"", "\"");
            if (hrefcont == null || titlecont == null) {
                return null;
            }
            // store first data
            job = new Job();
            job.setValue("title", titlecont);
            job.setValue("overview", titlecont);
            job.setValue("html_desc", titlecont);
            if (hrefcont.startsWith("//")) {
                hrefcont = "https:" + hrefcont;
            }
            job.setValue("detail_url", hrefcont);
            job.setValue("original_url", hrefcont);
            // This age is provisional and is replaced below by the datePosted value.
            job.setValue("age", Helps.getSubstring(htmlinfo, "<span>", "</span>"));
        }
//        <p itemprop="hiringOrganization"			<a itemprop="hiringOrganization"
        job.setValue("company", Helps.stripAllHtml(Helps.getSubstring(htmlinfo, "itemprop=\"hiringOrganization\"", "</h3>")));
        // This second lookup, which ends at </li>, replaces whatever the </h3> lookup stored.
        job.setValue("company", Helps.stripAllHtml(Helps.getSubstring(htmlinfo, "itemprop=\"hiringOrganization\"", "</li>")));
        String htmldesc = Helps.stripAllHtml(Helps.getSubstring(htmlinfo, "itemprop=\"description\">", "</p>"));
        // Overview and html_desc now take the stripped description lookup, replacing the title
        // placeholder.
        job.setValue("overview", htmldesc);
        job.setValue("html_desc", htmldesc);
        String salary = Helps.getSubstring(htmlinfo, "itemprop=\"baseSalary\">", "<");
        if (salary != null) {
            // Range spacing is tightened, so "20.000 - 30.000" becomes "20.000-30.000"; text
            // containing " non " is stored as null.
            salary = salary.replace(" - ", "-");
            job.setValue("salary", salary.contains(" non ") ? null : salary);
        }
        String experience = Helps.getSubstring(htmlinfo, "itemprop=\"experienceRequirements\">", "<");
        if (experience != null) {
            // Experience follows the same rule: text containing " non " becomes null.
            experience = experience.contains(" non ") ? null : experience;
            job.setValue("experience", experience);
        }
        // The image is the first img src inside the figure; relative paths are joined to host, and
        // the same value serves as thumbnail and image.
        String imgStr = Helps.getSubstring(htmlinfo, "<figure", "</figure");
        if (imgStr != null) {
            imgStr = Helps.getSubstring(imgStr, "<img src=\"", "\"");
            if (imgStr != null && !imgStr.startsWith("http")) {
                imgStr = host + imgStr;
            }
            job.setValue("thumbnail", imgStr);
            job.setValue("image", imgStr);
        }
        job.setValue("age", Helps.getSubstring(htmlinfo, "itemprop=\"datePosted\">", "<"));
        // The location removes tags and any remaining HTML from the jobLocation block, up to
        // </li>.
        job.setValue("location", Helps.stripAllHtml(Helps.stripHtmlTags(Helps.getSubstring(htmlinfo, "itemprop=\"jobLocation\"", "</li>"))));
        // This overwrites the description set above when the heading is present.
        job.setValue("html_desc", Helps.getSubstring(htmlinfo, "<h2>Descrizione</h2>", "<ul class"));
        // The apply link is the argument of the onlyRelaunchView call; relative values are joined
        // to host.
        String hrefcont = Helps.getSubstring(htmlinfo, "javascript:onlyRelaunchView('", "'");
        if (hrefcont != null) {
            hrefcont = hrefcont.startsWith("http") ? hrefcont : host + hrefcont;
            job.setValue("apply", hrefcont);
        }
        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        // Returns the shared static map itself, the same object for every instance.
        return mapKeys;
    }

    @Override
    public Job loadAdditive(Job job) {
        // Returns the job unchanged, with no detail download.
        return job;
    }
}
