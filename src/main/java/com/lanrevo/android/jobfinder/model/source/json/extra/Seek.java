/*
 * Lists SEEK sites for two countries as Extra sources, built once and returned by getSourceList.
 * "All Australia" and "All New Zealand" are sent when the user gives no location.
 */
package com.lanrevo.android.jobfinder.model.source.json.extra;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.source.Source;

import java.util.ArrayList;
import java.util.List;

public class Seek extends Extra {

    private static final List<Source> listSeekSources = new ArrayList<>();

    static {
        listSeekSources.add(new Seek(R.drawable.flag_au, "au", "https://www.seek.com.au/", "AU-Main", "All Australia", "Sydney"));
        listSeekSources.add(new Seek(R.drawable.flag_nz, "nz", "https://www.seek.co.nz/", "NZ-Main", "All New Zealand", "Wellington"));
    }

    public static List<Source> getSourceList() {
        return listSeekSources;
    }

    /**
     * Names come out as "SEEK au" and "SEEK nz".
     */
    protected Seek(int flagid, String id, String host, String siteKey, String allCountry, String testLocation) {
        super(flagid, id, host, siteKey, allCountry, testLocation);
        logoid = R.drawable.logo_seek;
        group = "SEEK";
        name = "SEEK " + id;
    }
}
