/*
 * Base class for job-site sources. Subclasses supply getKeysMap and readResponse(Map). getKeysMap
 * translates the app's parameter names and values into a site's own names. readResponse(Bundle)
 * copies the Bundle's string values into a map and hands it on. readContent turns that map into a
 * query string through buildRequestUrl and buildRequestParams, then fetches it with the UrlContent
 * singleton. The class also converts the app's shown page indices into the site's page numbers and
 * fills location lists lazily through the buildLocationMapAndList hook. The static ONLY_FREELANCE
 * and ONLY_USA flags are shared by every instance and set globally through their static setters.
 */
package com.lanrevo.android.jobfinder.model.source;

import android.os.Bundle;

import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.JsonHelp;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract base class that defines the basic framework to extract jobs from
 * different job posting sites. It provides common functionality for building
 * requests, constants that will be used across different {@link Source}
 * s and the abstract interface that the concrete classes will implement.
 *
 */
public abstract class Source implements Comparable<Source> {
	
	/**
	 * Layout ids for the search screen, stored in the searchFragmentLayouts and
	 * searchFragmentSpinnerLayouts arrays.
	 */
	public final static int LAYOUT_SEARCH = 0;
	public final static int LAYOUT_SEARCH_ADVANCED = 1;
	public final static int LAYOUT_SEARCH_LOC_SPINNER = 2;

	public final static int FRAGMENT_SEARCH_SIMPLE = 0;
	public final static int FRAGMENT_SEARCH_ADVANCED = 1;

	public final static int DETAILS_OVERVIEW = 0;
	public final static int DETAILS_MAP = 1;

	/**
	 * Alternative layout pair that uses the location spinner. The array is static, so changing one
	 * of its elements changes it for every source that refers to it.
	 */
	final static protected int[] searchFragmentSpinnerLayouts = new int[]{LAYOUT_SEARCH_LOC_SPINNER, LAYOUT_SEARCH_ADVANCED};
	
	/**
	 * Returned by getDetailsFragmentNames when a job has no location, and always by
	 * getDetailsOverviewFragmentNames. It is static, so one array instance is shared by all
	 * sources.
	 */
	final protected static int[] detailsOverviewFragmentNames = new int[]{DETAILS_OVERVIEW};

	protected String keyTotal;
	protected String keyItems;
	protected String keyInner;
	
	public final static String PARAM_ITEM = "item";
	public final static String PARAM_ORIGINAL_URL = "original_url";
	
	/**
	 * buildRequestUrl appends the query string to urlSearch, so urlSearch must be set before
	 * readContent is called.
	 */
	protected String urlDetails;
	protected String urlSearch;
	
	/**
	 * getUrlHomepage falls back to host when urlHomepage is null.
	 */
	protected String host;
	protected String urlHomepage;
	
	protected int priority;
	protected String group;
	protected String name;
	protected int logoid;
	protected int flagid;
	public String getGroup() {
		return group;
	}
	public String getName() {
		return name;
	}
	
	/**
	 * Together with showPageResults, this drives getOrigPage and getStart: one original page is
	 * split into ceil(origPageResults / showPageResults) shown pages.
	 */
	protected int origPageResults = 6; // real value
	protected int showPageResults = 6; // how many results will be shown from each original page
	public final static int PAGE_RESULTS = 6;
	
	/**
	 * The getter returns this array itself, not a copy, so callers that write into it change it
	 * for this source.
	 */
	protected final int[] searchFragmentNames = new int[]{FRAGMENT_SEARCH_SIMPLE, FRAGMENT_SEARCH_ADVANCED};
	protected int[] searchFragmentLayouts = new int[]{LAYOUT_SEARCH, LAYOUT_SEARCH_ADVANCED};
	protected int[] detailsFragmentNames = new int[]{DETAILS_OVERVIEW, DETAILS_MAP};

