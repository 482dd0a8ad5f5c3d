/*
 * Scrapes the site's English job search result pages into Job objects. readResponse builds the
 * request through buildRequestUrl, which adds the page number and expands the chosen location into
 * its parent regions. It then reads the total count, cuts the page into job blocks and parses each
 * block with addInfoToJob. buildRequestUrl finds each location's level from the leading spaces
 * that buildLocationMapAndList puts in front of labels in mapLocation. loadAdditive later splits a
 * job's location into numbered parts before map enrichment.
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

/**
 * Job source for Daijob (Japan).
 */
public class DaijobJp extends Source {

	/**
	 * Translates the app's generic parameter names into the site's query keys; getKeysMap hands
	 * out this one static map, so any change to it is seen by every instance.
	 */
	private static final Map<String, String> mapKeys = new HashMap<String, String>();
	static {
		mapKeys.put("query", "keywords");
		mapKeys.put("location_id", "working_a_locations[]");
		mapKeys.put("salary", "min_salary");
		mapKeys.put("salaryMax", "max_salary");

		mapKeys.put("orderby", "sort_order");
		mapKeys.put("date", "2"); // value instead of key
		mapKeys.put("relevance", "1"); // value instead of key
	}

	public DaijobJp() {
		// The base URL already carries a query string, which is why buildRequestUrl appends its
		// own parameters with "&".
		urlSearch = "https://www.daijob.com/en/jobs/search_result?job_post_language=1&job_search_form_hidden=1";

		logoid = R.drawable.logo_daijob_jp;
		flagid = R.drawable.flag_jp;
		homeCountry = "jp";
		name = "Daijob JP";
		priority = 3;
		zoom = 8;

		// The site delivers 20 jobs per page while the app shows 5 at a time, so readResponse cuts
		// each fetched page down with filter.
		origPageResults = 20;
		showPageResults = 5;

		host = "https://www.daijob.com";

		// Test
		testLocation = "118";
		testQuery = "English";

		searchFragmentLayouts = searchFragmentSpinnerLayouts;
	}

	@Override
	protected String buildRequestUrl(Map<String, String> parameters, String charEnco) {
		// The location is taken out of the map before the generic builder runs, because the site
		// expects the repeated array key with its parent regions, added by hand below; the
		// caller's map loses this entry.
		String location_id = parameters.get("location_id");
		String loc = getMapLocation().get(location_id);
		parameters.remove("location_id");
		StringBuilder sb = new StringBuilder(super.buildRequestUrl(parameters, charEnco));
		// "position" is still in the map here, since only location_id was removed.
		sb.append("&page=").append(getOrigPage(parameters.get("position")));
		// An id not in mapLocation gives null and adds no location filter; id "0" maps to a single
		// space, so it passes this check and appends "&working_a_locations[]=0".
		if (loc != null) {
			// Level comes from the label's indent: "118" maps to "    Tokyo" (four spaces), so
			// 230, 102 and 118 are all appended. "233" maps to "  China", giving 230 then 233, and
			// "210" gives only 210.
			if (loc.startsWith("  ")) { // 2nd level: country
				sb.append("&working_a_locations[]=230"); // Asia
				if (loc.startsWith("    ")) { // 3rd level: prefecture of Japan
					sb.append("&working_a_locations[]=102"); // Japan
				}
			}
			sb.append("&working_a_locations[]=").append(location_id);
		}
		return sb.toString();
	}

