/*
 * Queries the Dutch freelance site's GraphQL public API by POSTing a JSON body instead of building
 * a GET URL. buildRequestUrl returns the fixed endpoint, and readContent sends the body built by
 * getPostParams with a JSON content-type header. The base class parses the reply, finding items
 * under data.publicSearch.results and the total under count, and addDataToJob maps each nested
 * assignment. readResponse trims the page to the displayed slice, while buildLocationMapAndList
 * supplies the fixed province choices whose ids feed the location filter.
 */
package com.lanrevo.android.jobfinder.model.source.json;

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

import org.json.JSONException;
import org.json.JSONObject;

public class FreelanceNl extends SourceJSON{

  public FreelanceNl(){
    urlSearch = "https://www.freelance.nl/public-api";
  }

  {
    logoid = R.drawable.logo_freelance_nl;
    flagid = R.drawable.flag_nl;
    homeCountry = "nl;be";
    name = "Freelance.nl";
    priority = 3;
    zoom = 9;
    origPageResults = 18;
    host = "https://www.freelance.nl";
    testQuery = "Java";
    testLocation = "UT";

    // A dotted path to the object that holds count and results inside the GraphQL reply.
    keyInner = "data.publicSearch";
    keyTotal = "count";
    keyItems = "results";

    searchFragmentLayouts = searchFragmentSpinnerLayouts;
  }

  @Override
  protected String buildRequestUrl(Map<String, String> params, String encoding) {
    // Parameters are ignored here because every filter travels in the POST body.
    return urlSearch;
  }

  @Override
  public Response readResponse(Map<String, String> params) {
    Response response = super.readResponse(params);
    if (response == null) {
      return null;
    }
    return response.filter(getStart(params.get("position")), showPageResults);
  }

  @Override
  protected Job addDataToJob(Job job, JSONObject entry) throws JSONException {
    JSONObject data = entry.optJSONObject("assignment");
    if(data==null){
      // Entries without an assignment object yield null instead of a Job.
      return null;
    }
    setAttribute(job, data,"jobkey", "id");
    setAttribute(job, data,"title");
    String htmlDesc = data.optString("description");
    job.setValue("html_desc", htmlDesc);
    job.setValue("overview", Helps.stripAllHtml(htmlDesc));

    setAttribute(job, data,"location", "place");

    String date = data.optString("publishAt");
    // Keeps the first ten characters, the date part of a timestamp shaped like
    // YYYY-MM-DDThh:mm:ss.
    job.setValue("age", date.length()>10? date.substring(0,10) : date);
    // Holds an hours range rather than a date; hoursFrom 16 and hoursTo 24 give "16-24", and
    // missing fields give "-".
    job.setValue("age_max", data.optString("hoursFrom")+"-"+data.optString("hoursTo"));

    job.setValue("original_url", "https://www.freelance.nl/opdracht/"+data.optString("id"));

    return job;
  }

  private final static Map<String, String> mapKeys = new HashMap<>();
  private final static Map<String, String> mapHeader = new HashMap<>();

  static {
    // Sent with every POST so the server reads the body as JSON.
    mapHeader.put("Content-Type", "application/json");
    mapKeys.put("query", "positiveWords");
    // getPostParams reads params.get("location_id"), which is why the key is not "location".
    mapKeys.put("location_id", "location");
    mapKeys.put("orderby", "sort");
    mapKeys.put("relevance", "ranking");
    mapKeys.put("date", "date");
  }

  @Override
  public Map<String,String> getKeysMap(){
    return mapKeys;
  }

  @Override
  protected String readContent(Map<String, String> params) {
    String jobsJson = UrlContent.getInstance().readContentFromPostJson(urlSearch, getPostParams(params), mapHeader);
    return jobsJson;
  }

  private String getPostParams(Map<String, String> params) {
    // INSERT is filled with the query object's fields and OOO with the item offset; sortMethod is
    // fixed to "newest" and limit is the page size.
    String template = "{\"query\":\"query getAssignments($query: SearchQueryInput!, $sortMethod: String!, $limit: Int!, $offset: Int!) {publicSearch(query: $query, sortMethod: $sortMethod, limit: $limit, offset: $offset) {count results {assignment {title description hoursFrom hoursTo place viewsCount commentsCount id status publishAt }}}}\",\"variables\":{\"query\":{\"onLocation\":INSERT},\"sortMethod\":\"newest\",\"limit\":"+origPageResults+",\"offset\":OOO}}";
    StringBuilder insertParams = new StringBuilder();
//...{"onLocation":false,"locations":["nl_GE"],"searchTags":["java"]}...
    String locationId = params.get("location_id");
    if(locationId!=null && !locationId.isEmpty()) {
      // "true" is the work-from-home choice and sets onLocation without sending any locations.
      if ("true".equals(locationId)) {
        insertParams.append("true");
      } else {
        // The id is inserted without escaping, so the Nederland key "nl_DR\",\"nl_FL\",..."
        // expands into a multi-element array such as ["nl_DR","nl_FL",...].
        insertParams.append("false,\"locations\":[\"").append(locationId).append("\"]");
      }
    } else {
      // Without a location, onLocation is false and no locations array is sent.
      insertParams.append("false");
    }
    String query = params.get("query");
    if(query!=null && !query.isEmpty()) {
      // escape the user's text so it stays inside the JSON string
      String escapedQuery = query.replace("\\", "\\\\").replace("\"", "\\\"");
      insertParams.append(",\"searchTags\":[\"").append(escapedQuery).append("\"]");
    }

    int origPage = getOrigPage(params.get("position"));
    template = template.replace("INSERT", insertParams.toString());
    // The offset counts items, not pages: page 3 with 18 per page gives 36.
    template = template.replace("OOO", "" + ((origPage -1) * origPageResults));
    return template;
  }

  @Override
  public Job loadAdditive(Job job) {
    Maps.getInstance().enrichMapDataWithOneLoc(job);
    return job;
  }

  @Override
  protected void buildLocationMapAndList() {
    List<String> list = new ArrayList<>();

    // Splitting "/ " yields key "" and label " ", a blank choice that getPostParams treats as no
    // location.
    list.add("/ ");
    list.add("true/Werken vanuit huis");
    // Selecting this entry sends all twelve province ids at once.
    list.add("nl_DR\",\"nl_FL\",\"nl_FR\",\"nl_GE\",\"nl_GR\",\"nl_LI\",\"nl_NB\",\"nl_NH\",\"nl_OV\",\"nl_UT\",\"nl_ZE\",\"nl_ZH/Nederland");

    list.add("nl_DR/ Drenthe, NL");
    list.add("nl_FL/ Flevoland, NL");
    list.add("nl_FR/ Friesland, NL");
    list.add("nl_GE/ Gelderland, NL");
    list.add("nl_GR/ Groningen, NL");
    list.add("nl_LI/ Limburg, NL");
    list.add("nl_NB/ Noord-Brabant, NL");
    list.add("nl_NH/ Noord-Holland, NL");
    list.add("nl_OV/ Overijssel, NL");
    list.add("nl_UT/ Utrecht, NL");
    list.add("nl_ZE/ Zeeland, NL");
    list.add("nl_ZH/ Zuid-Holland, NL");

    sortedLocationsList = list.toArray(new String[list.size()]);


    // Cleared first so that repeated calls do not leave stale entries.
    mapLocation.clear();
    for(String loc: list){
      // Keys and labels must not contain another "/", or parts[1] would be cut short.
      String[] parts = loc.split("/");
      mapLocation.put(parts[0], parts[1]);
    }
  }



}
