/*
 * Scrapes a job board's HTML search results into Job objects for three country variants, each a
 * preconfigured instance in a static list. readResponse builds a URL with a page number and
 * downloads the page. It then reads the total count, cuts out the project list and splits it into
 * cards for addInfoToJob, and narrows the Response to the shown slice. loadAdditive later fetches
 * a job's detail page to replace the description, add an apply link and geocode locations. mapKeys
 * turns the app's generic parameter names into this site's query parameters and sort values.
 */
package com.lanrevo.android.jobfinder.model.source.html;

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

public class FreelancermapOld extends Source
{
	/**
	 * Country-specific instances returned as-is by getSourceList; filled once by the static block
	 * below.
	 */
	private static final List<Source> listSources = new ArrayList<>();
	/**
	 * Generic key to site parameter; the date and relevance entries hold values rather than
	 * parameter names.
	 */
	private static final Map<String, String> mapKeys = new HashMap<>();

	static
	{
		// Each entry fixes the domain suffix, the numeric id placed into sCou[0] of the search
		// URL, and a sample city kept in testLocation.
		listSources.add(new FreelancermapOld(R.drawable.flag_de, "de", 1, "Berlin"));
		listSources.add(new FreelancermapOld(R.drawable.flag_at, "at", 2, "Wien"));
		listSources.add(new FreelancermapOld(R.drawable.flag_ch, "ch", 3, "Z\u00fcrich"));
	}

	static
	{
		mapKeys.put("query", "newQuery");
		mapKeys.put("location", "pqort");
		mapKeys.put("orderby", "pq_sorttype");
		mapKeys.put("date", "1");
		mapKeys.put("relevance", "2");
	}

	/**
	 * Defaults shared by every country variant; a fetched page holds up to 25 results, which
	 * readResponse then filters down to showPageResults items.
	 */
	public FreelancermapOld()
	{
		logoid = R.drawable.logo_freelancermap;
		group = "Freelancermap";
		priority = 3;
		zoom = 8;
		origPageResults = 25;
		showPageResults = 5;
	}

	/**
	 * this() runs first so the shared defaults exist before the country URL, flag, name and host
	 * are set; relative links are later appended directly to host.
	 */
	protected FreelancermapOld(int flagid,  String countryLetters, int countryId,  String testLocation)
	{
		this();
		this.urlSearch = "https://www.freelancermap." + countryLetters + "/index.php?module=projekt&func=suchergebnisse&profisuche=1&area=newpb&pq_vertragsart[contract_type.on_site]=CONTRACT&pq_vertragsart[contract_type.remote]=REMOTE&sCou[0]=" + countryId;
		this.flagid = flagid;
		this.homeCountry = countryLetters;
		this.name = "Freelancermap " + countryLetters;
		this.testLocation = testLocation;
		this.host = "https://www.freelancermap." + countryLetters;
	}

	@Override
	protected String buildRequestUrl( Map<String, String> map,  String charSet)
	{
		// Adds the site's page parameter after the generic query built by Source; the page is
		// derived from the item position, not passed as a page count.
		String url = super.buildRequestUrl(map, charSet) + "&pagenr=" + getOrigPage(map.get("position"));
		return url;
	}
	
	@Override
	public Response readResponse(final Map<String, String> map)
	{
		String url = buildRequestUrl(map, "UTF-8");
		// reading the HTML page from URL
		String html = UrlContent.getInstance().readContent(url);
		if (html == null)
		{
			return null;
		}
		
		int jobsFound = 0;
		// The total is the text after class='result' up to the next tag, cut at the first space
		// with both separators removed, e.g. "1.234 results" gives "1.234" and then 1234.
		String jobsFoundString = Helps.stripAllHtml(Helps.getSubstring(html, " class='result'>", "<"));
		if(jobsFoundString != null){
			int pos = jobsFoundString.indexOf(" "); 
			String number = pos > 0 ? jobsFoundString.substring(0, pos) : jobsFoundString;
			try {
				jobsFound = Integer.parseInt(number.replace(",", "").replace(".", "").trim());
			} catch (NumberFormatException nfe) {
				// An unparsable count aborts the whole read with null rather than continuing with
				// zero.
				return null;
			}
		}
		Response resp = new Response(jobsFound);

		// Parsing is limited to the region before the paginator; a page without it yields null,
		// like a failed download.
		html = Helps.getSubstring(html, "project-list\">", "<div class='paginator'>");
		if (html == null)
		{
			return null;
		}
		
		// Element 0 holds the text before the first card; it only becomes a job if it contains an
		// href.
		String[] jobsArr = html.split("project-card");
		
		for (String jobInfo : jobsArr)
		{
			Job job = buildJob(jobInfo);
			if (job != null)
			{
				resp.addItem(job);
			}
		}
		if (jobsFound == 0){ // total jobs is not defined in the beginning, we use length of Job's list 
			resp.setTotalItems(resp.getItemlist().size());
		}
		
		// Keeps showPageResults items starting at the offset derived from the requested position.
		resp = resp.filter(getStart(map.get("position")), showPageResults);
		return resp;
	}

