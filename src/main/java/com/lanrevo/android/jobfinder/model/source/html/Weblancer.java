/*
 * Fetches freelance job listings from weblancer.net by downloading a category page and reading the
 * JSON held in its script element with id __NEXT_DATA__. readResponse drives the flow:
 * buildRequestUrl forms the page address from the category and position parameters, the HTML is
 * read and cut down to that JSON, and addDataToJob maps each entry of its jobs array onto a Job.
 * Categories from buildLocationMapAndList serve as the "locations", and their slug becomes a path
 * segment of the URL. Fields and helpers such as getOrigPage, getStart and setAttribute come from
 * SourceJSON.
 */
package com.lanrevo.android.jobfinder.model.source.html;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.JsonHelp;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;
import com.lanrevo.android.jobfinder.model.source.json.SourceJSON;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * www.weblancer.net
 * 
 */

public class Weblancer extends SourceJSON
{
	/**
	 * Shared by every instance and handed out by getKeysMap; it pairs the request parameter
	 * location_id with the name cat.
	 */
	private static final Map<String, String> mapKeys = new HashMap<String, String>();
	
	static {
		// changes some original name of requests parameter to unified name
		mapKeys.put("location_id", "cat");
	}
	
	/**
	 * Fills the configuration fields inherited from SourceJSON; origPageResults is used in
	 * readResponse to estimate the total from the site's page count, and showPageResults sets how
	 * many items each returned page keeps.
	 */
	public Weblancer() {
		urlSearch = "https://www.weblancer.net/freelance/";
		name = "Weblancer";
		flagid = R.drawable.flag_ru;
		homeCountry = "ru;ua;by;kz;md;am;az";
		host = "https://www.weblancer.net";
		logoid = R.drawable.logo_weblancer_ru;
		priority = 3;
		zoom = 8;
		origPageResults = 20;
		showPageResults = 5;
		searchFragmentLayouts = new int[]{2};
		testQuery = "Java программист";
	}
	

	@Override
	protected String buildRequestUrl(final Map<String, String> params, final String charset) {
		String url = urlSearch;
		// if: location_id
		String location_id = params.get("location_id");
		if (location_id != null && !location_id.isEmpty())
			url += location_id + "/";
		
		//our position to original position
		int origPosition = getOrigPage( params.get("position") );
		// page number
		if (origPosition > 1) {
			String url_param = "page=" + origPosition;
			// The base address has no query, so "?" is used; the check keeps the URL well formed
			// if one were already present.
			if (url.contains("?"))
				url += "&" + url_param;
			else
				url += "?" + url_param;
		}
		
		return url;
	}

	
	@Override
	public Response readResponse(final Map<String, String> params) {
		Response response = new Response(0);
		
		final String charset = "UTF-8";
		String url = buildRequestUrl(params, charset); 
		
		String sHtml = UrlContent.getInstance().readContent(url);

		if (sHtml==null) 
			return null;

		// JSON element
		final String json_var = "<script id=\"__NEXT_DATA__\" type=\"application/json\">";
		// Keeps only the text between the script tag and the next closing tag, which should be the
		// JSON object.
		sHtml = Helps.getSubstring(sHtml, json_var, "</script>");
		if (sHtml == null)
			return null;
		if (sHtml.startsWith("{")) {
			try {
				JSONObject json = new JSONObject(sHtml);
				json = json.optJSONObject("props");
				if (json == null)
					return null;
				json = json.optJSONObject("pageProps");
				if (json == null)
					return null;
				
				// page results
				String location_id = params.get("location_id");
				// The total is taken from the paginator only without a category; example:
				// pageCount 12 gives 12 * 20 = 240 items.
				if (location_id == null || location_id.isEmpty()) {
					String s_pages = JsonHelp.getAttribute(json,"paginator.pageCount");
					// A missing page count comes back as an empty string and counts as zero pages.
					int i_pages = s_pages.isEmpty() ? 0 : Integer.parseInt(s_pages);
					response.setTotalItems(i_pages * origPageResults);
				}
				
				
				JSONArray jobs = json.optJSONArray("jobs");
				if (jobs == null || jobs.length() == 0)
					return null;
				// process jsonArray of jobs
				for (int i=0; i<jobs.length(); i++)
				{
					// Reuses the json variable for each job object; the pageProps object is no
					// longer needed here.
					json = jobs.optJSONObject(i);
					
					Job job = addDataToJob(new Job(), json);
					// Null results from addDataToJob are skipped rather than added.
					if (job != null)
						response.addItem(job);
				}
			} catch (Exception e) {
				// Jobs parsed before the exception stay in the response and are still returned
				// below.
				e.printStackTrace();
			}
			
			
			// With a category, or a zero page count, the total falls back to the number of jobs
			// read from this page.
			if (response.getTotalItems() == 0)
				response.setTotalItems(response.getItemlist().size());
			
			// Slices the site page into the app's smaller pages: showPageResults items starting at
			// the offset getStart derives from position.
			return response.filter(getStart(params.get("position")), showPageResults);
		}
		return null;
	}