	@Override
	public Response readResponse(Map<String, String> parameters) {

		Response response = null;

		int startPos = getStart(parameters.get("position"));

		String url = buildRequestUrl(parameters, "UTF-8");

		// A failed fetch and a page without the count marker both give null rather than an empty
		// response.
		String content = UrlContent.getInstance().readContent(url);
		if (content == null) {
			return null;
		}
		// (1) number of jobs
		String numJobs = Helps.getSubstring(content, "Displaying <span class=\"roboto\">", "</span>");
		if (numJobs == null) {
			return null;
		}

		int iNumJobs = 0;
		try {
			// Separators are dropped, so "1,234" becomes 1234; text that still does not parse
			// leaves the count at 0.
			iNumJobs = Integer.parseInt(numJobs.replace(",", "").replace(".", ""));
		} catch (NumberFormatException e) {
			// ignore
		}

		response = new Response(iNumJobs);

		// (2) single job information block list
		content = Helps.getSubstring(content, "search_pager", ">Hot Agent<");
		if (content == null) {
			return null;
		}

		// The text before the first marker becomes its own piece; pieces without a link or a title
		// anchor give null in addInfoToJob and are skipped.
		String jobsStr[] = content.split("jobs_box mb16");

		Job job = null;
		for (String jobStr : jobsStr) {

			job = buildJob(jobStr);
			if (job != null) {
				response.addItem(job);
			}
		}

		// With no usable count from the page, the total falls back to the number of jobs parsed
		// from this one page.
		if (iNumJobs == 0) {
			response.setTotalItems(response.getItemlist().size());
		}

		return response.filter(startPos, getShowPageResults());
	}

	private Job buildJob(String jobStr) {
		// Passing null makes addInfoToJob create the Job only after a link and a title have been
		// found.
		return addInfoToJob(null, jobStr);
	}

	// parses one job block of the result list into the given or a new job
	private Job addInfoToJob(Job job, String jobStr) {
		if (jobStr == null) {
			return job;
		}

		// A single replace pass shortens runs of spaces but does not remove them all: four spaces
		// become two.
		jobStr = jobStr.replace("  ", " ");
		// clean from remarks
		String str0 = Helps.getSubstring(jobStr, "<!--", "-->");
		if (str0 != null) {
			// Only the remark text that getSubstring returned is removed, together with any
			// identical copies; remarks with other text stay in the block.
			jobStr = jobStr.replace("<!--" + str0 + "-->", "");
		}

		String strUrlTag, title;
		// The tag runs from the first "<a href" to the next "/a>", and its quoted value is the job
		// link.
		str0 = Helps.getSubstring(jobStr, "<a href", "/a>"); // strUrlTag
		if (str0 == null) {
			return job;
		}
		strUrlTag = str0;
		str0 = Helps.getSubstring(strUrlTag, "=\"", "\""); // strUrlOrig
		if (str0 == null) {
			return job;
		}

		if (!(str0.startsWith("http"))) {
			str0 = host + str0;
		}
		final String strUrlOrig = str0;

		title = Helps.getSubstring(jobStr, "id=\"_job\">", "</a>");
		if (title == null) {
			return job;
		}

		if (job == null) {
			job = new Job();
		}
		// The key is the text after "detail/" up to the closing quote, such as "12345" in the link
		// above; it is also used to build the apply URL.
		str0 = Helps.getSubstring(strUrlTag, "detail/", "\""); // strJobKey
		job.setValue("jobkey", str0);
		job.setValue("title", title);

		// The title is only a first value for overview and html_desc; both are set again from the
		// Job Description cell further down.
		job.setValue("overview", title);
		job.setValue("html_desc", title);
		job.setValue("detail_url", strUrlOrig);
		job.setValue("original_url", strUrlOrig);

		String strCompany;
		// The title variable is reused here to hold the company block. The name is the link text
		// when the company is linked, otherwise the text after the first "</span>".
		title = Helps.getSubstring(jobStr, "jobs_company_type", "/div>"); // strDivCompany
		if (title != null) {
			strUrlTag = Helps.getSubstring(title, "href=", "/a>");
			if (strUrlTag != null) {
				str0 = Helps.getSubstring(strUrlTag, ">", "<"); // strCompany
			} else {
				str0 = Helps.getSubstring(title, "</span>", "<"); // strCompany
			}
			if (str0 != null) {
				strCompany = str0.trim();
				job.setValue("company", strCompany);
			}
		}

		// The first image in the block serves as both thumbnail and image; relative paths get the
		// host in front, and null is stored when the block has no image.
		str0 = Helps.getSubstring(jobStr, "<img src=\"", "\""); // strUrlThumb
		if (str0 != null && !(str0.startsWith("http"))) {
			str0 = host + str0;
		}
		final String strUrlThumb = str0;

		job.setValue("thumbnail", strUrlThumb);
		job.setValue("image", strUrlThumb);

		str0 = Helps.getSubstring(jobStr, "<span>Location</span>", "</td>");
		if (str0 != null) {
			// Newlines become spaces before tags are stripped, and the loop then collapses every
			// run of spaces to one, so a cell that spans several lines reads as one line.
			str0 = str0.replace("\n", " ");
			str0 = Helps.stripAllHtml(str0);
			// replace additional space
			while (str0.contains("  ")) {
				str0 = str0.replace("  ", " ");
			}
		}
		job.setValue("location", str0);

		str0 = Helps.getSubstring(jobStr, "<span>Salary</span>", "</td>");
		if (str0 != null) {
			str0 = Helps.stripAllHtml(str0);
			// Each currency label, such as "JPY - Japanese Yen", is removed from the salary text,
			// leaving the amount without it.
			for (String curr : lstCurrencies) {
				str0 = str0.replace(curr, "");
			}
		}
		job.setValue("salary", str0);

		str0 = Helps.getSubstring(jobStr, "<span>Job Description</span>", "</td>");
		// html_desc keeps the cell's markup while overview gets the stripped text; when the cell
		// is missing, both receive null.
		job.setValue("html_desc", str0);
		str0= (str0==null? str0: Helps.stripAllHtml(str0));
		job.setValue("overview", str0);

		job.setValue("apply", "https://www.daijob.com/en/member/gotoapply/"+job.getValue("jobkey"));
		return job;
	}