	/**
	 * Empty until buildLocationMapAndList fills it. getMapLocation treats an empty map as "not
	 * built yet".
	 */
	protected final Map<String, String> mapLocation = new HashMap<>();
	/**
	 * Starts as an empty array, so the first getSortedLocationsList call triggers
	 * buildLocationMapAndList. If a subclass leaves it empty, every call triggers the build again.
	 */
	protected String[] sortedLocationsList = new String[0];
	
	public final static int MAX_COUNT = 600;
	/**
	 * PARAM_ names are keys in the app's search parameter map. getKeysMap maps each key the site
	 * supports to the site's own parameter name, and isVisible shows only the mapped ones.
	 */
	public final static String PARAM_LOCATION = "location";
	public final static String PARAM_LOCATION_ID = "location_id";
	public final static String PARAM_RADIUS = "radius";

	public final static String PARAM_ORDERBY_SALARY = "orderby_salary";

	
	/**
	 * In buildRequestParams, an orderby value that the keys map does not translate is dropped
	 * rather than sent raw.
	 */
	public final static String PARAM_ORDERBY = "orderby";
	public final static String PARAM_ORDERBY_RELEVANCE = "relevance";
	public final static String PARAM_ORDERBY_DATE = "date";
	public final static String PARAM_ORDERBY_DISTANCE = "distance";
	
	public final static String PARAM_QUERY = "query";
	public final static String PARAM_TITLE = "title";
	public final static String PARAM_COMPANY = "company";
	
	public final static String PARAM_SOURCEKEY = "sourceKey"; 
	
	public final static String PARAM_EXPERIENCE = "experience";
	public final static String PARAM_EDUCATION = "education";

	public final static String PARAM_AGE = "age";
	public final static String PARAM_AGE_MAX = "age_max";

	public final static String PARAM_SALARY = "salary";
	public final static String PARAM_SALARY_MAX = "salaryMax";
	
	public final static String PARAM_BIDS = "bids";


	/**
	 * Employment values are looked up in the same keys map as the parameter names. An untranslated
	 * employment value is dropped, like orderby.
	 */
	public final static String PARAM_EMPLOYMENT = "employment";
	public final static String PARAM_EMPLOYMENT_AUSBILDUNG = "ausbildung";
	public final static String PARAM_EMPLOYMENT_CONTRACT = "contract";
	public final static String PARAM_EMPLOYMENT_FREELANCE = "freelance";
	public final static String PARAM_EMPLOYMENT_FULLTIME = "fulltime";
	public final static String PARAM_EMPLOYMENT_INTERNSHIP = "internship";
	public final static String PARAM_EMPLOYMENT_PARTNER = "partner";
	public final static String PARAM_EMPLOYMENT_PARTTIME = "parttime";
	public final static String PARAM_EMPLOYMENT_PERMANENT = "permanent";
	public final static String PARAM_EMPLOYMENT_SEASONAL = "seasonal";
	public final static String PARAM_EMPLOYMENT_TELECOMMUTE = "telecommute";
	public final static String PARAM_EMPLOYMENT_TEMPORARY = "temporary";
	public final static String PARAM_EMPLOYMENT_VOLUNTEER = "volunteer";

	public final static String PARAM_SCHEDULE = "schedule";
	
