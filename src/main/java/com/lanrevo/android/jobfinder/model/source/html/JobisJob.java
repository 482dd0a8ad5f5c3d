/*
 * Scrapes job listings from JobisJob country sites, one Source instance per country, each with its
 * own domain, test values and language. The static block builds those instances and fills the
 * generic key map plus one employment-value map per language; getKeysMap merges the instance's
 * language map into a copy of the base keys. buildRequestUrl rewrites radius and age into the
 * site's forms in requestData, then appends a page number to the superclass URL. readResponse
 * fetches the result page, reads the total, splits it into per-title fragments and builds a Job
 * from each. loadAdditive fetches the detail page for salary, location, description, apply link
 * and company, then adds map data.
 */
package com.lanrevo.android.jobfinder.model.source.html;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;
import com.lanrevo.android.jobfinder.model.source.Source;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Source for Jobisjob
 */
public class JobisJob extends Source {

	/**
	 * Formats the cut-off date that buildRequestUrl sends for the age filter.
	 */
	private static final SimpleDateFormat SDF_DATE = new SimpleDateFormat("yyy-MM-dd", Locale.US);
    
    // for getSourceList()
	private static final List<Source> listJobisJobSources = new ArrayList<Source>();

	// keys
	private static final Map<String, String> mapKeys = new HashMap<String, String>();
	/**
	 * Keyed by language code; getKeysMap picks one inner map using the instance's language field.
	 */
	private static final Map<String, Map<String, String>> mapKeysEmployment = new HashMap<String, Map<String, String>>();
	// employment keys just in different languages
	private static final Map<String, String> mapKeysEmployment_BR = new HashMap<String, String>();
	private static final Map<String, String> mapKeysEmployment_EN = new HashMap<String, String>();
	private static final Map<String, String> mapKeysEmployment_ES = new HashMap<String, String>();
	private static final Map<String, String> mapKeysEmployment_DE = new HashMap<String, String>();
	private static final Map<String, String> mapKeysEmployment_FR = new HashMap<String, String>();
	private static final Map<String, String> mapKeysEmployment_IT = new HashMap<String, String>();
	private static final Map<String, String> mapKeysEmployment_NL = new HashMap<String, String>();
	private static final Map<String, String> mapKeysEmployment_PL = new HashMap<String, String>();
	private static final Map<String, String> mapKeysEmployment_PT = new HashMap<String, String>();
	private static final Map<String, String> mapKeysEmployment_RU = new HashMap<String, String>();

