/*
 * Maps a vacancy search API onto app Job records. Location is chosen by numeric city id from a
 * fixed list instead of a typed name. buildRequestUrl adds the page and rewrites remote employment
 * into a separate flag, and readResponse trims the fetched 25 items to a window of 5. addDataToJob
 * reads nested title fields, numbered locations and bracketed tags. loadAdditive downloads the
 * vacancy page, extracts its ld+json block, merges it into the job through JsonHelp and then calls
 * Maps enrichment. buildLocationMapAndList supplies the ids and names shown in the location
 * spinner.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.JsonHelp;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HabrCareerRu extends SourceJSON{

	/**
	 * location_id sends a city id as city_id. orderby_salary is a sort value that gets passed
	 * through the orderby key.
	 */
	private static final Map<String, String>
	  mapKeys = new HashMap<String, String>();
	static{
	  mapKeys.put("query", "q");						                     //SEARCH
	  mapKeys.put("location_id", "city_id");             //SEARCH  uses locationID instead of city name
	  mapKeys.put("salary", "salary");						       //SEARCH
	  mapKeys.put("employment", "employment_type");     //SEARCH
	  mapKeys.put("fulltime", "full_time");               //SEARCH
	  mapKeys.put("parttime", "part_time");               //SEARCH
	  mapKeys.put("telecommute", "remote");              //SEARCH
	  mapKeys.put("orderby", "sort");						        //SEARCH
	  mapKeys.put("relevance", "relevance");            //SEARCH
	  mapKeys.put("date", "date");    			              //SEARCH
	  mapKeys.put("orderby_salary", "salary_desc");        //SEARCH
	}

  public HabrCareerRu(){
    // type and currency are fixed; any other parameters are appended to this base.
    urlSearch = "https://career.habr.com/api/frontend/vacancies?type=all&currency=RUR";
    urlDetails = "https://career.habr.com/vacancies/III";
    logoid = R.drawable.logo_habrcareer_ru;
    flagid = R.drawable.flag_ru;
    name = "Habr Career RU";
    origPageResults = 25;
    showPageResults = 5;
    zoom = 10;
    priority = 1;
    host = "https://career.habr.com";
    testQuery = "Javascript";
    // The test location is the city id 678 from buildLocationMapAndList, not a city name.
    testLocation = "678";
    keyItems = "list";
    // A dotted path, so the total is read from the totalResults field inside the meta object.
    keyTotal = "meta.totalResults";
    // Spinner layouts go with the fixed id list built in buildLocationMapAndList.
    searchFragmentLayouts = searchFragmentSpinnerLayouts;
  }
  
  @Override
  protected String buildRequestUrl(final Map<String, String> params, final String encoding){
    StringBuilder sb = new StringBuilder(super.buildRequestUrl(params, encoding));
    int posValue = getOrigPage(params.get("position"));
    sb.append("&page="+posValue);
    String result = sb.toString();
    // The text replacement runs on the finished URL, after &page= has been appended.
    result = result.replace("employment_type=remote", "remote=true"); // remote work is sent as its own flag
    return result;
  }
  
  @Override
  public Response readResponse(final Map<String, String> params){
    Response response = super.readResponse(params);
    if(response == null){
      return null;
    }
    int start = getStart(params.get("position"));
    return response.filter(start, showPageResults);
  }
  
  
  @Override
  protected Job addDataToJob(Job job, final JSONObject jobjson) throws JSONException{

    setAttribute(job, jobjson, "jobkey", "id");
    setAttribute(job, jobjson, "title");
    // overview starts out as the title; loadAdditive may later add more detail from the vacancy
    // page.
    setAttribute(job, jobjson, "overview", "title");
    // href is relative, so host is put in front of it.
    job.setValue("original_url", host+jobjson.optString("href"));
    job.setValue("details_url", host+jobjson.optString("href"));
    // Dotted paths such as company.logo.src read values nested inside objects.
    setAttribute(job,jobjson, "age", "publishedDate.title");
    setAttribute(job, jobjson, "company", "company.title"); 
    setAttribute(job, jobjson, "education", "salaryQualification.title"); 
    setAttribute(job,jobjson, "employment", "employment");
    setAttribute(job,jobjson, "thumbnail", "company.logo.src");
    setAttribute(job,jobjson, "salary", "salary.formatted");
    setAttribute(job, jobjson, "location", "location");
    
    StringBuilder sb2 = null;
    JSONObject attrObject;
    // A location with an empty title is skipped, but i still advances, so the numbers can have
    // gaps: titles A, "", B give loc1=A, loc3=B and location "A, B". When the array is present,
    // this replaces the location set above.
    JSONArray attrArray = jobjson.optJSONArray( "locations");
    if(attrArray != null){
      String tmpTitle;
      sb2  = new StringBuilder();
      for(int i=0; i< attrArray.length(); i++){
        attrObject = attrArray.optJSONObject(i);
        tmpTitle = attrObject.optString("title");
        if(tmpTitle.isEmpty()){
        	continue;
        }
        if(sb2.length() > 0){
          sb2.append(", ");
        }
        sb2.append(tmpTitle);        
        job.setValue("loc"+(i+1),tmpTitle);
      }
      job.setValue("location", sb2.toString() );
    }

    // Division titles come first, then skill titles, each as "[title] ": for example "[Backend]
    // [Java] ", with a trailing space. The result is an empty string when neither array has
    // titles.
    sb2 = new StringBuilder();
    attrArray = jobjson.optJSONArray( "divisions");
    if(attrArray != null){
      for(int i=0; i< attrArray.length(); i++){
        attrObject = attrArray.optJSONObject(i);
        String tmpstring = attrObject.optString("title");
        if(!tmpstring.isEmpty()){
          sb2.append("[").append(tmpstring).append("] ");        
        }
      }
    }
    attrArray = jobjson.optJSONArray( "skills");
    if(attrArray != null){
      for(int i=0; i< attrArray.length(); i++){
        attrObject = attrArray.optJSONObject(i);
        String tmpstring = attrObject.optString("title");
        if(!tmpstring.isEmpty()){
          sb2.append("[").append(tmpstring).append("] ");        
        }
      }
    }
    job.setValue("tags", sb2.toString() );
    return job;
    
  }
  
  @Override
  public Job loadAdditive(Job job){
    String original_url = job.getValue("original_url");
    // If the page cannot be read, the job is returned as it is, without map enrichment.
    String content = UrlContent.getInstance().readContent(original_url);
    if(content == null){
      return job;
    }
    // Takes the text between the ld+json script opening tag and the next closing </script>, and
    // merges it into the job as a job posting.
    String subContent = Helps.getSubstring(content, " type=\"application/ld+json\">", "</script>");
    JsonHelp.addFromJobPosting(job, subContent);
    Maps.getInstance().enrichMapDataWithLocList(job);
    return job;
  }
  
  @Override
  public Map<String, String> getKeysMap(){
    return mapKeys;
  }
  
  @Override
  protected void buildLocationMapAndList(){
    // key is locationID, value is cityName
    List<String> l = new ArrayList<String>();
    l.add("/ "); // all countries - no city name
    // The int is concatenated into the string, giving "678/" followed by the name.
    l.add(678+"/Москва");
    l.add(679+"/Санкт-Петербург");
    l.add(685+"/Белгород");
    l.add(686+"/Брянск");
    l.add(690+"/Волгоград");
    l.add(692+"/Воронеж");
    l.add(693+"/Екатеринбург");
    l.add(696+"/Иркутск");
    l.add(699+"/Калининград");
    l.add(700+"/Калуга");
    l.add(710+"/Курск");
    l.add(698+"/Казань");
    l.add(707+"/Краснодар");
    l.add(708+"/Красноярск");
    l.add(712+"/Липецк");
    l.add(715+"/Нижний Новгород");
    l.add(716+"/Новокузнецк");
    l.add(717+"/Новосибирск");
    l.add(718+"/Омск");
    l.add(720+"/Оренбург");
    l.add(724+"/Псков");
    l.add(722+"/Пермь");
    l.add(726+"/Ростов-на-Дону");
    l.add(728+"/Самара");
    l.add(737+"/Тула");
    l.add(740+"/Уфа");
    l.add(741+"/Хабаровск");
    l.add(744+"/Челябинск");
    l.add(743+"/Чебоксары");
    l.add(746+"/Якутск");
    
    // The array keeps the order in which entries were added. mapLocation is cleared before it is
    // refilled, so only these entries remain.
    sortedLocationsList = l.toArray(new String[l.size()]);
    mapLocation.clear();
    for(String locid: l){
      String[] parts = locid.split("/");
      mapLocation.put(parts[0], parts[1]);
    }
  }

}
