/*
 * Queries an XML job-search API whose filters are encoded as path segments, and parses each "r"
 * result element into a Job. The static block creates the single US instance returned by
 * getSourceList and fills mapKeys. That map serves both as a parameter-name table and as a table
 * of employment-type and sort values. The no-argument constructor sets the shared fields, and the
 * five-argument one adds the domain-specific URL, host and name. readResponse keeps six jobs per
 * page from each fetched batch.
 */
package com.lanrevo.android.jobfinder.model.source.xml;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.source.Source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

@SuppressWarnings({"unused"})
public class SimplyHiredOld extends SourceXML {
    private final static String AUTH = "YOUR_SIMPLYHIRED_AUTH";
    // Declared above the static block, so it is already computed when the instance created there
    // builds its URL.
    private final static String IPADDRESS = Helps.getIPAddress();
    // getSourceList hands out this same mutable list.
    private final static List<Source> listSimplyHiredSources = new ArrayList<>();
    private final static Map<String, String> mapKeys = new HashMap<>();

    static {
        // The instance is created before mapKeys is filled, which works because neither
        // constructor reads mapKeys.
        listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_us, "us", "api.simplyhired.com", 2, "Washington"));

        mapKeys.put("query", "q");
        mapKeys.put("location", "l");
        mapKeys.put("radius", "mi");
        mapKeys.put("age", "fdb");
        mapKeys.put("employment", "fjt");
        // These entries translate parameter values, not names: buildRequestUrl looks them up using
        // the value it has just read.
        mapKeys.put("fulltime", "full-time");
        mapKeys.put("parttime", "part-time");
        mapKeys.put("contract", "contract");
        mapKeys.put("permanent", "permanent");
        mapKeys.put("internship", "internship");
        mapKeys.put("seasonal", "seasonal");
        mapKeys.put("telecommute", "telecommute");
        mapKeys.put("temporary", "temporary");
        mapKeys.put("volunteer", "volunteer");
        mapKeys.put("orderby", "sb");
        mapKeys.put("date", "dd");
        mapKeys.put("relevance", "rd");
    }

    public static List<Source> getSourceList() {
        return listSimplyHiredSources;
    }

    protected SimplyHiredOld() {
        super();
        logoid = R.drawable.logo_simplyhired;
        name = "Simply Hired";
        zoom = 8;
        priority = 3;
        origPageResults = 10;
        keyTotal = "tv";
        keyItems = "r";
    }

    protected SimplyHiredOld(int flagid, String homeCountry, String domain, int sortType, String testLocation) {
        this();

        // [PARAMS] is replaced by the path segments from buildRequestUrl, and ssty carries the
        // sortType argument.
        urlSearch = "http://" + domain + "/a/jobs-api/xml-v2[PARAMS]?pshid=YOUR_SIMPLYHIRED_PSHID&ssty=" + sortType
                + "&cflg=r&auth=" + AUTH
                + "&frag=0&clip=" + IPADDRESS;
        this.flagid = flagid;
        this.homeCountry = homeCountry;
        this.name = "Simply Hired " + homeCountry;
        this.host = "http://" + domain.replace("api.", "www.") + "/";
        this.testLocation = testLocation;
    }

    @Override
    protected String buildRequestUrl(Map<String, String> paramsMap, String encoding) {
        Map<String, String> keysMap = getKeysMap();
        StringBuilder req = new StringBuilder();
        // parameters are appended as path segments: /<key>-<value>
        for (String key : paramsMap.keySet()) {
            String siteKey = keysMap.get(key);
            String val = paramsMap.get(key);
            // The value is encoded before any check, so the value lookup below uses the encoded
            // text.
            val = Helps.getEncodedString(val, "UTF-8");
            if (siteKey == null || val == null || val.isEmpty()) {
                continue;
            }
            String valEnc = keysMap.get(val);
            // For employment and orderby, an unknown value becomes null and the segment is
            // dropped. For other keys, an unmapped value is kept as it is.
            if (valEnc != null
                    || "employment".equals(key)
                    || "orderby".equals(key)
            ) {
                val = valEnc;
            }
            if (val != null) {
                req.append("/");
                req.append(siteKey);
                req.append("-");
                req.append(val);
            }
        }

        String url = urlSearch.replace("[PARAMS]", req.toString());
        // The page number comes from "position" and is appended after the path, as a query
        // parameter.
        url += "&pn=" + getOrigPage(paramsMap.get("position"));
        return url;
    }

    @Override
    public Response readResponse(Map<String, String> paramsMap) {
        Response res = super.readResponse(paramsMap);
        if (res == null) {
            return null;
        }
        int start = getStart(paramsMap.get("position"));
        // Uses a fixed page of six rather than showPageResults.
        int count = 6;
        return res.filter(start, count);
    }

    @Override
    protected Job addDataToJob(Job j, Element element) {
        setAttributeFromNodeValue(j, element, "title", "jt");
        setAttributeFromNodeValue(j, element, "company", "cn");
        String s = Helps.getNodeValue(element, "dp");
        // Only the first ten characters are kept. A value of ten characters or fewer leaves age
        // unset.
        if (s != null && s.length() > 10) {
            s = s.substring(0, 10);
            j.setValue("age", s);
        }
        // The url attribute of the src element is stored under both original_url and link.
        setAttributeFromAttributeValue(j, element, "original_url", "src", "url");
        setAttributeFromAttributeValue(j, element, "link", "src", "url");
        setAttributeFromNodeValue(j, element, "overview", "e");
        setAttributeFromNodeValue(j, element, "html_desc", "e");

        String location = getLocation(element);
        j.setValue("location", location);
        return j;
    }

    @Override
    public Job loadAdditive(Job j) {
        Maps.getInstance().enrichMapDataWithOneLoc(j);
        return j;
    }


    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

    // Example: loc text "Austin, TX" with country "US" and postal "78701" gives "78701 Austin, TX,
    // US". The country is not appended again if the text already ends with ", US".
    private String getLocation(Element element) {
        String sublocation = Helps.getNodeValue(element, "loc");
        Element locElement = getElementByTag(element, "loc");
        String nation = Helps.getAttributeValue(locElement, "country");
        String postal = Helps.getAttributeValue(locElement, "postal");
        if (nation != null && !nation.isEmpty()) {
            // A missing loc node text leaves the country alone.
            if (sublocation == null) {
                sublocation = nation;
            } else if (!sublocation.endsWith(", " + nation)) {
                sublocation = sublocation + ", " + nation;
            }
        }
        if (postal != null && !postal.isEmpty()) {
            sublocation = postal + " " + sublocation;
        }
        return sublocation;
    }
}
