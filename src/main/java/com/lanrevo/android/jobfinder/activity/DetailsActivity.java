/*
 * Shows one job in a pager of detail pages: an overview and, depending on the source and on Google
 * Play services, a map. On first creation a background task lets the job's source load extra data
 * behind a progress dialog. When it finishes, the task picks the page list and builds the adapter.
 * After a restart whose task had finished, onRestoreInstanceState rebuilds the same pager from the
 * saved bundle instead. The static fragmentNames array is the shared page list: the adapter
 * creates fragments from it and the menu labels read its neighbouring entries, so it must be set
 * before setAdapter runs.
 */
package com.lanrevo.android.jobfinder.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.lanrevo.android.jobfinder.Config;
import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.fragment.JobMapFragment;
import com.lanrevo.android.jobfinder.fragment.OverviewFragment;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.helps.Maps;
import com.lanrevo.android.jobfinder.model.source.Source;

public class DetailsActivity extends BaseActivity {
	private Job job;
	private String sourceKey;
	private String strAddress;
	private Source source;
    /**
     * Each entry picks a page kind: 0 is the overview and 1 is the map.
     */
    private static int[] fragmentNames;
    private ShowAdapter task;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        buildInstances(savedInstanceState);
	}

	private void buildInstances(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
        // The launching intent must carry the job under "item", plus the source key and location
        // strings. The job's title, with HTML entities stripped, becomes the screen title.
        job = (Job) bundle.getSerializable("item");
        setTitle(Helps.stripHtmlEntities(job.getTitle()));
        sourceKey = bundle.getString("sourceKey");
        source = Config.getByName(sourceKey);

		strAddress = bundle.getString("location");
        if ((savedInstanceState != null) && !savedInstanceState.getBoolean(STATE_TASK_RUNNING, false)) {
			// the pager is rebuilt in onRestoreInstanceState, no need to load again
        	job = (Job) savedInstanceState.getSerializable("item");
        	return;
        } 

        // Reached on first creation, or when a restart cut off the earlier load, so the extra data
        // is loaded again.
        String title = getString(R.string.load_data_from) + " " + source.getName() + "...";
        task = new ShowAdapter(source, job, title);
        task.execute();
	}

	private boolean isTaskRunning() {
		return (task != null) && (task.getStatus() == AsyncTask.Status.RUNNING);
	}
	
	@Override
	protected FragmentStateAdapter buildFragmentStatePagerAdapter() {
        return new DetailsAdapter(this);
	}

	@Override
	protected void setEnabledAndTitleToMenuItems() {
		int currentItem = mPager.getCurrentItem();
		if (miPrevious != null) {
			if (currentItem > 0) {
				miPrevious.setEnabled(true);
				// With pages {0, 1} on index 1, the previous item reads "< " plus the overview
				// string, and the next item is disabled with an empty title.
				int fragmentNameId = getFragmentNameId(currentItem - 1);
				miPrevious.setTitle("< " + getString(fragmentNameId));
			} else {
				miPrevious.setEnabled(false);
				miPrevious.setTitle("");
			}
		}
		if (miNext != null) {
			// With no adapter yet, lastItem is 0, so next stays disabled until the load has
			// finished.
			int lastItem = (mPager.getAdapter() == null) ? 0 : mPager.getAdapter().getItemCount() - 1;
			if (currentItem < lastItem) {
				miNext.setEnabled(true);
				int idx2Name = getFragmentNameId(currentItem + 1);
				miNext.setTitle(getString(idx2Name) + " >");
			} else {
				miNext.setEnabled(false);
				miNext.setTitle("");
			}
		}
	}

	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("sourceKey", sourceKey);
		savedInstanceState.putString("location", strAddress);
		savedInstanceState.putSerializable("item", job);
		savedInstanceState.putInt("currentItem", mPager.getCurrentItem());
		// onCreate reads this flag after a restart to decide whether the load must start again.
		savedInstanceState.putBoolean(STATE_TASK_RUNNING, isTaskRunning());
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		sourceKey = savedInstanceState.getString("sourceKey");
        strAddress = savedInstanceState.getString("location");
		job = (Job) savedInstanceState.getSerializable("item");
		source = Config.getByName(sourceKey);
		fragmentNames = getFragmentNames();
		setAdapter();
        mPager.setCurrentItem(savedInstanceState.getInt("currentItem"));
		setEnabledAndTitleToMenuItems();
	}

	private int[] getFragmentNames() {
		// Without Google Play services, the source's overview-only list is used, so no map page
		// appears.
		return (Maps.getInstance().isGooglePlayServicesAvailable()) ? source.getDetailsFragmentNames(job) : source.getDetailsOverviewFragmentNames();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling on teardown means onPostExecute no longer runs to build an adapter for this
		// destroyed activity.
		if (isTaskRunning())
			task.cancel(true);
	}

	private int getFragmentNameId(int i) {
    	// Any value other than 0 is labelled as the map.
    	int idx = fragmentNames[i];
    	if (idx == 0) 
    		return R.string.overview;
    	else  
    		return R.string.map;
	}

	private class ShowAdapter extends AsyncTask<Void, String, Job> {
		private final Source source;
		private final String message;
		private ProgressDialog progress;
		private Job job;

		public ShowAdapter(Source source, Job job, String message) {
			this.source = source;
			this.job = job;
			this.message = message;
		}

		@Override
		protected void onPreExecute() {
			String title = job.getTitle();
			// The dialog is indeterminate and cancelable, titled with the job title and showing
			// the loading message.
			progress = ProgressDialog.show(DetailsActivity.this, title,	message, true, true);
		}

		@Override
		protected Job doInBackground(Void... bundle) {
			// Runs off the main thread, so the source may do network or disk work here.
			return source.loadAdditive(job);
		}

		@Override
		protected void onPostExecute(Job loadedJob) {
			if ((progress != null) && progress.isShowing()) {
				progress.dismiss();
				progress = null;
			}
			job = loadedJob;
			// The page list is chosen only at this point, so the adapter and the menu labels both
			// read the same list.
			fragmentNames = getFragmentNames();
			setAdapter();
			setEnabledAndTitleToMenuItems();
		}
	}

	protected class DetailsAdapter extends FragmentStateAdapter {

		DetailsAdapter(FragmentActivity fragmentActivity) {
			super(fragmentActivity);
		}

		@Override
		public Fragment createFragment(int i) {
			Fragment fragment = null;
	    	// Entries other than 0 and 1 yield no fragment.
	    	int idx = fragmentNames[i];
			switch (idx) {
			case 0:
				fragment = new OverviewFragment();
				break;
			case 1:
				fragment = new JobMapFragment();
				break;
			default:
				break;
			}
			
			if (fragment != null) {				
				// Pass the job and its source to the fragment.
				Bundle args = new Bundle();
				// Every page receives the same job, source key and location as its arguments.
				args.putSerializable("item", job);
				args.putString("sourceKey", sourceKey);
		        args.putString("location", strAddress);
				fragment.setArguments(args);
			}
			return fragment;
		}

		@Override
		public int getItemCount() {
			return fragmentNames.length;
		}
	}
}
