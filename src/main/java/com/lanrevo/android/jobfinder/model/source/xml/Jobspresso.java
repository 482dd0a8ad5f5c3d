/*
 * Reads a remote-jobs RSS feed and maps each item to a Job. The base class fetches and parses the
 * feed. readResponse then trims the parsed list to the requested page, and addDataToJob fills
 * title, link, date, descriptions, id, job type, location and company from each item's child
 * elements. buildLocationMapAndList offers a fixed list of job categories where other sources list
 * locations; testLocation "developer" is one of its keys. loadAdditive only adds map data, because
 * the feed already carries the full text.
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

public class Jobspresso extends SourceXML {

  /**
   * The pattern has no zone field. The feed date in the example below ends in " GMT", which this
   * pattern does not cover.
   */
  private static final SimpleDateFormat sdf = new SimpleDateFormat(
      "EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
  
  /**
   * Contructor.
   */
  public Jobspresso() {
    urlSearch = "https://jobspresso.co/?feed=job_feed";
    logoid = R.drawable.logo_jobspresso;
    flagid = R.drawable.empty;
    name = "Jobspresso";
    homeCountry = "us;ca;au;nz;gb;in";
    zoom = 8;
    priority = 3;
    origPageResults = 1000;
    host = "https://jobspresso.co"; 
    testQuery = "Java";
    keyTotal = null;
    keyItems = "item";
    testLocation = "developer";
    searchFragmentLayouts = searchFragmentSpinnerLayouts;
    detailsFragmentNames = detailsOverviewFragmentNames;
  }

  @Override
  public Response readResponse(final Map<String, String> request) {
    Response response = super.readResponse(request);
    if (response == null) {
      return null;
    }
    // filter only the data we need based on position and showPageResults
    response = response.filter(getStart(request.get("position")), showPageResults);
    
    return response;
  }
  
  @Override
  protected Job addDataToJob(final Job job, final Element item) {
    // title
    final String title = Helps.getNodeValue(item, "title");
    // Without a title the job is returned empty instead of null, and no other field is read.
    if (title == null || title.isEmpty()) {
      return job;
    }
    job.setValue("title", title.trim());

    setAttributeFromNodeValue(job, item, "original_url", "link");

    // date
    // <pubDate>Sun, 29 Jan 2017 16:31:15 GMT</pubDate>
    String s = Helps.getNodeValue(item, "pubDate");
    if (s != null) {
      s = Helps.formatDatetime(s, sdf);
      job.setValue("age", s);
    }

    // <description>
    // <![CDATA[<p><b>Location:</b> B/Fol/Sant/Lloret | <b>Job Type:
    // </b>Remote</p>
    // <p>An ever-changing collective of developers that power some of the
    // worlds best web apps. Lorem ipsum dolor sit amet, consectetur
    // adipiscing elit.</p>]]&gt;... </description>
    s = Helps.getNodeValue(item, "description");
    if (s != null) {
      // overview gets the description with HTML entities stripped, while html_desc keeps the raw
      // markup.
      job.setValue("overview", Helps.stripHtmlEntities(s));
      job.setValue("html_desc", s);
    }
    
    // html description
    s = Helps.getNodeValue(item, "content:encoded");
    // content:encoded replaces the html_desc just set from description, so the description only
    // stays in overview.
    job.setValue("html_desc", s);

    setAttributeFromNodeValue(job, item, "jobkey", "post-id");
    setAttributeFromNodeValue(job, item, "employment",  "job_listing:job_type");
    setAttributeFromNodeValue(job, item, "location", "job_listing:location");
    setAttributeFromNodeValue(job, item, "company", "job_listing:company");
      
    return job;
  }

  @Override
  public Job loadAdditive(final Job job) {
    // Maps data
    Maps.getInstance().enrichMapDataWithOneLoc(job);

    return job;
  }

  /**
   * Static and returned as-is by getKeysMap, so every instance shares this one map.
   */
  private static final Map<String, String> mapKeys = new HashMap<String, String>();
  static {
    mapKeys.put("query", "search_keywords");
    mapKeys.put("location_id", "job_types");
    mapKeys.put("employment", "job_categories");
    mapKeys.put("fulltime", "full-time");
    mapKeys.put("parttime", "part-time");
    mapKeys.put("internship", "internship");
    mapKeys.put("contract", "contract");
    mapKeys.put("freelance", "freelance,contract");
  }

  @Override
  public Map<String, String> getKeysMap() {
    return mapKeys ;
  }

  @Override
  protected void buildLocationMapAndList() {
    List<String> list = new ArrayList<String>();
    list.add("/     ");
    list.add("designer/Design");
    list.add("developer/Development");
    list.add("devops/DevOps");
    list.add("marketing/Marketing");
    list.add("project-mgmt/Project Management");
    list.add("sales/Sales");
    list.add("support/Support");
    list.add("various/Various");
    list.add("writing/Writing");

    // The array keeps the full "key/label" strings in list order.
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
