/*
 * Holds one job as a map of named string fields, such as title, company, location and image.
 * Setters ignore empty and "null" values so that parsing can call them freely. Jobs sort by title,
 * and company and location are combined into formatted HTML for display.
 */
package com.lanrevo.android.jobfinder.model;

import android.text.Spanned;

import com.lanrevo.android.jobfinder.model.helps.Helps;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A instance of the Job class represents one job
 */

public class Job implements Serializable, Comparable<Job> {

   private static final long serialVersionUID = 1L;
   /**
    * A HashMap, so the job stays serializable as a whole.
    */
   private final Map<String, String> mapJob = new HashMap<>();

   public Job() {
   }

   public String getValue(final String param) {
      return mapJob.get(param);
   }

   /**
    * Null, blank or the text "null" are ignored, so an existing value is kept. Other values are
    * stored trimmed.
    */
   public void setValue(final String param, final String value) {
      if (value == null || value.trim().isEmpty() || "null".equals(value)) {
         // no add
      } else {
         mapJob.put(param, value.trim());
      }
   }

   /**
    * Writes only when no value exists yet; since setValue skips blanks, a blank value leaves the
    * field unset.
    */
   public void setValueIfEmpty(final String param, final String value) {
      final String currentValue = getValue(param);
      if (currentValue == null) {
         setValue(param, value);
      }
   }

   /**
    * Appends to any existing value. With "Java" stored and separator ", ", adding "Kotlin" gives
    * "Java, Kotlin"; with no stored value or a null separator, the value is appended without a
    * separator. Unlike setValue, values are not trimmed.
    */
   public void addValue(final String param, final String value, final String separation) {
      if (value == null || value.isEmpty() || " ".equals(value) || "null".equals(value)) {
         return;
      }
      String currentValue = mapJob.get(param);
      if (currentValue == null) {
         currentValue = "";
      }
      String newValue = currentValue.isEmpty() ? "" : currentValue;
      if (!newValue.isEmpty() && separation != null) {
         newValue += separation;
      }
      newValue += value;
      mapJob.put(param, newValue);
   }

   public void addValue(final String param, final String value) {
      addValue(param, value, null);
   }

   public void removeValue(final String param) {
      mapJob.remove(param);
   }

   /**
    * Prefers the thumbnail and falls back to the full image; the result is null when neither is
    * set.
    */
   public String getImageUrl() {
      String image = getValue("thumbnail");
      if (image == null) {
         image = getValue("image");
      }
      return image;
   }

   public String getTitle() {
      return getValue("title");
   }

   /**
    * Returns the company and formatted address.
    */
   public Spanned getCompanyAddress() {
      final String location = getValue("location");
      final String company = getValue("company");
      return getCompanyAddress(location, company);
   }

   /**
    * With company "Acme" and location "Berlin;Remote", this renders
    * "<b>Acme</b>,<br>Berlin;<br>Remote". Without a company the location text is used as is and is
    * not split.
    */
   public Spanned getCompanyAddress(final String location, final String company) {
      String str;
      if (company == null) {
         str = location;
      } else {
         str = "<b>" + company + "</b>";
         if (location != null) {
            str += ",<br>" + location.replace(";", ";<br>");
         }
      }
      return Helps.fromHtml(str);
   }

   /**
    * Jobs without a title sort after titled ones; comparison is case-sensitive.
    */
   @Override
   public int compareTo(Job another) {
      final String title1 = getTitle();
      final String title2 = another.getTitle();
      if (title1 == null && title2 == null) {
         return 0;
      }
      if (title1 == null) {
         return 1;
      }
      if (title2 == null) {
         return -1;
      }
      return title1.compareTo(title2);
   }

}