	// static creation
	static{
		
		// sources
		if(!ONLY_USA && !ONLY_FREELANCE){
	    	// add sources
	        listJobisJobSources.add(new JobisJob(R.drawable.flag_at, "at", "at", "de", "Wien", "Software")); // Austria
	    	listJobisJobSources.add(new JobisJob(R.drawable.flag_fr, "fr", "fr", "fr", "Paris", "Java Developer")); // France
	    	listJobisJobSources.add(new JobisJob(R.drawable.flag_gb, "gb", "co.uk", "en", "London", "Java Developer")); // Britain	
	    	listJobisJobSources.add(new JobisJob(R.drawable.flag_ie, "ie", "ie", "en", "Dublin", "Java Developer")); // Ireland
	    	listJobisJobSources.add(new JobisJob(R.drawable.flag_it, "it", "it", "it", "Roma", "Java Developer")); // Italy
	    	listJobisJobSources.add(new JobisJob(R.drawable.flag_pl, "pl", "pl", "pl", "Warszawa", "Java Developer")); // Poland
	    	listJobisJobSources.add(new JobisJob(R.drawable.flag_pt, "pt", "pt", "pt", "Lisboa", "Java Developer")); // Portugal
	    	listJobisJobSources.add(new JobisJob(R.drawable.flag_ar, "ar", "com.ar", "es", "Buenos Aires", "Java Developer")); // Argentina
	    	// Brazil uses language "br", which selects mapKeysEmployment_BR rather than the
	    	// Portuguese map.
	    	listJobisJobSources.add(new JobisJob(R.drawable.flag_br, "br", "com.br", "br", "Rio de Janeiro", "Java Developer")); // Brazil
	    	listJobisJobSources.add(new JobisJob(R.drawable.flag_cl, "cl", "cl", "es", "Santiago", "Java Developer")); // Chile
	    	listJobisJobSources.add(new JobisJob(R.drawable.flag_co, "co", "com.co", "es", "Bogotá", "Java Developer")); // Colombia
	    	listJobisJobSources.add(new JobisJob(R.drawable.flag_ec, "ec", "com.ec", "es", "Quito", "Java Developer")); // Ecuador
	    	listJobisJobSources.add(new JobisJob(R.drawable.flag_gt, "gt", "com.gt", "es", "Ciudad", "Java Developer")); // Guatemala
	    	listJobisJobSources.add(new JobisJob(R.drawable.flag_mx, "mx", "com.mx", "es", "Mexico", "Java Developer")); // Mexico
	    	listJobisJobSources.add(new JobisJob(R.drawable.flag_pe, "pe", "com.pe", "es", "Lima", "Java Developer")); // Peru
	    	listJobisJobSources.add(new JobisJob(R.drawable.flag_uy, "uy", "com.uy", "es", "Montevideo", "Java Developer")); // Uruguay
	    	listJobisJobSources.add(new JobisJob(R.drawable.flag_ve, "ve", "co.ve", "es", "Caracas", "Java Developer")); // Venezuela
	    	listJobisJobSources.add(new JobisJob(R.drawable.flag_au, "au", "com.au", "en", "Sydney", "Java Developer")); // Australia
	    	listJobisJobSources.add(new JobisJob(R.drawable.flag_ph, "ph", "com.ph", "en", "Manila", "Java Developer")); // Philippines
	    	listJobisJobSources.add(new JobisJob(R.drawable.flag_za, "za", "co.za", "en", "Pretoria", "Java Developer")); // South Africa
        }
        
		//basic keys
    	mapKeys.put("query", "whatInSearchBox");
    	mapKeys.put("location", "whereInSearchBox");
    	mapKeys.put("orderby", "order");
    	mapKeys.put("date", "date");
    	mapKeys.put("relevance", "");
    	mapKeys.put("radius", "distance");
    	mapKeys.put("age", "date");

    	//employment keys
    	mapKeys.put("employment", "jobType");
    	// The inner maps are registered before they are filled; only references are stored, so the
    	// puts below still show through mapKeysEmployment.
    	mapKeysEmployment.put("br", mapKeysEmployment_BR);
    	mapKeysEmployment.put("en", mapKeysEmployment_EN);
    	mapKeysEmployment.put("es", mapKeysEmployment_ES);
    	mapKeysEmployment.put("de", mapKeysEmployment_DE);
    	mapKeysEmployment.put("fr", mapKeysEmployment_FR);
    	mapKeysEmployment.put("it", mapKeysEmployment_IT);
    	mapKeysEmployment.put("nl", mapKeysEmployment_NL);
    	mapKeysEmployment.put("pl", mapKeysEmployment_PL);
    	mapKeysEmployment.put("pt", mapKeysEmployment_PT);
    	mapKeysEmployment.put("ru", mapKeysEmployment_RU);
    	// brasil
    	mapKeysEmployment_BR.put("permanent", "Permanente");
    	mapKeysEmployment_BR.put("temporary", "Temporário");
    	mapKeysEmployment_BR.put("internship", "Estágio");
    	mapKeysEmployment_BR.put("contract", "Contrato+Sem+Termo");
    	mapKeysEmployment_BR.put("fulltime", "Jornada+Completa");
    	mapKeysEmployment_BR.put("parttime", "Part-time");
    	mapKeysEmployment_BR.put("freelance", "Autônomo");
    	//english
    	mapKeysEmployment_EN.put("permanent", "Permanent");
    	mapKeysEmployment_EN.put("temporary", "Temporary");
    	mapKeysEmployment_EN.put("internship", "Internship");
    	mapKeysEmployment_EN.put("contract", "Contract");
    	mapKeysEmployment_EN.put("freelance", "Freelance^Contract");
    	mapKeysEmployment_EN.put("parttime", "Part-time");
    	mapKeysEmployment_EN.put("telecommute", "Home+Based+(Work+From+Home)");
    	// spanish
    	mapKeysEmployment_ES.put("permanent", "Tiempo+Completo");
    	mapKeysEmployment_ES.put("contract", "Por+Contrato");
    	mapKeysEmployment_ES.put("parttime", "Part-time");
    	mapKeysEmployment_ES.put("telecommute", "Desde+Casa");
    	// german
    	mapKeysEmployment_DE.put("permanent", "Festanstellung");
    	mapKeysEmployment_DE.put("internship", "Praktikum");
    	mapKeysEmployment_DE.put("contract", "Vertrag");
    	mapKeysEmployment_DE.put("parttime", "Teilzeit");
    	mapKeysEmployment_DE.put("freelance", "Freelance");
    	// french
    	mapKeysEmployment_FR.put("permanent", "Cdi");
    	mapKeysEmployment_FR.put("temporary", "Cdd");
    	mapKeysEmployment_FR.put("internship", "Stage");
    	mapKeysEmployment_FR.put("contract", "Contrat D´alternance");
    	mapKeysEmployment_FR.put("freelance", "Freelance");
    	mapKeysEmployment_FR.put("telecommute", "Indépendant");
    	// italian
    	mapKeysEmployment_IT.put("permanent", "Indeterminato");
    	mapKeysEmployment_IT.put("temporary", "Determinato");
    	mapKeysEmployment_IT.put("internship", "Stage");
    	mapKeysEmployment_IT.put("contract", "Progetto");
    	mapKeysEmployment_IT.put("freelance", "Freelance");
    	mapKeysEmployment_IT.put("parttime", "Part+time");
    	// netherlands
    	mapKeysEmployment_NL.put("permanent", "Contract,+Vast");
    	mapKeysEmployment_NL.put("temporary", "Contract,+Tijdelijk");
    	mapKeysEmployment_NL.put("internship", "Stage");
    	mapKeysEmployment_NL.put("contract", "Contract");
    	mapKeysEmployment_NL.put("freelance", "Freelance");
    	mapKeysEmployment_NL.put("parttime", "Contract, Halftijds");
    	// poland
    	mapKeysEmployment_PL.put("permanent", "Na+Czas+Nieokre\u015blony");
    	mapKeysEmployment_PL.put("temporary", "Na+Czas+Okre\u015blony");
    	mapKeysEmployment_PL.put("internship", "Praktyki");
    	mapKeysEmployment_PL.put("contract", "Kontrakt");
    	mapKeysEmployment_PL.put("freelance", "Freelance");
    	mapKeysEmployment_PL.put("parttime", "Praca+Czasowa");
    	// portugal
    	mapKeysEmployment_PT.put("permanent", "Período+Integral");
    	mapKeysEmployment_PT.put("temporary", "Contrato+A+Termo Certo");
    	mapKeysEmployment_PT.put("internship", "Estágio");
    	mapKeysEmployment_PT.put("contract", "Contrato+Sem+Termo");
    	mapKeysEmployment_PT.put("parttime", "Part-time");
    	mapKeysEmployment_PT.put("telecommute", "Teletrabalho");
    	// russian 
    	mapKeysEmployment_RU.put("permanent", "Постоянная+Работа");
    	mapKeysEmployment_RU.put("temporary", "Временная+Работа");
    	mapKeysEmployment_RU.put("internship", "Стажировка");
    	mapKeysEmployment_RU.put("parttime", "Частичная+Занятость");
    	mapKeysEmployment_RU.put("telecommute", "Удаленная+Работа");

	}	
	/**
	 * Returns the shared static list itself; it is empty when ONLY_USA or ONLY_FREELANCE is set.
	 */
	public static List<Source> getSourceList() {
		return listJobisJobSources;
	}
	
