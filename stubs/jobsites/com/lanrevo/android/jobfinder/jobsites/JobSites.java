/*
 * Stand-in for the job sites, which cannot be reached here. A small HTTP server on 127.0.0.1 that
 * answers the search requests of Adzuna gb, Eluta.ca (RSS), College Recruiter (HTML, with a
 * JobPosting detail page), Careerjet, Free-Work, Landing.jobs, robota.ua, Reed and USAJobs, each in
 * the format its Source class reads, from the job list in jobs.json: filtered by the request's query
 * (title or description) and location, paged by its paging parameters.
 *
 * As a JUnit rule it starts on a free port and sets jobfinder.sites, so UrlContent sends
 * "https://host/path?query" to "http://127.0.0.1:PORT/host/path?query".
 */
package com.lanrevo.android.jobfinder.jobsites;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;

public class JobSites extends ExternalResource {
	private static final DateTimeFormatter RFC_822 = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy '00:00:00 GMT'", Locale.ENGLISH);
	private static final DateTimeFormatter DAY_FIRST = DateTimeFormatter.ofPattern("dd/MM/yyyy");

	private final List<JSONObject> jobs = new ArrayList<>();
	private HttpServer server;

	@Override
	protected void before() throws Exception {
		byte[] data = JobSites.class.getResourceAsStream("jobs.json").readAllBytes();
		JSONArray list = new JSONObject(new String(data, StandardCharsets.UTF_8)).getJSONArray("jobs");
		for (int i = 0; i < list.length(); i++) {
			jobs.add(list.getJSONObject(i));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::answer);
		server.start();
		System.setProperty("jobfinder.sites", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@Override
	protected void after() {
		System.clearProperty("jobfinder.sites");
		server.stop(0);
	}

	private void answer(HttpExchange exchange) {
		try (exchange) {
			Map<String, String> p = new HashMap<>();
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : (query == null ? "" : query).split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) p.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
			String path = exchange.getRequestURI().getPath();
			// like the site, USAJobs refuses a request without its key
			boolean refused = path.startsWith("/data.usajobs.gov/") && exchange.getRequestHeaders().getFirst("Authorization-Key") == null;
			String body = refused ? null : reply(path, p);
			byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(refused ? 401 : body == null ? 404 : 200, body == null ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The jobs whose title or description holds the query and whose location holds the location; an absent one matches all. */
	private List<JSONObject> find(String query, String location) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject job : jobs) {
			String text = (job.optString("title") + " " + job.optString("description")).toLowerCase(Locale.ROOT);
			if ((query == null || text.contains(query.toLowerCase(Locale.ROOT)))
					&& (location == null || job.optString("location").toLowerCase(Locale.ROOT).contains(location.toLowerCase(Locale.ROOT)))) {
				found.add(job);
			}
		}
		return found;
	}

	/** The size jobs from offset from on. */
	private static List<JSONObject> page(List<JSONObject> found, int from, int size) {
		return found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()));
	}

	private static int num(Map<String, String> p, String key, int none) {
		return p.containsKey(key) ? Integer.parseInt(p.get(key)) : none;
	}

