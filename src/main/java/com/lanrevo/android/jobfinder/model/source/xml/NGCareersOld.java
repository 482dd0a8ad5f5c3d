/*
 * Reads a Nigerian job RSS feed, either the general feed or one category feed chosen by
 * location_id, and converts its items into Job records. After the base class fetches and parses
 * the feed, readResponse keeps only the requested page. The three-argument addDataToJob does the
 * work. It splits the company off the title, rejects items that fail an optional filter, decodes
 * the description, tries two date formats and joins the address parts into one location. The keys
 * from buildLocationMapAndList are the category names placed into the feed URL.
 */
package com.lanrevo.android.jobfinder.model.source.xml;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;

public class NGCareersOld extends SourceXML {

  private static final SimpleDateFormat sdfPubDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
  private static final SimpleDateFormat sdfIso = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
  
  /**
   * Contructor.
   */
  public NGCareersOld() {
    urlSearch = "https://ngcareers.com/feed";
    logoid = R.drawable.logo_ngcareers_ng;
    flagid = R.drawable.flag_ng;
    name = "NGCareers";
    homeCountry = "ng";
    zoom = 8;
    priority = 4;
    origPageResults = 100;
    host = "https://ngcareers.com"; 
    keyInner = null;
    keyItems = "item";
    testLocation = "Lagos";
    hasSalary = false;
    searchFragmentLayouts = new int[] {2};
  }

  @Override
  protected String buildRequestUrl(final Map<String, String> req, final String charSet) {
    final String loc = req.get("location_id");
    if (loc != null && !loc.isEmpty()) {
      // Query and charSet are ignored; only the category picks the feed. "ict-jobs" gives
      // ".../cfeed/ict-jobs.xml".
      return "https://ngcareers.com/cfeed/" + loc + ".xml";
    }
    return urlSearch;
  }

  @Override
  public Response readResponse(final Map<String, String> request) {
    Response response = super.readResponse(request);
    if (response == null) {
      return null;
    }
    // filter only the data we need based on position and showPageResults
    return response.filter(getStart(request.get("position")), showPageResults);
  }

  @Override
  protected Job addDataToJob(final Job job, final Element jobE) {
    // Delegates with a null filter, so no item is rejected for its text.
    return addDataToJob(job, jobE, null);
  }
  
  @Override
  protected Job addDataToJob(final Job job, final Element jobE, final String filter) {

    // title
    String title = Helps.getNodeValue(jobE, "title");
    if (title == null || title.isEmpty()) {
      // Returns null here, not an empty job, when the title is missing.
      return null;
    }
    final int pos = title.indexOf(" at ");
    // "Vacancy for Accountant at Acme Ltd" gives company "Acme Ltd" and title "Vacancy for
    // Accountant", which becomes "Accountant" below. The pos > 0 check leaves a title that starts
    // with " at " unsplit.
    if (pos > 0) {
      job.setValue("company", title.substring(pos + 4));
      title = title.substring(0, pos);
    }
    job.setValue("title", Helps.stripHtmlEntities(title.replace("Vacancy for ", "")));

    // description
    String description = Helps.getNodeValue(jobE, "description");
    if (description != null) {
      
      // filter
      // check title and description, either one must contain filter string!
      if (filter != null && !(title.contains(filter) || description.contains(filter) )) {
        return null;
      }
      
      description = description.replace("Apply for this Job", "").trim();
      // <description>&amp;lt;p&amp;gt;A&amp;lt;/p&amp;gt;</description>
      job.setValue("html_desc", description);
      // The description is entity-encoded twice, so "&amp;" is decoded once before the HTML is
      // stripped.
      job.setValue("overview", Helps.stripAllHtml(description.replace("&amp;", "&")));
    }
    
    // jobkey
    setAttributeFromNodeValue(job, jobE, "jobkey", "referencenumber");

    // link
    setAttributeFromNodeValue(job, jobE, "original_url", "link");

    // company
    setAttributeFromNodeValue(job, jobE, "company");

    // date
    // <pubDate>2016-08-17 16:53:00</pubDate>
    // <pubDate>Wed, 17 Aug 2016 16:53:00 +0000</pubDate>
    String s = Helps.getNodeValue(jobE, "pubDate");
    if (s != null) {
      String ss = Helps.formatDatetime(s, sdfPubDate);
      // A null result, or one equal to the input, counts as a failed parse. The text is then
      // retried as "yyyy-MM-dd HH:mm:ss", with every "T" turned into a space, so
      // "2016-08-17T16:53:00" can match.
      if (ss == null || ss.equals(s)) {
        ss = Helps.formatDatetime(s.replace("T", " "), sdfIso);
      }
      job.setValue("age", ss);
    }
    
    // location
    final StringBuilder loc = new StringBuilder();
    s = Helps.getNodeValue(jobE, "city");
    if (s != null) {
      loc.append(s);
    }
    s = Helps.getNodeValue(jobE, "state");
    if (s != null) {
      // The state is skipped only when it equals everything collected so far. City "Lagos" with
      // state "Lagos" and country "NG" gives "Lagos, Nigeria".
      if (loc.length() == 0) {
        loc.append(s);
      } else if (!loc.toString().equals(s)) {
        loc.append(", ").append(s);
      }
    }
    s = Helps.getNodeValue(jobE, "postalcode");
    if (s != null) {
      if (loc.length() > 0) {
        loc.append(", ");
      }
      loc.append(s);
    }
    s = Helps.getNodeValue(jobE, "country");
    if (s != null) {
      if (loc.length() > 0) {
        loc.append(", ");
      }
      if ("NG".equals(s)) {
        s = "Nigeria";
      }
      loc.append(s);
    }
    
    // The location is set even when no part was found, as an empty string.
    job.setValue("location", loc.toString());
    
    // salary = 0
    s = Helps.getNodeValue(jobE, "salary");
    // A salary of "0" is treated as not given.
    if (s != null && !"0".equals(s)) {
      job.setValue("salary", s);
    }
    
    // employment
    setAttributeFromNodeValue(job, jobE, "employment", "jobtype");
    
    // experience = +years
    s = Helps.getNodeValue(jobE, "experience");
    // "+ years" and "0+ years" carry no value and are skipped; "3+ years" is stored as "Experience
    // 3+ years".
    if (s != null && !"+ years".equals(s) && !"0+ years".equals(s)) {
      job.setValue("experience", "Experience " + s);
    }

    return job;
  }

