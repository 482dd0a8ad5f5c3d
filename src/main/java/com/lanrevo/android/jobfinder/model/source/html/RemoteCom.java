/*
 * Scrapes job listings from remote.com search pages by pulling the JSON that the page embeds in
 * its __NEXT_DATA__ script tag. readResponse builds the URL through buildRequestUrl, downloads the
 * page, and walks props.pageProps to get the jobs array and the page count. It converts each job
 * with addDataToJob and then returns one slice of the results. The site returns 20 jobs per page,
 * but only 5 are shown at a time, so the request position is mapped both to a site page and to an
 * offset inside it. Static mapKeys and the location list built by buildLocationMapAndList are the
 * tables that the base class draws on.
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

public class RemoteCom extends SourceJSON {

	/**
	 * Translates the app's generic query keys into this site's parameter names and values; the
	 * salary ordering value carries a second parameter after an ampersand, so the order direction
	 * is descending.
	 */
	private static final Map<String,String> mapKeys = new HashMap<String,String>();
	static {
		mapKeys.put("query", "query");
		mapKeys.put("employment", "employmentType");
		mapKeys.put("fulltime", "full_time");
		mapKeys.put("parttime", "part_time");
		mapKeys.put("contract", "contractor");
		mapKeys.put("salary", "compensation");
		mapKeys.put("orderby", "sort_by");
		mapKeys.put("orderby_salary", "compensation&order=desc");
		mapKeys.put("date", "");
	}
	
	public RemoteCom() {
		// The base URL already holds a '?' and one parameter, so every added parameter is joined
		// with '&'.
		urlSearch = "https://remote.com/jobs/all?compensationCurrency=USD";
		flagid = R.drawable.flag_un;
		homeCountry = null;
		host = "https://remote.com";
		priority = 3;
		zoom = 8;
		// The site's page holds 20 jobs while 5 are shown per slice, so one download serves four
		// consecutive slices.
		origPageResults = 20;
		showPageResults = 5;
		testQuery = "Software";
	}
	
	@Override
	protected String buildRequestUrl(Map<String, String> requestBundle, String charset)	{
		String request = urlSearch;
		String params = buildRequestParams(requestBundle, charset);
		if (!params.isEmpty()) {
			request += "&" + params;
		}
		String start = requestBundle.get("position");
		int origPage = getOrigPage(start);
		if (origPage > 1) {
			request += "&page="+origPage;
		}
		return request;
	}
	
	@Override
	public Response readResponse(Map<String, String> requestBundle) {
		Response response = new Response(0);
		String url = buildRequestUrl(requestBundle, "UTF-8");
		String content = UrlContent.getInstance().readContent(url);
		if (content == null)
			return null;
		String jsonStart = "<script id=\"__NEXT_DATA__\" type=\"application/json\">";
		String jsonEnd = "</script>";
		String jsonData = Helps.getSubstring(content, jsonStart, jsonEnd);
		if (jsonData == null || !jsonData.startsWith("{"))
			return null;
		try {
			JSONObject root = new JSONObject(jsonData);
			JSONObject props = root.optJSONObject("props");
			if (props == null)
				return null;
			JSONObject pageProps = props.optJSONObject("pageProps");
			if (pageProps == null)
				return null;
			String locId = requestBundle.get("location_id");
			// The total comes from the site's paginator only when no location id is given, as page
			// count times 20; for example, 7 pages give 140 items.
			if (locId == null || locId.isEmpty()) {
				String pageCount = JsonHelp.getAttribute(pageProps, "paginator.pageCount");
				// A non-numeric page count throws inside the try, is caught below, and leaves the
				// total at 0.
				int count = pageCount.isEmpty() ? 0 : Integer.parseInt(pageCount);
				response.setTotalItems(count*origPageResults);
			}
			JSONArray jobs = pageProps.optJSONArray("jobs");
			if (jobs == null || jobs.length() == 0)
				return null;
			int length = jobs.length(); 
			for (int i=0; i<length; i++){
				JSONObject jsonJob = jobs.optJSONObject(i);
				// A job is kept only if addDataToJob returns non-null.
				Job job = new Job();
				job = addDataToJob(job, jsonJob);
				if (job != null)
					response.addItem(job);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the paginator gave no total, it falls back to the number of jobs actually parsed from
		// this page.
		if (response.getTotalItems() == 0)
			response.setTotalItems(response.getItemlist().size());
		String start = requestBundle.get("position");
		// Cuts the up to 20 parsed jobs down to the 5-item slice that matches the requested
		// position.
		return response.filter(getStart(start), showPageResults);
	}
	
	@Override
	protected Job addDataToJob(Job newJob, JSONObject jobJson) throws JSONException    {
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		setAttribute(newJob, jobJson, "jobkey", "id");
		setAttribute(newJob, jobJson, "title", "name");
		// optString yields an empty string for a missing description, so both the stripped plain
		// text and the raw HTML are stored only when text exists.
		String descriptorUrl = "";
		descriptorUrl += jobJson.optString("description");
		if (!descriptorUrl.isEmpty()) {
			String plainDesc = Helps.stripAllHtml(descriptorUrl);
			newJob.setValue("overview", plainDesc);
			newJob.setValue("html_desc", descriptorUrl);
		}
		setAttribute(newJob, jobJson, "salary", "budget");
		JSONObject employer = jobJson.optJSONObject("user");
		if (employer != null) {
			setAttribute(newJob, employer, "location", "country.name");
			String code = JsonHelp.getAttribute(employer, "country.code");
			// The country code is lowercased to form a resource-style name; a code of "US" becomes
			// "flag_us".
			code = code.toLowerCase();
			if (!code.isEmpty()) {
				newJob.setValue("thumbnail", "flag_"+code);
				newJob.setValue("image", "flag_"+code);
			}
			// Builds the company name as first name, a space, and last name; the space is added
			// only when a first name exists, and the login is used when both names are empty.
			StringBuilder builder = new StringBuilder(employer.optString("first_name"));
			if (builder.length() > 0)
				builder.append(" ");
			builder.append(employer.optString("last_name"));
			if (builder.length() == 0)
				builder.append(employer.optString("login"));
			newJob.setValue("company", builder.toString());
		}
		// bidding_time is read as seconds and multiplied by 1000 for Date; zero or absent values
		// skip the age. Formatting uses the device's default time zone.
		long day = jobJson.optLong("bidding_time");
		if (day > 0)
			newJob.setValue("age", simpleDate.format(new Date(day*1000)));
		setAttribute(newJob, jobJson, "experience", "category.name");
		JSONArray tags = jobJson.optJSONArray("tagList");
		if (tags != null) {
			// Each tag is rendered as "[name] ", so the stored string ends with a space.
			StringBuilder buffer = new StringBuilder();
			for (int i=0; i<tags.length(); i++) {
				JSONObject objTag = tags.optJSONObject(i);
				buffer.append("[").append(objTag.optString("name")).append("] ");
			}
			newJob.setValue("tags", buffer.toString());
		}
		return newJob;
	}

	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}

	@Override
	protected void buildLocationMapAndList() {
		List<String> listLoc = new ArrayList<String>();
		// This entry splits into an empty slug and a blank label, so it serves as the no-filter
		// choice; because '/' sorts before digits and letters, it always ends up first.
		listLoc.add("/  ");
		listLoc.add("napolnenie-saitov-35/Наполнение сайтов");
		listLoc.add("sistemnoe-administrirovanie-54/Системное администрирование");
		listLoc.add("sluzhba-podderzhki-56/Служба поддержки");
		listLoc.add("arkhitektura-zdanii-75/Архитектура зданий");
		listLoc.add("intereri-i-ekstereri-15/Интерьеры и Экстерьеры");
		listLoc.add("kartografiya-90/Картография");
		listLoc.add("landshaftnii-dizain-76/Ландшафтный дизайн");
		listLoc.add("mashinostroenie-77/Машиностроение");
		listLoc.add("chertezhi-i-skhemi-78/Чертежи и Схемы");
		listLoc.add("animatsiya-39/Анимация");
		listLoc.add("audiomontazh-85/Аудиомонтаж");
		listLoc.add("videomontazh-41/Видеомонтаж");
		listLoc.add("muzika-i-zvuki-40/Музыка и Звуки");
		listLoc.add("ozvuchivanie-42/Озвучивание");
		listLoc.add("prezentatsii-60/Презентации");
		listLoc.add("banneri-8/Баннеры");
		listLoc.add("dizain-interfeisov-i-igr-13/Дизайн интерфейсов и игр");
		listLoc.add("dizain-mobilnikh-prilozhenii-82/Дизайн мобильных приложений");
		listLoc.add("dizain-saitov-9/Дизайн сайтов");
		listLoc.add("ikonki-i-piksel-art-14/Иконки и Пиксель-арт");
		listLoc.add("html-verstka-32/HTML-верстка");
		listLoc.add("veb-programmirovanie-31/Веб-программирование");
		listLoc.add("internet-magazini-61/Интернет-магазины");
		listLoc.add("saiti-pod-klyuch-58/Сайты «под ключ»");
		listLoc.add("sistemi-upravleniya-cms-34/Системы управления (CMS)");
		listLoc.add("testirovanie-saitov-37/Тестирование сайтов");
		listLoc.add("3d-grafika-12/3D-графика");
		listLoc.add("illyustratsii-i-risunki-11/Иллюстрации и Рисунки");
		listLoc.add("obrabotka-fotografii-21/Обработка фотографий");
		listLoc.add("fotosemka-20/Фотосъемка");
		listLoc.add("shrifti-87/Шрифты");
		listLoc.add("verstka-poligrafii-10/Верстка полиграфии");
		listLoc.add("dizain-produktsii-18/Дизайн продукции");
		listLoc.add("logotipi-i-znaki-7/Логотипы и Знаки");
		listLoc.add("naruzhnaya-reklama-17/Наружная реклама");
		listLoc.add("firmennii-stil-19/Фирменный стиль");
		listLoc.add("1s-programmirovanie-83/1С-программирование");
		listLoc.add("bazi-dannikh-25/Базы данных");
		listLoc.add("mobilnie-prilozheniya-28/Мобильные приложения");
		listLoc.add("prikladnoe-po-23/Прикладное ПО");
		listLoc.add("razrabotka-igr-26/Разработка игр");
		listLoc.add("sistemnoe-programmirovanie-24/Системное программирование");
		listLoc.add("testirovanie-po-29/Тестирование ПО");
		listLoc.add("kontekstnaya-reklama-88/Контекстная реклама");
		listLoc.add("marketingovii-analiz-102/Маркетинговый анализ");
		listLoc.add("poiskovie-sistemi-seo-36/Поисковые системы (SEO)");
		listLoc.add("sotsialnie-seti-smm-i-smo-89/Социальные сети (SMM и SMO)");
		listLoc.add("kopiraiting-48/Копирайтинг");
		listLoc.add("neiming-i-slogani-86/Нейминг и Слоганы");
		listLoc.add("perevodi-50/Переводы");
		listLoc.add("prodayushchie-teksti-95/Продающие тексты");
		listLoc.add("redaktirovanie-i-korrektura-49/Редактирование и Корректура");
		listLoc.add("reraiting-94/Рерайтинг");
		listLoc.add("stikhi-pesni-i-proza-52/Стихи, Песни и Проза");
		listLoc.add("stsenarii-96/Сценарии");
		listLoc.add("transkribatsiya-97/Транскрибация");
		listLoc.add("podbor-personala-hr-91/Подбор персонала (HR)");
		listLoc.add("upravlenie-prodazhami-98/Управление продажами");
		listLoc.add("upravlenie-proektami-65/Управление проектами");
		listLoc.add("kontrolnie-zadachi-i-testi-99/Контрольные, Задачи и Тесты");
		listLoc.add("laboratornie-raboti-100/Лабораторные работы");
		listLoc.add("referati-kursovie-i-diplomi-47/Рефераты, Курсовые и Дипломы");
		listLoc.add("uroki-i-repetitorstvo-101/Уроки и Репетиторство");
		listLoc.add("bukhgalterskie-uslugi-72/Бухгалтерские услуги");
		listLoc.add("finansovie-uslugi-73/Финансовые услуги");
		listLoc.add("yuridicheskie-uslugi-71/Юридические услуги");
		// Sorting happens before the array and map are filled, so the order of the list calls
		// above does not matter.
		Collections.sort(listLoc);
		sortedLocationsList = listLoc.toArray(new String[listLoc.size()]);
		// The map is cleared first, so repeated calls rebuild it rather than mixing in old
		// entries.
		mapLocation.clear();
		for (String loc : listLoc) {
			String[] names = loc.split("/");
			mapLocation.put(names[0], names[1]);
		}
	}

	@Override
	public Job loadAdditive(Job job) {
		return job;
	}

}
