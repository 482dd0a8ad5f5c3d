/*
 * Sets up the JobStreet job boards for four country sites as search sources. Each source queries
 * an XML search endpoint and later scrapes each job's detail page. A static block builds one
 * instance per site and the shared parameter map, and each instance's constructor derives its
 * search and host URLs from the site domain. A search goes through buildRequestUrl, then
 * readResponse, which relies on the base class to parse items through addDataToJob and then trims
 * the result to one shown page. loadAdditive later fetches the detail HTML for location,
 * coordinates, descriptions and an image, and buildLocationMapAndList fills the inherited location
 * list and id-to-label map from the instance's homeCountry.
 */
package com.lanrevo.android.jobfinder.model.source.xml;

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

import org.w3c.dom.Element;

public class JobStreetXml extends SourceXML {

	/**
	 * Holds one instance per country site, created once in the static block; getSourceList returns
	 * this field itself, so every caller shares the same objects.
	 */
	private static final List<Source> listJobStreet = new ArrayList<>();

	/**
	 * Translates the app's generic search keys and option values into JobStreet request parameter
	 * names and codes. It is static, so every country instance shares it; fulltime and contract
	 * both map to code 5, and parttime and temporary both map to 10.
	 */
	private static final Map<String, String> mapKeys = new HashMap<>();

	/**
	 * Full country name, passed to the map lookup in loadAdditive when the detail page yields no
	 * location and coordinates.
	 */
	private String country;

	static {

		// Arguments are flag, homeCountry code, domain suffix, country name and a test location id
		// from that site's own list, e.g. Malaysia's "50300" is the Kuala Lumpur entry; Singapore
		// passes an empty one.
		listJobStreet.add(new JobStreetXml(R.drawable.flag_sg, "sg", "com.sg", "Singapore", ""));
		listJobStreet.add(new JobStreetXml(R.drawable.flag_my, "my", "com.my", "Malaysia", "50300"));
		listJobStreet.add(new JobStreetXml(R.drawable.flag_ph, "ph", "com.ph", "Philippines", "60300"));
		listJobStreet.add(new JobStreetXml(R.drawable.flag_id, "id", "co.id", "Indonesia", "30500"));

		// Left-hand keys are the app's names; the values are either JobStreet parameter names or
		// the coded values sent for the options.
		mapKeys.put("query", "key");
		mapKeys.put("location_id", "location");
		mapKeys.put("experience", "experience-min");
		mapKeys.put("salary", "salary");
		mapKeys.put("salaryMax", "salary-max");
		mapKeys.put("age", "job-posted");
		mapKeys.put("employment", "job-type");
		mapKeys.put("fulltime", "5");
		mapKeys.put("parttime", "10");
		mapKeys.put("temporary", "10");
		mapKeys.put("contract", "5");
		mapKeys.put("internship", "16");
		mapKeys.put("orderby", "sort");
		mapKeys.put("date", "1");
		mapKeys.put("relevance", "2");
		mapKeys.put("orderby_salary", "6");			
	}

	public static List<Source> getSourceList() {
		return listJobStreet;
	}

	
	/**
	 * Sets the defaults common to all sites: the site returns 20 results per page while 5 are
	 * shown at a time, and keyTotal and keyItems name the XML elements holding the total count and
	 * each job. The site constructor runs this first and then replaces testLocation.
	 */
	protected JobStreetXml() {
		
		logoid = R.drawable.logo_jobstreet;
		group = "JobStreet";
		priority = 3;
		zoom = 8;
		origPageResults = 20;
		showPageResults  = 5;
		searchFragmentLayouts = searchFragmentSpinnerLayouts;
		testLocation = "Madrid";
		keyTotal = "total";
		keyItems = "job";

	}
	
