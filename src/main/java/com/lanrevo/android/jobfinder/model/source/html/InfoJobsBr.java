/*
 * Searches a Brazilian job board by scraping its vacancy listing HTML. buildRequestUrl adjusts the
 * salary restriction and adds a page number. readResponse downloads the listing, reads the total
 * count and splits the vacancy section into cards for addInfoToJob. loadAdditive later reads the
 * JSON-LD posting on a detail page to complete one job. Restriction names are translated through
 * mapKeys, and buildLocationMapAndList supplies the state list and id map behind the Provincia
 * parameter.
 */
package com.lanrevo.android.jobfinder.model.source.html;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.JsonHelp;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;
import com.lanrevo.android.jobfinder.model.source.Source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfoJobsBr extends Source {
    /**
     * Holds both parameter names and value codes: employment kinds map to numeric contract codes,
     * and the date sort value carries a second parameter, Orden=desc, after its &.
     */
    private static final Map<String, String> mapKeys = new HashMap<>();
    static {
        mapKeys.put("query", "Palabra");
        mapKeys.put("location_id", "Provincia");
        mapKeys.put("employment", "TipoContrato");
        mapKeys.put("fulltime", "2");
        mapKeys.put("temporary", "6");
        mapKeys.put("seasonal", "9");
        mapKeys.put("contract", "16");
        mapKeys.put("internship", "4");
        mapKeys.put("volunteer", "18");
        mapKeys.put("salary", "isr");
        mapKeys.put("orderby", "Campo");
        mapKeys.put("date", "griddate&Orden=desc");
        mapKeys.put("relevance", "");
    }
    public InfoJobsBr() {
        super();
        urlSearch = "https://www.infojobs.com.br/listvacancyextended.aspx";
        logoid = R.drawable.logo_infojobs;
        flagid = R.drawable.flag_br;
        homeCountry = "br";
        name = "InfoJobs BR";
        priority = 3;
        zoom = 10;
        // The site page size and the shown page size differ here (20 against 5); the site page and
        // the offset are both derived from the same position value.
        origPageResults = 20;
        showPageResults = 5;
        host = "https://www.infojobs.com.br";
        testLocation = "64"; // São Paulo state code

        searchFragmentLayouts = searchFragmentSpinnerLayouts;
    }
    @Override
    protected String buildRequestUrl(Map<String, String> mRestrictionsMap, String encodingInput) {
        String salary = Helps.getEncodedString(mRestrictionsMap.get("salary"), encodingInput);
        if (salary != null && !salary.isEmpty()) {
            // put next digit to salary
            char ch = salary.charAt(0);
            // Only first characters 1 to 8 are raised, and only that single character is written
            // back: "3" becomes "4" and "35" also becomes "4". The map is changed in place, so the
            // caller sees the new value, and another call with the same map raises it again.
            if (ch > '0' && ch < '9') {
                mRestrictionsMap.put("salary", "" + (char) (ch + 1));
            }
        }
        StringBuilder urlBuilder = new StringBuilder(super.buildRequestUrl(mRestrictionsMap, encodingInput));
        int originpage = getOrigPage(mRestrictionsMap.get("position"));
        // Page is left out for the first site page.
        if (originpage > 1) {
            urlBuilder.append("&Page=").append(originpage);
        }
        return urlBuilder.toString();
    }

    @Override
    public Response readResponse(Map<String, String> mRestrictionsMap) {
        int offset = getStart(mRestrictionsMap.get("position"));
        String urlOriginal = buildRequestUrl(mRestrictionsMap, "UTF-8");
        String content = UrlContent.getInstance().readContent(urlOriginal);
        if (content == null) {
            return null;
        }
        // The total is the first small text-medium span; after separators are removed, "1.234"
        // becomes 1234, and unparsable text leaves 0.
        String totalnumStr = Helps.getSubstring(content, "<span class=\"small text-medium\">", "</span>");
        int numFound = 0;
        if (totalnumStr != null) {
            try {
                numFound = Integer.parseInt(totalnumStr.trim().replace(",", "").replace(".", ""));
            } catch (NumberFormatException ignored) {
            }
        }
        Response response = new Response(numFound);
        // Vacancy cards run from the js_vacancies container to the next script tag; a page without
        // that container returns null.
        String jobspart = Helps.getSubstring(content, "<div class=\"js_vacancies", "<script");
        if (jobspart == null) {
            return null;
        }
        // Pieces that lack an h2 title or a link give null and are skipped.
        String jobstrings[] = jobspart.split("card card-shadow");
        for (String s : jobstrings) {
            Job job = buildJob(s);
            if (job != null) {
                response.addItem(job);
            }
        }
        // Without a readable count, the total becomes the number of cards parsed on this page.
        if (numFound == 0) {
            response.setTotalItems(response.getItemlist().size());
        }
        return response.filter(offset, showPageResults);
    }
    private Job buildJob(String htmlinfo) {
        return addInfoToJob(null, htmlinfo);
    }

    /**
     * A new job needs both a heading and a link, or null is returned. The title first stands in
     * for overview and html_desc, so those fields are filled even without a description.
     * Description, location, company, salary and apply are then set whether or not a job was
     * passed in.
     */
    private Job addInfoToJob(Job job, String htmlinfo) {
        if (htmlinfo == null) {
            return job;
        }
        if (job == null) {
            String titlestr = Helps.stripAllHtml(Helps.getSubstring(htmlinfo, "<h2", "</h2>"));
            if (titlestr == null) {
                return null;
            }
            String hrefcont = Helps.getSubstring(htmlinfo, "href=\"", "\"");
            if (hrefcont == null) {
                return null;
            }
            if (!hrefcont.startsWith("http")) {
                hrefcont = host + hrefcont;
            }
            job = new Job();
            job.setValue("title", titlestr);
            job.setValue("overview", titlestr);
            job.setValue("html_desc", titlestr);
            job.setValue("detail_url", hrefcont);
            job.setValue("original_url", hrefcont);
            job.setValue("jobkey", Helps.getSubstring(htmlinfo, " data-id=\"", "\""));
            job.setValue("age", Helps.stripAllHtml(Helps.getSubstring(htmlinfo, "<div class=\"text-medium small\">", "<")));
        }
        // The description is the div text up to its first tag, with tags and then entities
        // removed; when present it replaces the title placeholder.
        String htmldesc = Helps.stripAllHtml(Helps.getSubstring(htmlinfo, "<div class=\"small text-medium\">", "<"));
        if (htmldesc != null) {
            htmldesc = Helps.stripHtmlEntities(htmldesc);
            job.setValue("overview", htmldesc);
            job.setValue("html_desc", htmldesc);
        }
        // The location block is found by its mr-24 class; the place name is the text between the
        // first > and the next <, and coordinates come from attributes in the same block.
        String locationpart = Helps.getSubstring(htmlinfo, "small text-medium mr-24\"", "</div>");
        if (locationpart != null) {
            String loc = Helps.stripAllHtml(Helps.getSubstring(locationpart, ">", "<"));
            if (loc != null) {
                loc = Helps.stripHtmlEntities(loc);
                job.setValue("location", loc);
                job.setValue("loc1", loc);
                String longitude = Helps.getSubstring(locationpart, "vagalongitude=\"", "\"");
                job.setValue("lng1", longitude);
                String latitude = Helps.getSubstring(locationpart, "vagalatitude=\"", "\"");
                job.setValue("lat1", latitude);
            }
        }
        job.setValue("company", Helps.stripAllHtml(Helps.getSubstring(htmlinfo, "<div class=\"text-body\">", "</div>")));
        job.setValue("salary", Helps.stripAllHtml(Helps.getSubstring(htmlinfo, "class=\"divSubTitle\"", "</div>")));
        // The apply link is built from the jobkey read from the card's data-id attribute.
        job.setValue("apply", "https://www.infojobs.com.br/candidate/match/insert1.aspx?iv=" + job.getValue("jobkey"));

        return job;
    }

    @Override
    public Job loadAdditive(Job job) {
        String original_url = job.getValue("detail_url");
        if (original_url != null) {
            String contentStr = UrlContent.getInstance().readContent(original_url);
            if (contentStr != null) {
                // The detail page carries the posting as JSON-LD. Its script body goes to
                // JsonHelp.addFromJobPosting, and then the location is resolved with BR as the
                // country; both steps run only when the page was downloaded.
                String jsonpart = Helps.getSubstring(contentStr, " type=\"application/ld+json\">", "</script>");
                JsonHelp.addFromJobPosting(job, jsonpart);
                Maps.getInstance().enrichMapDataWithOneLoc(job, "BR");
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
        // Entries are "id/state"; São Paulo and Rio de Janeiro come first, the rest follow
        // alphabetically, and sortedLocationsList keeps this order as written.
        List<String> locList = new ArrayList<>();
        locList.add("64/São Paulo");
        locList.add("182/Rio de Janeiro");
        locList.add("165/Acre");
        locList.add("166/Alagoas");
        locList.add("167/Amapá");
        locList.add("168/Amazonas");
        locList.add("169/Bahia");
        locList.add("170/Ceará");
        locList.add("171/Distrito Federal");
        locList.add("172/Espírito Santo");
        locList.add("190/Goiás");
        locList.add("173/Maranhão");
        locList.add("174/Mato Grosso");
        locList.add("175/Mato Grosso do Sul");
        locList.add("176/Minas Gerais");
        locList.add("177/Pará");
        locList.add("178/Paraíba");
        locList.add("179/Paraná");
        locList.add("180/Pernambuco");
        locList.add("181/Piauí");
        locList.add("183/Rio Grande do Norte");
        locList.add("184/Rio Grande do Sul");
        locList.add("185/Rondônia");
        locList.add("186/Roraima");
        locList.add("187/Santa Catarina");
        locList.add("188/Sergipe");
        locList.add("189/Tocantins");

        sortedLocationsList = locList.toArray(new String[locList.size()]);
        // The map is cleared and rebuilt on every call, keyed by the numeric id.
        mapLocation.clear();
        for (String loc:locList) {
            String[] els = loc.split("/");
            mapLocation.put(els[0], els[1]);
        }
    }
}
