/*
 * Lists JobStreet sites for four countries as Extra sources, built once in a static block and
 * returned by getSourceList. All request and parsing behaviour comes from Extra; instances differ
 * only in flag, host, empty-location label and test location.
 */
package com.lanrevo.android.jobfinder.model.source.json.extra;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.source.Source;

import java.util.ArrayList;
import java.util.List;

public class JobStreet extends Extra {

    private static final List<Source> listJobStreet = new ArrayList<>();

    static {
        listJobStreet.add(new JobStreet(R.drawable.flag_sg, "sg", "https://sg.jobstreet.com/", "SG-Main", "Singapore", "Singapore"));
        listJobStreet.add(new JobStreet(R.drawable.flag_my, "my", "https://my.jobstreet.com/", "MY-Main", "Malaysia", "Kuala Lumpur"));
        listJobStreet.add(new JobStreet(R.drawable.flag_ph, "ph", "https://ph.jobstreet.com/", "PH-Main", "Philippines", "Manila"));
        listJobStreet.add(new JobStreet(R.drawable.flag_id, "id", "https://id.jobstreet.com/", "ID-Main", "Indonesia", "Jakarta"));
    }

    public static List<Source> getSourceList() {
        return listJobStreet;
    }

    /**
     * The name is the group plus the lower-case id, e.g. "JobStreet sg".
     */
    protected JobStreet(int flagid, String id, String host, String siteKey, String allCountry, String testLocation) {
        super(flagid, id, host, siteKey, allCountry, testLocation);
        logoid = R.drawable.logo_jobstreet;
        group = "JobStreet";
        name = "JobStreet " + id;
    }
}
