/*
 * Queries the CareerBuilder XML job search API. readResponse drives the work: for the user's
 * country (Helps.country) it tries each HostSite code in mapHostSites and keeps the first reply
 * with a positive total, else it repeats the request without HostSite. Each try builds its URL
 * through buildRequestUrl over the same params map, so the HostSite one try sets is what the
 * builder sees. addDataToJob turns each result element into a Job, and loadAdditive later runs it
 * again over the detail reply.
 */
package com.lanrevo.android.jobfinder.model.source.xml;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CareerBuilder extends SourceXML {

    private static final String API_KEY = "YOUR_CAREERBUILDER_API_KEY";

    /**
     * Each request asks for 30 results per page, matching origPageResults; homeCountry lists the
     * served country codes separated by semicolons.
     */
    public CareerBuilder() {
        urlSearch = "https://api.careerbuilder.com/v2/jobsearch?DeveloperKey=" + API_KEY + "&PerPage=30";
        logoid = R.drawable.logo_careerbuilder;
        flagid = R.drawable.empty;
        name = "CareerBuilder";
        homeCountry = "ca;ch;cn;cy;be;de;es;fr;gr;id;ie;in;my;nl;no;ro;se;sg;it;gb;us;vn";
        zoom = 6;
        priority = 1;
        origPageResults = 30;
        host = "https://www.careerbuilder.com";
        keyInner = null;
        keyTotal = "TotalCount";
        keyItems = "JobSearchResult";
        testLocation = "Boston, MA";
    }

    /**
     * Translates the app's filter and option names to the API's parameter names and values.
     */
    private static final Map<String, String> mapKeys = new HashMap<>();

    /**
     * Maps an upper-case country code to one or more HostSite values, comma-separated and tried in
     * that order; both "UK" and "GB" lead to "UK".
     */
    private static final Map<String, String> mapHostSites = new HashMap<>();
    static {
        mapKeys.put("query","Keywords");
        mapKeys.put("location","Location");
        mapKeys.put("title","JobTitle");
        mapKeys.put("radius","Radius");
        mapKeys.put("employment","EmpType");
        mapKeys.put("fulltime","JTFT");
        mapKeys.put("parttime","JTPT");
        mapKeys.put("contract","JTCT");
        mapKeys.put("internship","JTIN");
        mapKeys.put("salary","PayLow");
        mapKeys.put("salaryMax","PayHigh");
        mapKeys.put("orderby","OrderBy");
        mapKeys.put("date","Date");
        mapKeys.put("relevance","Relevance");
        mapKeys.put("distance","Distance");
        mapKeys.put("orderby_salary","Pay");

        mapHostSites.put("CA","CA");
        mapHostSites.put("CH","CH");
        mapHostSites.put("CN","CN,T1");
        mapHostSites.put("CY","CY");
        mapHostSites.put("BE","BE");
        mapHostSites.put("DE","DE,JS");
        mapHostSites.put("ES","ES");
        mapHostSites.put("FR","FR");
        mapHostSites.put("GR","GR");
        mapHostSites.put("ID","I1");
        mapHostSites.put("IE","IE");
        mapHostSites.put("IN","IN");
        mapHostSites.put("MY","MY");
        mapHostSites.put("NL","NL");
        mapHostSites.put("NO","NO");
        mapHostSites.put("RO","RO");
        mapHostSites.put("SE","SE");
        mapHostSites.put("SG","B1,JC");
        mapHostSites.put("IT","IT");
        mapHostSites.put("UK","UK");
        mapHostSites.put("GB","UK");
        mapHostSites.put("US","US");
        mapHostSites.put("VN","VN");
    }

    /**
     * Changes the caller's map: a radius of 25 is sent as 20. The page number comes from
     * getOrigPage of the position, and HostSite is added only while readResponse has put it in
     * params.
     */
    @Override
    protected String buildRequestUrl(Map<String, String> params, String enc) {
        if ("25".equals(params.get("radius"))) {
            params.put("radius", "20");
        }
        String url = super.buildRequestUrl(params, enc) + "&PageNumber=" + getOrigPage(params.get("position"));
        String hostsite = params.get("HostSite");
        if (hostsite != null) {
            url += "&HostSite="+hostsite;
        }
        return url;
    }

    @Override
    public Response readResponse(Map<String, String> params) {
        Element root = null;
        int total = 0;

        // With no country, or one missing from mapHostSites, the loop is skipped and only the
        // request without HostSite is made.
        if (Helps.country != null) {
            String complex = mapHostSites.get(Helps.country.toUpperCase(Locale.ENGLISH));
            if (complex != null) {
                // Example: country "sg" gives "B1,JC", so B1 is tried first and JC only if B1
                // gives no reply or a total of 0.
                for (String hostsite : complex.split(",")) {
                    params.put("HostSite", hostsite);
                    String url = buildRequestUrl(params, "UTF-8");
                    root = UrlContent.getInstance().getRootElementFromUrl(url);
                    if (root != null) {
                        String totalstr = Helps.getNodeValue(root, keyTotal);
                        if (totalstr != null) {
                            try {
                                // Commas and dots are removed before parsing, so "1,234" and
                                // "1.234" both give 1234; an unparsable total leaves the previous
                                // value.
                                total = Integer.parseInt(totalstr.replace(",", "").replace(".", ""));
                            } catch (NumberFormatException ignored) {}
                            if (total > 0) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (root == null || total == 0) {
            // fall back to a request without HostSite
            params.remove("HostSite");
            String url = buildRequestUrl(params, "UTF-8");
            root = UrlContent.getInstance().getRootElementFromUrl(url);
            if (root != null) {
                String totalstr = Helps.getNodeValue(root, keyTotal);
                if (totalstr != null) {
                    try {
                        total = Integer.parseInt(totalstr.replace(",", "").replace(".", ""));
                    } catch (NumberFormatException ignored) {}
                }
            }
        }
        // Null only when the last request made had no reply.
        if (root == null) {
            return null;
        }
        Response response = new Response(total);
        // Each element named by keyItems becomes one Job.
        NodeList results = root.getElementsByTagName(keyItems);
        for (int i = 0; i < results.getLength(); i++) {
            Node node = results.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Job job = new Job();
                response.addItem(addDataToJob(job, (Element) node));
            }
        }
        // Without a usable total, the number of parsed items is used as the total.
        if (total == 0) {
            response.setTotalItems(response.getItemlist().size());
        }
        // getStart gives the offset of the shown slice within the 30-result page.
        int pos = getStart(params.get("position"));
        return response.filter(pos, showPageResults);
    }

    @Override
    protected Job addDataToJob(Job job, Element node) {
        setAttributeFromNodeValue(job, node, "jobkey", "DID");
        setAttributeFromNodeValue(job, node, "title", "JobTitle");
        setAttributeFromNodeValue(job, node, "company", "Company");

        setAttributeFromNodeValue(job, node, "original_url", "JobDetailsURL");
        setAttributeFromNodeValue(job, node, "url", "JobServiceURL");
        setAttributeFromNodeValue(job, node, "age", "PostedDate");
        setAttributeFromNodeValue(job, node, "age", "BeginDate");
        setAttributeFromNodeValue(job, node, "image", "CompanyImageURL");
        setAttributeFromNodeValue(job, node, "overview", "DescriptionTeaser");

        // The teaser goes in first, but html_desc is then overwritten by description plus
        // requirements, even when both are missing and the result is empty.
        setAttributeFromNodeValue(job, node, "html_desc", "DescriptionTeaser");
        String desc = Helps.getNodeValue(node, "JobDescription");
        if (desc == null) {
            desc = "";
        }
        String requ = Helps.getNodeValue(node, "JobRequirements");
        if (requ != null) {
            desc += requ;
        }
        // Escaped tags are restored, so "&lt;p&gt;" becomes "<p>".
        desc = desc.replace("&lt;", "<").replace("&gt;", ">");
        job.setValue("html_desc", desc);
        StringBuilder loc = new StringBuilder();
        // Present parts are joined with ", " except the postal code, which follows with no
        // separator: city C, state S and postal code P give "C, SP". The same string goes to
        // location and loc1.
        String[] locs = {"LocationStreet1", "LocationStreet2", "LocationCity", "LocationState", "LocationPostalCode"};
        for (String itm : locs) {
            String value = Helps.getNodeValue(node, itm);
            if (value != null && !value.isEmpty()) {
                if (loc.length() > 0 && !itm.equals("LocationPostalCode")) {
                    loc.append(", ");
                }
                loc.append(value);
            }
        }
        job.setValue("location", loc.toString());
        job.setValue("loc1", loc.toString());
        setAttributeFromNodeValue(job, node, "lat1", "LocationLatitude");
        setAttributeFromNodeValue(job, node, "lng1", "LocationLongitude");

        String salary = Helps.getNodeValue(node, "PayHighLowFormatted");
        if (salary != null && !"N/A".equals(salary)) {
            job.setValue("salary", salary);
        }
        // Pay, when present and not "N/A", overrides the formatted range.
        String salary2 = Helps.getNodeValue(node, "Pay");
        if (salary2 != null && !"N/A".equals(salary2)) {
            job.setValue("salary", salary2);
        }
        List<String> skills = getListFromElement(node, "Skills", "Skill");
        if (skills != null && !skills.isEmpty()) {
            // Each skill is wrapped in brackets, so "Java" and "SQL" give "[Java] [SQL]"; the
            // check is above 1 because the builder already holds "[".
            StringBuilder tags = new StringBuilder("[");
            for (String skill : skills) {
                if (tags.length() > 1) {
                    tags.append("] [");
                }
                tags.append(skill);
            }
            job.setValue("tags", tags.append("]").toString());
        }
        return job;
    }

    @Override
    public Job loadAdditive(Job job) {
        // "url" holds the JobServiceURL value. Its reply's Job element goes through the same
        // addDataToJob, so its fields overwrite those from the search result. With no URL, reply
        // or Job element, the job comes back unchanged.
        String url = job.getValue("url");
        if (url != null) {
            Element root = UrlContent.getInstance().getRootElementFromUrl(url);
            if (root != null) {
                Element shortjob = getElementByTag(root, "Job");
                if (shortjob != null) {
                    job = addDataToJob(job, shortjob);
                }
            }
        }
        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }
}
