/*
 * Scrapes the freelance-info.fr mission search into Job records for the shared Source framework.
 * The constructor fills the inherited settings, and buildRequestUrl turns the criteria into a
 * region path plus keywords and page parameters. readResponse fetches that page, reads the total
 * count, cuts the listing block at each "<h2 " heading and turns each chunk into a Job through
 * addInfoToJob. loadAdditive later refreshes the title and description from a job's detail page,
 * and buildLocationMapAndList supplies the region slugs used as location_id.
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

public class FreelanceInfoFr extends Source{

	/**
	 * Returned by getKeysMap; pairs the framework criteria keys query and location_id with the
	 * site's own names keywords and location.
	 */
	private static final Map<String, String> mapKeys = new HashMap<String, String>();
	static{
	    mapKeys.put("query",  		"keywords");
	    mapKeys.put("location_id",	"location");
 	}
	
	public FreelanceInfoFr() {
		super();
		urlSearch = "https://www.freelance-info.fr/missions";
		logoid = R.drawable.logo_freelanceinfo_fr;
		flagid = R.drawable.flag_fr;
		homeCountry = "fr";
		name = "Freelance-info.fr";
		priority = 3;
		zoom = 9;
		origPageResults = 10;
		showPageResults = 5;
		host = "https://www.freelance-info.fr";
		testLocation = "centre"; 
		testQuery = "Java";
		searchFragmentLayouts = searchFragmentSpinnerLayouts;
	}

	@Override
	protected String buildRequestUrl( final  Map<String, String> searchCriteria, String utf){
		// The region goes in the path and the keywords in the query string, so for location
		// centre, query Java and a getOrigPage result of 2 the URL is
		// .../missions/centre?keywords=Java&page=2.
		StringBuilder url = new StringBuilder(urlSearch);
		String location = searchCriteria.get("location_id");
		if (location != null && !location.isEmpty()){
			url.append("/").append(location);
		}
		String search = searchCriteria.get("query");
		if (search != null && !search.isEmpty()){
			url.append("?keywords=").append(Helps.getEncodedString(search, utf));
		}

		int origStart = getOrigPage(searchCriteria.get("position"));
        // Page 1 is requested without a page parameter, which is added only from 2 on, joined with
        // & when keywords already opened the query string and with ? otherwise.
        if (origStart > 1){
            url.append(url.toString().contains("?") ? "&" : "?").append("page=").append(origStart);
        }
		return url.toString();
	}

	@Override
	public Response readResponse( final  Map<String, String> searchCriteria ){

        String start = searchCriteria.get("position");
        int startI = getStart(start);

		String requestUrl = buildRequestUrl(searchCriteria, "UTF-8");
		String htmlResult = UrlContent.getInstance().readContent(requestUrl);
		if (htmlResult == null) { return null; }

		// The count comes from the results-count attribute, falling back to the text block before
		// " mission trouvée". Separators are stripped so 1,234 or 1.234 parse as 1234, and an
		// unparsable or absent value leaves the count at 0.
		String numberResults = Helps.getSubstring(htmlResult, "results-count=\"", "\"");
		if (numberResults == null) {
			numberResults = Helps.getSubstring(htmlResult, "textblanc9\">&nbsp;&nbsp;", " mission trouvée<");
		}
		int number = 0;
		try {	
        	number = numberResults!= null ? Integer.parseInt(numberResults.replace(",", "").replace(".", "").trim()) : 0;
		} catch (NumberFormatException ex) {}

		Response response = new Response(number);

		// Job markup lies between the filter select and the pager attribute; without that block
		// null is returned. Splitting on "<h2 " also yields the text before the first heading,
		// which buildJob turns into null because it has no title link.
		String listOfJobs = Helps.getSubstring(htmlResult, "</select></label>", " current-page=");
		if (listOfJobs == null) { return null; }

		String[] listJobs = listOfJobs.split("<h2 ");
		for (String jobHtml : listJobs ){
			Job job = buildJob(jobHtml);
			if (job != null){
				response.addItem(job);
			}
		}

		// With no count read from the page, the total falls back to the number of jobs parsed from
		// this one page.
		if (number == 0) {
			response.setTotalItems(response.getItemlist().size());
		}
		
		return response.filter(startI, 6);
	}

	private Job buildJob( final  String jobHtml){
		return addInfoToJob(null, jobHtml);
	}

	/**
	 * Fills job, creating it when null, from one listing chunk. The rtitre link, its href and its
	 * title text are required; if any is missing the passed job is returned as is, so buildJob
	 * returns null. Every other field is optional and may be stored as null.
	 */
	private Job addInfoToJob(Job job, String jobHtml){
		if (jobHtml != null){

			String jobLink = Helps.getSubstring(jobHtml, "<a class=\"rtitre", "/a>");
			if( jobLink == null) return job;
			String url = Helps.getSubstring(jobLink, "href=\"", "\"");
			if( url == null) return job;
			// Bold tags are removed first so a highlighted keyword inside the title does not stop
			// the text at its first <.
			String title = Helps.stripAllHtml(Helps.getSubstring(jobLink.replace("<b>", "").replace("</b>", ""), ">", "<"));
			if( title == null) return job;

			if( job == null) {
				job = new Job();
			}
			url =  url.startsWith("http") ? url : host  + url;

			job.setValue("detail_url", url);
			job.setValue("original_url", url);
			job.setValue("apply", url);
			job.setValue("title", Helps.stripAllHtml(title));

			String jobDesc = Helps.getSubstring(jobHtml, "text-justify\">", "<");
			job.setValue("overview", Helps.stripAllHtml(jobDesc));
			job.setValue("html_desc", jobDesc);
			String age = Helps.getSubstring(jobHtml, "<span class=\"textgrisfonce9\">", "</span>");
			job.setValue("age", age);
			
			String loc = Helps.getSubstring(jobHtml, " class=\"textvert9\">", "</span>");
			job.setValue("location", loc);
			job.setValue("loc1", loc);
						
			String logoHtml = Helps.getSubstring(jobHtml, "<div class=\"rlogo\">", "</div>");
			if( logoHtml != null) {
				String img = Helps.getSubstring(logoHtml, "src=\"", "\"");
				if (img != null) {
					// Protocol-relative sources such as //cdn/x.png get an http: prefix. The
					// company comes from the image's alt text, or from the logo block's own text
					// when it has no src.
					job.setValue("thumbnail", img.startsWith("http") ? img : "http:" + img);
					String company = Helps.getSubstring(logoHtml, "alt=\"", "\"");
					job.setValue("company", company);
				} else {
					job.setValue("company", Helps.getSubstring(logoHtml, ">", "<"));
				}
			}

			String details = Helps.getSubstring(jobHtml, "<div class=\"rlig_det\">", "</div>");
			if( details != null) {
				details = Helps.stripAllHtml(details);
				// Details are pipe-separated; field 1 becomes experience and field 2 becomes
				// salary only when it holds € or a 0, so "Paris | 5 ans | 500 €" gives 5 ans and
				// 500 €.
				final String[] itemlevel2 = details.split("\\|");
				if( itemlevel2.length > 2){
					job.setValue("experience", itemlevel2[1].trim());
					if (itemlevel2[2].contains("€") || itemlevel2[2].contains("0")) {
						job.setValue("salary", itemlevel2[2].trim());
					}
				}
			}
		}
		return job;
	}

	@Override
	public Job loadAdditive(final Job job) {
		String url = job.getValue("detail_url");
		if (url != null) {
			String sourceCode = UrlContent.getInstance().readContent(url);
			if( sourceCode != null) {
				job.setValue("title", 	Helps.stripAllHtml(Helps.getSubstring(sourceCode, "<h1", "</h1")));
                
				String desc = Helps.getSubstring(sourceCode, "</h2>", "<div class=\"cf\"");
				job.setValue("html_desc", 	desc);
			}
		}
		Maps.getInstance().enrichMapDataWithLocList(job);
		return job;
	}

	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys ;
	}

	@Override
	protected void buildLocationMapAndList() {
		List<String> list = new ArrayList<String>();
		list.add("/ ");
		list.add("auvergne-rhone-alpes/Auvergne-Rhône-Alpes");
		list.add("bourgogne-franche-comte/Bourgogne-Franche-Comté"); 
		list.add("bretagne/Bretagne");
		list.add("centre/Centre");
		list.add("corse/Corse");
		list.add("grand-est/Grand-Est");
		list.add("guadeloupe/Guadeloupe");
		list.add("guyane/Guyane");
		list.add("hauts-de-france/Hauts-de-France");
		list.add("ile-de-france/Ile de France");
		list.add("la-reunion/La Réunion");
		list.add("martinique/Martinique");
		list.add("mayotte/Mayotte");
		list.add("normandie/Normandie"); 
		list.add("nouvelle-aquitaine/Nouvelle Aquitaine");
		list.add("occitanie/Occitanie");
		list.add("paca/PACA");
		list.add("pays-de-loire/Pays de Loire");
		list.add("belgique/Belgique");
		list.add("suisse/Suisse");
		list.add("luxembourg/Luxembourg");
		list.add("teletravail/Télétravail");
		sortedLocationsList = list.toArray(new String[list.size()]);
		mapLocation.clear();
		for(String location: list){
			String[] parts = location.split("/");
			mapLocation.put(parts[0], parts[1]);
		}
	}

}
