/*
 * Searches Naukri Gulf by building a keyword-and-city URL, posting search parameters to it and
 * cutting job entries out of the returned HTML. buildRequestUrl makes the URL and getPostParams
 * the form body from mapKeys. readResponse reads the total and splits the listing into article
 * blocks that addInfoToJob turns into jobs, using getCleanValue for most text fields. loadAdditive
 * later takes the description from a detail page and splits the location into numbered fields for
 * the map.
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

public class NaukriGulf extends Source {
	/**
	 * getPostParams walks every key here, so a key added to this map is also sent in the POST body
	 * unless excluded there.
	 */
	private static final Map<String, String> mapKeys = new HashMap<String,String>();
	static {
		// query and location are also part of the URL, see buildRequestUrl()
		mapKeys.put("query"         , "qp");
		mapKeys.put("location"      , "ql");
		
		mapKeys.put("experience"    , "qe");
		mapKeys.put("salary"        , "qm"); // minimum salary 
		mapKeys.put("salaryMax"     , "qx"); // maximum salary  
		
		mapKeys.put("orderby"       , "qs");
		mapKeys.put("date"          , "f");

		mapKeys.put("relevance"     , "r");
	}
	
	public NaukriGulf() {
		  urlSearch = "https://www.naukrigulf.com/";
		  logoid = R.drawable.logo_naukri_gulf;
		  homeCountry = "sa";
		  name = "Naukri Gulf";
		  priority = 3;
		  zoom = 8;
		  origPageResults = 25;
		  showPageResults = 5;
		  host = "https:/www.naukrigulf.com/";
		  testLocation = "Abu Dhabi";
		  testQuery = "Engineer";
	}
	
	@Override
	protected String buildRequestUrl(Map<String, String> params, String encoding){
		
		StringBuilder sb = new StringBuilder(urlSearch); 
		
		// The query becomes a lower-case hyphenated slug; the -jobs suffix is appended even with
		// no query.
		String value = Helps.getEncodedString(params.get("query"), encoding);
		if (value != null){
			sb.append(value.trim().replace(" ", "-").toLowerCase(Locale.ENGLISH));
		}  // https://www.naukrigulf.com/design-jobs
		
		sb.append("-jobs");
		
		value = Helps.getEncodedString(params.get("location"), encoding);
		if (value != null && !value.isEmpty()){
			value = value.toLowerCase(Locale.ENGLISH).replace("%2c", ",");
			// Lower-casing first lets an encoded comma be turned back into ',' before the search;
			// with no comma, the cut falls at the first space.
			int pos = value.indexOf(",");
			// Only the part before the first comma is used, e.g. "abu dhabi, uae" gives
			// "abu-dhabi"; a value starting with a comma is kept whole.
			if (pos < 0) pos = value.indexOf(" ");
			if (pos > 0) value = value.substring(0, pos);
			sb.append("-in-").append(value);
		}  // https://www.naukrigulf.com/design-jobs-in-abu-dhabi
		
		int page = this.getOrigPage(params.get("position"));
		if (page > 1){
			sb.append("-").append(page);
		}
		
		// Any '+' left in the URL becomes '-', keeping the slug hyphenated.
		value = sb.toString().replace("+", "-");
		
		return value;
	}
	
	@Override
	public Response readResponse(Map<String, String> params){
		
		int start = getStart(params.get("position"));
		String urlString = buildRequestUrl(params, "UTF-8");
				
		String resultString =   UrlContent.getInstance().readContentFromPostUrl(urlString,
				getPostParams(params),
				null);

		if(resultString == null) return null;
		
		// The total is the jobsFound title up to the first space, with commas and dots removed,
		// e.g. "1,250 Jobs" gives 1250; non-numeric text leaves 0.
		String tmpFilterString = Helps.getSubstring(resultString, "<span class=\"jobsFound\" title=\"", " ");
		int total = 0; // totalItems
		if(tmpFilterString != null){
			try {
				total = Integer.parseInt(tmpFilterString.replace(",", "").replace(".", ""));
			} catch (NumberFormatException e) {
				total = 0;
			}
		}
		Response response = new Response(total);	

		tmpFilterString = Helps.getSubstring( resultString, 
				"<ol id=\"srchListing\">", "</ol>");
		if (tmpFilterString == null){
			return null;
		}
		// Pieces lacking a link or jhead title yield null and are skipped.
		String[] s = tmpFilterString.split("<article");
		Job newJ;
		for (String string : s) {
			newJ = buildJob(string);
			if(newJ != null) response.addItem(newJ);
		}

		if (total == 0){ // fill totalItems
			response.setTotalItems(response.getItemlist().size());
		}

		return response.filter(start, showPageResults);
	}
	
	private Job buildJob(String filterString){
		return addInfoToJob(null, filterString);
	}
	
	private Job addInfoToJob(Job job, String filterString){
		if (filterString == null) return job;

		//link
		String s  = Helps.getSubstring( filterString, "<a href=\"", "\"");
		
						
		// title
		String s2 = Helps.getSubstring( filterString, "class=\"jhead\">", "</h");
		
		
		if (s == null || s2 == null) {// Skip no link, no job
			return job;
		}
		if (job == null) job = new Job();
		job.setValue ("detail_url", s);
		job.setValue ("original_url", s);
		
		s2 =  Helps.stripAllHtml(s2);
				
		job.setValue ("title", s2);
		job.setValue ("overview", s2);
		job.setValue ("html_desc", s2);  // description for the details page until a better one is found

		//company
		s = Helps.getSubstring(filterString, "class=\"cName\"", "</span>");		
		job.setValue ("company", Helps.stripAllHtml(s));

		//thumb
		s = Helps.getSubstring(filterString, "imgUrl=\"", "\"");
		job.setValue ("thumbnail", s);
		
		//location
		String tmp = getCleanValue(filterString, " class=\"location\"", "</span>");
		if (tmp != null){
			// Spaces before commas are removed, e.g. "Dubai , UAE" gives "Dubai, UAE".
			tmp = tmp.replace(" ,",",");
			job.setValue ("location", tmp);
		}
		
		// When present, the keyword list replaces the title as overview and html_desc; literal
		// backslash-t sequences and semicolons become line breaks, and commas get a following
		// space.
		tmp =  getCleanValue(filterString, " class=\"keyword\"", "</span>");
		if(tmp != null ){
			tmp = tmp.replace("\\t", "\n<br>");
			tmp = tmp.replace(";", "; <br>");
			tmp = tmp.replace(",", ", ");
			tmp = tmp.replace("  ", " ");
			job.setValue ("overview", Helps.stripAllHtml(tmp));
			job.setValue ("html_desc", tmp);

		}
		
		//experience
		tmp =  getCleanValue(filterString, " class=\"locExp", "</span>");
		// Empty values or values starting with 0-0 are skipped; "2-5 Years" becomes "experience
		// 2-5 Years".
		if(tmp != null && !tmp.isEmpty() && !tmp.startsWith("0-0")){
			job.setValue ("experience", "experience " + tmp);
		}
		//salary
		job.setValue ("salary", getCleanValue(filterString, " class=\"salary", "<div"));
	
		//age
		job.setValue ("age", getCleanValue(filterString, " class=\"postedOn\"", "</span>"));
	
		return job;
	}
	
	
	/**
	Loads the detail page, sets the description and splits the location into loc1, loc2, ...
	for the map locations.
	@return the same job
	*/
	@Override
	public Job loadAdditive(Job job){
		String url = job.getValue("detail_url");
		String content;
		String tmpString;
		
		if (url != null){
			content = UrlContent.getInstance().readContent(url);
			if(content != null){
				addFromJobPosting(job, content);
				
				tmpString = Helps.getSubstring(content, "<p class=\"cl\">", "</p>");
				job.setValue ("html_desc", tmpString);
				
				String loc = job.getValue("location");
				if (loc != null && !loc.isEmpty()){
					// The location splits at commas into loc1, loc2 and on, e.g. "Dubai, Abu
					// Dhabi" gives loc1 Dubai and loc2 Abu Dhabi; a token equal to "-" is skipped
					// without taking a number.
					String[] tokens = loc.split(",");
					int c = 0;
					for (String s : tokens){
						if(!"-".equals(s)){
							c++;
							job.setValue ("loc" + c, s.trim());
						}
					}
				}
				// add map locations from loc1, loc2...
				Maps.getInstance().enrichMapDataWithLocList(job);
			}
			
		}
		return job;
	}
	
		/**
		 * Builds the form body from a fixed prefix plus one key=value pair per mapKeys entry, in
		 * HashMap iteration order. Missing values are sent as empty and values are appended as
		 * given.
		 */
		private String getPostParams(Map<String, String> params){
		StringBuilder sb = new StringBuilder(  "id="
				+ "&xz=33_0_0"
				+ "&qs=r"
				+ "&qctcFil=1"
				);
		
		String value;
		for (String key : mapKeys.keySet()) {
			value = params.get(key);
			if(value == null) value = "";
			// For example, 15000 is sent as 15.
			if (key.equals("salary")
					&& value.length() > 3){ // the last three digits are dropped
				value = value.substring(0, value.length()-3) ;
			}
			
			// The relevance and date keys are never sent; since the prefix is never empty, every
			// pair is preceded by '&'.
			if(value != null 
					&& !key.equals("relevance")
					&& !key.equals("date")){ 
				sb.append(sb.length() > 0 ? "&" : "")
				.append(mapKeys.get(key)).append("=").append(value);
			}
		}
		return sb.toString();
	}

	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}
	
	/**
	Get and clean the value field up.
	@return the trimmed plain text, or null if missing or not disclosed
	*/
	private String getCleanValue(String filterString, String before, String after){
		// Cleaning runs in order: spaces before semicolons are dropped, entities and tags are
		// stripped, then the text is trimmed.
		String value =Helps.getSubstring(filterString, before, after);
		if (value != null){
			value = value.replace(" ;", ";");
		}
		if (value != null){
			value = Helps.stripHtmlEntities(value);
		}
		if (value != null){
			value = Helps.stripAllHtml(value);
		}
		if (value != null){
			value = value.trim();
		}
		// A Not Disclosed notice in either capitalization becomes null, so fields such as salary
		// get no value instead of the notice.
		if (value != null && 
				(value.contains("Not Disclosed")
				|| value.contains("Not disclosed"))
				){ 
			value = null;
		}
		
		return value;
	}

	
}