	private String reply(String path, Map<String, String> p) throws Exception {
		String adzuna = "/api.adzuna.com/v1/api/jobs/gb/search/";
		if (path.startsWith(adzuna)) {
			List<JSONObject> found = find(p.get("what"), p.get("where"));
			int size = num(p, "results_per_page", 10);
			JSONArray items = new JSONArray();
			for (JSONObject j : page(found, (Integer.parseInt(path.substring(adzuna.length())) - 1) * size, size)) {
				// Every job gets the same fixed time of 09:00 UTC on its date, where Adzuna's own
				// results carry the time each ad was posted.
				items.put(new JSONObject().put("id", "" + j.getInt("id")).put("title", j.get("title"))
						.put("location", new JSONObject().put("display_name", j.get("location")))
						.put("latitude", j.get("lat")).put("longitude", j.get("lng"))
						.put("company", new JSONObject().put("display_name", j.get("company")))
						.put("description", j.get("description")).put("redirect_url", j.get("url"))
						.put("contract_type", j.get("employment")).put("created", j.get("date") + "T09:00:00Z")
						.put("salary_min", j.get("salaryMin")).put("salary_max", j.get("salaryMax")));
			}
			return new JSONObject().put("count", found.size()).put("results", items).toString();
		}
		switch (path) {
			case "/www.eluta.ca/opensearch": {
				List<JSONObject> found = find(p.get("q"), p.get("l"));
				StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><rss xmlns:opensearch=\"http://a9.com/-/spec/opensearch/1.1/\"><channel><opensearch:totalResults>")
						.append(found.size()).append("</opensearch:totalResults>");
				for (JSONObject j : page(found, (num(p, "pg", 1) - 1) * 10, 10)) {
					sb.append("<item><guid>").append(j.getInt("id")).append("</guid><title>").append(j.get("title"))
							.append("</title><link>").append(j.get("url")).append("</link><employer>").append(j.get("company"))
							.append("</employer><location>").append(j.get("location")).append("</location><pubDate>")
							.append(LocalDate.parse(j.getString("date")).format(RFC_822)).append("</pubDate><description>")
							.append(j.get("description")).append("</description></item>");
				}
				return sb.append("</channel></rss>").toString();
			}
			case "/www.collegerecruiter.com/job-search": {
				List<JSONObject> found = find(p.get("keyword"), p.get("location"));
				StringBuilder sb = new StringBuilder("<html><body><p>Jobs 1 - <span class=\"results-high\">")
						.append(found.size()).append("</span></p><div class=\"results-list\">");
				for (JSONObject j : page(found, (num(p, "page", 1) - 1) * 10, 10)) {
					sb.append("<button data-job-url=\"https://www.collegerecruiter.com/job/").append(j.getInt("id"))
							.append("\"><span class=\"title\">").append(j.get("title")).append("</span><span class=\"company\">")
							.append(j.get("company")).append("</span><span class=\"location\">").append(j.get("location"))
							.append("</span><span>Posted<!-- -->").append(j.get("date")).append("</span><span class=\"summary\">")
							.append(j.get("description")).append("</span></button>");
				}
				return sb.append("</div><div class=\"btn-group\"></div></body></html>").toString();
			}
			case "/public.api.careerjet.net/search": {
				List<JSONObject> found = find(p.get("keywords"), p.get("location"));
				int size = num(p, "pagesize", 20);
				JSONArray items = new JSONArray();
				for (JSONObject j : page(found, (num(p, "page", 1) - 1) * size, size)) {
					// The site field is one fixed host for every job, whereas Careerjet names the
					// site that each listing came from.
					items.put(new JSONObject().put("title", j.get("title")).put("company", j.get("company"))
							.put("locations", j.get("location")).put("url", j.get("url")).put("site", "jobs.example.com")
							.put("salary", salary(j)).put("description", j.get("description"))
							.put("date", LocalDate.parse(j.getString("date")).format(RFC_822)));
				}
				return new JSONObject().put("type", "JOBS").put("hits", found.size()).put("jobs", items).toString();
			}
			case "/www.free-work.com/api/job_postings": {
				List<JSONObject> found = find(p.get("searchKeywords"), null);
				int size = num(p, "itemsPerPage", 30);
				JSONArray items = new JSONArray();
				for (JSONObject j : page(found, (num(p, "page", 1) - 1) * size, size)) {
					items.put(new JSONObject().put("id", j.get("id")).put("title", j.get("title")).put("slug", "job-" + j.get("id"))
							.put("job", new JSONObject().put("slug", "developer"))
							.put("company", new JSONObject().put("name", j.get("company")))
							.put("location", new JSONObject().put("label", j.get("location")).put("latitude", j.get("lat")).put("longitude", j.get("lng")))
							.put("description", j.get("description")).put("contracts", new JSONArray().put(j.get("employment")))
							.put("currency", j.get("currency")).put("minAnnualSalary", j.get("salaryMin"))
							.put("maxAnnualSalary", j.get("salaryMax")).put("publishedAt", j.get("date") + "T09:00:00+01:00"));
				}
				return new JSONObject().put("hydra:totalItems", found.size()).put("hydra:member", items).toString();
			}
			case "/landing.jobs/jobs/search.json": {
				List<JSONObject> found = find(p.get("q"), null);
				JSONArray items = new JSONArray();
				for (JSONObject j : page(found, (num(p, "page", 1) - 1) * 50, 50)) {
					// Every offer is marked as not remote, whereas Landing.jobs sets this flag per
					// offer.
					items.put(new JSONObject().put("id", j.get("id")).put("title", j.get("title"))
							.put("company_name", j.get("company")).put("location", j.get("location")).put("url", j.get("url"))
							.put("salary", salary(j)).put("remote", false).put("published_at", j.get("date") + "T09:00:00.000Z"));
				}
				return new JSONObject().put("criteria", found.size() + " jobs found").put("offers", items).toString();
			}
			case "/api.robota.ua/vacancy/search": {
				List<JSONObject> found = find(p.get("keyWords"), null);
				int size = num(p, "count", 20);
				JSONArray items = new JSONArray();
				for (JSONObject j : page(found, num(p, "page", 0) * size, size)) {
					items.put(new JSONObject().put("id", j.get("id")).put("notebookId", 1000 + j.getInt("id"))
							.put("name", j.get("title")).put("companyName", j.get("company")).put("cityName", j.get("location"))
							.put("shortDescription", j.get("description")).put("salaryFrom", j.get("salaryMin"))
							.put("salaryTo", j.get("salaryMax")).put("date", j.get("date") + "T09:00:00"));
				}
				return new JSONObject().put("total", found.size()).put("documents", items).toString();
			}
			case "/www.reed.co.uk/api/1.0/search": {
				List<JSONObject> found = find(p.get("keywords"), p.get("locationName"));
				JSONArray items = new JSONArray();
				for (JSONObject j : page(found, num(p, "resultsToSkip", 0), num(p, "resultsToTake", 100))) {
					items.put(new JSONObject().put("jobId", j.get("id")).put("jobTitle", j.get("title"))
							.put("employerName", j.get("company")).put("locationName", j.get("location")).put("jobUrl", j.get("url"))
							.put("jobDescription", j.get("description")).put("minimumSalary", j.get("salaryMin"))
							.put("maximumSalary", j.get("salaryMax")).put("currency", j.get("currency"))
							.put("date", LocalDate.parse(j.getString("date")).format(DAY_FIRST)));
				}
				return new JSONObject().put("totalResults", found.size()).put("results", items).toString();
			}
			case "/data.usajobs.gov/api/search": {
				List<JSONObject> found = find(p.get("query"), null);
				int size = num(p, "ResultsPerPage", 25);
				JSONArray items = new JSONArray();
				for (JSONObject j : page(found, (num(p, "page", 1) - 1) * size, size)) {
					items.put(new JSONObject().put("MatchedObjectId", "" + j.getInt("id")).put("MatchedObjectDescriptor", new JSONObject()
							.put("PositionTitle", j.get("title")).put("OrganizationName", j.get("company"))
							.put("PositionLocation", new JSONArray().put(new JSONObject().put("LocationName", j.get("location"))
									.put("Latitude", j.get("lat")).put("Longitude", j.get("lng"))))
							.put("PublicationStartDate", j.get("date") + "T00:00:00.0000")
							.put("PositionFormattedDescription", new JSONArray().put(new JSONObject().put("Content", j.get("description"))))
							.put("QualificationSummary", j.get("description")).put("PositionURI", j.get("url"))
							.put("PositionRemuneration", new JSONArray().put(new JSONObject().put("MinimumRange", "" + j.get("salaryMin"))
									.put("MaximumRange", "" + j.get("salaryMax")).put("RateIntervalCode", "Per Year")))));
				}
				return new JSONObject().put("SearchResult", new JSONObject().put("SearchResultCountAll", found.size())
						.put("SearchResultItems", items)).toString();
			}
		}
		// College Recruiter's job page, whose details are a schema.org JobPosting
		for (JSONObject j : jobs) {
			// The page holds nothing but the JobPosting script and an empty body, whereas the
			// site's real job page also shows the posting itself.
			if (path.equals("/www.collegerecruiter.com/job/" + j.getInt("id"))) {
				JSONObject posting = new JSONObject().put("@context", "https://schema.org").put("@type", "JobPosting")
						.put("title", j.get("title")).put("description", j.get("description")).put("datePosted", j.get("date"))
						.put("employmentType", j.get("employment")).put("url", j.get("url"))
						.put("hiringOrganization", new JSONObject().put("@type", "Organization").put("name", j.get("company")))
						.put("jobLocation", new JSONObject().put("@type", "Place")
								.put("address", new JSONObject().put("addressLocality", j.get("location")))
								.put("geo", new JSONObject().put("latitude", j.get("lat")).put("longitude", j.get("lng"))));
				return "<html><head><script type=\"application/ld+json\">" + posting + "</script></head><body></body></html>";
			}
		}
		return null;
	}

	private static String salary(JSONObject j) throws Exception {
		return j.get("salaryMin") + "-" + j.get("salaryMax") + " " + j.get("currency");
	}
}
