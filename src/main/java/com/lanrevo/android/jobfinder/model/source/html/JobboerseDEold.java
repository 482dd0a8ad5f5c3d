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

/**
 * Source for Jobboerse.de
 */
public class JobboerseDEold extends Source {

	/**
	 * Maps the app's generic request keys and values to this site's query names and values;
	 * freelance, internship, volunteer and temporary map to whole "&moe=..." fragments rather than
	 * single values.
	 */
	private static final Map<String, String> mapKeys = new HashMap<String, String>();
	
	static {
    	mapKeys.put("query", "q");
    	mapKeys.put("location", "l");
    	mapKeys.put("radius", "d");
    	mapKeys.put("employment", "ws");
    	mapKeys.put("fulltime", "vollzeit");
    	mapKeys.put("parttime", "teilzeit");
    	mapKeys.put("freelance", "&moe=freiberuflich");
    	mapKeys.put("internship", "&moe=praktikum,student%2Fwerkstudent,promotionsstelle,diplomand");
    	mapKeys.put("volunteer", "&moe=volontariat");
    	mapKeys.put("temporary", "&moe=aushilfe");
    	mapKeys.put("orderby", "sort");
    	mapKeys.put("relevance", "rel");
    	mapKeys.put("date", "date");
    	mapKeys.put("distance", "dist");
	}

    public JobboerseDEold() {
		urlSearch = "https://www.jobbörse.de/jobsuche/ajax/";
		logoid = R.drawable.logo_jobboerse_de;
		flagid = R.drawable.flag_de;
		homeCountry = "de";
		name = "Jobbörse.de";
		priority = 3;
		zoom = 8;
		origPageResults = 12;
		host = "https://www.jobbörse.de";
		testLocation = "Frankfurt";
	}

	@Override
	protected String buildRequestUrl(Map<String, String> requestData, String encoding) {
		StringBuilder builder = new StringBuilder(super.buildRequestUrl(requestData, encoding));
        
        // add page
        int origPage = getOrigPage(requestData.get("position"));
        // The first page adds no page parameter, so page 1 is the bare query URL.
        if(origPage > 1){
        	builder.append("&page=").append(origPage);
        }
		
		return builder.toString();
	}

	@Override
	public Response readResponse(Map<String, String> requestData) {
		int start = getStart(requestData.get("position"));
		String request = buildRequestUrl(requestData, "UTF-8");
		String responseContent = UrlContent.getInstance().readContent(request);
		if (responseContent == null) return null;
		// The count follows "Jobbörse.de ergab " and ends at the next space; dots are thousands
		// separators, so "1.234" parses as 1234, and missing or unparsable text leaves total at 0.
		String strongTotal = Helps.getSubstring(responseContent, "Jobbörse.de ergab ", " ");
		int total = 0;
		if(strongTotal != null){
			try{
				total = Integer.parseInt(strongTotal.replace(".", ""));
			}catch(NumberFormatException e){}
		}
		Response response = new Response(total);

		// split by jobs				
		String listContent = Helps.getSubstring(responseContent, "<div id=\"article\"", "<div class=\"paging\"");
		if(listContent == null) return null;
		// Fragments without an href or title make buildJob return null and are skipped.
		String[] splittedList = listContent.split("<article");
		for (String jobContent : splittedList) {
			Job job = buildJob(jobContent);
			if (job != null) {
				response.addItem(job);				
			}
		}
		// Without a parsed total, the total becomes the number of jobs parsed from this page.
		if(total == 0) response.setTotalItems(response.getItemlist().size());

		// return
		return response.filter(start, showPageResults);
	}
	
	private Job buildJob(String fromContent) {
		// buildJob is the only caller and always passes null, so the creation branch always runs.
		return addInfoToJob(null, fromContent);
	}
	
	private Job addInfoToJob(Job job, String fromContent) {
		if (fromContent == null) return job;
		if (job == null) {
			// link as unique id
			String link = Helps.getSubstring(fromContent, "href=\"", "\"");
			if (link == null) return null;
			if (!link.startsWith("http")) link = host + link;
			
			// title
			String title = Helps.getSubstring(fromContent, "title=\"", "\"");
			if (title == null) return null;
						
			// build basic obj  and set values for mandatory keys
			job = new Job();
			job.setValue("title", title);
			job.setValue("overview", title);
			job.setValue("html_desc", title);
			job.setValue("detail_url", link);
			System.out.println("1 " + link);
			job.setValue("original_url", link);
		}
		
		// job description
		String jobDescription = Helps.getSubstring(fromContent, " class=\"jobPostHeader\">", "</span>");
		if(jobDescription != null){
			// The "weiterlesen" link text is cut out; overview gets the text without HTML while
			// html_desc keeps the markup.
			jobDescription = jobDescription.replace(">weiterlesen<", "").trim(); // repair
			job.setValue("overview", Helps.stripAllHtml(jobDescription));
			job.setValue("html_desc", jobDescription);
		}
		
		// details
		String details = Helps.getSubstring(fromContent, "<aside", "</aside>");
		if(details != null){
			// This company value is overwritten by the tracking block below whenever it splits
			// into four parts.
			job.setValue("company", Helps.getSubstring(details, " title=\"", "\""));
			job.setValue("image", Helps.getSubstring(details, "<img src=\"", "\""));
		}
		
		// location/tracking
		String loc = Helps.getSubstring(fromContent, ",'Pos:", "'");
		if(loc != null){
			// The tracking string is split on " + "; index 2 holds the company and index 3 the
			// location, so any count other than four parts leaves both unset.
			String[] values = loc.split(" \\+ ");
			if(values.length == 4){
				job.setValue("company", values[2]);
				job.setValue("location", values[3]);
				// A location of "Frankfurt, Hessen" gives loc1 "Frankfurt" and loc2 "Hessen".
				String[] locs = values[3].split(",");
				for(int i = 0; i < locs.length; i++){
					job.setValue("loc" + (i+1), locs[i].trim());
				}
			}
		}
		
		// apply
		String apply = Helps.getSubstring(fromContent, "'http", "'");
		if(apply != null){
			// The search marker consumes the leading "http", so it is put back.
			job.setValue("apply", "http" + apply);
		}

		// return
		return job;
	}

	@Override
	public Job loadAdditive(Job job) {
		// Map data is added before the page fetch, so a failed fetch still returns the job with
		// that data.
		Maps.getInstance().enrichMapDataWithLocList(job, "DE");

		// load job site
		String url = job.getValue("original_url");
		String responseContent = UrlContent.getInstance().readContent(url);
		if (responseContent == null) return job;
        
        //add additive info
        job.setValue("html_desc", Helps.getSubstring(responseContent, "<section>", "</section>"));
		
		// return
		return job;
	}

	@Override
	public Map<String, String> getKeysMap() {
		// Returns the shared static map itself, not a copy.
		return mapKeys;
	}

}
