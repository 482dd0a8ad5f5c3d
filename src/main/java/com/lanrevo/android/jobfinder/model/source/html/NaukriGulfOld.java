/*
 * Searches the Naukri Gulf site by scraping its HTML result pages and turns each listing into a
 * Job. readResponse builds a slug URL with buildRequestUrl, posts the form fields from
 * getPostParams to it, then splits the result block into per-listing chunks that addInfoToJob
 * parses into basic fields. loadAdditive later fetches one job's detail page to fill in
 * experience, salary, age, description and split location parts. Fields are read by text markers
 * between fixed tags, and each value goes through getCleanValue.
 */
package com.lanrevo.android.jobfinder.model.source.html;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;
import com.lanrevo.android.jobfinder.model.source.Source;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NaukriGulfOld extends Source {
	
	/**
	 * Maps the app's generic search keys to this site's form field names; getPostParams walks it
	 * and getKeysMap exposes it.
	 */
	private static final Map<String, String> mapKeys = new HashMap<String, String>();
	static{
		mapKeys.put("query",		"key");
		mapKeys.put("location",		"loc");
		mapKeys.put("experience",	"exp");
		mapKeys.put("salary",		"ctc");
		mapKeys.put("orderby",		"sort");
		mapKeys.put("date",			"date");
		mapKeys.put("relevance",	"relevance");
	}

	
	public NaukriGulfOld(){
		// http://www.naukrigulf.com/engineer-jobs-in-abu-dhabi
		// http://www.naukrigulf.com/engineer-jobs-in-abu-dhabi-2
		urlSearch =		"https://www.naukrigulf.com/";
		logoid 			= R.drawable.logo_naukri_gulf;
		homeCountry		= "sa";
		name			= "Naukri Gulf";
		priority		= 3;
		zoom			= 8;
		origPageResults = 30;
		host			= "https://www.naukrigulf.com/";
		testLocation 	= "Abu Dhabi";
		testQuery		= "Engineer";
	}
	
	@Override
	protected String buildRequestUrl(Map<String, String> map, String charset){
		StringBuilder builder = new StringBuilder(urlSearch);
		String s = Helps.getEncodedString(map.get("query"), "UTF-8");
		if(s != null){
			// Both spaces and '+' become hyphens, so the slug reads the same whichever way the
			// encoder marks spaces.
			builder.append(s.trim().replace(" ", "-")
					.replace("+", "-").toLowerCase(Locale.ENGLISH));
		}
		builder.append("-jobs");
		s = Helps.getEncodedString(map.get("location"), "UTF-8");
		if(s != null && !s.isEmpty()){
			// Spaces are already hyphens here, so the later search for a space finds nothing and
			// only a comma can shorten the location.
			s = s.replace(" ", "-").replace("+", "-").replace("%2C", ",").toLowerCase(Locale.ENGLISH);
			int indexLoc = s.indexOf(",");
			if(indexLoc < 0){
				indexLoc = s.indexOf(" ");
			}
			// A comma at position 0 would leave an empty slug, so the location is only cut when
			// the separator comes after at least one character.
			if(indexLoc > 0){
				s = s.substring(0, indexLoc);
			}
			builder.append("-in-").append(s);
		}
		int page = getOrigPage(map.get("position"));
		// Page 1 has no suffix; later pages add "-N".
		if(page > 1){
			builder.append("-").append(page);
		}
		return builder.toString();
	}
	
	
	@Override
	public Response readResponse(Map<String, String> map) {
		int startPos = getStart(map.get("position"));
		
		String urlString = buildRequestUrl(map, "UTF-8");
		String content = UrlContent.getInstance().readContentFromPostUrl(
				urlString, getPostParams(map), null);

		if(content == null){
			return null;
		}
		
		// total results
		String s = Helps.getSubstring(content, "<div class=\"resultData\">", "<p class=\"legends\">");
		if(s == null){	// no results
			return null;
		}
		// The count sits before the first space after the "jobsFound" marker, e.g. "1,528 Jobs"
		// gives "1,528", then 1528 once separators are removed.
		String temp = Helps.getSubstring(s, "jobsFound\">", " ");
		// 528, Jobs
		int total = 0;
		if(temp != null){
			try{
				total = Integer.parseInt(temp.replace(",", "").replace(".", ""));
			}catch(NumberFormatException e){}
		}
		Response reponse = new Response(total);
		
		// Each "<article" chunk is tried as a listing; chunks without both a link and a title give
		// null and are dropped.
		String[] list = s.split("<article");
		for(String element : list){
			Job job = buildJob(element);
			if(job != null){
				reponse.addItem(job);
			}
		}
		// The total read from the page is replaced by the number of jobs parsed from this page.
		reponse.setTotalItems(reponse.getItemlist().size());
		// cut it to design needed size, use paging-logic
		return reponse.filter(startPos, showPageResults);
	}
	
	private Job buildJob(String text){
		return addInfoToJob(null, text);
	}
	
	private Job addInfoToJob(Job job, String text){
		if(text == null){
			return job;
		}
		String link = Helps.getSubstring(text, "<a href=\"", "\"");
		String title = Helps.getSubstring(text, "title\">", "<");
		
		// A listing needs both a link and a title to become a job.
		if(link == null || title == null){
			return job;
		}
		if(job == null){
			job = new Job();
		}
		String s = link;
		// relative links get the host prepended
		if(s != null && !s.startsWith("http")){
			s = host + s;
		}
		job.setValue("detail_url",		s);
		job.setValue("original_url",	s);

		job.setValue("title",			title);
		// The title fills overview and html_desc until loadAdditive fetches the detail page.
		job.setValue("overview",		title);
		job.setValue("html_desc",		title);
		
		s = Helps.getSubstring(text, "imgUrl=\"", "\"");
		job.setValue("thumbnail",		s);
		
		s = getCleanValue(text, "class=\"cName", "<");
		job.setValue("company",			s);
		
		s = getCleanValue(text, "\"joblocation\">", "</span>");
		job.setValue("location",		s);
		
		s = getCleanValue(text, "experience \">", "</span>");
		job.setValue("experience",		s);

		return job;
	}
	
	@Override
	public Job loadAdditive(Job job){
		String url = job.getValue("detail_url");
		if(url == null){
			return job;
		}
		String content = UrlContent.getInstance().readContent(url);
		if(content == null){
			return job;
		}

		// These writes run in order, so a later match takes the place of an earlier value for the
		// same key.
		String s = getCleanValue(content, "experienceRequirements\">", "</span>");
		job.setValue("experience", s);
		s = getCleanValue(content, "itemprop=\"basesalary\">", "</span>");
		job.setValue("salary", s);
		s = getCleanValue(content, "itemprop=\"dateposted\"> , ", "</span>");
		job.setValue("age", s);

		s = Helps.getSubstring(content, "og:description\" content=\"", "\"");
		job.setValue("html_desc", Helps.stripBeginEnd(s, null));

		s = Helps.getSubstring(content, " class=\"jobDescriptionHeading", "<a title");
		s = Helps.stripBeginEnd(s, null);
		job.setValue("html_desc", s);
		s = Helps.getSubstring(content, " class=\"listing", "<div class=\"");
		s = Helps.stripBeginEnd(s, null);
		job.setValue("html_desc", s);
		s = Helps.getSubstring(content, "<ul itemprop=\"description\"", "</ul>");
		s = Helps.stripBeginEnd(s, null);
		job.setValue("html_desc", s);
		s = Helps.getSubstring(content, "<p itemprop=\"description\"", "</p>");
		s = Helps.stripBeginEnd(s, null);
		job.setValue("html_desc", s);
		
		s = Helps.getSubstring(content, "class=\"aboutCompany\"", "<div class=\"jd");
		s = Helps.stripBeginEnd(s, null);
		// The company section is added to the description rather than replacing it.
		job.addValue("html_desc", s);

		// split the location into loc1, loc2, ...
		String location = job.getValue("location");
		// "Dubai, UAE" gives loc1 "Dubai" and loc2 "UAE", which the map enrichment then reads.
		if(location != null && !location.isEmpty()){
			int count = 0;
			String[] listStr = location.split(",");
			for(String sst : listStr){
				count++;
				job.setValue("loc" + count, sst.trim());
			}
		}
		Maps.getInstance().enrichMapDataWithLocList(job);

		return job;
	}

	private String getPostParams(Map<String, String> map){
		StringBuilder builder = new StringBuilder();
		
		// HashMap order is not fixed, so the order of the pairs in the posted body can vary.
		for(String key : mapKeys.keySet()){
			String s = map.get(key);
			if(s == null){
				s = "";
			}
			// Drops the last three characters, e.g. "50000" becomes "50".
			if(key.equals("salary") && s.length() > 3){	// remove ',000'
				s = s.substring(0, s.length() - 3);
			}
			// relevance and date are only mapping entries and are not sent as fields.
			if(s != null && !key.equals("relevance") && !key.equals("date")){
				if(builder.length() > 0){
					builder.append("&");
				}
				builder.append(mapKeys.get(key)).append("=").append(s);
			}
		}
		return builder.toString();
	}
	
	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}

	@Override
	public boolean isPassed(){
		// True when the app language is Arabic or the country is "in", "ph" or "ir".
		return "ar".equals(Helps.language) || "in".equals(Helps.country)
				|| "ph".equals(Helps.country) || "ir".equals(Helps.country);
	}

   private String getCleanValue(String text, String startTag, String endTag){
	   // Cleans an extracted fragment: tightens " ;", removes entities, strips tags, trims, and
	   // returns null when it reads "Not Disclosed".
	   String result = Helps.getSubstring(text, startTag, endTag);
	   if(result != null){
		   result = result.replace(" ;", ";");
	   }
	   if(result != null){
		   result = Helps.stripHtmlEntities(result);
	   }
	   if(result != null){
		   result = Helps.stripAllHtml(result);
	   }
	   if(result != null){
		   result = result.trim();
	   }
	   return result != null && result.contains("Not Disclosed")?null:result;
   }
}
