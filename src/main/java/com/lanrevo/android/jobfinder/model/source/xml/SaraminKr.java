/*
 * Adapts one XML job-search API to the app's generic job source. It builds paged request URLs,
 * parses the returned document into Job objects, and can fetch a listing's detail page later to
 * add more fields. readResponse drives the flow: it calls buildRequestUrl, reads a total from the
 * first jobs element, and turns each job element into a Job through addDataToJob. loadAdditive
 * works on a single Job afterwards and depends on the detail_url that addDataToJob stored. The
 * static mapKeys table and the location list from buildLocationMapAndList translate the app's
 * query keys, employment choices and region codes into this API's values.
 */
package com.lanrevo.android.jobfinder.model.source.xml;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SaraminKr extends SourceXML {

    /**
     * Shared by every instance, and getKeysMap hands out this same HashMap, so a caller that
     * changes the returned map changes it for all instances.
     */
    private final static Map<String, String> mapKeys;
    static {
        mapKeys = new HashMap<String, String>();
        // Keys on the left are the app's names and values on the right are the API's; these first
        // three rename request parameters.
        mapKeys.put("query", "keywords");
        mapKeys.put("location_id", "loc_cd");
        mapKeys.put("employment", "job_type");

        // The remaining entries pair employment choices with numeric codes, which are passed along
        // exactly as written.
        mapKeys.put("fulltime", "1");
        mapKeys.put("parttime", "14");
        mapKeys.put("internship", "4");
        mapKeys.put("contract", "2");

        mapKeys.put("permanent", "10");
        mapKeys.put("seasonal", "11");
        mapKeys.put("telecommute", "6");
        mapKeys.put("temporary", "5");
        mapKeys.put("volunteer", "3");
    }

    public SaraminKr() {
        urlSearch = "https://api.saramin.co.kr/job-search";

        logoid = R.drawable.logo_saramin_kr;
        flagid = R.drawable.flag_kr;
        name = "Saramin KR";
        homeCountry = "kr";
        zoom = 11;
        priority = 3;
        // Also used by buildRequestUrl as the count on every request, so each remote page is asked
        // for 30 items.
        origPageResults = 30;
        host = "https://www.saramin.co.kr/";
        // The test search pairs a sample query with the same code as the first real entry in the
        // location list.
        testQuery = "개발자 채용공고";
        testLocation = "101000"; // 서울전체
        keyItems = "job";
        hasSalary = false;
        searchFragmentLayouts = searchFragmentSpinnerLayouts;
    }
    @Override
    protected String buildRequestUrl(Map<String, String> queryMap, String useEncoding) {
        // The paging suffix is appended after whatever the superclass builds. For example, if
        // getOrigPage returns 3 for the position, the URL ends with start=2 and count=30.
        return super.buildRequestUrl(queryMap, useEncoding)
                + "&start=" + (getOrigPage(queryMap.get("position")) - 1)
                + "&count=" + origPageResults;
    }

    @Override
    public Response readResponse(Map<String, String> queryMap) {
        // The request is always encoded as UTF-8, which the Korean query and location names need.
        String urlString = buildRequestUrl(queryMap, "UTF-8");
        Element root = UrlContent.getInstance().getRootElementFromUrl(urlString);
        // A null root ends the read with a null Response instead of an empty one, so callers must
        // handle null as well as zero items.
        if (root == null) {
            return null;
        }
        int totalItems = 0;
        // Only the first jobs element counts, because both the success path and the catch break
        // out of the loop.
        NodeList childNodes = root.getElementsByTagName("jobs");
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node node = childNodes.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element resultsEl = (Element) node;
            try {
                // Integer.parseInt throws NumberFormatException for null as well, so a missing
                // total attribute lands in the catch and keeps 0.
                totalItems = Integer.parseInt(Helps.getAttributeValue(resultsEl, "total"));
                break;
            } catch (NumberFormatException e) {
                // unparsable total: leave it at 0
                break;
            }
        }
        Response response = new Response(totalItems);
        // getElementsByTagName searches all descendants, so job elements at any depth under the
        // root are collected in document order.
        childNodes = root.getElementsByTagName(keyItems);
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node node = childNodes.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element listingEl = (Element) node;
            Job job = addDataToJob(new Job(), listingEl);
            response.addItem(job);
        }
        // fall back to the number of parsed items when no total was given
        if (totalItems == 0) {
            response.setTotalItems(response.getItemlist().size());
        }
        // The total is fixed before filtering. filter then receives the offset that getStart
        // computes for the position, together with showPageResults.
        return response.filter(getStart(queryMap.get("position")), showPageResults);
    }

    @Override
    protected Job addDataToJob(Job job, Element listingEl) {

        // Each call copies one value from the listing into the named Job key. The one url source
        // feeds three keys, so the detail_url that loadAdditive reads always equals original_url
        // and apply.
        setAttributeFromNodeValue(job, listingEl, "jobkey", "id");
        setAttributeFromNodeValue(job, listingEl, "title", "position.title");

        setAttributeFromNodeValue(job, listingEl, "original_url", "url");
        setAttributeFromNodeValue(job, listingEl, "detail_url", "url");
        setAttributeFromNodeValue(job, listingEl, "apply", "url");

        // Only a null value skips age. Any non-numeric text makes Long.parseLong throw
        // NumberFormatException out of addDataToJob and readResponse.
        String posting_timestamp = Helps.getNodeValue(listingEl, "posting-timestamp");
        if (posting_timestamp != null) {
            job.setValue("age", Helps.formatDatetime(Long.parseLong(posting_timestamp)));
        }

        setAttributeFromNodeValue(job, listingEl, "company", "company.name");

        // The full location string is stored first. The numbered keys loc1, loc2 and so on come
        // from its comma-separated parts.
        String location = Helps.getNodeValue(listingEl, "position.location");
        if (null != location) {
            job.setValue("location", location);
            String[] locs = location.split(",");
            int l = 0;
            // The counter l grows only for kept entries, so the keys have no gaps. For example,
            // "A,B전체,C" gives loc1=A and loc2=C, while a lone "B전체" is kept as loc1. If every
            // entry of a multi-entry list ends in 전체, no loc key is set.
            for (String loc : locs) {
                // skip "whole region" entries unless they are the only one
                if (locs.length == 1 || !loc.endsWith("전체")) {
                    l++;
                    // Entries ending in 전체 are dropped from multi-entry lists, so this cut only
                    // applies to a lone entry. For example, "X&Y전체" becomes loc1=X. The endsWith
                    // test runs before trimming, so trailing spaces make it fail.
                    if (loc.endsWith("전체") && loc.contains("&")) {
                        loc = loc.substring(0, loc.indexOf("&"));
                    }
                    job.setValue("loc" + l, loc.trim());
                }
            }
        }
        setAttributeFromNodeValue(job, listingEl, "employment", "position.job-type");
        setAttributeFromNodeValue(job, listingEl, "experience", "position.experience-level");
        setAttributeFromNodeValue(job, listingEl, "education", "position.required-education-level");

        String salary = Helps.getNodeValue(listingEl, "salary");
        // Salary is dropped only when it equals that exact phrase. Because equals on the constant
        // returns false for null, a null value is passed to setValue as well.
        if (!"회사내규에 따름".equals(salary)) {
            job.setValue("salary", salary);
        }
        String keywords = Helps.getNodeValue(listingEl, "keyword");
        if (keywords != null) {
            // For example, "a,b,c" becomes "[a] [b] [c]". Spaces after commas are kept inside the
            // brackets, so "a, b" gives "[a] [ b]".
            job.setValue("tags", "[" + keywords.replace(",", "] [") + "]");
        }

        return job;
    }

    @Override
    public Job loadAdditive(Job job) {
        // Reads the key that addDataToJob filled from the listing's url. Without it, the Job is
        // returned unchanged.
        String url = job.getValue("detail_url");

        if (url != null) {
            String content = UrlContent.getInstance().readContent(url);

            if (content != null) {

                // Asks getSubstring for the text between the Description meta marker and the next
                // quote. The result is stored even when it is null.
                String html_desc = Helps.getSubstring(content, "meta name=\"Description\" content=\"", "\"");
                job.setValue("html_desc", html_desc);

                // Works in two passes: the first narrows the page to the span from an img tag with
                // an id up to the closing anchor, and the second takes its src value. The image
                // key is set only when the first pass found a span, though the second pass may
                // still yield null.
                String image = Helps.getSubstring(content, "<img id=\"", "</a>");
                if (image != null) {
                    image = Helps.getSubstring(image, "src=\"", "\"");
                    job.setValue("image", image);
                }
                // Runs only when the page content was read, after the description and image keys
                // are set.
                Maps.getInstance().enrichMapDataWithLocList(job);
            }
        }
        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        // Returns the shared static table itself, not a copy.
        return mapKeys;
    }

    @Override
    protected void buildLocationMapAndList() {
        // Each entry has the form "code/name", and the order of the adds below becomes the order
        // of sortedLocationsList.
        List<String> list = new ArrayList<String>();

        // This leading entry splits into an empty code and a single-space name, so parts[1] exists
        // for it just as it does for every other entry.
        list.add("/ ");
        // Each region starts with a whole-region code ending in 000, followed by its districts.
        // Names such as 남구 repeat under several regions, which is allowed because they are map
        // values keyed by code.
        list.add("101000/서울전체");
        list.add("101010/강남구");
        list.add("101020/강동구");
        list.add("101030/강북구");
        list.add("101040/강서구");
        list.add("101050/관악구");
        list.add("101060/광진구");
        list.add("101070/구로구");
        list.add("101080/금천구");
        list.add("101090/노원구");
        list.add("101100/도봉구");
        list.add("101110/동대문구");
        list.add("101120/동작구");
        list.add("101130/마포구");
        list.add("101140/서대문구");
        list.add("101150/서초구");
        list.add("101160/성동구");
        list.add("101170/성북구");
        list.add("101180/송파구");
        list.add("101190/양천구");
        list.add("101200/영등포구");
        list.add("101210/용산구");
        list.add("101220/은평구");
        list.add("101230/종로구");
        list.add("101240/중구");
        list.add("101250/중랑구");
        list.add("102000/경기전체");
        list.add("102010/가평군");
        list.add("102020/고양시");
        list.add("102030/고양시 덕양구");
        list.add("102040/고양시 일산동구");
        list.add("102050/고양시 일산서구");
        list.add("102060/과천시");
        list.add("102070/광명시");
        list.add("102080/광주시");
        list.add("102090/구리시");
        list.add("102100/군포시");
        list.add("102110/김포시");
        list.add("102120/남양주시");
        list.add("102130/동두천시");
        list.add("102140/부천시");
        list.add("102150/부천시 소사구");
        list.add("102160/부천시 오정구");
        list.add("102170/부천시 원미구");
        list.add("102180/성남시");
        list.add("102190/성남시 분당구");
        list.add("102200/성남시 수정구");
        list.add("102210/성남시 중원구");
        list.add("102220/수원시");
        list.add("102230/수원시 권선구");
        list.add("102240/수원시 영통구");
        list.add("102250/수원시 장안구");
        list.add("102260/수원시 팔달구");
        list.add("102270/시흥시");
        list.add("102280/안산시");
        list.add("102290/안산시 단원구");
        list.add("102300/안산시 상록구");
        list.add("102310/안성시");
        list.add("102320/안양시");
        list.add("102330/안양시 동안구");
        list.add("102340/안양시 만안구");
        list.add("102350/양주시");
        list.add("102360/양평군");
        list.add("102370/여주시");
        list.add("102380/연천군");
        list.add("102390/오산시");
        list.add("102400/용인시");
        list.add("102410/용인시 기흥구");
        list.add("102420/용인시 수지구");
        list.add("102430/용인시 처인구");
        list.add("102440/의왕시");
        list.add("102450/의정부시");
        list.add("102460/이천시");
        list.add("102470/파주시");
        list.add("102480/평택시");
        list.add("102490/포천시");
        list.add("102500/하남시");
        list.add("102510/화성시");
        list.add("103000/광주전체");
        list.add("103010/광산구");
        list.add("103020/남구");
        list.add("103030/동구");
        list.add("103040/북구");
        list.add("103050/서구");
        list.add("104000/대구전체");
        list.add("104010/남구");
        list.add("104020/달서구");
        list.add("104030/달성군");
        list.add("104040/동구");
        list.add("104050/북구");
        list.add("104060/서구");
        list.add("104070/수성구");
        list.add("104080/중구");
        list.add("105000/대전전체");
        list.add("105010/대덕구");
        list.add("105020/동구");
        list.add("105030/서구");
        list.add("105040/유성구");
        list.add("105050/중구");
        list.add("106000/부산전체");
        list.add("106010/강서구");
        list.add("106020/금정구");
        list.add("106030/기장군");
        list.add("106040/남구");
        list.add("106050/동구");
        list.add("106060/동래구");
        list.add("106070/부산진구");
        list.add("106080/북구");
        list.add("106090/사상구");
        list.add("106100/사하구");
        list.add("106110/서구");
        list.add("106120/수영구");
        list.add("106130/연제구");
        list.add("106140/영도구");
        list.add("106150/중구");
        list.add("106160/해운대구");
        list.add("107000/울산전체");
        list.add("107010/남구");
        list.add("107020/동구");
        list.add("107030/북구");
        list.add("107040/울주군");
        list.add("107050/중구");
        list.add("108000/인천전체");
        list.add("108010/강화군");
        list.add("108020/계양구");
        list.add("108030/남구");
        list.add("108040/남동구");
        list.add("108050/동구");
        list.add("108060/부평구");
        list.add("108070/서구");
        list.add("108080/연수구");
        list.add("108090/옹진군");
        list.add("108100/중구");
        list.add("109000/강원전체");
        list.add("109010/강릉시");
        list.add("109020/고성군");
        list.add("109030/동해시");
        list.add("109040/삼척시");
        list.add("109050/속초시");
        list.add("109060/양구군");
        list.add("109070/양양군");
        list.add("109080/영월군");
        list.add("109090/원주시");
        list.add("109100/인제군");
        list.add("109110/정선군");
        list.add("109120/철원군");
        list.add("109130/춘천시");
        list.add("109140/태백시");
        list.add("109150/평창군");
        list.add("109160/홍천군");
        list.add("109170/화천군");
        list.add("109180/횡성군");
        list.add("110000/경남전체");
        list.add("110010/거제시");
        list.add("110020/거창군");
        list.add("110030/고성군");
        list.add("110040/김해시");
        list.add("110050/남해군");
        list.add("110053/창원시 마산회원구");
        list.add("110055/창원시 마산합포구");
        list.add("110057/창원시 성산구");
        list.add("110059/창원시 의창구");
        list.add("110070/밀양시");
        list.add("110080/사천시");
        list.add("110090/산청군");
        list.add("110100/양산시");
        list.add("110110/의령군");
        list.add("110120/진주시");
        list.add("110130/창원시 진해구");
        list.add("110140/창녕군");
        list.add("110150/창원시");
        list.add("110160/통영시");
        list.add("110170/하동군");
        list.add("110180/함안군");
        list.add("110190/함양군");
        list.add("110200/합천군");
        list.add("111000/경북전체");
        list.add("111010/경산시");
        list.add("111020/경주시");
        list.add("111030/고령군");
        list.add("111040/구미시");
        list.add("111050/군위군");
        list.add("111060/김천시");
        list.add("111070/문경시");
        list.add("111080/봉화군");
        list.add("111090/상주시");
        list.add("111100/성주군");
        list.add("111110/안동시");
        list.add("111120/영덕군");
        list.add("111130/영양군");
        list.add("111140/영주시");
        list.add("111150/영천시");
        list.add("111160/예천군");
        list.add("111170/울릉군");
        list.add("111180/울진군");
        list.add("111190/의성군");
        list.add("111200/청도군");
        list.add("111210/청송군");
        list.add("111220/칠곡군");
        list.add("111230/포항시");
        list.add("111240/포항시 남구");
        list.add("111250/포항시 북구");
        list.add("112000/전남전체");
        list.add("112010/강진군");
        list.add("112020/고흥군");
        list.add("112030/곡성군");
        list.add("112040/광양시");
        list.add("112050/구례군");
        list.add("112060/나주시");
        list.add("112070/담양군");
        list.add("112080/목포시");
        list.add("112090/무안군");
        list.add("112100/보성군");
        list.add("112110/순천시");
        list.add("112120/신안군");
        list.add("112130/여수시");
        list.add("112140/영광군");
        list.add("112150/영암군");
        list.add("112160/완도군");
        list.add("112170/장성군");
        list.add("112180/장흥군");
        list.add("112190/진도군");
        list.add("112200/함평군");
        list.add("112210/해남군");
        list.add("112220/화순군");
        list.add("113000/전북전체");
        list.add("113010/고창군");
        list.add("113020/군산시");
        list.add("113030/김제시");
        list.add("113040/남원시");
        list.add("113050/무주군");
        list.add("113060/부안군");
        list.add("113070/순창군");
        list.add("113080/완주군");
        list.add("113090/익산시");
        list.add("113100/임실군");
        list.add("113110/장수군");
        list.add("113120/전주시");
        list.add("113130/전주시 덕진구");
        list.add("113140/전주시 완산구");
        list.add("113150/정읍시");
        list.add("113160/진안군");
        list.add("114000/충북전체");
        list.add("114010/괴산군");
        list.add("114020/단양군");
        list.add("114030/보은군");
        list.add("114040/영동군");
        list.add("114050/옥천군");
        list.add("114060/음성군");
        list.add("114070/제천시");
        list.add("114080/증평군");
        list.add("114090/진천군");
        list.add("114100/청원군");
        list.add("114110/청주시");
        list.add("114120/청주시 상당구");
        list.add("114130/청주시 흥덕구");
        list.add("114140/충주시");
        list.add("114150/청주시 청원구");
        list.add("114160/청주시 서원구");
        list.add("115000/충남전체");
        list.add("115010/계룡시");
        list.add("115020/공주시");
        list.add("115030/금산군");
        list.add("115040/논산시");
        list.add("115050/당진시");
        list.add("115060/보령시");
        list.add("115070/부여군");
        list.add("115080/서산시");
        list.add("115090/서천군");
        list.add("115100/아산시");
        list.add("115110/연기군");
        list.add("115120/예산군");
        list.add("115130/천안시");
        list.add("115133/천안시 동남구");
        list.add("115135/천안시 서북구");
        list.add("115140/청양군");
        list.add("115150/태안군");
        list.add("115160/홍성군");
        list.add("116000/제주전체");
        list.add("116030/서귀포시");
        list.add("116040/제주시");
        list.add("117000/전국");
        list.add("118000/세종특별자치시");

        // The array is sized exactly to the list before toArray fills it, so it holds every entry
        // in the order added.
        sortedLocationsList = new String[list.size()];
        list.toArray(sortedLocationsList);
        // The map is cleared before it is refilled, so calling this method again replaces the
        // entries rather than merging with old ones.
        mapLocation.clear();
        for (String entry : list) {
            String[] parts = entry.split("/");
            mapLocation.put(parts[0], parts[1]);
        }
    }
}
