/*
 * Scrapes Workana's public job list HTML into Job objects for the app's Source framework.
 * buildRequestUrl turns the "age" filter into Workana's publication codes and adds a page number.
 * readResponse fetches that page, estimates the total from the pagination bar, and splits the list
 * into project blocks that addInfoToJob turns into jobs, then trims them to the app page with
 * filter. The country codes from buildLocationMapAndList are sent as "country", and loadAdditive
 * fetches nothing more and only adds map data.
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

public class WorkanaOld extends Source {

    public WorkanaOld() {

        // The path language falls back to "en" unless the app language is "pt" or "es", the only
        // other two values this check accepts; for example, Helps.language "de" gives
        // ".../en/jobs".
        String language = "en";
        if ("pt".equals(Helps.language) || "es".equals(Helps.language)) {
            language = Helps.language;
        }

        // URL used in readResponse as result list:
        urlSearch = "https://www.workana.com/" + language + "/jobs?language=xx";
        logoid = R.drawable.logo_workana;
        homeCountry = "ar;br;cl;co;ec;mx;pe;ve";
        name = "Workana";
        priority = 3;
        zoom = 3;
        // One site page holds 10 results while the app shows 5 at a time; readResponse uses
        // origPageResults both to estimate totals and to correct a short last page.
        origPageResults = 10; // results per page => original size
        showPageResults = 5; // results per page => shown in app
        host = "https://www.workana.com";
        testLocation = "BR";
        searchFragmentLayouts = searchFragmentSpinnerLayouts;
    }

    /**
     * Maps app-side parameter names to Workana request parameter names and is handed to the base
     * class through getKeysMap; "location_id" carries the two-letter codes from
     * buildLocationMapAndList.
     */
    private static final Map<String, String> mapKeys = new HashMap<>();

    static {
        mapKeys.put("query", "query");
        mapKeys.put("location_id", "country");
        mapKeys.put("age", "publication"); // [1]
    }

    @Override
    protected String buildRequestUrl(Map<String, String> keysValues, String encoding) {

        // Converts a day count into the matching bucket by string comparison. "1" gives "1d", a
        // single character below "4" such as "2" or "3" gives "3d", and a single character below
        // "8" such as "5" gives "1w". Anything longer, like "14", as well as "8" and "9", gives
        // "gt1w". The caller's map is rewritten in place before the base class reads it.
        String valueInDays = keysValues.get("age");
        if (valueInDays != null) {
            String newValue;
            if (valueInDays.equals("1")) {
                newValue = "1d";
                keysValues.put("age", newValue);
            } else if (valueInDays.length() == 1 && valueInDays.compareTo("4") < 0) {
                newValue = "3d";
                keysValues.put("age", newValue);
            } else if (valueInDays.length() == 1 && valueInDays.compareTo("8") < 0) {
                newValue = "1w";
                keysValues.put("age", newValue);
            } else {
                newValue = "gt1w";
                keysValues.put("age", newValue);
            }
        }

        // Paging is added after the base URL. Page 1 adds nothing, and page 3 gives "...&page=3",
        // with an "&" inserted only when the URL does not already end in one.
        String url = super.buildRequestUrl(keysValues, encoding);
        StringBuilder buf = new StringBuilder(url);
        int page = getOrigPage(keysValues.get("position"));
        if (page > 1) {
            if (!buf.toString().endsWith("&")) {
                buf.append("&");
            }
            buf.append("page=").append(page);
        }
        return buf.toString();
    }

    @Override
    public Response readResponse(Map<String, String> keysValues) {

        String key = "position";
        int startPos = getStart(keysValues.get(key));

        String url = this.buildRequestUrl(keysValues, "UTF-8");
        String html = UrlContent.getInstance().readContent(url);
        if (html == null) {
            return null;
        }

        // Without a pagination bar the result is taken to be one full page of 10.
        int totalItems = origPageResults; // assumption
        String keyPage = "<ul class=\"pagination\">";
        String keyPageEnd = "</ul>";
        String pages = Helps.getSubstring(html, keyPage, keyPageEnd);
        if (pages != null) {
            String keyLi = "</li>";
            // For each list item, the text after `">` up to the next `<` is kept if it is
            // non-empty, so the last such entry wins; a bar ending in page "4" gives 40 items. If
            // that last text is not a number, the parse fails and the default stays.
            String[] parts = pages.split(keyLi);
            String page = "1";
            for (String part : parts) {
                keyPage = "\">";
                keyPageEnd = "<";
                String resultpage = Helps.getSubstring(part, keyPage, keyPageEnd);
                if (resultpage != null && !resultpage.isEmpty()) {
                    page = resultpage;
                }
            }
            try {
                int pi = Integer.parseInt(page);
                totalItems = pi * origPageResults; // assumption
            } catch (NumberFormatException ignore) {
                // ignore
            }
        }

        // The job list lies between the heading close tag and the pager container; when it is not
        // found, the whole response is null rather than empty.
        Response response = new Response(totalItems);
        int size = 0;
        String keyMain = "</h6>";
        String keyMainAlt = "js-pager-container";
        pages = Helps.getSubstring(html, keyMain, keyMainAlt);
        if (pages == null) {
            return null;
        }
        String keyLi = "<div class=\"project-item";
        // Splitting on the project-item div also yields the markup before the first job. buildJob
        // returns null for parts with no link or title, so such fragments are skipped.
        String[] parts = pages.split(keyLi);
        for (String part : parts) {
            Job item = buildJob(part);
            if (item != null) {
                response.addItem(item);
            }
        }

        // A page with fewer than 10 jobs is taken as the last one and the estimate is corrected;
        // an estimate of 40 with 3 jobs on the page gives 40 - 10 + 3 = 33. An empty page keeps
        // the estimate.
        size = response.getItemlist().size();
        if (size > 0 && size < origPageResults) {
            totalItems = totalItems - origPageResults + size;
            response.setTotalItems(totalItems);
        }

        // filter cuts the site page down to the showPageResults slice that starts at startPos,
        // which comes from the "position" value.
        return response.filter(startPos, showPageResults);
    }

    private Job buildJob(String xml) {
        return addInfoToJob(null, xml);
    }

    /**
     * Returns the item passed in (null from buildJob) when the block has no href or no h2 title,
     * which is how non-job fragments are dropped. Otherwise it builds a new Job and first fills
     * overview and html_desc with the title, so they are set even when no description is found.
     */
    private Job addInfoToJob(Job item, String xml) {
        String title, detail_url, key, keyEnd;

        if (xml == null) {
            return item;
        }

        // START - BLOCK IDENTIFICATION

        // <a href="/job/configuration-des-periph-riques-hp-deskjet-f4500all-in-one-wifi-sur-hp-2000">
        key = "href=\"";
        keyEnd = "\"";
        detail_url = Helps.getSubstring(xml, key, keyEnd);

        // <h2>Senior Platform Engineer - Remote (US, based)</h2>

        key = "<h2";
        keyEnd = "</h2>";
        title = Helps.getSubstring(xml, key, keyEnd);
        title = Helps.stripAllHtml(title);

        if (detail_url == null || title == null) {
            return item;
        }

        // END - BLOCK IDENTIFICATION
        item = new Job();

        // Relative links such as "/job/abc" are prefixed with host to give absolute URLs.
        if (!detail_url.startsWith("http")) {
            detail_url = host + detail_url;
        }
        item.setValue("title", title);
        item.setValue("overview", title);
        item.setValue("html_desc", title);
        item.setValue("detail_url", detail_url);
        item.setValue("original_url", detail_url);

        // ---------------------------------------
        key = "<span class=\"date\" title=\"";
        keyEnd = "\"";
        String tmpString = Helps.getSubstring(xml, key, keyEnd);
        // When the timestamp contains a time, everything after its last blank, the trailing zone
        // offset in the sample, is dropped, so only the date and time remain.
        if (tmpString != null) {
            // e.g.: <span class="date" title="2017-06-20 08:00:00 +0200"></span>
            if (tmpString.contains(":")) { // cut off the last blank-separated part
                int ix = tmpString.lastIndexOf(" ");
                tmpString = tmpString.substring(0, ix);
            }
            item.setValue("age", tmpString);
        }

        key = "html-desc";
        keyEnd = "<div class=\"skills\">";
        // overview gets the description text without markup, while html_desc keeps the inner
        // markup between the first `">` and the next `</div`.
        tmpString = Helps.getSubstring(xml, key, keyEnd);
        if (tmpString != null) {
            item.setValue("overview", Helps.stripAllHtml(tmpString));
            key = "\">";
            keyEnd = "</div";
            tmpString = Helps.getSubstring(tmpString, key, keyEnd);
            item.setValue("html_desc", tmpString);
        }

        key = "<div class=\"skills\">";
        keyEnd = "<div class=\"clearfix\">";
        // Tags are the anchor texts inside the skills block, each wrapped in brackets with a
        // trailing space; links "PHP" and "MySQL" give "[PHP] [MySQL] ". Split pieces without
        // href= are ignored, and a block with no anchor gives an empty tags value.
        tmpString = Helps.getSubstring(xml, key, keyEnd);
        if (tmpString != null) {
            key = "<a ";
            keyEnd = "</div>";
            String tags = Helps.getSubstring(tmpString, key, keyEnd);
            String sp = "<a ";
            String[] parts = tags == null ? new String[0] : tags.split(sp);
            StringBuilder tags_ = new StringBuilder();
            for (String part : parts) {
                if (part.contains("href=")) {
                    part = Helps.stripAllHtml(part);
                    tags_.append("[").append(part).append("] ");
                }
            }
            item.setValue("tags", tags_.toString());
        }
        key = "data-title=\"title\"";
        keyEnd = "</strong>";
        tmpString = Helps.getSubstring(xml, key, keyEnd);
        if (tmpString != null) {
            tmpString = Helps.stripAllHtml(tmpString);
            item.setValue("company", tmpString);
        }

        key = "<span class=\"country-name\">";
        keyEnd = "<";
        tmpString = Helps.getSubstring(xml, key, keyEnd);
        // location, age_max and bids are stored even when their markup is missing, with whatever
        // getSubstring returned for no match. The deadline and bids texts have their tags removed,
        // so nested spans such as the flag leave only visible text.
        item.setValue("location", tmpString);

        //examples:
        //<span class="deadline"><span class="flag flag-del"></span> Proyecto finalizado</span>
        //<span class="deadline">Contratación DESPUÉS del 13-oct</span>
        key = "<span class=\"deadline\"";
        keyEnd = "</span>";
        tmpString = Helps.getSubstring(xml, key, keyEnd);
        tmpString = Helps.stripAllHtml(tmpString);
        item.setValue("age_max", tmpString);

        key = "<span class=\"bids\"";
        keyEnd = "</span>";
        tmpString = Helps.getSubstring(xml, key, keyEnd);
        tmpString = Helps.stripAllHtml(tmpString);
        item.setValue("bids", tmpString);

        key = "flag flag-";
        keyEnd = "\"";
        // The class suffix after "flag flag-" becomes the thumbnail name, so "flag flag-del" gives
        // "flag_del".
        tmpString = Helps.getSubstring(xml, key, keyEnd);
        if (tmpString != null) {
            item.setValue("thumbnail", "flag_" + tmpString);
        }

        key = "<div class=\"btn-group\">";
        keyEnd = "submit_proposal";
        tmpString = Helps.getSubstring(xml, key, keyEnd);
        // The apply link is the first href in the button group before the proposal marker, made
        // absolute in the same way as detail_url.
        if (tmpString != null) {
            key = "href=\"";
            keyEnd = "\"";
            tmpString = Helps.getSubstring(tmpString, key, keyEnd);
            if (tmpString != null) {
                if (!tmpString.startsWith("http")) {
                    tmpString = host + tmpString;
                }
                item.setValue("apply", tmpString);
            }
        }
        return item;
    }

    @Override
    public Job loadAdditive(Job item) {
        // No detail page is fetched for this source; the job only gets map data for its location.
        Maps.getInstance().enrichMapDataWithOneLoc(item);
        return item;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

    @Override
    protected void buildLocationMapAndList() {

        // Entries are "CODE/Label". The leading "/ " becomes key "" with a blank label, so the
        // unfiltered choice comes first in the sorted list. The map is cleared before refilling so
        // repeated calls leave no stale keys, and labels must not contain a slash, since only the
        // first two split parts are read.
        List<String> locList = new ArrayList<String>();
        locList.add("/ ");// empty should come first
        locList.add("AR/Argentina");
        locList.add("BR/Brasil");
        locList.add("CL/Chile");
        locList.add("CO/Colombia");
        locList.add("CR/Costa Rica");
        locList.add("CU/Cuba");
        locList.add("EC/Ecuador");
        locList.add("SV/El Salvador");
        locList.add("ES/Espa\u00f1a");
        locList.add("GT/Guatemala");
        locList.add("HN/Honduras");
        locList.add("MX/Mexico");
        locList.add("NI/Nicaragua");
        locList.add("PE/Peru");
        locList.add("PT/Portugal");
        locList.add("PA/Panama");
        locList.add("PY/Paraguay");
        locList.add("US/United States");
        locList.add("UY/Uruguay");
        locList.add("VE/Venezuela");

        sortedLocationsList = locList.toArray(new String[locList.size()]);
        mapLocation.clear();
        for (String locs : locList) {
            String[] locArr = locs.split("/");
            mapLocation.put(locArr[0], locArr[1]);
        }
    }
}