	/**
	 * The domain is spliced into both the search endpoint and the host, so "com.my" or "co.id"
	 * selects that country's site. The display name becomes "JobStreet " plus the country code,
	 * e.g. "JobStreet my".
	 */
	protected JobStreetXml(int flagid, String homeCountry, String domain, String country, String testLocation) {
		
		this();

		urlSearch = "https://job-search.jobstreet." + domain + "/SearchXML/default/search-xml.php";
		host = "https://www.jobstreet." + domain + "/";
		
		this.flagid = flagid;
		this.homeCountry = homeCountry;
		this.name = "JobStreet " + homeCountry;
		this.country = country;
		this.testLocation = testLocation;
	}

	@Override	
	protected String buildRequestUrl(Map<String, String> requestPropeties, String encoding) {
		// Starts from the URL the base class builds from the mapped keys, then appends two
		// JobStreet-specific parameters.
		StringBuilder sb = new StringBuilder(super.buildRequestUrl(requestPropeties, encoding));
		// Without a salary filter, salary-option=on is appended; when a salary is given it is left
		// off.
		if (requestPropeties.get("salary") == null)
			sb.append("&salary-option=on");
		// getOrigPage derives pg from the request's position; the site pages by 20 while only 5
		// are shown per page.
		String position = requestPropeties.get("position");		
		sb.append("&pg=").append(getOrigPage(position));
		return sb.toString();
	}	

	@Override	
	public Response readResponse(Map<String, String> requestProperties) {
		// A null from the base parse is passed through. Otherwise filter gets the start from
		// getStart(position) and showPageResults, so only a shown-page slice of the fetched items
		// is returned.
		Response response = super.readResponse(requestProperties);
		if (response == null)
			return null;
		return response.filter(getStart(requestProperties.get("position")), showPageResults);
	}
	
	@Override	
	protected Job addDataToJob(Job job, Element itemElement) {

		// Each call copies the named child element's text into the job attribute named first.
		// original_url and detail_url both come from the same url element, and loadAdditive later
		// reads detail_url.
		setAttributeFromNodeValue(job, itemElement, "title", "position");
		setAttributeFromNodeValue(job, itemElement, "original_url", "url");
		setAttributeFromNodeValue(job, itemElement, "detail_url", "url");

		// A posting date longer than 10 characters is cut to its first 10. Shorter or null values
		// are stored as they are.
		String jobDate = Helps.getNodeValue(itemElement, "posting_date");
		if (jobDate != null && jobDate.length() > 10)
			jobDate = jobDate.substring(0, 10);
		job.setValue("age", jobDate);

		// Overview and html_desc start as the title, so a job has some text before loadAdditive
		// appends detail sections to html_desc.
		job.setValue("overview", job.getTitle());
		job.setValue("html_desc", job.getTitle());

		setAttributeFromNodeValue(job, itemElement, "company", "company_name");
		setAttributeFromNodeValue(job, itemElement, "companyurl");
		setAttributeFromNodeValue(job, itemElement, "salary");
		setAttributeFromNodeValue(job, itemElement, "location");
		setAttributeFromNodeValue(job, itemElement, "education", "qualification");

		String experience = Helps.getNodeValue(itemElement, "years_of_experience");

		// A missing or empty value leaves the attribute unset; "1" gives "exp. 1 year" and "3"
		// gives "exp. 3 years".
		if (experience != null && !experience.isEmpty()) {
			experience = "exp. " + experience + ("1".equals(experience) ? " year" : " years");
			job.setValue("experience", experience);
		}

		String title = job.getValue("title");
		String url = job.getValue("original_url");

		// A job without a title or an original URL is rejected by returning null instead of the
		// job.
		if (title == null || title.isEmpty() || url == null || url.isEmpty())
			return null;

		return job;
	}

