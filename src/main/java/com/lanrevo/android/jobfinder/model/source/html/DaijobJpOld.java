/*
 * Builds Daijob search requests and turns the returned result pages into Job objects.
 * buildRequestUrl starts from the superclass URL and then adds salary, page and location-level
 * parameters. The location level comes from the names stored in mapLocation by
 * buildLocationMapAndList. readResponse fetches the page, reads the total count and cuts the
 * result block into per-job chunks, which addInfoToJob parses into jobs. loadAdditive later splits
 * a job's location into numbered parts before handing the job to Maps.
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

public class DaijobJpOld extends Source {

		

	/**
	 * Maps app property names to this site's query parameter names; the date and relevance entries
	 * map to the codes "3" and "1" rather than to parameter names.
	 */
	private static final Map<String, String> mapKeys = new HashMap<>();
	static {
		
	    mapKeys.put("query", "kw");
 		mapKeys.put("location_id", "ac");
		mapKeys.put("salary", "ns");
		mapKeys.put("salaryMax", "xs");
		mapKeys.put("orderby", "sort_order");
		mapKeys.put("date", "3");
		mapKeys.put("relevance", "1");
	}

	public DaijobJpOld() {
		
		// Fixed filters already sit in this base URL, so every parameter added later is appended
		// with a leading "&".
		urlSearch = "https://www.daijob.com/en/jobs/search?kf[]=1&kf[]=2&kf[]=4&il[]=0&fl=1";
		logoid = R.drawable.logo_daijob_jp;
		flagid = R.drawable.flag_jp;
		homeCountry = "jp";
		name = "Daijob JP";
		priority = 3;
		zoom = 8;
		origPageResults = 20;
		showPageResults = 5;

		host = "https://www.daijob.com";

		

		// Matches the Tokyo entry with id 118 in buildLocationMapAndList.
		testLocation = "118";
		testQuery = "システムエンジニア";
		
		// Locations are picked from the sortedLocationsList entries rather than typed, so
		// location_id is always one of the ids in mapLocation.
		searchFragmentLayouts = searchFragmentSpinnerLayouts;

	}	

	@Override
	protected String buildRequestUrl(Map<String, String> props, String charset) {
		// The replacements further down rely on the superclass having written location_id as
		// "&ac=" through mapKeys.
		StringBuilder sb = new StringBuilder(super.buildRequestUrl(props, charset));


		String salaryMin = props.get("salary");
		String salaryMax = props.get("salaryMax");

		// yc is 2 for a salary of at most six characters and 1 for a longer one, so "500000" gives
		// yc=2 and "5000000" gives yc=1; the minimum wins, and the maximum is used only when the
		// minimum is null or empty.
		if(salaryMin != null && !salaryMin.isEmpty()) {
			int len = salaryMin.length() <= 6 ? 2 : 1;
			sb.append("&yc=").append(len);
		} else if(salaryMax != null && !salaryMax.isEmpty()) {
			int len = salaryMax.length() <= 6 ? 2 : 1;
			sb.append("&yc=").append(len);
		}
		
		// pg gets one less than the page number from getOrigPage, so page 1 is sent as pg=0.
		int origpage = getOrigPage(props.get("position"));
		sb.append("&pg=").append(origpage - 1);

		String url = sb.toString();
		
		String key = props.get("location_id");

			
		
		// The leading spaces of the stored name choose the branch, and the four-space test must
		// come first because a four-space name also starts with two spaces. For example, 118 "
		// 東京都" keeps ac=118 and adds aa=230&la=102, and 233 "  中国" turns ac into la and adds
		// aa=230. Ids with no entry, regions, and 0 (whose name is a single space) turn ac into
		// aa.
		String resultStr = getMapLocation().get(key);
			
		// indentation of the location name marks its level: 4 spaces = Japanese prefecture, 2 spaces = Asian country
		if(resultStr != null && resultStr.startsWith("    "))
		    url = url + "&aa=230&la=102";
		else if(resultStr != null && resultStr.startsWith("  "))
		    url = url.replace("&ac=", "&la=") + "&aa=230";
		else
		    url = url.replace("&ac=", "&aa=");
					
		return url;
	}
	
	@Override
	public Response readResponse(Map<String, String> props) {

		// The start position is computed before the request and used only for the final slice.
		int position = getStart(props.get("position"));
		
		String completeUrl = buildRequestUrl(props, "UTF-8");

		// A failed fetch makes the whole response null.
		String result = UrlContent.getInstance().readContent(completeUrl);
		if (result == null) {
			return null;
		}

			
		int total = 0;
		// A page without the "Displaying" count marker is treated as a failure, not as an empty
		// result.
		String sTotal = Helps.getSubstring(result, "Displaying <span class=\"roboto\">", "</span>"); 
		if (sTotal == null) {
			return null;
		}

		// Both "," and "." are stripped as thousands separators, so "1,234" becomes 1234; an
		// unparseable count leaves total at 0.
		try {
			String sTotal2 = sTotal.replace(",", "");
			sTotal2 = sTotal2.replace(".", "");
			total = Integer.parseInt(sTotal2);
		} catch (NumberFormatException ignore) {}

		Response res = new Response(total);
		
		// Only the markup between the pager and the "Hot Agent" block is searched for jobs; if
		// either marker is missing, null is returned.
		String jobsSearch = Helps.getSubstring(result, "search_pager", ">Hot Agent<");
		if (jobsSearch == null) {
			return null;
		}

		// Each chunk after a split on the job-box class holds one job. Chunks that lack a link, a
		// URL or a title, such as leading markup, come back null and are dropped.
		String[] jobsHtml = jobsSearch.split("jobs_box mb16");
		for (String jobHtml : jobsHtml) {
			Job job = buildJob(jobHtml);
			if(job != null) {
				res.addItem(job);
			}
		}

		// When the count was missing or unparseable, the number of parsed jobs becomes the total.
		if(total == 0) {
			res.setTotalItems(res.getItemlist().size());
		} 		

		// The site sends origPageResults jobs per page while this source shows showPageResults, so
		// the parsed list is filtered by position and the display page size.
		return res.filter(position, getShowPageResults());

		
		
	}
	
	/**
	 * Passing null lets addInfoToJob create a Job only once link, URL and title are all found, so
	 * null means the chunk is not a job.
	 */
	private Job buildJob(String jobHtml) {
		
		
		return addInfoToJob( null, jobHtml);  
		
	}	

	/**
	 * Fills a given job or creates a new one. It returns the argument unchanged when the anchor,
	 * its URL or the title is missing.
	 */
	private Job addInfoToJob(Job job, String text) {

		if (text != null) {

			// One pass halves runs of spaces, so four spaces become two.
			text = text.replace("  ", " ");

			// Only the first HTML comment is removed, so later marker searches do not match markup
			// inside it.
			String comment = Helps.getSubstring(text, "<!--", "-->");
			if(comment != null) {
				text = text.replace("<!--" + comment + "-->", "");
			}

			// The first anchor supplies both the detail URL and the jobkey.
			String internaldetails = Helps.getSubstring(text, "<a href", "/a>");
			if (internaldetails == null) {
				return job;
			}

			String detail_url = Helps.getSubstring(internaldetails, "=\"", "\"");
			if(detail_url == null) {
				return job;
			}
			
			// Relative links are made absolute with host.
			if(!detail_url.startsWith("http"))
			    detail_url = host + detail_url;

			String title = Helps.getSubstring(text, "id=\"_job\">", "</a>");
			if(title == null) {
				return job; 
			}

			if (job == null) {
				job = new Job();
			}

			// jobkey is the text between "detail/" and the closing quote of the first anchor, and
			// it is null when the href has no "detail/".
			job.setValue("jobkey", Helps.getSubstring(internaldetails, "detail/", "\""));
			job.setValue("title", title);
			// The title stands in for overview and html_desc until the Job Description cell sets
			// them again below.
			job.setValue("overview", title);
			job.setValue("html_desc", title);
			
			job.setValue("detail_url", detail_url);
			job.setValue("original_url", detail_url);
			
			// The company is the link text when the company block has a link, and otherwise the
			// text after its first closing span; it is trimmed.
			String companyBlock = Helps.getSubstring(text, "jobs_company_type", "/div>");
			if(companyBlock != null) {
				String companyLink = Helps.getSubstring(companyBlock, "href=", "/a>");
				String company = null;
				if(companyLink != null) {
				    company = Helps.getSubstring(companyLink, ">", "<");
				} else {

					company = Helps.getSubstring(companyBlock, "</span>", "<");
				}

				if(company != null) {
					job.setValue("company", company.trim());
				}
			}
			
			// The first image in the chunk is made absolute; when there is none, thumbnail and
			// image are set to null.
			String imageSrc = Helps.getSubstring(text, "<img src=\"", "\"");
			if (imageSrc != null) {
				if(!imageSrc.startsWith("http"))
				    imageSrc = host + imageSrc;
			}
			job.setValue("thumbnail", imageSrc);
			job.setValue("image", imageSrc);  

			// Newlines become spaces and tags are stripped, then the loop repeats until no double
			// space remains, so "Tokyo   /  Japan" becomes "Tokyo / Japan".
			String location = Helps.getSubstring(text, "<span>Location</span>", "</td>");
			if(location != null) {
				location = Helps.stripAllHtml(location.replace("\n", " "));
				while(location.contains("  ")) {
				location = location.replace("  ", " ");
				}
			}	
			job.setValue("location", location);

			// Each label in lstCurrencies is cut from the stripped salary text, so "JPY - Japanese
			// Yen 5,000,000" keeps only the amount and spacing.
			String salary = Helps.getSubstring(text, "<span>Salary</span>", "</td>");  

            if(salary != null) {
				salary = Helps.stripAllHtml(salary);

				for(String currency: lstCurrencies) {
				    salary = salary.replace(currency, "");
				}
	        }

			job.setValue("salary", salary);

			// html_desc keeps the raw cell markup, and overview gets the same cell with its tags
			// stripped.
			String desc_html = Helps.getSubstring(text, "<span>Job Description</span>", "</td>");
			job.setValue("html_desc", desc_html); 
			if(desc_html != null)
				desc_html = Helps.stripAllHtml(desc_html);
			job.setValue("overview", desc_html);
					

			// The apply link is built from the jobkey found above.
			job.setValue("apply", "https://www.daijob.com/en/member/gotoapply/" + job.getValue("jobkey"));
			

			return job;
		}

		return job;
	}	
	
	
	
	
	@Override
	public Job loadAdditive(Job job) {

		// Each "/"-separated part becomes loc1, loc2 and so on, so "Tokyo / Japan" gives loc1
		// "Tokyo" and loc2 "Japan"; a job without a location gets no parts.
		String locs= job.getValue("location");	
		if(locs != null) {

			String locsArr[] = locs.split("/");
			int i = 0;
			for(String loc: locsArr) {
				i++;
				job.setValue("loc" + i, loc.trim());
			}
		}

		// Called after the loc keys are set, so the Maps enrichment can use them.
		Maps.getInstance().enrichMapDataWithLocList(job);
			
		return job;
						
		}

	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}

    /**
     * Full currency labels as they appear in the salary cells; each one is removed from the salary
     * text in addInfoToJob.
     */
    private static final List<String> lstCurrencies = new ArrayList<>();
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
    

	 @Override
	 protected void buildLocationMapAndList() {
		 // Each entry is "id/name". A name with no indent is a region, two spaces mark an Asian
		 // country and four spaces a Japanese prefecture, which is the indentation buildRequestUrl
		 // tests. The first entry, id 0, has a single space as its name.
		 List<String> lstLoc = new ArrayList<String>();
		 lstLoc.add("0/ ");
		// Japanese names are used when Helps.country is "jp", and English names otherwise; the ids
		// are the same in both lists.
		if("jp".equals(Helps.country)) {
		 
		 lstLoc.add("230/アジア");
		 lstLoc.add("102/  日本");
		 lstLoc.add("118/    東京都");
		 lstLoc.add("103/    北海道");
		 lstLoc.add("105/    秋田県");
		 lstLoc.add("106/    青森県");
		 lstLoc.add("107/    福島県");
		 lstLoc.add("108/    岩手県");
		 lstLoc.add("109/    宮城県");
		 lstLoc.add("110/    山形県");
		 lstLoc.add("112/    千葉県");
		 lstLoc.add("113/    群馬県");
		 lstLoc.add("114/    茨城県");
		 lstLoc.add("115/    神奈川県");
		 lstLoc.add("116/    埼玉県");
		 lstLoc.add("117/    栃木県");
		 lstLoc.add("118/    東京都");
		 lstLoc.add("120/    愛知県");
		 lstLoc.add("121/    福井県");
		 lstLoc.add("122/    岐阜県");
		 lstLoc.add("123/    石川県");
		 lstLoc.add("124/    長野県");
		 lstLoc.add("125/    新潟県");
		 lstLoc.add("126/    静岡県");
		 lstLoc.add("127/    富山県");
		 lstLoc.add("128/    山梨県");
		 lstLoc.add("130/    兵庫県");
		 lstLoc.add("131/    京都府");
		 lstLoc.add("132/    三重県");
		 lstLoc.add("133/    奈良県");
		 lstLoc.add("134/    大阪府");
		 lstLoc.add("135/    滋賀県");
		 lstLoc.add("136/    和歌山県");
		 lstLoc.add("138/    愛媛県");
		 lstLoc.add("139/    広島県");
		 lstLoc.add("140/    香川県");
		 lstLoc.add("141/    高知県");
		 lstLoc.add("142/    岡山県");
		 lstLoc.add("143/    島根県");
		 lstLoc.add("144/    徳島県");
		 lstLoc.add("145/    鳥取県");
		 lstLoc.add("146/    山口県");
		 lstLoc.add("148/    福岡県");
		 lstLoc.add("149/    鹿児島県");
		 lstLoc.add("150/    熊本県");
		 lstLoc.add("151/    宮崎県");
		 lstLoc.add("152/    長崎県");
		 lstLoc.add("153/    大分県");
		 lstLoc.add("154/    佐賀県");
		 lstLoc.add("155/    沖縄県");

		 lstLoc.add("233/  中国");
		 lstLoc.add("616/  韓国");
		 lstLoc.add("596/  アフガニスタン");
		 lstLoc.add("639/  アラブ首長国連邦");
		 lstLoc.add("642/  イエメン");
		 lstLoc.add("613/  イスラエル");
		 lstLoc.add("612/  イラク");
		 lstLoc.add("611/  イラン");
		 lstLoc.add("609/  インド");
		 lstLoc.add("610/  インドネシア");
		 lstLoc.add("627/  オマーン");
		 lstLoc.add("615/  カザフスタン");
		 lstLoc.add("631/  カタール");
		 lstLoc.add("604/  カンボジア");
		 lstLoc.add("234/  北朝鮮");
		 lstLoc.add("617/  クウェート");
		 lstLoc.add("608/  グルジア");
		 lstLoc.add("632/  サウジアラビア");
		 lstLoc.add("634/  シリア");
		 lstLoc.add("232/  シンガポール");
		 lstLoc.add("633/  スリランカ");
		 lstLoc.add("636/  タイ");
		 lstLoc.add("506/  中華民国（台湾）");
		 lstLoc.add("602/  チャゴス諸島");
		 lstLoc.add("626/  ネパール");
		 lstLoc.add("599/  バーレーン");
		 lstLoc.add("628/  パキスタン");
		 lstLoc.add("629/  パレスチナ");
		 lstLoc.add("600/  バングラデシュ");
		 lstLoc.add("637/  東ティモール");
		 lstLoc.add("630/  フィリピン");
		 lstLoc.add("601/  ブータン");
		 lstLoc.add("603/  ブルネイ");
		 lstLoc.add("641/  ベトナム");
		 lstLoc.add("231/  香港");
		 lstLoc.add("621/  マカオ");
		 lstLoc.add("622/  マレーシア");
		 lstLoc.add("625/  ミャンマー");
		 lstLoc.add("623/  モルディブ");
		 lstLoc.add("624/  モンゴル");
		 lstLoc.add("614/  ヨルダン");
		 lstLoc.add("619/  ラオス");
		 lstLoc.add("620/  レバノン");


		 lstLoc.add("210/北米");
		 lstLoc.add("215/南米");
		 lstLoc.add("240/ヨーロッパ");
		 lstLoc.add("220/オセアニア");
		 lstLoc.add("217/アフリカ");

		} else {
		 lstLoc.add("230/Asia");
		 lstLoc.add("102/  Japan");
		 lstLoc.add("118/    Tokyo");
		 lstLoc.add("120/    Aichi");
		 lstLoc.add("105/    Akita");
		 lstLoc.add("106/    Aomori");
		 lstLoc.add("112/    Chiba");
		 lstLoc.add("138/    Ehime");
		 lstLoc.add("121/    Fukui");
		 lstLoc.add("148/    Fukuoka");
		 lstLoc.add("107/    Fukushima");
		 lstLoc.add("122/    Gifu");
		 lstLoc.add("113/    Gunma");
		 lstLoc.add("139/    Hiroshima");
		 lstLoc.add("103/    Hokkaido");
		 lstLoc.add("130/    Hyogo");
		 lstLoc.add("114/    Ibaraki");
		 lstLoc.add("123/    Ishikawa");
		 lstLoc.add("108/    Iwate");
		 lstLoc.add("140/    Kagawa");
		 lstLoc.add("149/    Kagoshima");
		 lstLoc.add("115/    Kanagawa");
		 lstLoc.add("141/    Kochi");
		 lstLoc.add("150/    Kumamoto");
		 lstLoc.add("131/    Kyoto");
		 lstLoc.add("132/    Mie");
		 lstLoc.add("109/    Miyagi");
		 lstLoc.add("151/    Miyazaki");
		 lstLoc.add("124/    Nagano");
		 lstLoc.add("152/    Nagasaki");
		 lstLoc.add("133/    Nara");
		 lstLoc.add("125/    Niigata");
		 lstLoc.add("153/    Oita");
		 lstLoc.add("142/    Okayama");
		 lstLoc.add("155/    Okinawa");
		 lstLoc.add("134/    Osaka");
		 lstLoc.add("154/    Saga");
		 lstLoc.add("116/    Saitama");
		 lstLoc.add("135/    Shiga");
		 lstLoc.add("143/    Shimane");
		 lstLoc.add("126/    Shizuoka");
		 lstLoc.add("117/    Tochigi");
		 lstLoc.add("144/    Tokushima");
		 lstLoc.add("118/    Tokyo");
		 lstLoc.add("145/    Tottori");
		 lstLoc.add("127/    Toyama");
		 lstLoc.add("136/    Wakayama");
		 lstLoc.add("110/    Yamagata");
		 lstLoc.add("146/    Yamaguchi");
		 lstLoc.add("128/    Yamanashi");

		 lstLoc.add("233/  China");
		 lstLoc.add("616/  Korea (South)");
		 lstLoc.add("596/  Afghanistan");
		 lstLoc.add("599/  Bahrain");
		 lstLoc.add("600/  Bangladesh");
		 lstLoc.add("601/  Bhutan");
		 lstLoc.add("603/  Brunei Darussalam");
		 lstLoc.add("604/  Cambodia");
		 lstLoc.add("602/  Chagos Islands");
		 lstLoc.add("637/  East Timor");
		 lstLoc.add("608/  Georgia");
		 lstLoc.add("231/  Hong Kong");
		 lstLoc.add("609/  India");
		 lstLoc.add("610/  Indonesia");
		 lstLoc.add("611/  Iran");
		 lstLoc.add("612/  Iraq");
		 lstLoc.add("613/  Israel");
		 lstLoc.add("614/  Jordan");
		 lstLoc.add("615/  Kazakhstan");
		 lstLoc.add("234/  Korea (North)");
		 lstLoc.add("617/  Kuwait");
		 lstLoc.add("619/  Laos");
		 lstLoc.add("620/  Lebanon");
		 lstLoc.add("621/  Macau");
		 lstLoc.add("622/  Malaysia");
		 lstLoc.add("623/  Maldives");
		 lstLoc.add("624/  Mongolia");
		 lstLoc.add("625/  Myanmar");
		 lstLoc.add("626/  Nepal");
		 lstLoc.add("627/  Oman");
		 lstLoc.add("628/  Pakistan");
		 lstLoc.add("630/  Philippines");
		 lstLoc.add("631/  Qatar");
		 lstLoc.add("632/  Saudi Arabia");
		 lstLoc.add("232/  Singapore");
		 lstLoc.add("633/  Sri Lanka");
		 lstLoc.add("634/  Syria");
		 lstLoc.add("506/  Taiwan");
		 lstLoc.add("636/  Thailand");
		 lstLoc.add("639/  United Arab Emirates");
		 lstLoc.add("641/  Viet Nam");
		 lstLoc.add("642/  Yemen");

		 lstLoc.add("210/North America");
		 lstLoc.add("215/South America");
		 lstLoc.add("240/Europe");
		 lstLoc.add("220/Oceania");
		 lstLoc.add("217/Africa");

		}
		 
		 // The array keeps list order, including the second Tokyo entry with id 118.
		 sortedLocationsList = lstLoc.toArray(new String[lstLoc.size()]);

		 // The map is cleared first so it is rebuilt from scratch; the repeated id 118 just
		 // rewrites the same name.
		 mapLocation.clear();
		 for (String sLocation: lstLoc) {
			 // No name contains "/", so the split always gives an id and a name; "0/ " yields "0"
			 // and " ".
			 String[] saLoc = sLocation.split("/");
			 mapLocation.put(saLoc[0], saLoc[1]);
		 }
			 
	 }
	 


}
