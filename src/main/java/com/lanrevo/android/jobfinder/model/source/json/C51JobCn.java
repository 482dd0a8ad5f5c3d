/*
 * Adapts a JSON job search service to the app's source model. The constructor fills in URL
 * templates, site metadata and response keys. buildRequestUrl turns an option map into a search
 * URL by giving each option a default and substituting it for a bracketed placeholder, and
 * readContent fetches that URL with a JSON Accept header. readResponse narrows the parsed result
 * to a short window, and addDataToJob copies each JSON item's fields into a Job. The key, age and
 * header maps are static and shared by every instance, and buildLocationMapAndList fills the
 * location list and code-to-name map in Chinese or English depending on Helps.language.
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

public class C51JobCn extends SourceJSON {

	/**
	 * Maps the app's generic option names to the remote parameter names, and the order values
	 * relevance and date to 0 and 1; getKeysMap returns this map directly.
	 */
	static final private Map<String, String> mapKeys = new HashMap<String, String>();
	/**
	 * Translates a day count from the age option into the remote recency code; buildRequestUrl
	 * sends 9 for any day count not listed here.
	 */
	static final private Map<String, String> mapAge = new HashMap<String, String>();
	/**
	 * Request headers sent by readContent, asking for a JSON reply.
	 */
	static final private Map<String, String> mapHeader = new HashMap<String, String>();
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

	public C51JobCn() {
		super();

		// Each bracketed token is a placeholder that buildRequestUrl replaces; the lang parameter
		// is chosen once, when the object is built, so a later change of Helps.language does not
		// alter it.
		this.urlSearch = "https://search.51job.com/list/[LLL],000000,0000,00,[AAA],[SSS],[QQQ],2,[PPP].html?lang="
				+ ("zh".equals(Helps.language) ? "c" : "e")
				+ "&postchannel=0000&workyear=[EEE]&cotype=99&degreefrom=99&jobterm=99&companysize=99&ord_field=[OOO]&dibiaoid=0&line=&welfare=";
		// III is replaced by the job id in addDataToJob.
		this.urlDetails = "https://msearch.51job.com/jobs/all/III.html";
			
		this.logoid = R.drawable.logo_51job_cn;
		this.flagid = R.drawable.flag_cn;
		this.name = "51job CN";
		this.homeCountry = "cn";
		// A remote page holds 50 results while only 5 are shown at a time; readResponse cuts each
		// response down to that window.
		this.origPageResults = 50;
		
		this.showPageResults = 5;
		this.priority = 3;
		this.zoom = 8;
		
		this.host = "https://search.51job.com/";
		
		this.testLocation = "010800";
		this.testQuery = "Java";

		// Names of the response fields holding the total count and the job array.
		this.keyTotal = "jobid_count";
		this.keyItems = "engine_jds";

		this.searchFragmentLayouts = searchFragmentSpinnerLayouts;
		
	}
	
	@Override 
	protected String buildRequestUrl(Map<String, String> options, String charset)  {
		String url = urlSearch;

		String locationId = options.get("location_id");
		// A missing or empty location becomes 000000, the code of the blank first entry in the
		// location list.
		if(locationId == null || locationId.isEmpty()) {
			locationId = "000000";
		}

		// salary range "min-max"; "99" when neither bound is set
		String min = options.get("salary");
		String max = options.get("salaryMax");
		StringBuilder salaryRange = new StringBuilder();
		if(min != null && ! min.isEmpty()) {
			salaryRange.append(min);
		}
		salaryRange.append("-");
		if(max != null && ! max.isEmpty()) {
			salaryRange.append(max);
		}
		String str = salaryRange.toString();
		// For example salary 3 with no max gives 3-, salary 3 with max 5 gives 3-5, and with
		// neither set only the dash is left, which has length 1 and becomes 99.
		if(str.length() < 2) {
			 str = "99";
		}

		String query = options.get("query");
		if(query == null || query.isEmpty()) {
			// An empty keyword is sent as a plus sign so its path segment still has a value.
			query = "+";
		} else {
			// Any plus the encoder leaves, for example for the space in "Java dev", is turned into
			// %20 so it stands for a space inside the URL path.
			query = Helps.getEncodedString(query, charset).replace("+", "%20");
		}

		String experience = options.get("experience");
		if(experience == null || experience.isEmpty()) {				
			experience = "99";
		} 
		
		String age = options.get("age");
		if(age != null && ! age.isEmpty()) { // day
			// An unlisted day count maps to null here and is caught by the check below: 7 gives 2,
			// while 30 gives null and then 9.
			age = mapAge.get(age);
		}
		if(age == null || age.isEmpty()) {
			age = "9";
		}
		
		
		String orderby = options.get("orderby"); // relevant or date
		if(orderby == null || orderby.isEmpty()) {				
			orderby = "0";
		}

		// getOrigPage turns this position into the remote page number placed at [PPP].
		String position = options.get("position"); //global page
		
		// Plain String.replace puts option values into the URL as they are; only the keyword
		// was percent-encoded above, using the charset argument.
		url = url.replace("[LLL]", locationId).replace("[SSS]", str).replace("[QQQ]", query).replace("[EEE]", experience)
				.replace("[AAA]", age).replace("[OOO]", orderby).replace("[PPP]", "" + getOrigPage(position));
		
		return url;
	}
	@Override 
	public Response readResponse(Map<String, String> options) {
		// A null from the base class is passed on unchanged.
		Response response = super.readResponse(options);
		if(response == null) {
			return null;
		}
		// The response is narrowed to showPageResults items starting at the offset getStart
		// derives from the position option.
		int start = getStart(options.get("position"));
		response = response.filter(start, showPageResults);
		return response;
	}

	@Override
	protected String readContent(Map<String, String> options) {
		// The keyword is always encoded as UTF-8 here, and the fetch sends the headers in
		// mapHeader.
		String urlString = buildRequestUrl(options, "UTF-8");
		
		UrlContent uc = UrlContent.getInstance();
		String content = uc.readAuthContent(urlString, mapHeader);
		return content;
	}

	////// 
	//////   JSON
	//////
	@Override
	protected Job addDataToJob(Job job, JSONObject jsonObject) throws JSONException {

		setAttribute(job, jsonObject, "jobId", "jobid");
		setAttribute(job, jsonObject, "title", "job_title");
		setAttribute(job, jsonObject, "overview", "job_name");
		// html_desc starts with the job title; the addValue calls below append to it.
		setAttribute(job, jsonObject, "html_desc", "job_title");
		
		setAttribute(job, jsonObject, "original_url", "job_href"); 
		// optString gives an empty string when jobid is missing, which leaves the id part of the
		// details URL empty.
		job.setValue("details_url", urlDetails.replace("III",  jsonObject.optString("jobid")));
				
		setAttribute(job, jsonObject, "company", "company_name");

		setAttribute(job, jsonObject, "salary", "providesalary_text");
		setAttribute(job, jsonObject, "location", "workarea_text");
		
		setAttribute(job, jsonObject, "age", "issuedate");

		// Index 0 of attribute_text is not read; 1 and 2 become experience and education, each
		// only when the array is long enough to hold it.
		JSONArray selected = jsonObject.optJSONArray("attribute_text");
		if(selected != null) {	
			if(selected.length() > 1) job.setValue("experience", selected.optString(1));
			if(selected.length() > 2) job.setValue("education", selected.optString(2));
		}
		
		// overview is written again here from jobwelf, after the job_name value set above.
		job.setValue("overview", jsonObject.optString("jobwelf"));
		
		// split industry text into "[a] [b]" tags
		String tags = jsonObject.optString("companyind_text");
		if(!tags.isEmpty()) {
			// Each of the four separator characters becomes a tag boundary: X/Y gives [X] [Y],
			// while A(B) becomes A] [B] [, is wrapped as [A] [B] [], and after the empty [] is
			// removed leaves [A] [B] with a trailing space.
			for(int i = 0; i < "()、/".length(); i++) {
				String ss = ""+"()、/".charAt(i);
				tags = tags.replace(ss, "] [");
			}
			job.setValue("tags", ("["+tags+"]").replace("[]", ""));
		}
		
		// Company name, size and industry follow the title, each after a line break, and are added
		// even when empty.
		job.addValue("html_desc", "<br/>");
		job.addValue("html_desc", jsonObject.optString("company_name"));
		job.addValue("html_desc", "<br/>");
		job.addValue("html_desc", jsonObject.optString("companysize_text"));
		
		job.addValue("html_desc", "<br/>");
		job.addValue("html_desc", jsonObject.optString("companyind_text"));
		
		JSONArray jwelf = jsonObject.optJSONArray("jobwelf_list");
		if(jwelf != null) {	
			for(int i = 0; i < jwelf.length(); i++) {
				String txt = jwelf.optString(i);
				
				
				// Empty welfare entries are skipped so no blank lines are added.
				if (!txt.isEmpty()) {
					job.addValue("html_desc", "<br/>");
					job.addValue("html_desc", txt);
				}
			}
		}
		
		return job;
	}

	@Override
	public Job loadAdditive(Job job) {
		// Hands the job and the CN country code to the shared Maps instance to add map data.
		Maps.getInstance().enrichMapDataWithLocList(job, "CN");

		return job;
	}

	@Override
	public Map<String, String> getKeysMap() {
		// The static map itself is returned, so a caller that changes it changes it for every
		// instance.
		return mapKeys;
	}
	
