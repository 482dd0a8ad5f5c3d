/*
 * Searches the freelance job board at pchel.net by scraping its HTML pages. buildRequestUrl packs
 * the query, category slug, price range and sort into one path segment, then adds a page segment.
 * readResponse fetches that page and estimates the total from the pagination links. It then cuts
 * the listing into job blocks, turns each into a Job through addInfoToJob, and trims the list with
 * filter. loadAdditive later fetches a job's detail page and then the employer's profile page,
 * adding the date, employment type, full description, location and avatar. buildLocationMapAndList
 * supplies the category slugs that arrive here as location_id.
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

public class PchelNetRu extends Source {
    /**
     * Pairs app-side argument names with this site's parameter names and sort values, and
     * getKeysMap returns this table. buildRequestUrl below writes its parameter names as literals
     * rather than reading them from here.
     */
    private static final Map<String, String> mapKeys = new HashMap<>();
    static {
        mapKeys.put("query", "search");
        mapKeys.put("location_id", "location_id");
        mapKeys.put("salary", "price-from");
        mapKeys.put("salaryMax", "price-to");
        mapKeys.put("orderby", "desc");
        mapKeys.put("date", "date");
        mapKeys.put("relevance", "offers");
        mapKeys.put("orderby_salary", "price");
    }

    public PchelNetRu() {
        urlSearch = "https://pchel.net/jobs/";
        name = "Pchel.net";
        flagid = R.drawable.flag_ru;
        homeCountry = "ru;ua;by;kz;md";
        host = "https://pchel.net";
        logoid = R.drawable.logo_pchelnet_ru;
        priority = 3;
        zoom = 8;
        // origPageResults is the number of jobs the site lists per page, and it is also the limit
        // readResponse uses to spot a partly filled page. showPageResults is the slice size passed
        // to filter.
        origPageResults = 50;
        showPageResults = 5;
        searchFragmentLayouts = searchFragmentSpinnerLayouts;
        testQuery = "Java программист";
    }

    @Override
    protected String buildRequestUrl(Map<String, String> argsMap, String charset) {
        StringBuilder urlBuilder = new StringBuilder(urlSearch);
        StringBuilder searchBuilder = new StringBuilder();
        // query
        String query = argsMap.get("query");
        if (query != null && !query.isEmpty() ) {
            searchBuilder.append("search=").append(query);
        }
        // location_id
        query = argsMap.get("location_id");
        if (query != null && !query.isEmpty() ) {
            // The '&' is added only when something comes before it, so skipped empty values leave
            // no stray separators.
            if(searchBuilder.length() > 0) searchBuilder.append("&");
            // The category slug is appended on its own, without a parameter name.
            searchBuilder.append(query);
        }
        // salary
        query = argsMap.get("salary");
        if (query != null && !query.isEmpty() ) {
            if(searchBuilder.length() > 0) searchBuilder.append("&");
            searchBuilder.append("price-from=").append(query);
        }
        // salaryMax
        query = argsMap.get("salaryMax");
        if (query != null && !query.isEmpty() ) {
            if(searchBuilder.length() > 0) searchBuilder.append("&");
            searchBuilder.append("price-to=").append(query);
        }
        // sort
        query = argsMap.get("orderby");
        if (query != null && !query.isEmpty() ) {
            if(searchBuilder.length() > 0) searchBuilder.append("&");
            // The orderby value itself becomes the key and desc its value, so date gives
            // date=desc.
            searchBuilder.append(query).append("=desc");
        }
        // With no criteria at all nothing is added here, which leaves the bare /jobs/ listing.
        if (searchBuilder.length()> 0) urlBuilder.append(searchBuilder).append("/");
        int origPage = getOrigPage(argsMap.get("position"));
        // Page 1 gets no page segment; later pages add page-N/.
        if (origPage>1) urlBuilder.append("page-").append(origPage).append("/");
        return urlBuilder.toString();
    }
    @Override
    public Response readResponse(Map<String, String> argsMap) {
        int position = getStart(argsMap.get("position"));
        String url = buildRequestUrl(argsMap, "UTF-8");
        String content = UrlContent.getInstance().readContent(url);
        if (content == null) {
            return null;
        }
        int totalItems = 0, origPage = 1;
        // The pagination block holds links such as /page-7/. The loop keeps the number from the
        // last link that has one and treats it as the highest page. With 7 and 50 jobs per page,
        // totalItems starts as 6 * 50 = 300, which counts only the full pages before the last.
        String pages = Helps.getSubstring(content, "<div class=\"pagenavi\">", "</div>");
        if(pages != null) {
            String[] arrPages = pages.split("<a href=\"");
            String maxPageStr = "1";
            for (String currPage : arrPages) {
                String currentPage = Helps.getSubstring(currPage, "/page-", "/");
                if (currentPage != null) maxPageStr = currentPage;
            }  // until the last one is obtained
            try {
                origPage = Integer.parseInt(maxPageStr);
                totalItems = (origPage - 1) * origPageResults; // last page can contain 1-xx results
            } catch (NumberFormatException e) {
                totalItems = 0;
            }
        }
        Response response = new Response(totalItems);
        // If the job container is missing, null is returned, just as for a failed download.
        String jobs = Helps.getSubstring(content,"<div class=\"project-blocks\"", " <div class=\"pagenavi\"");
        if(jobs == null) {
            return null;
        }
        // Any piece produced by this split that has no project-title link makes buildJob return
        // null, and that piece is skipped.
        String[] arrJobs = jobs.split("project-block2\">");
        for (String item : arrJobs) {
            Job job = buildJob(item);
            if (job != null) response.addItem(job);
        }
        int jobsAmount = response.getItemlist().size();
        // A page with fewer than 50 jobs is counted as partly filled, so its own count is added:
        // with 12 jobs the total becomes 300 + 12 = 312. A full page or an empty one keeps the
        // estimate.
        if(jobsAmount > 0 && jobsAmount < origPageResults) { // правильное число
            response.setTotalItems(totalItems + jobsAmount);
        }
        return response.filter(position, showPageResults); // remove in-memory extra items
    }

    private Job buildJob(String content) {
        return addInfoToJob(null, content);
    }

    /**
     * Builds or fills a Job from one listing block. It returns null when job is null and the block
     * has no project-title div with an href. The title seeds title, overview and html_desc; the
     * project text, when present, replaces the last two.
     */
    private Job addInfoToJob(Job job, String content) {
        if (content != null) {
            // <div class="project-block2"><div class="project-title"><a href="/jobs/...">Портье</a></div>
            String title = Helps.getSubstring(content, "<div class=\"project-title\">", "</div>");
            if(title != null) {
                String url = Helps.getSubstring(title, "href=\"", "\"");
                if(url != null) {
                    if(job == null) job = new Job();
                    title = Helps.stripAllHtml(title);
                    job.setValue("title", title);
                    job.setValue("overview", title);
                    job.setValue("html_desc", title);
                    // Relative links are made absolute with host, and the same URL is used as the
                    // detail, original and apply link.
                    if(!url.startsWith("http")) url = host + url;
                    job.setValue("detail_url", url);
                    job.setValue("original_url", url);
                    job.setValue("apply", url);
                    // <div class="price">Счет на оплату</div>
                    url = Helps.getSubstring(content, "<div class=\"price\">", "</div>");
                    url = Helps.stripAllHtml(url);
                    job.setValue("salary", url);
                    // <div class="project-text"  ><P>...<br /></div>
                    url = Helps.getSubstring(content, "class=\"project-text\">", "</div>");
                    if(url != null) {
                        // Only the first paragraph of the project text is kept.
                        title = Helps.getSubstring(url, "<p>", "</p>");
                        job.setValue("overview", Helps.stripAllHtml(title));
                        job.setValue("html_desc", title);
                    }
                    // <div class="date">31 мая 2017 / 14:16</div>
                    title = Helps.getSubstring(content, "<div class=\"date\">", "</div>");
                    job.setValue("age", title);
                    // <div class="user-info">Работодатель: <b><a href="/jobs/...">...</a></b></div>
                    title = Helps.getSubstring(content, "Работодатель:", "</div>");
                    job.setValue("company", Helps.stripAllHtml(title));
                    // <span>Категория:&nbsp;<a href="/search/category-security/">Безопасность</a></div>
                    title = Helps.getSubstring(content, "<span>Категория:", "</div>");
                    title = Helps.stripAllHtml(title);
                    // Comma-separated categories become bracketed tags: 'A, B' gives '[A] [B]'.
                    if (title != null)
                        job.setValue("tags", "[" + title.trim().replace(", ", "] [") + "]");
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
            // <div class="project-data-item">Дата:<hr class="line-separator"> <div class="date">сегодня/ 11:59</div>
            // <div class="project-data-item">Место выполнения:<hr class="line-separator"> <div class="stat">Удаленная работа</div>
            String head = Helps.getSubstring(content, "<div class=\"project-data\">", "<div class=\"project");
            if(head != null) {
                String title = Helps.getSubstring(head,"<div class=\"date\">","</div>");
                job.setValue("age", Helps.stripAllHtml(title));
                // here "position=full time, part time, etc"
                title = Helps.getSubstring(content, "<div class=\"stat", "</div>");
                job.setValue("employment", Helps.stripAllHtml(title));
            }
            //  <dd style="padding-top: 5px"> <div align="justify">'description'</div>
            // put each http link on its own line
            String desc = Helps.getSubstring(content, "<dd style=\"padding-top: 5px\">", "</dl>");
            if(desc != null) {
                // Putting <br/> before every 'http' starts each link on its own line. The second
                // replace then drops a break that directly follows a closing paragraph.
                desc = desc.replace("http","<br/>http").replace("</p><br />","</p>");
                job.setValue("html_desc", desc);
            }
            // <div class="export-container action-dropdown open"> <select name="profile-list">
            //     <option value="/jobs/.../" title="">...
            head = Helps.getSubstring(content, "<select name=\"profile-list\">", "</select>");
            if(head != null) {
                String url = Helps.getSubstring(head, "<option value=\"", "\"");
                if (url != null) {
                    if(!url.startsWith("http")) url = host + url;
                    // From here on content holds the profile page, so the lookups below read it
                    // instead of the detail page.
                    content = UrlContent.getInstance().readContent(url);
                    if (content == null || content.isEmpty()) return job;
                } else return job;
                // '>Город работодателя:</div>'
                head = Helps.getSubstring(content, ">Город работодателя:<", "</div>");
                // Falls back to the company-city label when the employer-city label is absent.
                if (head == null)
                    head = Helps.getSubstring(content, ">Город компании:<", "</div>");
                if (head != null && !head.isEmpty()) {
                    job.setValue("location", Helps.stripAllHtml(head));
                    // Map data is looked up only when a non-empty location was found.
                    Maps.getInstance().enrichMapDataWithOneLoc(job);
                }
                // "image":  "/files/thumbs/50x50sh_avatar.jpg",
                content = Helps.getSubstring(content, "\"image\":  \"", "\"");
                if (content == null) return job;
                if (!content.startsWith("http")) content = host + content;
                job.setValue("image", content);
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
        // Each entry is slug/label. The first entry '/ ' gives an empty slug with a blank label,
        // and an empty location_id adds nothing to the URL.
        List<String> s = new ArrayList<>();

        s.add("/ ");
        s.add("administration/Администрирование");
        s.add("animation-flash/Анимация и Флеш");
        s.add("architecture-engineering/Архитектура и инжиниринг");
        s.add("outsourcing-consulting/Аутсорсинг и Консалтинг");
        s.add("design-art/Дизайн и Арт");
        s.add("management/Менеджмент");
        s.add("polygraphy/Полиграфия");
        s.add("programming/Программирование");
        s.add("website-promotion/Продвижение сайтов (SEO)");
        s.add("website-development/Разработка сайтов");
        s.add("sales-marketing/Реклама и Маркетинг");
        s.add("texts-translations/Тексты и Переводы");
        s.add("study-and-counseling/Учеба и консультации");
        s.add("photo-video-audio/Фото, видео, аудио");

        sortedLocationsList = s.toArray(new String[s.size()]);
        mapLocation.clear();
        for (String loc : s) {
            // split('/') relies on exactly one slash per entry; none of these labels contains one,
            // so parts[1] is the whole label.
            String[] parts = loc.split("/");
            mapLocation.put(parts[0],parts[1]);
        }
    }
}
