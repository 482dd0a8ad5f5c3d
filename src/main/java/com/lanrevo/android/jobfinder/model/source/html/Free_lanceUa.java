/*
 * Scrapes the free-lance.ua project listing for the job finder app. It builds a search URL from
 * the user's fields, downloads the result page and cuts each project block into a Job using fixed
 * HTML markers. It then narrows the jobs to the slice for the app's current page. loadAdditive can
 * later fetch one project's detail page to replace its description. The static key map and the
 * rubric list built in buildLocationMapAndList give the path segments that buildRequestUrl puts
 * into the URL.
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

/**
 * Source adapter for free-lance.ua; all parsing depends on the site's current HTML markers, so a
 * markup change on the site makes readResponse return null or drop jobs.
 */
public class Free_lanceUa extends Source {
	
	/** The keys map. Contains web site specific keywords as key-value-pairs.
	 */
	private static final Map<String, String> mapKeys = new HashMap<>();
	static {
			// The value "find" matches the query parameter name that buildRequestUrl writes as a
			// literal, so changing it here alone does not change the request URL.
			mapKeys.put("query", 	"find");
			mapKeys.put("location_id", 	"location_id");
			mapKeys.put("orderby", 	"orderby");
			// The date sort maps to an empty value; buildRequestUrl skips empty orderby values, so
			// no sort segment is added for it.
			mapKeys.put("date", 	"");
			mapKeys.put("relevance", 	"by-rating");
			mapKeys.put("orderby_salary", 	"by-price");
	}
	
	/** Constructor.
	 */
	public Free_lanceUa() {
		// Base of every request URL; it must end with "/" because buildRequestUrl appends path
		// segments directly after it.
		urlSearch 			= "https://free-lance.ua/projects/"; 	//  site search URL
		name 				= "Free-lance.ua";
		flagid				= R.drawable.flag_ua;					//  icon img
		// Semicolon-separated country codes for the regions this source is meant for.
		homeCountry 		= "ua;ru;by;kz;md";
		host				= "https://free-lance.ua/"; 			//  prepended to jobs link, if needed
		logoid				= R.drawable.logo_free_lance_ua; 				 	//  logo
		priority    		= 3;
		zoom        		= 8;
		// With 25 results per site page and 5 per app page, one downloaded site page serves five
		// app pages, and readResponse keeps only one 5-item slice.
		origPageResults 	= 25;       //  number of results on one page of the web site
		showPageResults		= 5;   		//  number of results to be shown on one Apps page	
		searchFragmentLayouts = searchFragmentSpinnerLayouts;
		testQuery			= "Java программист";
	}

	/** Build request url from search fields. 
	 * Rubric and sort order are added as path parts, then page and query.
	 * @param fields Search fields from shown searchFragment.
	 * @param charsetName
	 * @return request url
	 */
	@Override
	protected String buildRequestUrl(Map<String, String> fields, String charsetName) {
		String pathKeyValue 	= null;
		String value = null;
		
		//  search string
		String sRequestString = urlSearch;
		
		//  path
		pathKeyValue = fields.get("location_id");
		// A null or empty rubric adds no segment, so the search covers all projects.
		if (pathKeyValue != null && !pathKeyValue.isEmpty())	sRequestString += pathKeyValue + "/";
		
		pathKeyValue = fields.get("orderby");
		if (pathKeyValue != null && !pathKeyValue.isEmpty())	sRequestString += pathKeyValue + "/";
		
		// getOrigPage converts the app position into a site page number; page 1 gets no segment,
		// so the first page uses the bare path.
		int origPage = getOrigPage(fields.get("position")); 	//  get position as original page
		if (origPage > 1) 		sRequestString += "page" + origPage + "/";		
				
		//  search string (= fields . query)
		value = fields.get("query");
		// The query is URL-encoded with charsetName and appended as a single find parameter after
		// all path parts.
		if (value != null && !value.isEmpty()) 	sRequestString += "?" + "find" + "=" + Helps.getEncodedString(value, charsetName);
		
		// When there is no query, the URL ends with the last path segment and has no "?".
		return sRequestString;
	}