  @Override
  public Job loadAdditive(final Job job) {
    // Maps data
    Maps.getInstance().enrichMapDataWithOneLoc(job);

    return job;
  }

  private static final Map<String, String> mapKeys = new HashMap<String, String>();
  static {
    mapKeys.put("query", "query");
    // location_id selects a category from the list below, and buildRequestUrl puts it into the
    // feed URL.
    mapKeys.put("location_id", "category"); // default location are categories
  }

  @Override
  public Map<String, String> getKeysMap() {
    return mapKeys ;
  }

  @Override
  protected void buildLocationMapAndList() {
    List<String> list = new ArrayList<String>();
    list.add("/     ");
    list.add("ict-jobs/Information Technology");
    list.add("financial-jobs/Banking, Finance, Accounting");
    list.add("consultant-jobs/Consultancy");
    list.add("graduate-jobs/Graduate, Trainings");
    list.add("sales-jobs/Sales, Marketing, Bus. Dev.");
    list.add("other-jobs/Other");
    list.add("manager-jobs/Executive, Management");
    list.add("engineers-jobs/Engineering, Technical");
    list.add("customer-care-jobs/Customer Service");
    list.add("legal-jobs/Law, Legal");
    list.add("human-resources-jobs/Human Resources, Recruitment");
    list.add("security-jobs/Security, Intelligence");
    list.add("administrative-jobs/Administration, Office");
    list.add("education-jobs/Teaching, Education Services");
    list.add("health-jobs/Health Care, Pharmaceuticals");
    list.add("media-jobs/Media, Art");
    list.add("ngo-jobs/NGO, Community Services");
    list.add("advertising-public-relations/Advertising, Public Relations");
    list.add("transportation-logistics-jobs/Transportation, Logistics, Supply");
    list.add("hospitality-tourism-jobs-in-nigeria/Hospitality, Tourism, Travels");
    list.add("safety-and-risk-management-jobs/Safety and Risk Management");
    list.add("quality-control-and-analyst-jobs/Quality Control and Analyst");
    list.add("procurement-jobs-in-nigeria/Procurement, Purchasing");
    list.add("agriculture-agro-allied/Agriculture, Agro Allied");

    // The array keeps the full "key/label" strings in list order, while mapLocation maps each key
    // to its label.
    sortedLocationsList = new String[list.size()];
    sortedLocationsList = list.toArray(sortedLocationsList);
    
    mapLocation.clear();
    String[] bb;
    for (final String b : list) {
      // Only bb[0] and bb[1] are used, so a label containing "/" would be cut at that slash.
      bb = b.split("/");
      mapLocation.put(bb[0], bb[1]);
    }
  }
  
}
