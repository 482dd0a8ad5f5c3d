/*
 * Shows one source's search form in a pager, with one page per entry of that source's search
 * fragment layouts. onCreate resolves the source from the "sourceKey" extra. SearchAdapter reads
 * that source for the page count and each page's fragment type, and passes the key to every
 * fragment. The previous and next menu items are titled after the neighbouring pages.
 */
package com.lanrevo.android.jobfinder.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.lanrevo.android.jobfinder.Config;
import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.fragment.SearchAdvancedFragment;
import com.lanrevo.android.jobfinder.fragment.SearchLocationFragment;
import com.lanrevo.android.jobfinder.fragment.SearchLocationSpinnerFragment;
import com.lanrevo.android.jobfinder.model.source.Source;

/**
 * Search form of one source: one page per entry of the source's search fragment layouts.
 */
public class SearchActivity extends BaseActivity {
	private String sourceKey;
	private Source source;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sourceKey = getIntent().getStringExtra("sourceKey");
		source = Config.getByName(sourceKey);
		setTitle(source.getName());
		setAdapter();
	}

	public String getSourceKey() {
		return sourceKey;
	}

	@Override
	protected FragmentStateAdapter buildFragmentStatePagerAdapter() {
		return new SearchAdapter(this);
	}

	@Override
	protected void setEnabledAndTitleToMenuItems() {
		int currentItem = mPager.getCurrentItem();
		if (miPrevious != null) {
			if (currentItem > 0) {
				miPrevious.setEnabled(true);
				miPrevious.setTitle("< " + getString(getFragmentNameId(currentItem - 1)));
			} else {
				miPrevious.setEnabled(false);
				miPrevious.setTitle("");
			}
		}
		if (miNext != null) {
			// Without an adapter the last index is 0. Example with two pages: on page 0 only next
			// is enabled, titled after page 1; on page 1 only previous is enabled, titled after
			// page 0.
			int lastItem = (mPager.getAdapter() == null) ? 0 : mPager.getAdapter().getItemCount() - 1;
			if (currentItem < lastItem) {
				miNext.setEnabled(true);
				miNext.setTitle(getString(getFragmentNameId(currentItem + 1)) + " >");
			} else {
				miNext.setEnabled(false);
				miNext.setTitle("");
			}
		}
	}

	private int getFragmentNameId(int i) {
		// Any value other than FRAGMENT_SEARCH_SIMPLE is named as the advanced search; the names
		// array is indexed by page, like the layouts array.
		if (source.getSearchFragmentNames()[i] == Source.FRAGMENT_SEARCH_SIMPLE)
			return R.string.search_simple;
		else
			return R.string.search_advanced;
	}

	protected class SearchAdapter extends FragmentStateAdapter {

		SearchAdapter(FragmentActivity fragmentActivity) {
			super(fragmentActivity);
		}

		@Override
		public Fragment createFragment(int i) {
			Fragment fragment;
			switch (source.getSearchFragmentLayouts()[i]) {
			case Source.LAYOUT_SEARCH_ADVANCED:
				fragment = new SearchAdvancedFragment();
				break;
			case Source.LAYOUT_SEARCH_LOC_SPINNER:
				fragment = new SearchLocationSpinnerFragment();
				break;
			// Any layout besides the two matched ones gets the plain location form.
			default:
				fragment = new SearchLocationFragment();
				break;
			}
			Bundle args = new Bundle();
			// Each page gets the source key in its arguments rather than the Source object.
			args.putString("sourceKey", sourceKey);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getItemCount() {
			return source.getSearchFragmentLayouts().length;
		}
	}
}