	/** Read response from web site.
	 * Jobs are built from the html snippets of the result list.
	 * 
	 * @param fields search fields
	 * @return response, null if failed
	 */
	@Override
	public Response readResponse(Map<String, String> fields) {
		// Stays 0 when the hit count text is not a number; that case is handled after parsing,
		// where the count of parsed jobs is used instead.
		int allResultsForThisSearch = 0;
		
		// Computed before the download, from the same position field that buildRequestUrl turns
		// into a site page, so the slice taken at the end matches the fetched page.
		int start = getStart(fields.get("position"));
	
		//  Read URL content
		String jsonString = null;
		// The request is always built with UTF-8, which is also the charset used to encode the
		// query.
		String sRequestString = buildRequestUrl(fields, "UTF-8");	//	read URL
		// The variable holds the page's HTML despite its name; null means nothing could be read.
		jsonString = UrlContent.getInstance().readContent(sRequestString);
		// Returning null tells the caller the search failed, which is different from an empty
		// Response.
		if (jsonString == null)	return null;                                      //  connection failed
		
		//	Get hits, number of search results.
		String s0 = Helps.getSubstring(jsonString, "<div class=\"info\">", "</nav>");		
		// The info block must exist before "</nav>"; without it the page is not a result list, so
		// no Response is built.
		if (s0 == null) 	return null;						    //	wrong page
		// The first bold element in the info block is taken as the total hit count; a missing one
		// also aborts with null.
		s0 =  Helps.getSubstring(s0, "<strong>", "</strong>");
		if (s0 == null) 	return null;
		try {
			// trim removes surrounding whitespace so a value such as " 42 " parses; anything else
			// non-numeric falls to the catch.
			allResultsForThisSearch = Integer.parseInt(s0.trim());
		} catch (NumberFormatException e) {
			allResultsForThisSearch = 0;
		}
		
		//  Create jobsList
		Response response = new Response(allResultsForThisSearch);
		// Reused for each list item; only non-null results of buildJob are added.
		Job job;
		
		//	split by list item
		s0 = Helps.getSubstring(jsonString, "<div class=\"projects_list\">", " </section>");
		
		// A page without the projects list section yields null, not an empty Response.
		if (s0 == null) 	return null;          //  wrong page
		// Splitting on each item header marker puts one project per chunk; the first chunk holds
		// the text before the first header, and buildJob drops it when it has no title link.
		String [] listItems = s0.split("list_item_header\">");
		
		for (String s1: listItems) {
			if ((job = buildJob(s1)) != null)  {
				response.addItem (job);
			}
		}
		
		// Without a usable hit count, the number of jobs parsed from this page becomes the total,
		// so paging only knows about this one page.
		if (allResultsForThisSearch == 0) {
			response.setTotalItems(response.getItemlist().size());
		}
		
		//  filter pageResults for response according to position of this page
		response = response.filter(start, showPageResults);
		
		// Holds only the items chosen by filter from start and showPageResults.
		return response;
	}
	
	/** Build a job from one list item snippet.
	 * From htmlSnippetOverview, no extra call is needed for job details.
	 * @param jobString
	 * @return job, null if no job found
	 */
	private Job buildJob(String jobString) {
		// Passing null makes addInfoToJob create a new Job only once a title link with an href is
		// found, so chunks without one give null.
		return addInfoToJob(null, jobString);
	}
	
