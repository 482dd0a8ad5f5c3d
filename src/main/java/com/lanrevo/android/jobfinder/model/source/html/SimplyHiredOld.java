/*
 * Scrapes job listings from a per-country job search site, with one instance per country domain.
 * readResponse adjusts the query, builds the URL through buildRequestUrl, downloads the results,
 * reads a total from the page's description meta tag and splits the jobs block at each "<h2" into
 * listings that addInfoToJob turns into Jobs. loadAdditive fetches the detail page to replace the
 * overview with the full description, then enriches map data by home country.
 * buildLocationMapAndList fills the region list and lookup map, adding region entries only for
 * Mexico and Argentina.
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

public class SimplyHiredOld extends Source {

	/**
	 * Registry of one instance per country, built once in the static block; the US entry is always
	 * present, the other countries only when ONLY_USA is false.
	 */
	private static final List<Source> listSimplyHiredSources = new ArrayList<Source>();

	static {

		if (!ONLY_USA) {
			listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_ar,
					"ar", "com.ar", "Buenos Aires", "Software"));
			listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_au,
					"au", "com.au", "Sydney", "Java Developer"));
			listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_at,
					"at", "at", "Wien", "Software"));
			listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_be,
					"be", "be", "Brussel", "Java Developer"));
			listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_br,
					"br", "com.br", "Rio de Janeiro", "Software"));
			listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_ca,
					"ca", "ca", "Toronto", "Java Developer"));
			listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_cn,
					"cn", "cn", "上海市", "艺术"));
			listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_fr,
					"fr", "fr", "Paris", "Java Developer"));
			listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_de,
					"de", "de", "Berlin", "Java Developer"));
			listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_in,
					"in", "co.in", "Mumbai", "Java Developer"));
			listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_ie,
					"ie", "ie", "Dublin", "Java Developer"));
			listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_it,
					"it", "it", "Roma", "Programmatore Java"));
			listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_jp,
					"jp", "jp", "東京", "Software"));
			listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_kr,
					"kr", "kr", "서울", "Software"));
			listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_mx,
					"mx", "mx", "Distrito Federal", "Java Programador"));
			listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_nl,
					"nl", "nl", "Amsterdam", "Java Developer"));
			listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_pt,
					"pt", "pt", "Lisboa", "Software"));
			listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_ru,
					"ru", "ru", "Москва", "программист data"));
			// This domain argument is a full host name, but the constructor ignores domain for
			// "za" and uses a fixed host instead.
			listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_za,
					"za", "za.simplyhired.com", "Pretoria", "Java Developer"));
			listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_es,
					"es", "es", "Madrid", "Java Programador"));
			listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_se,
					"se", "se", "Stockholm", "Software Developer"));
			listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_ch,
					"ch", "ch", "Zürich", "Software"));
			listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_gb,
					"gb", "co.uk", "London", "Java Developer"));
		}
		listSimplyHiredSources.add(new SimplyHiredOld(R.drawable.flag_us, "us",
				"com", "Washington", "Java Developer"));

	}

	/**
	 * Returns the shared registry list itself rather than a copy.
	 */
	public static List<Source> getSourceList() {
		return listSimplyHiredSources;
	}

	/**
	 * Generic names mapped to this site's query keys and values; employment types map to the
	 * site's own tokens, e.g. freelance becomes "subcontract" and date ordering becomes "dd" under
	 * key "sb".
	 */
	private static final Map<String, String> mapKeys = new HashMap<String, String>();
	static {
		mapKeys.put("query", "q");
		mapKeys.put("location", "l");
		mapKeys.put("radius", "mi");
		mapKeys.put("age", "fdb");
		mapKeys.put("employment", "jt");
		mapKeys.put("fulltime", "fulltime");
		mapKeys.put("parttime", "parttime");
		mapKeys.put("permanent", "permanent");
		mapKeys.put("internship", "internship");
		mapKeys.put("contract", "contract");
		mapKeys.put("freelance", "subcontract");
		mapKeys.put("temporary", "temporary");
		mapKeys.put("orderby", "sb");
		mapKeys.put("date", "dd");
		mapKeys.put("relevance", "");

	}

	/**
	 * Defaults shared by every country; the public constructor calls this first and then replaces
	 * testQuery.
	 */
	protected SimplyHiredOld() {
		this.logoid = R.drawable.logo_simplyhired;
		this.group = "Simply Hired";
		this.priority = 3;
		this.zoom = 8;
		this.origPageResults = 10;
		this.showPageResults = 5;
		this.testQuery = "Web Designer";
	}

	public SimplyHiredOld(final int flagid, final String homeCountry,
			final String domain, final String testLocation, String testQuery) {
		this();
		// For "za" the host is fixed; other countries append domain to the common prefix, so
		// domain "co.in" gives a host ending in ".co.in" and urlSearch is that host plus
		// "/search". name is the group label, a space and the country code.
		this.host = "za".equals(homeCountry) ? "https://za.simplyhired.com"
				: "https://www.simplyhired." + domain;
		this.urlSearch = this.host + "/search";
		this.flagid = flagid;
		this.homeCountry = homeCountry;
		this.name = "Simply Hired " + homeCountry;
		this.testLocation = testLocation;
		this.testQuery = testQuery;

	}

	@Override
	protected String buildRequestUrl(final Map<String, String> params,
			final String encodingType) {

		// The query is never sent empty. With ONLY_FREELANCE it gets a prefix, e.g. "java" becomes
		// "freelance java" and an empty or null query becomes "freelance"; otherwise an empty or
		// null query becomes "Job".
		String query = params.get("query");
		if (ONLY_FREELANCE) {
			if (query != null && !query.isEmpty()) {
				query = "freelance " + query;
			} else {
				query = "freelance";
			}
		} else {
			if (query == null || query.isEmpty()) {
				query = "Job";
			}
		}
		// The adjusted query is written back into the caller's map because the superclass builds
		// the URL from params, so the caller sees the changed value afterwards.
		params.put("query", query);

		StringBuilder sb = new StringBuilder(super.buildRequestUrl(params,
				encodingType));

		// pagination
		String pos = params.get("position");
		// The page number sent as pn is derived from the position parameter by getOrigPage.
		sb.append("&pn=").append(getOrigPage(pos));
		return sb.toString();
	}

	@Override
	public Response readResponse(final Map<String, String> params) {
		int showpage = getStart(params.get("position"));
		String mainURL = buildRequestUrl(params, "UTF-8");
		String content = UrlContent.getInstance().readContent(mainURL);
		if (content == null) {
			return null;
		}

		int totalcount = 0;
		// The total is the first word of the description meta content, e.g. "2,340" parses as
		// 2340; an empty or non-numeric match fails parsing and leaves the count at 0.
		String sResultcounts = Helps.getSubstring(content,
				"<meta name=\"description\" content=\"", " ");
		if (sResultcounts != null) {
			try {
				totalcount = Integer.parseInt(sResultcounts.replace(",", "")
						.replace(".", ""));
			} catch (NumberFormatException nfe) {
			}
		}

		final Response response = new Response(totalcount);

		String r = Helps.getSubstring(content, " class=\"jobs\"",
				"<div class=\"search-pagination\">");
		// A missing jobs block is treated like a failed download and yields null.
		if (r == null) {
			return null;
		}
		// Every "<h2" starts a listing, so each chunk after a split marker holds one job; chunks
		// without an href or title make buildJob return null and are dropped.
		String[] splitNextresults = r.split("<h2");

		for (String sub : splitNextresults) {

			Job newJob = buildJob(sub);
			if (newJob != null) {
				response.addItem(newJob);
			}
		}

		// With no readable count, the number of jobs parsed from this page becomes the total.
		if (totalcount == 0) {
			response.setTotalItems(response.getItemlist().size());
		}

		return response.filter(showpage, this.showPageResults);
	}

	private Job buildJob(final String t) {
		return this.addInfoToJob(null, t);
	}

	/**
	 * Needs both an href preceded by a quote and the text after target="_blank">; if either is
	 * missing, null is returned and the chunk is skipped.
	 */
	private Job addInfoToJob(final Job j, final String t) {

		String detailUrl = Helps.getSubstring(t, "\" href=\"", "\"");
		String title = Helps.getSubstring(t, "target=\"_blank\">", "<");
		if (detailUrl == null || title == null) {
			return null;
		}

		Job newJob = new Job();
		newJob.setValue("title", title);
		newJob.setValue("overview", title);
		
		// Relative links are made absolute with this instance's host, e.g. "/job/abc" becomes the
		// host followed by "/job/abc".
		if (!detailUrl.startsWith("http")) {
			detailUrl = this.host + detailUrl;
		}

		newJob.setValue("detail_url", detailUrl);
		newJob.setValue("original_url", detailUrl);

		String applyUrl = detailUrl;
		newJob.setValue("apply", applyUrl);

		String company = Helps.getSubstring(t, "-company\">", "<");
		newJob.setValue("company", company);

		// Location markup can nest spans, so the text up to the double closing span is taken and
		// its tags are stripped.
		String loc = Helps.getSubstring(t, "-location\">", "</span></span>");
		newJob.setValue("location", Helps.stripAllHtml(loc));

		// The snippet overwrites the title-based overview set above and also serves as html_desc;
		// loc is reused here only as a temporary.
		loc = Helps.getSubstring(t, "-snippet\">", "<");
		newJob.setValue("overview", loc);
		newJob.setValue("html_desc", loc);

		String age = Helps.getSubstring(t, "-timestamp\">", "<");
		newJob.setValue("age", age);

		return newJob;
	}

	@Override
	public Job loadAdditive(final Job j) {
		String detailurl = j.getValue("detail_url");
		// Without a detail URL the job comes back untouched; otherwise map enrichment runs even
		// when the detail page could not be read.
		if (detailurl == null) {
			return j;
		}
		String content = UrlContent.getInstance().readContent(detailurl);
		if (content != null) {

			String desc = Helps.getSubstring(content, "-description\">",
					"</div>");
			// Double line breaks are collapsed into one; a null description is still stored,
			// replacing the snippet overview.
			if(desc!=null){
				desc = desc.replace("<br /><br />", "<br />");
			}
			j.setValue("overview", desc);
		}

		Maps.getInstance().enrichMapDataWithOneLoc(j, this.homeCountry);
		return j;
	}

	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}

	/**
	 * Rebuilds sortedLocationsList and mapLocation from "id/name" entries. Every country gets the
	 * leading all-states entry with id 0, so countries other than mx and ar end up with that
	 * single entry; sub-entries carry three leading spaces under their region.
	 */
	@Override
	protected void buildLocationMapAndList() {
		List<String> listNames = new ArrayList<String>();

		listNames.add("0/Todos los Estados");
		if ("mx".equals(homeCountry)) {
			listNames.add("81/Centro");
			listNames.add("85/   Aguascalientes");
			listNames.add("83/   Estado de México");
			listNames.add("86/   Guanajuato");
			listNames.add("82/   México D.F.");
			listNames.add("84/   Morelos");
			listNames.add("87/   Querétaro");
			listNames.add("88/   San Luis Potosí");
			listNames.add("89/   Zacatecas");
			listNames.add("103/Este");
			listNames.add("104/   Hidalgo");
			listNames.add("105/   Puebla");
			listNames.add("106/   Tlaxcala");
			listNames.add("107/   Veracruz");
			listNames.add("71/Norte");
			listNames.add("72/   Baja California");
			listNames.add("73/   Baja California Sur");
			listNames.add("74/   Chihuahua");
			listNames.add("78/   Coahuila");
			listNames.add("75/   Durango");
			listNames.add("79/   Nuevo León");
			listNames.add("76/   Sinaloa");
			listNames.add("77/   Sonora");
			listNames.add("80/   Tamaulipas");
			listNames.add("99/Oeste");
			listNames.add("98/   Colima");
			listNames.add("100/   Jalisco");
			listNames.add("101/   Michoacán");
			listNames.add("102/   Nayarit");
			listNames.add("90/Sur");
			listNames.add("94/   Campeche");
			listNames.add("91/   Chiapas");
			listNames.add("92/   Guerrero");
			listNames.add("93/   Oaxaca");
			listNames.add("95/   Quintana Roo");
			listNames.add("96/   Tabasco");
			listNames.add("97/   Yucatán");
		}
		if ("ar".equals(homeCountry)) {
			listNames.add("24/Centro");
			listNames.add("25/   Buenos Aires");
			listNames.add("26/   Capital Federal");
			listNames.add("27/   Córdoba");
			listNames.add("28/   Gran Buenos Aires");
			listNames.add("269/   La Pampa");
			listNames.add("29/   Santa Fe");
			listNames.add("30/Cuyo");
			listNames.add("31/   Mendoza");
			listNames.add("32/   San Juán");
			listNames.add("33/   San Luis");
			listNames.add("34/Litoral");
			listNames.add("35/   Chaco");
			listNames.add("36/   Corrientes");
			listNames.add("37/   Entre Ríos");
			listNames.add("38/   Formosa");
			listNames.add("39/   Misiones");
			listNames.add("40/Noa");
			listNames.add("41/   Catamarca");
			listNames.add("42/   Jujuy");
			listNames.add("43/   La Rioja");
			listNames.add("44/   Salta");
			listNames.add("45/   Santiago Del Estero");
			listNames.add("46/   Tucumán");
			listNames.add("47/Otros");
			listNames.add("48/Patagonia");
			listNames.add("49/   Chubut");
			listNames.add("50/   Neuquén");
			listNames.add("51/   Río Negro");
			listNames.add("52/   Santa Cruz");
			listNames.add("53/   Tierra Del Fuego");
		}
		// The display array keeps the full "id/name" strings in insertion order, and the map is
		// cleared first so entries from an earlier call don't remain.
		this.sortedLocationsList = listNames
				.toArray(new String[listNames.size()]);
		mapLocation.clear();

		for (String key : listNames) {
			// Splitting on "/" gives id and name, e.g. "85/   Aguascalientes" maps "85" to "
			// Aguascalientes" with its indent kept; no name here contains a slash, so splitKey[1]
			// is the whole name.
			String[] splitKey = key.split("/");
			mapLocation.put(splitKey[0], splitKey[1]);
		}
	}
}