	// Jobs details params
	public final static String PARAM_IMAGE = "image";
	public final static String PARAM_POSITION = "position";
	public final static String PARAM_HTML_DESC = "html_desc";
	public final static String PARAM_TAGS = "tags";
	public final static String PARAM_DETAILS_URL = "details_url";
	public final static String PARAM_APPLY = "apply";
	public final static String PARAM_OVERVIEW = "overview";

	
	public final static String SOURCE_ADZUNA = "Adzuna";
	public final static String SOURCE_AUTHENTIC = "Authentic Jobs";
	public final static String SOURCE_CAREERBUILDER = "CareerBuilder";
	public final static String SOURCE_CAREERCAST_US = "CareerCast";
	public final static String SOURCE_CAREERJET = "Careerjet";
	public final static String SOURCE_CAREERONE_AU = "Careerone.com.au";
	public final static String SOURCE_CLEAREDCONNECTIONS_US = "Cleared Connections US";
	public final static String SOURCE_COLLEGERECRUITER_US = "College Recruiter US";
	public final static String SOURCE_CRAIGSLIST = "Craigslist";
	public final static String SOURCE_DEVITJOBS = "DevITjobs";
	public final static String SOURCE_FINDWORK = "Findwork";
	public final static String SOURCE_FLEXJOBS_US = "Flexjobs";
	public final static String SOURCE_FREELANCEHUNT = "Freelancehunt UA";
	public final static String SOURCE_FREELANCER = "Freelancer";
	public final static String SOURCE_FREELANCERMAP = "Freelancermap";
	public final static String SOURCE_GULP = "GULP";
	public final static String SOURCE_HELLOWORK_FR = "HelloWork FR";
	public final static String SOURCE_HH = "HeadHunter";
	public final static String SOURCE_ITFREELANCE_BY = "ITFreelance.by";
	public final static String SOURCE_JOBICY = "Jobicy";
	public final static String SOURCE_JOBINDEX_DK = "Jobindex DK";
	public final static String SOURCE_JOBISJOB = "JobisJob";
	public final static String SOURCE_JOBLIFT_DE = "Joblift.de";
	public final static String SOURCE_JOBSDB = "JobsDB";
	public final static String SOURCE_JOBS_CH = "Jobs CH";
	public final static String SOURCE_JOOBLE = "Jooble";
	public final static String SOURCE_LANDINGJOBS = "Landing.jobs";
	public final static String SOURCE_NEUVOO = "Neuvoo";
	public final static String SOURCE_POSTJOBFREE = "Post Job Free";
	public final static String SOURCE_RABOTA_UA = "Rabota.ua";
	public final static String SOURCE_INDEED = "Indeed";
	public final static String SOURCE_INFOJOBS_BR = "InfoJobs BR"; 
	public final static String SOURCE_INFOJOBS_ES = "InfoJobs ES"; 
	public final static String SOURCE_INFOJOBS_IT = "InfoJobs IT"; 
	public final static String SOURCE_LINKEDIN = "Linkedin";
	public final static String SOURCE_MONSTER = "Monster";
	public final static String SOURCE_NAUKRI_IN = "Naukri India";
	public final static String SOURCE_SEEK = "SEEK";
	public final static String SOURCE_SIMPLYHIRED = "Simply Hired";
	public final static String SOURCE_STEPSTONE = "StepStone";
	public final static String SOURCE_USJOBPLACE = "USJobPlace";
	public final static String SOURCE_ELUTA_CA = "Eluta.ca";
	public final static String SOURCE_EMPLOISTORE_FR = "Emploi Store FR";
	public final static String SOURCE_FINN_NO = "Finn.no";
	public final static String SOURCE_KADROF_RU = "Kadrof.ru";
	public final static String SOURCE_ZARPLATA_RU = "Zarplata.ru";
	public final static String SOURCE_REEDCOUK = "Reed.co.uk";
	public final static String SOURCE_REMOTIVE = "Remotive";
	public final static String SOURCE_SEARCHLANDJOBS = "Search*Jobs";
	public final static String SOURCE_SUPERJOB = "SuperJob";
	public final static String SOURCE_THEMUSE = "The Muse";
	public final static String SOURCE_TOTALJOBS_UK = "Totaljobs UK";
	public final static String SOURCE_TWAGO = "Twago";
	public final static String SOURCE_WEWORKREMOTELY = "We Work Remotely";
	public final static String SOURCE_ZIPRECRUITER = "ZipRecruiter";
	public final static String SOURCE_DRIBBBLE = "Dribbble";
	public final static String SOURCE_BEHANCE = "Behance";
	public final static String SOURCE_JOBSTREET = "JobStreet";
	public final static String SOURCE_JOBSPRESSO = "Jobspresso";
	public final static String SOURCE_ILANCE_EU = "I-Lance EU";
	public final static String SOURCE_JOBOOLO_FR = "Joboolo FR";
	public final static String SOURCE_GIGAJOB_DE = "Gigajob DE";
	public final static String SOURCE_NEXXT_US = "Nexxt US";
	public final static String SOURCE_JOBFINDER_USA = "JobFinderUSA";
	public final static String SOURCE_HASJOB_IN = "Hasjob IN";
	public final static String SOURCE_GLASSDOOR = "Glassdoor";
	public final static String SOURCE_JOBMOTE_US = "Jobmote US";
	public final static String SOURCE_SALESJOBS_US = "SalesJobs US";
	public final static String SOURCE_VIRTUALVOCATIONS_US = "VirtualVocations US";
	public final static String SOURCE_AARP_US = "AARP";
	public final static String SOURCE_SNAGAJOB_US = "Snagajob";
	public final static String SOURCE_TRUELANCER = "Truelancer";
	public final static String SOURCE_BUSCADORDEMPLEOS = "Buscador Dempleos";
	public final static String SOURCE_GITHUB = "GitHub";
	public final static String SOURCE_DEVJOBS_AT = "DEVjobs AT";
	public final static String SOURCE_STACKOVERFLOW = "Stack Overflow";
	public final static String SOURCE_GOOGLECAREERS = "Google Careers";

