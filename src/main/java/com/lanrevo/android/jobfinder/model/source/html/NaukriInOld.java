/*
 * Searches Naukri India by scraping its HTML result pages into Job objects, following the same
 * flow as the Gulf source with different markers. readResponse builds a slug URL, posts the fixed
 * and mapped form fields, reads the total from the result counter, and splits the listing block
 * into tuple chunks for addInfoToJob. That method fills link, title, company, location,
 * experience, salary, age, skills as tags, and a description taken from the "more desc" spans.
 * loadAdditive fetches the detail page without its query string to add an image, salary,
 * experience, age, a fuller description and numbered location parts.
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

public class NaukriInOld extends Source {
	
	/**
	 * Generic search keys mapped to this site's form field names; unlike the Gulf source it also
	 * carries a maximum salary.
	 */
	private static final Map<String, String> mapKeys = new HashMap<String, String>();
	static{
		mapKeys.put("query",		"qp");
		mapKeys.put("location",		"ql");
		mapKeys.put("experience",	"qe");
		mapKeys.put("salary",		"qm");
		mapKeys.put("salaryMax",	"qx");
		mapKeys.put("orderby",		"qs");
		mapKeys.put("date",			"f");
		mapKeys.put("relevance",	"r");
	}
	
	public NaukriInOld(){
		urlSearch =		"https://www.naukri.com/";
		logoid 			= R.drawable.logo_naukri_in;
		flagid			= R.drawable.flag_in;
		homeCountry		= "in";
		name			= "Naukri India";
		priority		= 3;
		zoom			= 8;
		origPageResults = 50;
		// Only five jobs per page are shown out of the 50 the site returns per page.
		showPageResults	= 5;
		host			= "https://www.naukri.com/";
		testLocation 	= "Mumbai";
	}
	
	@Override
	protected String buildRequestUrl(Map<String, String> map, String charset){
		StringBuilder builder = new StringBuilder(urlSearch);
		// Unlike the Gulf source, the given charset is used for encoding.
		String s = Helps.getEncodedString(map.get("query"), charset);
		if(s != null){
			builder.append(s.trim().replace(" ", "-")
					.toLowerCase(Locale.ENGLISH));
		}
		builder.append("-jobs");
		s = Helps.getEncodedString(map.get("location"), charset);
		if(s != null && !s.isEmpty()){
   			// Only the part before the first comma is used, e.g. "new delhi, india" gives
   			// "new-delhi".
   			s = s.toLowerCase(Locale.ENGLISH).replace("%2c", ",");
   			int indexLoc = s.indexOf(",");
   			if(indexLoc < 0){
   				indexLoc = s.indexOf(" ");
   			}
   			if(indexLoc > 0){
   				s = s.substring(0, indexLoc);
   			}
   			builder.append("-in-").append(s);
		}
		int page = getOrigPage(map.get("position"));
		if(page > 1){
			builder.append("-").append(page);
		}
		// The '+' replacement runs over the whole URL, so any '+' from encoding becomes a hyphen
		// in both the query and the location.
		return builder.toString().replace("+", "-");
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
		String s = Helps.getSubstring(content, "<span class=\"cnt\"", ">");
		int total = 0;
		if(s != null){
			// The total comes from the text between " of " and the next quote inside the counter
			// span's opening tag; commas and dots are removed before parsing.
			String temp = Helps.getSubstring(s, " of ", "\"");
			if(temp != null){
				try{
					total = Integer.parseInt(temp.replace(",", "").replace(".", ""));
				}catch(NumberFormatException e){}
			}
		}
		Response reponse = new Response(total);

		// The listings lie between the save button and the next "head" paragraph; without that
		// block there is no response.
		s = Helps.getSubstring(content, "name=\"save\" type=\"submit\"", "<p class=\"head");
		if(s == null){
			return null;
		}
		String[] list = s.split("<div type=\"tuple");
		for(String element : list){
			Job job = buildJob(element);
			if(job != null){
				reponse.addItem(job);
			}
		}
		// The parsed count is used as the total only when the page gave none.
		if(total == 0){
			reponse.setTotalItems(reponse.getItemlist().size());
		}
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
		String linkTag = Helps.getSubstring(text, "<a id=", ">");
		String title = Helps.getSubstring(text, " title=\"", "\"");
		
		if(linkTag == null || title == null){
			return job;
		}
		if(job == null){
			job = new Job();
		}
		// The href is read from the anchor's opening tag only, so other links in the chunk are not
		// picked up.
		String s = Helps.getSubstring(linkTag, "href=\"", "\"");
		// relative links get the host prepended
		if(s != null && !s.startsWith("http")){
			s = host + s;
		}
		job.setValue("detail_url",		s);
		job.setValue("original_url",	s);

		job.setValue("title",			title);
		job.setValue("overview",		title);
		job.setValue("html_desc",		title);

		String temp = Helps.getSubstring(text, "<div class=\"banner\">", "</div>");
		if(temp != null){
			// A banner's image alt text and source give a company and logo, but a later "org"
			// match takes the place of the company.
			job.setValue("company",			Helps.getSubstring(text, "alt=\"","\""));
			job.setValue("thumbnail",		Helps.getSubstring(text, "src=\"", "\""));
		}
		
		s = getCleanValue(text, " class=\"org\"", "<");
		job.setValue("company",			s);
		
		s = getCleanValue(text, " class=\"loc", "</span>");
		job.setValue("location",		s);
		
		s = getCleanValue(text, " class=\"exp", "</span>");
		// A "0-0" range is treated as no requirement and is not stored.
		if(s != null && !s.isEmpty() && !s.startsWith("0-0")){
			job.setValue("experience",		"experience " + s);
		}

		s = getCleanValue(text, " class=\"salary", "<div");
		job.setValue("salary",			s);
		
		s = getCleanValue(text, " class=\"date", "</span>");
		job.setValue("age", 			s);

		s = getCleanValue(text, " class=\"desc", "</span>");
		job.setValue("overview", 		s);

		s = getCleanValue(text, " class=\"skill", "</span>");
		if(s != null){
			// "Java, SQL..." becomes "[Java] [SQL]": the ellipsis is removed and each ", " splits
			// two bracketed tags.
			s = "[" + s.replace("...", "").replace(", ", "] [") + "]";
			job.setValue("tags", 		s);
		}

		// Each chunk, including the text before the first marker, is tried; the last usable span
		// sets overview and html_desc.
		String[] list = text.split("class=\"more desc\"");
		for(String ss : list){
			s = Helps.getSubstring(ss, "<span", "</span>");
			if(s != null && !s.contains("\"skill\"")){
				// Drops the rest of the opening span tag, keeping only its content.
				int index = s.indexOf(">");
				if(index >= 0){
					s = s.substring(index + 1);
				}
				String stripped = Helps.stripAllHtml(s);
				if(stripped == null || stripped.isEmpty()){
					continue;
				}
				s = s.replace("this.onerror=null;\">", "");

				s = s.replace("&amp;amp;", "&");
				// Semicolon-separated items get a line break in the HTML description; commas gain
				// a space and one pass collapses double spaces.
				s = s.replace(";", "; <br>");
				s = s.replace(",", ", ").replace("  ", " ");
				
				job.setValue("overview", 		Helps.stripAllHtml(s));
				job.setValue("html_desc", 		s);
			}
		}
		return job;
	}
	
	@Override
	public Job loadAdditive(Job job){
		String url = job.getValue("detail_url");
		if(url == null){
			return job;
		}
		// drop the query part of the detail url
		int indexDot = url.lastIndexOf("?");
		// A '?' at position 0 is not cut, since that would leave an empty URL.
		if(indexDot > 0){
			url = url.substring(0, indexDot);
		}
		String content = UrlContent.getInstance().readContent(url);
		if(content == null){
			return job;
		}
		
		// Runs first, so the page values read below take its place for the same keys.
		addFromJobPosting(job, content);
		url = Helps.getSubstring(content, "<meta property=\"twitter:image\" content=\"", "\"");
		// An image pointing to the site's own logo is not kept; the og:image tag is the fallback.
		if(url == null || url.contains("naukriLogo")){
			url = Helps.getSubstring(content, "<meta property=\"og:image\" content=\"", "\"");
		}
		if(url != null && !url.contains("naukriLogo")){
			job.setValue("image", url);
		}
		
		String s = getCleanValue(content, "class=\"expIc fl\"", "</span>");
		job.setValue("experience", s);
		s = getCleanValue(content, "<span class=\"sal \"", "</span>");
		job.setValue("salary", s);
		// When both salary markers match, the baseSalary one wins because it is written last.
		s = getCleanValue(content, "itemprop=\"baseSalary\">", "</span>");
		job.setValue("salary", s);

		s = getCleanValue(content, "class=\"postIc fl\"", "</span>");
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
		job.addValue("html_desc", s);

		// split the location into loc1, loc2, ...
		String ss = job.getValue("location");
		if(ss != null && !ss.isEmpty()){
			int count = 0;
			String[] listStr = ss.split(",");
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
		// A fixed prefix starts the body, so the builder is never empty and each mapped pair gets
		// a leading "&"; "qs" appears twice, once here and once from orderby.
		builder.append("id=&xz=33_0_0&qs=r&qctcFil=1");
		for(String key : mapKeys.keySet()){
			String s = map.get(key);
			if(s == null){
				s = "";
			}
			if(key.equals("salary") && s.length() > 3){	// remove ',000'
				s = s.substring(0, s.length() - 3);
			}
			// Missing values are still sent as empty fields, e.g. "qx=".
			if(!key.equals("relevance") && !key.equals("date")){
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
	
   private String getCleanValue(String text, String startTag, String endTag){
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
	   // Disclosure placeholders in either capitalization become null, so no value is stored.
	   return result != null && (result.contains("Not Disclosed") || result.contains("Not disclosed"))
			   ?null:result;
   }

}
