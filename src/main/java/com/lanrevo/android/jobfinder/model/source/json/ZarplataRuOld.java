/*
 * Adapts a JSON vacancy search service to the app's generic source pipeline. The constructor sets
 * paging, endpoint and display fields. buildRequestUrl rewrites the experience and age filters
 * into the service's codes, lets the parent build the query, then appends offset and limit for the
 * requested position. readResponse cuts the parent's parsed batch down to the slice shown in the
 * app, getTotalResults reads the hit count, and addDataToJob copies each vacancy object onto a
 * Job. The static key table and the region list translate app-level keys and region ids into
 * request parameters.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.JsonHelp;
import com.lanrevo.android.jobfinder.model.helps.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZarplataRuOld extends SourceJSON {

  /**
   * Static and filled once in the static block, so every instance shares it; it maps app filter
   * names to request parameter names and app values to service codes, with temporary and contract
   * both mapped to 312.
   */
  private final static Map<String, String> mapKeys = new HashMap<String, String>();
  private final static Map<String, String> mapExperience = new HashMap<String, String>();
  static {
    mapKeys.put("query", "q");
    mapKeys.put("location_id", "geo_id[]"); // &geo_id[]=1&geo_id[]=3
    mapKeys.put("salary", "salary");

    mapKeys.put("employment", "working_type_id[]");
    mapKeys.put("fulltime", "309");
    mapKeys.put("parttime", "310"); // Неполный рабочий день
    mapKeys.put("internship", "311");
    mapKeys.put("temporary", "312"); // На время
    mapKeys.put("contract", "312"); // Договор не значится отдельно, поэтому как "на время"
    mapKeys.put("seasonal", "462");

    mapKeys.put("experience", "experience_length_id[]"); // Опыт
    mapKeys.put("orderby", "sort");
    mapKeys.put("relevance", "");
    mapKeys.put("date", "date");
    mapKeys.put("orderby_salary", "salary");
    mapKeys.put("age", "period");
  }

  /**
   * Each request fetches 30 vacancies but only 6 are shown per app page, so one fetched batch
   * holds five shown pages.
   */
  public ZarplataRuOld() {
    origPageResults = 30;
    urlSearch = "https://api.zp.ru/v1/vacancies?search_type=fullThrottle";
    logoid = R.drawable.logo_zarplata_ru;
    flagid = R.drawable.flag_ru;
    name = "Zarplata.ru";
    homeCountry = "ru;ua;by;kz;md";
    zoom = 13;
    priority = 4;
    showPageResults = 6;
    host = "https://www.zarplata.ru";
    searchFragmentLayouts = searchFragmentSpinnerLayouts;
    // Dotted path that getTotalResults resolves with JsonHelp.getAttribute to read the hit count.
    keyTotal = "metadata.resultset.count";
    keyItems = "vacancies";
    testQuery = "менеджер по продажам";
    // Matches the id paired with Москва in buildLocationMapAndList.
    testLocation = "1";
  }

  /**
   * Writes the converted experience and age codes back into the caller's matchings map before
   * calling super, so the map must hold the app's raw numeric values; a map passed through twice
   * would see 3000 parse to 3000 and fall to the default 3004.
   */
  @Override
  protected String buildRequestUrl(Map<String, String> matchings, String encoding) {
    // geo_id[]=1&geo_id[]=2

    String exp = matchings.get("experience");
    // A non-numeric value makes parseInt throw NumberFormatException out of this method. Examples:
    // 0 gives 3000, 2 gives 3002, 4 gives 3003, and 7 or any negative number hits the default
    // 3004.
    if (exp != null && !exp.isEmpty()) {
      int exp_id = Integer.parseInt(exp);
      String exp_v2 = "";
      switch (exp_id) {
      case 0:
        exp_v2 = "3000"; // Нет опыта
        break;
      case 1: // от 1 до 3 лет
      case 2:
        exp_v2 = "3002"; // 1 -3 года;
        break;
      case 3: // от 3 до 10 лет
      case 4:
      case 5:
        exp_v2 = "3003"; // 3-10 лет
        break;
      default:
        exp_v2 = "3004"; // Более 10 лет
        break;
      }
      matchings.put("experience", exp_v2);
    }

    String age = matchings.get("age");
    // Only 1, 3 and 7 days have their own codes; any other number of days, such as 2 or 30,
    // becomes month.
    if (age != null && !age.isEmpty()) {
      int day = Integer.parseInt(age);
      switch (day) {
      case 1:
        age = "today";
        break;
      case 3:
        age = "three";
        break;
      case 7:
        age = "week";
        break;
      default:
        age = "month";
        break;
      }
      matchings.put("age", age);
    }

    // The parent builds the base URL from the already converted matchings, so the conversions
    // above must run first.
    StringBuilder sb = new StringBuilder(super.buildRequestUrl(matchings, encoding));

    String position = matchings.get("position");
    int pos = getOrigPage(position);
    // The offset is a zero-based item index. If getOrigPage returns 3, the offset is (3 - 1) * 30
    // = 60 and the limit is 30.
    sb.append("&offset=").append((pos - 1) * origPageResults);
    sb.append("&limit=").append(origPageResults);

    return sb.toString();
  }

  /**
   * A null from the parent is passed on unchanged. Otherwise the batch is filtered from
   * getStart(position) for showPageResults items, so only the part of the 30-item batch that
   * belongs to the requested page is returned.
   */
  @Override
  public Response readResponse(Map<String, String> matchings) {

    Response result = super.readResponse(matchings);
    if (result == null) {
      return null;
    }

    String position = matchings.get("position");
    int pos = getStart(position);
    return result.filter(pos, showPageResults);

  }

  /**
   * Both failures fall back to 0: a missing path is swallowed as a JSONException, and text that
   * still is not a number after removing separators is swallowed as a NumberFormatException. For
   * example, "1,234" becomes 1234.
   */
  @Override
  protected int getTotalResults(JSONObject json) {
    String countResStr = null;
    try {
      countResStr = JsonHelp.getAttribute(json, keyTotal);
    } catch (JSONException e) {
    }
    int res = 0;
    if (countResStr != null && !countResStr.isEmpty()) {
      try {
        res = Integer.parseInt(countResStr.replace(",", "").replace(".", ""));
      } catch (NumberFormatException ex) {
      }
    }
    return res;
  }

  /**
   * Some job keys, such as thumbnail, loc1, lat1 and lng1, are written from several JSON paths in
   * a fixed order. Which value remains depends on how setAttribute treats a missing path, so
   * reordering these calls can change the result.
   */
  @Override
  protected Job addDataToJob(Job job, JSONObject jresult) throws JSONException {
    setAttribute(job, jresult, "jobkey", "id");
    setAttribute(job, jresult, "title", "header");
    String dat = jresult.optString("mod_date");
    // optString returns an empty string when mod_date is absent, and shorter strings are kept as
    // they are. A longer ISO value keeps its first 16 characters, and the T separator is replaced
    // by a space.
    if (dat.length() > 16) {
      dat = dat.substring(0, 16).replace("T", " "); // ISO timestamp cut to minutes
    }
    job.setValue("age", dat);

    // The overview gets the description as plain text, while html_desc keeps the markup.
    job.setValue("overview", Helps.stripAllHtml(jresult.optString("description")));
    setAttribute(job, jresult, "html_desc", "description");

    setAttribute(job, jresult, "company", "company.title");
    setAttribute(job, jresult, "thumbnail", "owner.photo.url");
    setAttribute(job, jresult, "thumbnail", "company.logo.url_90");
    setAttribute(job, jresult, "thumbnail", "company.logo.url");

    // Unlike setAttribute, this direct call can throw JSONException, which propagates to the
    // caller through the method's throws clause.
    String location = JsonHelp.getAttribute(jresult, "address.city.title");
    if (location != null) {
      String subway = JsonHelp.getAttribute(jresult, "contact.subway.title");
      if (subway != null) {
        subway = "м. " + subway;
        location += " (" + subway + ")";
        job.setValue("metro_name", subway);
      }
      job.setValue("location", location);
      // Adding a subway station puts a parenthesis in the text, so zoom 8 is set only for a bare
      // city name with no subway and no comma.
      if (!location.contains(",") && !location.contains("(")) {
        job.setValue("zoom", "8");
      }

    }
    // Runs after the city-based value above, so contact.address can replace the location text
    // built there.
    setAttribute(job, jresult, "location", "contact.address");
    // mapdata (if only one map needed)
    setAttribute(job, jresult, "loc1", "address.city.title");
    setAttribute(job, jresult, "lng1", "address.coordinate.lon");
    setAttribute(job, jresult, "lat1", "address.coordinate.lat");
    setAttribute(job, jresult, "loc1", "contact.address");
    setAttribute(job, jresult, "lng1", "contact.coordinate.lon");
    setAttribute(job, jresult, "lat1", "contact.coordinate.lat");

    // Falls back to the plain salary field when salary_formatted is missing or empty. The value
    // договорная (negotiable) is not stored, but an empty string still is.
    String salary = jresult.optString("salary_formatted");
    if (salary.isEmpty()) {
      salary = jresult.optString("salary");
    }
    if (!"договорная".equals(salary)) {
      job.setValue("salary", salary);
    }

    // A relative path is prefixed with host, and a missing url becomes just the host.
    String url = jresult.optString("url");
    if (!url.startsWith("http")) {
      url = host + url;
    }
    job.setValue("original_url", url);
    job.setValue("apply", "https://www.zarplata.ru/vacancy/reply/" + job.getValue("jobkey"));
    return job;
  }

  /**
   * Delegates to the shared Maps instance to enrich the job with single-location map data; loc1,
   * lat1 and lng1 are the only map fields addDataToJob sets.
   */
  @Override
  public Job loadAdditive(Job job) {
    Maps.getInstance().enrichMapDataWithOneLoc(job);
    return job;
  }

  @Override
  public Map<String, String> getKeysMap() {
    return mapKeys;
  }

  /**
   * Each entry is "id/name", and splitting on the slash fills mapLocation with id to name, so a
   * name must not contain a slash. The first entry pairs id 113 with a single space.
   */
  @Override
  protected void buildLocationMapAndList() {
    List<String> list = new ArrayList<String>();
    list.add("113/ ");
    list.add("1/Москва");
    list.add("2/Санкт-Петербург");
    list.add("1217/Алтайский край");
    list.add("1932/Амурская область");
    list.add("1008/Архангельская область");
    list.add("1505/Астраханская область");
    list.add("1817/Белгородская область");
    list.add("1828/Брянская область");
    list.add("1716/Владимирская область");
    list.add("1511/Волгоградская область");
    list.add("1739/Вологодская область");
    list.add("1844/Воронежская область");
    list.add("1941/Еврейская АО");
    list.add("1192/Забайкальский край");
    list.add("1754/Ивановская область");
    list.add("1124/Иркутская область");
    list.add("1463/Кабардино-Балкарская республика");
    list.add("1020/Калининградская область");
    list.add("1859/Калужская область");
    list.add("1943/Камчатский край");
    list.add("1471/Карачаево-Черкесская Республика");
    list.add("1229/Кемеровская область");
    list.add("1661/Кировская область");
    list.add("1771/Костромская область");
    list.add("1438/Краснодарский край");
    list.add("1146/Красноярский край");
    list.add("1308/Курганская область");
    list.add("1880/Курская область");
    list.add("145/Ленинградская область");
    list.add("1890/Липецкая область");
    list.add("1946/Магаданская область");
    list.add("2019/Московская область");
    list.add("1061/Мурманская область");
    list.add("1985/Ненецкий АО");
    list.add("1679/Нижегородская область");
    list.add("1051/Новгородская область");
    list.add("1202/Новосибирская область");
    list.add("1249/Омская область");
    list.add("1563/Оренбургская область");
    list.add("1898/Орловская область");
    list.add("1575/Пензенская область");
    list.add("1317/Пермский край");
    list.add("1948/Приморский край");
    list.add("1090/Псковская область");
    list.add("1422/Республика Адыгея");
    list.add("1216/Республика Алтай");
    list.add("1347/Республика Башкортостан");
    list.add("1118/Республика Бурятия");
    list.add("1424/Республика Дагестан");
    list.add("1434/Республика Ингушетия");
    list.add("1553/Республика Калмыкия");
    list.add("1077/Республика Карелия");
    list.add("1041/Республика Коми");
    list.add("1620/Республика Марий Эл");
    list.add("1556/Республика Мордовия");
    list.add("1174/Республика Саха (Якутия)");
    list.add("1475/Республика Северная Осетия-Алания");
    list.add("1624/Республика Татарстан");
    list.add("1169/Республика Тыва");
    list.add("1187/Республика Хакасия");
    list.add("1530/Ростовская область");
    list.add("1704/Рязанская область");
    list.add("1586/Самарская область");
    list.add("1596/Саратовская область");
    list.add("1960/Сахалинская область");
    list.add("1261/Свердловская область");
    list.add("1103/Смоленская область");
    list.add("1481/Ставропольский край");
    list.add("1905/Тамбовская область");
    list.add("1783/Тверская область");
    list.add("1255/Томская область");
    list.add("1913/Тульская область");
    list.add("1342/Тюменская область");
    list.add("1646/Удмуртская Республика");
    list.add("1614/Ульяновская область");
    list.add("1975/Хабаровский край");
    list.add("1368/Ханты-Мансийский АО - Югра");
    list.add("1384/Челябинская область");

    list.add("1500/Чеченская республика");
    list.add("1652/Чувашская Республика");

    list.add("1982/Чукотский АО");

    list.add("1414/Ямало-Ненецкий АО");
    list.add("1806/Ярославская область");

    // The array keeps the insertion order above, and mapLocation is cleared first so a rebuild
    // does not keep entries from a previous call.
    sortedLocationsList = list.toArray(new String[list.size()]);
    mapLocation.clear();
    for (String loc : list) {
      String[] parts = loc.split("/");
      mapLocation.put(parts[0], parts[1]);
    }

  }

}