	public final static String SOURCE_JOBKOREA = "Jobkorea";
	public final static String SOURCE_DEVJOBS_DE = "DEVjobs DE";
	public final static String SOURCE_FREELANCE = "Freelance";
	public final static String SOURCE_UPWORK = "Upwork";
	public final static String SOURCE_USAJOBS = "USAJobs (US government's official website)";
	public final static String SOURCE_SHINE_IN = "Shine IN";
	public final static String SOURCE_JOBBOERSE_DE = "Jobb\u00f6rse.de";
	public final static String SOURCE_SARAMIN_KR = "Saramin KR";
	public final static String SOURCE_EMPLOYMENTCROSSING = "Employment Crossing";
	public final static String SOURCE_JOBBSAFARI_NO = "Jobbsafari NO";
	public final static String SOURCE_ALLFREELANCERS_SU = "Allfreelancers.su";
	public final static String SOURCE_WEBLANCER_RU = "Weblancer";
	public final static String SOURCE_NAUKRI_GULF = "Naukri Gulf";
	public final static String SOURCE_HABRCAREER_RU = "Habr Career RU";
	public final static String SOURCE_BUSCOJOBS = "Buscojobs";
	public final static String SOURCE_JOBS2CAREERS = "Jobs2Careers US";
	public final static String SOURCE_TRUDVSEM_RU = "TrudVsem.ru";
	public final static String SOURCE_MUSTAKBIL_PK = "Mustakbil PK";
	public final static String SOURCE_JOBSINNETWORK = "Jobs in Network";
	public final static String SOURCE_FREE_LANCE_UA = "Free-lance.ua";
	public final static String SOURCE_FREELANCE_NL = "Freelance.nl";
	public final static String SOURCE_APPLYQ = "ApplyQ";
	public final static String SOURCE_VIETNAMWORKS = "VietnamWorks";
	public final static String SOURCE_FREELANCE_RU = "Freelance.ru";
	public final static String SOURCE_STELLENONLINE_DE = "StellenOnline DE";
	