/// LOCATIONS /////

	@Override
	protected void buildLocationMapAndList() {
		List<String> loc = new ArrayList<String>();		
		// Blank entry for code 000000; the space after the slash makes split return two parts, so
		// ids[1] below exists for it.
		loc.add("000000/ ");
		// Each entry is code/name, with Chinese names when Helps.language is zh and English names
		// otherwise.
		if("zh".equals(Helps.language)) {
			loc.add("230400/鞍山");
			loc.add("150400/安庆");
			loc.add("170900/安阳");
			loc.add("010000/北京");
			loc.add("280400/包头");
			loc.add("160400/保定");
			loc.add("150600/蚌埠");
			loc.add("200400/宝鸡");
			loc.add("121500/滨州");
			loc.add("240200/长春");
			loc.add("190200/长沙");
			loc.add("090200/成都");
			loc.add("060000/重庆");
			loc.add("070500/常州");
			loc.add("190700/常德");
			loc.add("070700/常熟");
			loc.add("160800/沧州");
			loc.add("032000/潮州");
			loc.add("190900/郴州");
			loc.add("280300/赤峰");
			loc.add("150900/滁州");
			loc.add("210600/长治");
			loc.add("230300/大连");
			loc.add("030800/东莞");
			loc.add("230800/丹东");
			loc.add("220500/大庆");
			loc.add("091700/达州");
			loc.add("210400/大同");
			loc.add("090600/德阳");
			loc.add("121300/德州");
			loc.add("121000/东营");
			loc.add("280800/鄂尔多斯");
			loc.add("181000/鄂州");
			loc.add("110200/福州");
			loc.add("030600/佛山");
			loc.add("230600/抚顺");
			loc.add("131100/抚州");
			loc.add("150700/阜阳");
			loc.add("030200/广州");
			loc.add("260200/贵阳");
			loc.add("130800/赣州");
			loc.add("091300/广安");
			loc.add("091600/广元");
			loc.add("141000/贵港");
			loc.add("140300/桂林");
			loc.add("220200/哈尔滨");
			loc.add("080200/杭州");
			loc.add("150200/合肥");
			loc.add("100200/海口");
			loc.add("280200/呼和浩特");
			loc.add("030300/惠州");
			loc.add("190500/衡阳");
			loc.add("071900/淮安");
			loc.add("080900/湖州");
			loc.add("160700/邯郸");
			loc.add("200900/汉中");
			loc.add("032100/河源");
			loc.add("121400/菏泽");
			loc.add("161200/衡水");
			loc.add("191100/怀化");
			loc.add("151700/淮北");
			loc.add("151100/淮南");
			loc.add("181100/黄冈");
			loc.add("180400/黄石");
			loc.add("120200/济南");
			loc.add("080700/嘉兴");
			loc.add("080600/金华");
			loc.add("240300/吉林");
			loc.add("031500/江门");
			loc.add("180700/荆州");
			loc.add("120900/济宁");
			loc.add("130300/九江");
			loc.add("130900/吉安");
			loc.add("170500/焦作");
			loc.add("032200/揭阳");
			loc.add("230700/锦州");
			loc.add("211000/晋中");
			loc.add("180800/荆门");
			loc.add("250200/昆明");
			loc.add("070600/昆山");
			loc.add("170400/开封");
			loc.add("300200/拉萨");
			loc.add("270200/兰州");
			loc.add("160300/廊坊");
			loc.add("120800/临沂");
			loc.add("170300/洛阳");
			loc.add("071200/连云港");
			loc.add("140400/柳州");
			loc.add("090400/乐山");
			loc.add("121700/聊城");
			loc.add("210500/临汾");
			loc.add("151200/六安");
			loc.add("191200/娄底");
			loc.add("090500/泸州");
			loc.add("171500/漯河");
			loc.add("090300/绵阳");
			loc.add("150500/马鞍山");
			loc.add("032300/茂名");
			loc.add("091200/眉山");
			loc.add("032600/梅州");
			loc.add("070200/南京");
			loc.add("080300/宁波");
			loc.add("130200/南昌");
			loc.add("070900/南通");
			loc.add("140200/南宁");
			loc.add("091100/南充");
			loc.add("170600/南阳");
			loc.add("090900/内江");
			loc.add("110900/宁德");
			loc.add("171000/平顶山");
			loc.add("110600/莆田");
			loc.add("171600/濮阳");
			loc.add("120300/青岛");
			loc.add("110400/泉州");
			loc.add("160600/秦皇岛");
			loc.add("031900/清远");
			loc.add("220600/齐齐哈尔");
			loc.add("081200/衢州");
			loc.add("250300/曲靖");
			loc.add("121200/日照");
			loc.add("020000/上海");
			loc.add("040000/深圳");
			loc.add("230200/沈阳");
			loc.add("160200/石家庄");
			loc.add("070300/苏州");
			loc.add("100300/三亚");
			loc.add("080500/绍兴");
			loc.add("030400/汕头");
			loc.add("032400/汕尾");
			loc.add("171300/商丘");
			loc.add("131200/上饶");
			loc.add("031400/韶关");
			loc.add("191000/邵阳");
			loc.add("180600/十堰");
			loc.add("181200/随州");
			loc.add("091500/遂宁");
			loc.add("072000/宿迁");
			loc.add("151600/宿州");
			loc.add("050000/天津");
			loc.add("210200/太原");
			loc.add("080800/台州");
			loc.add("160500/唐山");
			loc.add("071800/泰州");
			loc.add("231200/铁岭");
			loc.add("121100/泰安");
			loc.add("180200/武汉");
			loc.add("070400/无锡");
			loc.add("080400/温州");
			loc.add("310200/乌鲁木齐");
			loc.add("150300/芜湖");
			loc.add("120500/潍坊");
			loc.add("120600/威海");
			loc.add("200700/渭南");
			loc.add("200200/西安");
			loc.add("110300/厦门");
			loc.add("071100/徐州");
			loc.add("180500/襄阳");
			loc.add("190400/湘潭");
			loc.add("200300/咸阳");
			loc.add("320200/西宁");
			loc.add("181300/咸宁");
			loc.add("180900/孝感");
			loc.add("170700/新乡");
			loc.add("171200/信阳");
			loc.add("161100/邢台");
			loc.add("171100/许昌");
			loc.add("151400/宣城");
			loc.add("120400/烟台");
			loc.add("070800/扬州");
			loc.add("180300/宜昌");
			loc.add("071300/盐城");
			loc.add("081400/义乌");
			loc.add("230500/营口");
			loc.add("290200/银川");
			loc.add("032800/阳江");
			loc.add("090700/宜宾");
			loc.add("131000/宜春");
			loc.add("190800/益阳");
			loc.add("191300/永州");
			loc.add("140600/玉林");
			loc.add("190600/岳阳");
			loc.add("210300/运城");
			loc.add("110500/漳州");
			loc.add("170200/郑州");
			loc.add("030700/中山");
			loc.add("030500/珠海");
			loc.add("071000/镇江");
			loc.add("190300/株洲");
			loc.add("031700/湛江");
			loc.add("031800/肇庆");
			loc.add("071400/张家港");
			loc.add("120700/淄博");
			loc.add("121600/枣庄");
			loc.add("160900/张家口");
			loc.add("170800/周口");
			loc.add("171400/驻马店");
			loc.add("260300/遵义");
		} else {
			loc.add("230400/Anshan");
			loc.add("150400/Anqing");
			loc.add("170900/Anyang");
			loc.add("010000/Beijing");
			loc.add("280400/Baotou");
			loc.add("160400/Baoding");
			loc.add("150600/Bengbu");
			loc.add("200400/Baoji");
			loc.add("121500/Binzhou");
			loc.add("240200/Changchun");
			loc.add("190200/Changsha");
			loc.add("090200/Chengdu");
			loc.add("060000/Chongqing");
			loc.add("070500/Changzhou");
			loc.add("190700/Changde");
			loc.add("070700/Changshu");
			loc.add("032000/Chaozhou");
			loc.add("160800/Cangzhou");
			loc.add("280300/Chifeng");
			loc.add("150900/Chuzhou");
			loc.add("190900/Chenzhou");
			loc.add("210600/Changzhi");
			loc.add("230300/Dalian");
			loc.add("030800/Dongguan");
			loc.add("230800/Dandong");
			loc.add("220500/Daqing");
			loc.add("210400/Datong");
			loc.add("091700/Dazhou");
			loc.add("090600/Deyang");
			loc.add("121300/Dezhou");
			loc.add("121000/Dongying");
			loc.add("280800/Errduosi");
			loc.add("181000/Ezhou");
			loc.add("110200/Fuzhou(Fujian)");
			loc.add("030600/Foshan");
			loc.add("230600/Fushun");
			loc.add("131100/Fuzhou(Jiangxi)");
			loc.add("150700/Fuyang");
			loc.add("030200/Guangzhou");
			loc.add("260200/Guiyang");
			loc.add("130800/Ganzhou");
			loc.add("091300/Guangan");
			loc.add("091600/Guangyuan");
			loc.add("141000/Guigang");
			loc.add("140300/Guilin");
			loc.add("220200/Harbin");
			loc.add("080200/Hangzhou");
			loc.add("150200/Hefei");
			loc.add("100200/Haikou");
			loc.add("280200/Huhhot");
			loc.add("030300/Huizhou");
			loc.add("190500/Hengyang");
			loc.add("071900/Huaian");
			loc.add("080900/Huzhou");
			loc.add("160700/Handan");
			loc.add("032100/Heyuan");
			loc.add("200900/Hanzhong");
			loc.add("121400/Heze");
			loc.add("161200/Hengshui");
			loc.add("191100/Huaihua");
			loc.add("151700/Huaibei");
			loc.add("151100/Huainan");
			loc.add("181100/Huanggang");
			loc.add("180400/Huangshi");
			loc.add("120200/Jinan");
			loc.add("080700/Jiaxing");
			loc.add("080600/Jinhua");
			loc.add("240300/Jilin");
			loc.add("031500/Jiangmen");
			loc.add("180700/Jingzhou");
			loc.add("120900/Jining");
			loc.add("130300/Jiujiang");
			loc.add("032200/Jieyang");
			loc.add("130900/Jian");
			loc.add("170500/Jiaozuo");
			loc.add("230700/Jinzhou");
			loc.add("211000/Jinzhong");
			loc.add("180800/Jingmen");
			loc.add("250200/Kunming");
			loc.add("070600/Kunshan");
			loc.add("170400/Kaifeng");
			loc.add("300200/Lasa");
			loc.add("270200/Lanzhou");
			loc.add("160300/Langfang");
			loc.add("120800/Linyi");
			loc.add("170300/Luoyang");
			loc.add("071200/Lianyungang");
			loc.add("140400/Liuzhou");
			loc.add("090400/Leshan");
			loc.add("090500/Luzhou");
			loc.add("121700/Liaocheng");
			loc.add("210500/Linfen");
			loc.add("151200/Luan");
			loc.add("191200/Loudi");
			loc.add("171500/Luohe");
			loc.add("090300/Mianyang");
			loc.add("032300/Maoming");
			loc.add("032600/Meizhou");
			loc.add("150500/Maanshan");
			loc.add("091200/Meishan");
			loc.add("070200/Nanjing");
			loc.add("080300/Ningbo");
			loc.add("130200/Nanchang");
			loc.add("070900/Nantong");
			loc.add("140200/Nanning");
			loc.add("091100/Nanchong");
			loc.add("170600/Nanyang");
			loc.add("090900/Neijiang");
			loc.add("110900/Ningde");
			loc.add("171000/Pingdingshan");
			loc.add("110600/Putian");
			loc.add("171600/Puyang");
			loc.add("120300/Qingdao");
			loc.add("110400/Quanzhou");
			loc.add("160600/Qinhuangdao");
			loc.add("031900/Qingyuan");
			loc.add("081200/Quzhou");
			loc.add("220600/Qiqihaer");
			loc.add("250300/Qujing");
			loc.add("121200/Rizhao");
			loc.add("020000/Shanghai");
			loc.add("040000/Shenzhen");
			loc.add("230200/Shenyang");
			loc.add("160200/Shijiazhuang");
			loc.add("070300/Suzhou(Jiangsu)");
			loc.add("100300/Sanya");
			loc.add("080500/Shaoxing");
			loc.add("030400/Shantou");
			loc.add("031400/Shaoguan");
			loc.add("032400/Shanwei");
			loc.add("072000/Suqian");
			loc.add("171300/Shangqiu");
			loc.add("131200/Shangrao");
			loc.add("191000/Shaoyang");
			loc.add("180600/Shiyan");
			loc.add("181200/SuiZhou");
			loc.add("091500/Suining");
			loc.add("151600/Suzhou(Anhui)");
			loc.add("050000/Tianjin");
			loc.add("210200/Taiyuan");
			loc.add("080800/Taizhou(Zhejiang)");
			loc.add("160500/Tangshan");
			loc.add("071800/Taizhou(Jiangsu)");
			loc.add("231200/Tieling");
			loc.add("121100/Taian");
			loc.add("180200/Wuhan");
			loc.add("070400/Wuxi");
			loc.add("080400/Wenzhou");
			loc.add("310200/Wulumuqi");
			loc.add("150300/Wuhu");
			loc.add("120500/Weifang");
			loc.add("120600/Weihai");
			loc.add("200700/Weinan");
			loc.add("200200/Xi'an");
			loc.add("110300/Xiamen");
			loc.add("071100/Xuzhou");
			loc.add("180500/Xiangyang");
			loc.add("190400/Xiangtan");
			loc.add("200300/Xianyang");
			loc.add("320200/Xining");
			loc.add("181300/Xianning");
			loc.add("180900/Xiaogan");
			loc.add("170700/Xinxiang");
			loc.add("171200/Xinyang");
			loc.add("161100/Xingtai");
			loc.add("171100/Xuchang");
			loc.add("151400/Xuancheng");
			loc.add("120400/Yantai");
			loc.add("070800/Yangzhou");
			loc.add("180300/Yichang");
			loc.add("071300/Yancheng");
			loc.add("081400/Yiwu");
			loc.add("230500/Yingkou");
			loc.add("290200/Yinchuan");
			loc.add("032800/Yangjiang");
			loc.add("090700/Yibin");
			loc.add("131000/Yichun");
			loc.add("190800/Yiyang");
			loc.add("191300/Yongzhou");
			loc.add("140600/Yulin");
			loc.add("190600/Yueyang");
			loc.add("210300/Yuncheng");
			loc.add("110500/Zhangzhou");
			loc.add("170200/Zhengzhou");
			loc.add("030700/Zhongshan");
			loc.add("030500/Zhuhai");
			loc.add("071000/Zhenjiang");
			loc.add("190300/Zhuzhou");
			loc.add("031700/Zhanjiang");
			loc.add("031800/Zhaoqing");
			loc.add("071400/Zhangjiagang");
			loc.add("120700/Zibo");
			loc.add("121600/Zaozhuang");
			loc.add("160900/Zhangjiakou");
			loc.add("170800/Zhoukou");
			loc.add("171400/Zhumadian");
			loc.add("260300/Zunyi");
		}
		// The array keeps insertion order, with the blank entry first.
		sortedLocationsList = loc.toArray(new String[loc.size()]);
		
		// Clearing first drops entries from an earlier build, such as names in the other language.
		mapLocation.clear();
		for(String s : loc) {
			String[] ids = s.split("/");
			// Each entry is split at its slash into code and name, so a name that held a slash
			// would be cut short there.
			mapLocation.put(ids[0], ids[1]);
		}
	}



}
