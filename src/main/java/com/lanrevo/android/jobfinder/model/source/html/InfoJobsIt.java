/*
 * Adapts the Italian InfoJobs site to the shared Source search flow. readResponse builds a search
 * URL whose filter values sit in the fragment and posts form fields taken from mapKeys. It then
 * reads the hit count from the page heading and splits the offer list into entries, and
 * addInfoToJob turns each entry into a Job. loadAdditive later fetches a job's detail page and
 * runs the same addInfoToJob over it to fill in or replace fields. buildLocationMapAndList
 * supplies the region ids and names used as location_id.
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

public class InfoJobsIt extends Source {
	
	/**
	 * Maps the app's generic parameter keys to this site's field names or option codes; temporary
	 * and seasonal share code 16. The map is static, so all instances share it, and getKeysMap
	 * hands out this same map.
	 */
	private final static Map<String,String> mapKeys;
	static
	{
		mapKeys = new HashMap<String, String>();		
		mapKeys.put("query", 			"palabra");		// Searchstring
		mapKeys.put("location_id", 		"of_comunidad");

		mapKeys.put("experience", 		"f34");
		mapKeys.put("employment", 		"f7");
		mapKeys.put("fulltime", 		"12");
		mapKeys.put("temporary", 		"16");
		mapKeys.put("seasonal", 		"16");
		mapKeys.put("contract", 		"17");
		mapKeys.put("internship", 		"13");
		mapKeys.put("volunteer", 		"18");

		mapKeys.put("salary", 			"f8");
	}
	
	public InfoJobsIt() {
		urlSearch 		= "https://www.infojobs.it/jobsearch/search-results/list.xhtml";
		logoid 			= R.drawable.logo_infojobs;
		flagid 			= R.drawable.flag_it;
		homeCountry 	= "it";
		name 			= "InfoJobs IT";
		priority 		= 3;
		zoom 			= 8;
		origPageResults = 18;
		host			= "https://www.infojobs.it";
		testLocation	= "31";		// Lombardia
		
		searchFragmentLayouts		= searchFragmentSpinnerLayouts;
	}
	
	/** 
	 * Builds the search url. The search parameters are passed in the fragment:
	 *   #f1={pos}&item_showFilters=false&item_showExtraFilters=false&f2={pagesize}&f3={query}&f4=0&f5=&f7={employmenttype}&f8={salary}...&f34={experience}...
	 */
	@Override
	protected String buildRequestUrl(final Map<String, String> params, final String enc) {
		
		String buUrl;
		// Missing parameters become empty strings through getNormedValue. Only the query is
		// URL-encoded; employment, salary and experience go in trimmed but unencoded. f2 is always
		// origPageResults (18), and f1 comes from getOrigPage for the requested position.
		buUrl = urlSearch 
			+ "#f1=" + getOrigPage(params.get("position")) 
			+ "&item_showFilters=false&item_showExtraFilters=false&f2="
			+ origPageResults 
			+ "&f3=" + Helps.getEncodedString(getNormedValue(params, "query"), enc) 
			+ "&f4=0&f5=&f7=" + getNormedValue(params, "employment")
			
			// Salary
			+ "&f8=" + getNormedValue(params, "salary")
			+ "&f9=0&f10=0&f11=0&f12=&f13=true&f14=true&f15=22,10"
			+ "&f16=true&f17=&f18=&f19=0&f20=0&f21=4&f22=115&f23=-2147483648"
			+ "&f24=&f25=&f26=&f27=false&f28=&f29=1&f30=&f31=-2147483648&f32=-2147483648"

			// Experience
			+ "&f34=" + getNormedValue(params, "experience")
			
			+ "&item_vieneUrlExecutive=false&item_id_push=&ajax=true&scrollTop=true&formId=form_relaunch";

		return buUrl; 	
	}
	

	@Override
	public Response readResponse(Map<String, String> params) {
		// startpos is taken before the fetch because the final filter cuts the app's page out of
		// the site's 18-result page.
		int 		startpos 		= getStart(params.get("position"));
		String 		urlbuilt 		= buildRequestUrl(params, "UTF-8");
		UrlContent 	uc 				= UrlContent.getInstance();
		// The POST body comes from getPostParams, and a failed read yields null rather than an
		// empty Response.
		String 		htmlpage 		= uc.readContentFromPostUrl(urlbuilt, getPostParams(params), params);
		
		if (htmlpage == null) return null;
		int 		totalitems 		= 0;
		
		// The count is the heading text up to " offerte di" with tags stripped. Separators are
		// then removed, so "1.234" becomes 1234; any non-numeric text leaves totalitems at 0.
		String searchresults	= Helps.stripAllHtml(Helps.getSubstring(htmlpage, "<h1 id=\"ajax-h1\"", " offerte di"));
		
		if (searchresults != null){
			try {searchresults 	= searchresults.replace(",", "");
				searchresults 	= searchresults.replace(".", "");
				totalitems 		= Integer.parseInt(searchresults);
			} catch (NumberFormatException e) {
				totalitems 		= 0;
			}
		}
		
		Response re = new Response(totalitems);

		String serp = Helps.getSubstring(htmlpage, "id=\"offer-list\"", "<div class=\"pagination\"");			
		// Even when a count was read, the whole response is null if the offer-list section is
		// missing.
		if (serp == null) return null;
		// The piece before the first "<li itemscope" has no job-list-title, so buildJob returns
		// null for it and it is skipped.
		String[] entries = serp.split("<li itemscope");
		for (String entry : entries ){
			Job job = buildJob(entry);
			if (job != null)
				re.addItem(job);
		}		
		if (totalitems==0) 	re.setTotalItems(re.getItemlist().size());	// total not found in page: use the number of read items
		
		return re.filter(startpos, showPageResults);
	}
	
	/**
	 * Passing null selects the create mode of addInfoToJob.
	 */
	private Job buildJob(String jobhtml){
		return addInfoToJob(null, jobhtml);
	}

	/**
	 * Creates a job from a list entry, or, if a job is given, adds the
	 * information of its detail page to it.
	 */
	private Job addInfoToJob(Job job, final String jobhtml){
		if (jobhtml == null) 	return job;
		String line;
		
		if (job == null) {
			
			// Title and links
			line = Helps.getSubstring(jobhtml, "<h2 class=\"job-list-title\">", "</h2>");
			// In create mode an entry without a title block, href or title attribute gives null,
			// so the caller drops it.
			if (line 	== null) return null; 
			
			String href	= Helps.getSubstring(line, "href=\"", "\"");
			String titl	= Helps.getSubstring(line, "title=\"", "\"");
			
			if (href == null || titl == null)			return null;
			job = new Job();
			job.setValue("title", 		titl);
			job.setValue("overview", 	titl);		// overwritten later
			job.setValue("html_desc", 	titl);		// overwritten later
			if (href.startsWith("//"))		href = "https:" + href;
			job.setValue("detail_url", href);
			job.setValue("original_url", href);
			job.setValue("age", 			Helps.getSubstring(jobhtml, "<span>", "</span>"));
		}
		
		line = Helps.getSubstring(jobhtml, "itemprop=\"hiringOrganization\"", "</h3>");
		job.setValue("company", Helps.stripAllHtml(line));
		
		// This second extraction runs up to </li> and replaces the company value set just before.
		line = Helps.getSubstring(jobhtml, "itemprop=\"hiringOrganization\"", "</li>");
		job.setValue("company", Helps.stripAllHtml(line));
		
		line = Helps.stripAllHtml(Helps.getSubstring(jobhtml, "itemprop=\"description\">", "</p>"));
		// The description paragraph sets both fields, but html_desc is set again below from the
		// Descrizione section.
		job.setValue("overview", line);
		job.setValue("html_desc", line);
		
		line = Helps.getSubstring(jobhtml, "itemprop=\"baseSalary\">", "<");
		// Salary is only written when its marker exists, so a detail page without it keeps the
		// list value. "20.000 - 30.000" becomes "20.000-30.000", and text containing " non " is
		// stored as null.
		if (line !=null ){
			line = line.replace(" - ", "-");
			if (line.contains(" non "))		line = null;		// e.g.: non dichiarato
			job.setValue("salary", line);
		}
		
		line = Helps.getSubstring(jobhtml, "itemprop=\"experienceRequirements\">", "<");
		if (line !=null ){
			if (line.contains(" non "))		line = null;		// e.g.: non dichiarato
			job.setValue("experience", line);
		}
		
		String figure = Helps.getSubstring(jobhtml, "<figure", "</figure");					
		if (figure != null){
			line = Helps.getSubstring(figure, "<img src=\"", "\"");
			if (line != null && !line.startsWith("http"))		line = host + line;
			job.setValue("thumbnail", line);
			job.setValue("image", line);
		}
		
		// This runs in both modes and replaces the age taken from the first span in create mode.
		job.setValue("age", 			Helps.getSubstring(jobhtml, "itemprop=\"datePosted\">", "<"));
		job.setValue("location", Helps.stripAllHtml(Helps.stripHtmlTags(	Helps.getSubstring(jobhtml, "itemprop=\"jobLocation\"", "</li>"))));

		String jobDesc = Helps.getSubstring(jobhtml, "<h2>Descrizione</h2>", "<ul class");
		job.setValue("html_desc", jobDesc);

		// The apply link is given as a javascript call
		line = Helps.getSubstring(jobhtml, "javascript:onlyRelaunchView('", "'");
		if  (line != null)		{
			if (!line.startsWith("http"))
				line = host + line;
			job.setValue("apply", 		line);
		}
		
	
		return job;
	}
	
	/**
	 * read additional data from the detail-url
	 */
	@Override
	public Job loadAdditive(Job job){
		String url 	= job.getValue("detail_url");
		// Without detail_url the job is returned unchanged.
		if (url 	== null) 	return job;
		
		UrlContent uc 		= UrlContent.getInstance();

		// The detail page is decoded as ISO-8859-15, while the search parameters are encoded as
		// UTF-8.
		String htmlpage = uc.readContent(url, "ISO-8859-15");
		if (htmlpage == null) 	return job;
		// The job is updated in place, so the return value is not needed.
		addInfoToJob(job, htmlpage);
		Maps.getInstance().enrichMapDataWithOneLoc(job);
		return job;
	}
	
	private String getPostParams(final Map<String, String> params){
		// Assign Post-Params
		String v;
		String k;
		StringBuilder sb = new StringBuilder();
		// Fixed fields come first; only query and location_id are appended, URL-encoded, in the
		// map's unspecified iteration order.
		sb.append("region=local&canal=115&origen_busqueda=0&origen_accion=0&vieneUrlExecutive=false");
		for (String key : mapKeys.keySet()){	
			k 	= mapKeys.get(key);
			v 	= getNormedValue(params, key);
			
			if ("query".equals(key)|| "location_id".equals(key)){
				sb.append("&").append(k).append("=").append(Helps.getEncodedString(v, "UTF-8"));
			}
			
		}

		return sb.toString();
	}
	
	@Override
	public Map<String,String> getKeysMap(){
		return mapKeys;
	}
	
	@Override
	protected void buildLocationMapAndList(){
		// Clearing first keeps a rebuild from leaving stale entries.
		mapLocation.clear();
		mapLocation.put("22", 		"Estero");
		mapLocation.put("23", 		"Abruzzo");
		mapLocation.put("24", 		"Basilicata");
		mapLocation.put("25", 		"Calabria");
		mapLocation.put("26", 		"Campania");
		mapLocation.put("27", 		"Emilia-Romagna");
		mapLocation.put("28", 		"Friuli-Venezia Giulia");
		mapLocation.put("29", 		"Lazio");
		mapLocation.put("30", 		"Liguria");
		mapLocation.put("31", 		"Lombardia");
		mapLocation.put("32", 		"Marche");
		mapLocation.put("33", 		"Molise");
		mapLocation.put("34", 		"Piemonte");
		mapLocation.put("35", 		"Puglia");
		mapLocation.put("36", 		"Sardegna");
		mapLocation.put("37", 		"Sicilia");
		mapLocation.put("38", 		"Toscana");
		mapLocation.put("39", 		"Trentino-Alto Adige");
		mapLocation.put("40", 		"Umbria");
		mapLocation.put("41", 		"Valle d'Aosta");
		mapLocation.put("42", 		"Veneto");
		
		List<String> vals 	= new ArrayList<String>();
		// Entries look like "31/Lombardia"; their order follows mapLocation's key iteration, and
		// nothing here sorts them.
		for (String e : mapLocation.keySet()){
			vals.add(e +"/"+ mapLocation.get(e));
		}
		sortedLocationsList = vals.toArray(new String[vals.size()]);
	}
	

	/**
	 * Absent keys give "" and present values are trimmed, so " java " becomes "java".
	 */
	private String getNormedValue(final Map<String, String> params, final String key){
		String result = params.get(key);
		if (result == null) 	return "";
		return result.trim();
	}
	
}