	// attributes
	private String language;
    
	/**
	 * Defaults shared by every country instance; showPageResults is the window size that
	 * readResponse passes to filter.
	 */
	protected JobisJob() {
		logoid = R.drawable.logo_jobisjob;
		group = "JobisJob";
		priority = 3;
		zoom = 8;
		origPageResults = 10;
		showPageResults = 5;
		testQuery = "Web Designer";
	}

	public JobisJob(int flagid, String homeCountry, String url, String lang, String location, String query) {
		// this() runs first so the defaults are in place before the country values override them,
		// including the default testQuery.
		this();
		host = url.contains("jobisjob") ? url : "https://www.jobisjob." + url;
		urlSearch = host + "/search?directUserSearch=true"; 
		this.flagid = flagid;
		this.homeCountry = homeCountry;
		this.name = "JobisJob " + homeCountry;
		this.language = lang;
		this.testLocation = location;
		this.testQuery = query;
	}

	@Override
	protected String buildRequestUrl(Map<String, String> requestData, String encoding) {
        
        //overwrite value
        String distance = requestData.get("radius");
        // Radius is turned into the site's distance codes, so "25" becomes "2". Any value other
        // than 10, 25, 50 or 100 passes through unchanged. The result is written back into
        // requestData before the superclass builds the URL from it.
        if (distance != null && !distance.isEmpty()) {
            if ("10".equals(distance)) distance = "1";
            if ("25".equals(distance)) distance = "2";
            if ("50".equals(distance)) distance = "3";
            if ("100".equals(distance)) distance = "5";
            requestData.put("radius", distance);
        }
        
        // date
        String age = requestData.get("age");
        // Age in days becomes a date: "7" gives the date seven days before now, formatted with
        // SDF_DATE. Non-numeric text falls back to 30 days.
        if(age != null && !age.isEmpty()){
        	// parse days
        	int days = 30;
        	try{
        		days = Integer.parseInt(age);
        	}catch(NumberFormatException e){}
        	
        	// add days
        	Calendar cal = Calendar.getInstance();
        	cal.add(Calendar.DATE, -days);
        	
        	// format
        	requestData.put("age", SDF_DATE.format(cal.getTime()));
        }

		StringBuilder builder = new StringBuilder(super.buildRequestUrl(requestData, encoding));
        
        // add page
        String position = requestData.get("position");
        int origPage = getOrigPage(position);
		// The page parameter is appended for every page, including the first.
		builder.append("&page=").append(origPage);
		
		return builder.toString();
	}

