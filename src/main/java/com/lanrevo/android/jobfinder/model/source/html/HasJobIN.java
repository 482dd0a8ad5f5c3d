/*
 * Scrapes an Indian job board that serves results in pages chained by a load-more URL.
 * readResponse follows that chain until the site reports no more pages, parses every list item
 * through addInfoToJob, sets the total to the number collected and filters to the requested slice.
 * loadAdditive reads the itemprop fields from a job's own page and geocodes its locations. mapKeys
 * maps query, location and the employment filter with its type values.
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
import java.util.Map;

public class HasJobIN extends Source
{
	/**
	 * employment is sent as parameter t; the type entries give the values for it.
	 */
	private static final Map<String, String> mapKeys = new HashMap<>();

	static
	{
		mapKeys.put("query", "q");
		mapKeys.put("location", "l");
		
		mapKeys.put("employment", "t");
		mapKeys.put("fulltime", "fulltime");
		mapKeys.put("contract", "contract");
		mapKeys.put("internship", "intern");
		mapKeys.put("freelance", "freelance");
		mapKeys.put("volunteer", "volunteer");
		mapKeys.put("partner", "partner");
		
	}

	public HasJobIN()
	{
		super();
		urlSearch = "https://hasjob.co/";

		logoid = R.drawable.logo_hasjob_in;
		flagid = R.drawable.flag_in;
		homeCountry = "in";
		name = "Hasjob IN";
		// Set high because readResponse collects every page in a single call.
		origPageResults = 1000;
		priority = 3;
		zoom = 8;
		host = "https://hasjob.co";
		
		
		testLocation = "Bangalore";
	}



	@Override
	public Response readResponse(final Map<String, String> map) {
		// location paramater must be lowercase
		String location = map.get("location");
		if (location != null) {
			map.put("location", location.toLowerCase());
		}

		String url = buildRequestUrl(map, "UTF-8");
		String html = UrlContent.getInstance().readContent(url);
		

		
		// Starts at 0 and gets the real count only after all pages are read.
		Response resp = new Response(0);
		// read all pages by following the "load more" URL
		while (html != null && !html.isEmpty()) {
			// A page without the list ends paging but keeps the jobs already collected.
			String jobsHtml = Helps.getSubstring(html, "<ul id=\"stickie-area\"", "</ul>");
			if (jobsHtml == null) {
				break;
			}
			String[] jobsArr = jobsHtml.split("</li>");
			for (String jobInfo : jobsArr) {
				Job job = addInfoToJob(jobInfo);
				if (job != null) {
					resp.addItem(job);
				}
			}
			
			String loadMore = Helps.getSubstring(html, "var loadmore =", ";");
			// loadmore containing false stops paging; otherwise a next URL is required, and a
			// missing or empty one also stops.
			if (loadMore != null && loadMore.contains("false")) {
				break; // no more pages 
			}
			
			String furl = Helps.getSubstring(html, "var loadmoreURL = \"", "\"");
			if (furl == null || furl.isEmpty()) {
				html = null;
				break; // no more pages 
			}
			
			url = host +furl; // furl starts with "/"
			// Each round is a further network call; a null or empty result ends the loop through
			// its condition.
			html = UrlContent.getInstance().readContent(url);
		}
		
		// The total is the number parsed across all pages, e.g. pages with 20, 20 and 7 items give
		// 47.
		resp.setTotalItems(resp.getItemlist().size());
		
		resp = resp.filter(getStart(map.get("position")), showPageResults);
		return resp;
	}

	/**
	 * data-href takes precedence with href as the fallback; a fragment needs both a link and a
	 * headline, otherwise null. The title fills title, overview and html_desc until loadAdditive
	 * replaces them.
	 */
	private Job addInfoToJob(final String html)
	{
		String url = Helps.getSubstring(html, " data-href=\"", "\"");
		if (url == null) {
			url = Helps.getSubstring(html, " href=\"", "\"");
		}
		
		String title = Helps.getSubstring(html, "\"headline\">", "<");
		
		
		if (url != null && title != null)
		{
			final Job job = new Job();
			if (url != null) {
				if(!url.startsWith("http")){
					url = host + url;
				}
				job.setValue("detail_url", url);
				job.setValue("original_url", url);
			}
			job.setValue("title", title);
			job.setValue("overview", title);
			job.setValue("html_desc", title);
			
			job.setValue("company", Helps.getSubstring(html, "company-name\">", "<"));
			
			// age
			job.setValue("age", Helps.getSubstring(html, "top-right\">", "<"));
			
			String location = Helps.getSubstring(html, "top-left\">", "<");
			if (location != null) {
				job.setValue("location", location);
				// Every comma part except the exact untrimmed word Anywhere becomes loc1, loc2, …,
				// with ", IN" added when India is absent, e.g. "Anywhere, Pune" skips the first
				// and stores "Pune, IN" as loc1.
				String[] locations = location.split(",");
				int i = 0;
				for (String loc : locations) {
					if (!"Anywhere".equals(loc)) {
						if (!loc.contains("India")) {
							loc = loc.trim() + ", IN";
						}
						
						i ++;
						job.setValue("loc"+i, loc.trim());
					}
				}
			}
			return job;
		}
		return null;
	}

	@Override
	public Job loadAdditive(Job job)
	{
		
		String furl = job.getValue("detail_url"); 
		if ( furl != null)
		{
			String fhtml = UrlContent.getInstance().readContent(furl);
			if (fhtml != null)
			{
				// All detail fields come from the block between the itemscope div and the
				// apply-info marker; without it the job keeps its list values and is not geocoded.
				String scriptItems = Helps.getSubstring(fhtml, "<div itemscope", "id=\"apply-info\"");
				if(scriptItems != null){

					job.setValue("salary", Helps.stripAllHtml(Helps.getSubstring(scriptItems, "<span class=\"sal \"", "</span>")));
					job.setValue("age", Helps.stripAllHtml( Helps.getSubstring(scriptItems, " itemprop=\"datePosted\"", "</time>")));
					job.setValue("age_max", Helps.stripAllHtml( Helps.getSubstring(scriptItems, " itemprop=\"validThrough\"", "</time>"))); // up to...
					
					job.setValue("company", Helps.stripAllHtml( Helps.getSubstring(scriptItems, " itemprop=\"hiringOrganization\"", "</")));
					job.setValue("location", Helps.stripAllHtml( Helps.getSubstring(scriptItems, " itemprop=\"jobLocation\"", "</span></span>")));
					job.setValue("employment", Helps.stripAllHtml( Helps.getSubstring(scriptItems, " itemprop=\"employmentType\"", "<")));
					job.setValue("tags", Helps.stripAllHtml( Helps.getSubstring(scriptItems, " itemprop=\"occupationalCategory\"", "<")));
					
					String html_desc = Helps.getSubstring(scriptItems, "jobdescription\">", "</div>");
					job.setValue("overview", Helps.stripAllHtml(html_desc));
					job.setValue("html_desc", html_desc);
					
					String jobImage = Helps.getSubstring(scriptItems, "<meta property=\"twitter:image\" content=\"", "\"");
					// Falls back to og:image when the twitter image is absent or contains the logo
					// marker tested here; an image containing that marker is never stored.
					if (jobImage == null || jobImage.contains("naukriLogo")) {
						jobImage = Helps.getSubstring(scriptItems, "<meta property=\"og:image\" content=\"", "\"");
					}
					if (jobImage != null && !jobImage.contains("naukriLogo")) {
						job.setValue("image", jobImage);
					}

					// Runs only when the detail block was found, after location has been refreshed
					// from the page.
					Maps.getInstance().enrichMapDataWithLocList(job);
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



}
