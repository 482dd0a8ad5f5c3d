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
 * Reads LinkedIn's public guest job search HTML, not an authenticated API.
 */
public class Linkedin extends Source {
	private static final Map<String, String> mapKeys = new HashMap<String,String>();

	static {
		mapKeys.put("query", "keywords");
		mapKeys.put("location", "location");
		mapKeys.put("radius", "distance");
		mapKeys.put("employment", "f_JT");
		mapKeys.put("fulltime", "F");
		mapKeys.put("internship", "I");
		mapKeys.put("contract", "C");
		mapKeys.put("parttime", "P");
		mapKeys.put("temporary", "T");
		mapKeys.put("volunteer", "V");
	}
	
	public Linkedin() {
		  urlSearch = "https://www.linkedin.com/jobs-guest/jobs/api/seeMoreJobPostings/search?geoId=&trk=public_jobs_jobs-search-bar_search-submit";
		  logoid = R.drawable.logo_linkedin;
		  homeCountry = null;
		  name = "Linkedin";
		  priority = 3;
		  zoom = 11;
		  origPageResults = 24;
		  host = "https://www.linkedin.com/";
		  
		  testQuery = "Java";
		  testLocation = "New York";
	}
	
	
	@Override
	protected String buildRequestUrl(Map<String, String> params, String encoding){
		
		// set Contract search only, if freelance only is enabled 
		if( ONLY_FREELANCE ) {
			// In freelance-only mode the employment filter is overwritten in the caller's map,
			// with "contract" unless "freelance" is a visible option.
			params.put("employment", 
					(!isVisible("freelance") ? "contract" : "freelance"));
		}
		
		// Chooses '&' because urlSearch already has a query string.
		int firstParamSeparator = urlSearch.contains("?") ? '&' : '?';
		
		String url = urlSearch;
		int page = this.getOrigPage(params.get("position"));
		
		// the first page is read from the regular search page
		if (page == 1){
			// Page 1 uses the full search page, which carries the job count; later pages use the
			// seeMoreJobPostings fragment.
			url = "https://www.linkedin.com/jobs/search?geoId=&trk=public_jobs_jobs-search-bar_search-submit&redirect=false&position=1&pageNum=0";
		}
		
		StringBuilder sb = new StringBuilder(url)
				.append((char)firstParamSeparator).append(buildRequestParams(params, encoding));
		
		// Pages turn into an item offset: page 3 with 24 per page gives start=48; page 1 gives 0
		// and adds nothing.
		page = (page - 1) * origPageResults;
		if (page > 1){
			sb.append("&start=").append(page);
		}
		
		return sb.toString();
	}
	
	private int total = 0;
	/**
	 * The total count is kept from the last page that showed it.
	 * @return null, if the total count is 0.
	 */
	@Override
	public Response readResponse(Map<String, String> params){
		String urlString = buildRequestUrl(params, "UTF-8");
		String resultString = UrlContent.getInstance().readContent(urlString);
		
		if(resultString == null) return null;

		String tmpFilterString = Helps.getSubstring(resultString, "__job-count\">", "<");
		// Fragment pages have no count, so the total kept from an earlier page is used.
		int totalItems = total;
		if(tmpFilterString != null){
			totalItems = 0;
			try {
				// Separators are dropped, e.g. "1,234+" becomes 1234.
				tmpFilterString = tmpFilterString.replace(".", "").replace(",", "").replace("+", "");
				totalItems = Integer.parseInt(tmpFilterString);
			} catch (NumberFormatException e1) {
				// an unreadable count counts as 0
			}
			// The total is stored even when it is 0.
			total = totalItems;
		}
		// A zero total yields no response, even if the page lists jobs.
		if (totalItems == 0) return null;
		
		Response response = new Response(totalItems);

		tmpFilterString = Helps.getSubstring( resultString, 
				"_results-list\">", "</ul>");
		
		//separate jobs  
		String[] s;
		if(tmpFilterString != null){
			s = tmpFilterString.split("</li>");
		}else{
			// Without the results list the whole page is split; entries without a title give no
			// job.
			s = resultString.split("</li>");	
		}		
		
		Job newJ = null;

		for (String string : s) {
			newJ = buildJob(string);
			if(newJ != null) response.addItem(newJ);
		}

		return response.filter(getStart(params.get("position")), showPageResults);
	}
	
	private Job buildJob(String filterString){
		return addInfoToJob(null, filterString);
	}
	
	/**
	 If job == null, then new job 
	 */
	private Job addInfoToJob(Job job, String filterString){
		String s, s2;
				
		if (filterString == null) return job;
		
		s = Helps.stripAllHtml(Helps.getSubstring(filterString, "__title\">", "<"));
		
		if (s == null) return job;   // means, no title -> means no job 
		
		s2 = Helps.getSubstring(filterString, "href=\"", "\"");
		if (s2 == null) return job;

		if (job == null) job = new Job();

		//set value title
		job.setValue ("title", s);
		
		//link
		job.setValue ("detail_url", s2);
		job.setValue ("original_url", s2);

		//overview is the title
		job.setValue ("overview", s);
		
		//set image
		s = Helps.getSubstring( filterString, "data-delayed-url=\"", "\"");
		if(s != null) {
			// The image URL is HTML-escaped in the attribute, so &amp; is turned back into &.
			s = s.replace("&amp;", "&");
			job.setValue ("thumbnail", s);
			job.setValue ("image", s);
		}
		
		//set company name from the logo's alt text
		s = Helps.getSubstring( filterString, "alt=\"", "\"");
		s = Helps.stripHtmlEntities(s);
		job.setValue ("company", s);
			
		//getting location
		s = Helps.stripAllHtml(Helps.getSubstring(filterString, "__location\">", "<"));
		job.setValue ("location", s);
		
		//age
		s = Helps.stripAllHtml(Helps.getSubstring(filterString, " datetime=\"", "\""));
		job.setValue ("age", s);
		
		return job;
	}

	/**
	 * The doc comment is placed after the annotation.
	 */
	@Override
	/**
	Loads the detail page, adds its job posting data and the map location.
	@return the same job
	*/
	public Job loadAdditive(Job job){
		String url = job.getValue("detail_url");
		if (url != null){
			String content = UrlContent.getInstance().readContent(url);
			if (content != null && !content.isEmpty()){
				addFromJobPosting(job, content);
				
				// Runs only after the page loaded, so the location from the posting data can be
				// mapped.
				Maps.getInstance().enrichMapDataWithOneLoc(job);
				
			}
		}
		return job;
	}

	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}

}
