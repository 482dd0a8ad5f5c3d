/*
 * Scrapes the freelancejob.ru project listing into Job records for the shared Source framework,
 * with a category slug taking the place of a location. readResponse fetches the URL from the
 * inherited buildRequestUrl, cuts the project block at each x17 div and builds one Job per chunk
 * through addInfoToJob. The total is only the number of jobs parsed, since no count is read from
 * the page. loadAdditive swaps in the first table cell of the detail page as the description, and
 * buildLocationMapAndList lists the category slugs.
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

public class FreelanceJobRu extends Source {

	private static final Map<String, String> mapKeys = new HashMap<String, String>();
	static{
	    // Only the category reaches the site, under SECTION; no query key is mapped, so search
	    // text is not passed on.
	    mapKeys.put("location_id",	"SECTION");
 	}
	
	public FreelanceJobRu() {
		super();
		urlSearch = "https://www.freelancejob.ru/projects/";
		flagid = R.drawable.flag_ru;
		homeCountry = "ru;by;ua;kz;md";
		name = "FreelanceJob.ru";
		priority = 3;
		zoom = 9;
		origPageResults = 40;
		showPageResults = 5;
		host = "https://www.freelancejob.ru";
		testLocation = "ios-android";
		searchFragmentLayouts = new int[]{2};
	}

	@Override
	public Response readResponse( final  Map<String, String> searchCriteria ){

		String start = searchCriteria.get("position");
		int startI = getStart(start);
		
		String requestUrl = buildRequestUrl(searchCriteria, "UTF-8");
		String htmlResult = UrlContent.getInstance().readContent(requestUrl);
		if (htmlResult == null) { return null; }
		Response response = new Response(0);

		// Projects lie between the add-project link and the noindex marker; without that block
		// null is returned.
		String listOfJobs = Helps.getSubstring(htmlResult, "/add_project.php\"", "<noindex>");
		if (listOfJobs == null) { return null; }

		String[] listJobs = listOfJobs.split("<div class=\"x17\">");
		for (String jobHtml : listJobs ){
			Job job = buildJob(jobHtml);
			if (job != null){
				response.addItem(job);
			}
		}

		// The total is the count of jobs parsed from this single fetched page, and the inherited
		// filter then takes showPageResults of them starting at startI.
		response.setTotalItems(response.getItemlist().size());
		return response.filter(startI, showPageResults);
	}

	private Job buildJob( final  String jobHtml){
		return addInfoToJob(null, jobHtml);
	}

	/**
	 * Fills job from one x17 chunk. The first <div><a link, its href and its text are required; a
	 * chunk lacking any of them, such as the text before the first marker, returns the passed job,
	 * which from buildJob is null.
	 */
	private Job addInfoToJob(Job job, String jobHtml){
		if (jobHtml != null){

			String jobLink = Helps.getSubstring(jobHtml, "<div><a", "</div>");
			if( jobLink == null) return job;
			String url = Helps.getSubstring(jobLink, "href=\"", "\"");
			if( url == null) return job;
			String title = Helps.stripAllHtml(Helps.getSubstring(jobLink, ">", "<"));
			if( title == null) return job;
			if( url != null && title != null) {
				if( job == null) {
					job = new Job();
				}

				url =  url.startsWith("http") ? url : host  + url;

				job.setValue("detail_url", url);
				job.setValue("original_url", url);
				job.setValue("apply", url);
				job.setValue("title", Helps.stripAllHtml(title));
                String salary = Helps.getSubstring(jobHtml, "<span class=\"x19\">", "</span>");
				job.setValue("salary", Helps.stripAllHtml(salary));

				String jobDate = Helps.getSubstring(jobHtml, "<div class=\"x20\">", "</div>");
				if (jobDate != null) {
					// Age is the text between ": " and the dash. Bids are set only when present
					// and not "0", prefixed with the Russian label for replies.
					job.setValue("age", Helps.getSubstring(jobDate, ": ", " —"));
					String bids = Helps.getSubstring(jobDate, "font-size: 12px;\">", "<");
					if (bids != null && !"0".equals(bids)){
						job.setValue("bids", "Ответов: " + bids);
					}
				}
				// The description is the text of a bare <div> that does not start with a tag.
				// Empty ones are skipped, each later match overwrites the earlier one so the last
				// wins, and newlines become <br/> for the HTML form.
				String[] searchStr = jobHtml.split("<div>");
				for (String itemlevel2 : searchStr) {
					if (!itemlevel2.startsWith("<")) {
						int pos = itemlevel2.indexOf("</div>");
						if (pos > 0) {
							String desc = itemlevel2.substring(0, pos);
							job.setValue("overview", desc);
							job.setValue("html_desc", desc.replace("\n", "<br/>"));
						}
					}
				}
				String company = Helps.getSubstring(jobHtml, "<div class=\"poster\">", "</div>");
				job.setValue("company", Helps.stripAllHtml(company));
			}
		}
		return job;
	}

	@Override
	public Job loadAdditive(final Job job) {
		String url = job.getValue("detail_url");
		if (url != null) {
			// Spaces in the stored URL become + before fetching. Only the first table cell is kept
			// as html_desc, while title and map data stay as they were.
			String sourceCode = UrlContent.getInstance().readContent(url.replace(" ", "+"));
			if( sourceCode != null) {
				
				String desc = Helps.getSubstring(sourceCode, "<td>", "</td>");
				job.setValue("html_desc", 	desc);
			}
		}
		
		return job;
	}

	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys ;
	}

	@Override
	protected void buildLocationMapAndList() {
		List<String> list = new ArrayList<String>();
		list.add("/     ");
		list.add("3d-grafika/3D-графика и моделирование");
		list.add("ios-android/iOs, Android приложения");
		list.add("animatsiya-i-multiplikatsiya/Анимация и мультипликация");
		list.add("arkhitektura-dizayn-interera/Архитектура, дизайн интерьера, ландшафт");
		list.add("audio-video/Аудио, видео");
		list.add("aerografiya/Аэрография, граффити");
		list.add("bukhgalteriya/Бухгалтерия");
		list.add("verstka-poligrafii/Верстка полиграфии");
		list.add("verstka-saytov/Верстка сайтов");
		list.add("dizayn-poligrafii/Дизайн полиграфии и POS-материалов");
		list.add("dizayn-saytov/Дизайн сайтов, приложений, интерфейсов");
		list.add("dorabotka-i-uluchshenie-saytov/Доработка и улучшение сайтов");
		list.add("illyustratsii-kartiny/Иллюстрации, картины, арт");
		list.add("inzhiniring-cherchenie/Инжиниринг, черчение");
		list.add("konkursy/Конкурсы");
		list.add("konsalting-obuchenie/Консалтинг, обучение, аналитика");
		list.add("kopirayting-rerayting/Копирайтинг, рерайтинг");
		list.add("korrektura-redaktura/Корректура, редактура");
		list.add("kreativ-idei/Креатив, идеи");
		list.add("menedzhment/Менеджмент");
		list.add("redaktirovanie-kontenta-sayta/Наполнение, редактирование контента сайта");
		list.add("dispetcher/Оператор ПК, диспетчер");
		list.add("optimizatsiya-seo/Оптимизация (SEO)");
		list.add("perevody/Переводы");
		list.add("prezentatsii-marketing-kity/Презентации, Маркетинг-киты");
		list.add("programmirovanie/Программирование");
		list.add("razrabotka-igr/Разработка игр");
		list.add("razrabotka-logotipa/Разработка логотипа, фирменного стиля");
		list.add("rabota-ne-trebuyushchaya-opyta/Работа, не требующая опыта и знаний");
		list.add("razrabotka-saytov/Разработка сайтов");
		list.add("reklama-marketing-kontekst/Реклама, маркетинг, контекст");
		list.add("referaty-diplomy-kursovye/Рефераты, дипломы, курсовые");
		list.add("sistemnyy-administrator/Системный администратор");
		list.add("sotrudnichestvo/Сотрудничество");
		list.add("sotsialnye-seti-youtube/Социальные сети, Youtube");
		list.add("teksty-neyming/Тексты, нейминг, постинг");
		list.add("flesh/Флеш");
		list.add("fotografiya/Фотография");
		list.add("yurisprudentsiya/Юриспруденция");
		list.add("drugoe/Другое");
		sortedLocationsList = list.toArray(new String[list.size()]);
		mapLocation.clear();
		for(String location: list){
			String[] parts = location.split("/");
			mapLocation.put(parts[0], parts[1]);
		}
	}

}
