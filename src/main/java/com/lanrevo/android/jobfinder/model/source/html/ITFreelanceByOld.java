/*
 * Scrapes freelance project listings from an HTML page and turns each project block into a Job.
 * readResponse builds the URL from the restrictions plus a record index, downloads the page, reads
 * the total count, splits the project section into blocks for addInfoToJob, and then narrows the
 * result with the same offset. loadAdditive later fetches one project's detail page to fill in the
 * full description. buildLocationMapAndList fills the inherited location list and map that the
 * location_id restriction, renamed to vcId through mapKeys, draws from.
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

public class ITFreelanceByOld extends Source {

    /**
     * Translates generic restriction names into this site's query parameter names; only
     * location_id is translated here.
     */
    private static final Map<String, String> mapKeys = new HashMap<>();
    static {
        mapKeys.put("location_id", "vcId");
    }

    public ITFreelanceByOld() {
        super();
        origPageResults = 30;
        // The max parameter is built from origPageResults, so the query string already starts here
        // and the index added later joins it with &.
        urlSearch = "https://itfreelance.by/home.action?max=" + origPageResults;
        logoid = R.drawable.logo_itfreelance_by;
        flagid = R.drawable.flag_by;
        homeCountry = "by;ru;ua;kz;md";
        name = "ITFreelance.by";
        priority = 3;
        zoom = 9;
        host = "https://itfreelance.by";
        testLocation = "9";
        searchFragmentLayouts = new int[]{2};
    }
    @Override
    protected String buildRequestUrl(Map<String, String> mRestrictionsMap, String encodingInput) {
        StringBuilder urlBuilder = new StringBuilder(super.buildRequestUrl(mRestrictionsMap,encodingInput));
        // The offset comes from the position restriction; index is added only past the first
        // record, so an offset of 0 gives the plain URL.
        int offset = getStart(mRestrictionsMap.get("position"));
        if (offset > 0) {
            urlBuilder.append("&index=").append(offset);
        }
        return urlBuilder.toString();
    }
    @Override
    public Response readResponse(Map<String, String> mRestrictionsMap) {
        int offset = getStart(mRestrictionsMap.get("position"));
        String urlOriginal = buildRequestUrl(mRestrictionsMap,"UTF-8");
        // download html
        String content = UrlContent.getInstance().readContent(urlOriginal);
        if (content == null) {
            return null;
        }
        // The total is the text of the first span with class b; separators are removed before
        // parsing, so "1,250" or "1.250" both become 1250, and text that still fails to parse
        // leaves 0.
        String totalstr = Helps.getSubstring(content, "<span class=\"b\">", "</span>");
        int numFound = 0;
        if (totalstr != null) {
            try {
                numFound = Integer.parseInt(totalstr.replace(",", "").replace(".", "").trim());
            } catch (NumberFormatException nfe) {
                numFound = 0;
            }
        }
        Response response = new Response(numFound);
        // Job blocks lie between the project list and the paging block; if either marker is
        // missing, null is returned instead of an empty response.
        String jobspart = Helps.getSubstring(content, "<div class=\"progects_bl", "<div class=\"paging_bl");
        if (jobspart == null) { return null; }
        // Each piece after the split on the box class holds one project; pieces without a usable
        // link give null and are dropped.
        String jobstrings[] = jobspart.split("progect_box");
        for (String jobstr : jobstrings) {
            Job job = buildJob(jobstr);
            if (job != null) {
                response.addItem(job);
            }
        }
        // When no count could be read, the total falls back to the number of jobs parsed from this
        // page.
        if (numFound == 0) {
            response.setTotalItems(response.getItemlist().size());
        }
        // The offset passed to filter is the same one that was sent as index in the URL.
        return response.filter(offset, showPageResults);
    }

    private Job buildJob(String htmlinfo) {
        return addInfoToJob(null, htmlinfo);
    }
    /**
     * Fills or creates a job from one project block. It returns the given job unchanged (null when
     * called from buildJob) if the block is null, contains the quoted full-list link text, or
     * lacks an anchor with both href and title.
     */
    private Job addInfoToJob(Job job, String htmlinfo) {
        if (htmlinfo != null && !htmlinfo.contains("\"Полный список\"")) {
            String ahref = Helps.getSubstring(htmlinfo, "<a", "/a>");
            if (ahref != null) {
                String hrefcont = Helps.getSubstring(ahref, "href=\"", "\"");
                if (hrefcont != null) {
                    String titlecont = Helps.getSubstring(ahref, "title=\"", "\"");
                    titlecont = Helps.stripAllHtml(titlecont);
                    if (hrefcont != null && titlecont != null) {
                        if (job == null) {
                            job = new Job();
                        }
                        if (!hrefcont.startsWith("http")) {
                            hrefcont = host + hrefcont;
                        }
                        job.setValue("detail_url", hrefcont);
                        job.setValue("original_url", hrefcont);
                        // This apply value lasts only until the end of the block, where it is
                        // replaced by the freelancer-detail form of the same link.
                        job.setValue("apply", hrefcont);
                        job.setValue("title", Helps.stripAllHtml(titlecont));
                        String htmldesc = Helps.getSubstring(htmlinfo, "<p>", "</p>");
                        if (htmldesc != null) {
                            job.setValue("overview", Helps.stripAllHtml(htmldesc));
                        }
                        // html_desc keeps the raw paragraph markup, while overview holds the
                        // stripped text.
                        job.setValue("html_desc", htmldesc);
                        String salary = Helps.stripAllHtml(Helps.getSubstring(htmlinfo, "<div class=\"price_bl\">", "</div>"));
                        if (salary != null)  {
                            // A price line such as "500 | hourly" is split at the first bar:
                            // employment gets "hourly" and salary gets "500". If there is no bar,
                            // or the bar is at position 0, the whole text becomes the salary.
                            int pos = salary.indexOf("|");
                            if (pos > 0) {
                                job.setValue("employment", Helps.stripAllHtml(salary.substring(pos+1).trim()));
                                salary = salary.substring(0, pos).trim();
                            }
                            job.setValue("salary", salary);
                        }
                        String companypart = Helps.getSubstring(htmlinfo, "<div class=\"about_bl\">", "</div>");
                        if (companypart != null) {
                            // age is the time block text up to the first bar; company is the first
                            // title attribute inside the about block.
                            job.setValue("age", Helps.getSubstring(companypart, "<div class=\"time_bl\">", "|"));
                            job.setValue("company",Helps.getSubstring(companypart, "<a title=\"", "\""));
                        }
                        // Rewrites the detail path segment, so ".../vacancyDetail?x" becomes
                        // ".../user/vacancyFreelancerDetail?x".
                        job.setValue("apply", hrefcont.replace("vacancyDetail", "user/vacancyFreelancerDetail"));
                    }
                }
            }
        }
        return job;
    }

    @Override
    public Job loadAdditive(Job job) {
        String original_url = job.getValue("detail_url");
        if (original_url != null) {
            // Spaces in the stored link become + before the download.
            String contentStr = UrlContent.getInstance().readContent(original_url.replace(" ", "+"));
            if (contentStr != null) {
                // The full description is the first paragraph of the project block, searched only
                // up to the first script tag.
                String jsonpart = Helps.getSubstring(contentStr, "<div class=\"project_bl\">", "<script");
                if (jsonpart != null) {
                    String htmldesc = Helps.getSubstring(jsonpart, "<p>", "</p>");
                    job.setValue("html_desc",htmldesc);
                }
            }
        }
        // Map enrichment runs even when the detail page could not be read.
        Maps.getInstance().enrichMapDataWithLocList(job);
        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        // Returns the shared static map itself, so every instance hands out the same object.
        return mapKeys;
    }
    @Override
    protected void buildLocationMapAndList() {
        // Each entry is "id/name"; the ids feed the vcId parameter and the names are work fields
        // rather than places. The first entry has nothing before the slash and only blanks after
        // it.
        List<String> lock = new ArrayList<>();
        lock.add("/     ");
        lock.add("19/3D графика");
        lock.add("13/Администрирование");
        lock.add("20/Анимация, Мультипликация");
        lock.add("15/Арт");
        lock.add("25/Архитектура, Интерьер");
        lock.add("22/Аудио, Видео");
        lock.add("6/Дизайн");
        lock.add("26/Инжиниринг");
        lock.add("27/Консалтинг");
        lock.add("11/Менеджмент");
        lock.add("28/Обучение");
        lock.add("10/Оптимизация (SEO)");
        lock.add("7/Переводы");
        lock.add("16/Полиграфия");
        lock.add("9/Программирование");
        lock.add("31/Работа в офис");
        lock.add("24/Разработка игр");
        lock.add("12/Разработка сайтов");
        lock.add("23/Реклама, Маркетинг");
        lock.add("18/Тексты");
        lock.add("30/Тестирование");
        lock.add("8/Тренинги");
        lock.add("17/Флеш");
        lock.add("21/Фотография");

        // The list keeps this hand-written order; the map is cleared and rebuilt on every call,
        // keyed by the text before the slash.
        sortedLocationsList = lock.toArray(new String[lock.size()]);
        mapLocation.clear();
        for (String loc:lock) {
            String[] els = loc.split("/");
            mapLocation.put(els[0], els[1]);
        }
    }
}
