/*
 * Adapts a remote JSON vacancy search to the app's SourceJSON base class. The constructor sets the
 * endpoint, paging sizes and the JSON paths the base class reads. buildRequestUrl rewrites the
 * form's experience and age codes into API values, lets the base class build the query, then
 * appends offset and limit. readResponse narrows each fetched page to a display window,
 * addDataToJob copies one vacancy object into a Job, and buildLocationMapAndList fills the shared
 * location list and map from "id/name" strings.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.JsonHelp;
import com.lanrevo.android.jobfinder.model.helps.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZarplataRu extends SourceJSON {
	/**
	 * Translates app-side parameter names and option values into the API's names and codes. It is
	 * static, so every instance shares it, and getKeysMap hands out this same map.
	 */
	private static final Map<String,String> mapKeys 		= new HashMap<String,String>();
	private static final Map<String,String> mapExperience 	= new HashMap<String,String>();
	static{
		mapKeys.put("query", "q");
		mapKeys.put("location_id", "geo_id[]");
		mapKeys.put("salary", "salary"); 
		mapKeys.put("employment", "working_type_id[]"); 	// full, part, etc
		// Employment option codes sit in the same map as parameter names, so each option key maps
		// straight to the API code it sends.
		mapKeys.put("fulltime", "309");
		mapKeys.put("parttime", "310");
		mapKeys.put("internship", "311");
		mapKeys.put("temporary", "312");
		// Temporary and contract both map to 312, so either choice sends the same employment
		// filter.
		mapKeys.put("contract", "312");
		mapKeys.put("seasonal", "462");
		
		mapKeys.put("experience", "experience_length_id[]");
		mapKeys.put("orderby", "sort");
		
		
		mapKeys.put("relevance", ""); 			
		mapKeys.put("date", "date");
		mapKeys.put("orderby_salary", "salary"); 
		mapKeys.put("age", "period"); 				// weeks, days, etc.
		
	}
	
	public ZarplataRu(){
		super();
		// origPageResults is the API page size and drives offset and limit. showPageResults (6) is
		// the number of rows kept per app page, so one API page of 30 covers five app pages.
		origPageResults = 30;
		urlSearch		= "https://api.zp.ru/v1/vacancies?search_type=fullThrottle";
		
		logoid 			= R.drawable.logo_zarplata_ru;
		flagid 			= R.drawable.flag_ru;
		name 			= "Zarplata.ru";
		homeCountry 	= "ru;by;kz;md";
		zoom 			= 13;
		priority 		= 4;
		showPageResults 	= 6;
		
		host 			= "https://www.zarplata.ru";
		searchFragmentLayouts = searchFragmentSpinnerLayouts;
		
		// A dotted path resolved by JsonHelp.getAttribute in getTotalResults.
		keyTotal		= "metadata.resultset.count";
		keyItems		= "vacancies";
		testQuery		= "менеджер по продажам";
		testLocation	= "1";
	}
	
	
	@Override
	protected String buildRequestUrl(Map<String, String> map, String encoding) {
		// Convert: experience from key to value
		int tmpi;
		// The incoming value is parsed as an int, so a non-numeric value throws
		// NumberFormatException here. For example "2" becomes "3002", and "7" falls to the default
		// "3004". The map is changed in place, so the caller's map keeps the converted value.
		String tmps = map.get("experience");
		if (tmps!=null && !tmps.isEmpty()){
			tmpi = Integer.parseInt(tmps);
			switch(tmpi){
				case 0 : tmps = "3000";break;
				case 1 : tmps = "3002";break;
				case 2 : tmps = "3002";break;
				case 3 : tmps = "3003";break;
				case 4 : tmps = "3003";break;
				case 5 : tmps = "3003";break;
				default: tmps = "3004";break;
			}
			map.put("experience", tmps);
		}
		
		// Convert: age from key to value
		tmps = map.get("age");
		// Only 1, 3 and 7 have their own period names. Any other number, such as 14, is sent as
		// "month".
		if (tmps!=null && !tmps.isEmpty()){
			tmpi = Integer.parseInt(tmps);
			switch(tmpi){
				case 1 : tmps = "today";break;
				case 3 : tmps = "three";break;
				case 7 : tmps = "week";break;
				default: tmps = "month";break;
			}
			map.put("age", tmps);
		}
		
		// Both conversions must run before this call, because the base class builds the query
		// string from the map's current values.
		StringBuilder url = new StringBuilder(super.buildRequestUrl(map, encoding));
		int page = getOrigPage(map.get("position"));
		// The app position is turned into an API page number, which becomes a zero-based offset.
		// For example, page 3 gives offset (3-1)*30 = 60, with limit 30.
		url.append("&offset=").append((page-1)*origPageResults);
		url.append("&limit=").append(origPageResults );
		return url.toString();
	}
	
	@Override
	public Response readResponse(Map<String, String> queryMap) {
		Response response = super.readResponse(queryMap);
        if (response == null) return null;
        // filter
        int startList = getStart(queryMap.get("position"));
        // The full fetched page is cut down to showPageResults items, starting at the index
        // getStart derives from the same position value.
        return response.filter(startList, showPageResults);
    }
	
	@Override
	protected int getTotalResults(JSONObject mainJson){
		String tmps = null;
		try { tmps = JsonHelp.getAttribute(mainJson, keyTotal);
		}catch(JSONException jsone){}
		int tmpi = 0;
		if(tmps!=null && !tmps.isEmpty()){
			// Thousands separators are removed before parsing, so "1,234" becomes 1234. A missing
			// path, an empty value or an unparsable string all leave the result at 0.
			try{	tmpi = Integer.parseInt(tmps.replace(",", "").replace(".",""));
			}catch(NumberFormatException nfe){}
		}
		return tmpi;
	}
	@Override
	protected Job addDataToJob(Job job, JSONObject json) throws JSONException {
		setAttribute(job, json, "jobkey", "id");
		setAttribute(job, json, "title", "header");
		
		String text = json.optString("mod_date");
		// Only the first 16 characters are kept, which is the date and time to the minute, and the
		// ISO "T" separator becomes a space. Shorter strings are stored unchanged.
		if(text.length()> 16) 	text = text.substring(0, 16).replace("T", " ");
		job.setValue("age", text);
				
		text = json.optString("description");
		// The plain-text overview strips all HTML, while html_desc keeps the raw description
		// markup.
		job.setValue("overview", Helps.stripAllHtml(text));
		setAttribute(job, json, "html_desc", "description");
		
		setAttribute(job, json, "company", "company.title");
		
		// Three candidate paths are tried in this order for the thumbnail. Which one ends up
		// stored depends on how setAttribute treats missing paths and values already set.
		setAttribute(job, json, "thumbnail", "owner.photo.url");
		setAttribute(job, json, "thumbnail", "company.logo.url_90");
		setAttribute(job, json, "thumbnail", "company.logo.url");
		
		
		// When a subway station is present it is prefixed and appended in parentheses. For
		// example, city "X" with subway "Y" becomes "X (м. Y)", and the prefixed name is also
		// stored as metro_name.
		text = JsonHelp.getAttribute(json, "address.city.title");
		if (text!=null){
			String subway = JsonHelp.getAttribute(json, "contact.subway.title");
			if(subway!=null){ 
				subway = "м. " + subway;	 
				text += " (" + subway + ")";
				job.setValue("metro_name", subway);
			}
			job.setValue("location", text);
			// The zoom is lowered to 8 only when the location text has no comma or parenthesis,
			// that is, a bare city name with no subway.
			if(!text.contains(",") && !text.contains("(") )
				job.setValue("zoom", "8"); 	// 13 очень приближено
		}
		// Address and coordinate paths are tried after the city-based location. The contact values
		// come after the address values for the same keys.
		setAttribute(job, json, "location", "contact.address");
		setAttribute(job, json, "loc1",		"address.city.title");
		setAttribute(job, json, "lng1",		"address.coordinate.lon");
		setAttribute(job, json, "lat1",		"address.coordinate.lat");
		setAttribute(job, json, "loc1",		"contact.address");
		setAttribute(job, json, "lng1",		"contact.coordinate.lon");
		setAttribute(job, json, "lat1",		"contact.coordinate.lat");
		
		text = json.optString("salary_formatted");
		if(text.isEmpty())
			text = json.optString("salary");
		// The salary is stored only when it is not the literal negotiable text. The formatted
		// salary is preferred, and the raw field is used only when the formatted one is empty.
		if(!"договорная".equals(text))
			job.setValue("salary",  text);
		
		text = json.optString("url");
		// Relative vacancy URLs are made absolute with the site host.
		if(!text.startsWith("http"))
			text = host + text;
		job.setValue("original_url",		text);
		// The reply link is built from jobkey, so this step relies on jobkey having been set at
		// the start of this method.
		job.setValue("apply", "https://www.zarplata.ru/vacancy/reply/" + job.getValue("jobkey"));
		return job;
	}
	
	@Override
	public Job loadAdditive(Job job){
		// Extra loading only enriches the job's map data through the shared Maps singleton.
		Maps.getInstance().enrichMapDataWithOneLoc(job);
		return job;
	}
	
	@Override public Map<String, String> getKeysMap() {	return mapKeys; 	}
	
	@Override
	protected void buildLocationMapAndList() {
		List<String> list = new ArrayList<String>();
		// The first entry has a blank name.
		list.add("113/ ");
		
		list.add("1/Москва");
		list.add("2/Санкт-Петербург");
		
		list.add("1217/Алтайский край");
		list.add("1932/Амурская область");
		list.add("1008/Архангельская область");
		list.add("1505/Астраханская область");
		
		list.add("1817/Белгородская область");
		list.add("1828/Брянская область");

		list.add("1716/Владимирская область");
		list.add("1511/Волгоградская область");
		list.add("1739/Вологодская область");
		list.add("1844/Воронежская область");
		
		list.add("1941/Еврейская АО");
		
		list.add("1192/Забайкальский край");

		list.add("1754/Ивановская область");
		list.add("1124/Иркутская область");
		
		list.add("1463/Кабардино-Балкарская республика");
		list.add("1020/Калининградская область");
		list.add("1859/Калужская область");
		list.add("1943/Камчатский край");
		list.add("1471/Карачаево-Черкесская Республика");
		list.add("1229/Кемеровская область");
		list.add("1661/Кировская область");
		list.add("1771/Костромская область");
		list.add("1438/Краснодарский край");
		list.add("1146/Красноярский край");
		list.add("1308/Курганская область");
		list.add("1880/Курская область");
		
		list.add("145/Ленинградская область");
		list.add("1890/Липецкая область");
		
		list.add("1946/Магаданская область");
		list.add("2019/Московская область");
		list.add("1061/Мурманская область");
		
		list.add("1985/Ненецкий АО");
		list.add("1679/Нижегородская область");
		list.add("1051/Новгородская область");
		list.add("1202/Новосибирская область");
		
		list.add("1249/Омская область");
		list.add("1563/Оренбургская область");
		list.add("1898/Орловская область");
		
		list.add("1575/Пензенская область");
		list.add("1317/Пермский край");
		list.add("1948/Приморский край");
		list.add("1090/Псковская область");
		
		list.add("1422/Республика Адыгея");
		list.add("1216/Республика Алтай");
		list.add("1347/Республика Башкортостан");
		list.add("1118/Республика Бурятия");
		list.add("1424/Республика Дагестан");
		list.add("1434/Республика Ингушетия");
		list.add("1553/Республика Калмыкия");
		list.add("1077/Республика Карелия");
		list.add("1041/Республика Коми");
		list.add("1620/Республика Марий Эл");
		list.add("1556/Республика Мордовия");
		list.add("1174/Республика Саха (Якутия)");
		list.add("1475/Республика Северная Осетия-Алания");
		list.add("1624/Республика Татарстан");
		list.add("1169/Республика Тыва");
		list.add("1187/Республика Хакасия");
		list.add("1530/Ростовская область");
		list.add("1704/Рязанская область"); 
		
		list.add("1586/Самарская область");
		list.add("1596/Саратовская область");
		list.add("1960/Сахалинская область");
		list.add("1261/Свердловская область");
		list.add("1103/Смоленская область");
		list.add("1481/Ставропольский край");
		
		list.add("1905/Тамбовская область");
		list.add("1783/Тверская область");
		list.add("1255/Томская область");
		list.add("1913/Тульская область");
		list.add("1342/Тюменская область");
		
		list.add("1646/Удмуртская Республика");
		list.add("1614/Ульяновская область");
		
		list.add("1975/Хабаровский край");
		list.add("1368/Ханты-Мансийский АО - Югра");
		
		list.add("1384/Челябинская область");
		list.add("1500/Чеченская республика");
		list.add("1652/Чувашская Республика");
		
		list.add("1982/Чукотский АО");
		
		list.add("1414/Ямало-Ненецкий АО");
		list.add("1806/Ярославская область");
		
		// The array keeps the insertion order above, not an alphabetical sort.
		sortedLocationsList = list.toArray(new String[list.size()]);
		// Fill Map
		mapLocation.clear();
		for(String location: list){
			// Each entry is split on "/" into id and name. A name containing "/" would keep only
			// the part before its first slash.
			final String[] tmps = location.split("/");
			mapLocation.put(tmps[0], tmps[1]);
		}
	}
	
}
