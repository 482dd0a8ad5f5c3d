/*
 * Adapts a task marketplace whose API takes a JSON POST body instead of query parameters.
 * readContent posts the body built by getPostParams with a JSON content-type header. readResponse
 * parses the ResultObject wrapper itself, turns each Items entry into a Job via addDataToJob and
 * then narrows the list with filter. loadAdditive later fetches one task by its jobkey to fill
 * description, tags, price and addresses, and geocodes a single location when no addresses come
 * back. The static mapKeys table drives both the POST body fields and the sort-value translation,
 * and buildLocationMapAndList supplies the category ids used as location_id.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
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

public class YouDoRu extends SourceJSON {
	
    /**
     * Maps app parameter names to POST body field names; the extra entries date and distance turn
     * orderby values into sortType codes. getPostParams emits a field for each key of this map
     * that is present in params.
     */
    private static final Map<String, String> mapKeys = new HashMap<String, String>();
    static {
        mapKeys.put("query", "q");
        mapKeys.put("location_id", "categories");
        mapKeys.put("salary", "priceMin");
        mapKeys.put("radius", "radius");
        mapKeys.put("orderby", "sortType");
        mapKeys.put("date", "1");
        mapKeys.put("distance", "3");
    }
    
    /**
     * Sent with every search POST so the server reads the body as JSON.
     */
    private static final Map<String, String> mapHeader = new HashMap<String, String>();
    static {
        mapHeader.put("Content-Type", "application/json");
    }

    public YouDoRu() {
        urlSearch = "https://youdo.com/api/tasks/tasks/";
        
        urlDetails = "https://youdo.com/api/tasks/taskmodel/?taskId=";
        
        logoid = R.drawable.logo_youdo_ru;
        flagid = R.drawable.flag_ru;
        name = "YouDo";
        homeCountry = "ru;ua;by;kz;md";
        zoom = 7;
        priority = 4;
        origPageResults = 50;
        showPageResults = 6;
        host = "https://youdo.com";

        testQuery = "Android";
        testLocation = "4194304"; // Web development

        keyInner = "ResultObject";
        keyItems = "Items";
        keyTotal = "Total";
        searchFragmentLayouts = searchFragmentSpinnerLayouts;
    }

    @Override
    protected String buildRequestUrl(Map<String, String> params, String encoding) {
        
        // Appends the page number to the URL built by the parent; getPostParams also sends the
        // page in the POST body.
        StringBuilder url = new StringBuilder(super.buildRequestUrl(params, encoding));
        
        int iPage = getOrigPage(params.get("position"));
        url.append("&page=").append(iPage);

        return url.toString();
    }
    
    @Override
    public Response readResponse(Map<String, String> params) {
        
        // Content comes from the POST in readContent; a null or empty body gives null.
        String content = readContent(params);
        if (content == null || content.isEmpty()) {
            return null;
        }

        // response json can have different structures, depending which keys were given
        Response response = null;
        
        try {
            JSONArray results = null;
            int total = 0;
            // With keyInner "ResultObject" this branch runs: total comes from that object, and
            // Items is read only when total is positive, so a zero total leaves results null and
            // yields a Response with no jobs.
            if (keyInner != null || keyItems != null) {
                JSONObject json = new JSONObject(content);
                
                JSONObject jItems = (keyInner != null) ? json.optJSONObject(keyInner) : json;
                // get total results and store them
                total = getTotalResults(jItems);
                
                // get the json array containing the job entries
                if (total > 0 && jItems != null) {
                    results = JsonHelp.getDeepJSONArray(jItems, keyItems);
                }
                
            } else {
                // Bare-array form, used only when both keyInner and keyItems are null.
                results = new JSONArray(content);
            }
            response = new Response(total);

            if (results != null) {
            	// When no total was reported, the array length stands in for it, e.g. a bare array
            	// of 12 tasks gives 12.
            	if (total == 0) {
            		response.setTotalItems(results.length());
            	}
                for (int i = 0; i < results.length(); i++) {
                    JSONObject item = results.getJSONObject(i);
                    Job job = new Job();
                    job = addDataToJob(job, item);
                    // A null from addDataToJob drops the entry instead of adding it.
                    if (job != null) {
                        response.addItem(job);
                    }
                }
            }
        } catch (Exception e) {
            // A parsing failure is logged; if it happens after the Response was created the jobs
            // added so far are still returned, otherwise null is returned below.
            e.printStackTrace();
        }
        
        if (response == null) {
            return null;
        }
        return response.filter(getStart(params.get("position")), showPageResults);
    }

    /**
     * Download content from urlSearch with parameters provided in "params"
     * @param params
     * @return
     */
    @Override
    protected String readContent(Map<String, String> params) {        
        // Posts the JSON body to urlSearch instead of issuing a GET.
        return UrlContent.getInstance().readContentFromPostJson(urlSearch, getPostParams(params), mapHeader);
    }

    @Override
    protected Job addDataToJob(Job job, JSONObject item) throws JSONException {
        // all params are on same root, no sub-object
        
        setAttribute(job, item, "jobkey", "Id");
        
        setAttribute(job, item, "title", "Name");
        setAttribute(job, item, "overview", "Name");
        
        setAttribute(job, item, "salary", "PriceAmount");
        // Applied after PriceAmount, so whenever setAttribute writes here the budget text replaces
        // the amount.
        setAttribute(job, item, "salary", "BudgetDescription");
        setAttribute(job, item, "location", "Address");
        
        String url = item.optString("Url");
        if (!url.isEmpty()) {
        	// Relative URLs get host prefixed; host has no trailing slash, so a path that starts
        	// with / joins directly.
        	if (!url.startsWith("http")) {
        		url = host + url;
        	}
        	job.setValue("original_url", url);
        }
        
        setAttribute(job, item, "age", "DateTimeString");
        
        setAttribute(job, item, "company", "CreatorInfo.UserName");
        setAttribute(job, item, "thumbnail", "CreatorInfo.Avatar");

        String tag = JsonHelp.getAttribute(item, "CategoryFlag");
        
        job.setValue("tags", "[" + tag + "]");
        
        return job;
    }

    @Override
    public Job loadAdditive(Job job) {
        String k = job.getValue("jobkey");
        if (k == null) {
            return job;
        }
        
        // The detail URL is urlDetails with the jobkey appended as the taskId value.
        StringBuilder url = new StringBuilder(urlDetails);
        url.append(k);
        
        String content = UrlContent.getInstance().readContent(url.toString());
        
		if (content != null && !content.isEmpty()) {
			try {
				JSONObject json = new JSONObject(content);
				
				// Both ResultObject and TaskData must be present; otherwise the job is returned
				// unchanged and no geocoding runs.
				json = json.optJSONObject("ResultObject");
				if (json == null) { return job; }
				json = json.optJSONObject("TaskData");
				if (json == null) { return job; }
				
				setAttribute(job, json, "title", "Title");
				
				String txt = json.optString("Description");
				if (!txt.isEmpty()) {
					// Newlines become <br/> so the plain text keeps its line breaks when shown as
					// HTML.
					String htmlTxt = txt.replace("\n", "<br/>");
					job.setValue("html_desc", htmlTxt);
				}
				
				// Category and subcategory are joined as "[Cat] \n[Sub] "; tags are overwritten
				// even when both are missing, leaving an empty string.
				StringBuilder sb = new StringBuilder();
				String cat = JsonHelp.getAttribute(json, "CategoryInfo.Name");
				if (cat != null) {
					sb.append("[").append(cat).append("] ");
				}
				
				cat = JsonHelp.getAttribute(json, "SubcategoryInfo.Name");
				if (cat != null) {
					sb.append("\n[").append(cat).append("] ");
				}

				job.setValue("tags", sb.toString());
				
				// Price text and short currency are joined with a space, e.g. "5000" plus a
				// currency gives "5000 " followed by that currency; salary changes only when the
				// price text exists.
				String salary = JsonHelp.getAttribute(json, "Price.PriceInHeader.StringFormat");
				if (salary != null) {
					sb = new StringBuilder(salary);
					salary = JsonHelp.getAttribute(json, "Price.PriceInHeader.CurrencyShort");
					if (salary != null) {
						sb.append(" ").append(salary);
					}
					job.setValue("salary", sb.toString());
				}
				
				// The creator's city is a fallback, used only when the search result gave no
				// location.
				if (job.getValue("location") == null) {
					setAttribute(job, json, "location", "CreatorInfo.UserInfo.TaskCity.Name");
				}
				JSONArray posAddArray = json.optJSONArray("Addresses");
				if (posAddArray != null && posAddArray.length() > 0) {
					
					sb = new StringBuilder();
					
					// Addresses are joined with ", " for location, and each also gets numbered
					// keys loc1, lat1, lng1, then loc2 and so on, counting from 1.
					for (int i = 0; i < posAddArray.length(); i++) {
						if (sb.length() > 0) {
							sb.append(", ");
						}
						
						JSONObject posAdd = posAddArray.optJSONObject(i);
						if (posAdd != null) {
							sb.append(posAdd.optString("Address"));
						}
						int jCount = i+1;
						setAttribute(job, posAdd, "loc" + jCount, "Address");
						setAttribute(job, posAdd, "lat" + jCount, "Lat");
						setAttribute(job, posAdd, "lng" + jCount, "Lng");
						
						// Tasks with listed coordinates get zoom 14, closer than the source
						// default of 7.
						job.setValue("zoom", "14");
					}
					
					job.setValue("location", sb.toString());
					// coordinates are already known, no geocoding needed
					return job;
				}
			}catch (Exception ex) {
				ex.printStackTrace();
			}

			// Reached when the task lists no addresses or parsing failed, and tries to place the
			// job from its single location.
			Maps.getInstance().enrichMapDataWithOneLoc(job);
		}

        return job;
    }

    @Override
    protected void buildLocationMapAndList() {
		List<String> listLocations = new ArrayList<String>();

        // The ids are numeric category flags sent inside the categories array; "all" is sent as it
        // stands.
        listLocations.add("all/Все категории");
        listLocations.add("16384/Курьерские услуги");
        listLocations.add("32768/Ремонт и строительство");
        listLocations.add("2048/Грузоперевозки");
        listLocations.add("8192/Уборка и помощь по хозяйству");
        listLocations.add("1048576/Виртуальный помощник");
        listLocations.add("262144/Компьютерная помощь");
        listLocations.add("131072/Мероприятия и промо-акции");
        listLocations.add("512/Дизайн");
        listLocations.add("4194304/Web-разработка");
        listLocations.add("256/Фото- и видео-услуги");
        listLocations.add("65536/Установка и ремонт техники");
        listLocations.add("128/Красота и здоровье");
        listLocations.add("2097152/Ремонт цифровой техники");
        listLocations.add("16/Юридическая помощь");
        listLocations.add("8388608/Репетиторы и обучение");
        listLocations.add("16777216/Ремонт транспорта");

        sortedLocationsList = listLocations.toArray(new String[listLocations.size()]);
        
        mapLocation.clear();
        for (String areaItemTransf : listLocations) {
    		// part[0] is the id used as location_id and part[1] the label shown.
    		String[] part = areaItemTransf.split("/");
            mapLocation.put(part[0], part[1]);
        }

    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }
    
    private String getPostParams(Map<String, String> params) {
        
        // The opening brace is left off here and added in the return, so the body is built as
        // comma-separated fields that always begin with these fixed filters.
        StringBuilder paramString = new StringBuilder("\"list\":\"all\",\"status\":\"opened\"");
        paramString.append(",\"noOffers\":false,\"onlySbr\":false,\"onlyB2B\":false,\"onlyVacancies\":false,\"onlyVirtual\":false");
        
        // Field order follows HashMap iteration, which JSON ignores. Values pass through
        // JSONObject.quote, so quotes and backslashes in a query are escaped. With query "Android"
        // and location_id "4194304" the body contains "q":"Android" and "categories":["4194304"].
        for (String key : mapKeys.keySet()) {
            String val = params.get(key);
            if (val != null) {
                paramString.append(",\"").append(mapKeys.get(key)).append("\":");

                // the category is sent as an array
                if ("location_id".equals(key)) {
                    paramString.append("[");
                }
                // An orderby of date becomes "1" and distance becomes "3"; other values are sent
                // unchanged.
                if ("orderby".equals(key) && mapKeys.containsKey(val)) {
                    val = mapKeys.get(val);
                }
                paramString.append(JSONObject.quote(val));
                if ("location_id".equals(key)) {
                    paramString.append("]");
                }
            }

        }
        
        int iPage = getOrigPage(params.get("position"));
        // The page number is sent as a JSON string, not a number.
        paramString.append(",\"page\":\"").append(iPage).append("\"");

        paramString.append("}");

        return "{" + paramString;
    }

}
