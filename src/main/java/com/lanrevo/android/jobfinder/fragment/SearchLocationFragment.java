/*
 * Search screen variant with a free-text location field in place of the location spinner. It
 * reuses the parent's setup and parameter helpers, shares its preferences, bundle and source
 * fields, and on the search button stores the query and location text before opening the job
 * pager.
 */
package com.lanrevo.android.jobfinder.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lanrevo.android.jobfinder.Config;
import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.activity.JobpagerActivity;
import com.lanrevo.android.jobfinder.activity.SearchActivity;

/**
 * Fragment for a searching list of jobs
 * 
 */
public class SearchLocationFragment extends SearchLocationSpinnerFragment {

   protected EditText                editLocation;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Inflates a different layout from the parent, so every view lookup here depends on that
      // layout holding the expected ids.
      rootView = inflater.inflate(R.layout.search, container, false);

      initCommon();

      return rootView;
   }

   @Override
   protected void initCommon() {
      // The fragment must be created with arguments holding "sourceKey"; without arguments
      // getArguments() returns null and this call throws.
      String sourceKey = getArguments().getString("sourceKey");
      source = Config.getByName(sourceKey);

      final Activity activity = getActivity();

      final Button bt = (Button) rootView.findViewById(R.id.bt_search);
      bt.setOnClickListener(this);

      // Uses the same preferences file as the parent, so values typed here are restored on both
      // search screens.
      prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

      editLocation = (EditText) rootView.findViewById(R.id.edit_location);
      // These calls must come after source and prefs are set, because initEditText reads both to
      // hide or prefill each row.
      initEditText(R.id.edit_query, R.id.row_query, "query");
      initEditText(R.id.edit_location, R.id.row_location, "location");
   }

   @Override
   public void onClick(View v) {
      if (v.getId() == R.id.bt_search) {
         // A fresh editor and bundle are made per click; the add helpers write each value to both.
         editor = prefs.edit();
         bundle = new Bundle();

         addParamEditText(R.id.edit_query, "query");
         addParamEditText(R.id.edit_location, "location");
         addOtherParams();

         editor.apply();
         // The cast assumes the host is a SearchActivity and throws otherwise.
         final SearchActivity activity = (SearchActivity) getActivity();
         bundle.putString("sourceKey", activity.getSourceKey());
         Intent intent = new Intent(rootView.getContext(), JobpagerActivity.class);
         intent.putExtras(bundle);
         startActivity(intent);
      }
   }

}
