/*
 * Adapts several country sites of one freelance portal into JSON job sources, with one configured
 * instance per country held in a static list. A search builds the list-endpoint URL with a
 * zero-based page number. The base class reads the JSON, taking entries from "items" and the total
 * from "projectsCount", and addDataToJob maps each entry to a Job. readResponse then trims the
 * result to the displayed slice. loadAdditive later reads the project's HTML page to replace the
 * description and geocodes locations that are not remote.
 */
package com.lanrevo.android.jobfinder.model.source.json;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Freelance extends SourceJSON{

  private String projectName;

  /**
   * Filled once by the static block below in declaration order; getSourceList hands out this same
   * list object.
   */
  private final static List<Source> listSources = new ArrayList<>();

  public Freelance(){
  }

  static {
    listSources.add(new Freelance(R.drawable.flag_gb,"gb","co.uk", "project", "London"));
    listSources.add(new Freelance(R.drawable.flag_cz,"cz","cz", "projekt","Praha"));
    listSources.add(new Freelance(R.drawable.flag_ro,"ro","ro", "proiect","București"));
    listSources.add(new Freelance(R.drawable.flag_pl,"pl","pl", "projekt","Warszawa"));
  }

  protected Freelance(int flagid, String homeCountry, String domain, String projectName, String testLocation) {
    this();
    // The instance initializer has already run by this point, so origPageResults is 12 and the URL
    // ends in "?itemsPerPage=12".
    urlSearch = "https://www.freelance."+domain+"/api/projects/list-all-projects.json?itemsPerPage="+origPageResults;
    this.flagid = flagid;
    this.homeCountry = homeCountry;
    this.projectName = projectName;
    name="Freelance "+homeCountry;
    this.testLocation = testLocation;
    host = "https://www.freelance."+domain;
  }

  { // Shared initialization block.
    logoid = R.drawable.logo_freelance;
    group = "Freelance";
    priority = 3;
    zoom = 8;
    // Must be set here rather than in the constructor body, because the constructor reads it when
    // building urlSearch.
    origPageResults = 12;
    keyItems = "items";
    keyTotal = "projectsCount";
  }

  @Override
  protected String buildRequestUrl(Map<String, String> params, String encoding) {
    // The API counts pages from zero, so one is subtracted from getOrigPage; a value of 1 becomes
    // "&page=0".
    return super.buildRequestUrl(params, encoding) + "&page=" + (getOrigPage(params.get("position")) -1);
  }

  @Override
  public Response readResponse(Map<String, String> params) {
    Response response = super.readResponse(params);
    if (response == null) {
      return null;
    }
    // filter keeps showPageResults entries starting at getStart(position) out of the fetched
    // origin page.
    return response.filter(getStart(params.get("position")), showPageResults);
  }

  @Override
  protected Job addDataToJob(Job job, JSONObject entry) throws JSONException {
    setAttribute(job, entry,"jobkey", "id");
    setAttribute(job, entry,"title");
    setAttribute(job, entry,"location");
    // When "location" is a JSON array, its first element replaces the value set just above.
    JSONArray locations = entry.optJSONArray("location");
    if(locations != null && locations.length()>0){
      job.setValue("location", locations.optString(0));
    }
    setAttribute(job, entry,"employment", "remoteType");
    String description = entry.optString("description");
    job.setValue("overview", description);
    // Only CRLF pairs become <br/>; a lone "\n" is left as is.
    job.setValue("html_desc", description.replace("\r\n", "<br/>"));
    setAttribute(job, entry,"age","projectStart");
    // Runs after the projectStart call, so when it sets a value it replaces that one in "age".
    setAttribute(job, entry,"age","searchAgentDate");
    setAttribute(job, entry,"age_max", "projectEnd");
    job.setValue("original_url", host+"/"+projectName+"/"+job.getValue("jobkey"));
    JSONArray tags = entry.optJSONArray("skillOffers");
    if(tags!=null){
      StringBuilder tagsBuilder = new StringBuilder();
      for(int i=0; i< tags.length(); i++){
        // Each skill is bracketed with a trailing space, so ["Java","SQL"] becomes "[Java] [SQL]
        // ".
        tagsBuilder.append("[").append(tags.optString(i)).append("] ");
      }
      job.setValue("tags", tagsBuilder.toString());
    }

    String lat = entry.optString("latitude");
    String lng = entry.optString("longitude");

    // optString can yield the text "null" for a JSON null, so both empty and "null" are rejected;
    // coordinates are used only when both are present.
    if(!lat.isEmpty() && !"null".equals(lat) && !lng.isEmpty() && !"null".equals(lng)){
      StringBuilder location = new StringBuilder(entry.optString("city"));
      String country = entry.optString("country");
      if(!country.isEmpty()) {
        // Adds the separator only when a city came first, so a country alone carries no leading
        // comma, e.g. "Praha, CZ" or just "CZ".
        if(location.length()>0){
          location.append(", ");
        }
        location.append(country);
      }
      job.setValue("location", location.toString());
      job.setValue("loc1", location.toString());
      job.setValue("lat1", lat);
      job.setValue("lng1", lng);
      // Overrides the source zoom of 8 with a closer view, since an exact point is known.
      job.setValue("zoom","13");
    }
    return job;
  }

  @Override
  public Job loadAdditive(Job job) {
    String original_url = job.getValue("original_url");
    if(original_url!=null){
      String html = UrlContent.getInstance().readContent(original_url);
      if(html!=null){
        // the description is in the third "fl-panel" block of the page's ng-view
        String descPart = Helps.getSubstring(html, "<ng-view", "</ng-view>");
        if(descPart!=null){
          // Element 0 is the text before the first panel marker, so element 2 is the text after
          // the second marker; at least two markers must be present.
          String[] htmlParts = descPart.split("<div class=\"fl-panel");
          if(htmlParts.length>2) {
            job.setValue("html_desc", Helps.getSubstring(htmlParts[2], "profile-summary clearfix\">", "</div>"));
          }
        }
      }
    }

    String location = job.getValue("location");
    // The case-insensitive check skips geocoding for remote projects.
    if(location!=null && !location.toLowerCase().contains("remote")) {
      Maps.getInstance().enrichMapDataWithOneLoc(job);
    }
    return job;
  }

  private static String cleanString(String s){
    if(s==null){
      return null;
    }
    s = s.replace("\n", " ").replace("&dash;","");
    while(s.contains("  ")){
      s= s.replace("  ", " ");
    }
    return s;
  }

  public static List<Source> getSourceList() {
    return listSources;
  }

  private final static Map<String, String> mapKeys = new HashMap<>();

  static {
    mapKeys.put("query", "term");
    mapKeys.put("location", "location");
    mapKeys.put("orderby", "order");
    // This value carries a second query parameter, orderDir=desc, alongside the sort key.
    mapKeys.put("date", "updated&orderDir=desc");
    mapKeys.put("relevance", "relevance");
  }

  @Override
  public Map<String,String> getKeysMap(){
    return mapKeys;
  }
}
