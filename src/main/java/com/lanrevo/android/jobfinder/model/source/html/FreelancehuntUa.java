/*
 * Scrapes project listings from Freelancehunt into Job objects. readResponse builds a page URL
 * from the chosen skill and position with buildRequestUrl, downloads the HTML, reads the total
 * count, and turns each table row into a Job through addInfoToJob before trimming the list with
 * filter. loadAdditive later fetches one job's detail page to fill in the full description, owner
 * name, location, avatar and posting date. Skill choices come from buildLocationMapAndList, whose
 * keys are the same skill#id values that buildRequestUrl turns into path segments.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Skills take the place of locations here: the inherited location key, list and map carry skill
 * ids rather than places.
 */
public class FreelancehuntUa extends Source {

    /**
     * Shared by every instance and returned as is by getKeysMap. Its only entry maps location_id
     * to itself, so the request value keeps the same key.
     */
    private static final Map<String, String> mapKeys = new HashMap<>();

    static {
        mapKeys.put("location_id", "location_id");
    }

    public FreelancehuntUa() {
        urlSearch = "https://freelancehunt.com/projects";

        logoid = R.drawable.logo_freelancehunt;
        flagid = R.drawable.flag_ua;
        name = "Freelancehunt UA";
        // Semicolon-separated list of country codes for this source.
        homeCountry = "ru;ua;by;kz;md";
        zoom = 7;
        priority = 4;

        // showPageResults is also the count passed to filter at the end of readResponse, so 15
        // scraped rows are cut down to at most 5 per call.
        origPageResults = 15;
        showPageResults = 5;

        host = "https://www.freelancehunt.com/";

        searchFragmentLayouts = new int[]{2};
    }

    @Override
    public Response readResponse(Map<String, String> vals) {
        // The whole request goes to the site as one URL, with the encoding argument passed along
        // to buildRequestUrl.
        String url = buildRequestUrl(vals, "UTF-8");

        String resp = UrlContent.getInstance().readContent(url);
        // A failed download gives null to the caller instead of an empty Response.
        if (resp == null) {
            return null;
        }

        int total;
        // The total is read from the span label placed right after the page's h1 heading.
        String str = Helps.getSubstring(resp, "</h1><span class=\"label", "<");
        str = Helps.stripAllHtml(str);
        if (str == null) {
            total = 0;
        } else {
            // Only the digits of the stripped label are kept, so spaces or thousands separators
            // do not break parsing. A label without digits counts as 0.
            str = str.replaceAll("[^0-9]", "");
            total = str.isEmpty() ? 0 : Integer.parseInt(str);
        }
        Response response = new Response(total);

        // Without a tbody there are no rows to parse, so the whole response is dropped even if a
        // total was found.
        str = Helps.getSubstring(resp, "<tbody", "</tbody>");
        if (str == null) {
            return null;
        }

        // Each chunk between row ends goes to buildJob. Chunks without a link, href or title, such
        // as the tail after the last row, come back as null and are skipped.
        String[] strs = str.split("</tr>");
        for (String item : strs) {
            Job j = buildJob(item);
            if (j != null) {
                response.addItem(j);
            }
        }

        // When no count could be read, the total falls back to the number of rows parsed on this
        // page. For example, 15 parsed rows give a total of 15.
        if (total == 0) {
            response.setTotalItems(response.getItemlist().size());
        }

        // The start is derived from the position value and passed, together with showPageResults,
        // to the Response's filter.
        return response.filter(getStart(vals.get("position")), showPageResults);
    }

    @Override
    protected String buildRequestUrl(Map<String, String> vals, String encoding) {
        String location = vals.get("location_id");
        String url = urlSearch;
        if (location != null && !location.isEmpty()) {
            // location ids are stored as "skill#id", the site expects "skill/id"
            location = location.replace("#", "/");
            url += "/skill/" + location + ".html";
        }
        url += "?page=" + getOrigPage(vals.get("position"));
        return url;
    }

    private Job buildJob(String itemStr) {
        // Passing null lets addInfoToJob create the Job only after a link, href and title are all
        // found, so rows without them yield null.
        return addInfoToJob(null, itemStr);
    }

