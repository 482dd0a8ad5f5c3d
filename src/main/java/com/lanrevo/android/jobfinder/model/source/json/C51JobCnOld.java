/*
 * Builds search requests for the 51job site and turns its JSON search results into the app's Job
 * objects, as a SourceJSON subclass. The constructor sets a URL template with bracketed
 * placeholders plus paging and display constants. buildRequestUrl fills those placeholders from
 * the input map, readContent fetches that URL with a JSON Accept header, and readResponse cuts
 * each fetched page down to the shown window. addDataToJob maps one JSON item onto a Job.
 * buildLocationMapAndList fills the location list and the code-to-name map, with names chosen by
 * Helps.language.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class C51JobCnOld extends SourceJSON {
	
	/**
	 * Translates the app's generic parameter names to this site's parameter names and is handed
	 * out by getKeysMap; the "relevance" and "date" entries map to "0" and "1", the same kind of
	 * ord_field value that buildRequestUrl defaults to "0".
	 */
	private static final Map<String, String> mapKeys = new HashMap<>();
	/**
	 * Translates the app's age choices into the site's age codes, so "7" becomes "2"; any value
	 * without an entry, such as "30", comes back null here and buildRequestUrl then uses "9".
	 */
	private static final Map<String, String> mapAge = new HashMap<>();
	/**
	 * Holds the one header that readContent sends with every search request.
	 */
	private static final Map<String, String> mapHeader = new HashMap<>();
	
	static {
		mapKeys.put("query", "keyword");
		mapKeys.put("location_id", "jobarea");
		mapKeys.put("salary", "providesalary");
		mapKeys.put("salaryMax", "salarymax");
		mapKeys.put("experience", "workyear");
		mapKeys.put("age", "confirmdate");
		mapKeys.put("orderby", "ord_field");
		mapKeys.put("relevance", "0");
		mapKeys.put("date", "1");
		
		mapAge.put("1", "0");
		mapAge.put("3", "1");
		mapAge.put("7", "2");
		mapAge.put("15", "3");
		
		mapHeader.put("Accept", "application/json");
	}
	
	public C51JobCnOld() {
		// Placeholders in the path are [LLL] location, [AAA] age, [SSS] salary, [QQQ] query and
		// [PPP] page; [EEE] experience and [OOO] order sit in the query string. The lang value is
		// fixed when the object is built: "c" when Helps.language is "zh", otherwise "e", so a
		// later language change does not reach this instance.
		urlSearch = "https://search.51job.com/list/[LLL],000000,0000,00,[AAA],[SSS],[QQQ],2,[PPP].html?lang=" + ("zh".equals(Helps.language) ? "c":"e") + "&postchannel=0000&workyear=[EEE]&cotype=99&degreefrom=99&jobterm=99&companysize=99&ord_field=[OOO]&dibiaoid=0&line=&welfare=";

		// The literal III is swapped for each item's jobid in addDataToJob to form its
		// details_url.
		urlDetails = "https://msearch.51job.com/jobs/all/III.html";

		logoid          = R.drawable.logo_51job_cn;
		flagid          = R.drawable.flag_cn;
		name            = "51job CN";
		homeCountry     = "cn";

		// The site is paged in blocks of 50 results, while readResponse passes on only 5 of them
		// per shown page, so one fetched block backs several shown pages.
		origPageResults = 50;
		showPageResults = 5;
		priority        = 3;
		zoom            = 8;
		
		host            = "https://search.51job.com/";

		testLocation    = "010800";
		testQuery       = "Java";
		
		keyTotal        = "jobid_count";
		keyItems        = "engine_jds";
		
		searchFragmentLayouts = searchFragmentSpinnerLayouts;
	}
	
	@Override
	protected String buildRequestUrl(Map<String, String> mapIn, String inputEncoding) {
		String urlRequest = urlSearch;
		String strLocation = mapIn.get("location_id");
		// A missing or empty location becomes "000000", the same code as the blank first entry of
		// the location list.
		if (strLocation == null || strLocation.isEmpty())
			strLocation = "000000";
		urlRequest = urlRequest.replace("[LLL]", strLocation);
		
		String strSalaryFrom = mapIn.get("salary");
		String strSalaryTo   = mapIn.get("salaryMax");
		// Builds the salary range as "from-to", with either side allowed to be empty. For example,
		// from "4000" alone gives "4000-", to "8000" alone gives "-8000", and neither gives just
		// "-", whose length of 1 sends it to the default "99".
		StringBuilder sb = new StringBuilder();
		if (strSalaryFrom != null && ! strSalaryFrom.isEmpty())
			sb.append(strSalaryFrom);
		sb.append("-");
		if (strSalaryTo != null && ! strSalaryTo.isEmpty())
			sb.append(strSalaryTo);
		String strSalary = sb.toString();
		if (strSalary.length() < 2)
			strSalary = "99";
		urlRequest = urlRequest.replace("[SSS]", strSalary);
		
		String strQuery = mapIn.get("query");
		// An empty search term is sent as "+" in its path slot; any other term is encoded with
		// inputEncoding, which readContent passes as UTF-8.
		if (strQuery == null || strQuery.isEmpty())
			strQuery = "+";
		else
			strQuery = Helps.getEncodedString(strQuery, inputEncoding);
		urlRequest = urlRequest.replace("[QQQ]", strQuery);
		
		strQuery = mapIn.get("experience");
		if (strQuery == null || strQuery.isEmpty())
			strQuery = "99";
		urlRequest = urlRequest.replace("[EEE]", strQuery);
		
		// Two steps are needed here: a given age is first looked up in mapAge, and the second
		// check then catches both a missing input and a value mapAge does not know, for example
		// "15" gives "3" and "2" gives "9".
		strQuery = mapIn.get("age");
		if (strQuery != null && ! strQuery.isEmpty())
			strQuery = mapAge.get(strQuery);
		if (strQuery == null || strQuery.isEmpty())
			strQuery = "9";
		urlRequest = urlRequest.replace("[AAA]", strQuery);
		
		// The order value is passed straight through, so callers must already hold the site's
		// code, such as those in mapKeys; without one it defaults to "0".
		strQuery = mapIn.get("orderby");
		if (strQuery == null || strQuery.isEmpty())
			strQuery = "0";
		urlRequest = urlRequest.replace("[OOO]", strQuery);
		
		// page
		int page = getOrigPage(mapIn.get("position"));
		urlRequest = urlRequest.replace("[PPP]", "" + page);
		
		return urlRequest;
	}

	@Override
	public Response readResponse(Map<String, String> mapIn) {
		// A null from the inherited read is passed on unchanged; otherwise only showPageResults
		// jobs starting at the offset for this position are kept from the 50 that were fetched.
		Response response = super.readResponse(mapIn);
		if (response == null)
			return null;
		return response.filter(getStart(mapIn.get("position")), showPageResults);
	}
	
	@Override
	protected String readContent(Map<String, String> mapIn) {
		// Always builds the URL with UTF-8 encoding for the query and sends it with the Accept
		// header from mapHeader.
		String url = buildRequestUrl(mapIn, "UTF-8");
		return UrlContent.getInstance().readAuthContent(url, mapHeader);
	}

	@Override
	protected Job addDataToJob(Job job, JSONObject jsonJob) throws JSONException {
		setAttribute(job, jsonJob, "jobId",        "jobid");
		setAttribute(job, jsonJob, "title",        "job_title");
		setAttribute(job, jsonJob, "overview",     "job_name");
		setAttribute(job, jsonJob, "html_desc",    "job_title");
		setAttribute(job, jsonJob, "original_url", "job_href");
		// optString yields an empty string when jobid is absent, which would leave a details URL
		// ending in "/all/.html".
		job.setValue("details_url",  urlDetails.replace("III", jsonJob.optString("jobid")));
		setAttribute(job, jsonJob, "company",      "company_name");
		setAttribute(job, jsonJob, "salary",       "providesalary_text");
		setAttribute(job, jsonJob, "location",     "workarea_text");
		setAttribute(job, jsonJob, "age",          "issuedate");
		
		// Only positions 1 and 2 of attribute_text are read, as experience and education; position
		// 0 is ignored, and an array of one element sets neither.
		JSONArray jsonTags = jsonJob.optJSONArray("attribute_text");
		if (jsonTags != null) {
			if (jsonTags.length() > 1)
				job.setValue("experience", jsonTags.optString(1));
			if (jsonTags.length() > 2)
				job.setValue("education",  jsonTags.optString(2));
		}
		
		// This replaces the job_name value set above for overview; when jobwelf is absent,
		// optString makes overview an empty string.
		job.setValue("overview",  jsonJob.optString("jobwelf"));
		
		// Turns the industry text into bracketed tags by replacing each of the characters ( ) 、 /
		// in turn with "] [" and then wrapping the result. For example, "Software/Internet(IT)"
		// becomes "Software] [Internet] [IT] [", is wrapped to "[Software] [Internet] [IT] []",
		// and after the empty "[]" is dropped leaves "[Software] [Internet] [IT] ".
		String industries = jsonJob.optString("companyind_text");
		if (! industries.isEmpty()) {
			String delimiters = "()、/";
			for (int i=0; i<delimiters.length(); i++)
				industries = industries.replace("" + delimiters.charAt(i), "] [");
			job.setValue("tags", ("[" + industries + "]").replace("[]", ""));
		}
		
		// Company name, size and the raw industry text each follow a line break. Empty JSON values
		// still add their break, so missing fields leave blank lines.
		job.addValue("html_desc",  "<br/>");
		job.addValue("html_desc",  jsonJob.optString("company_name"));
		job.addValue("html_desc",  "<br/>");
		job.addValue("html_desc",  jsonJob.optString("companysize_text"));
		job.addValue("html_desc",  "<br/>");
		job.addValue("html_desc",  jsonJob.optString("companyind_text"));
		JSONArray welfares = jsonJob.optJSONArray("jobwelf_list");
		if (welfares != null) {
			// Each welfare item with text gets its own break and line, and empty items add
			// nothing, so the welfare list never leaves blank lines.
			for (int i=0; i<welfares.length(); i++) {
				String welfare = welfares.optString(i);
				if (! welfare.isEmpty()) {
					job.addValue("html_desc", "<br/>");
					job.addValue("html_desc", welfare);
				}
			}
		}
		
		return job;
	}
	
	@Override
	public Job loadAdditive(Job job) {
		// Adds map data to the job by looking up its location in the "CN" location list, and
		// returns the same Job instance that was passed in.
		Maps.getInstance().enrichMapDataWithLocList(job, "CN");
		return job;
	}

	@Override
	public Map<String, String> getKeysMap() {
		// Returns the shared static map itself, so any change a caller makes would show up in
		// every instance of this source.
		return mapKeys;
	}

	@Override
	protected void buildLocationMapAndList() {
		List<String> strListLoc = new ArrayList<>();
		strListLoc.add("000000/ ");
		
		// cn
		if ("zh".equals(Helps.language)) {
			strListLoc.add("230400/鞍山");
			strListLoc.add("150400/安庆");
			strListLoc.add("170900/安阳");
			strListLoc.add("010000/北京");
			strListLoc.add("280400/包头");
			strListLoc.add("160400/保定");
			strListLoc.add("150600/蚌埠");
			strListLoc.add("200400/宝鸡");
			strListLoc.add("121500/滨州");
			strListLoc.add("240200/长春");
			strListLoc.add("190200/长沙");
			strListLoc.add("090200/成都");
			strListLoc.add("060000/重庆");
			strListLoc.add("070500/常州");
			strListLoc.add("190700/常德");
			strListLoc.add("070700/常熟");
			strListLoc.add("160800/沧州");
			strListLoc.add("032000/潮州");
			strListLoc.add("190900/郴州");
			strListLoc.add("280300/赤峰");
			strListLoc.add("150900/滁州");
			strListLoc.add("210600/长治");
			strListLoc.add("230300/大连");
			strListLoc.add("030800/东莞");
			strListLoc.add("230800/丹东");
			strListLoc.add("220500/大庆");
			strListLoc.add("091700/达州");
			strListLoc.add("210400/大同");
			strListLoc.add("090600/德阳");
			strListLoc.add("121300/德州");
			strListLoc.add("121000/东营");
			strListLoc.add("280800/鄂尔多斯");
			strListLoc.add("181000/鄂州");
			strListLoc.add("110200/福州");
			strListLoc.add("030600/佛山");
			strListLoc.add("230600/抚顺");
			strListLoc.add("131100/抚州");
			strListLoc.add("150700/阜阳");
			strListLoc.add("030200/广州");
			strListLoc.add("260200/贵阳");
			strListLoc.add("130800/赣州");
			strListLoc.add("091300/广安");
			strListLoc.add("091600/广元");
			strListLoc.add("141000/贵港");
			strListLoc.add("140300/桂林");
			strListLoc.add("220200/哈尔滨");
			strListLoc.add("080200/杭州");
			strListLoc.add("150200/合肥");
			strListLoc.add("100200/海口");
			strListLoc.add("280200/呼和浩特");
			strListLoc.add("030300/惠州");
			strListLoc.add("190500/衡阳");
			strListLoc.add("071900/淮安");
			strListLoc.add("080900/湖州");
			strListLoc.add("160700/邯郸");
			strListLoc.add("200900/汉中");
			strListLoc.add("032100/河源");
			strListLoc.add("121400/菏泽");
			strListLoc.add("161200/衡水");
			strListLoc.add("191100/怀化");
			strListLoc.add("151700/淮北");
			strListLoc.add("151100/淮南");
			strListLoc.add("181100/黄冈");
			strListLoc.add("180400/黄石");
			strListLoc.add("120200/济南");
			strListLoc.add("080700/嘉兴");
			strListLoc.add("080600/金华");
			strListLoc.add("240300/吉林");
			strListLoc.add("031500/江门");
			strListLoc.add("180700/荆州");
			strListLoc.add("120900/济宁");
			strListLoc.add("130300/九江");
			strListLoc.add("130900/吉安");
			strListLoc.add("170500/焦作");
			strListLoc.add("032200/揭阳");
			strListLoc.add("230700/锦州");
			strListLoc.add("211000/晋中");
			strListLoc.add("180800/荆门");
			strListLoc.add("250200/昆明");
			strListLoc.add("070600/昆山");
			strListLoc.add("170400/开封");
			strListLoc.add("300200/拉萨");
			strListLoc.add("270200/兰州");
			strListLoc.add("160300/廊坊");
			strListLoc.add("120800/临沂");
			strListLoc.add("170300/洛阳");
			strListLoc.add("071200/连云港");
			strListLoc.add("140400/柳州");
			strListLoc.add("090400/乐山");
			strListLoc.add("121700/聊城");
			strListLoc.add("210500/临汾");
			strListLoc.add("151200/六安");
			strListLoc.add("191200/娄底");
			strListLoc.add("090500/泸州");
			strListLoc.add("171500/漯河");
			strListLoc.add("090300/绵阳");
			strListLoc.add("150500/马鞍山");
			strListLoc.add("032300/茂名");
			strListLoc.add("091200/眉山");
			strListLoc.add("032600/梅州");
			strListLoc.add("070200/南京");
			strListLoc.add("080300/宁波");
			strListLoc.add("130200/南昌");
			strListLoc.add("070900/南通");
			strListLoc.add("140200/南宁");
			strListLoc.add("091100/南充");
			strListLoc.add("170600/南阳");
			strListLoc.add("090900/内江");
			strListLoc.add("110900/宁德");
			strListLoc.add("171000/平顶山");
			strListLoc.add("110600/莆田");
			strListLoc.add("171600/濮阳");
			strListLoc.add("120300/青岛");
			strListLoc.add("110400/泉州");
			strListLoc.add("160600/秦皇岛");
			strListLoc.add("031900/清远");
			strListLoc.add("220600/齐齐哈尔");
			strListLoc.add("081200/衢州");
			strListLoc.add("250300/曲靖");
			strListLoc.add("121200/日照");
			strListLoc.add("020000/上海");
			strListLoc.add("040000/深圳");
			strListLoc.add("230200/沈阳");
			strListLoc.add("160200/石家庄");
			strListLoc.add("070300/苏州");
			strListLoc.add("100300/三亚");
			strListLoc.add("080500/绍兴");
			strListLoc.add("030400/汕头");
			strListLoc.add("032400/汕尾");
			strListLoc.add("171300/商丘");
			strListLoc.add("131200/上饶");
			strListLoc.add("031400/韶关");
			strListLoc.add("191000/邵阳");
			strListLoc.add("180600/十堰");
			strListLoc.add("181200/随州");
			strListLoc.add("091500/遂宁");
			strListLoc.add("072000/宿迁");
			strListLoc.add("151600/宿州");
			strListLoc.add("050000/天津");
			strListLoc.add("210200/太原");
			strListLoc.add("080800/台州");
			strListLoc.add("160500/唐山");
			strListLoc.add("071800/泰州");
			strListLoc.add("231200/铁岭");
			strListLoc.add("121100/泰安");
			strListLoc.add("180200/武汉");
			strListLoc.add("070400/无锡");
			strListLoc.add("080400/温州");
			strListLoc.add("310200/乌鲁木齐");
			strListLoc.add("150300/芜湖");
			strListLoc.add("120500/潍坊");
			strListLoc.add("120600/威海");
			strListLoc.add("200700/渭南");
			strListLoc.add("200200/西安");
			strListLoc.add("110300/厦门");
			strListLoc.add("071100/徐州");
			strListLoc.add("180500/襄阳");
			strListLoc.add("190400/湘潭");
			strListLoc.add("200300/咸阳");
			strListLoc.add("320200/西宁");
			strListLoc.add("181300/咸宁");
			strListLoc.add("180900/孝感");
			strListLoc.add("170700/新乡");
			strListLoc.add("171200/信阳");
			strListLoc.add("161100/邢台");
			strListLoc.add("171100/许昌");
			strListLoc.add("151400/宣城");
			strListLoc.add("120400/烟台");
			strListLoc.add("070800/扬州");
			strListLoc.add("180300/宜昌");
			strListLoc.add("071300/盐城");
			strListLoc.add("081400/义乌");
			strListLoc.add("230500/营口");
			strListLoc.add("290200/银川");
			strListLoc.add("032800/阳江");
			strListLoc.add("090700/宜宾");
			strListLoc.add("131000/宜春");
			strListLoc.add("190800/益阳");
			strListLoc.add("191300/永州");
			strListLoc.add("140600/玉林");
			strListLoc.add("190600/岳阳");
			strListLoc.add("210300/运城");
			strListLoc.add("110500/漳州");
			strListLoc.add("170200/郑州");
			strListLoc.add("030700/中山");
			strListLoc.add("030500/珠海");
			strListLoc.add("071000/镇江");
			strListLoc.add("190300/株洲");
			strListLoc.add("031700/湛江");
			strListLoc.add("031800/肇庆");
			strListLoc.add("071400/张家港");
			strListLoc.add("120700/淄博");
			strListLoc.add("121600/枣庄");
			strListLoc.add("160900/张家口");
			strListLoc.add("170800/周口");
			strListLoc.add("171400/驻马店");
			strListLoc.add("260300/遵义");
		}
		else {
			strListLoc.add("230400/Anshan");
			strListLoc.add("150400/Anqing");
			strListLoc.add("170900/Anyang");
			strListLoc.add("010000/Beijing");
			strListLoc.add("280400/Baotou");
			strListLoc.add("160400/Baoding");
			strListLoc.add("150600/Bengbu");
			strListLoc.add("200400/Baoji");
			strListLoc.add("121500/Binzhou");
			strListLoc.add("240200/Changchun");
			strListLoc.add("190200/Changsha");
			strListLoc.add("090200/Chengdu");
			strListLoc.add("060000/Chongqing");
			strListLoc.add("070500/Changzhou");
			strListLoc.add("190700/Changde");
			strListLoc.add("070700/Changshu");
			strListLoc.add("032000/Chaozhou");
			strListLoc.add("160800/Cangzhou");
			strListLoc.add("280300/Chifeng");
			strListLoc.add("150900/Chuzhou");
			strListLoc.add("190900/Chenzhou");
			strListLoc.add("210600/Changzhi");
			strListLoc.add("230300/Dalian");
			strListLoc.add("030800/Dongguan");
			strListLoc.add("230800/Dandong");
			strListLoc.add("220500/Daqing");
			strListLoc.add("210400/Datong");
			strListLoc.add("091700/Dazhou");
			strListLoc.add("090600/Deyang");
			strListLoc.add("121300/Dezhou");
			strListLoc.add("121000/Dongying");
			strListLoc.add("280800/Errduosi");
			strListLoc.add("181000/Ezhou");
			strListLoc.add("110200/Fuzhou(Fujian)");
			strListLoc.add("030600/Foshan");
			strListLoc.add("230600/Fushun");
			strListLoc.add("131100/Fuzhou(Jiangxi)");
			strListLoc.add("150700/Fuyang");
			strListLoc.add("030200/Guangzhou");
			strListLoc.add("260200/Guiyang");
			strListLoc.add("130800/Ganzhou");
			strListLoc.add("091300/Guangan");
			strListLoc.add("091600/Guangyuan");
			strListLoc.add("141000/Guigang");
			strListLoc.add("140300/Guilin");
			strListLoc.add("220200/Harbin");
			strListLoc.add("080200/Hangzhou");
			strListLoc.add("150200/Hefei");
			strListLoc.add("100200/Haikou");
			strListLoc.add("280200/Huhhot");
			strListLoc.add("030300/Huizhou");
			strListLoc.add("190500/Hengyang");
			strListLoc.add("071900/Huaian");
			strListLoc.add("080900/Huzhou");
			strListLoc.add("160700/Handan");
			strListLoc.add("032100/Heyuan");
			strListLoc.add("200900/Hanzhong");
			strListLoc.add("121400/Heze");
			strListLoc.add("161200/Hengshui");
			strListLoc.add("191100/Huaihua");
			strListLoc.add("151700/Huaibei");
			strListLoc.add("151100/Huainan");
			strListLoc.add("181100/Huanggang");
			strListLoc.add("180400/Huangshi");
			strListLoc.add("120200/Jinan");
			strListLoc.add("080700/Jiaxing");
			strListLoc.add("080600/Jinhua");
			strListLoc.add("240300/Jilin");
			strListLoc.add("031500/Jiangmen");
			strListLoc.add("180700/Jingzhou");
			strListLoc.add("120900/Jining");
			strListLoc.add("130300/Jiujiang");
			strListLoc.add("032200/Jieyang");
			strListLoc.add("130900/Jian");
			strListLoc.add("170500/Jiaozuo");
			strListLoc.add("230700/Jinzhou");
			strListLoc.add("211000/Jinzhong");
			strListLoc.add("180800/Jingmen");
			strListLoc.add("250200/Kunming");
			strListLoc.add("070600/Kunshan");
			strListLoc.add("170400/Kaifeng");
			strListLoc.add("300200/Lasa");
			strListLoc.add("270200/Lanzhou");
			strListLoc.add("160300/Langfang");
			strListLoc.add("120800/Linyi");
			strListLoc.add("170300/Luoyang");
			strListLoc.add("071200/Lianyungang");
			strListLoc.add("140400/Liuzhou");
			strListLoc.add("090400/Leshan");
			strListLoc.add("090500/Luzhou");
			strListLoc.add("121700/Liaocheng");
			strListLoc.add("210500/Linfen");
			strListLoc.add("151200/Luan");
			strListLoc.add("191200/Loudi");
			strListLoc.add("171500/Luohe");
			strListLoc.add("090300/Mianyang");
			strListLoc.add("032300/Maoming");
			strListLoc.add("032600/Meizhou");
			strListLoc.add("150500/Maanshan");
			strListLoc.add("091200/Meishan");
			strListLoc.add("070200/Nanjing");
			strListLoc.add("080300/Ningbo");
			strListLoc.add("130200/Nanchang");
			strListLoc.add("070900/Nantong");
			strListLoc.add("140200/Nanning");
			strListLoc.add("091100/Nanchong");
			strListLoc.add("170600/Nanyang");
			strListLoc.add("090900/Neijiang");
			strListLoc.add("110900/Ningde");
			strListLoc.add("171000/Pingdingshan");
			strListLoc.add("110600/Putian");
			strListLoc.add("171600/Puyang");
			strListLoc.add("120300/Qingdao");
			strListLoc.add("110400/Quanzhou");
			strListLoc.add("160600/Qinhuangdao");
			strListLoc.add("031900/Qingyuan");
			strListLoc.add("081200/Quzhou");
			strListLoc.add("220600/Qiqihaer");
			strListLoc.add("250300/Qujing");
			strListLoc.add("121200/Rizhao");
			strListLoc.add("020000/Shanghai");
			strListLoc.add("040000/Shenzhen");
			strListLoc.add("230200/Shenyang");
			strListLoc.add("160200/Shijiazhuang");
			strListLoc.add("070300/Suzhou(Jiangsu)");
			strListLoc.add("100300/Sanya");
			strListLoc.add("080500/Shaoxing");
			strListLoc.add("030400/Shantou");
			strListLoc.add("031400/Shaoguan");
			strListLoc.add("032400/Shanwei");
			strListLoc.add("072000/Suqian");
			strListLoc.add("171300/Shangqiu");
			strListLoc.add("131200/Shangrao");
			strListLoc.add("191000/Shaoyang");
			strListLoc.add("180600/Shiyan");
			strListLoc.add("181200/SuiZhou");
			strListLoc.add("091500/Suining");
			strListLoc.add("151600/Suzhou(Anhui)");
			strListLoc.add("050000/Tianjin");
			strListLoc.add("210200/Taiyuan");
			strListLoc.add("080800/Taizhou(Zhejiang)");
			strListLoc.add("160500/Tangshan");
			strListLoc.add("071800/Taizhou(Jiangsu)");
			strListLoc.add("231200/Tieling");
			strListLoc.add("121100/Taian");
			strListLoc.add("180200/Wuhan");
			strListLoc.add("070400/Wuxi");
			strListLoc.add("080400/Wenzhou");
			strListLoc.add("310200/Wulumuqi");
			strListLoc.add("150300/Wuhu");
			strListLoc.add("120500/Weifang");
			strListLoc.add("120600/Weihai");
			strListLoc.add("200700/Weinan");
			strListLoc.add("200200/Xi'an");
			strListLoc.add("110300/Xiamen");
			strListLoc.add("071100/Xuzhou");
			strListLoc.add("180500/Xiangyang");
			strListLoc.add("190400/Xiangtan");
			strListLoc.add("200300/Xianyang");
			strListLoc.add("320200/Xining");
			strListLoc.add("181300/Xianning");
			strListLoc.add("180900/Xiaogan");
			strListLoc.add("170700/Xinxiang");
			strListLoc.add("171200/Xinyang");
			strListLoc.add("161100/Xingtai");
			strListLoc.add("171100/Xuchang");
			strListLoc.add("151400/Xuancheng");
			strListLoc.add("120400/Yantai");
			strListLoc.add("070800/Yangzhou");
			strListLoc.add("180300/Yichang");
			strListLoc.add("071300/Yancheng");
			strListLoc.add("081400/Yiwu");
			strListLoc.add("230500/Yingkou");
			strListLoc.add("290200/Yinchuan");
			strListLoc.add("032800/Yangjiang");
			strListLoc.add("090700/Yibin");
			strListLoc.add("131000/Yichun");
			strListLoc.add("190800/Yiyang");
			strListLoc.add("191300/Yongzhou");
			strListLoc.add("140600/Yulin");
			strListLoc.add("190600/Yueyang");
			strListLoc.add("210300/Yuncheng");
			strListLoc.add("110500/Zhangzhou");
			strListLoc.add("170200/Zhengzhou");
			strListLoc.add("030700/Zhongshan");
			strListLoc.add("030500/Zhuhai");
			strListLoc.add("071000/Zhenjiang");
			strListLoc.add("190300/Zhuzhou");
			strListLoc.add("031700/Zhanjiang");
			strListLoc.add("031800/Zhaoqing");
			strListLoc.add("071400/Zhangjiagang");
			strListLoc.add("120700/Zibo");
			strListLoc.add("121600/Zaozhuang");
			strListLoc.add("160900/Zhangjiakou");
			strListLoc.add("170800/Zhoukou");
			strListLoc.add("171400/Zhumadian");
			strListLoc.add("260300/Zunyi");
		}

		// The array keeps list order with the blank entry first. mapLocation is cleared before it
		// is refilled, so calling again after a language change leaves no names from the other
		// language. If a code were listed twice, the later name would win in the map.
		sortedLocationsList = strListLoc.toArray(new String[strListLoc.size()]);
		mapLocation.clear();
		for (String loc : strListLoc) {
			// Only the first two parts of the split are used, so a name containing "/" would be
			// cut at that slash, and an entry with nothing after the slash would fail on strs[1].
			String[] strs = loc.split("/");
			mapLocation.put(strs[0], strs[1]);
		}
	}
}
