/*
 * Builds one Monster source per country and reads each country's RSS search feed itself, without
 * using the base parser. The static block registers the sources: all of them, or only the US one
 * when isONLY_USA() is true. Each public constructor applies the shared defaults first, then
 * derives feed URL, name and host from the country code and domain. readResponse downloads and
 * parses the feed, addDataToJob extracts an id, title, date, link, location and text per item, and
 * the result is cut to the requested page. loadAdditive uses the id to fetch the job page, reads
 * fields from an embedded script object and then from HTML markers, and sets an apply link.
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
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Monster extends SourceXML {

  private static final List<Source> listMonsterSources = new ArrayList<Source>();
  static {
    // The US source is added after the if, so it is present in both cases and always comes last.
    if (!isONLY_USA()) {
      listMonsterSources.add(new Monster(R.drawable.flag_gb, "uk", "www.monster.co.uk", "London", null));
      listMonsterSources.add(new Monster(R.drawable.flag_at, "at", "www.monster.at", "Wien", null));
      listMonsterSources.add(new Monster(R.drawable.flag_be, "be", "www.monster.be", "Brussel", null));
      listMonsterSources.add(new Monster(R.drawable.flag_fr, "fr", "www.monster.fr", "Paris", null));
      listMonsterSources.add(new Monster(R.drawable.flag_de, "de", "www.monster.de", "Berlin", null));
      listMonsterSources.add(new Monster(R.drawable.flag_ie, "ie", "www.monster.ie", "Dublin", null));
      listMonsterSources.add(new Monster(R.drawable.flag_it, "it", "www.monster.it", "Napoli", null));
      listMonsterSources.add(new Monster(R.drawable.flag_lu, "lu", "www.monster.lu", "Luxembourg", null));
      listMonsterSources.add(new Monster(R.drawable.flag_nl, "nl", "www.monsterboard.nl", "Amsterdam", null));
      listMonsterSources.add(new Monster(R.drawable.flag_se, "se", "www.monster.se", "Stockholm", null));
      listMonsterSources.add(new Monster(R.drawable.flag_es, "es", "www.monster.es", "Madrid", null));
      listMonsterSources.add(new Monster(R.drawable.flag_ch, "ch", "www.monster.ch", "Bern", null));
      listMonsterSources.add(new Monster(R.drawable.flag_ca, "ca", "www.monster.ca", "Toronto", null));
    }
    listMonsterSources.add(new Monster(R.drawable.flag_us, "us", "www.monster.com", "Washington", null));
  }

  /**
   * Returns the shared static list itself, not a copy.
   */
  public static List<Source> getSourceList() {
    return listMonsterSources;
  }
  
  /**
   * Contructor.
   */
  protected Monster() {
    logoid = R.drawable.logo_monster;
    group = "Monster";
    zoom = 10;
    priority = 3;
    origPageResults = 1000;
    hasSalary = false;
  }

  public Monster(int flagid, String homeCountry, String url, String testLocation, String urlHomepage) {
    // this() must run first because urlSearch reads origPageResults, which is set there, so pp is
    // 1000.
    this();
    this.urlSearch = "http://rss.jobsearch.monster.com/rssquery.ashx?cy=" + homeCountry + "&baseurl=" + url + "&pp=" + origPageResults;
    this.urlDetails = "http://jobview.monster.com/v2/job/View?jobId=JJJ";
    this.flagid = flagid;
    this.homeCountry = homeCountry;
    this.name = "Monster " + homeCountry;
    this.host = "https://" + url;
    this.testLocation = testLocation;
    this.urlHomepage = urlHomepage;
  }

  @Override
  public Response readResponse(final Map<String, String> request) {
    // The charset is fixed at UTF-8 for both building the URL and reading the content.
    final String requestUrl = buildRequestUrl(request, "UTF-8");
    // read content of request
    final Response response = new Response(0);
    String content = UrlContent.getInstance().readContent(requestUrl, "UTF-8");
    if (content == null || content.isEmpty()) {
      return null;
    }
    // drop a stray leading char before the XML
    if (!content.startsWith("<")) {
      // Exactly one character is dropped, so content with more than one leading non-XML character
      // still reaches the parser with that extra text.
      content = content.substring(1);
    }

    final Element docEle = UrlContent.getInstance().getRootElementFromXml(content.trim());
    if (docEle != null) {
      // get list of items
      final NodeList jobLst = docEle.getElementsByTagName("item");			  
      final int numItems = jobLst.getLength();
      for (int i = 0; i < numItems; i++) {				  
        final Element itemE = (Element) jobLst.item(i);			  
        final Job job = new Job();
        response.addItem(addDataToJob(job, itemE));
      }
    } else {
      // If the XML can't be parsed, the method returns null rather than an empty Response.
      return null; // on connection error we do not want any result
    }

    // The total counts all parsed items before the page filter, so it reflects the whole feed and
    // not just one page.
    response.setTotalItems(response.getItemlist().size());
    
    // filter only the data we need based on position and showPageResults
    return response.filter(getStart(request.get("position")), showPageResults);
  }

  @Override
  protected Job addDataToJob(final Job job, final Element jobE) {

    // <guid
    // isPermaLink="true">http://jobview.monster.com/Java-Senior-Software-Engineer-Job-Great-Falls-MT-US-11506487.aspx?mescoDid=0104519000004330455&screenName=Jobs_RSS</guid>
    setAttributeFromNodeValue(job, jobE, "jobkey", "guid");
    // The guid is the job's page; the job id is the number before ".aspx", e.g. 11506487.
    String guid = job.getValue("jobkey");
    // A guid without ".aspx" is kept whole as the jobkey.
    if (guid != null && guid.contains(".aspx")) {
      guid = guid.substring(0, guid.indexOf(".aspx"));
      job.setValue("jobkey", guid.substring(guid.lastIndexOf('-') + 1));
    }
    // <title>Java Senior Software Engineer</title>
    setAttributeFromNodeValue(job, jobE, "title");

    // date
    // <pubDate>Mon, 15 Dec 2014 17:18:36 GMT</pubDate>
    String pubDate = Helps.getNodeValue(jobE, "pubDate");
    // The length check keeps substring(5, 16) in range. "Mon, 15 Dec 2014 17:18:36 GMT" yields "15
    // Dec 2014", with the weekday and time removed.
    if(pubDate != null && pubDate.length()>16) {
      job.setValue("age", pubDate.substring(5, 16));
    }

    // link
    // <link>http://jobview.monster.com/Java-Senior-Software-Engineer-Job-Great-Falls-MT-US-11506487.aspx?mescoDid=0104519000004330455&screenName=Jobs_RSS</link>
    setAttributeFromNodeValue(job, jobE, "original_url", "link");
    
    /*description
<description>Anyone - USA-NJ-Ramsey
<![CDATA[*Any..
<br/>
Support/Maintenance... 
</description>

description
<description>Anyone - USA-CA-Costa Mesa
<![CDATA[*Experts in new media, 360 marketing, 
</description>
     */
    final String desc = Helps.getNodeValue(jobE, "description");
    if (desc != null) {
      // Text before the first comma is treated as a location candidate. If there is no comma, or
      // it is the first character, neither location nor description is set.
      int pos = desc.indexOf(",");
      if(pos > 0) {
        String s = desc.substring(0, pos).replace("*", "").trim(); // get location
        pos++; // skip comma
        // Only a text like "US-CA-Costa Mesa", with "-" at index 2, is taken as a location; it
        // becomes "CA-Costa Mesa, US". Otherwise the text before the comma is discarded.
        if(s.length() > 4 && s.charAt(2) == '-') {
          // add COUNTRY to location
          job.setValue("location", s.substring(3) + ", " + s.substring(0, 2));
          // Maps data
          Maps.getInstance().enrichMapDataWithOneLoc(job, homeCountry.toUpperCase(Locale.ENGLISH));
        }
        // The text after the comma fills overview and html_desc whether or not a location was
        // matched.
        job.setValue("overview", desc.substring(pos).trim());
        job.setValue("html_desc", desc.substring(pos).trim());
      }
    }
    
    return job;
  }

  @Override
  public Job loadAdditive(final Job job) {
    String jobkeyId = job.getValue("jobkey");  
    if (jobkeyId != null) {
      // urlDetails holds the JJJ placeholder, replaced here by the numeric id taken from the guid.
      String detailsUrl = urlDetails.replace("JJJ", jobkeyId );
      if (!detailsUrl.isEmpty()) {
        String content = UrlContent.getInstance().readContent(detailsUrl);
        if (content == null) {
          // A failed page read returns the job before the apply link is set.
          return job;
        }
        // parse JS data
        String s = Helps.getSubstring(content, "m.ATM.properties", "};");
        if (s != null) {
          // The text between the markers lacks the closing brace, so it is added back. "= " is
          // removed before "=" so the space goes too, leaving an object literal for JSONObject.
          // Every other "=" in the text is removed as well.
          s += "}";
          s = s.replace("= ", "");
          s = s.replace("=", "");
          try {
            JSONObject obj = new JSONObject(s);
            setAttribute(job, obj, "title", "eVar25");
            setAttribute(job, obj, "company", "eVar26");
            setAttribute(job, obj, "location", "eVar31");
            setAttribute(job, obj, "experience", "prop25");
            setAttribute(job, obj, "education", "eVar23");
            setAttribute(job, obj, "salary", "eVar32");
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
        // These HTML markers are only used for fields the script object left null.
        if (job.getValue("title") == null) {
          job.setValue("title", Helps.getSubstring(content, "<h2>", "</h2>"));
        }
        if (job.getValue("company") == null) {
          job.setValue("company", Helps.getSubstring(content, "<meta itemprop=\"hiringOrganization\" content=\"", "\""));
        }
        if (job.getValue("location") == null) {
          job.setValue("location", Helps.getSubstring(content, "<h3>", "</h3>"));
        }
        // age is always overwritten from the page's datePosted, even with null, replacing the date
        // taken from the feed.
        job.setValue("age", Helps.getSubstring(content, "<meta itemprop=\"datePosted\" content=\"", "\""));
        // <div class="company-logo">
        s = Helps.getSubstring(content, "<div class=\"company-logo", "</div>");
        if (s != null) {
          // The logo URL is taken from src="..." first, then from a CSS url('...'). A
          // protocol-relative "//host/x.png" gets "https:" in front.
          String s2 = Helps.getSubstring(s, "src=\"", "\"");
          if(s2 == null) {
            s2 = Helps.getSubstring(s, "url('", "'");
          }
          if(s2 != null) {
            s = s2;
          }
          if(s != null && s.startsWith("//")) {
            s = "https:" + s;
          }
          job.setValue("image", s);
        } 
      }
      final String location = job.getValue("location");
      if (location != null && !location.isEmpty()) {
        // Maps data
        Maps.getInstance().enrichMapDataWithOneLoc(job, homeCountry.toUpperCase(Locale.ENGLISH));
      }
      // The apply link is built from the jobkey alone, so it is set even when the page yields no
      // other data.
      job.setValue("apply", "https://job-openings.monster.com/v2/job/apply?jobId=" + jobkeyId);
    }

    return job;
  }
  
  private static final Map<String, String> mapKeys = new HashMap<String, String>();
  static {
    mapKeys.put("query", "q");
    mapKeys.put("location", "where");
    mapKeys.put("radius", "rad");
    mapKeys.put("orderby", "sort");
    mapKeys.put("date", "dt.rv.di");
    mapKeys.put("relevance", "rv.dt.di");
  }
  @Override
  public Map<String, String> getKeysMap() {
    return mapKeys ;
  }

  /**
   * Keeps only the text after the last "_". "abc_Paris" becomes "Paris", and a value with no "_"
   * is kept whole because lastIndexOf returns -1.
   */
  private static void setAttribute(final Job job, final JSONObject obj, final String target, final String src) {
    String s = obj.optString(src);
    if (s != null) {
      s = s.substring(s.lastIndexOf("_") + 1);
      job.setValue(target, s);
    }
  }
  
}
