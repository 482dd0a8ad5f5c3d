/*
 * Groups source entries under a group name and builds a one-line label listing each enabled
 * source's home country. In sorting, group elements order by name among themselves and sort before
 * any other element kind.
 */
package com.lanrevo.android.jobfinder.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A model for simple group data.
 * 
 */
public class GroupElement implements IElement {
   public final String group;
   public final List<SourceElement> listSourceElements = new ArrayList<>();

   public GroupElement(String group) {
      this.group = group;
   }

   @Override
   public int compareTo(IElement another) {
      if (another instanceof GroupElement) {
         return getName().compareTo(another.getName());
      }
      // Returns -1 for non-group elements, matching SourceElement's 1, so groups sort ahead of
      // sources.
      return -1;
   }

   public void addSourceElement(SourceElement srcElement) {
      listSourceElements.add(srcElement);
   }

   /**
    * For group "EU" with enabled sources whose home countries are "DE" and "FR", this returns "EU
    * DE, FR"; disabled sources are skipped.
    */
   public String getShowString() {
      StringBuilder buf = new StringBuilder(group);
      boolean first = true;
      for (SourceElement el : listSourceElements) {
         if (el.enabled) {
            if (first) {
               first = false;
            } else {
               buf.append(",");
            }
            buf.append(" ").append(el.source.getHomeCountry());
         }
      }
      return buf.toString();
   }

   @Override
   public String getName() {
      return this.group;
   }

}