    /**
     * Fills j from one table row. Any missing required part returns j unchanged, which is null
     * when called from buildJob.
     */
    private Job addInfoToJob(Job j, String itemStr) {
        if (itemStr == null) {
            return j;
        }
        String str = Helps.getSubstring(itemStr, "<a ", "</a>");
        if (str == null) {
            return j;
        }

        String url = Helps.getSubstring(str, "href=\"", "\"");
        if (url == null) {
            return j;
        }

        // The title is the text from the first '>' of the anchor up to the next tag.
        String title = Helps.getSubstring(str, ">", "<");
        title = Helps.stripAllHtml(title);
        if (title == null) {
            return j;
        }

        if (j == null) {
            j = new Job();
        }

        // Links that do not start with "http" are treated as relative and prefixed with host.
        url = url.startsWith("http") ? url : host + url;

        // The same link is stored as both the detail and the original URL. loadAdditive later
        // reads detail_url to fetch the full page.
        j.setValue("detail_url", url);
        j.setValue("original_url", url);
        j.setValue("title", title);

        str = Helps.getSubstring(itemStr, "price\">", "<");
        str = Helps.stripAllHtml(str);
        if (str != null) {
            // Joins a space before a thousands group. For example, "5 000 UAH" becomes "5000 UAH".
            str = str.replace(" 000", "000");
            j.setValue("salary", str);
        }

        // The age is the title attribute inside the tooltip block. loadAdditive later replaces it
        // with the date from the detail page.
        str = Helps.getSubstring(itemStr, "class=\"with-tooltip\">", "</div>");
        if (str != null) {
            str = Helps.getSubstring(str, "title=\"", "\"");
            j.setValue("age", str);
        }

        // The short row text serves as both overview and html_desc. loadAdditive replaces
        // html_desc with the full description.
        str = Helps.getSubstring(itemStr, "break-word\">", "<");
        j.setValue("overview", str);
        j.setValue("html_desc", str);

        str = Helps.getSubstring(itemStr, "<small>", "</small>");
        str = Helps.stripAllHtml(str);
        if (str != null) {
            // Each comma-space and each bullet separator closes one tag and opens the next. For
            // example, "PHP, Java∙API" becomes "[PHP] [Java] [API]".
            str = "[" + str.replace(", ", "] [").replace("∙", "] [") + "]";
            j.setValue("tags", str);
        }

        return j;
    }

    @Override
    public Job loadAdditive(Job job) {
        String url = job.getValue("detail_url");
        if (url == null) {
            return job;
        }
        // Spaces in the stored URL are replaced with '+' before the request.
        url = url.replace(" ", "+");

        // A failed download leaves the job exactly as it came from the list page.
        String resp = UrlContent.getInstance().readContent(url);
        if (resp == null) {
            return job;
        }

        // The description in the source language is tried first. The translated block is used only
        // when that one is absent. If neither is found, html_desc is overwritten with null.
        String str = Helps.getSubstring(resp, "<span class=\"translation-block\" data-translation-entity=\"project\" data-translation-content-type=\"source\">", "</span>");
        if (str == null) {
            str = Helps.getSubstring(resp, "<span class=\"translation-block\" data-translation-entity=\"project\" data-translation-content-type=\"translated\" data-freelancehunt-selector=\"description\">", "</span>");
        }

        job.setValue("html_desc", str);

        // Owner details are read only from the widget header up to the first table end after it,
        // so similar markup elsewhere on the page is not matched.
        String ownerInfo = Helps.getSubstring(resp, "<div class=\"widget-header\"", "</table>");
        if (ownerInfo != null) {
            String company = Helps.getSubstring(ownerInfo, "profile-name\">", "<");
            job.setValue("company", company);

            // The country comes from the flag image's alt text, while loc is the text that follows
            // the flag up to the next tag.
            String cntry = Helps.getSubstring(ownerInfo, " class=\"flag\" alt=\"", "\"");

            String loc = Helps.getSubstring(ownerInfo, " class=\"flag\"", "<");
            loc = Helps.stripAllHtml(loc);
            if (loc != null) {
                loc = loc.trim();

                // The country is appended only when it differs from the place text. For example,
                // "Kyiv" with alt "Ukraine" gives "Kyiv, Ukraine", while "Ukraine" with alt
                // "Ukraine" stays "Ukraine".
                if (cntry != null && !cntry.equals(loc)) {
                    loc += ", " + cntry;
                }

                job.setValue("location", loc);

                // Map data is enriched only when a location was found, and only after it is stored
                // on the job.
                Maps.getInstance().enrichMapDataWithOneLoc(job);
            }

            String imgSrc = Helps.getSubstring(ownerInfo, "<img src=\"", "\"");
            job.setValue("image", imgSrc);
        }

        // Takes the first span title on the page up to its first comma. This overwrites the age
        // read from the list row, and becomes null if no such span exists.
        String dateStr = Helps.getSubstring(resp, "<span title=\"", ",");
        job.setValue("age", dateStr);

        return job;
    }