	@Override
	public Response readResponse(Map<String, String> requestData) {
		int start = getStart(requestData.get("position"));
		String request = buildRequestUrl(requestData, "UTF-8");
		String responseContent = UrlContent.getInstance().readContent(request);
		if (responseContent == null) return null;
		// The count is the text after "totalResults=" up to the next quote, with HTML removed;
		// unparsable text leaves total at 0.
		String strongTotal = Helps.stripAllHtml(Helps.getSubstring(responseContent, "totalResults=", "\""));
		int total = 0;
		if(strongTotal != null){
			try{
				total = Integer.parseInt(strongTotal);
			}catch(NumberFormatException e){}
		}
		Response response = new Response(total);

		// split by jobs				
		String listContent = Helps.getSubstring(responseContent, "<div id=\"ajax-results\">", "<div class=\"emails-list-content\">");
		if(listContent == null) return null;
		// Each fragment after the marker starts with one job's title link; a leading fragment
		// without a link or title makes buildJob return null and is skipped.
		String[] splittedList = listContent.split("<strong class=\"title\">");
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
		return addInfoToJob(fromContent);
	}
	
	private Job addInfoToJob(String fromContent) {
		Job job = null;
		// link as unique id
		String link = Helps.getSubstring(fromContent, " href=\"", "\"");
		// title
		String title = Helps.stripAllHtml(Helps.getSubstring(fromContent, "\">", "</a>"));
		// create object
		if (link != null && title != null) {
			// The title is the text between the first `">` and the next "</a>", with HTML removed.
			// A job is only created when both the title and an href are found; otherwise null is
			// returned.
			job = new Job();
			job.setValue("title", title);
			job.setValue("overview", title); // important, this overview will be replaced by description
			// Relative links are prefixed with the country host. The same link serves as detail,
			// original and apply URL until loadAdditive finds an apply button.
			if (!link.startsWith("http")) link = host + link;
			job.setValue("detail_url", link);
			job.setValue("original_url", link);
			job.setValue("apply", link);				
		}else{
			return null;
		}
		
		// age
		String age = Helps.stripAllHtml(Helps.getSubstring(fromContent, "class=\"date\">", "<"));
		// Dashes are removed from the date text, and surrounding whitespace is trimmed.
		if(age != null) job.setValue("age", age.replace("-", "").trim()); // repair
		// description
		job.setValue("overview", Helps.stripAllHtml(Helps.getSubstring(fromContent, "class=\"description\">", "<")) ); // important, this overview will be replaced by description
		// html_desc gets the same HTML-free description text as overview, which replaces the title
		// set earlier; loadAdditive later replaces html_desc with markup.
		job.setValue("html_desc", Helps.stripAllHtml(Helps.getSubstring(fromContent, "class=\"description\">", "<")) );
		// location
		job.setValue("location", Helps.stripAllHtml(Helps.getSubstring(fromContent, "class=\"location\">", "<")) );
		// company
		job.setValue("company", Helps.stripAllHtml(Helps.getSubstring(fromContent, "class=\"company-page-text\">", "<")) );
		// image
		job.setValue("image", Helps.getSubstring(fromContent, "data-src=\"", "\""));

		// return
		return job;
	}

