/*
 * Scrapes a Russian-language freelance task board into Job objects. readResponse adds a page
 * parameter when needed and downloads the list. It reads the total from the page title, splits the
 * task list on closing article tags for addInfoToJob, and filters to the shown slice. loadAdditive
 * fetches a task's page for description, budget, posting meta and the client's name, location and
 * avatar. The location choice holds task categories instead of places: buildLocationMapAndList
 * fills sortedLocationsList and mapLocation with category-code lists, sent as the categories
 * parameter.
 */
package com.lanrevo.android.jobfinder.model.source.html;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;
import com.lanrevo.android.jobfinder.model.source.Source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FreelansimRu extends Source
{
	/**
	 * Only query and location_id are mapped; location_id carries a list of category codes, not a
	 * place.
	 */
	private static final Map<String, String> mapKeys = new HashMap<>();

	static
	{
		mapKeys.put("query", "q");
		mapKeys.put("location_id", "categories"); 
	}

	public FreelansimRu()
	{
		super();
		urlSearch = "https://freelansim.ru/tasks";

		name = "Freelansim.ru";
		
		flagid = R.drawable.flag_ru;
		// Several country codes in one semicolon-separated string.
		homeCountry = "ru;ua;by;kz;md";
		host = "https://freelansim.ru";
		logoid = R.drawable.logo_freelansim_ru;
		priority = 3;
		zoom = 8;
		origPageResults = 25;
		showPageResults = 5;
		// Spinner layouts match the list-based location_id built in buildLocationMapAndList.
		searchFragmentLayouts = searchFragmentSpinnerLayouts;
		testQuery = "Java программист";
	}

	
	@Override
	protected String buildRequestUrl(Map<String, String> map, String charSet)
	{
		String url = super.buildRequestUrl(map, charSet);
		// Page 1 gets no page parameter; later pages are joined with ? or & depending on whether a
		// query already exists, e.g. ".../tasks?q=java" with page 3 becomes
		// ".../tasks?q=java&page=3".
		int page = getOrigPage(map.get("position"));
		if (page > 1) {
			if (url.contains("?")) {
				url += "&";
			} else {
				url += "?";
			}
			url += "page=" + page;
		}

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
		// The total is the number in parentheses in the title block, e.g. "(128)" gives 128; a
		// missing or non-numeric value leaves 0 instead of aborting.
		String jobsFoundString = Helps.getSubstring(html, "'page-title'", "<div");
		if(jobsFoundString != null){
			jobsFoundString = Helps.getSubstring(jobsFoundString, "(", ")" );
			if (jobsFoundString != null) {
				try { jobsFound = Integer.parseInt(jobsFoundString); } catch (NumberFormatException nfe) {  }
			}
		}
		Response resp = new Response(jobsFound);

		// Without the task list section the whole response is null.
		html = Helps.getSubstring(html, "id='tasks_list'", "<div id='pagination'>");
		if (html == null)
		{
			return null;
		}
		
		// Gives one part per task plus a trailing remainder, which yields no job if it lacks a
		// title or href.
		String[] jobsArr = html.split("</article>");
		for (String jobInfo : jobsArr)
		{
			Job job = buildJob(jobInfo);
			if (job != null)
			{
				resp.addItem(job);
			}
		}
		
		// The total comes only from the title and is not recomputed from the parsed tasks.
		resp = resp.filter(getStart(map.get("position")), showPageResults);
		return resp;
	}

	private Job buildJob(final String html)
	{
		return addInfoToJob(null, html);
	}

	/**
	 * The first title attribute and first href decide whether the fragment is a task; if either is
	 * missing the passed job is returned, which is null from buildJob.
	 */
	private Job addInfoToJob(Job job, final String html)
	{
		if (html == null)
		{
			return job;
		}
		
		
		String title = Helps.getSubstring(html, "title=\"", "\"");
		if (title == null)
		{
			return job;	
		}
		String href = Helps.getSubstring(html, "href=\"", "\"");
		if (href == null)
		{
			return job;	
		}
		
		if(job == null){
			job = new Job();
		}
		String url = href;
		if(!url.startsWith("http")){
			url = host + url; 
		}
		job.setValue("detail_url", url);
		job.setValue("original_url", url);
		job.setValue("title", title);
		// The title doubles as overview until a description is available.
		job.setValue("overview", title);
		String age = Helps.getSubstring(html, "published-at", "</span>");
		job.setValue("age", Helps.stripAllHtml(age));
		
		// ******** tags ********
		String tags = Helps.getSubstring(html, "<div class=\"task__tags\">", "</div");
		if(tags != null){
			// Each tag item becomes a bracketed token, e.g. items Java and SQL give "[Java] [SQL]
			// " once markup is stripped.
			tags = tags.replace("<li class=\"tags__item\">", "[").replace("</li>", "] ");			
			job.setValue("tags", Helps.stripAllHtml(tags));
		}
		
		String budget = Helps.getSubstring(html, "<span class='count'>", "</span" );
		if (budget != null) {
			// The suffix span turns into a space so the amount and its unit stay apart after
			// markup is stripped.
			budget = budget.replace("<span class='suffix'>", " ");
			job.setValue("salary", Helps.stripAllHtml(budget));
		}
		
		String responses = Helps.getSubstring(html, "<i class=\"params__count\">", "</i>");
		// A count of exactly "0" leaves bids unset; any other count is stored behind a fixed
		// label.
		if (responses!=null && !"0".equals(responses)) {
			job.setValue("bids", "Откликов: " + responses	);
		}
		
		return job;
	}

	
	/**
	 * Runs only for a non-empty detail page; fields read here replace those parsed from the list.
	 */
	@Override
	public Job loadAdditive(Job job)
	{
		String furl = job.getValue("detail_url"); 
		if ( furl != null)
		{
			String fhtml = UrlContent.getInstance().readContent(furl);
			if (fhtml != null && !fhtml.isEmpty())
			{
				// Bullet entities are removed first so the meta text read for age carries no
				// separator symbols.
				fhtml = fhtml.replace("&bull;", "");
				
				String age = Helps.getSubstring(fhtml, "<div class='task__meta'>", "<");
				job.setValue("age", Helps.stripAllHtml(age));
				
				String desc = Helps.getSubstring(fhtml, "<div class='task__description'>", "</div>");
				job.setValue("html_desc", desc);

				String budget = Helps.getSubstring(fhtml, "<div class='task__finance'>", "</div");
				if (budget != null) {
					String budgetText = Helps.getSubstring(budget, "<span class='count'>", "</span>" );
					if (budgetText != null) {
						budgetText = budgetText.replace("<span class='suffix'>", " ");
						job.setValue("salary", Helps.stripAllHtml(budgetText));
					}
				}
				
				// Client name, meta and avatar are read only inside the user_about block, so the
				// same markers elsewhere on the page are ignored.
				String user = Helps.getSubstring(fhtml, "user_about", "<div class='role'>");
				if (user != null) {
					String company = Helps.getSubstring(user, "<div class='fullname'>", "</div>");
					job.setValue("company", Helps.stripAllHtml(company));

					String userMeta = Helps.getSubstring(user, "<div class='meta'>", "</div>");
					job.setValue("location", Helps.stripAllHtml(userMeta));

					String imgUrl = Helps.getSubstring(user, "<img class=\"avatario\" src=\"", "\"");
					// A relative avatar path is prefixed with host; a missing one stays null.
					if (imgUrl!=null && !imgUrl.startsWith("http")) {
						imgUrl = host + imgUrl; 
					}
					job.setValue("image", imgUrl);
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

	/**
	 * Each entry is "codes/label": the part before the slash becomes the mapLocation key sent as
	 * location_id and the part after is its label, so neither part may contain a slash. The first
	 * entry "/  " gives an empty key with a blank label.
	 */
	@Override
	protected void buildLocationMapAndList()
	{
		// redefining buildLocationMapAndList to build map for location id ("value/description")
		List<String> locationsList = new ArrayList<String>();

		locationsList.add("/  ");

		// Разработка сайтов
		locationsList.add("web_all_inclusive,web_design,web_html,web_programming,web_prototyping,web_test,web_other/Разработка сайтов");
		
		// Мобильные приложения
		locationsList.add("mobile_ios,mobile_android,mobile_design,mobile_programming,mobile_prototyping,mobile_test,mobile_other/Мобильные приложения");
		
		// Разработка ПО
		locationsList.add("app_all_inclusive,app_scripts,app_bots,app_plugins,app_utilites,app_design,app_programming,app_prototyping,app_1c_dev,app_test,app_other/Разработка ПО");

		//  Контент
		locationsList.add("content_copywriting,content_rewriting,content_article,content_reviews,content_news,content_translations,content_press_releases,content_documentation,content_correction,content_scenarios,content_coursework,content_naming,content_specification,content_management,content_blog_post,content_other/Контент");

		//  Администрирование
		locationsList.add("admin_network,admin_servers,admin_databases,admin_design,admin_testing,admin_other/Администрирование");
		
		//  Дизайн и мультимедиа
		locationsList.add("design_graphics,design_logos,design_icons,design_illustrations,design_banners,design_prints,design_modeling,design_animation,design_presentations,design_photo,design_video,design_audio,design_interfaces,design_flash_flex,design_interiors,design_fonts,design_other/Дизайн и мультимедиа");
		
		//  Полиграфия
		locationsList.add("printing_all_inclusive,printing_design,printing_makeup,printing_packaging_design,printing_corporate_identity,printing_outdoor_advertising,printing_other/Полиграфия");
		
		//  Инженерия
		locationsList.add("engineering_development_electronics,engineering_programming_electronics,engineering_drawings_diagrams,engineering_architecture,engineering_other/Инженерия");
		
		//  Реклама и маркетинг
		locationsList.add("advertising_seo,advertising_context,advertising_smo,advertising_smm,advertising_sem,advertising_other/Реклама и маркетинг");
		
		//  Разное
		locationsList.add("other_consulting,other_audit_analysis,other_jurisprudence,other_other/Разное");
		

		// sortedLocationsList keeps the raw "codes/label" strings in insertion order; mapLocation
		// is cleared first so repeated calls leave no stale keys.
		sortedLocationsList = locationsList.toArray(new String[locationsList.size()]);
		
		mapLocation.clear();
		String[] loc;
		for (String placeTxt : locationsList) {
			loc = placeTxt.split("/");
			mapLocation.put(loc[0],  loc[1]);
		}
	}


}