	public final static String SOURCE_FREEWORK_FR = "Free-Work FR";
	public final static String SOURCE_NGCAREERS_NG = "NGCareers";
	public final static String SOURCE_GURU = "Guru";
	public final static String SOURCE_WORKANA = "Workana";
	public final static String SOURCE_RUBRAIN_RU = "Rubrain.com";
	public final static String SOURCE_FREELANCEJOB_RU = "FreelanceJob.ru";
	public final static String SOURCE_FREELANSIM_RU = "Freelansim.ru";
	public final static String SOURCE_FL_RU = "FL.ru";
	public final static String SOURCE_YOUDO_RU = "YouDo";
	public final static String SOURCE_KARRIERE_AT = "Karriere.at";
	public final static String SOURCE_WORKINGNOMADS = "Working Nomads";
	public final static String SOURCE_PCHELNET_RU = "Pchel.net";
	public final static String SOURCE_REMOTEOK = "RemoteOk.io";
	public final static String SOURCE_PROJECTS_ID = "Projects.co.id";
	public final static String SOURCE_ARBEITSAGENTUR_DE = "Arbeitsagentur DE";
	public final static String SOURCE_FREELANCE_UA = "Freelance.ua";
	public final static String SOURCE_JOBBER_RO = "Jobber.ro";
	public final static String SOURCE_TECHNOJOBS_UK = "Technojobs.co.uk";
	public final static String SOURCE_HEYJOBS_DE = "HeyJobs DE";
	public final static String SOURCE_WEAREDEVELOPERS = "We Are Developers";
	public final static String SOURCE_ITJOBS_PT = "ITJobs PT";
	public final static String SOURCE_TECNOEMPLEO_ES = "Tecnoempleo ES";
	public final static String SOURCE_APPLY4U_UK = "Apply4U UK";
	public final static String SOURCE_REMOTECO_US = "Remote.co US";
	public final static String SOURCE_FREELANCEINFO_FR = "Freelance-info.fr";
	public final static String SOURCE_WORKNHIRE_IN = "WorknHire in";
	public final static String SOURCE_DAIJOB_JP = "Daijob JP";
	public final static String SOURCE_51JOB_CN = "51job CN";
	

	/**
	 * Static, so the setters below change behaviour for all sources at once. ONLY_FREELANCE hides
	 * the employment filter in isVisible and forces the employment parameter in buildRequestUrl.
	 */
	protected static boolean ONLY_FREELANCE = false;
	protected static boolean ONLY_USA = false;
	
	/**
	 * isPassed matches with contains, so one string can list several countries. For example,
	 * homeCountry "US,CA" passes when Helps.country is "CA".
	 */
	protected String homeCountry;
	public String getHomeCountry() {
		return homeCountry;
	}
	
	public static boolean isONLY_FREELANCE() {
		return ONLY_FREELANCE;
	}

	public static void setONLY_FREELANCE(boolean oNLY_FREELANCE) {
		ONLY_FREELANCE = oNLY_FREELANCE;
	}
	
	public static boolean isONLY_USA() {
		return ONLY_USA;
	}
	
	public static void setONLY_USA(boolean oNLY_USA) {
		ONLY_USA = oNLY_USA;
	}
	
	public boolean hasSalary() {
		return hasSalary;
	}
	public boolean isGovernment() {
		return isGovernment;
	}
	/**
	 * Defaults that subclasses override: a salary filter is assumed, and a government source is
	 * not.
	 */
	protected boolean hasSalary = true;
	protected boolean isGovernment = false;

	/**
	 * The sample search a subclass may replace. testLocation stays null unless a subclass sets it.
	 */
	protected String testQuery = "Web Designer";
	protected String testLocation;
	public String getTestLocation() {
		return testLocation;
	}
	public String getTestQuery() {
		return testQuery;
	}
	public int getLogoid() {
		return logoid;
	}

	public int getFlagid() {
		return flagid;
	}

	public int getZoom() {
		return zoom;
	}
	/**
	 * Stays 0 unless a subclass assigns it.
	 */
	protected int zoom;

	public int getShowPageResults() {
		return showPageResults;
	}
	public String getHost() {
		return host;
	}

	public String getUrlHomepage() {
		// Sources without a separate homepage reuse host.
		if (urlHomepage == null) return host;
		return urlHomepage;
	}

	/**
	 * Reads the jobs for the supplied search parameters and returns the Response object.
	 *
	 * @param params
	 *            the search parameters
	 * @return the {@link Response} object
	 */
	public abstract Response readResponse(Map<String, String> params);
	
