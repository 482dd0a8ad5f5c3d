/*
 * Common contract for group and source list entries: a name plus ordering.
 */
package com.lanrevo.android.jobfinder.model;

public interface IElement extends Comparable<IElement> {

   public String getName();
}
