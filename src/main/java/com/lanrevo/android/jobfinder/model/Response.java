/*
 * Carries a list of jobs plus the total count the source reported. That count may exceed the list
 * size, and filter returns a window of the list without changing it.
 */
package com.lanrevo.android.jobfinder.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Instances of the Response class represents one response list with jobs
 *
 */

public class Response implements Serializable {
   private static final long serialVersionUID = 1L;
   private int totalItems;
   private final List<Job> itemlist = new ArrayList<Job>();

   public Response(int totalItems) {
      this.totalItems = totalItems;
   }

   public int getTotalItems() {
      return totalItems;
   }

   public void setTotalItems(int totalItems) {
      this.totalItems = totalItems;
   }

   public List<Job> getItemlist() {
      return itemlist;
   }

   public void addItem(final Job job) {
      itemlist.add(job);
   }

   /**
    * Keeps the original total. For 12 items, filter(10, 5) returns the items at 10 and 11; a start
    * past the end returns an empty list.
    */
   public Response filter(final int startFrom, final int numberOfElements) {
      final Response response = new Response(this.totalItems);
      for (int i = startFrom; i < startFrom + numberOfElements && i < itemlist.size(); i++) {
         response.itemlist.add(itemlist.get(i));
      }
      return response;
   }

}
