/*
 * Adapts a classifieds site's job RSS feed to the app's job-source model. readResponse first
 * builds a request URL whose host carries the chosen location code. It then fetches up to four
 * feed pages of 25 items and turns each item element into a Job through addDataToJob. Only after
 * collecting everything does it trim the combined list to the requested window. loadAdditive is a
 * separate per-job step that downloads the posting page and scrapes description, pay, employment
 * type, title, location and map coordinates from literal HTML markers, while getKeysMap and
 * buildLocationMapAndList supply the parameter translation table and the fixed location list and
 * map.
 */
package com.lanrevo.android.jobfinder.model.source.xml;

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

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Craigslist extends SourceXML {
	/**
	 * Translates app-side parameter names and values into the site's query keys and values, e.g.
	 * employment "parttime" becomes "2" and orderby "relevance" becomes "rel"; it is static,
	 * shared by every instance, and handed out unchanged by getKeysMap.
	 */
	private static final Map<String, String> mapKeys = new HashMap<String, String>();
	static {
		mapKeys.put("query", "query");
		// location_id has an entry here, yet buildRequestUrl removes it from the parameters before
		// the base builder runs, so the location reaches the request only through the host name.
		mapKeys.put("location_id", "l");
		mapKeys.put("radius", "search_distance");
		mapKeys.put("employment", "employment_type");
		// Employment values are numeric codes on the site's side and share this one map with the
		// key names, so a lookup of "fulltime" yields "1".
		mapKeys.put("fulltime", "1");
		mapKeys.put("parttime", "2");
		mapKeys.put("contract", "3");
		mapKeys.put("orderby", "sort");
		mapKeys.put("date", "date");
		mapKeys.put("relevance", "rel");
	}

	public Craigslist() {
		logoid = R.drawable.logo_craigslist;
		name = "Craigslist";
		zoom = 8;
		priority = 3;
		// Bounds the fetch loop in readResponse: with 100 and a step of 25 the feed is requested
		// at offsets 0, 25, 50 and 75, so at most four requests are made per search.
		origPageResults = 100;

		// [LLL] is the placeholder for the location code and becomes the leading subdomain label
		// once buildRequestUrl replaces it.
		urlSearch = "https://[LLL].craigslist.org/search/jjj?format=rss";

		flagid = R.drawable.flag_us;
		homeCountry = "us";
		host = "https://www.craigslist.org/";
		// Besides testing, this value is the fallback location that buildRequestUrl uses when no
		// location_id is given.
		testLocation = "newyork";
		testQuery = "Driver";
		// Name of the feed element readResponse collects from each page; every such element
		// becomes one Job.
		keyItems = "item";

		searchFragmentLayouts = searchFragmentSpinnerLayouts;

	}

	/**
	 * Builds the base URL from the remaining parameters, then writes the location code into the
	 * host. The location is always encoded as UTF-8 whatever the encoding argument says. Removing
	 * location_id mutates the caller's map, so a second call with the same map finds no location
	 * and falls back to testLocation; e.g. a null or empty location_id gives the "newyork" host.
	 */
	@Override
	protected String buildRequestUrl(Map<String, String> srcParams, final String encoding) {
		String dbLocation = Helps.getEncodedString(srcParams.get("location_id"), "UTF-8");

		if (dbLocation == null || dbLocation.isEmpty() == true) {
			dbLocation = testLocation; // default location if nothing given
		}
		// Removed here so the base builder never sees it; the location belongs in the host, not in
		// the query string.
		srcParams.remove("location_id");
		String newUrl = super.buildRequestUrl(srcParams, encoding);
		// replace swaps every [LLL] occurrence; the dbLocation variable is reused to hold the
		// finished URL.
		dbLocation = newUrl.replace("[LLL]", dbLocation);
		return dbLocation;

	}

	@Override
	public Response readResponse(Map<String, String> srcParams) {
		// Starts empty; items from all pages are appended before any trimming happens.
		Response mResponse = new Response(0);
		final String encoding = "UTF-8";
		String url = buildRequestUrl(srcParams, encoding);

		// the feed is read page by page, 25 items per page
		for (int i = 0; i < origPageResults; i += 25) {
			// The s parameter is the item offset into the feed; a null root is skipped, so the
			// other pages still contribute their items.
			Element domRoot = UrlContent.getInstance().getRootElementFromUrl(url + "&s=" + i);
			if (domRoot != null) {
				NodeList nList = domRoot.getElementsByTagName(keyItems);
				for (int ii = 0; ii < nList.getLength(); ii++) {

					Node nNode = nList.item(ii);
					// getElementsByTagName yields only elements, so this check passes for every
					// node and mainly guards the cast below.
					if (nNode.getNodeType() == Node.ELEMENT_NODE) {
						Element item =  (Element)nNode;

						Job job = new Job();
						// addDataToJob fills and returns the same Job, and that returned reference
						// is the one added.
						job = addDataToJob(job, item);

						mResponse.addItem(job);
					}
				}
			}
		}
		// The total is the number of items collected across all fetched pages, not a count
		// reported by the feed, so it never exceeds what offsets 0 to 75 returned.
		mResponse.setTotalItems(mResponse.getItemlist().size());
		// position is still in the map because buildRequestUrl removes only location_id; the
		// Response returned is the full list passed through filter with that start and
		// showPageResults.
		int start = getStart(srcParams.get("position"));
		mResponse = mResponse.filter(start, showPageResults);
		return mResponse;
	}

	/**
	 * Copies one feed item into the Job. The description is stored twice, as overview with the
	 * extra flag set and as html_desc without it, and the enclosure resource fills both thumbnail
	 * and image.
	 */
	@Override
	protected Job addDataToJob(Job job, Element item) {

		setAttributeFromNodeValue(job, item, "title", "title", true);

		setAttributeFromNodeValue(job, item, "original_url", "link");

		setAttributeFromNodeValue(job, item, "overview", "description", true);
		setAttributeFromNodeValue(job, item, "html_desc", "description");

		// dc:date is cut to its first 10 characters, so a timestamp written date first keeps only
		// its date part; a value of 10 characters or fewer, or null, is stored as it is.
		String dateField = Helps.getNodeValue(item, "dc:date");
		if (dateField != null && dateField.length() > 10)
			dateField = dateField.substring(0, 10);
		job.setValue("age", dateField);

		// Both calls read the same attribute, so thumbnail and image always hold the same value.
		setAttributeFromAttributeValue(job, item, "thumbnail", "enc:enclosure", "resource");
		setAttributeFromAttributeValue(job, item, "image", "enc:enclosure", "resource");

		return job;
	}
	
	/**
	 * Enriches one job from its posting page and returns the same instance. It leaves the job
	 * untouched when original_url is null or the fetched content is null or empty. Every field is
	 * located by a literal pair of HTML markers through Helps.getSubstring, so the results depend
	 * on that page markup.
	 */
	@Override
	public Job loadAdditive(Job job) {
		String url = job.getValue("original_url");
		if (url != null) {
			// Every "http:" in the link becomes "https:" before the page is requested.
			url = url.replace("http:", "https:");
			final String content = UrlContent.getInstance().readContent(url);
			if (content != null && content.isEmpty() == false) {
				String tag = "<section id=\"postingbody\">";
				String tag1 = "</section>";
				String html_desc = Helps.getSubstring(content, tag, tag1);
				if (html_desc != null) {
					// The text of the post's QR code link sits inside the posting body and is
					// removed from the stored description.
					html_desc = html_desc.replace("QR Code Link to This Post", "");
					job.setValue("html_desc", html_desc);
				}

				tag = "compensation: <b>";
				tag1 = "<";
				String compensation = Helps.getSubstring(content, tag, tag1);
				// Unlike html_desc, salary and employment are set without a null check, with
				// whatever getSubstring returned.
				job.setValue("salary", compensation);

				tag = "employment type: <b>";
				tag1 = "<";
				String employment_type = Helps.getSubstring(content, tag, tag1);
				job.setValue("employment", employment_type);

				// The title block runs from the titletextonly attribute to the closing small tag.
				// The title is the first text between a '>' and the next "</", and the location is
				// the parenthesised text after "<small> (", with HTML stripped.
				tag = "titletextonly\"";
				tag1 = "</small>";
				html_desc = Helps.getSubstring(content, tag, tag1);
				if (html_desc != null) {
					tag = ">";
					tag1 = "</";
					String title = Helps.getSubstring(html_desc, tag, tag1);
					job.setValue("title", title);

					// The map link text is removed first so it cannot end up inside the address.
					html_desc = html_desc.replace("google map", "");
					tag = "<small> (";
					tag1 = ")";
					String address = Helps.getSubstring(html_desc, tag, tag1);
					address = Helps.stripAllHtml(address);

					job.setValue("location", address);
				}

				// if the area or subarea is not yet in the location, then add it
				tag = "class=\"breadcrumbs\">";
				tag1 = "</ul>";
				html_desc = Helps.getSubstring(content, tag, tag1);
				if (html_desc != null) {
					// Both stay null when no breadcrumb entry matches; the location is then
					// written back unchanged, except that a null becomes an empty string.
					String areaString = null;
					String subAreaString = null;
					// Entries are split on "<li ". An entry whose markup contains " area" or "
					// subarea" supplies its first link text, stripped of HTML and capitalised by
					// getFirstUpper, and a later match replaces an earlier one. The leading space
					// keeps " subarea" entries from also matching " area".
					String[] parts = html_desc.split("<li ");
					for (String part : parts) {
						if (part.contains(" area")) {
							areaString = getFirstUpper(Helps.stripAllHtml(Helps.getSubstring(part, "<a ", "</a>")));
						}
						if (part.contains(" subarea")) {
							subAreaString = getFirstUpper(Helps.stripAllHtml(Helps.getSubstring(part, "<a ", "</a>")));
						}
					}
					String location = job.getValue("location");
					if (location == null)
						location = "";

					// The subarea is appended before the area, each only if not already contained.
					// So location "Downtown" with subarea "manhattan" and area "new york" becomes
					// "Downtown, Manhattan, New York". An empty start gets no leading comma.
					if (subAreaString != null && location.contains(subAreaString) == false) {
						if (location.isEmpty() == false)
							location += ", ";
						location += subAreaString;
					}
					if (areaString != null && location.contains(areaString) == false) {
						if (location.isEmpty() == false)
							location += ", ";
						location += areaString;
					}
					job.setValue("location", location);

				}

				// With a map block, its latitude and longitude attributes and the current location
				// become the first map point at zoom "12" before Maps expands the job's location
				// list. Without one, Maps is given only the country code "US".
				String tt = Helps.getSubstring(content, "<div id=\"map\"", "</div>");
				if (tt != null) {
					tag = "latitude=\"";
					tag1 = "\"";
					String lat = Helps.getSubstring(tt, tag, tag1);

					tag = "longitude=\"";
					// tag1 is still the double quote from the latitude lookup and closes the
					// longitude value too.
					String lng = Helps.getSubstring(tt, tag, tag1);
					// loc1 is written after the breadcrumb step, so it already includes any
					// appended area names.
					job.setValue("loc1", job.getValue("location"));
					job.setValue("lat1", lat);
					job.setValue("lng1", lng);
					job.setValue("zoom", "12");
					Maps.getInstance().enrichMapDataWithLocList(job);
	

				} else {
					// take at least a point of the state
					Maps.getInstance().enrichMapDataWithOneLoc(job, "US");
				}
			}
		}
		return job;
	}


	/**
	 * Returns the shared static map itself rather than a copy, so a caller that changes it changes
	 * it for every instance.
	 */
	@Override
	public Map<String, String> getKeysMap() {
		return mapKeys;
	}

	/**
	 * Upper-cases the first character and every character that follows a space, leaving all others
	 * as they are: "new york" becomes "New York" and "NEW york" becomes "NEW York". Only the space
	 * counts as a separator, so "winston-salem" becomes "Winston-salem". Null yields null and an
	 * empty string comes back empty.
	 */
	private static String getFirstUpper(String input) {
		if (input == null)
			return null;

		StringBuilder sb = new StringBuilder(input);
		// Starts true so the first non-space character is capitalised; leading or repeated spaces
		// just keep it set.
		boolean found = true;
		for (int i = 0; i < sb.length(); i++) {
			char c = sb.charAt(i);
			if (c == ' ') {
				found = true;
			} else if (found) {
				found = false;
				sb.setCharAt(i, Character.toUpperCase(c));
			}
		}
		return sb.toString();
	}

	/**
	 * Fills the inherited sortedLocationsList and mapLocation from "code/display name" strings,
	 * where the code is the subdomain that buildRequestUrl puts into the host. The first 23
	 * entries repeat major areas ahead of a longer list ordered roughly by name, so several codes
	 * appear twice with different names.
	 */
	@Override
	protected void buildLocationMapAndList() {
		List<String> list = new ArrayList<String>();
		list.add("atlanta/Atlanta");
		list.add("austin/Austin");
		list.add("boston/Boston");
		list.add("chicago/Chicago");
		list.add("dallas/Dallas");
		list.add("denver/Denver");
		list.add("detroit/Detroit");
		list.add("houston/Houston");
		list.add("lasvegas/Las Vegas");
		list.add("losangeles/Los Angeles");
		list.add("miami/Miami");
		list.add("minneapolis/Minneapolis");
		list.add("newyork/New York");
		list.add("orangecounty/Orange Co");
		list.add("philadelphia/Philadelphia");
		list.add("phoenix/Phoenix");
		list.add("portland/Portland");
		list.add("raleigh/Raleigh");
		list.add("sacramento/Sacramento");
		list.add("sandiego/San Diego");
		list.add("seattle/Seattle");
		list.add("sfbay/San Francisco Bay Area");
		list.add("washingtondc/Washington, DC");
		list.add("abilene/Abilene, TX");
		list.add("akroncanton/Akron, Canton");
		list.add("albanyga/Albany, GA");
		list.add("albany/Albany, NY");
		list.add("albuquerque/Albuquerque");
		list.add("altoona/Altoona-Johnstown");
		list.add("amarillo/Amarillo, TX");
		list.add("ames/Ames, IA");
		list.add("anchorage/Anchorage, Mat-Su");
		list.add("annapolis/Annapolis, MD");
		list.add("annarbor/Ann Arbor, MI");
		list.add("appleton/Appleton-Oshkosh-FDL");
		list.add("asheville/Asheville, NC");
		list.add("ashtabula/Ashtabula, OH");
		list.add("athensga/Athens, GA");
		list.add("athensohio/Athens, OH");
		list.add("atlanta/Atlanta, GA");
		list.add("auburn/Auburn, AL");
		list.add("augusta/Augusta, GA");
		list.add("austin/Austin, TX");
		list.add("bakersfield/Bakersfield, CA");
		list.add("baltimore/Baltimore, MD");
		list.add("batonrouge/Baton Rouge");
		list.add("battlecreek/Battle Creek, MI");
		list.add("beaumont/Beaumont, Port Arthur");
		list.add("bellingham/Bellingham, WA");
		list.add("bemidji/Bemidji, MN");
		list.add("bend/Bend, OR");
		list.add("billings/Billings, MT");
		list.add("binghamton/Binghamton, NY");
		list.add("bham/Birmingham, AL");
		list.add("bismarck/Bismarck, ND");
		list.add("bloomington/Bloomington, IN");
		list.add("bn/Bloomington-Normal, IL");
		list.add("boise/Boise, ID");
		list.add("boone/Boone, NC");
		list.add("boston/Boston, MA");
		list.add("boulder/Boulder, CO");
		list.add("bgky/Bowling Green, KY");
		list.add("bozeman/Bozeman, MT");
		list.add("brainerd/Brainerd, MN");
		list.add("brownsville/Brownsville, TX");
		list.add("brunswick/Brunswick, GA");
		list.add("buffalo/Buffalo, NY");
		list.add("butte/Butte, MT");
		list.add("capecod/Cape Cod, Islands");
		list.add("catskills/Catskills");
		list.add("cedarrapids/Cedar Rapids, IA");
		list.add("cenla/Central Louisiana");
		list.add("centralmich/Central Michigan");
		list.add("cnj/Central NJ");
		list.add("chambana/Champaign Urbana");
		list.add("charleston/Charleston, SC");
		list.add("charlestonwv/Charleston, WV");
		list.add("charlotte/Charlotte, NC");
		list.add("charlottesville/Charlottesville, VA");
		list.add("chattanooga/Chattanooga, TN");
		list.add("chautauqua/Chautauqua, NY");
		list.add("chicago/Chicago");
		list.add("chico/Chico, CA");
		list.add("chillicothe/Chillicothe, OH");
		list.add("cincinnati/Cincinnati, OH");
		list.add("clarksville/Clarksville, TN");
		list.add("cleveland/Cleveland, OH");
		list.add("clovis/Clovis, Portales");
		list.add("collegestation/College Station, TX");
		list.add("cosprings/Colorado Springs");
		list.add("columbiamo/Columbia, Jeff City");
		list.add("columbia/Columbia, SC");
		list.add("columbusga/Columbus, GA");
		list.add("columbus/Columbus, OH");
		list.add("cookeville/Cookeville, TN");
		list.add("corpuschristi/Corpus Christi, TX");
		list.add("corvallis/Corvallis, Albany");
		list.add("chambersburg/Cumberland Valley");
		list.add("dallas/Dallas, Fort Worth");
		list.add("danville/Danville");
		list.add("daytona/Daytona Beach");
		list.add("dayton/Dayton, Springfield");
		list.add("decatur/Decatur, IL");
		list.add("nacogdoches/Deep East Texas");
		list.add("delaware/Delaware");
		list.add("delrio/Del Rio, Eagle Pass");
		list.add("denver/Denver, CO");
		list.add("desmoines/Des Moines, IA");
		list.add("detroit/Detroit Metro");
		list.add("dothan/Dothan, AL");
		list.add("dubuque/Dubuque");
		list.add("duluth/Duluth, Superior");
		list.add("eastco/Eastern CO");
		list.add("newlondon/Eastern CT");
		list.add("eastky/Eastern Kentucky");
		list.add("montana/Eastern Montana");
		list.add("eastnc/Eastern NC");
		list.add("martinsburg/Eastern Panhandle");
		list.add("easternshore/Eastern Shore");
		list.add("eastidaho/East Idaho");
		list.add("eastoregon/East Oregon");
		list.add("eauclaire/Eau Claire, WI");
		list.add("elko/Elko, NV");
		list.add("elmira/Elmira-Corning");
		list.add("elpaso/El Paso, TX");
		list.add("erie/Erie, PA");
		list.add("eugene/Eugene, OR");
		list.add("evansville/Evansville, IN");
		list.add("fairbanks/Fairbanks, AK");
		list.add("fargo/Fargo, Moorhead");
		list.add("farmington/Farmington, NM");
		list.add("fayar/Fayetteville, AR");
		list.add("fayetteville/Fayetteville, NC");
		list.add("fingerlakes/Finger Lakes, NY");
		list.add("flagstaff/Flagstaff, Sedona");
		list.add("flint/Flint, MI");
		list.add("shoals/Florence, Muscle Shoals");
		list.add("florencesc/Florence, SC");
		list.add("keys/Florida Keys");
		list.add("fortcollins/Fort Collins, North CO");
		list.add("fortdodge/Fort Dodge, IA");
		list.add("fortsmith/Fort Smith, AR");
		list.add("fortwayne/Fort Wayne, IN");
		list.add("frederick/Frederick, MD");
		list.add("fredericksburg/Fredericksburg, VA");
		list.add("fresno/Fresno, Madera");
		list.add("fortmyers/Ft Myers, SW florida");
		list.add("gadsden/Gadsden-Anniston");
		list.add("gainesville/Gainesville, FL");
		list.add("galveston/Galveston, TX");
		list.add("glensfalls/Glens Falls, NY");
		list.add("goldcountry/Gold Country");
		list.add("grandforks/Grand Forks");
		list.add("grandisland/Grand Island, NE");
		list.add("grandrapids/Grand Rapids, MI");
		list.add("greatfalls/Great Falls, MT");
		list.add("greenbay/Green Bay, WI");
		list.add("greensboro/Greensboro, NC");
		list.add("greenville/Greenville, Upstate");
		list.add("gulfport/Gulfport, Biloxi");
		list.add("norfolk/Hampton roads");
		list.add("hanford/Hanford-Corcoran");
		list.add("harrisburg/Harrisburg, PA");
		list.add("harrisonburg/Harrisonburg, VA");
		list.add("hartford/Hartford, CT");
		list.add("hattiesburg/Hattiesburg, MS");
		list.add("honolulu/Hawaii");
		list.add("cfl/Heartland Florida");
		list.add("helena/Helena, MT");
		list.add("hickory/Hickory, Lenoir");
		list.add("rockies/High Rockies");
		list.add("hiltonhead/Hilton Head");
		list.add("holland/Holland, MI");
		list.add("houma/Houma, LA");
		list.add("houston/Houston, TX");
		list.add("hudsonvalley/Hudson Valley, NY");
		list.add("humboldt/Humboldt County");
		list.add("huntington/Huntington-Ashland");
		list.add("huntsville/Huntsville, Decatur");
		list.add("imperial/Imperial county");
		list.add("indianapolis/Indianapolis");
		list.add("inlandempire/Inland empire, CA");
		list.add("iowacity/Iowa city, IA");
		list.add("ithaca/Ithaca, NY");
		list.add("jxn/Jackson, MI");
		list.add("jackson/Jackson, MS");
		list.add("jacksontn/Jackson, TN");
		list.add("jacksonville/Jacksonville, FL");
		list.add("onslow/Jacksonville, NC");
		list.add("janesville/Janesville, WI");
		list.add("jerseyshore/Jersey Shore");
		list.add("jonesboro/Jonesboro, AR");
		list.add("joplin/Joplin, MO");
		list.add("kalamazoo/Kalamazoo, MI");
		list.add("kalispell/Kalispell, MT");
		list.add("kansascity/Kansas City, MO");
		list.add("kenai/Kenai Peninsula");
		list.add("kpr/Kennewick-Pasco-Richland");
		list.add("racine/Kenosha-Racine");
		list.add("killeen/Killeen, Temple, Ft Hood");
		list.add("kirksville/Kirksville, MO");
		list.add("klamath/Klamath Falls, OR");
		list.add("knoxville/Knoxville, TN");
		list.add("kokomo/Kokomo, IN");
		list.add("lacrosse/La Crosse, WI");
		list.add("lafayette/Lafayette, LA");
		list.add("tippecanoe/Lafayette, West Lafayette");
		list.add("lakecharles/Lake charles, LA");
		list.add("lakeland/Lakeland, FL");
		list.add("loz/Lake of the Ozarks");
		list.add("lancaster/Lancaster, PA");
		list.add("lansing/Lansing, MI");
		list.add("laredo/Laredo, TX");
		list.add("lasalle/La Salle Co");
		list.add("lascruces/Las Cruces, NM");
		list.add("lasvegas/Las Vegas");
		list.add("lawrence/Lawrence, KS");
		list.add("lawton/Lawton, OK");
		list.add("allentown/Lehigh Valley");
		list.add("lewiston/Lewiston, Clarkston");
		list.add("lexington/Lexington, KY");
		list.add("limaohio/Lima, Findlay");
		list.add("lincoln/Lincoln, NE");
		list.add("littlerock/Little Rock");
		list.add("logan/Logan, UT");
		list.add("longisland/Long Island, NY");
		list.add("losangeles/Los Angeles");
		list.add("louisville/Louisville, KY");
		list.add("lubbock/Lubbock, TX");
		list.add("lynchburg/Lynchburg, VA");
		list.add("macon/Macon, Warner Robins");
		list.add("madison/Madison, WI");
		list.add("maine/Maine");
		list.add("ksu/Manhattan, KS");
		list.add("mankato/Mankato, MN");
		list.add("mansfield/Mansfield, OH");
		list.add("masoncity/Mason City, IA");
		list.add("mattoon/Mattoon-Charleston");
		list.add("mcallen/Mcallen, Edinburg");
		list.add("meadville/Meadville, PA");
		list.add("medford/Medford-Ashland");
		list.add("memphis/Memphis, TN");
		list.add("mendocino/Mendocino County");
		list.add("merced/Merced, CA");
		list.add("meridian/Meridian, MS");
		list.add("milwaukee/Milwaukee, WI");
		list.add("minneapolis/Minneapolis, St Paul");
		list.add("missoula/Missoula, MT");
		list.add("mobile/Mobile, AL");
		list.add("modesto/Modesto, CA");
		list.add("mohave/Mohave County");
		list.add("monroe/Monroe, LA");
		list.add("monroemi/Monroe, MI");
		list.add("monterey/Monterey Bay");
		list.add("montgomery/Montgomery, AL");
		list.add("morgantown/Morgantown, WV");
		list.add("moseslake/Moses Lake, WA");
		list.add("muncie/Muncie, Anderson");
		list.add("muskegon/Muskegon, MI");
		list.add("myrtlebeach/Myrtle Beach, SC");
		list.add("nashville/Nashville, TN");
		list.add("nh/New Hampshire");
		list.add("newhaven/New Haven, CT");
		list.add("neworleans/New Orleans");
		list.add("blacksburg/New River Valley");
		list.add("newyork/New York City");
		list.add("lakecity/North Central FL");
		list.add("nd/North Dakota");
		list.add("nesd/Northeast SD");
		list.add("nmi/Northern Michigan");
		list.add("wheeling/Northern Panhandle");
		list.add("northernwi/Northern WI");
		list.add("newjersey/North Jersey");
		list.add("northmiss/North Mississippi");
		list.add("northplatte/North Platte, NE");
		list.add("nwct/Northwest CT");
		list.add("nwga/Northwest GA");
		list.add("nwks/Northwest KS");
		list.add("enid/Northwest OK");
		list.add("ocala/Ocala, FL");
		list.add("odessa/Odessa, Midland");
		list.add("ogden/Ogden-Clearfield");
		list.add("okaloosa/Okaloosa, Walton");
		list.add("oklahomacity/Oklahoma City");
		list.add("olympic/Olympic Peninsula");
		list.add("omaha/Omaha, Council Bluffs");
		list.add("oneonta/Oneonta, NY");
		list.add("orangecounty/Orange County, CA");
		list.add("oregoncoast/Oregon Coast");
		list.add("orlando/Orlando, FL");
		list.add("outerbanks/Outer Banks");
		list.add("owensboro/Owensboro, KY");
		list.add("palmsprings/Palm Springs, CA");
		list.add("panamacity/Panama City, FL");
		list.add("parkersburg/Parkersburg-Marietta");
		list.add("pensacola/Pensacola, FL");
		list.add("peoria/Peoria, IL");
		list.add("philadelphia/Philadelphia");
		list.add("phoenix/Phoenix, AZ");
		list.add("csd/Pierre, Central SD");
		list.add("pittsburgh/Pittsburgh, PA");
		list.add("plattsburgh/Plattsburgh-Adirondacks");
		list.add("poconos/Poconos");
		list.add("porthuron/Port Huron, MI");
		list.add("portland/Portland, OR");
		list.add("potsdam/Potsdam-Canton-Massena");
		list.add("prescott/Prescott, AZ");
		list.add("provo/Provo, Orem");
		list.add("pueblo/Pueblo, CO");
		list.add("pullman/Pullman, Moscow");
		list.add("quadcities/Quad Cities, IA, IL");
		list.add("raleigh/Raleigh, Durham, CH");
		list.add("rapidcity/Rapid City, West SD");
		list.add("reading/Reading, PA");
		list.add("redding/Redding, CA");
		list.add("reno/Reno, Tahoe");
		list.add("providence/Rhode Island");
		list.add("richmondin/Richmond, IN");
		list.add("richmond/Richmond, VA");
		list.add("roanoke/Roanoke, VA");
		list.add("rmn/Rochester, MN");
		list.add("rochester/Rochester, NY");
		list.add("rockford/Rockford, IL");
		list.add("roseburg/Roseburg, OR");
		list.add("roswell/Roswell, Carlsbad");
		list.add("sacramento/Sacramento");
		list.add("saginaw/Saginaw-Midland-Baycity");
		list.add("salem/Salem, OR");
		list.add("salina/Salina, KS");
		list.add("saltlakecity/Salt Lake City");
		list.add("sanangelo/San Angelo, TX");
		list.add("sanantonio/San Antonio");
		list.add("sandiego/San Diego");
		list.add("sandusky/Sandusky, OH");
		list.add("slo/San Luis Obispo");
		list.add("sanmarcos/San Marcos, TX");
		list.add("santabarbara/Santa Barbara");
		list.add("santafe/Santa Fe, Taos");
		list.add("santamaria/Santa Maria, CA");
		list.add("sarasota/Sarasota-Bradenton");
		list.add("savannah/Savannah, Hinesville");
		list.add("scottsbluff/Scottsbluff, Panhandle");
		list.add("scranton/Scranton, Wilkes-Barre");
		list.add("seattle/Seattle-Tacoma");
		list.add("sfbay/San Francisco Bay Area");
		list.add("sheboygan/Sheboygan, WI");
		list.add("showlow/Show low, AZ");
		list.add("shreveport/Shreveport, LA");
		list.add("sierravista/Sierra Vista, AZ");
		list.add("siouxcity/Sioux City, IA");
		list.add("siouxfalls/Sioux Falls, SE SD");
		list.add("siskiyou/Siskiyou County");
		list.add("skagit/Skagit, Island, SJI");
		list.add("southbend/South Bend, Michiana");
		list.add("southcoast/South Coast, MA");
		list.add("sd/South Dakota");
		list.add("juneau/Southeast Alaska");
		list.add("ottumwa/Southeast IA");
		list.add("seks/Southeast KS");
		list.add("semo/Southeast Missouri");
		list.add("carbondale/Southern Illinois");
		list.add("smd/Southern Maryland");
		list.add("swv/Southern WV");
		list.add("miami/South Florida");
		list.add("southjersey/South Jersey");
		list.add("swks/Southwest KS");
		list.add("swmi/Southwest Michigan");
		list.add("marshall/Southwest MN");
		list.add("natchez/Southwest MS");
		list.add("bigbend/Southwest TX");
		list.add("swva/Southwest VA");
		list.add("spacecoast/Space Coast, FL");
		list.add("spokane/Spokane, Coeur d'Alene");
		list.add("springfieldil/Springfield, IL");
		list.add("springfield/Springfield, MO");
		list.add("pennstate/State College, PA");
		list.add("statesboro/Statesboro, GA");
		list.add("staugustine/St Augustine, FL");
		list.add("stcloud/St Cloud, MN");
		list.add("stgeorge/St George, UT");
		list.add("stillwater/Stillwater, OK");
		list.add("stjoseph/St Joseph");
		list.add("stlouis/St Louis, MO");
		list.add("stockton/Stockton, CA");
		list.add("susanville/Susanville, CA");
		list.add("syracuse/Syracuse, NY");
		list.add("tallahassee/Tallahassee");
		list.add("tampa/Tampa Bay Area");
		list.add("terrehaute/Terre Haute, IN");
		list.add("texarkana/Texarkana");
		list.add("texoma/Texoma");
		list.add("thumb/The Thumb, MI");
		list.add("toledo/Toledo, OH");
		list.add("topeka/Topeka, KS");
		list.add("treasure/Treasure Coast, FL");
		list.add("tricities/Tri-Cities, TN");
		list.add("tucson/Tucson, AZ");
		list.add("tulsa/Tulsa, OK");
		list.add("tuscaloosa/Tuscaloosa");
		list.add("tuscarawas/Tuscarawas co");
		list.add("twinfalls/Twin Palls, ID");
		list.add("twintiers/Twin Tiers NY PA");
		list.add("easttexas/Tyler, East TX");
		list.add("up/Upper Peninsula, MI");
		list.add("utica/Utica-Rome-Oneida");
		list.add("valdosta/Valdosta, GA");
		list.add("ventura/Ventura County");
		list.add("vermont/Vermont");
		list.add("victoriatx/Victoria, TX");
		list.add("visalia/Visalia-Tulare");
		list.add("waco/Waco, TX");
		list.add("washingtondc/Washington, DC");
		list.add("waterloo/Waterloo, Cedar Falls");
		list.add("watertown/Watertown, NY");
		list.add("wausau/Wausau, WI");
		list.add("wenatchee/Wenatchee, WA");
		list.add("quincy/Western IL");
		list.add("westky/Western KY");
		list.add("westmd/Western Maryland");
		list.add("westernmass/Western Massachusetts");
		list.add("westslope/Western slope");
		list.add("wv/West Virginia (old)");
		list.add("wichitafalls/Wichita Falls, TX");
		list.add("wichita/Wichita, KS");
		list.add("williamsport/Williamsport, PA");
		list.add("wilmington/Wilmington, NC");
		list.add("winchester/Winchester, VA");
		list.add("winstonsalem/Winston-Salem, NC");
		list.add("worcester/Worcester, Central MA");
		list.add("wyoming/Wyoming");
		list.add("yakima/Yakima, WA");
		list.add("york/York, PA");
		list.add("youngstown/Youngstown, OH");
		list.add("yubasutter/Yuba-Sutter, CA");
		list.add("yuma/Yuma, AZ");
		list.add("zanesville/Zanesville, Cambridge");

		// The array keeps every entry in insertion order, duplicates included, so
		// "atlanta/Atlanta" and "atlanta/Atlanta, GA" both appear.
		sortedLocationsList = list.toArray(new String[list.size()]);

		// entries are "key/display name"
		mapLocation.clear();
		// Splitting on "/" gives two parts because no display name contains a slash, so lparts[1]
		// is the whole name with its commas. For a repeated code the later put wins, so "atlanta"
		// maps to "Atlanta, GA" and "newyork" to "New York City".
		for (String loc : list) {
			String[] lparts = loc.split("/");
			mapLocation.put(lparts[0], lparts[1]);
		}
	}

}