	/**
	 * The returned map serves two lookups: app parameter name to site parameter name, and app
	 * value (such as an employment type or sort order) to site value. A site name of "1" or "true"
	 * marks a flag parameter. It is fetched on every isVisible and request build.
	 */
	public abstract Map<String, String> getKeysMap(); // convertation keyName
	
	/**
	 * Hook for fetching extra job details. The default returns the same job unchanged.
	 */
	public Job loadAdditive(Job job) {
        return job;
    }
	
	/**
	 * When freelance-only mode is on, the employment filter is always hidden. Otherwise a
	 * parameter is shown exactly when the keys map has an entry for it. buildRequestUrl also calls
	 * this with a value name to test whether the site knows that value.
	 */
	public boolean isVisible(String paramName) {
		if (Source.isONLY_FREELANCE()  
				&& Source.PARAM_EMPLOYMENT.equals(paramName)) {
			return false;
		}
		return getKeysMap().get(paramName) != null;
	}

	/**
	 * Passes when either country is unknown or Helps.country is a substring of homeCountry.
	 */
	public boolean isPassed() {
		if (homeCountry == null || Helps.country == null
				|| homeCountry.contains(Helps.country)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Bundle.getString returns null for non-String entries, so those entries and null values are
	 * left out of the map.
	 */
	public Response readResponse(Bundle params) {
		final Map<String, String> paramsMap = new HashMap<>();
		for (String key : params.keySet()) {
			String value = params.getString(key);
			if (value != null) {
				paramsMap.put(key, value);
			} 
		}
		return readResponse(paramsMap);
	}
	
	/**
	 * Reads the content of the search URL built from the supplied parameters, with a UTF-8 encoding.
	 *
	 * @param paramsGET
	 *            the search parameters
	 * @return a String representation of the content
	 */
	protected String readContent(Map<String, String> paramsGET) {
		return readContent(paramsGET, "UTF-8");
	}
	
	/**
	 * Failures and the returned content are whatever UrlContent.readContent gives; nothing is
	 * caught here.
	 */
	protected String readContent(Map<String, String> paramsGET, String encoding) {
		String url = buildRequestUrl(paramsGET, encoding);
		
		return UrlContent.getInstance().readContent(url);
	}
	
	protected String buildRequestUrl(Map<String, String> params, String encoding) {
		// This writes into the caller's map, so the caller sees the added employment entry
		// afterwards. It sends "freelance" if the site maps that value and "contract" otherwise.
		// If "contract" is not mapped either, buildRequestParams drops the employment parameter.
		if (isONLY_FREELANCE()) {
			params.put(Source.PARAM_EMPLOYMENT,
					isVisible(Source.PARAM_EMPLOYMENT_FREELANCE)
					? Source.PARAM_EMPLOYMENT_FREELANCE
					: Source.PARAM_EMPLOYMENT_CONTRACT
					);
		}
		
		char mark = '?';
		// Keeps URLs valid when urlSearch already carries fixed parameters: "…/search?fmt=json"
		// gets "&q=web" rather than a second '?'.
		if  (urlSearch.contains("?")) mark = '&';
		return urlSearch + mark + buildRequestParams(params, encoding);
	}
	
	protected String buildRequestParams(Map<String, String> params) {
		return buildRequestParams(params, "UTF-8");
	}
	
	/**
	 * For each app key with a site name (value0) and a non-empty encoded value, the encoded value
	 * is looked up again as a value name (value2). Example: keysMap {query→q, orderby→sort,
	 * date→d} with params {query:web, orderby:date} gives "q=web&sort=d". The order follows the
	 * params map's iteration order.
	 */
	protected String buildRequestParams(Map<String, String> params, String encoding) {
		Map<String, String> keysMap = getKeysMap();
		
		StringBuilder text = new StringBuilder();
		for (String key : params.keySet()) {
			String value0 = keysMap.get(key);
			String value = Helps.getEncodedString(params.get(key), encoding);
			if (value0 != null && value != null && !value.isEmpty()) {
				// This lookup uses the encoded value, so it matches a keys-map entry only when
				// encoding leaves the value unchanged.
				String value2 = keysMap.get(value);
				
				// "1" and "true" mark flag parameters: the mapped value is the parameter name
				if ("1".equals(value0)) {
					// Flags are written only when the value itself is mapped. For example, value
					// "remote" mapped to "is_remote" under a "1" key yields "is_remote=1"; an
					// unmapped value adds nothing.
					if (value2 != null) {
						text.append("&").append(value2).append("=1");
					}
				}
				else if ("true".equals(value0)) {
					if (value2 != null) {
						text.append("&").append(value2).append("=true");
					}
				}
				else {
					// Other keys send their translated value when one exists and the raw encoded
					// value otherwise. Employment and orderby only ever send a translated value,
					// since an unmapped one becomes null here.
					if (value2 != null || PARAM_EMPLOYMENT.equals(key) || PARAM_ORDERBY.equals(key)) {
						value = value2;
					}
					if (value != null) {
						text.append("&").append(value0).append("=").append(value);
					} 
				}
			}
		}
		// Removes the '&' before the first pair. With no pairs the result is the empty string.
		String content = text.length() > 1 ? text.substring(1) : text.toString();
		// Spaces left after encoding are sent in the '+' form that query strings accept.
		content = content.replace(" ", "+");
		
		return content;
	}

	/**
	 * Builds a flat JSON object. It uses the same key and value mapping as buildRequestParams, but
	 * values are trimmed and not URL-encoded, and there is no flag handling.
	 */
	protected String buildPostJsonParams(Map<String, String> params, String encoding, String postParamsFirst) {
		Map<String, String> keysMap = getKeysMap();
		
		// The final character of the builder is cut off at the end. When parameters are appended,
		// that character is the last comma. When none are appended, it is the last character of
		// postParamsFirst, so postParamsFirst is expected to end with a separator. Example: prefix
		// "" and {query:"web"} with query→q gives {"q":"web"}.
		StringBuilder text = new StringBuilder(postParamsFirst);
		for (String key : params.keySet()) {
			String value0 = keysMap.get(key);
			String value = params.get(key);
			if (value0 != null && value != null && !value.isEmpty()) {
				value = value.trim();
				String value2 = keysMap.get(value);
				if (value2 != null || PARAM_EMPLOYMENT.equals(key) || PARAM_ORDERBY.equals(key)) {
					value = value2; 
				}
				if (value != null) {
					text.append("\"").append(value0).append("\":");
					// A value starting with '[' is inserted unquoted so it stays a JSON array;
					// every other value is written as a JSON string.
					if (value.startsWith("[")) {
						text.append(value).append(",");
					}
					else {
						text.append("\"").append(value).append("\",");
					}
				} 
			}
		}
		// With an empty prefix and no parameters the builder is empty, and the result is "{}".
		String content = text.length() > 1 ? text.substring(0, text.length()-1) : text.toString();
		content = "{" + content + "}";
		
		return content;
	}

	/**
	 * Merges the JobPosting structured data embedded in a page into the given job.
	 */
	public static void addFromJobPosting(Job job0, String htmlParsed) {
        if (htmlParsed == null || !htmlParsed.contains("application/ld+json")) {
            return;
        }

        Job job = job0;
        if (job == null) {
            job = new Job();
        }
		// Splitting on "application/ld" leaves each piece starting inside a script tag of type
		// application/ld+json, except the text before the first one.
		for (String tmp0 : htmlParsed.split("application/ld")) {
			// Takes the text after the tag's closing '>' up to "</script>". Pieces without that
			// shape give null and are skipped.
			tmp0 = Helps.getSubstring(tmp0, ">", "</script>"); //select content in <script>text</script>
			// Only blocks whose JSON names the "JobPosting" type are merged, so other structured
			// data on the page is ignored. Several matching blocks are merged into the same job in
			// page order.
			if (tmp0 == null || !tmp0.contains("\"JobPosting\"")) {
				continue;
			}
			tmp0 = tmp0.trim();
			JsonHelp.addFromJobPosting(job, tmp0);
		}
    }
	
	/**
	 * Lazy build on first use; both this getter and getMapLocation share the one build hook.
	 */
	public String[] getSortedLocationsList() {
		if (sortedLocationsList == null || sortedLocationsList.length == 0) {
			buildLocationMapAndList();
		}
		return sortedLocationsList;
	}
	
	public Map<String, String> getMapLocation() {
		if (mapLocation.isEmpty()) {
			buildLocationMapAndList();
		}
		return mapLocation;
	}

	/**
	 * Compares this {@link Source} object with the supplied Object to give them an order. Returns an
	 * integer less than 0 if this {@link Source} object is less than the supplied object, 0 if they are
	 * equal and an integer greater than 0 if this {@link Source} object is greater than the supplied
	 * object.
	 *
	 * @param another
	 *            the Object to be compared.
	 * @return an integer less than 0 if this {@link Source} object is less than the supplied object, 0
	 *         if they are equal and an integer greater than 0 if this {@link Source} object is greater
	 *         than the supplied object.
	 */
	@Override
	public int compareTo(Source another) {
		// A null argument sorts before any source; otherwise sources sort by name.
		if (another == null) {
			return 1;
		}
		return this.name.compareTo(another.name);
	}
	
	@Override
	public String toString() {
		return "Source [name=" + name + ", homeCountry=" + homeCountry + "]";
	}

	/**
	 * Hook that subclasses override to fill mapLocation and sortedLocationsList. This default
	 * leaves both empty.
	 */
	protected void buildLocationMapAndList() {
	}
	
	// Maps a shown page index to the page number of the original source
	public int getOrigPage(String start) {
		// The start value is the 0-based shown page index, and the result is a 1-based original
		// page. Example with 20 and 6: the divisor is 4, so start "5" gives 5/4+1 = page 2. With
		// the defaults 6 and 6, start "3" gives page 4. A non-numeric start makes Integer.parseInt
		// throw NumberFormatException.
		int startInt = start == null ? 0 : Integer.parseInt(start);
		return startInt / ((origPageResults - 1) / this.showPageResults + 1) + 1;
	}
	
	// Offset of the shown page inside its original source page
	public int getStart(String start) {
		int startInt = start == null ? 0 : Integer.parseInt(start);
		// Result position within the original page. With 20 and 6, start "5" gives (5 % 4) * 6 =
		// 6. With 6 and 6 it is always 0.
		return (startInt % ((origPageResults - 1) / this.showPageResults + 1)) * this.showPageResults;
	}
	
	public int getFirstPosForSecondOrigPage() {
		// The divisor of getOrigPage: with the defaults 6 and 6 this returns 1, with 20 and 6 it
		// returns 4.
		return (origPageResults - 1) / this.showPageResults + 1;
	}

	public int getOrigPageResults() {
		return origPageResults;
	}
	
	public int[] getSearchFragmentNames() {
		return searchFragmentNames;
	}
	
	/**
	 * The map tab is offered only when the job has a non-empty location. The job must not be null.
	 */
	public int[] getDetailsFragmentNames(Job job) {
		String location = job.getValue(PARAM_LOCATION);
		if (location != null && !location.isEmpty()) {
			return detailsFragmentNames;
		}
		return detailsOverviewFragmentNames;
	}
	
	public int[] getDetailsOverviewFragmentNames() {
		return detailsOverviewFragmentNames;
	}

	/**
	 * Subclasses may replace this array, for example with searchFragmentSpinnerLayouts.
	 */
	public int[] getSearchFragmentLayouts() {
		return searchFragmentLayouts;
	}
	

	
}
