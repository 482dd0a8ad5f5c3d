/*
 * Reads Kadrof.ru job listings by fetching HTML pages and cutting entries out with substring
 * searches. buildRequestUrl builds the list URL from an optional category id and a page number.
 * readResponse takes the total from the pager and splits the list into blocks that addInfoToJob
 * turns into jobs. loadAdditive later fetches one detail page for the full description. Categories
 * come from a fixed id/name list loaded by buildLocationMapAndList.
 */
package com.lanrevo.android.jobfinder.model.source.html;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;
import com.lanrevo.android.jobfinder.model.source.Source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KadrofRu extends Source {
	/**
	 * Maps the app's location_id key to the site's cat name; getKeysMap returns this shared static
	 * map.
	 */
	private static final Map<String, String> mapKeys = new HashMap<String,String>();
	static {
		mapKeys.put("location_id", "cat");
	}
	
	public KadrofRu() {
		  urlSearch = "https://www.kadrof.ru/work";
		  logoid = R.drawable.logo_kadrof_ru;
		  flagid = R.drawable.flag_ru;
		  homeCountry = "ru;by;ua;kz;md";
		  name = "Kadrof.ru";
		  priority = 3;
		  zoom = 9;
		  origPageResults = 10;
		  showPageResults = 5;
		  host = "https://www.kadrof.ru";
		  testLocation = "11";
		  searchFragmentLayouts = new int[]{ 2 };
	}
	
	@Override
	protected String buildRequestUrl(Map<String, String> params, String encoding){
		StringBuilder sb = new StringBuilder(urlSearch); 
		
		String value = params.get("location_id");
		// An empty id, such as the blank first category entry's, adds no category path.
		if (value != null && !value.isEmpty()){
			sb.append("/cat").append(value);
		}
		
		int page = this.getOrigPage(params.get("position"));
		if (page > 1){
			sb.append("?page=").append((page - 1));  // page numbering on the site starts with 0
		}
		
		return sb.toString();
	}
	
	@Override
	public Response readResponse(Map<String, String> params){
		
		int start = getStart(params.get("position"));
		String urlString = buildRequestUrl(params, "UTF-8");
		String resultString =  UrlContent.getInstance().readContent(urlString);
		
		if(resultString == null) return null;
		
		// The pager's last link gives the zero-based last page number; total is that number plus
		// one, times origPageResults, e.g. page=7 gives 80 items.
		String tmpFilterString = Helps.getSubstring(resultString, "<li class=\"pager-last\">", "</li>");
		int total = 0; // totalItems
		
		if (tmpFilterString != null){
			try{
				tmpFilterString = Helps.getSubstring(tmpFilterString, "page=", "\"");
				if (tmpFilterString != null){
					tmpFilterString = tmpFilterString.trim();
					int lastPage = Integer.parseInt(tmpFilterString);
					total = (lastPage + 1) * origPageResults;
				}
			} catch (NumberFormatException e){
				// A non-numeric page value falls back to 0, which is later replaced by the parsed
				// item count.
				total = 0;
			}
		}
		Response response = new Response(total);
		
		tmpFilterString = Helps.getSubstring( resultString, 
				"<div class=\"view-content\">", "<div class=\"item-list\">");
		if (tmpFilterString == null){
			return null;
		}
		// Each piece is one entry; a piece without an h6 title and link yields null and is
		// skipped.
		String[] jobs = tmpFilterString.split("<div class=\"post project-list");
		Job newJ;
		for (String s : jobs){
			newJ = buildJob(s);
			if (newJ != null) {
				response.addItem(newJ);
			}
		}
		
		if (total == 0){ // fill totalItems
			response.setTotalItems(response.getItemlist().size());
		}
		
		return response.filter(start, showPageResults);
	}
	
	/**
	 Builds a job from one list entry ("post project-list" block):
	 title, link, overview, salary, company (poster) and age.
	 */
	private Job buildJob(String filterString){
		return addInfoToJob(null, filterString);
	}

	/**
	 if job == null, then new job 
	 */
	private Job addInfoToJob(Job job, String filterString){
		
		if(filterString == null) return job;
		
		// title and link: <h6><a href="...">...</a></h6>
		String tmp = Helps.getSubstring(filterString, "<h6>", "</h6>");
		
		if(tmp == null) return job;
		
		//detailurl
		String link = Helps.getSubstring(tmp, "href=\"", "\"");
		//title
		String title = Helps.getSubstring(tmp, ">", "<");
		// The title is the text between the first '>' and the next '<' inside the h6, so <h6><a
		// href="/x">Dev</a></h6> gives "Dev".
		title = Helps.stripAllHtml(title);
		
		if (link == null || title == null) return job;
		
		if (job == null) job = new Job();
		
		if (!link.startsWith("http")) link = host + link;
		job.setValue ("detail_url", link);
		job.setValue ("original_url", link);
		job.setValue ("apply", link);
		
		job.setValue ("title", Helps.stripAllHtml(title));
		
		//overview
		tmp = Helps.getSubstring(filterString, "<div class=\"clear\"></div>", "<div");
		// The overview is the text between the clear div and the next div; its raw HTML is kept as
		// html_desc until loadAdditive replaces it.
		job.setValue ("overview", Helps.stripAllHtml(tmp));
		job.setValue ("html_desc", tmp);
		
		//salary
		tmp = Helps.getSubstring(filterString, "<div class=\"budget\">", "</div>");
		tmp = Helps.stripAllHtml(tmp);
		// The literal budget text "Дог." is not stored as a salary; other values get any remaining
		// &nbsp; turned into spaces.
		if (tmp != null && ! "Дог.".equals(tmp)){
			tmp = tmp.replace("&nbsp;", " ");
			job.setValue ("salary", tmp);
		}
		
		//company
		tmp = Helps.getSubstring(filterString, "<div class=\"poster\">", "</div>");
		tmp = Helps.stripAllHtml(tmp);
		job.setValue ("company", tmp);
		
		//age
		tmp = Helps.getSubstring(filterString, "<div class=\"date\">", "</div>");
		tmp = Helps.stripAllHtml(tmp);
		job.setValue ("age", tmp);
				
		return job;
	}


	/**
	Loads the detail page and sets the full description of the job.
	@return the same job
	*/
	@Override
	public Job loadAdditive(Job job){
		String url = job.getValue("detail_url");
		String content;
		String tmpString;
		if (url != null){
			// Spaces in the stored URL become '+' before fetching; an unreadable page leaves the
			// job as it was.
			content = UrlContent.getInstance().readContent(url.replace(" ", "+"));
			if(content == null) return job;
			
			// The detail block from the clear div up to the employer div replaces the listing's
			// short html_desc.
			tmpString = Helps.getSubstring(content, "<div class=\"clear\"></div>", "<div class=\"employer\">");
			job.setValue ("html_desc", tmpString);
		}
		
		return job;
	}

	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}

	@Override
	protected void buildLocationMapAndList() {
		// categories as "id/name"
		String[] cats = new String[] {
				"/     "
				, "10/Дизайн и графика"
				, "15/Тексты, копирайтинг"
				, "16/Переводы"				
						,"14/Разработка сайтов"
						,"11/Программирование"
						,"13/Продвижение сайтов (SEO)"
						,"12/Социальные сети (SMM)"

				,"41/Реклама и маркетинг"
				,"44/Музыка и звук"
				,"40/Видео и анимация"
						,"45/3D-графика и анимация"
						,"43/Фотография, ретушь"
						
				,"38/Инженерия, проектирование"
				,"18/Продажи и коммерция"
				,"17/Другие проекты"
		};

		// The location list keeps the declared order of cats, including the blank first entry.
		sortedLocationsList = new String[cats.length];
		List<String> list = Arrays.asList(cats);
		list = new ArrayList<String>(list);
		sortedLocationsList = list.toArray(sortedLocationsList);
		
		// Cleared first so repeated calls rebuild the map from cats alone.
		mapLocation.clear();
		String[] tmp;
		for (String s : cats){
			tmp = s.split("/");
			// Each entry splits at '/' into id and name, e.g. "16/..." maps "16" to its name; the
			// first entry maps an empty id to blanks.
			mapLocation.put(tmp[0], tmp[1]);
		}
	}


}
