/*
 * Checks how elements compare when sorted (groups first, then sources, each alphabetical) and the
 * text a group builds from its enabled sources.
 */
package com.lanrevo.android.jobfinder.model;

import static org.junit.Assert.assertEquals;

import com.lanrevo.android.jobfinder.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupElementTest {

	@Test
	public void sortsGroupsBeforeSourcesEachByName() {
		List<IElement> list = new ArrayList<>(Arrays.asList(
				new SourceElement(Config.getByName("Reed.co.uk"), true),
				new GroupElement("World"),
				new SourceElement(Config.getByName("Jobindex DK"), true),
				new GroupElement("Europe")));
		// Groups sort before sources, and each kind sorts by name, whatever the input order.
		Collections.sort(list);
		List<String> names = new ArrayList<>();
		for (IElement element : list) names.add(element.getName());
		assertEquals(Arrays.asList("Europe", "World", "Jobindex DK", "Reed.co.uk"), names);
	}

	@Test
	public void showStringListsTheEnabledSourcesCountries() {
		GroupElement group = new GroupElement("Europe");
		group.addSourceElement(new SourceElement(Config.getByName("Jobindex DK"), true));
		group.addSourceElement(new SourceElement(Config.getByName("Karriere.at"), false));
		group.addSourceElement(new SourceElement(Config.getByName("Reed.co.uk"), true));
		// The group name is followed by the comma-joined home countries of its enabled sources.
		// Karriere.at is disabled, so it is missing from the list.
		assertEquals("Europe dk, gb", group.getShowString());
	}
}
