/*
 * Checks that Response.filter cuts out one page of items while keeping the overall total.
 */
package com.lanrevo.android.jobfinder.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ResponseTest {

	@Test
	public void filterCutsOnePageAndKeepsTheTotal() {
		Response response = new Response(40);
		for (int i = 0; i < 25; i++) response.addItem(new Job());

		// With 25 items, filter(20, 10) returns items 20 to 24, so 5 items. They are the same
		// objects, and the total stays 40.
		Response page = response.filter(20, 10);
		assertEquals(40, page.getTotalItems());
		assertEquals(5, page.getItemlist().size());
		assertSame(response.getItemlist().get(20), page.getItemlist().get(0));
		// A start at or past the item count gives an empty page.
		assertEquals(0, response.filter(30, 10).getItemlist().size());
	}
}
