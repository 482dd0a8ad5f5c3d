/*
 * Checks that Job.setValue trims text and ignores blank input, and that addValue joins values with
 * the given separator.
 */
package com.lanrevo.android.jobfinder.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JobTest {

	@Test
	public void setValueKeepsTheOldValueForBlankOrNullText() {
		Job job = new Job();
		// Surrounding whitespace is trimmed, so "ACME" is stored.
		job.setValue("company", " ACME\n");
		// null, empty text, whitespace-only text and the literal "null" all leave the stored value
		// unchanged.
		for (String blank : new String[]{null, "", " ", "null", "\n  "}) {
			job.setValue("company", blank);
		}
		assertEquals("ACME", job.getValue("company"));
	}

	@Test
	public void addValueJoinsWithTheSeparator() {
		Job job = new Job();
		job.addValue("employment", "fulltime", ", ");
		// A null value is skipped, so no doubled separator appears.
		job.addValue("employment", null, ", ");
		job.addValue("employment", "remote", ", ");
		assertEquals("fulltime, remote", job.getValue("employment"));
	}
}