	@Override
	public Job loadAdditive(Job job) {

		// Splits the location on "/", so "Tokyo / Japan" becomes loc1 "Tokyo" and loc2 "Japan",
		// before the job is passed to map enrichment.
		String loc = job.getValue("location");
		if (loc != null) {
			String[] locarr = loc.split("/");
			int i = 0;
			for (String strLocTry : locarr) {
				i++;
				job.setValue("loc" + i, strLocTry.trim());
			}
		}
		Maps.getInstance().enrichMapDataWithLocList(job);

		return job;
	}

	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}

	@Override
	protected void buildLocationMapAndList() {
		// Each entry is "id/label". Leading spaces in the label mark the level: none for a region,
		// two for a country, four for a Japanese prefecture, and buildRequestUrl reads that
		// indent.
		List<String> lst = new ArrayList<String>();

		lst.add("0/ "); // empty entry
		// Labels are in Japanese when Helps.country is "jp" and in English otherwise; the ids are
		// the same in both branches.
		if ("jp".equals(Helps.country)) {
			lst.add("230/" + "アジア");
			lst.add("102/" + "  " + "日本");
			// Tokyo comes first and is listed again in its usual place, so it shows twice in
			// sortedLocationsList but keeps a single key in mapLocation.
			lst.add( "118/" + "    " + "東京都");

			lst.add("103/" + "    " + "北海道");
			lst.add("105/" + "    " + "秋田県");
			lst.add("106/" + "    " + "青森県");
			lst.add("107/" + "    " + "福島県");
			lst.add("108/" + "    " + "岩手県");
			lst.add("109/" + "    " + "宮城県");
			lst.add("110/" + "    " + "山形県");
			lst.add("112/" + "    " + "千葉県");
			lst.add("113/" + "    " + "群馬県");
			lst.add("114/" + "    " + "茨城県");
			lst.add("115/" + "    " + "神奈川県");
			lst.add("116/" + "    " + "埼玉県");
			lst.add("117/" + "    " + "栃木県");
			lst.add("118/" + "    " + "東京都");

			lst.add("120/" + "    " + "愛知県");
			lst.add("121/" + "    " + "福井県");
			lst.add("122/" + "    " + "岐阜県");
			lst.add("123/" + "    " + "石川県");
			lst.add("124/" + "    " + "長野県");
			lst.add("125/" + "    " + "新潟県");
			lst.add("126/" + "    " + "静岡県");
			lst.add("127/" + "    " + "富山県");
			lst.add("128/" + "    " + "山梨県");

			lst.add("130/" + "    " + "兵庫県");
			lst.add("131/" + "    " + "京都府");
			lst.add("132/" + "    " + "三重県");
			lst.add("133/" + "    " + "奈良県");
			lst.add("134/" + "    " + "大阪府");
			lst.add("135/" + "    " + "滋賀県");
			lst.add("136/" + "    " + "和歌山県");

			lst.add("138/" + "    " + "愛媛県");
			lst.add("139/" + "    " + "広島県");
			lst.add("140/" + "    " + "香川県");
			lst.add("141/" + "    " + "高知県");
			lst.add("142/" + "    " + "岡山県");
			lst.add("143/" + "    " + "島根県");
			lst.add("144/" + "    " + "徳島県");
			lst.add("145/" + "    " + "鳥取県");
			lst.add("146/" + "    " + "山口県");

			lst.add("148/" + "    " + "福岡県");
			lst.add("149/" + "    " + "鹿児島県");
			lst.add("150/" + "    " + "熊本県");
			lst.add("151/" + "    " + "宮崎県");
			lst.add("152/" + "    " + "長崎県");
			lst.add("153/" + "    " + "大分県");
			lst.add("154/" + "    " + "佐賀県");
			lst.add("155/" + "    " + "沖縄県");

			lst.add("233/" + "  " + "中国");  // China
			lst.add("616/" + "  " + "韓国");  // Korea (South)
			lst.add("596/" + "  " + "アフガニスタン");  // Afghanistan
			lst.add("639/" + "  " + "アラブ首長国連邦");  // United Arab Emirates
			lst.add("642/" + "  " + "イエメン"); // Yemen
			lst.add("613/" + "  " + "イスラエル"); // Israel
			lst.add("612/" + "  " + "イラク");  // Iraq
			lst.add("611/" + "  " + "イラン");  // Iran
			lst.add("609/" + "  " + "インド");  // India
			lst.add("610/" + "  " + "インドネシア");  // Indonesia
			lst.add("627/" + "  " + "オマーン");  // Oman
			lst.add("615/" + "  " + "カザフスタン");  // Kazakhstan
			lst.add("631/" + "  " + "カタール");  // Qatar
			lst.add("604/" + "  " + "カンボジア");  // Cambodia
			lst.add("234/" + "  " + "北朝鮮"); // Korea (North)
			lst.add("617/" + "  " + "クウェート");  // Kuwait
			lst.add("608/" + "  " + "グルジア"); // Georgia
			lst.add("632/" + "  " + "サウジアラビア"); // Saudi Arabia
			lst.add("634/" + "  " + "シリア");  // Syria
			lst.add("232/" + "  " + "シンガポール"); // Singapore
			lst.add("633/" + "  " + "スリランカ");  // Sri Lanka
			lst.add("636/" + "  " + "タイ");  // Thailand
			lst.add("506/" + "  " + "中華民国（台湾）"); // Taiwan
			lst.add("602/" + "  " + "チャゴス諸島"); // Chagos Islands
			lst.add("626/" + "  " + "ネパール"); // Nepal
			lst.add("599/" + "  " + "バーレーン"); // Bahrain
			lst.add("628/" + "  " + "パキスタン"); // Pakistan
			lst.add("629/" + "  " + "パレスチナ");  // Palestine
			lst.add("600/" + "  " + "バングラデシュ"); // Bangladesh
			lst.add("637/" + "  " + "東ティモール"); // East Timor
			lst.add("630/" + "  " + "フィリピン"); // Philippines
			lst.add("601/" + "  " + "ブータン");  // Bhutan
			lst.add("603/" + "  " + "ブルネイ"); // Brunei Darussalam

			lst.add("641/" + "  " + "ベトナム");  // Viet Nam
			lst.add("231/" + "  " + "香港");  // Hong Kong
			lst.add("621/" + "  " + "マカオ");  // Macau
			lst.add("622/" + "  " + "マレーシア"); // Malaysia
			lst.add("625/" + "  " + "ミャンマー"); // Myanmar
			lst.add("623/" + "  " + "モルディブ");  // Maldives
			lst.add("624/" + "  " + "モンゴル");  // Mongolia
			lst.add("614/" + "  " + "ヨルダン");  // Jordan
			lst.add("619/" + "  " + "ラオス");  // Laos
			lst.add("620/" + "  " + "レバノン");  // Lebanon

			lst.add("210/" + "北米");
			lst.add("215/" + "南米");
			lst.add("240/" + "ヨーロッパ");
			lst.add("220/" + "オセアニア");
			lst.add("217/" + "アフリカ");
		} else {
			lst.add("230/" + "Asia");
			lst.add("102/" + "  " + "Japan");
			lst.add( "118/" + "    " + "Tokyo");         //東京都
			lst.add( "120/" + "    " + "Aichi");         //愛知県
			lst.add( "105/" + "    " + "Akita");         //秋田県
			lst.add( "106/" + "    " + "Aomori");         //青森県
			lst.add( "112/" + "    " + "Chiba");         //千葉県
			lst.add( "138/" + "    " + "Ehime");         //愛媛県
			lst.add( "121/" + "    " + "Fukui");         //福井県
			lst.add( "148/" + "    " + "Fukuoka");         //福岡県
			lst.add( "107/" + "    " + "Fukushima");         //福島県
			lst.add( "122/" + "    " + "Gifu");         //岐阜県
			lst.add( "113/" + "    " + "Gunma");         //群馬県
			lst.add( "139/" + "    " + "Hiroshima");         //広島県
			lst.add( "103/" + "    " + "Hokkaido");         //北海道
			lst.add( "130/" + "    " + "Hyogo");         //兵庫県
			lst.add( "114/" + "    " + "Ibaraki");         //茨城県
			lst.add( "123/" + "    " + "Ishikawa");         //石川県
			lst.add( "108/" + "    " + "Iwate");         //岩手県
			lst.add( "140/" + "    " + "Kagawa");         //香川県
			lst.add( "149/" + "    " + "Kagoshima");         //鹿児島県
			lst.add( "115/" + "    " + "Kanagawa");         //神奈川県
			lst.add( "141/" + "    " + "Kochi");         //高知県
			lst.add( "150/" + "    " + "Kumamoto");         //熊本県
			lst.add( "131/" + "    " + "Kyoto");         //京都府
			lst.add( "132/" + "    " + "Mie");         //三重県
			lst.add( "109/" + "    " + "Miyagi");         //宮城県
			lst.add( "151/" + "    " + "Miyazaki");         //宮崎県
			lst.add( "124/" + "    " + "Nagano");         //長野県
			lst.add( "152/" + "    " + "Nagasaki");         //長崎県
			lst.add( "133/" + "    " + "Nara");         //奈良県
			lst.add( "125/" + "    " + "Niigata");         //新潟県
			lst.add( "153/" + "    " + "Oita");         //大分県
			lst.add( "142/" + "    " + "Okayama");         //岡山県
			lst.add( "155/" + "    " + "Okinawa");         //沖縄県
			lst.add( "134/" + "    " + "Osaka");         //大阪府
			lst.add( "154/" + "    " + "Saga");         //佐賀県
			lst.add( "116/" + "    " + "Saitama");         //埼玉県
			lst.add( "135/" + "    " + "Shiga");         //滋賀県
			lst.add( "143/" + "    " + "Shimane");         //島根県
			lst.add( "126/" + "    " + "Shizuoka");         //静岡県
			lst.add( "117/" + "    " + "Tochigi");         //栃木県
			lst.add( "144/" + "    " + "Tokushima");         //徳島県
			lst.add( "118/" + "    " + "Tokyo");         //東京都
			lst.add( "145/" + "    " + "Tottori");         //鳥取県
			lst.add( "127/" + "    " + "Toyama");         //富山県
			lst.add( "136/" + "    " + "Wakayama");         //和歌山県
			lst.add( "110/" + "    " + "Yamagata");         //山形県
			lst.add( "146/" + "    " + "Yamaguchi");         //山口県
			lst.add( "128/" + "    " + "Yamanashi");         //山梨県

			lst.add("233/" + "  " + "China");  //中国
			lst.add("616/" + "  " + "Korea (South)");  //韓国
			lst.add("596/" + "  " + "Afghanistan");  //アフガニスタン
			lst.add("599/" + "  " + "Bahrain"); //バーレーン
			lst.add("600/" + "  " + "Bangladesh"); //バングラデシュ
			lst.add("601/" + "  " + "Bhutan");  //ブータン
			lst.add("603/" + "  " + "Brunei Darussalam"); //ブルネイ
			lst.add("604/" + "  " + "Cambodia");  //カンボジア
			lst.add("602/" + "  " + "Chagos Islands"); //チャゴス諸島
			lst.add("637/" + "  " + "East Timor"); //東ティモール
			lst.add("608/" + "  " + "Georgia"); //グルジア
			lst.add("231/" + "  " + "Hong Kong"); //香港
			lst.add("609/" + "  " + "India");  //インド
			lst.add("610/" + "  " + "Indonesia");  //インドネシア
			lst.add("611/" + "  " + "Iran");  //イラン
			lst.add("612/" + "  " + "Iraq");  //イラク
			lst.add("613/" + "  " + "Israel"); //イスラエル
			lst.add("614/" + "  " + "Jordan");  //ヨルダン
			lst.add("615/" + "  " + "Kazakhstan");  //カザフスタン
			lst.add("234/" + "  " + "Korea (North)"); //北朝鮮
			lst.add("617/" + "  " + "Kuwait");  //クウェート

			lst.add("619/" + "  " + "Laos");  //ラオス
			lst.add("620/" + "  " + "Lebanon");  //レバノン
			lst.add("621/" + "  " + "Macau");  //マカオ
			lst.add("622/" + "  " + "Malaysia"); //マレーシア
			lst.add("623/" + "  " + "Maldives");  //モルディブ
			lst.add("624/" + "  " + "Mongolia");  //モンゴル
			lst.add("625/" + "  " + "Myanmar"); //ミャンマー
			lst.add("626/" + "  " + "Nepal"); //ネパール
			lst.add("627/" + "  " + "Oman");  //オマーン
			lst.add("628/" + "  " + "Pakistan"); //パキスタン
			lst.add("630/" + "  " + "Philippines"); //フィリピン
			lst.add("631/" + "  " + "Qatar");  //カタール
			lst.add("632/" + "  " + "Saudi Arabia"); //サウジアラビア
			lst.add("232/" + "  " + "Singapore"); //シンガポール
			lst.add("633/" + "  " + "Sri Lanka");  //スリランカ
			lst.add("634/" + "  " + "Syria");  //シリア
			lst.add("506/" + "  " + "Taiwan"); //台湾
			lst.add("636/" + "  " + "Thailand");  //タイ
			lst.add("639/" + "  " + "United Arab Emirates");  //アラブ首長国連邦
			lst.add("641/" + "  " + "Viet Nam");  //ベトナム
			lst.add("642/" + "  " + "Yemen"); //イエメン

			lst.add("210/" + "North America");
			lst.add("215/" + "South America");
			lst.add("240/" + "Europe");
			lst.add("220/" + "Oceania");
			lst.add("217/" + "Africa");

		}
		// The array keeps the display order, including the indents, while mapLocation below gives
		// lookup by id.
		sortedLocationsList = lst.toArray(new String[lst.size()]);

		// Clearing first lets a rebuild after a country change replace the old labels, since both
		// branches use the same ids.
		mapLocation.clear();
		String[] arr;
		for (String val : lst) {
			// Labels contain no "/", so arr[1] is the full indented label; for "0/ " it is a
			// single space.
			arr = val.split("/");
			mapLocation.put(arr[0], arr[1]);
		}

	}

	/**
	 * Holds the currency labels that addInfoToJob removes from salary text. It is filled in a
	 * static block, so it is ready before any instance parses a job.
	 */
	private static final List<String> lstCurrencies = new ArrayList<String>();
	static {
		lstCurrencies.add("EUR - Euro");
		lstCurrencies.add("CHF - Swiss Franc");
		lstCurrencies.add("HKD - Hong Kong Dollar");
		lstCurrencies.add("VND - Vietnam Dong");
		lstCurrencies.add("JPY - Japanese Yen");
		lstCurrencies.add("SGD - Singapore Dollar");
		lstCurrencies.add("THB - Thai Baht");
		lstCurrencies.add("USD - US Dollar");
		lstCurrencies.add("GBP - British Pound");
		lstCurrencies.add("IDR - Indonesia Rupiah");
		lstCurrencies.add("CNY - Chinese Yuan Renminbi");
		lstCurrencies.add("AUD - Australia Dollar");
		lstCurrencies.add("BRL - Brazil Real");
		lstCurrencies.add("KRW - South Korean Won");
		lstCurrencies.add("INR - Indian Rupee");
	}

}