	/** Fill in or change info for an existing job.
	 * For each job one call at a defined string from search result.
	 * At least the jobString from the response is necessary. 
	 * @param job
	 * @param jobString
	 * @return
	 */
	private Job addInfoToJob(Job job, String jobString) {	
		// Each field below is taken from the same list item chunk with start and end markers; a
		// marker that is not found gives a null value.
		String s1 = null;
		// A null jobString leaves the given job untouched and returns it as is.
		if (jobString != null) {
			
			// <a class="title" ...
			String title = Helps.getSubstring(jobString, "<a class=\"title\"", "</a>");		
			// Without a title link the job, possibly null, is returned unchanged, so no partial
			// job is created.
			if (title == null) 	return job;						    //	wrong page
			// The search runs inside the title snippet, which starts with the anchor's attributes,
			// so the first href is the project link.
			String jobPath = Helps.getSubstring(title, "href=\"", "\"");							//	path is now at beg. of title area
			if (jobPath == null) 	return job;						    //	wrong page
			// Created only after both title and link were found, so every job built here has a
			// title and a link.
			if (job == null)		job = new Job();		//  new Job
			// The snippet still contains the anchor's opening tag remainder and inner markup;
			// stripping all HTML leaves the visible title text.
			job.setValue("title", Helps.stripAllHtml(title));
			// Relative links get the host prepended; absolute "http" and "https" links are kept as
			// they are.
			if (!jobPath.startsWith("http"))	jobPath = host + jobPath;
			// The same link serves as detail, original and apply URL, and loadAdditive later reads
			// the detail URL.
			job.setValue("detail_url", jobPath);
			job.setValue("original_url", jobPath);
			job.setValue("apply", jobPath);
			
			// <div>Добавлено: ...</div>
			s1 = Helps.getSubstring(jobString, "<div>Добавлено: ", "<");
			// The text after the "Добавлено:" label up to the next tag is stored as the job's age
			// without further parsing.
			job.setValue("age", s1);
			
			// <div>Заказчик: <a href="...">...</a>
			s1 = Helps.getSubstring(jobString, "Заказчик: ", "</a>");
			// Removes the customer's link markup so only the name is stored as company.
			s1 = Helps.stripAllHtml(s1);
			job.setValue("company", s1);

			//  <td class="description">
			String desc = Helps.getSubstring(jobString, "class=\"description\">", "</td>");
			// Overview, description and tags are only set when the description cell exists.
			if (desc != null) {
				
				// <p>...</p>
				s1 = Helps.getSubstring(desc, "<p>", "</p>");		
				// The first paragraph is stored twice: as plain text for the overview and with its
				// markup as the HTML description, which loadAdditive may later replace.
				job.setValue("overview", Helps.stripAllHtml(s1));
				job.setValue("html_desc", s1);

				//  <a href="projects/...">...</a>
				s1 = Helps.stripAllHtml(Helps.getSubstring(desc, "<a href=\"projects/", "</a>"));
				if (s1 != null) {
					// Turns the rubric path text into bracketed tags, for example "Дизайн /
					// Логотипы" becomes "[Дизайн] [Логотипы]".
					s1 = s1.replace(" / ", "] [");
					job.setValue("tags", "[" + s1 + "]");
				}
			}
			
			//  <img src="..." alt=""></img>
			s1 = Helps.getSubstring(jobString, "img src=\"", "\"");		
			// Relative image paths get the host prepended, as for the job link.
			if (s1 != null && !s1.startsWith("http"))	s1 = host + s1;
			job.setValue("thumbnail", s1);
			  
			// <div class="price">
			s1 = Helps.getSubstring(jobString, "<div class=\"price\">", "<");		
			// "&minus;" is shown when no price is given, so salary is then left unset instead of
			// holding that entity.
			if (s1 != null && !s1.isEmpty()  && !s1.equals("&minus;")) 	job.setValue("salary", s1);

		}
		
		// Either the job passed in, now filled in, or the new job created above.
		return job;
	}

	/** Add additional info to job for given source.
	 *  Reads the detail page and takes the project description as html description.
	 *
	 * @param job to complete
	 * @return job with completed info
	 */
	@Override
	public Job loadAdditive(Job job) {
		// Jobs without a detail URL are returned unchanged without any network call.
		String detail_url = job.getValue("detail_url");
		if (detail_url != null) {
			//  read url
			String htmlString = UrlContent.getInstance().readContent(detail_url); //  read from url
			
			//  check null 
			if (htmlString != null && !htmlString.isEmpty()) {
				// The text up to the first closing div after the container marker replaces the
				// description from the list; if the marker is missing, the value set is whatever
				// getSubstring returns for a miss.
				String s1 = Helps.getSubstring(htmlString, "project_description_container\">", "</div>" );		
				job.setValue("html_desc", s1);
		
			}
		}
		// The same job object is returned, changed in place.
		return job;
	}
	
