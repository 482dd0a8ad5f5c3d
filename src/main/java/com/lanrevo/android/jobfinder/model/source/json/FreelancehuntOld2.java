/*
 * Adapts the Freelancehunt v2 projects API to the app's SourceJSON search model. The constructor
 * fixes display, paging and host attributes. readContent builds the request URL (the parent's URL
 * plus an optional page number) and fetches it with an extra header. addDataToJob copies one
 * project object into a Job. readResponse cuts the parsed API page down to the visible window.
 * getTotalResults estimates the total from the pagination links, and buildLocationMapAndList fills
 * the id/label choices that getKeysMap sends under the "city[]" key.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.JsonHelp;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreelancehuntOld2 extends SourceJSON {
	/**
	 * Extra HTTP headers passed to readAuthContent on every request made by readContent.
	 */
	private final static Map<String, String> mapHeader = new HashMap<String, String>();
	/**
	 * Maps app-side parameter names to the query keys this API receives; the "location_id" value
	 * goes out as "city[]".
	 */
	private final static Map<String, String> mapKeys = new HashMap<String, String>();

	static {
		mapHeader.put("X-Requested-With", "XMLHttpRequest");
		mapKeys.put("query", "query");
		mapKeys.put("location_id", "city[]");
	}

	public FreelancehuntOld2() {
		// visible attr
		urlSearch = "https://api.freelancehunt.com/v2/projects"; // API v.2
		logoid = R.drawable.logo_freelancehunt;
		flagid = R.drawable.flag_ua;
		name = "Freelancehunt UA";
		homeCountry = "ru;ua;by;kz;md";
		zoom = 7;
		priority = 4;
		// The API returns 10 projects per page, but the screen shows 5. readResponse therefore
		// keeps a 5-item window of each fetched page, starting at getStart(position).
		origPageResults = 10;
		showPageResults = 5;
		// hidden attr
		host = "https://www.freelancehunt.com/";
		// Names the JSON key that holds the array of project objects in the response.
		keyItems = "data";

		searchFragmentLayouts = new int[]{2};
		testQuery = "Java программист";
	}

	// API 2:
	@Override
	protected String buildRequestUrl(Map<String, String> params, String dataEncoding) {
		StringBuilder builder = new StringBuilder(super.buildRequestUrl(params, dataEncoding));
		// The API page number comes from the screen position. Page 1 adds no parameter, so the
		// parent's URL is used unchanged; page 3 appends "&page[number]=3".
		int currentPage = getOrigPage(params.get("position"));
		if (currentPage > 1) {
			builder.append("&page[number]=").append(currentPage);
		}
		return builder.toString();
	}

	// API 2:
	@Override
	public Response readResponse(Map<String, String> params) {
		// A null from the parent is returned as is, so callers must handle null. Otherwise only
		// showPageResults items from the computed start are kept.
		Response response = super.readResponse(params);
		if (response == null) {
			return null;
		}
		// showPageResults = 5;
		return response.filter(getStart(params.get("position")), showPageResults);
	}

	@Override
	protected Job addDataToJob(Job job, JSONObject jobObj) throws JSONException {
		// Only the id is read from the top level; the remaining fields sit in the nested
		// "attributes" object, apart from the web link at the end.
		setAttribute(job, jobObj, "jobkey", "id");
		// attributes
		JSONObject linksObj = jobObj.optJSONObject("attributes");

		setAttribute(job, linksObj, "title", "name");
		setAttribute(job, linksObj, "overview", "description");
		setAttribute(job, linksObj, "html_desc", "description_html");
		// budget
		String budget = JsonHelp.getAttribute(linksObj, "budget.amount");
		// The currency is appended only when an amount exists: amount "1000" with currency "UAH"
		// gives "1000 UAH". salary is set even when the amount is null or empty.
		if (budget != null && !budget.isEmpty()) {
			String cur = JsonHelp.getAttribute(linksObj, "budget.currency");
			if (cur != null && !cur.isEmpty()) {
				budget += " " + cur;
			}
		}
		job.setValue("salary", budget);
		// bids
		int bids = linksObj.optInt("bid_count");
		// optInt returns 0 when the field is missing, so projects with no bids get no "bids" value
		// at all.
		if (bids > 0) {
			job.setValue("bids", "ставок: " + bids);
		}
		// employer
		JSONObject employerObj = linksObj.optJSONObject("employer");
		if (employerObj != null) {
			String login = employerObj.optString("login");
			String firstName = employerObj.optString("first_name");
			String lastName = employerObj.optString("last_name");
			// The real name is added on a second line only when both parts are non-empty: login
			// "x" with names "A" and "B" gives "x\n(A B)".
			if (!firstName.isEmpty() && !lastName.isEmpty()) {
				login += "\n(" + firstName + " " + lastName + ")";
			}
			job.setValue("company", login);
			// The dotted path reaches into the nested avatar object for the large image URL.
			setAttribute(job, employerObj, "thumbnail", "avatar.large.url");
		}
		// skills, tags
		StringBuilder tagbuilder = new StringBuilder();
		// skills
		JSONArray arrayObjSkills = linksObj.optJSONArray("skills");
		if (arrayObjSkills != null) {
			JSONObject skillObj;
			// Skills are written first, then tags, each as " [name]", so a non-empty result starts
			// with a space. If both arrays are absent or empty, tags is the empty string.
			for (int i = 0; i < arrayObjSkills.length(); i++) {
				skillObj = arrayObjSkills.getJSONObject(i);
				tagbuilder.append(" [").append(skillObj.optString("name")).append("]");
			}
		}
		// tags
		JSONArray arrayObjTags = linksObj.optJSONArray("tags");
		if (arrayObjTags != null) {
			JSONObject tagObj;
			for (int i = 0; i < arrayObjTags.length(); i++) {
				tagObj = arrayObjTags.getJSONObject(i);
				tagbuilder.append(" [").append(tagObj.optString("name")).append("]");
			}
		}
		job.setValue("tags", tagbuilder.toString());

		String age = linksObj.optString("published_at");
		// date format
		job.setValue("age", (age.length() > 16) ? age.substring(0, 16).replace("T", " ") : age);
		// City
		setAttribute(job, linksObj, "location", "location");
		// OriginURL
		setAttribute(job, jobObj, "original_url", "links.self.web");
		return job;
	}

	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}

	@Override
	protected String readContent(Map<String, String> params) {
		String url = buildRequestUrl(params, "UTF-8");
		// Sends the request through the authenticated reader with the XMLHttpRequest header, and
		// returns its raw text for parsing.
		return UrlContent.getInstance().readAuthContent(url, mapHeader);
	}

	@Override
	protected int getTotalResults(JSONObject jobsObj) {
		// Defaults to one page, so the estimate is never below origPageResults.
		int result = 1;
		try {
			// When there is no "last" link, the "self" link is used instead. The page count is the
			// text after the final '=': "...page[number]=7" gives 7 pages, which makes an estimate
			// of 70 results.
			String endPage = JsonHelp.getAttribute(jobsObj, "links.last");
			if (endPage == null || endPage.isEmpty()) {
				endPage = JsonHelp.getAttribute(jobsObj, "links.self");
			}
			if (endPage != null && endPage.contains("page[number]=")) {
				result = Integer.parseInt(endPage.substring(endPage.lastIndexOf("=") + 1));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The estimate assumes every page is full, so it can be up to 9 higher than the true
		// count.
		return result * origPageResults;
	}

	@Override
	protected void buildLocationMapAndList() {
		// The list is built only once; later calls reuse it while sortedLocationsList is
		// non-empty.
		if (sortedLocationsList == null || sortedLocationsList.length == 0) {
			List<String> list = new ArrayList<>();
			// Splitting "/  " gives an empty id and a blank label, so the first choice maps "" to
			// "  ".
			list.add("/  ");
			list.add("56/1C");
			list.add("182/Blockchain");
			list.add("24/C#");
			list.add("2/C, C++");
			list.add("177/Delphi, Object Pascal");
			list.add("181/DevOps");
			list.add("136/E-mail маркетинг");
			list.add("5/Flash, Flex");
			list.add("173/Go");
			list.add("124/HTML, CSS верстка");
			list.add("62/IP-телефония, VoIP");
			list.add("13/Java");
			list.add("28/Javascript");
			list.add("6/Linux, Unix");
			list.add("146/Mac OS, Objective C");
			list.add("61/Microsoft .NET");
			list.add("174/Node.js");
			list.add("1/PHP");
			list.add("22/Python");
			list.add("23/Ruby");
			list.add("134/SEO-аудит сайтов");
			list.add("160/Swift");
			list.add("7/Windows");
			list.add("39/Администрирование систем");
			list.add("79/Английский язык");
			list.add("91/Анимация");
			list.add("108/Архитектурные проекты");
			list.add("113/Аудио, видео монтаж");
			list.add("86/Базы данных");
			list.add("41/Баннеры");
			list.add("112/Бизнес-консультирование");
			list.add("149/Бухгалтерские услуги");
			list.add("99/Веб-программирование");
			list.add("58/Векторная графика");
			list.add("144/Видеореклама");
			list.add("161/Видеосъемка");
			list.add("111/Визуализация и моделирование");
			list.add("176/Встраиваемые системы и микроконтроллеры");
			list.add("115/Геоинформационные системы");
			list.add("183/Гибридные мобильные приложения");
			list.add("156/Дизайн визиток");
			list.add("132/Дизайн выставочных стендов");
			list.add("42/Дизайн интерфейсов");
			list.add("106/Дизайн интерьеров");
			list.add("179/Дизайн мобильных приложений");
			list.add("43/Дизайн сайтов");
			list.add("117/Дизайн упаковки");
			list.add("141/Живопись и графика");
			list.add("65/Защита ПО и безопасность");
			list.add("166/Иврит");
			list.add("93/Иконки и пиксельная графика");
			list.add("90/Иллюстрации и рисунки");
			list.add("148/Инжиниринг");
			list.add("129/Интеграция платежных систем");
			list.add("68/Интернет-магазины и электронная коммерция");
			list.add("172/Инфографика");
			list.add("84/Испанский язык");
			list.add("82/Итальянский язык");
			list.add("72/Компьютерные сети");
			list.add("154/Консалтинг");
			list.add("127/Контекстная реклама");
			list.add("104/Контент-менеджер");
			list.add("76/Копирайтинг");
			list.add("107/Ландшафтный дизайн");
			list.add("17/Логотипы");
			list.add("157/Локализация ПО, сайтов и игр");
			list.add("94/Маркетинговые исследования");
			list.add("175/Машинное обучение");
			list.add("100/Музыка");
			list.add("38/Написание статей");
			list.add("163/Написание сценария");
			list.add("109/Наружная реклама");
			list.add("83/Настройка ПО, серверов");
			list.add("123/Нейминг и слоганы");
			list.add("80/Немецкий язык");
			list.add("102/Обработка аудио");
			list.add("101/Обработка видео");
			list.add("178/Обработка данных");
			list.add("18/Обработка фото");
			list.add("95/Обучение");
			list.add("151/Оформление страниц в социальных сетях");
			list.add("169/Парсинг данных");
			list.add("37/Перевод текстов");
			list.add("170/Поиск и сбор информации");
			list.add("14/Поисковое продвижение (SEO)");
			list.add("135/Поисковое управление репутацией (SERM)");
			list.add("184/Покупка ссылок");
			list.add("75/Полиграфический дизайн");
			list.add("164/Предметный дизайн");
			list.add("103/Прикладное программирование");
			list.add("162/Продажи и генерация лидов");
			list.add("131/Продвижение в социальных сетях (SMM)");
			list.add("64/Проектирование");
			list.add("165/Прототипирование");
			list.add("138/Публикация объявлений");
			list.add("171/Работа с клиентами");
			list.add("180/Разработка ботов");
			list.add("88/Разработка игр");
			list.add("121/Разработка под Android");
			list.add("120/Разработка под iOS (iPhone, iPad)");
			list.add("114/Разработка презентаций");
			list.add("152/Разработка шрифтов");
			list.add("168/Редактура и корректура текстов");
			list.add("133/Реклама в социальных медиа");
			list.add("159/Рекрутинг");
			list.add("125/Рерайтинг");
			list.add("116/Рефераты, дипломы, курсовые");
			list.add("142/Рукоделие, Hand made");
			list.add("85/Системное программирование");
			list.add("59/Создание 3D-моделей");
			list.add("96/Создание сайта под ключ");
			list.add("45/Сопровождение сайтов");
			list.add("140/Стихи, песни, проза");
			list.add("57/Тестирование и QA");
			list.add("97/Техническая документация");
			list.add("145/Тизерная реклама");
			list.add("122/Транскрибация");
			list.add("150/Управление клиентами, CRM");
			list.add("89/Управление проектами");
			list.add("143/Услуги диктора");
			list.add("78/Установка и настройка CMS");
			list.add("77/Фирменный стиль");
			list.add("139/Фотосъемка");
			list.add("158/Французский язык");
			list.add("147/Чертежи и схемы");
			list.add("153/Юридические услуги");

			// Keeps the full "id/label" strings in the order they were added.
			sortedLocationsList = list.toArray(new String[list.size()]);

			// Cleared before refilling, so the map holds only entries from this list.
			mapLocation.clear();
			String[] pp;
			for (String s : list) {
				// Each entry contains exactly one slash, so pp[0] is the numeric id and pp[1] is
				// the whole label.
				pp = s.split("/");
				mapLocation.put(pp[0], pp[1]);
			}
		}
	}
}