	@Override
	public Job loadAdditive(Job job) {
		// load job site
		String url = job.getValue("detail_url");
		// With no detail URL or a failed fetch, page parsing is skipped, but the map enrichment
		// below still runs.
		if(url != null){
			String responseContent = UrlContent.getInstance().readContent(url);
			if (responseContent != null) {
		        //add additive info
		        String details = Helps.getSubstring(responseContent, "<ul class=\"details\">", "</ul>");
		        if(details != null){
			        // Each list item is tested on its own: one containing " - " is read as salary,
			        // and one containing a "location" attribute replaces the location. Later items
			        // overwrite earlier ones.
			        String[] detailsSplit = details.split("<li>");
			        for(String line : detailsSplit){
			        	if(line.contains(" - ")) job.setValue("salary", Helps.stripAllHtml(Helps.getSubstring(line, "</strong>", "</li")) );
			        	if(line.contains("\"location\"")) job.setValue("location", Helps.stripAllHtml(Helps.getSubstring(line, "</strong>", "</li")) );
			        }
		        }
		        // html_desc now holds the raw HTML of the description paragraph instead of
		        // stripped text.
		        job.setValue("html_desc", Helps.getSubstring(responseContent, " class=\"description\">", "</p>"));
		        // other links
		        String jobProp = Helps.getSubstring(responseContent, "class=\"button orange", "</a>");
		        // The href of the orange button replaces the listing link as the apply URL.
		        if(jobProp != null) job.setValue("apply", Helps.getSubstring(jobProp, "href=\"", "\""));
				job.setValue("company", Helps.stripAllHtml(Helps.getSubstring(responseContent, "class=\"company-page-text\">", "<")) );
			}
		}

        // retrieve locations
        Maps.getInstance().enrichMapDataWithOneLoc(job, homeCountry);
		
		// return
		return job;
	}

	@Override
	public Map<String, String> getKeysMap() {
		// Works on a copy, so the shared static mapKeys stays unchanged. For language "de", for
		// example, "permanent" maps to "Festanstellung". A language with no employment map gets
		// the base keys only.
		Map<String, String> newMapKeys = new HashMap<String, String>(mapKeys);
		Map<String, String> employmentKeys = mapKeysEmployment.get(language);
		if (employmentKeys != null) {
			newMapKeys.putAll(employmentKeys);
		}
		return newMapKeys;		
	}

}