    @Override
    public Map<String, String> getKeysMap() {
        // Returns the shared static map itself, so changes made by a caller affect every instance.
        return mapKeys;
    }


    @Override
    protected void buildLocationMapAndList() {
        // entries are "skill#id/label"
        final String[] locationsData3 = {
                "/     ",
                "1C#56/1C",
                "blockchain#182/Blockchain",
                "c-cplusplus#2/C и C++",
                "C#24/C#",
                "delphi-object-pascal#177/Delphi и Object Pascal",
                "go#173/Go",
                "java#13/Java",
                "javascript#28/Javascript",
                "mac-os-objective#146/Mac OS и Objective C",
                "microsoft-net#61/Microsoft .NET",
                "nodejs#174/Node.js",
                "php#1/PHP",
                "python#22/Python",
                "ruby#23/Ruby",
                "swift#160/Swift",
                "bazyi-dannyih#86/Базы данных",
                "veb-programmirovanie#99/Веб-программирование",
                "vstraivaemyie-sistemyi-mikrokontrolleryi#176/Встраиваемые системы и микроконтроллеры",
                "zaschita-po-bezopasnost#65/Защита ПО и безопасность",
                "machine-learning#175/Машинное обучение",
                "parsing-dannyih#169/Парсинг данных",
                "prikladnoe-programmirovanie#103/Прикладное программирование",
                "razrabotka-botov#180/Разработка ботов",
                "igrovyie-prilozheniya#88/Разработка игр",
                "sistemnoe-programmirovanie#85/Системное программирование",
                "testirovanie#57/Тестирование и QA",
                "banneryi#41/Баннеры",
                "vektornaya-grafika#58/Векторная графика",
                "vizualizatsiya-modelirovanie#111/Визуализация и моделирование",
                "dizayn-vizitok#156/Дизайн визиток",
                "dizayn-vyistavochnyih-stendov#132/Дизайн выставочных стендов",
                "dizayn-interfeysov#42/Дизайн интерфейсов",
                "dizayn-intererov#106/Дизайн интерьеров",
                "dizayn-mobilnyih-prilozheniy#179/Дизайн мобильных приложений",
                "dizayn-saytov#43/Дизайн сайтов",
                "dizayn-upakovki#117/Дизайн упаковки",
                "zhivopis-grafika#141/Живопись и графика",
                "ikonki-pikselnaya-grafika#93/Иконки и пиксельная графика",
                "illyustratsii-risunki#90/Иллюстрации и рисунки",
                "infografika#172/Инфографика",
                "logotipyi#17/Логотипы",
                "naruzhnaya-reklama#109/Наружная реклама",
                "obrabotka-foto#18/Обработка фото",
                "oformlenie-stranits-sotsialnyih-setyah#151/Оформление страниц в социальных сетях",
                "poligraficheskiy-dizayn#75/Полиграфический дизайн",
                "predmetnyiy-dizayn#164/Предметный дизайн",
                "razrabotka-shriftov#152/Разработка шрифтов",
                "grafika#59/Создание 3D-моделей",
                "firmennyiy-stil#77/Фирменный стиль",
                "html-css-verstka#124/HTML и CSS верстка",
                "videosemka#161/Видеосъемка",
                "integratsiya-platezhnyih-sistem#129/Интеграция платежных систем",
                "elektronnaya-kommertsiya#68/Интернет-магазины и электронная коммерция",
                "kontent-menedzher#104/Контент-менеджер",
                "marketingovyie-issledovaniya#94/Маркетинговые исследования",
                "nastroyka-po-serverov#83/Настройка ПО и серверов",
                "obrabotka-dannyih#178/Обработка данных",
                "obuchenie#95/Обучение",
                "sbor-informatsii#170/Поиск и сбор информации",
                "prototipirovanie#165/Прототипирование",
                "rabota-klientami#171/Работа с клиентами",
                "razrabotka-prezentatsiy#114/Разработка презентаций",
                "rukodelie-hand-made#142/Рукоделие и хендмейд",
                "sozdanie-sayta-pod-klyuch#96/Создание сайта под ключ",
                "soprovozhdenie-saytov#45/Сопровождение сайтов",
                "ustanovka-nastroyka-cms#78/Установка и настройка CMS",
                "fotosemka#139/Фотосъемка",
                "animatsiya#91/Анимация",
                "audio-video-montazh#113/Аудио и видео монтаж",
                "videoreklama#144/Видеореклама",
                "muzyika#100/Музыка",
                "obrabotka-audio#102/Обработка аудио",
                "obrabotka-video#101/Обработка видео",
                "transkribatsiya#122/Транскрибация",
                "uslugi-diktora#143/Услуги диктора",
                "e-mail-marketing#136/E-mail маркетинг",
                "seo-audit-saytov#134/SEO-аудит сайтов",
                "kontekstnaya-reklama#127/Контекстная реклама",
                "poiskovoe-prodvizhenie-seo#14/Поисковое продвижение (SEO)",
                "poiskovoe-upravlenie-reputatsiey-serm#135/Поисковое управление репутацией (SERM)",
                "pokupka-ssilok#184/Покупка ссылок",
                "prodazhi-generatsiya-lidov#162/Продажи и генерация лидов",
                "prodvizhenie-sotsialnyih-setyah-smm#131/Продвижение в социальных сетях (SMM)",
                "reklama-sotsialnyih-media#133/Реклама в социальных медиа",
                "tizernaya-reklama#145/Тизерная реклама",
                "arhitekturnyie-proektyi#108/Архитектурные проекты",
                "inzhiniring#148/Инжиниринг",
                "landshaftnyiy-dizayn#107/Ландшафтный дизайн",
                "proektirovanie#64/Проектирование",
                "chertezhi-shemyi#147/Чертежи и схемы",
                "gibridnyie-mobilnyie-prilozheniya#183/Гибридные мобильные приложения",
                "android#121/Разработка под Android",
                "ios-iphone-ipad#120/Разработка под iOS (iPhone и iPad)",
                "devops#181/DevOps",
                "ip-telefoniya-voip#62/IP-телефония и VoIP",
                "linux-unix#6/Linux и Unix",
                "windows#7/Windows",
                "administrirovanie-sistem#39/Администрирование систем",
                "geoinformatsionnyie-sistemyi#115/Геоинформационные системы",
                "kompyuternyie-seti#72/Компьютерные сети",
                "biznes-konsultirovanie#112/Бизнес-консультирование",
                "buhgalterskie-uslugi#149/Бухгалтерские услуги",
                "konsalting#154/Консалтинг",
                "rekruting#159/Рекрутинг",
                "upravlenie-klientami-crm#150/Управление клиентами и CRM",
                "upravlenie-proektami#89/Управление проектами",
                "yuridicheskie-uslugi#153/Юридические услуги",
                "angliyskiy-yazyik#79/Английский язык",
                "ivrit#166/Иврит",
                "ispanskiy-yazyik#84/Испанский язык",
                "italyanskiy-yazyik#82/Итальянский язык",
                "lokalizatsiya-po-saytov-igr#157/Локализация ПО, сайтов и игр",
                "nemetskiy-yazyik#80/Немецкий язык",
                "perevod-tekstov#37/Перевод текстов",
                "frantsuzskiy-yazyik#158/Французский язык",
        };

        List<String> locsList = new ArrayList<>();
        Collections.addAll(locsList, locationsData3);

        // The array keeps the declared order, with the blank first entry at the top.
        sortedLocationsList = locsList.toArray(new String[locsList.size()]);

        // The inherited map is cleared first, so repeated calls rebuild it instead of adding to
        // stale entries.
        mapLocation.clear();
        for (String l : locsList) {
            // Splits at '/', so "C#24/C#" gives key "C#24" and label "C#", and the blank first
            // entry gives an empty key with a label of spaces.
            String[] ls = l.split("/");
            mapLocation.put(ls[0], ls[1]);
        }

    }


}
