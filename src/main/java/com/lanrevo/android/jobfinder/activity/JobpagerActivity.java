/*
 * Shows search results as pages of a pager. The launching extras (query, location, source key)
 * drive both the title and the search. A background task asks the source for a Response behind a
 * progress dialog. On success it stores the response, builds the adapter, and refreshes the menu
 * labels and the title. A null or empty result shows a toast and closes the screen instead. The
 * page count comes from the response's total and the source's page size. Every page gets a copy of
 * the extras and its position, and only page 0 also receives the response.
 */
package com.lanrevo.android.jobfinder.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.lanrevo.android.jobfinder.Config;
import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.fragment.JobpageFragment;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.source.Source;

public class JobpagerActivity extends BaseActivity {
	private Response response;
	private Bundle bundle;
    private ShowAdapterCount task;
	/**
	 * Results per page; buildInstances replaces it with the source's value.
	 */
	private int pageResults = 6;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        buildInstances();
        // If the saved state shows the search had finished, the response comes back in
        // onRestoreInstanceState, so no new search starts.
        if ((savedInstanceState != null) && !savedInstanceState.getBoolean(STATE_TASK_RUNNING, false))
        	return;
        task = new ShowAdapterCount(bundle);
        task.execute();
	}

	private void buildInstances() {		
		bundle = getIntent().getExtras();
		setTitle(buildTitle());

		String sourceKey = bundle.getString("sourceKey");
        Source source = Config.getByName(sourceKey);
        pageResults = source.getShowPageResults();        
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The response is saved so a restart can rebuild the pages without searching again.
		savedInstanceState.putSerializable("response", response);
		savedInstanceState.putInt("currentItem", mPager.getCurrentItem());
		savedInstanceState.putBoolean(STATE_TASK_RUNNING, isTaskRunning());
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		response = (Response) savedInstanceState.getSerializable("response");
        setAdapter();
		setEnabledAndTitleToMenuItems();
		setTitle(buildTitle());
		mPager.setCurrentItem(savedInstanceState.getInt("currentItem"));
	}

	@Override
	protected FragmentStateAdapter buildFragmentStatePagerAdapter() {
		return new JobpageAdapter(this);
	}

	@Override
	protected void setEnabledAndTitleToMenuItems() {
		// Counting 1 page while no adapter exists keeps next disabled.
		int count = (mPagerAdapter == null) ? 1 : mPagerAdapter.getItemCount();
		int currentItem = mPager.getCurrentItem();
		if (miPrevious != null) {
			if (currentItem > 0) {
				miPrevious.setEnabled(true);
				// Labels use 1-based page numbers. On index 2, the third page, previous reads page
				// 2 and next reads page 4, the latter only if count is above 3.
				miPrevious.setTitle("< " + getString(R.string.page) + " " + currentItem);
			} else {
				miPrevious.setEnabled(false);
				miPrevious.setTitle("");
			}
		}
		if (miNext != null) {
			if (currentItem < count - 1) {
				miNext.setEnabled(true);
				miNext.setTitle(getString(R.string.page) + " " + (currentItem + 2) + " >");
			} else {
				miNext.setEnabled(false);
				miNext.setTitle("");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isTaskRunning())
			task.cancel(true);
	}

	private boolean isTaskRunning() {
		return (task != null) && (task.getStatus() == AsyncTask.Status.RUNNING);
	}
	
	/**
	 * Builds a title like "12 Q jobs in L" from the total, the query Q and the location L. A total
	 * of 1 picks the singular string. A total of 0 or a missing response keeps the bare query.
	 */
	private String buildTitle() {
		String title = bundle.getString("query");
		if (response != null){
			int totalItems = response.getTotalItems();
			if (totalItems > 0)
				title = totalItems + " " + ((title == null) ? "" : title + " ") + getString((totalItems == 1) ? R.string.job : R.string.jobs);
		}
		String location = bundle.getString("location");
		if ((location == null) || location.isEmpty()) {
			// With no location text, the location id is mapped to a name through the source's
			// location map.
			location = bundle.getString("location_id");
			if (location != null){
				String sourceKey = bundle.getString("sourceKey");
				Source source =  Config.getByName(sourceKey);
				if (source != null) {
					location = source.getMapLocation().get(location);
				}
				if ((location == null) || location.trim().isEmpty())
					location = sourceKey;				
			}
		}	
		if ((location != null) && !location.isEmpty()) {
			if (title == null)
				title = location;
			else 
				title = title + " " + getString(R.string.in) + " " + location;
	
		}
		if (title == null)
			return null;
		
		// Collapses doubled spaces, e.g. an empty query gives "12" + "  " + "jobs", which becomes
		// "12 jobs".
		title = title.replace("  ", " ").trim();
		return title;
	}

	/**
	 * Get the Response and send it for building an Adapter for the Fragments.
	 */
	private class ShowAdapterCount extends AsyncTask<Void, Void, Response> {
		private final Bundle bundle;
        private final Source source;
		private ProgressDialog progress;

		public ShowAdapterCount(Bundle bundle) {
			this.bundle = bundle;
			String sourceKey = bundle.getString("sourceKey");
            source = Config.getByName(sourceKey);
		}

		@Override
		protected void onPreExecute() {
			String query = bundle.getString("query");
			String message = getString(R.string.search_on) + " " + source.getName() + "...";
			progress = ProgressDialog.show(JobpagerActivity.this, query, message, true, true);
		}

		@Override
		protected Response doInBackground(Void... params) {
			// Runs off the main thread and passes the whole extras bundle to the source.
			return source.readResponse(bundle);
		}

		@Override
		protected void onPostExecute(Response response) {
			// Close the progress dialog again.
			if ((progress != null) && progress.isShowing()) { 
				progress.dismiss();
				progress = null;
			}
			// A failed or empty search leaves nothing to page through, so the screen closes.
			if ((response == null) || response.getItemlist().isEmpty()) {
				Toast.makeText(JobpagerActivity.this, R.string.no_jobs, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		
			JobpagerActivity.this.response = response;
			setAdapter();
			setEnabledAndTitleToMenuItems();
			setTitle(buildTitle());
		}
	}

    /**
     * With the response I calculate the number of pages we can demand.
     * These pages are single fragments given by this Adapter to the pager.
     * <p>Only the first Fragment gets the Response.</p>
     */
	class JobpageAdapter extends FragmentStateAdapter {

		JobpageAdapter(FragmentActivity fragmentActivity) {
			super(fragmentActivity);
		}

		@Override
		public Fragment createFragment(int position) {
			Fragment fragment = new JobpageFragment();
            // Each page gets a copy of the launching extras plus its position as a string.
            Bundle args = new Bundle(bundle);
            args.putString("position", "" + position);
            if (position == 0)
            	args.putSerializable("response", response);
            fragment.setArguments(args);
            return fragment;
		}
		
		@Override
		public int getItemCount() {
			if (response == null)
				return 0;
			// Ceiling division: 13 items at 6 per page gives (12 / 6) + 1 = 3 pages, and 12 items
			// gives (11 / 6) + 1 = 2. The result is capped at Source.MAX_COUNT.
			int count = ((response.getTotalItems() - 1) / pageResults) + 1;
			return (count > Source.MAX_COUNT) ? Source.MAX_COUNT : count;
		}
	}
}
