/*
 * Base for the pager screens: it sets up the pager layout, toolbar and up navigation, and each
 * subclass supplies the page adapter and the labels of the previous and next menu items. A
 * subclass calls setAdapter once its data is ready. The previous and next items then move the
 * pager by one page and ask the subclass to refresh their labels. miPrevious and miNext stay null
 * until the menu is inflated, so subclass refresh code must allow for null.
 */
package com.lanrevo.android.jobfinder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.helps.Helps;

public abstract class BaseActivity extends AppCompatActivity {
	/**
	 * Bundle key where subclasses record whether their loading task was still running when state
	 * was saved.
	 */
	protected static final String STATE_TASK_RUNNING = "taskRunning";	
	protected ViewPager2 mPager;
	protected RecyclerView.Adapter mPagerAdapter;
	protected MenuItem miPrevious, miNext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.pager);
        
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        
        mPager = (ViewPager2) findViewById(R.id.pager);
        
        // A layout change of the pager invalidates the options menu, so onCreateOptionsMenu runs
        // again and the labels follow the adapter and the current page.
        mPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
										  int oldLeft, int oldTop, int oldRight, int oldBottom) {
				invalidateOptionsMenu();
			}
		});
 
	    if (getActionBar() != null)
	    	getActionBar().setDisplayHomeAsUpEnabled(true);
	    if (getSupportActionBar() != null)
	    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Helps.buildAdContainerView(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A menu item that carries its own intent is launched before any id is checked.
		Intent intent = item.getIntent();
		if (intent != null) {
			startActivity(intent);
			return true;
		}		
		
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		} else if (id == R.id.action_previous) {
			// After moving one page, the labels are recomputed because the new page has different
			// neighbours.
			mPager.setCurrentItem(mPager.getCurrentItem() - 1);
			setEnabledAndTitleToMenuItems();			
			return true;
		} else if (id == R.id.action_next) {
			mPager.setCurrentItem(mPager.getCurrentItem() + 1);
			setEnabledAndTitleToMenuItems();		
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	void setAdapter() {
		// The adapter is built anew on each call, so it reflects whatever data the subclass holds
		// at that moment.
		mPagerAdapter = buildFragmentStatePagerAdapter();
		mPager.setAdapter((FragmentStateAdapter) mPagerAdapter);
	}

	public ViewPager2 getViewPager() {
		return mPager;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.pager_menu, menu);	
		miPrevious = menu.findItem(R.id.action_previous);
		miNext = menu.findItem(R.id.action_next);
		// The labels are filled in right after inflation, since freshly inflated items know
		// nothing about the current page.
		setEnabledAndTitleToMenuItems();
		return true;
	}
	
	protected abstract FragmentStateAdapter buildFragmentStatePagerAdapter();
	protected abstract void setEnabledAndTitleToMenuItems();

}
