/*
 * Scrapes job listings from the Buscador Dempleos site through its JSON listings endpoint and
 * turns them into Job objects for the shared Source framework. readResponse builds a request URL
 * whose search form is packed into a single URL-encoded form_data parameter. It reads the JSON
 * reply, cuts out the embedded listing HTML and splits it into one chunk per list item. Each chunk
 * is unescaped and parsed by addInfoToJob. Later, loadAdditive fetches a job's detail page for the
 * apply link, JSON-LD posting data and map data. The site instances live in a static list that is
 * filled once when the class loads.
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuscadorDempleos extends Source {

    /**
     * Registry of configured site instances, returned by getSourceList; the static block below
     * adds the single Argentina entry.
     */
    private static final List<Source> listBuscadorDempleos = new ArrayList<>();

    public static List<Source> getSourceList() {
        return listBuscadorDempleos;
    }

    static {
        // The last argument becomes testLocation; "25" is the Buenos Aires id in the "ar" list
        // built by buildLocationMapAndList.
        listBuscadorDempleos.add(new BuscadorDempleos(R.drawable.flag_ar, "ar", "com", "Argentina", "25"));
    }

    private String country;

    /**
     * Translates the app's generic parameter names and values into the site's form field names and
     * values, for example employment "parttime" becomes filter_job_type[]=part-time.
     */
    private static final Map<String, String> mapKeys = new HashMap<>();
    static {
        mapKeys.put("query", "search_keywords");
        mapKeys.put("location_id", "search_region");
        mapKeys.put("employment", "filter_job_type[]");
        mapKeys.put("fulltime", "full-time");
        mapKeys.put("parttime", "part-time");
        mapKeys.put("temporary", "por-horas");
        mapKeys.put("telecommute", "remoto");
        mapKeys.put("contract", "freelance");
        mapKeys.put("orderby", "order");
        mapKeys.put("date", "DESC");
    }

    // Extracts the text between the tags and decodes escaped two-digit hex unicode sequences
    private static String getDecodedValue(String pageString, String startTag, String endTag) {
        // The null check below assumes a missing tag pair or null stripped text yields null, which
        // the method then returns unchanged.
        String s = Helps.stripAllHtml(Helps.getSubstring(pageString, startTag, endTag));
        String temp;
        if (s==null) return null;
        else temp = s;

        StringBuilder sb = new StringBuilder();
        char decoded;
        int pos = 0;
        int end = 0;
        int posencodechar = 0;

        while (true) {
            posencodechar = temp.indexOf("\\u00", pos);
            if (posencodechar < 0)
                break;
            sb.append(temp.substring(pos, posencodechar));
            if (posencodechar + 6 <= temp.length()) {
                end = posencodechar + 6;
                decoded = (char) Integer.parseInt(temp.substring(posencodechar + 4, end), 16);
                sb.append(decoded);
                pos = end;
            } else {
                // An escape cut off by the end of the string is not decoded; pos stays at its
                // start, so the tail is copied literally below.
                pos = posencodechar;
                break;
            }
        }
        if (pos < temp.length()) sb.append(temp.substring(pos));
        return sb.toString();
    }


    /**
     * Shared defaults for every site instance; the other constructor calls this one first, so
     * origPageResults is already 12 when it builds urlSearch.
     */
    protected BuscadorDempleos() {
        super();
        this.logoid = R.drawable.logo_buscadordempleos;
        this.priority = 3;
        zoom = 8;
        origPageResults = 12;
        searchFragmentLayouts = searchFragmentSpinnerLayouts;
        testQuery = "Software";
    }

    protected BuscadorDempleos(int flagid, String anchor, String ext, String country, String location) {
        this();
        // With origPageResults 12 and ext "com" this asks for 12 listings per page.
        this.urlSearch = "https://buscadordempleos." + ext + "/jm-ajax/get_listings/?per_page=" + origPageResults;
        this.host = "https://buscadordempleos." + ext + "/";
        this.flagid = flagid;
        this.homeCountry = anchor;
        this.name = "Buscador Dempleos " + anchor;
        this.country = country;
        testLocation = location;
    }

    @Override
    protected String buildRequestUrl(Map<String, String> paraMap, String outEncoding) {

        // The page number and the encoded form_data are appended after whatever the base class
        // builds from paraMap.
        StringBuilder url = new StringBuilder(super.buildRequestUrl(paraMap, outEncoding));
        String position = paraMap.get("position");

        url.append("&page=").append(getOrigPage(position));

        // The whole inherited parameter string is encoded again, so it travels as one value of
        // form_data. If the encoding is unsupported, the raw string is appended as it is.
        String str = buildRequestParams(paraMap);
        try {
            str = URLEncoder.encode(str, outEncoding);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        url.append("&form_data=").append(str);
        return url.toString();
    }

    @Override
    public Response readResponse(Map<String, String> paramsMap) {

        int startItem = getStart(paramsMap.get("position"));
        String requestUrl = buildRequestUrl(paramsMap,"ISO-8859-15");

        String pageString = UrlContent.getInstance().readContent(requestUrl,"ISO-8859-15");

        if (pageString == null)
            return null;
        int totalResults = 0;

        // The reply reports pages, not hits, so the total is estimated as pages times 12. For
        // example, "max_num_pages":5, gives 60.
        String totalhitsstringraw = Helps.getSubstring(pageString, "\"max_num_pages\":", ",");
        if (totalhitsstringraw!=null) {
            String totalhitsstring = totalhitsstringraw.replace(".", "").replace("}","").replace(",","").replace(".","").trim();
            try {
                totalResults = Integer.parseInt(totalhitsstring)* origPageResults;
            } catch (NumberFormatException e) {
                totalResults = 0;
            }
        }

        Response response = new Response(totalResults);
        // The listing HTML is a JSON string value and is read up to the first closing brace after
        // it.
        String itemsPageString = Helps.getSubstring(pageString, "\"html\":\"", "}");

        if (itemsPageString == null)
            return null;

        final String classStartIndicator = "<li id=";

        // Each listing starts with "<li id="; chunks without a title or link, such as text before
        // the first item, make buildJob return null and are skipped.
        String[] splittedString = itemsPageString.split(classStartIndicator);

        for (int i=0; i < splittedString.length; i++) {
            Job job = buildJob(splittedString[i]);
            if (job !=null) {
                response.addItem(job);
            }
        }

        // When no page count could be parsed, the number of parsed items is used as the total
        // instead.
        if(totalResults == 0) {
            totalResults = response.getItemlist().size();
            response.setTotalItems(totalResults);
        }

        // Keeps showPageResults items starting at the app-level start index derived from position.
        return response.filter(startItem, showPageResults);
    }

    private Job buildJob (String pageString) {

        return addInfoToJob(null, pageString);
    }


    /**
     * With a null job it creates one from the title and link and fails with null if either is
     * missing; with an existing job it only refreshes the shared fields below.
     */
    private Job addInfoToJob (Job job, String pageString) {
        if (pageString == null) {
            return job;
        } else {
            // unescape the JSON embedded HTML but keep the unicode escapes for later decoding
            pageString = pageString.replace("\\n","").replace("\\t","").replace("\\u00","***u00").replace("\\","").replace("***u00","\\u00");
            if (pageString.isEmpty()==true) return job;
        }

        final String key = "Descripción del empleo.</h2>";
        final String exclusion = "<p class=\"job_tags\">";
        String value;


        if (job == null) {
            job = new Job();

            value = Helps.getSubstring(pageString, "<h3", "</h3>");
            final String linkKey = "href=\"";
            // The first href in the chunk is taken as the job link.
            final String link = Helps.getSubstring(pageString, linkKey, "\"");
            if (link == null || value == null)
                return null;
            else value = Helps.stripAllHtml(Helps.stripHtmlEntities(value.replace("&#8211;","-")));
            job.setValue("title", value);
            job.setValue("overview", value);
            job.setValue("html_desc", value);

            job.setValue("detail_url", link);
            job.setValue("original_url", link);

            final String imageKey = "src=\"";
            value = Helps.getSubstring(pageString, imageKey, "\"");
            if (value!=null && !value.contains("/images/company.png")) {
                final String start = "http";
                // The last "http" in the src value is used, so when the src embeds another URL,
                // only the final one becomes the image.
                int startPos = value.lastIndexOf(start);
                if (startPos >= 0) {
                    String linkImage = value.substring(startPos);

                    job.setValue("thumbnail", linkImage);
                    job.setValue("image", linkImage);
                }
            }

        }

        // Each field is tried with two layouts; the second lookup overwrites the first only when
        // it finds a value.
        final String companyKey = "<div class=\"job_listing-company\">";
        value = getDecodedValue(pageString, companyKey, "</div>");
        job.setValue("company", value);

        final String companyKey2 = "<div class=\"company\">";
        value = getDecodedValue(pageString, companyKey2, "</div>");
        job.setValue("company", value);

        final String locationKey = "<div class=\"job_listing-location";
        value = getDecodedValue(pageString, locationKey, "</div>");
        job.setValue("location", value);

        final String locationKey2 = "class=\"location";
        value = getDecodedValue(pageString, locationKey2, "<");
        job.setValue("location", value);

        final String employKey = "class=\"job_listing-type";
        value = getDecodedValue(pageString, employKey, "<");
        job.setValue("employment", value);

        final String employKey2 = "class=\"job-type";
        value = getDecodedValue(pageString, employKey2, "<");
        job.setValue("employment", value);

        final String ageKey = "<date>Publicado ";
        value = getDecodedValue(pageString, ageKey, "</date>");
        job.setValue("age", value);

        // The description runs from the "Descripción del empleo." heading up to the job tags
        // paragraph. The raw text becomes overview, and a line-broken copy becomes html_desc.
        value = Helps.getSubstring(pageString, key, exclusion);
        if (value != null) {
            job.setValue("overview", value);
            String replaceBegin = ". ";
            String replaceEnd = ".<br/>";
            value = value.replace(replaceBegin, replaceEnd);

            replaceBegin = ")o";
            replaceEnd = ")<br/>o";
            value = value.replace(replaceBegin, replaceEnd);

            replaceBegin = "·";
            replaceEnd = "<br/>·";
            value = value.replace(replaceBegin, replaceEnd);

            replaceBegin = "¿";
            replaceEnd = "<br/>¿";
            value = value.replace(replaceBegin, replaceEnd);

            value = value.replaceAll("\\/\\*.*\\*\\/","");

            // separate words glued together before an uppercase letter
            int posbegin = 0;
            final int posMax = value.length();

            StringBuilder sb = new StringBuilder();
            char prev;
            char next;
            // A space or line break is inserted before an uppercase letter that directly follows a
            // lowercase letter or punctuation. Example: "ExperienciaRequisitos" becomes
            // "Experiencia Requisitos", and "fin.Nuevo" becomes "fin.<br/>Nuevo". Text already
            // split as "fin.<br/> Nuevo" by the replacements above has a space before the capital,
            // so it is left alone.
            for (int posend = 0; posend < posMax; posend++) {
                next = value.charAt(posend);
                if (next >= 'A' && next <= 'Z' && posend > 0) {
                    prev = value.charAt(posend - 1);
                    if (prev >= 'a' && prev <= 'z' || prev == '.' || prev == '?' || prev == ',' || prev == ')') {
                        sb.append(value.substring(posbegin, posend));
                        if (prev == '.' || prev == '?') {
                            sb.append("<br/>");
                        } else {
                            sb.append(" ");
                        }
                        posbegin = posend;
                    }
                }
            }
            sb.append(value.substring(posbegin));
            value = sb.toString();

            job.setValue("html_desc", value);
        }

        return job;
    }

    @Override
    public Job loadAdditive (Job job)  {

        // Detail data comes from original_url; if that page cannot be read, the job is returned
        // unchanged.
        String detailUrl = job.getValue("original_url");
        String pageString = UrlContent.getInstance().readContent(detailUrl);

        if (pageString == null) {
            return job;
        }

        // The first link inside the contact box becomes the apply URL.
        String infoBox = Helps.getSubstring(pageString, "contact_details_inner", "</div>");
        if (infoBox != null) {
            final String tagLink = "href=\"";
            String value = Helps.getSubstring(infoBox, tagLink, "\"");
            job.setValue("apply", value);
        }

        // Map enrichment is given the country name held by this instance, for example "Argentina".
        Maps.getInstance().enrichMapDataWithOneLoc(job, country);

        final String tagJson = " type=\"application/ld+json\">";
        // The JSON-LD script block is passed to the shared JobPosting parser, which may overwrite
        // fields taken from the listing.
        final String postjobString = Helps.getSubstring(pageString, tagJson, "</script>");
        JsonHelp.addFromJobPosting(job, postjobString);


        String titleString = job.getTitle();
        titleString = titleString.replace("&#8211;","-");
        job.setValue("title", Helps.stripHtmlEntities(titleString));



        String companyinfoOrig = job.getValue("company");
        if (companyinfoOrig==null) {
            // The closing tag is searched as "<\/strong>", the way a slash appears escaped inside
            // the JSON-LD text.
            String companyinfo = Helps.getSubstring(postjobString, "<strong>Empresa:<\\/strong>", "<");
            job.setValue("company", companyinfo);
        }


        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

    @Override
    protected void buildLocationMapAndList() {
        List<String> list = new ArrayList<String>();

        list.add("0/Todos los Estados");

        if("mx".equals(homeCountry)) {
            list.add("81/Centro");
            list.add("85/   Aguascalientes");
            list.add("83/   Estado de México");
            list.add("86/   Guanajuato");
            list.add("82/   México D.F.");
            list.add("84/   Morelos");
            list.add("87/   Querétaro");
            list.add("88/   San Luis Potosí");
            list.add("89/   Zacatecas");

            list.add("103/Este");
            list.add("104/   Hidalgo");
            list.add("105/   Puebla");
            list.add("106/   Tlaxcala");
            list.add("107/   Veracruz");

            list.add("71/Norte");
            list.add("72/   Baja California");
            list.add("73/   Baja California Sur");
            list.add("74/   Chihuahua");
            list.add("78/   Coahuila");
            list.add("75/   Durango");
            list.add("79/   Nuevo León");
            list.add("76/   Sinaloa");
            list.add("77/   Sonora");
            list.add("80/   Tamaulipas");

            list.add("99/Oeste");
            list.add("98/   Colima");
            list.add("100/   Jalisco");
            list.add("101/   Michoacán");
            list.add("102/   Nayarit");

            list.add("90/Sur");
            list.add("94/   Campeche");
            list.add("91/   Chiapas");
            list.add("92/   Guerrero");
            list.add("93/   Oaxaca");
            list.add("95/   Quintana Roo");
            list.add("96/   Tabasco");
            list.add("97/   Yucatán");
        }

        if("ar".equals(homeCountry)) {
            list.add("24/Centro");
            list.add("25/   Buenos Aires");
            list.add("26/   Capital Federal");
            list.add("27/   Córdoba");
            list.add("28/   Gran Buenos Aires");
            list.add("269/   La Pampa");
            list.add("29/   Santa Fe");

            list.add("30/Cuyo");
            list.add("31/   Mendoza");
            list.add("32/   San Juán");
            list.add("33/   San Luis");

            list.add("34/Litoral");
            list.add("35/   Chaco");
            list.add("36/   Corrientes");
            list.add("37/   Entre Ríos");
            list.add("38/   Formosa");
            list.add("39/   Misiones");

            list.add("40/Noa");
            list.add("41/   Catamarca");
            list.add("42/   Jujuy");
            list.add("43/   La Rioja");
            list.add("44/   Salta");
            list.add("45/   Santiago Del Estero");
            list.add("46/   Tucumán");

            list.add("47/Otros");

            list.add("48/Patagonia");
            list.add("49/   Chubut");
            list.add("50/   Neuquén");
            list.add("51/   Río Negro");
            list.add("52/   Santa Cruz");
            list.add("53/   Tierra Del Fuego");

        }

        sortedLocationsList = list.toArray(new String[list.size()]);
        mapLocation.clear();
        // Splits each entry at its slash into id and label; the label keeps its leading spaces in
        // mapLocation.
        for(String z:list) {
            String[] country = z.split("/");
            mapLocation.put(country[0],country[1]);
        }

    }


}