	/** Get keys map.
	 * 
	 * @return Map with web site specific keywords as keys, = a subset of Job keys
	 */
	@Override
	public Map<String, String> getKeysMap() {
		// Returns the shared static map itself, not a copy, so changes made by a caller affect
		// every instance.
		return mapKeys;
	}

	/** Build location Hashmap and list.
	 * Mapping of website specific rubric paths and rubric names.
	 */
	@Override
	protected void buildLocationMapAndList() {
		// Each entry is "path/label". Labels with leading spaces are sub-rubrics listed under the
		// unindented label before them; entries whose path is empty stand for a top-level heading
		// with no path.
		List<String> lst = new ArrayList<>();

				//  by rubric
				
				lst.add("/ ");
				// Paths are used as URL segments by buildRequestUrl, so they must match the site's
				// rubric slugs exactly, including encodings such as "%27".
				lst.add("menedzment/Менеджмент"); 
				lst.add("menedzher-proektov/  Менеджер проектов"); 
				lst.add("menedzher-po-prodazham/  Менеджер по продажам"); 
				lst.add("menedzher-po-personalu/  Менеджер по персоналу"); 
				lst.add("art-direktor/  Арт-директор"); 
				lst.add("upravlenie-reputaciej-onlajn/  Управление репутацией онлайн"); 
				lst.add("razrabotka/Разработка сайтов"); 
				lst.add("web-programmirovanie/  Веб-программирование"); 
				lst.add("kopirajting/  Копирайтинг"); 
				lst.add("sajt-pod-klyuch/  Сайт «под ключ»"); 
				lst.add("dizajn-sajtov/  Дизайн сайтов"); 
				lst.add("verstka/  Верстка"); 
				lst.add("kontent-menedzher/  Контент-менеджер"); 
				lst.add("menedzher-proektov/  Менеджер проектов"); 
				lst.add("sistemy-administrirovaniya-cms/  Системы администрирования (CMS)"); 
				lst.add("internet-magaziny/  Интернет-магазины"); 
				lst.add("qa-testirovanie/  QA (тестирование)"); 
				lst.add("dorabotka-sajtov/  Доработка сайтов"); 
				lst.add("flash-sajty/  Флеш-сайты"); 
				lst.add("wappda-sajty/  Wap, PDA-сайты"); 
				lst.add("proektirovanie/  Проектирование"); 
				lst.add("yuzabiliti-analiz/  Юзабилити-анализ"); 
				lst.add("adaptivnyj-dizajn/  Адаптивный дизайн"); 
				lst.add("dizajn/Дизайн"); 
				lst.add("dizajn-sajtov/  Дизайн сайтов"); 
				lst.add("logotipy/  Логотипы"); 
				lst.add("poligraficheskij-dizajn/  Полиграфический дизайн"); 
				lst.add("inter%27ery/  Интерьеры"); 
				lst.add("firmennyj-stil%27/  Фирменный стиль"); 
				lst.add("bannery/  Баннеры"); 
				lst.add("naruzhnaya-reklama/  Наружная реклама"); 
				lst.add("dizajn-upakovki/  Дизайн упаковки"); 
				lst.add("interfejsy/  Интерфейсы"); 
				lst.add("tehnicheskij-dizajn/  Технический дизайн"); 
				lst.add("prezentacii/  Презентации"); 
				lst.add("landshaftnyj-dizajngenplan/  Ландшафтный дизайн, генплан"); 
				lst.add("promyshlennyj-dizajn/  Промышленный дизайн"); 
				lst.add("dizajn-vystavochnyh-stendov/  Дизайн выставочных стендов"); 
				lst.add("dizajn-interfejsov-prilozhenij/  Дизайн интерфейсов приложений"); 
				lst.add("infografika/  Инфографика"); 
				lst.add("kartografiya/  Картография"); 
				lst.add("razrabotka-shriftov/  Разработка шрифтов"); 
				lst.add("dizajner-mashinnoj-vyshivki/  Дизайнер машинной вышивки"); 
				lst.add("art/Арт"); 
				lst.add("risunki-i-illyustracii/  Рисунки и иллюстрации"); 
				lst.add("vektornaya-grafika/  Векторная графика"); 
				lst.add("2d-animaciya/  2D Анимация"); 
				lst.add("2d-personazhi/  2D Персонажи"); 
				lst.add("zhivopis%27/  Живопись"); 
				lst.add("ikonki/  Иконки"); 
				lst.add("3d-personazhi/  3D Персонажи"); 
				lst.add("3d-illyustracii/  3D Иллюстрации"); 
				lst.add("hend-mejd/  Хенд-мейд"); 
				lst.add("komiksy/  Комиксы"); 
				lst.add("trikotazhnyj-i-tekstil%27nyj-dizajn/  Трикотажный и текстильный дизайн"); 
				lst.add("piksel-art/  Пиксель-арт"); 
				lst.add("graffiti/  Граффити"); 
				lst.add("aerografiya/  Аэрография"); 
				lst.add("koncept-art/  Концепт-арт"); 
				lst.add("programmirovanie/Программирование"); 
				lst.add("web-programmirovanie/  Веб-программирование"); 
				lst.add("prikladnoe-programmirovanie/  Прикладное программирование"); 
				lst.add("1s-programmirovanie/  1С-программирование"); 
				lst.add("bazy-dannyh/  Базы данных"); 
				lst.add("sistemnyj-administrator/  Системный администратор"); 
				lst.add("programmirovanie-dlya-sotovyh-telefonov-i-kpk/  Программирование для сотовых телефонов и КПК"); 
				lst.add("qa-testirovanie/  QA (тестирование)"); 
				lst.add("sistemnoe-programmirovanie/  Системное программирование"); 
				lst.add("programmirovanie-igr/  Программирование игр"); 
				lst.add("proektirovanie/  Проектирование"); 
				lst.add("zashchita-informacii/  Защита информации"); 
				lst.add("vstraivaemye-sistemy/  Встраиваемые системы"); 
				lst.add("razrabotka-crm-i-erp/  Разработка CRM и ERP"); 
				lst.add("upravlenie-proektami-razrabotki/  Управление проектами разработки"); 
				lst.add("plaginyscenariiutility/  Плагины, сценарии, утилиты"); 
				lst.add("interaktivnye-prilozheniya/  Интерактивные приложения"); 
				lst.add("makrosy-dlya-igr/  Макросы для игр"); 
				lst.add("optimiza/Оптимизация (SEO)"); 
				lst.add("poiskovye-sistemy/  Поисковые системы"); 
				lst.add("kontekstnaya-reklama/  Контекстная реклама"); 
				lst.add("smo/  SMO"); 
				lst.add("kontent/  Контент"); 
				lst.add("sem/  SEM"); 
				lst.add("prodazha-ssylok/  Продажа ссылок"); 
				lst.add("poligrafija/Полиграфия"); 
				lst.add("poligraficheskij-dizajn/  Полиграфический дизайн"); 
				lst.add("dizajn-upakovki/  Дизайн упаковки"); 
				lst.add("poligraficheskaya-verstka/  Полиграфическая верстка"); 
				lst.add("dopechatnaya-podgotovka/  Допечатная подготовка"); 
				lst.add("razrabotka-shriftov/  Разработка шрифтов"); 
				lst.add("verstka-elektronnyh-izdanij/  Верстка электронных изданий"); 
				lst.add("flash/Флеш"); 
				lst.add("bannery/  Баннеры"); 
				lst.add("2d-animaciya/  2D Анимация"); 
				lst.add("flashflex-programmirovanie/  Flash, Flex-программирование"); 
				lst.add("flash-grafika/  Флеш-графика"); 
				lst.add("flash-sajty/  Флеш-сайты"); 
				lst.add("virtual%27nye-tury/  Виртуальные туры"); 
				lst.add("teksty/Тексты"); 
				lst.add("kopirajting/  Копирайтинг"); 
				lst.add("rerajting/  Рерайтинг"); 
				lst.add("kontent-menedzher/  Контент-менеджер"); 
				lst.add("stat%27i/  Статьи"); 
				lst.add("redaktirovaniekorrektura/  Редактирование, корректура"); 
				lst.add("referatykursovyediplomy/  Рефераты, курсовые, дипломы"); 
				lst.add("rasshifrovka-audio-i-videozapisej/  Расшифровка аудио и видеозаписей"); 
				lst.add("posting/  Постинг"); 
				lst.add("skanirovanie-i-raspoznavanie/  Сканирование и распознавание"); 
				lst.add("sloganynejming/  Слоганы, нНейминг"); 
				lst.add("stihipoemyesse/  Стихи, поэмы, эссе"); 
				lst.add("tekstyrechiraporty/  Тексты, речи, рапорты"); 
				lst.add("novostipress-relizy/  Новости, пресс-релизы"); 
				lst.add("scenarii/  Сценарии"); 
				lst.add("teksty-na-inostrannyh-yazykah/  Тексты на иностранных языках"); 
				lst.add("tzhelpmanual/  ТЗ, Help, мануал"); 
				lst.add("rezyume/  Резюме"); 
				lst.add("sozdanie-subtitrov/  Создание субтитров"); 
				lst.add("perevody/Переводы"); 
				lst.add("tehnicheskij-perevod/  Технический перевод"); 
				lst.add("hudozhestvennyj-perevod/  Художественный перевод"); 
				lst.add("perevod-tekstov-obshchej-tematiki/  Перевод текстов общей тематики"); 
				lst.add("korrespondenciyadelovaya-perepiska/  Корреспонденция, деловая переписка"); 
				lst.add("lokalizaciya-po-sajtov-i-igr/  Локализация ПО, сайтов и игр"); 
				lst.add("redaktirovanie-perevodov/  Редактирование переводов"); 
				lst.add("ustnyj-perevod/  Устный перевод"); 
				lst.add("3d-grafika/3D Графика"); 
				lst.add("inter%27ery/  Интерьеры"); 
				lst.add("3d-modelirovanie/  3D Моделирование"); 
				lst.add("videodizajn/  Видеодизайн"); 
				lst.add("3d-animaciya/  3D Анимация"); 
				lst.add("ekster%27ery/  Экстерьеры"); 
				lst.add("predmetnaya-vizualizaciya/  Предметная визуализация"); 
				lst.add("3d-personazhi/  3D Персонажи"); 
				lst.add("3d-illyustracii/  3D Иллюстрации"); 
				lst.add("animaciya/Анимация, мультипликация"); 
				lst.add("bannery/  Баннеры"); 
				lst.add("muzykazvuki/  Музыка, звуки"); 
				lst.add("2d-animaciya/  2D Анимация"); 
				lst.add("2d-personazhi/  2D Персонажи"); 
				lst.add("3d-animaciya/  3D Анимация"); 
				lst.add("3d-personazhi/  3D Персонажи"); 
				lst.add("raskadrovki/  Раскадровки"); 
				lst.add("gejm-art/  Гейм-арт"); 
				lst.add("scenarii-dlya-animacii/  Сценарии для анимации"); 
				lst.add("fotografija/Фотография"); 
				lst.add("retushirovaniekollazhi/  Ретуширование, Коллажи"); 
				lst.add("reklamnayapostanovochnaya/  Рекламная, постановочная"); 
				lst.add("meropriyatiyareportazhi/  Мероприятия, репортажи"); 
				lst.add("hudozhestvennayaart/  Художественная, арт"); 
				lst.add("svadebnaya-fotos%27emka/  Свадебная фотосъемка"); 
				lst.add("arhitekturainter%27er/  Архитектура, интерьер"); 
				lst.add("modeli/  Модели"); 
				lst.add("promyshlennaya-fotos%27emka/  Промышленная фотосъемка"); 
				lst.add("audio/Аудио, видео"); 
				lst.add("videomontazh/  Видеомонтаж"); 
				lst.add("videodizajn/  Видеодизайн"); 
				lst.add("muzykazvuki/  Музыка, звуки"); 
				lst.add("diktor/  Диктор"); 
				lst.add("audiomontazh/  Аудиомонтаж"); 
				lst.add("videos%27emka/  Видеосъемка"); 
				lst.add("videoprezentacii/  Видеопрезентации"); 
				lst.add("videoinfografika/  Видеоинфографика"); 
				lst.add("rezhissura/  Режиссура"); 
				lst.add("svadebnoe-video/  Свадебное видео"); 
				lst.add("sozdanie-subtitrov/  Создание субтитров"); 
				lst.add("kasting/  Кастинг"); 
				lst.add("raskadrovki/  Раскадровки"); 
				lst.add("/Реклама, маркетинг"); 
				lst.add("kontekstnaya-reklama/  Контекстная реклама"); 
				lst.add("smo/  SMO"); 
				lst.add("sbor-i-obrabotka-informacii/  Сбор и обработка информации"); 
				lst.add("pr-menedzhment/  PR-менеджмент"); 
				lst.add("reklamnye-koncepcii/  Рекламные концепции"); 
				lst.add("issledovaniya/  Исследования"); 
				lst.add("biznes-plany/  Бизнес-планы"); 
				lst.add("organizaciya-meropriyatij/  Организация мероприятий"); 
				lst.add("mediaplanirovanie/  Медиапланирование"); 
				lst.add("/Разработка игр"); 
				lst.add("risunki-i-illyustracii/  Рисунки и иллюстрации"); 
				lst.add("3d-modelirovanie/  3D Моделирование"); 
				lst.add("2d-animaciya/  2D Анимация"); 
				lst.add("flashflex-programmirovanie/  Flash, Flex-программирование"); 
				lst.add("3d-animaciya/  3D Анимация"); 
				lst.add("programmirovanie-igr/  Программирование игр"); 
				lst.add("koncepteskizy/  Концепт, эскизы"); 
				lst.add("testirovanie-igr-qa/  Тестирование игр (QA)"); 
				lst.add("piksel-art/  Пиксель-арт"); 
				lst.add("ozvuchivanie-igr/  Озвучивание игр"); 
				lst.add("videoroliki/  Видеоролики"); 
				lst.add("makrosy-dlya-igr/  Макросы для игр"); 
				lst.add("/Архитектура, интерьер"); 
				lst.add("inter%27ery/  Интерьеры"); 
				lst.add("arhitektura/  Архитектура"); 
				lst.add("vizualizaciya3d/  Визуализация, 3D"); 
				lst.add("landshaftnyj-dizajngenplan/  Ландшафтный дизайн, генплан"); 
				lst.add("maketirovanie/  Макетирование"); 
				lst.add("/Инжиниринг"); 
				lst.add("chertezhishemy/  Чертежи, схемы"); 
				lst.add("konstrukcii/  Конструкции"); 
				lst.add("mashinostroenie/  Машиностроение"); 
				lst.add("elektrika/  Электрика"); 
				lst.add("slabotochnye-seti/  Слаботочные сети"); 
				lst.add("avtomatizaciya/  Автоматизация"); 
				lst.add("otoplenieventilyaciya/  Отопление, вентиляция"); 
				lst.add("tehnologiya/  Технология"); 
				lst.add("smety/  Сметы"); 
				lst.add("vodosnabzheniekanalizaciya/  Водоснабжение, канализация"); 
				lst.add("razrabotka-radioelektronnyh-sistem/  Разработка радиоэлектронных систем"); 
				lst.add("gazosnabzhenie/  Газоснабжение"); 
				lst.add("/Консалтинг"); 
				lst.add("yurisprudenciya/  Юриспруденция"); 
				lst.add("buhgalteriya/  Бухгалтерия"); 
				lst.add("repetitory--prepodavateli/  Репетиторы, преподаватели"); 
				lst.add("biznes-konsul%27tirovanie/  Бизнес-консультирование"); 
				lst.add("reklamamarketing/  Реклама, маркетинг"); 
				lst.add("optimizaciya-seo/  Оптимизация (SEO)"); 
				lst.add("yuzabiliti/  Юзабилити"); 
				lst.add("psiholog/  Психолог"); 
				lst.add("razrabotka-sajtov/  Разработка сайтов"); 
				lst.add("finansovyj-konsul%27tant/  Финансовый консультант"); 
				// This label contains another "/", so the split below stores only "  Переводы" as
				// its label, while the list keeps the full string.
				lst.add("perevodyteksty/  Переводы/  Тексты"); 
				lst.add("programmirovanie/  Программирование"); 
				lst.add("sistemy-upravleniya-predpriyatiem-erp-sistemy/  Системы управления предприятием (ERP-системы)"); 
				lst.add("dizajnart/  Дизайн/  Арт"); 
				lst.add("puteshestviya/  Путешествия"); 
				lst.add("stilist/  Стилист"); 
				lst.add("/Обучение"); 
				lst.add("referaty--kursovye--diplomy/  Рефераты, курсовые, дипломы"); 
				lst.add("repetitory--prepodavateli/  Репетиторы, преподаватели"); 
				lst.add("/Мобильные приложения"); 
				lst.add("google-android/  Google Android"); 
				lst.add("ios/  iOS"); 
				lst.add("dizajn/  Дизайн"); 
				lst.add("prototipirovanie/  Прототипирование"); 
				lst.add("windows-phone/  Windows Phone"); 
				lst.add("/Сети и информационные системы"); 
				lst.add("setevoe-administrirovanie/  Сетевое администрирование"); 
				lst.add("administrirovanie-baz-dannyh/  Администрирование баз данных"); 
				lst.add("erp-i-crm-integracii/  ERP и CRM интеграции"); 
				lst.add("/Обслуживание клиентов"); 
				lst.add("obsluzhivanie-klientov-i-podderzhka/  Обслуживание клиентов и поддержка"); 
				lst.add("obrabotka-zakazov/  Обработка заказов"); 
				lst.add("tehnicheskaya-podderzhka/  Техническая поддержка"); 
				lst.add("podderzhka-po-telefonu/  Поддержка по телефону"); 
				lst.add("/Маркетинг и продажи"); 
				lst.add("smm-marketing-v-socsetyah/  SMM (маркетинг в соцсетях)"); 
				lst.add("kreativ/  Креатив"); 
				lst.add("issledovaniya-rynka-i-oprosy/  Исследования рынка и опросы"); 
				lst.add("prodazhi-i-generaciya-lidov/  Продажи и генерация лидов"); 
				lst.add("telemarketing-i-prodazhi-po-telefonu/  Телемаркетинг и продажи по телефону"); 
				lst.add("promo-personal/  Промо-персонал"); 
				lst.add("/Бизнес-услуги"); 
				lst.add("kadrovyj-uchet-i-zarplata/  Кадровый учет и зарплата"); 
				lst.add("statisticheskij-analiz/  Статистический анализ"); 
				lst.add("obrabotka-platezhej/  Обработка платежей"); 
				lst.add("/Административная поддержка"); 
				lst.add("vvod-i-obrabotka-dannyhteksta/  Ввод и обработка данных, текста"); 
				lst.add("virtual%27nyj-assistent/  Виртуальный ассистент"); 
				lst.add("obrabotka-pisem/  Обработка писем"); 
				lst.add("/Репетиторы, преподаватели"); 
				lst.add("inostrannye-yazyki/  Иностранные языки"); 
				lst.add("tehnicheskie-discipliny/  Технические дисциплины"); 
				lst.add("gumanitarnye-discipliny/  Гуманитарные дисциплины"); 
	
		// Keeps every entry in the order added, duplicates included; it is not sorted here.
		sortedLocationsList = lst.toArray(new String[lst.size()]);
		
		// Cleared first so repeated calls rebuild the map instead of mixing in old entries.
		mapLocation.clear();
		for (String s: lst) {
			// split[0] is the path and split[1] the label. "/ " gives an empty path with a blank
			// label. A path that appears more than once, such as "bannery/", keeps only the label
			// from its last entry in the map.
			String[] split = s.split("/");
			mapLocation.put(split[0], split[1]);
		}

	}

}
