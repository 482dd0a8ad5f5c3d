/*
 * Searches The Muse public jobs JSON API, where the location spinner offers job categories rather
 * than places. buildLocationMapAndList fills the spinner list and mapLocation, and mapKeys maps
 * location_id to the category parameter and age to date-posted. buildRequestUrl converts day
 * counts into the API's preset windows and adds the page number. readResponse relies on
 * SourceJSON, configured through keyTotal and keyItems, then trims to the shown page; addDataToJob
 * maps one result object onto a Job, and loadAdditive adds map data from the collected loc
 * entries.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.JsonHelp;
import com.lanrevo.android.jobfinder.model.helps.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TheMuse extends SourceJSON {

    private static final Map<String, String> mapKeys = new HashMap<>();
    /**
     * Rounds a day count up to a preset window: 1, 3 and 7 all become last_7d, and 15 becomes
     * last_14d.
     */
    private static final Map<String, String> mapAge;

    static {
        mapKeys.put("location_id", "category");
        mapKeys.put("age", "date-posted");

        // age in days mapped to the predefined date-posted values
        // @formatter:off
        mapAge = new HashMap<>();
		mapAge.put("1", 	"last_7d");
		mapAge.put("3", 	"last_7d");
		mapAge.put("7", 	"last_7d");
		mapAge.put("15", 	"last_14d");
        // @formatter:on
    }

    /**
     * A single instance with no country flag; each request returns 20 results, while 5 are shown
     * per page.
     */
    public TheMuse() {
        logoid = R.drawable.logo_themuse;
        flagid = R.drawable.empty;
        name = "The Muse";
        zoom = 10;
        priority = 1;
        origPageResults = 20;
        showPageResults = 5;
        urlSearch = "https://www.themuse.com/api/public/jobs";
        host = "https://www.themuse.com";
        testLocation = "Washington";
        keyTotal = "total";
        keyItems = "results";
        // Switches the search form to the spinner layouts, whose entries come from
        // buildLocationMapAndList.
        searchFragmentLayouts = searchFragmentSpinnerLayouts;
    }

    @Override
    protected String buildRequestUrl(Map<String, String> params, String encoding) {
        String age = params.get("age");
        if (age != null && !age.isEmpty()) {
            // A value that is not in mapAge, such as "30", makes get return null, and that null is
            // stored back into params as the age.
            params.put("age", mapAge.get(age));
        }

        StringBuilder sb = new StringBuilder(super.buildRequestUrl(params, encoding));
        String strPos = params.get("position");
        // Unlike SuperJob, the value from getOrigPage is used unchanged, with no subtraction.
        int start = getOrigPage(strPos);
        sb.append("&page=").append(start);
        return sb.toString();
    }


    @Override
    public Response readResponse(Map<String, String> params) {
        // A null from the parent passes through; otherwise the offset from getStart and
        // showPageResults go to Response.filter.
        Response response = super.readResponse(params);
        if (response == null) {return null;}
        int start = getStart(params.get("position"));
        return response.filter(start, showPageResults);
    }

    @Override
    protected Job addDataToJob(Job job, JSONObject item) throws JSONException {
        setAttribute(job, item, "jobkey", "id");
        setAttribute(job, item, "title", "name");
        setAttribute(job, item, "company", "company.name");

        // company logo
        String company_id = JsonHelp.getAttribute(item, "company.id");
        if (!company_id.isEmpty()) {
            String url = "https://assets.themuse.com/uploaded/companies/" + company_id + "/small_logo.png";
            job.setValue("thumbnail", url);
            job.setValue("image", url);
        }

        // contents is HTML, kept raw as html_desc and with its tags stripped as overview.
        String contents = item.optString("contents");
        job.setValue("html_desc", contents);
        job.setValue("overview", Helps.stripAllHtml(contents));

        JSONArray locations = item.optJSONArray("locations");
        if (locations != null) {
            StringBuilder sbLocation = new StringBuilder();
            int locnumber = 0;
            for (int i = 0; i < locations.length(); i++) {
                JSONObject objLoc = locations.optJSONObject(i);
                String city = new StringBuilder(objLoc.optString("name")).toString();
                // A city is skipped when its name already appears anywhere in the joined text, so
                // ["Boston, MA", "Remote", "Boston, MA"] gives location "Boston, MA, Remote" with
                // only loc1 and loc2. The loc numbers stay contiguous because locnumber grows only
                // for accepted cities.
                if (!city.isEmpty() && !sbLocation.toString().contains(city)) {
                    if (sbLocation.length() > 0) {sbLocation.append(", ");}
                    sbLocation.append(city);
                    locnumber++;
                    job.setValue("loc" + locnumber, city);
                }
            }
            job.setValue("location", sbLocation.toString());
        }

        // Level names are joined with ", " into a single experience string.
        JSONArray levels = item.optJSONArray("levels");
        if (levels != null) {
            StringBuilder sbExperience = new StringBuilder();
            for (int i = 0; i < levels.length(); i++) {
                JSONObject objLevel = levels.optJSONObject(i);
                if (sbExperience.length() > 0) {sbExperience.append(", ");}
                sbExperience.append(objLevel.optString("name"));
            }
            job.setValue("experience", sbExperience.toString());
        }

        JSONArray categories = item.optJSONArray("categories");
        if (categories != null) {
            StringBuilder sbCategory = new StringBuilder();
            for (int i = 0; i < categories.length(); i++) {
                JSONObject objCat = categories.optJSONObject(i);
                if (sbCategory.length() > 0) {sbCategory.append(", ");}
                // Each category becomes "[name] " with a trailing space, so Sales and Retail give
                // "[Sales] , [Retail] ".
                sbCategory.append("[").append(objCat.optString("name")).append("] ");
            }
            job.setValue("tags", sbCategory.toString());
        }

        String strDate = item.optString("publication_date");
        // Keeps only the first ten characters of publication_date; shorter strings are kept whole.
        if (strDate.length() > 10) {strDate = strDate.substring(0, 10);}
        job.setValue("age", strDate);

        setAttribute(job, item, "original_url", "refs.landing_page");
        return job;
    }

    @Override
    public Job loadAdditive(Job job) {
        // Unlike StepStone, no country code is passed to the map helper.
        Maps.getInstance().enrichMapDataWithLocList(job);
        return job;
    }

    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

    @Override
    protected void buildLocationMapAndList() {
        // job categories offered in the location spinner
        List<String> locListTmp = new ArrayList<>();

        // The first entry's leading slash matters when mapLocation is built below.
        locListTmp.add("/All Categories");
        locListTmp.add("Account Management");
        locListTmp.add("Accounting and Finance");
        locListTmp.add("Administration and Office");
        locListTmp.add("Advertising and Marketing");
        locListTmp.add("Animal Care");
        locListTmp.add("Arts");
        locListTmp.add("Business Operations");
        locListTmp.add("Cleaning and Facilities");
        locListTmp.add("Computer and IT");
        locListTmp.add("Construction");
        locListTmp.add("Customer Service");
        locListTmp.add("Data and Analytics");
        locListTmp.add("Design and UX");
        locListTmp.add("Education");
        locListTmp.add("Energy Generation and Mining");
        locListTmp.add("Entertainment and Travel Services");
        locListTmp.add("Farming and Outdoors");
        locListTmp.add("Food and Hospitality Services");
        locListTmp.add("Healthcare");
        locListTmp.add("Human Resources and Recruitment");
        locListTmp.add("Installation, Maintenance, and Repairs");
        locListTmp.add("Legal Services");
        locListTmp.add("Management");
        locListTmp.add("Manufacturing and Warehouse");
        locListTmp.add("Media, PR, and Communications");
        locListTmp.add("Personal Care and Services");
        locListTmp.add("Product Management");
        locListTmp.add("Project Management");
        locListTmp.add("Protective Services");
        locListTmp.add("Real Estate");
        locListTmp.add("Retail");
        locListTmp.add("Sales");
        locListTmp.add("Science and Engineering");
        locListTmp.add("Social Services");
        locListTmp.add("Software Engineering");
        locListTmp.add("Sports, Fitness, and Recreation");
        locListTmp.add("Transportation and Logistics");
        locListTmp.add("Writing and Editing");

        // The spinner entries keep this list order, including the leading slash on the first one.
        sortedLocationsList = locListTmp.toArray(new String[locListTmp.size()]);

        // Clearing first makes a repeated call rebuild the map rather than add to it. "/All
        // Categories" splits into an empty first part, so its key and value are both empty; every
        // other entry has no slash and maps to itself, such as "Sales" to "Sales".
        mapLocation.clear();
        for (String location : locListTmp) {
            String[] strSplit = location.split("/");
            mapLocation.put(strSplit[0], strSplit[0]);
        }
    }
}
