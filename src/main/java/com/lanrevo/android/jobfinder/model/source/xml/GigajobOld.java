/*
 * Serves Gigajob RSS search results for a list of countries, one instance each, created in the
 * static block and returned by getSourceList. Each instance keeps its site host, the word for all
 * jobs, the jobs-in phrase and the country name. buildRequestUrl combines these with the query and
 * location into a .rss path, and readResponse fetches and parses that feed itself, sending each
 * item through addDataToJob and then cutting one page. loadAdditive reads the posting page for its
 * embedded job data and longer description, then adds map data using the upper-cased country code.
 */
package com.lanrevo.android.jobfinder.model.source.xml;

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
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GigajobOld extends SourceXML {

    private String all;
    /**
     * The phrase joining query and place in the path, e.g. jobs-in.
     */
    private String jobsIn;
    /**
     * The fallback place when the search has no location.
     */
    private String countryName;
    private static final List<Source> listGigajobSources = new ArrayList<>();
    private static final Map<String, String> mapKeys = new HashMap<>();

    public static List<Source> getSourceList() {
        return listGigajobSources;
    }

    static {
        // When only US sources are wanted, the list holds just the USA instance added below.
        if (!Source.isONLY_USA()) {
            listGigajobSources.add(new GigajobOld(R.drawable.flag_ar, "ar", "www.gigajob.com/es-AR/", "Todo", "trabajos-en", "Argentina", "Buenos Aires"));
            listGigajobSources.add(new GigajobOld(R.drawable.flag_au, "au", "en-au.gigajob.com/", "All", "jobs-in", "Australia", "Sydney"));
            listGigajobSources.add(new GigajobOld(R.drawable.flag_br, "br", "br.gigajob.com/", "Todos", "ofertas-de-emprego-tudo", "Brasil", "São Paulo"));
            listGigajobSources.add(new GigajobOld(R.drawable.flag_cl, "cl", "cl.gigajob.com/", "Todo", "trabajos-en", "Chile", "Santiago"));
            listGigajobSources.add(new GigajobOld(R.drawable.flag_es, "es", "es.gigajob.com/", "Todo", "trabajos-en", "España", "Madrid"));
            listGigajobSources.add(new GigajobOld(R.drawable.flag_fr, "fr", "fr.gigajob.com/", "Tous", "emplois-dans", "France", "Paris"));
            listGigajobSources.add(new GigajobOld(R.drawable.flag_in, "in", "en-in.gigajob.com/", "All", "jobs-in", "India", "Bangalore"));
            listGigajobSources.add(new GigajobOld(R.drawable.flag_it, "it", "it.gigajob.com/", "Tutti", "lavori-a", "Italia", "Roma"));
            listGigajobSources.add(new GigajobOld(R.drawable.flag_ca, "ca", "en-ca.gigajob.com/", "All", "jobs-in", "Canada", "Toronto"));
            listGigajobSources.add(new GigajobOld(R.drawable.flag_co, "co", "co.gigajob.com/", "Todo", "trabajos-en", "Colombia", "Bogotá"));
            listGigajobSources.add(new GigajobOld(R.drawable.flag_mx, "mx", "mx.gigajob.com/", "Todo", "trabajos-en", "México", "Ciudad de México"));
            listGigajobSources.add(new GigajobOld(R.drawable.flag_nl, "nl", "nl.gigajob.com/", "All", "jobs-in", "Nederland", "Amsterdam"));
            listGigajobSources.add(new GigajobOld(R.drawable.flag_at, "at", "at.gigajob.com/", "Alle", "Stellenangebote-in", "Österreich", "Wien"));
            listGigajobSources.add(new GigajobOld(R.drawable.flag_pt, "pt", "pt.gigajob.com/", "Todos", "ofertas-de-emprego-tudo", "Portugal", "Lisboa"));
            listGigajobSources.add(new GigajobOld(R.drawable.flag_ru, "ru", "ru-ru.gigajob.com/", "Все", "вакансии-в", "Россия", "Москва"));
            listGigajobSources.add(new GigajobOld(R.drawable.flag_ch, "ch", "de-ch.gigajob.com/", "Alle", "Stellenangebote-in", "der-Schweiz", "Zürich"));
            // The United Kingdom uses the code uk, which goes into the feed's cy parameter and
            // becomes UK for map enrichment.
            listGigajobSources.add(new GigajobOld(R.drawable.flag_gb, "uk", "www.gigajob.com/en-GB/", "All", "jobs-in", "United Kingdom", "London"));
        }
        listGigajobSources.add(new GigajobOld(R.drawable.flag_us, "us", "en-us.gigajob.com/", "All", "jobs-in", "USA", "Washington"));

        mapKeys.put("query", "query");
        mapKeys.put("location", "where");
        // orderby values are translated through this same map: date is sent as sort=age, and
        // relevance as sort=relevance.
        mapKeys.put("orderby", "sort");
        mapKeys.put("date", "age");
        mapKeys.put("relevance", "relevance");
    }


    protected GigajobOld() {
        logoid = R.drawable.logo_gigajob;
        zoom = 10;
        priority = 3;
        origPageResults = 100;
        hasSalary = false;
        testQuery = "Java";
    }

    public GigajobOld(int flagid, String homeCountry, String gjCode, String all, String jobsIn, String countryName, String testLocation) {
        this();
        // buildRequestUrl in this class builds the request from host and never reads urlSearch.
        urlSearch = "http://rss.jobsearch.Gigajob.com/rssquery.ashx?cy="+homeCountry+"&baseurl="+gjCode;
        this.flagid = flagid;
        this.homeCountry = homeCountry;
        // gjCode ends with a slash, so the path from buildRequestUrl is appended directly.
        host = "https://" + gjCode;
        this.all = all;
        this.jobsIn = jobsIn;
        this.countryName = countryName;
        this.testLocation = testLocation;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

    @Override
    protected String buildRequestUrl(Map<String, String> search, String encodeType) {
        String query = search.get("query");
        if (query == null || query.isEmpty()) {
            query = all;
        }
        String where = search.get("location");
        if (where == null || where.isEmpty()) {
            where = countryName;
        }
        // Spaces become hyphens before encoding, and the pieces are joined with hyphens around
        // jobsIn. Query "java developer" with no location on the US source gives
        // java-developer-jobs-in-USA.rss, and an empty query gives All-jobs-in-USA.rss.
        String uploc = Helps.getEncodedString(query.trim().replace(" ","-"), encodeType)  +"-"+jobsIn+"-"+  Helps.getEncodedString(where.trim().replace(" ","-"), encodeType) + ".rss";
        final String sort = search.get("orderby");
        String api;
        // Search keys other than query, location and orderby are not used by this builder.
        if (sort != null) {
            api = host+uploc+"?sort=" + mapKeys.get(sort);
        } else {
            api = host+uploc;
        }
        return api;
    }

    @Override
    public Response readResponse(Map<String, String> search) {

        final String urlString = buildRequestUrl(search, "UTF-8");
        Element root = UrlContent.getInstance().getRootElementFromUrl(urlString);
        if (root == null) {
            return null;
        }

        // getElementsByTagName finds item elements at any depth below the root, and every one
        // becomes a job, since addDataToJob here never returns null.
        NodeList items = root.getElementsByTagName("item");
        int numJobs = items.getLength();
        Response response = new Response(numJobs);
        for (int i = 0; i < numJobs; i++) {
            Element e = (Element) items.item(i);
            Job job = new Job();
            job = addDataToJob(job, e);
            response.addItem(job);
        }
        // The total is the number of items in this feed response.
        response.setTotalItems(response.getItemlist().size());

        int apiposition = getStart(search.get("position"));
        return response.filter(apiposition, showPageResults);
    }

    @Override
    protected Job addDataToJob(Job job, Element e) {
        setAttributeFromNodeValue(job, e, "title");

        // format date: Wed, 26 May 2021 20:00:00 GMT
        String pubDate = Helps.getNodeValue(e, "pubDate");
        if (pubDate != null && pubDate.length() > 16) {
            // Characters 5 to 15 hold the date alone: Wed, 26 May 2021 20:00:00 GMT gives 26 May
            // 2021. Values of 16 characters or fewer leave age unset.
            pubDate = pubDate.substring(5, 16);
            job.setValue("age", pubDate);
        }

        setAttributeFromNodeValue(job, e, "original_url", "link");

        String description = Helps.getNodeValue(e, "description");
        if (description != null) {
            // The first bold text in the description is taken as the company.
            String company = Helps.getSubstring(description, "<b>", "</b>");
            job.setValue("company", Helps.stripAllHtml(company));
            String overview = Helps.getSubstring(description, "<br>", "<br>");
            overview = Helps.stripAllHtml(overview);
            job.setValue("overview", overview);
            // html_desc gets the same stripped text as overview, and loadAdditive may replace it
            // with the page's full description.
            job.setValue("html_desc", overview);

            // location follows "&middot;" in bold
            int i5 = description.indexOf("&middot;");
            if (i5 > 0) {
                // Searched only after "&middot;", so the first bold part, the company, is skipped.
                String location = Helps.getSubstring(description.substring(i5), "<b>", "</b>");
                // Unlike company, the location is stored without stripping HTML.
                job.setValue("location", location);
            }
        }

        return job;
    }

    @Override
    public Job loadAdditive(Job job) {
        // load original webpage
        String urlStr = job.getValue("original_url");
        if (urlStr != null) {
            String s = UrlContent.getInstance().readContent(urlStr);

            // job posting from the ld+json script
            addFromJobPosting(job, s);
            // Any image value, including one the embedded job data may have added, is removed
            // again.
            job.removeValue("image");

            // full text in the dDesc element
            s = Helps.getSubstring(s, " class=\"dDesc\">", "<div class");
            // The page text replaces html_desc only when it is longer than 100 characters;
            // otherwise the feed's overview stays.
            if (s != null && s.length() > 100) {
                job.setValue("html_desc", s);
            }
        }

        // compute map information
        Maps.getInstance().enrichMapDataWithOneLoc(job, homeCountry.toUpperCase(Locale.ENGLISH));
        return job;
    }

}
