/*
 * Reads projects of a Ukrainian freelance marketplace from a PHP endpoint on another host,
 * fetching 100 items per request and showing 6 at a time through readResponse's filter.
 * addDataToJob turns each project into a Job with a budget and currency, trimmed timestamps, the
 * employer login and name, bracketed skills and tags, a Russian-language location and a
 * login-redirect apply link. loadAdditive queries the same endpoint with the project number and
 * runs addDataToJob again on that single project before geocoding it.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreelancehuntOld extends SourceJSON{

  public FreelancehuntOld(){
    urlSearch = "https://www.currency-table.com/freelancehunt.php";
  }

  {
    logoid = R.drawable.logo_freelancehunt;
    flagid = R.drawable.flag_ua;
    name = "Freelancehunt UA";
    homeCountry = "ru;ua;by;kz;md";
    zoom = 7;
    priority = 4;
    origPageResults = 100;
    showPageResults = 6;
    host = "https://www.freelancehunt.com/";
    searchFragmentLayouts = new int[]{0};
    testQuery = "Java программист";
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
    setAttribute(job, entry,"jobkey","project_id");
    setAttribute(job, entry,"original_url", "url");
    setAttribute(job, entry,"title","name");
    String overview = entry.optString("description");
    if(overview!=null) {
      // Collapses blank lines; four newlines become three after the first replace, then one.
      overview = overview.replace("\n\n\n", "\n").replace("\n\n", "\n");
      job.setValue("overview", overview);
    }
    setAttribute(job, entry,"html_desc", "description_html");
    String salary = entry.optString("budget_amount");
    if(salary!=null && !salary.isEmpty()) {
      String currency = entry.optString("budget_currency_code");
      if(currency!=null && !currency.isEmpty()) {
        // The budget gets a currency suffix such as "500 UAH" only when both fields are present;
        // without an amount, salary stays empty.
        salary += " " + currency;
      }
    }
    job.setValue("salary", salary);
    String age = entry.optString("publication_time");
    // Longer values are cut to 16 characters and the T is replaced, so YYYY-MM-DDThh:mm:ss becomes
    // "YYYY-MM-DD hh:mm".
    age = age.length()>16? age.substring(0,16).replace("T"," ") : age;
    job.setValue("age", age);
    String age_max = entry.optString("expire_time");
    age_max = age_max.length()>16? age_max.substring(0,16).replace("T"," ") : age_max;
    job.setValue("age_max",  age_max);

    JSONObject employer = entry.optJSONObject("from");
    if(employer!=null){
      String login = employer.optString("login");
      String fname = employer.optString("fname");
      String sname = employer.optString("sname");
      if(fname!=null && sname!=null){
        // The company shows the login, a line break, then the full name in parentheses.
        login = login+"\n("+fname+" "+sname+")";
      }
      job.setValue("company",  login);
      setAttribute(job, employer,"thumbnail", "avatar");
    }

    JSONObject skills = entry.optJSONObject("skills");
    if(skills!=null) {
      StringBuilder sb = new StringBuilder();
      JSONArray keys = skills.names();
      if(keys!=null){
        for(int i=0; i< keys.length(); i++){
          String key2 = keys.optString(i);
          // The values of the skills object are appended and its keys are dropped; tags are
          // appended only when a skills object exists.
          sb.append(" [").append(skills.get(key2) ).append("]");
        }
      }
      JSONArray entryTags = entry.optJSONArray("tags");
      if(entryTags!=null){
        for(int i=0; i< entryTags.length(); i++){
          sb.append(" [").append(entryTags.optString(i)).append("]");
        }
      }
      job.setValue("tags", sb.toString());
    }

    String localityCity = entry.optString("city_name_ru");
    if(localityCity.isEmpty()){
      // Without a city, only the country or nothing is known, so a wide map zoom is used.
      job.setValue("zoom","3");
    }
    String localityCountry = entry.optString("country_name_ru");
    String location = localityCity;
    if(!localityCountry.isEmpty()) {
      if(!location.isEmpty()) {
        location = location + ", ";
      }
      location = location + localityCountry;
    }
    job.setValue("location", location);

    String bids = entry.optString("bid_count");
    // The bid count, labelled in Russian, is shown only when it is present and nonzero.
    if(!bids.isEmpty() && !"0".equals(bids)) {
      job.setValue("bids", "ставок: " + bids);
    }

    String actual_original_url = job.getValue("original_url");
    if(actual_original_url!=null){
      actual_original_url = actual_original_url.replace("https://freelancehunt.com", "");
      job.setValue("apply", "https://freelancehunt.com/profile/login?to="+actual_original_url);
    }
    return job;
  }

  @Override
  public Job loadAdditive(Job job) {
    String projectnum = job.getValue("jobkey");
    if(projectnum!=null){
      String searchUrl = urlSearch + "?projectnum=" + projectnum;
      String jobsJson = UrlContent.getInstance().readContent(searchUrl);
      if(jobsJson!=null && !jobsJson.isEmpty()){
        try {
          // The single-project reply is mapped as one entry, overwriting earlier fields; if
          // parsing throws, the trace is printed and the earlier job is kept, and geocoding still
          // runs.
          job = addDataToJob(job, new JSONObject(jobsJson));
        }catch (Exception e){
          e.printStackTrace();
        }
        Maps.getInstance().enrichMapDataWithOneLoc(job);
      }
    }
    return job;
  }

  private final static Map<String, String> mapKeys = new HashMap<>();

  static {
    // Only the query text is mapped to a request parameter.
    mapKeys.put("query", "tags");
  }

  @Override
  public Map<String,String> getKeysMap(){
    return mapKeys;
  }

}
