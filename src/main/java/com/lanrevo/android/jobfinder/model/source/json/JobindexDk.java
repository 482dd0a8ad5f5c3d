/*
 * Points the inherited JobbsafariNo search and parsing at the Danish Jobindex site and swaps in
 * Danish regions. Only endpoint, host, branding, page size and the location list differ.
 */
package com.lanrevo.android.jobfinder.model.source.json;

import com.lanrevo.android.jobfinder.R;

import java.util.ArrayList;
import java.util.List;

public class JobindexDk extends JobbsafariNo {

	/**
	 * The implicit parent constructor runs first, so these assignments replace its Norwegian
	 * settings.
	 */
	public JobindexDk() {
		logoid = R.drawable.logo_jobindex;
		urlSearch = "https://www.jobindex.dk/jobsoegning.json";
		flagid = R.drawable.flag_dk;
		homeCountry = "dk";
		name = "Jobindex DK";
		origPageResults = 20;
		host = "https://www.jobindex.dk";
		testLocation = "København";
	}

	@Override
	protected void buildLocationMapAndList() {
		List<String> locList = new ArrayList<>();
		locList.add("/ ");
		locList.add("15182/Storkøbenhavn");
		locList.add("15187/Nordsjælland");
		locList.add("4/Sjælland");
		locList.add("15179/Fyn");
		locList.add("3/Nordjylland");
		locList.add("2/Midtjylland");
		locList.add("15180/Sydjylland");
		locList.add("15/Bornholm");
		locList.add("16149/Skåne");
		locList.add("15271/Grønland");
		locList.add("15799/Færøerne");
		locList.add("15185/Udlandet");

		sortedLocationsList = locList.toArray(new String[locList.size()]);

		mapLocation.clear();

		for (String s : locList) {
			String[] sArr = s.split("/");
			mapLocation.put(sArr[0], sArr[1]);
		}
	}

}
