/*
 * Lists JobsDB sites for two countries as Extra sources, built once in a static block;
 * getSourceList returns that same list on each call. All request and parsing behaviour comes from
 * Extra.
 */
package com.lanrevo.android.jobfinder.model.source.json.extra;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.source.Source;

import java.util.ArrayList;
import java.util.List;

public class JobsDB extends Extra {

    private static final List<Source> listSeekSources = new ArrayList<>();

    static {
        listSeekSources.add(new JobsDB(R.drawable.flag_hk, "hk", "https://hk.jobsdb.com/", "HK-Main", "Hong Kong", "Hong Kong"));
        listSeekSources.add(new JobsDB(R.drawable.flag_th, "th", "https://th.jobsdb.com/", "TH-Main", "Thailand", "Bangkok"));
    }

    public static List<Source> getSourceList() {
        return listSeekSources;
    }

    /**
     * Names come out as "JobsDB hk" and "JobsDB th".
     */
    protected JobsDB(int flagid, String id, String host, String siteKey, String allCountry, String testLocation) {
        super(flagid, id, host, siteKey, allCountry, testLocation);
        logoid = R.drawable.logo_jobsdb;
        group = "JobsDB";
        name = "JobsDB " + id;
    }
}
