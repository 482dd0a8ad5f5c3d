/*
 * Scrapes job listings from the German Gigajob site's HTML. buildRequestUrl reformats the salary
 * and adds a page number after page one. readResponse reads the total from the page text and cuts
 * out the job list. It splits the list into article blocks and builds one Job from each block's
 * attributes and class-marked sections. loadAdditive fetches a job's original page for the full
 * description and geocodes it within DE. addDataToJob maps a JSON job record with applyUrl,
 * salaryInfo and a nested job object.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GigajobDE extends SourceJSON {

	public GigajobDE() {
		urlSearch = "https://de.gigajob.com/suche";
		logoid = R.drawable.logo_gigajob;
		flagid = R.drawable.flag_de;
		homeCountry = "de";
		name = "Gigajob DE";	
		priority = 3;
		zoom = 8;
		origPageResults = 25;
		showPageResults = 5;
		
		host = "https://de.gigajob.com";
		testLocation = "Frankfurt";
	}

	@Override
	protected String buildRequestUrl(Map<String, String> params, String charset) {
		String salary = params.get( "salary" );
		// Only values longer than three characters are changed, for example 1500 becomes 1.500.
		// The result is written back into the caller's params map.
		if (salary != null && salary.length() > 3) {
			// insert a thousands separator, e.g. 12000 -> 12.000
			salary = salary.substring(0, salary.length() - 3) + "." + salary.substring(salary.length() - 3);
			params.put("salary", salary);
		}
		
		StringBuilder sb =  new StringBuilder(super.buildRequestUrl(params, charset));

		int origpage = getOrigPage( params.get("position") );
		// Page 1 is requested without pn, and later pages carry their number starting at 1.
		if (origpage > 1)
			sb.append( "&pn=" ).append(origpage);
		return sb.toString(); 
	}
	
	@Override
	public Response readResponse(Map<String, String> c) { 
		int start = getStart( c.get("position") );
		String readUrl = buildRequestUrl(c, "UTF-8");
		String body = UrlContent.getInstance().readContent( readUrl );
		if( body == null ){
			return null; 
		}

		// 1  total count
		String to = Helps.getSubstring(body, "Sehen Sie sich ", " ");
		int total = 0;
		if (to != null) {
			to = to.trim().replace(".", "").replace(",", "");
			try {
				total = Integer.parseInt( to );
			} catch (NumberFormatException e) {
				total = 0;
			}
		}
	
		Response r = new Response( total);

		// 2  Build normal Content 
		body  =  Helps.getSubstring(body,  "job-list", "</main>");
		// Without the job-list section the whole response is null, even if a total was read.
		if (body == null){ 
			return null; 
		}

		// The chunk after the last closing article tag usually lacks a jobkey or href, so
		// addInfoToJob returns null for it and it is skipped.
		String[] articles = body.split("</article>");
		
		for (String article : articles) {
			Job j =  buildJob(article);
			if (j != null) {
				r.addItem( j );
			}
			
		}
		// no total found, use the number of parsed items
		if (total == 0) {
			r.setTotalItems( r.getItemlist().size() );
		}
		
		return r.filter(start, showPageResults);
	}
	
	private Job buildJob(String article) {
		// Passing null means a Job is created only when the article has both an id and a link.
		return addInfoToJob( null, article );
	}

	private Job addInfoToJob(Job j, String article) {
		if (article == null)  return j;
		
		// Each lookup takes the first match in the article, so url is the article's first href.
		String id = Helps.getSubstring(article, " data-jobkey=\"", "\"");
		String url = Helps.getSubstring(article, " href=\"", "\"");
		String title = Helps.getSubstring(article, " title=\"", "\"");			
		if (id == null || url == null) {
			return j;
		}		
		if (j == null) {
			j = new Job(); 			
		}
		j.setValue("id", id );
		// An article lacking a title attribute gets no title here.
		if (title != null)
			j.setValue("title", title.replace("\u00a0", "") );
		// A relative link gets the site host in front of it.
		j.setValue("original_url", url.startsWith("http")? url :  host + url );
		j.setValue("detail_url", "https://de.gigajob.com/api/job?key=" + id); 
		
		String o = Helps.stripAllHtml(Helps.getSubstring(article, "-company\">", "</div>"));
		j.setValue("company", o);
		
		o = Helps.stripAllHtml(Helps.getSubstring(article, "-location\">", "</div>"));
		if (o != null)
			j.setValue("location", o.replace("\u2014", "").trim());
		
		o = Helps.stripAllHtml(Helps.getSubstring(article, "-snippet\">", "</div>"));
		j.setValue("overview", o);
		j.setValue("html_desc", o);
		
		o = Helps.stripAllHtml(Helps.getSubstring(article, "class=\"Salary\">", "<"));
		if (o != null)
			j.setValue("salary", o.replace("Sch\u00e4tzwert:", "").trim());
		
		return j;
	}

	@Override
	protected Job addDataToJob(Job job, JSONObject item) throws JSONException {
		
		String apply = item.optString("applyUrl");
		// A relative or empty applyUrl gets the host in front of it.
		job.setValue("apply", apply.startsWith("http") ? apply : host + apply);
		
		setAttribute( job, item, "salary" , "salaryInfo");

		JSONObject j = item.optJSONObject("job");
		if (j != null) {
			setAttribute(job, j, "title" );
			setAttribute(job, j, "html_desc" , "description");
			setAttribute(job, j, "company" );
			setAttribute(job, j, "location" );
	
		}
		return job;
	}

	@Override
	public Job loadAdditive(Job job) {
		String durl = job.getValue("original_url");
		if (durl != null) {
			String body = UrlContent.getInstance().readContent(durl);
			if (body != null) {
				String d = Helps.getSubstring(body, "ViewJobBodyDescription\">", "<div class=");
				job.setValue("html_desc", d );
			}
		}
		
		// The map lookup is always given "DE" as the country for this source.
		Maps.getInstance().enrichMapDataWithOneLoc(job, "DE");
		return job;
	}

	private static final Map<String, String> mapKeys;
	static {
		mapKeys = new HashMap<String, String>();
		mapKeys.put("query", "s");
		mapKeys.put("location", "o");
		mapKeys.put("radius", "lr");
		mapKeys.put("salary", "mip");
		mapKeys.put("employment", "pt");
		mapKeys.put("fulltime", "fulltime");
		mapKeys.put("parttime", "parttime");
		mapKeys.put("permanent", "permanent");
		mapKeys.put("internship", "internship");
		mapKeys.put("contract", "contract");
		mapKeys.put("freelance", "subcontract");
		mapKeys.put("temporary", "temporary");

		mapKeys.put("orderby", "st");
		// Relevance order sends an empty st value, and date order sends st=true.
		mapKeys.put("relevance", "");
		mapKeys.put("date", "true");
	}

	public Map<String, String> getKeysMap() {
		return mapKeys;
	}

}
