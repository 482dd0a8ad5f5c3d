/*
 * Tecnoempleo RSS source for Spain. The XML base class fetches and parses the feed, and
 * readResponse then pages the parsed list locally. addDataToJob pulls most fields out of labelled
 * sections inside each item's HTML description. Province choices come from a fixed id/name table
 * built in buildLocationMapAndList, and loadAdditive adds map data with the home country passed
 * along.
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

public class TecnoempleoEs extends SourceXML {
    
    /**
     * Passed with the raw pubDate to Helps.formatDatetime; the fixed English locale lets the day
     * and month names in this pattern parse whatever the device locale is.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
    private static final Map<String, String> mapKeys = new HashMap<String, String>();
    static {
    	mapKeys.put("query", "te");
    	mapKeys.put("location_id", "pr");
    	mapKeys.put("experience", "ex");
    	// Employment types map to comma-wrapped values sent under the du parameter, and
    	// location_id sends a province id from the table below as pr.
    	mapKeys.put("employment", "du");
    	mapKeys.put("permanent", ",1,");
    	mapKeys.put("temporary", ",3,");
    	mapKeys.put("contract", ",6,");
    	mapKeys.put("internship", ",5,");
    	mapKeys.put("freelance", ",4,");
    }

	public TecnoempleoEs() {
		urlSearch = "https://www.tecnoempleo.com/alertas-empleo-rss.php";
		logoid = R.drawable.logo_tecnoempleo_es;
		flagid = R.drawable.flag_es;
		homeCountry = "es";
		name = "Tecnoempleo ES";
		priority = 3;
		zoom = 8;
    	host = "https://www.tecnoempleo.com/";
		origPageResults = 80;
		keyInner = null;
		// With no total element, getTotalItems yields 0 and the base class falls back to counting
		// the parsed items.
		keyTotal = null;
		keyItems = "item";
		hasSalary = false;
		testLocation = "Madrid";
		testQuery = "Programador Java";
		searchFragmentLayouts = searchFragmentSpinnerLayouts;
	}

	/**
	 * This is doing the remote request and extracting results and
	 * setting the total items count.
	 * Afterwards the construction of the Job is done by addDataToJob(...)
	 * and loadAdditive(...) separately.
	 * */
	@Override
	public Response readResponse(Map<String, String> params) {
		Response r = super.readResponse(params);
		if (r == null) {
			return null;
		}
		int start = getStart(params.get("position"));
		// Paging is done here on the already parsed list, taking showPageResults items from the
		// start index derived from position.
		return r.filter(start, showPageResults);
	}
    
	protected Job addDataToJob(Job job, Element ele) {
    	String title = Helps.getNodeValue(ele, "title");
    	// Without a title the Job is returned empty rather than null, so the base class still adds
    	// it to the response.
    	if (title == null) {
    		return job;
    	}
    	job.setValue("title", title);
    	String linkurl = Helps.getNodeValue(ele, "link");
    	// Without a link, only the title is kept on the Job.
    	if (linkurl == null) {
    		return job;
    	}
		job.setValue("detail_url", linkurl);
		job.setValue("original_url", linkurl);
	    // Description
		String nodevalue = Helps.getNodeValue(ele, "description");
		if (nodevalue != null) {
			// Each field is the text between its bold label and the next "<br />" in the
			// description HTML, with tags stripped afterwards.
			String company = Helps.stripAllHtml(Helps.getSubstring(nodevalue, "<b>Empresa:</b>", "<br />"));
			job.setValue("company", company);
			String location = Helps.stripAllHtml(Helps.getSubstring(nodevalue, "<b>Población:</b>", "<br />"));
			// The Población section is preferred; when it is missing or empty, the Provincia
			// section is used instead.
			if (location == null || location.isEmpty()) {
				location = Helps.stripAllHtml(Helps.getSubstring(nodevalue, "<b>Provincia:</b>", "<br />"));
			}
			job.setValue("location", location);
			String overview = Helps.stripAllHtml(Helps.getSubstring(nodevalue, "<b>Descripción:</b>", "<br />"));
			job.setValue("overview", overview);
			if (overview != null) {
				// html_desc is rebuilt from the stripped text, so the original markup is gone and
				// only line breaks come back as <br/>.
				job.setValue("html_desc", overview.replaceAll("\n", "<br/>"));
			}
			String employment = Helps.stripAllHtml(Helps.getSubstring(nodevalue, "<b>Tipo de Contrato:</b>", "<br />"));
			job.setValue("employment", employment);
			String experience = Helps.stripAllHtml(Helps.getSubstring(nodevalue, "<b>Experiencia:</b>", "<br />"));
			if (experience != null && !experience.isEmpty()) {
				job.setValue("experience", "Experiencia: " + experience);
			}
			String salary = Helps.stripAllHtml(Helps.getSubstring(nodevalue, "<b>Salario:</b>", "<br />"));
			// Empty values and the "Sin especificar" text leave salary unset; the &euro; entity is
			// turned into the euro sign.
			if (salary != null && !salary.isEmpty() && !"Sin especificar".equals(salary)) {
				salary = salary.replace("&euro;", "€");
				job.setValue("salary", salary);
			}
			String education = Helps.stripAllHtml(Helps.getSubstring(nodevalue, "<b>Formación mínima:</b>", "<br />"));
			job.setValue("education", education);
			// age
			String age = Helps.getNodeValue(ele, "pubDate");
			// pubDate is read only inside the description branch, so an item without a description
			// gets no age.
			String formatedAge = Helps.formatDatetime(age, sdf);
			job.setValue("age", formatedAge);
		}
        return job;
	}

    @Override
    public Job loadAdditive(Job job) {
        // Unlike the Stack Overflow source, passes homeCountry "es" to the Maps lookup along with
        // the Job.
        Maps.getInstance().enrichMapDataWithOneLoc(job, homeCountry);
        return job;
    }
    
    @Override
    public Map<String, String> getKeysMap() {
        return mapKeys;
    }

    @Override
	protected void buildLocationMapAndList() {
        List<String> tmpList = new ArrayList<String>();

        tmpList.add("/ ");
        tmpList.add("231/A Coruña");
		tmpList.add("232/Álava");
		tmpList.add("233/Albacete");
		tmpList.add("234/Alicante");
		tmpList.add("235/Almería");
		tmpList.add("236/Asturias");
		tmpList.add("237/Ávila");
		tmpList.add("238/Badajoz");
		tmpList.add("239/Baleares");
		tmpList.add("240/Barcelona");
		tmpList.add("241/Bizkaia");
		tmpList.add("242/Burgos");
		tmpList.add("243/Cáceres");
		tmpList.add("244/Cádiz");
		tmpList.add("245/Cantabria");
		tmpList.add("246/Castellón");
		tmpList.add("247/Ceuta");
		tmpList.add("248/Ciudad Real");
		tmpList.add("249/Córdoba");
		tmpList.add("250/Cuenca");
		tmpList.add("251/Gipuzkoa");
		tmpList.add("252/Girona");
		tmpList.add("253/Granada");
		tmpList.add("254/Guadalajara");
		tmpList.add("255/Huelva");
		tmpList.add("256/Huesca");
		tmpList.add("257/Jaén");
		tmpList.add("258/La Rioja");
		tmpList.add("259/Gran Canaria");
		tmpList.add("260/León");
		tmpList.add("262/Lleida");
		tmpList.add("261/Lugo");
		tmpList.add("263/Madrid");
		tmpList.add("264/Málaga");
		tmpList.add("265/Melilla");
		tmpList.add("266/Murcia");
		tmpList.add("267/Navarra");
		tmpList.add("268/Ourense");
		tmpList.add("269/Palencia");
		tmpList.add("270/Pontevedra");
		tmpList.add("271/Salamanca");
		tmpList.add("273/Segovia");
		tmpList.add("274/Sevilla");
		tmpList.add("275/Soria");
		tmpList.add("272/Tenerife");
		tmpList.add("276/Tarragona");
		tmpList.add("277/Teruel");
		tmpList.add("278/Toledo");
		tmpList.add("279/Valencia");
		tmpList.add("280/Valladolid");
		tmpList.add("281/Zamora");
		tmpList.add("282/Zaragoza");

        // sortedLocationsList keeps the entries in the order given, while mapLocation is cleared
        // and rebuilt, so repeated calls leave no stale ids.
        sortedLocationsList = tmpList.toArray(new String[tmpList.size()]);
        mapLocation.clear();
    	for (String loc: tmpList) {
    		// Each entry splits at the slash into id and label, so "263/Madrid" maps 263 to
    		// Madrid; a label containing another slash would keep only its first part.
    		String[] super_loc = loc.split("/");
    		mapLocation.put(super_loc[0], super_loc[1]);
    	}
	}

}