	private Job buildJob(final String html)
	{
		return addInfoToJob(null, html);
	}
	/**
	 * Returns null when the fragment has no href, so split remnants are dropped; whitespace is
	 * collapsed first so the markers below match across line breaks.
	 */
	private Job addInfoToJob(Job job, String html)
	{
		if (html == null)
		{
			return job;
		}
		
		String cleanHtml = cleanString(html);
		
		// A missing fragment yields no job; fragments without a link are rejected below.
		if (cleanHtml == null)
		{
			return null;
		}

		String url = Helps.getSubstring(cleanHtml, "href=\"", "\"");
		if(url == null)
		{
			return null;	
		}
		
		
		if(job == null){
			job = new Job();
		}

		if(!url.startsWith("http")){
			url = host + url;
		} 

		job.setValue("detail_url", url);
		job.setValue("original_url", url);
			
		job.setValue("title", Helps.stripHtmlEntities(Helps.getSubstring(cleanHtml, "title\">", "</a>")) );
		
		// Age
		String age = Helps.getSubstring(cleanHtml, "eingetragen am: ", "<");
		job.setValue("age", cleanString(age));
		
		// country-flag
		job.setValue("country", Helps.stripAllHtml(Helps.getSubstring(cleanHtml, "iso_flags/", "\\.gif")));
		
		// Reading up to the quote covers both .gif and .png flags, e.g. "iso_flags/de.png" gives
		// "de", replacing the value set just above.
		String countryWithSuffix = Helps.getSubstring(cleanHtml, "iso_flags/", "\"");
		if(countryWithSuffix != null){
			String country = countryWithSuffix.replace(".gif", "").replace(".png", "");
			job.setValue("country", country );
		}
	
		String location = Helps.getSubstring(cleanHtml, "project-location\">", "</div>");
		job.setValue("location", Helps.stripAllHtml(location) );
		
		String tags = Helps.getSubstring(cleanHtml, "keywords-container", "</div>");
		if(tags != null){
			String tagSubstring = Helps.getSubstring(tags, ">", "javascript:void");
			if (tagSubstring != null) {
				tags = tagSubstring;
			}
			// Each link gets a comma before its closing tag, so "<a>Java</a> <a>SQL</a>" strips to
			// "Java,SQL," and then becomes "[Java] [SQL] [".
			tags = cleanString(tags.replace("</a>", ",</a>").replace(" <", "<"));
			
			tags = "[" + Helps.stripAllHtml(tags).replace(",", "] [") ;
			// Cuts the dangling "[" left by the final comma, e.g. "[Java] [SQL] [" becomes "[Java]
			// [SQL] ".
			int lastTag = tags.lastIndexOf("[");
			if(lastTag > 0){
				tags = tags.substring(0, lastTag);
			}
			job.setValue("tags", tags );

		}
		
		String company = Helps.getSubstring(cleanHtml, "class=\"company\">", "<");
		job.setValue("company", Helps.stripAllHtml(company) );
		
		String description = Helps.getSubstring(cleanHtml," class=\"description", "</div>");
		if (description != null)
		{
			description = description.replace("&#13-", "-");
			description = cleanString(description);
			
			// overview gets plain text while html_desc keeps markup; loadAdditive overwrites
			// html_desc from the detail page.
			job.setValue("overview", Helps.stripAllHtml(description));
			job.setValue("html_desc", description);
		}
		return job;
	}

	/**
	 * If the detail download fails, html_desc and apply keep their list values, but location
	 * geocoding still runs.
	 */
	@Override
	public Job loadAdditive(Job job)
	{
		
		String furl = job.getValue("detail_url"); 
		if ( furl != null)
		{
			String fhtml = UrlContent.getInstance().readContent(furl);
			if (fhtml != null)
			{
				String htmlDesc = Helps.getSubstring(fhtml, "itemprop=\"description\">", "</div>");
				job.setValue("html_desc", htmlDesc);
				
				job.setValue("apply", furl + "#contact_block");
			}
			
			
			String location = job.getValue("location");
			if (location != null && !location.isEmpty())
			{
				String[] locations = location.split(",");
				// Under three comma parts is geocoded as one place with the country hint; three or
				// more are stored as loc1, loc2, … first, e.g. "Berlin, Hamburg, Köln" gives loc1
				// to loc3.
				if (locations.length < 3) {
					Maps.getInstance().enrichMapDataWithOneLoc(job, job.getValue("country"));
					
				} else {
					
					int i = 0;
					for (String loc : locations) {
						i ++;
						job.setValue("loc"+i, loc.trim());
					}
					Maps.getInstance().enrichMapDataWithLocList(job, job.getValue("country"));
				}
			}

			
		}
		
		
		return job;
	}

	@Override
	public Map<String, String> getKeysMap()
	{
		return mapKeys;
	}
	
	public static List<Source> getSourceList()
	{
		return listSources;
	}
	
	/**
	 * The double-space replacement repeats because one pass only halves a run, e.g. four spaces
	 * become two, then one.
	 */
	private static String cleanString(String str) {
		if(str == null){
			return null;
		}

		String newStr = str.replace("\n", " ");
		newStr = newStr.replace("&dash;", "");
		
	    while(newStr.contains("  ")){
	    	newStr = newStr.replace("  ", " ");
	    }

	    return newStr;
	}
}
