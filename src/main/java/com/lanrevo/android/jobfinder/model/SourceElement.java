/*
 * Wraps a source as a list entry with a changeable enabled flag, which GroupElement reads when
 * building its label.
 */
package com.lanrevo.android.jobfinder.model;

import com.lanrevo.android.jobfinder.model.source.Source;

/**
 * A model for simple source data as part of GroupElement.
 * 
 */
public class SourceElement implements IElement {
   public final Source    source;
   /**
    * Mutable, so toggling it changes the group's label on the next getShowString call.
    */
   public boolean         enabled;

   public SourceElement(final Source source, final boolean enabled) {
      this.source = source;
      this.enabled = enabled;
   }

   @Override
   public int compareTo(IElement another) {
      if (another instanceof SourceElement) {
         return this.source.compareTo(((SourceElement) another).source);
      }
      // Returning 1 for non-source elements places sources after groups when sorting.
      return 1;
   }

   @Override
   public String getName() {
      return source.getName();
   }

   @Override
   public String toString() {
      return "SourceElement [source=" + source + ", enabled=" + enabled + "]";
   }

}