	@Override
	protected Job addDataToJob(final Job job, final JSONObject json) throws JSONException {
		// Formats bidding_time as a date only, with US locale so digits are not localised.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		setAttribute(job, json, "jobkey", "id");
		setAttribute(job, json, "title", "name");
		String overview = json.optString("description");
		if (!overview.isEmpty()) {
			// overview keeps plain text, while html_desc keeps the original markup.
			job.setValue("overview", Helps.stripAllHtml(overview));
			job.setValue("html_desc", overview);
		}
		setAttribute(job, json, "salary", "budget");
		JSONObject user = json.optJSONObject("user");
		if (user != null) {
			setAttribute(job, user, "location", "country.name");
			
			// The lowercased country code becomes an image name of the form flag_xx, the same
			// pattern as the constructor's flag drawable.
			String code = JsonHelp.getAttribute(user, "country.code").toLowerCase();
			if (!code.isEmpty()) {
				job.setValue("thumbnail", "flag_" + code);
				job.setValue("image", "flag_" + code);
			}
			
			// Gives "First Last", or only the last name, and falls back to login when both names
			// are empty.
			StringBuilder sb = new StringBuilder(user.optString("first_name"));
			if (sb.length() > 0) sb.append(" ");
			sb.append(user.optString("last_name"));
			if (sb.length() == 0)
				sb.append(user.optString("login"));
			job.setValue("company", sb.toString());
		}
		// bidding_time is read as seconds since the epoch, so it is scaled to milliseconds; zero
		// or missing skips the age.
		long age = json.optLong("bidding_time");
		if (age > 0)
			job.setValue("age", sdf.format(new Date(age*1000)));
		setAttribute(job, json, "experience", "category.name");
		
		JSONArray tagList = json.optJSONArray("tagList");
		if (tagList != null) {
			StringBuilder sb = new StringBuilder();
			for (int i=0; i<tagList.length(); i++) {
				// Builds text like "[Java] [Android] " with a trailing space.
				sb.append("[").append(tagList.optJSONObject(i).optString("name")).append("] ");
			}
			job.setValue("tags", sb.toString());
		}
		
		return job;
	}
	
	
	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}

	
	@Override
	protected void buildLocationMapAndList() { // matching location_id of this search system
		List<String> list = new ArrayList<String>();
		// Splits into an empty key and a blank title, meaning no category, which buildRequestUrl
		// leaves out of the path.
		list.add("/  ");// any location
		list.add("napolnenie-saitov-35/Наполнение сайтов");
		list.add("sistemnoe-administrirovanie-54/Системное администрирование");
		list.add("sluzhba-podderzhki-56/Служба поддержки");
		list.add("arkhitektura-zdanii-75/Архитектура зданий");
		list.add("intereri-i-ekstereri-15/Интерьеры и Экстерьеры");
		list.add("kartografiya-90/Картография");
		list.add("landshaftnii-dizain-76/Ландшафтный дизайн");
		list.add("mashinostroenie-77/Машиностроение");
		list.add("chertezhi-i-skhemi-78/Чертежи и Схемы");
		list.add("animatsiya-39/Анимация");
		list.add("audiomontazh-85/Аудиомонтаж");
		list.add("videomontazh-41/Видеомонтаж");
		list.add("muzika-i-zvuki-40/Музыка и Звуки");
		list.add("ozvuchivanie-42/Озвучивание");
		list.add("prezentatsii-60/Презентации");
		
		list.add("banneri-8/Баннеры");
		list.add("dizain-interfeisov-i-igr-13/Дизайн интерфейсов и игр");
		list.add("dizain-mobilnikh-prilozhenii-82/Дизайн мобильных приложений");
		list.add("dizain-saitov-9/Дизайн сайтов");
		list.add("ikonki-i-piksel-art-14/Иконки и Пиксель-арт");
		list.add("html-verstka-32/HTML-верстка");
		list.add("veb-programmirovanie-31/Веб-программирование");
		list.add("internet-magazini-61/Интернет-магазины");
		list.add("saiti-pod-klyuch-58/Сайты «под ключ»");
		list.add("sistemi-upravleniya-cms-34/Системы управления (CMS)");
		list.add("testirovanie-saitov-37/Тестирование сайтов");
		
		list.add("3d-grafika-12/3D-графика");
		list.add("illyustratsii-i-risunki-11/Иллюстрации и Рисунки");
		list.add("obrabotka-fotografii-21/Обработка фотографий");
		list.add("fotosemka-20/Фотосъемка");
		list.add("shrifti-87/Шрифты");
		list.add("verstka-poligrafii-10/Верстка полиграфии");
		list.add("dizain-produktsii-18/Дизайн продукции");
		list.add("logotipi-i-znaki-7/Логотипы и Знаки");
		list.add("naruzhnaya-reklama-17/Наружная реклама");
		list.add("firmennii-stil-19/Фирменный стиль");
		
		list.add("1s-programmirovanie-83/1С-программирование");
		list.add("bazi-dannikh-25/Базы данных");
		list.add("mobilnie-prilozheniya-28/Мобильные приложения");
		list.add("prikladnoe-po-23/Прикладное ПО");
		list.add("razrabotka-igr-26/Разработка игр");
		list.add("sistemnoe-programmirovanie-24/Системное программирование");
		list.add("testirovanie-po-29/Тестирование ПО");
		
		list.add("kontekstnaya-reklama-88/Контекстная реклама");
		list.add("marketingovii-analiz-102/Маркетинговый анализ");
		list.add("poiskovie-sistemi-seo-36/Поисковые системы (SEO)");
		list.add("sotsialnie-seti-smm-i-smo-89/Социальные сети (SMM и SMO)");
		
		list.add("kopiraiting-48/Копирайтинг");
		list.add("neiming-i-slogani-86/Нейминг и Слоганы");
		list.add("perevodi-50/Переводы");
		list.add("prodayushchie-teksti-95/Продающие тексты");
		list.add("redaktirovanie-i-korrektura-49/Редактирование и Корректура");
		list.add("reraiting-94/Рерайтинг");
		list.add("stikhi-pesni-i-proza-52/Стихи, Песни и Проза");
		list.add("stsenarii-96/Сценарии");
		list.add("transkribatsiya-97/Транскрибация");
		
		list.add("podbor-personala-hr-91/Подбор персонала (HR)");
		list.add("upravlenie-prodazhami-98/Управление продажами");
		list.add("upravlenie-proektami-65/Управление проектами");

		list.add("kontrolnie-zadachi-i-testi-99/Контрольные, Задачи и Тесты");
		list.add("laboratornie-raboti-100/Лабораторные работы");
		list.add("referati-kursovie-i-diplomi-47/Рефераты, Курсовые и Дипломы");
		list.add("uroki-i-repetitorstvo-101/Уроки и Репетиторство");
		
		list.add("bukhgalterskie-uslugi-72/Бухгалтерские услуги");
		list.add("finansovie-uslugi-73/Финансовые услуги");
		list.add("yuridicheskie-uslugi-71/Юридические услуги");
		
		// Sorting places "/  " first, since "/" orders before the digits and letters that start
		// the other slugs.
		Collections.sort(list);
		sortedLocationsList = list.toArray( new String[list.size()] );
		mapLocation.clear();
		for (String loc: list) {
			String loc_key_val[] = loc.split("/");
			// Titles contain no "/", so the second part is the whole title.
			mapLocation.put(loc_key_val[0], loc_key_val[1]);
		}
	}

	
	@Override
	public Job loadAdditive(final Job job) {
		return job;
	}
	
	
}