	@Override	
	public Job loadAdditive(Job job) {

		// Without a detail_url, or when readContent yields null, the job is returned unchanged.
		String url = job.getValue("detail_url");
		if (url != null) {
			String html = UrlContent.getInstance().readContent(url);
			if (html != null) {
				
				// The map section is only checked for presence and used for the center
				// coordinates; the location text itself is searched across the whole page.
				String mapString = Helps.getSubstring(html, "<section id=\"work-location-map\"", "</section>");				
				
				String location = null;
				String latlng = null;
				if (mapString != null) {
					location = Helps.getSubstring(html, "map-link\"", "/div>");
					if (location != null) {
						// Keeps the text after the double line break inside the map-link block, up
						// to the next tag.
						location = Helps.getSubstring(location, "<br /><br />", "<");
						
						// map center is given as "lat,lng"
						latlng = Helps.getSubstring(mapString, "&center=", "&");								
						if (location != null && latlng != null) {
							job.setValue("location", location);
							job.setValue("loc1", location);
							job.setValue("zoom", "12");
							// e.g. a center of "1.35,103.8" splits at the comma into lat1 "1.35"
							// and lng1 "103.8"; zoom is set to 12 for this exact point.
							job.setValue("lat1", latlng.substring(0, latlng.indexOf(",")));
							job.setValue("lng1", latlng.substring(latlng.indexOf(",") + 1));
						}
					}					
				}
				
				// If the page gave no usable location or center, loc1 falls back to the location
				// from the XML item, and the map helper resolves it within this site's country.
				if (location == null || latlng == null) {					
					job.setValue("loc1", job.getValue("location"));
					Maps.getInstance().enrichMapDataWithLocList(job, country);
				}

				// The company overview and then the job description are appended after a double
				// line break. Everything up to the first ">" is dropped, so the rest of the
				// opening tag is cut off and only its inner HTML is kept.
				String desc = Helps.getSubstring(html, "id=\"company-overview", "</section>");
				if (desc != null) {
					desc = desc.substring(desc.indexOf(">") + 1);
					job.addValue("html_desc", "<br/><br/>" + desc);
				}

				desc = Helps.getSubstring(html, "data-automation=\"jobDescription", "</div></div>");
				if (desc != null) {
					desc = desc.substring(desc.indexOf(">") + 1);
					job.addValue("html_desc", "<br/><br/>" + desc);
				}

				// The src of the first img tag on the page becomes the job image.
				String img = Helps.getSubstring(html, "<img", ">");
				if (img != null) {
					img = Helps.getSubstring(img, "src=\"", "\"");
					job.setValue("image", img);
				}
			}
		}
		return job;
	}
	

	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}

	@Override
	protected void buildLocationMapAndList() {

		// Each entry is "id/label", split into a mapLocation key and its shown label. Labels
		// indented with three spaces are regions of the country entry above them.
		List<String> locsList = new ArrayList<>();

		// "/ " splits into an empty id and a blank label, giving a first entry that selects no
		// location.
		locsList.add("/ ");
		
		
		// Only homeCountry picks the block; a code with no branch gets just the blank entry and
		// the shared entries below.
		if ("sg".equals(homeCountry)) {
			locsList.add("70000/Singapore");
			locsList.add("100000/China");
			locsList.add("20000/Hong Kong");
			locsList.add("40000/India");
			locsList.add("30000/Indonesia");
			locsList.add("150000/Japan");
			locsList.add("50000/Malaysia");
			locsList.add("60000/Philippines");
			locsList.add("80000/Thailand");
			locsList.add("110000/Vietnam");			
		} else if ("my".equals(homeCountry)) {
			locsList.add("50000/Malaysia");
			locsList.add("50100/   Johor");
			locsList.add("50200/   Kedah");
			locsList.add("50400/   Kelantan");
			locsList.add("50300/   Kuala Lumpur");
			locsList.add("51500/   Labuan");
			locsList.add("50500/   Melaka");
			locsList.add("50600/   Negeri Sembilan");
			locsList.add("50800/   Pahang");
			locsList.add("50700/   Penang");
			locsList.add("50900/   Perak");
			locsList.add("51000/   Perlis");
			locsList.add("51600/   Putrajaya");
			locsList.add("51100/   Sabah");
			locsList.add("51300/   Sarawak");
			locsList.add("51200/   Selangor");
			locsList.add("51400/   Terengganu");
			locsList.add("100000/China");
			locsList.add("20000/Hong Kong");
			locsList.add("40000/India");
			locsList.add("30000/Indonesia");
			locsList.add("150000/Japan");
			locsList.add("60000/Philippines");
			locsList.add("70000/Singapore");
			locsList.add("80000/Thailand");
			locsList.add("110000/Vietnam");			
		} else if ("ph".equals(homeCountry)) {
			locsList.add("60000/Philippines");
			locsList.add("60100/   Armm");
			locsList.add("60200/   Bicol Region");
			locsList.add("60300/   C.A.R");
			locsList.add("60400/   Cagayan Valley");
			locsList.add("61400/   Calabarzon, Mimaropa");
			locsList.add("60700/   Caraga");
			locsList.add("60500/   Central Luzon");
			locsList.add("60800/   Central Visayas");
			locsList.add("61300/   Davao");
			locsList.add("60900/   Eastern Visayas");
			locsList.add("61000/   Ilocos Region");
			locsList.add("61100/   National Capital Reg");
			locsList.add("61200/   Northern Mindanao");
			locsList.add("60600/   Soccskargen");
			locsList.add("61600/   Western Visayas");
			locsList.add("61500/   Zamboanga");
			locsList.add("100000/China");
			locsList.add("20000/Hong Kong");
			locsList.add("40000/India");
			locsList.add("30000/Indonesia");
			locsList.add("150000/Japan");
			locsList.add("50000/Malaysia");
			locsList.add("70000/Singapore");
			locsList.add("80000/Thailand");
			locsList.add("110000/Vietnam");			
		} else if ("id".equals(homeCountry)) {
			locsList.add("30000/Indonesia");
			locsList.add("30100/   Aceh");
			locsList.add("30200/   Bali");
			locsList.add("32800/   Bangka Belitung");
			locsList.add("32900/   Banten");
			locsList.add("30300/   Bengkulu");
			locsList.add("33000/   Gorontalo");
			locsList.add("30500/   Jakarta Raya");
			locsList.add("30600/   Jambi");
			locsList.add("30700/   Jawa Barat");			
			locsList.add("30800/   Jawa Tengah");
			locsList.add("30900/   Jawa Timur");
			locsList.add("31000/   Kalimantan Barat");
			locsList.add("31100/   Kalimantan Selatan");
			locsList.add("31200/   Kalimantan Tengah");
			locsList.add("31300/   Kalimantan Timur");
			locsList.add("33500/   Kalimantan Utara");
			locsList.add("33200/   Kepulauan Riau");
			locsList.add("31400/   Lampung");
			locsList.add("31500/   Maluku");
			locsList.add("33100/   Maluku Utara");
			locsList.add("31600/   Nusa Tenggara Barat");
			locsList.add("31700/   Nusa Tenggara Timur");
			locsList.add("30400/   Papua");
			locsList.add("33300/   Papua Barat");
			locsList.add("31800/   Riau");
			locsList.add("33400/   Sulawesi Barat");
			locsList.add("31900/   Sulawesi Selatan");
			locsList.add("32000/   Sulawesi Tengah");
			locsList.add("32100/   Sulawesi Tenggara");
			locsList.add("32200/   Sulawesi Utara");
			locsList.add("32300/   Sumatera Barat");
			locsList.add("32400/   Sumatera Selatan");
			locsList.add("32500/   Sumatera Utara");
			locsList.add("32700/   Yogyakarta");
			locsList.add("60000/Filipina");
			locsList.add("20000/Hongkong");
			locsList.add("40000/India");
			locsList.add("150000/Jepang");
			locsList.add("50000/Malaysia");
			locsList.add("70000/Singapura");
			locsList.add("80000/Thailand");
			locsList.add("100000/Tiongkok  ");
			locsList.add("110000/Vietnam");			
		} else if ("vn".equals(homeCountry)) {
			locsList.add("110000/Việt Nam");
			locsList.add("110122/   Hà Nội");
			locsList.add("110127/   Hồ Chí Minh");
			locsList.add("110101/   An Giang");
			locsList.add("110102/   Bà Rịa - Vũng Tàu");
			locsList.add("110103/   Bắc Cạn");
			locsList.add("110104/   Bắc Giang");
			locsList.add("110105/   Bạc Liêu");
			locsList.add("110106/   Bắc Ninh");
			locsList.add("110107/   Bến Tre");
			locsList.add("110108/   Bình Định");
			locsList.add("110109/   Bình Dương");
			locsList.add("110110/   Bình Phước");
			locsList.add("110111/   Bình Thuận");
			locsList.add("110112/   Cà Mau");
			locsList.add("110113/   Cần Thơ");
			locsList.add("110114/   Cao Bằng");
			locsList.add("110115/   Đà Nẵng");			
			locsList.add("110116/   Đắc Lắc");
			locsList.add("110163/   Điện Biên");
			locsList.add("110117/   Đồng Nai");
			locsList.add("110118/   Đồng Tháp");
			locsList.add("110119/   Gia Lai");
			locsList.add("110120/   Hà Giang");
			locsList.add("110121/   Hà Nam");
			locsList.add("110122/   Hà Nội");
			locsList.add("110123/   Hà Tây");
			locsList.add("110124/   Hà Tĩnh");
			locsList.add("110125/   Hải Dương");
			locsList.add("110126/   Hải Phòng");
			locsList.add("110127/   Hồ Chí Minh");
			locsList.add("110128/   Hòa Bình");
			locsList.add("110129/   Hưng Yên");
			locsList.add("110130/   Khánh Hòa");
			locsList.add("110131/   Kiên Giang");
			locsList.add("110132/   Kon Tum");
			locsList.add("110133/   Lai Châu");
			locsList.add("110134/   Lâm Đồng");
			locsList.add("110135/   Lạng Sơn");
			locsList.add("110136/   Lào Cai");
			locsList.add("110137/   Long An");
			locsList.add("110138/   Nam Định");
			locsList.add("110139/   Nghệ An");
			locsList.add("110140/   Ninh Bình");
			locsList.add("110141/   Ninh Thuận");
			locsList.add("110142/   Phú Thọ");
			locsList.add("110143/   Phú Yên");
			locsList.add("110144/   Quảng Bình");
			locsList.add("110145/   Quảng Nam");
			locsList.add("110146/   Quảng Ngãi");
			locsList.add("110147/   Quảng Ninh");
			locsList.add("110148/   Quảng Trị");
			locsList.add("110149/   Sóc Trăng");
			locsList.add("110150/   Sơn La");
			locsList.add("110151/   Tây Ninh");
			locsList.add("110152/   Thái Bình");
			locsList.add("110153/   Thái Nguyên");
			locsList.add("110154/   Thanh Hóa");
			locsList.add("110155/   Thừa Thiên Huế");
			locsList.add("110156/   Tiền Giang");
			locsList.add("110157/   Trà Vinh");
			locsList.add("110158/   Tuyên Quang");
			locsList.add("110159/   Vĩnh Long");
			locsList.add("110160/   Vĩnh Phúc");
			locsList.add("110161/   Yên Bái");
			locsList.add("110199/   Khác");
			locsList.add("40000/Ấn Độ");
			locsList.add("20000/Hồng Công");
			locsList.add("30000/Indonesia");
			locsList.add("50000/Malaysia");
			locsList.add("150000/Nhật Bản");
			locsList.add("60000/Philippin");
			locsList.add("70000/Singapore");
			locsList.add("80000/Thái Lan");
			locsList.add("100000/Trung Quốc");
		}

		// remaining countries

		locsList.add("90100/All Other Work Locations");
		locsList.add("90110/Africa");
		locsList.add("90120/Asia - Middle East");
		locsList.add("90130/Asia - Others");
		locsList.add("90140/Australia, New Zealand");
		locsList.add("90150/Europe");
		locsList.add("90160/North America");
		locsList.add("90170/South America");
		
		// The array keeps insertion order, so the country entry and its regions come first.
		sortedLocationsList = locsList.toArray(new String[locsList.size()]);

		// Clearing first means a rebuild keeps no ids from an earlier build. Only s[1] is stored,
		// so a label must not contain "/".
		mapLocation.clear();
		for (String locValue : locsList) {
			String[] s = locValue.split("/");
			mapLocation.put(s[0], s[1]);
		}
	}

}
