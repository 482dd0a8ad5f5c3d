/*
 * Searches a French job feed and turns its items into Job records. buildRequestUrl puts the
 * encoded query, or "job" when none is given, into the search URL and may add a location segment.
 * readResponse forces ISO-8859-1 before the base class fetches and parses the feed, then trims the
 * result to the requested page. addDataToJob takes link and title from each item, and company and
 * location from labelled fragments inside the description. loadAdditive later fetches the job's
 * own page for a longer description, an apply link, the contract type and sector tags, then adds
 * map data.
 */
package com.lanrevo.android.jobfinder.model.source.xml;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.helps.UrlContent;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class JobooloFrOld extends SourceXML {

  /**
   * Contructor.
   */
  public JobooloFrOld() {
    urlSearch = "http://joboolo.com/xml_offre-emploi/[QQQ]/";
    logoid = R.drawable.logo_joboolo_fr;
    flagid = R.drawable.flag_fr;
    name = "Joboolo FR";
    homeCountry = "fr";
    zoom = 9;
    priority = 4;
    origPageResults = 50;
    host = "http://joboolo.com/";
    keyItems = "item";
    testQuery = "Java Eclipse";
    testLocation = "Paris";
  }
  
  @Override
  protected String buildRequestUrl(final Map<String, String> req, final String charSet) {
    String query = req.get("query");
    // A missing or empty query falls back to "job", so the [QQQ] placeholder is never left empty.
    if (query == null || query.isEmpty()) {
      query = "job";
    }
    // Any "+" in the encoded text becomes "%20" because the query is a path segment, not a form
    // field; if encoding "Java Eclipse" yields "Java+Eclipse", the URL ends in
    // ".../xml_offre-emploi/Java%20Eclipse/".
    final StringBuilder url = new StringBuilder(
        urlSearch.replace("[QQQ]", Helps.getEncodedString(query, charSet).replace("+", "%20")));
    
    String location = req.get("location");
    // The location adds a second path segment after the query segment, so "Paris" gives
    // ".../Java%20Eclipse/job/Paris/".
    if (location != null && !location.isEmpty()) {
      url.append("job/").append(Helps.getEncodedString(location, charSet).replace("+", "%20")).append("/");
    }

    return url.toString();
  }

  @Override
  public Response readResponse(final Map<String, String> request) {
    // This writes into the caller's map before delegating, so the request the base class reads
    // already names the feed's charset.
    request.put("charset", "ISO-8859-1");
    Response response = super.readResponse(request);
    if (response == null) {
      return null;
    }
    // filter only the data we need based on position and showPageResults
    response = response.filter(getStart(request.get("position")), showPageResults);
    
    return response;
  }
  
  @Override
  protected Job addDataToJob(final Job job, final Element jobE) {
    // <link>http://www.joboolo.com/job-health-informatics-consultant-11198968.htm</link>
    String s = Helps.getNodeValue(jobE, "link");
    // Items without a link are returned with no fields set.
    if (s != null) {
      job.setValue("original_url", s);
      // <title>Health & Informatics Consultant</title>
      setAttributeFromNodeValue(job, jobE, "title");
      // <description>
      // <![CDATA[ <strong>Entreprise:</strong> Technip<br />
      // <strong>Localisation:</strong> Nanterre<br />
      // <strong>Description:</strong> ]]>&lt;p&gt;Exp&amp;eacute;rience Minimum de 15 ans
      // &lt;/p&gt;
      // </description>
      s = Helps.getNodeValue(jobE, "description");
      // Each piece holds one labelled field. For "<strong>Entreprise:</strong> Technip<br />", the
      // key is "Entreprise:" and the value is " Technip", which is trimmed and stored as company.
      for (String string : s.split("br />")) {
        final String key = Helps.getSubstring(string, "<strong>", "</strong>");
        final String value = Helps.getSubstring(string, "</strong>", "<");
        // Pieces lacking a <strong> label or a closing "<" after it are skipped.
        if (key == null || value == null) {
          continue;
        }
        final String label = key.trim();
        final String val = value.trim();
        if ("Entreprise:".equals(label)) {
          job.setValue("company", val);
        } else if ("Localisation:".equals(label)) {
          job.setValue("location", val);
        } else {
          job.setValue("overview", val);
          // full description may be replaced later in loadAdditive
          job.setValue("html_desc", val);
        }
      }
    }
    return job;
  }

  private static final Map<String, String> mapKeys = new HashMap<String, String>();
  static {
    mapKeys.put("query", "query");
    mapKeys.put("location", "location");
  }

  @Override
  public Map<String, String> getKeysMap() {
    return mapKeys ;
  }

  @Override
  public Job loadAdditive(final Job job) {
    String urld = job.getValue("original_url");
    if (urld != null) {
      // read details content
      String detailsContent = UrlContent.getInstance().readContent(urld, "Windows-1252");

      // parse details data // html_desc - description 
      String s = Helps.getSubstring(detailsContent, "</h2><br/></div>", "</div>");
      // The page block replaces the feed text only when it is longer than 100 characters, so a
      // short or empty match keeps the description from the feed.
      if(s != null && s.length() > 100) {
        job.setValue("html_desc", s);
      }

      // apply link
      s = Helps.getSubstring(detailsContent, "addthis_button\" href=\"", "\"");
      if(s != null && !s.isEmpty()) {
        // host already ends in "/", so a leading slash is dropped first; "/apply/1" becomes host +
        // "apply/1" with no double slash, while absolute links are kept as they are.
        if (s.startsWith("/")) {
          s = s.substring(1);
        }
        job.setValue("apply", !s.startsWith("http") ? (host + s) : s);
      }

      // employment type
      // Type de contrat : <strong>Not defined</strong><
      s = Helps.getSubstring(detailsContent, "Contrat : <strong>", "<");
      // employment is set even when the marker is missing, leaving it null.
      job.setValue("employment", s);

      // <strong>Secteur :</strong> &nbsp;<strong>High Tech / Electronique</strong>
      s = Helps.getSubstring(detailsContent, "Secteur : <strong>", "<");
      if(s != null) {
        // The sector is wrapped in brackets, for example "[High Tech / Electronique]".
        job.setValue("tags", "[" + s + "]");
      }

    }
    
    // Maps data
    Maps.getInstance().enrichMapDataWithOneLoc(job, "FR");

    return job;
  }
  
}
