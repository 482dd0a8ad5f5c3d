/*
 * Scrapes the Brazilian InfoJobs search results page and turns them into Job objects for the
 * shared Source framework. readResponse reads the total hit count, cuts out the results block and
 * splits it into one chunk per vacancy. Each chunk goes through addInfoToJob. loadAdditive later
 * runs the same method over the vacancy's detail page, so the fields it shares with the listing
 * are refreshed from the fuller page.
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

public class CathoBr extends Source {

	/**
	 * Maps the app's generic parameter names to the site's query parameters, for example
	 * location_id to estado_id[0].
	 */
	private static final Map<String, String> mapKeys = new HashMap<>();
	static {
		mapKeys.put("query", "q");
		mapKeys.put("location_id", "estado_id[0]");
		mapKeys.put("employment", "tabType");
		mapKeys.put("age", "inputDate");
		mapKeys.put("orderby", "order");
		mapKeys.put("relevance", "score");
		mapKeys.put("orderby_salary", "faixasalId");
		mapKeys.put("date", "dataAtualizacao");
	}

	public CathoBr() {
		super();
		this.urlSearch = "https://www.infojobs.com.br/listvacancyextended.aspx";
		this.logoid = R.drawable.logo_infojobs;
		this.flagid = R.drawable.flag_br;
		this.homeCountry = "br";
		this.name = "InfoJobs BR";
		this.priority = 3;
		zoom = 8;
		origPageResults = 17;
		host = "https://www.infojobs.com.br/";
		testLocation = "182";
		searchFragmentLayouts = searchFragmentSpinnerLayouts;
	}


	@Override
	protected String buildRequestUrl(Map<String, String> paraMap, String outEncoding) {
		// the site's salary codes are shifted by one against the app's
		String salaryinput = Helps.getEncodedString(paraMap.get("salary"), outEncoding);
		if (salaryinput!=null && !salaryinput.isEmpty()) {
			char temp = salaryinput.charAt(0);
			// Only a leading '1' through '8' is shifted, for example "3" becomes "4". The new
			// value is a single char written back into the caller's paraMap, so the map carries
			// the shifted value after the call.
			if (temp>'0'&&temp<'9') {
				paraMap.put("salary", "" + (char) (temp+1));
			}
		}

		StringBuilder url = new StringBuilder(super.buildRequestUrl(paraMap, outEncoding));
		String position = paraMap.get("position");
		int origPage = getOrigPage(position);
		// Page 1 is the site default, so the Page parameter is only added from page 2 on.
		if (origPage>1) {
			url.append("&Page=").append(origPage);
		}
		return url.toString();
	}

	@Override
	public Response readResponse(Map<String, String> paramsMap) {

		int startItem = getStart(paramsMap.get("position"));
		String requestUrl = buildRequestUrl(paramsMap,"UTF-8");

		String pageString = UrlContent.getInstance().readContent(requestUrl);
		if (pageString == null)
			return null;
		int totalResults = 0;


		// The total comes from the "de N anúncios" counter with thousands separators removed, so
		// "1.234" parses to 1234. If it cannot be parsed, the total stays 0 and is replaced by the
		// item count below.
		String totalhitsstringraw = Helps.getSubstring(pageString, "<span class=\"totalAds\">de ", " anúncios</span>");
		if (totalhitsstringraw!=null) {
			String totalhitsstring = totalhitsstringraw.replace(",", "").replace(".", "");
			try {
				totalResults = Integer.parseInt(totalhitsstring);
			} catch (NumberFormatException ignored) {
			}
		}

		Response response = new Response(totalResults);
		String itemsPageString = Helps.getSubstring(pageString, "<div class=\"counter\">", "divPaginator");

		if (itemsPageString == null)
			return null;

		final String classStartIndicator = "<div class=\"element-vaga";

		// Every vacancy block starts with "element-vaga"; chunks without the vagaTitle anchor,
		// link or title make buildJob return null and are dropped.
		String[] splittedString = itemsPageString.split(classStartIndicator);

		for (int i=0; i < splittedString.length; i++) {
			Job job = buildJob(splittedString[i]);
			if (job!=null) {
				response.addItem(job);
			}
		}

		if(totalResults == 0) {
			totalResults = response.getItemlist().size();
			response.setTotalItems(totalResults);
		}

		return response.filter(startItem, showPageResults);
	}

	private Job buildJob (String pageString) {
		return addInfoToJob(null, pageString);
	}

	/**
	 * With a null job it builds a new one and needs the title anchor. With an existing job from
	 * loadAdditive it skips that block and only overwrites the shared fields below from the detail
	 * page.
	 */
	private Job addInfoToJob (Job job, String pageString) {
		if (pageString == null)
			return job;

		String value;

		if (job == null) {
			job = new Job();

			value = Helps.getSubstring(pageString, "vagaTitle", "</a>");
			if (value==null) return null;
			String link = Helps.getSubstring(value,"href=\"","\"");
			String title = Helps.getSubstring(value,"title=\"","\"");

			if (link == null || title == null)
				return null;
			job.setValue("title", title);
			job.setValue("overview", title);
			job.setValue("html_desc", title);
			job.setValue("detail_url", link);
			job.setValue("original_url", link);

			// The first id attribute in the list chunk is taken as the job key; the apply link
			// below is built from it.
			value = Helps.getSubstring(pageString, "id=\"", "\"");
			job.setValue("jobkey", value);
		}

		value = Helps.getSubstring(pageString, "data-src=\"", "\"");
		value = Helps.stripAllHtml(value);
		job.setValue("thumbnail", value);


		value = Helps.getSubstring(pageString, "<p class=\"location2\">", "</p>");
		if (value!=null) {
			String age = Helps.getSubstring(value,"<span class=\"data\">","</span>");
			age = Helps.stripAllHtml(age);
			job.setValue("age", age);

			String location = Helps.getSubstring(value,"<span><span>","</span></span>");
			if (location!=null) {
				// One pass that collapses runs of double spaces, so four spaces become two, not
				// one.
				job.setValue("location", location.replace("  ", " "));
			}
		}

		value = Helps.getSubstring(pageString, "vaga-company\">", "</div>");
		value = Helps.stripAllHtml(value);
		job.setValue("company", value);

		// The description is cut up to the next link tag and stored stripped of HTML as both
		// overview and html_desc.
		value = Helps.getSubstring(pageString, "class=\"vagaDesc\"", "<a href=");
		if (value!=null) {
			value = Helps.stripAllHtml(value);
			job.setValue("overview", value);
			job.setValue("html_desc", value);
		}

		value = Helps.getSubstring(pageString, "class=\"divSubTitle\"", "</div>");
		value = Helps.stripAllHtml(value);
		job.setValue("salary", value);

		// The apply link is rebuilt on every call from the jobkey stored when the job was first
		// created.
		String linkApply = "https://www.infojobs.com.br/candidate/match/insert1.aspx?iv="  + job.getValue("jobkey");
		job.setValue("apply", linkApply);

		return job;
	}

	@Override
	public Job loadAdditive(Job job)  {

		String detailUrl = job.getValue("detail_url");
		if (detailUrl!=null) {
			String pageString = UrlContent.getInstance().readContent(detailUrl);
			if (pageString != null) {
				// HTML comments are removed first, one line at a time, so markers inside them
				// cannot match the substring searches in addInfoToJob.
				pageString = pageString.replaceAll("\\<!--.*?\\-->", "").trim();
				job = addInfoToJob(job, pageString);

				Maps.getInstance().enrichMapDataWithOneLoc(job, "BR");

			}
		}
		return job;
	}

	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}

	@Override
	protected void buildLocationMapAndList() {
		// Entries are "id/state"; São Paulo and Rio de Janeiro come first, then the other states,
		// and testLocation "182" is Rio de Janeiro.
		List<String> list = new ArrayList<String>();

		list.add("64/São Paulo");
		list.add("182/Rio de Janeiro");
		list.add("165/Acre");
		list.add("166/Alagoas");
		list.add("167/Amapá");
		list.add("168/Amazonas");
		list.add("169/Bahia");
		list.add("170/Ceará");
		list.add("171/Distrito Federal");
		list.add("172/Espírito Santo");
		list.add("190/Goiás");
		list.add("173/Maranhão");
		list.add("174/Mato Grosso");
		list.add("175/Mato Grosso do Sul");
		list.add("176/Minas Gerais");
		list.add("177/Pará");
		list.add("178/Paraíba");
		list.add("179/Paraná");
		list.add("180/Pernambuco");
		list.add("181/Piauí");
		list.add("183/Rio Grande do Norte");
		list.add("184/Rio Grande do Sul");
		list.add("185/Rondônia");
		list.add("186/Roraima");
		list.add("187/Santa Catarina");
		list.add("188/Sergipe");
		list.add("189/Tocantins");

		sortedLocationsList = list.toArray(new String[list.size()]);
		mapLocation.clear();
		for(String z:list) {
			String[] country = z.split("/");
			mapLocation.put(country[0],country[1]);
		}

	}

}
