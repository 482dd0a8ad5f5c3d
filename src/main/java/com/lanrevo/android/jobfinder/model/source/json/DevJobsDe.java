/*
 * Reuses the parent's request building, parsing and paging, changing only host, search URL,
 * branding, home country and test location for Germany.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;

public class DevJobsDe extends DevJobsAt {

    public DevJobsDe() {
        super();
        logoid = R.drawable.logo_devjobs_de;
        name = "DEVjobs DE";
        host = "https://devjobs.de";
        flagid = R.drawable.flag_de;
        homeCountry = "de";
        urlSearch = host + "/jobs/search?_data=routes%2Fjobs%2F%24canonical";
        testLocation = "Berlin";
    }

}
