/*
 * Search form whose location is chosen from a spinner filled from the current source's sorted
 * location list. initCommon resolves the source from the "sourceKey" argument, opens the
 * preferences and prefills the rows; the spinner is filled later by a background task. On search,
 * each visible field is written both to the preferences, to restore the form next time, and to a
 * bundle passed to the job pager. Subclasses change the layout, replace initCommon and onClick,
 * and can add source-specific values through addOtherParams.
 */
package com.lanrevo.android.jobfinder.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;

import androidx.fragment.app.Fragment;

import com.lanrevo.android.jobfinder.Config;
import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.activity.JobpagerActivity;
import com.lanrevo.android.jobfinder.activity.SearchActivity;
import com.lanrevo.android.jobfinder.model.source.Source;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for a searching list of jobs
 * 
 */
public class SearchLocationSpinnerFragment extends Fragment implements View.OnClickListener {
   /**
    * These fields are shared with subclasses; editor and bundle are valid only during onClick,
    * since the add helpers use them.
    */
   protected View                    rootView;
   protected SharedPreferences.Editor editor;
   protected SharedPreferences       prefs;
   protected Bundle                  bundle;
   protected Source                  source;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      rootView = inflater.inflate(R.layout.search_loc_spinner, container, false);
      initCommon();

      return rootView;
   }

   protected void initCommon() {
      String sourceKey = getArguments().getString("sourceKey");
      source = Config.getByName(sourceKey);

      final Button bt = (Button) rootView.findViewById(R.id.bt_search);
      bt.setOnClickListener(this);

      final Activity activity = getActivity();
      prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
      initEditText(R.id.edit_query, R.id.row_query, "query");
      // Loading locations off the main thread means the spinner is empty until onPostExecute runs.
      new InitLocationSpinner().execute(source);
   }

   protected class InitLocationSpinner extends AsyncTask<Source, String, String[]> {
      @Override
      protected String[] doInBackground(Source... params) {
         return params[0].getSortedLocationsList();
      }

      @Override
      protected void onPostExecute(String[] result) {
         // Passes false for shortList, so every location entry is shown.
         initSpinner(R.id.spinner_location, R.id.row_location_id, "location_id", result, false);
      }
   }

   @Override
   public void onClick(View v) {
      if (v.getId() == R.id.bt_search) {
         editor = prefs.edit();
         bundle = new Bundle();

         addParamEditText(R.id.edit_query, "query");
         // Rebuilds the sorted location list on the click to map the shown name back to its stored
         // value.
         addParamValue(R.id.spinner_location, "location_id", source.getSortedLocationsList());

         addOtherParams();
         editor.apply();
         
         final SearchActivity activity = (SearchActivity) getActivity();
         bundle.putString("sourceKey", activity.getSourceKey());
         Intent intent = new Intent(rootView.getContext(), JobpagerActivity.class);
         intent.putExtras(bundle);
         startActivity(intent);
      }
   }

   /**
    * Hidden keys are skipped, so the bundle carries only fields the source shows.
    */
   protected void addParamEditText(final int id, final String key) {
      final EditText v = rootView.findViewById(id);
      if (v != null && source.isVisible(key)) {
         String text = v.getText().toString();
         editor.putString(key, text);
         bundle.putString(key, text);
      }
   }

   protected void addParamValue(int idSpinner, final String key, String[] strValues) {
      final Spinner spinnerV = (Spinner) rootView.findViewById(idSpinner);
      if (spinnerV != null && source.isVisible(key)) {
         String selText = (String) spinnerV.getSelectedItem();
         addParamValue(key, strValues, selText);
      }
   }

   protected void addParamValue(int idSpinner, final String key, int idStrValues) {
      final String[] strValues = getResources().getStringArray(idStrValues);
      addParamValue(idSpinner, key, strValues);
   }

   /**
    * Maps the shown spinner text to its stored value using entries shaped "value/label" or just
    * "value". With entries "12/Berlin" and "7/Munich", selecting "Munich" stores "7". If no entry
    * matches, the shown text itself is stored. An empty list stores nothing.
    */
   private void addParamValue(final String key, final String[] strValues, String selText) {
      if (strValues.length == 0) {
         return;
      }
      for (String strOneValue : strValues) {
         String[] item = strOneValue.split("/");
         item[0] = item[0].trim();
         // Only item[0] is trimmed, so the label must match the spinner text exactly, including
         // spaces.
         String showStr = (item.length >= 2) ? item[1] : item[0];
         if (showStr.equals(selText)) {
            selText = item[0];
            break;
         }
      }
      editor.putString(key, selText);
      bundle.putString(key, selText);
   }

   protected void initSpinner(final int spinnerId, final int rowId, final String key, int idStringArray, boolean shortList) {
      final String[] strValues = getResources().getStringArray(idStringArray);
      initSpinner(spinnerId, rowId, key, strValues, shortList);
   }

   /**
    * Fills a spinner from "value/label" entries, or hides its row when the source does not show
    * the key. With shortList set, an entry is kept only if the source shows its value or its label
    * is empty. The saved preference picks the first entry whose value or label matches; with no
    * match the first item is selected.
    */
   protected void initSpinner(final int spinnerId, final int rowId, final String key, final String[] strValues, final boolean shortList) {
      if (strValues.length == 0) {
         return;
      }
      final TableRow row = (TableRow) rootView.findViewById(rowId);
      if (row == null) {
         return;
      }
      if (!source.isVisible(key)) {
         row.setVisibility(View.GONE);
         return;
      }
      List<String> spinnerArray = new ArrayList<String>();
      int i = 0;
      int selPos = -1;
      String helpValue = "";
      try {
         // getString throws ClassCastException when the key was stored as an int; the catch then
         // treats it as an index into strValues and takes that entry's label.
         helpValue = prefs.getString(key, "");

      } catch (Exception e) {
         i = prefs.getInt(key, 0);
         if (i >= 0 && i < strValues.length) {
            String[] item = strValues[i].split("/");
            item[0] = item[0].trim();
            helpValue = (item.length >= 2) ? item[1] : item[0];
         }
      }
      for (String strOneValue : strValues) {
         String[] item = strOneValue.split("/");
         item[0] = item[0].trim();
         String showStr = (item.length >= 2) ? item[1] : item[0];
         if (showStr.isEmpty() || !shortList || source.isVisible(item[0])) {
            spinnerArray.add(showStr);

            if ((item[0].equals(helpValue) || showStr.equals(helpValue)) && selPos < 0) {
               selPos = spinnerArray.size() - 1;
            }
         }
      }

      final Spinner spinnerV = (Spinner) rootView.findViewById(spinnerId);
      ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(rootView.getContext(), android.R.layout.simple_spinner_item, spinnerArray);
      spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      spinnerV.setAdapter(spinnerArrayAdapter);
      // Math.max turns a missing match (-1) into the first position.
      spinnerV.setSelection(Math.max(selPos, 0));
   }

   /**
    * Prefills the field with the last saved text, or empty text when none is saved.
    */
   protected void initEditText(final int editId, final int rowId, final String key) {
      final TableRow row = (TableRow) rootView.findViewById(rowId);
      if (row == null) {
         return;
      }
      if (!source.isVisible(key)) {
         row.setVisibility(View.GONE);
         return;
      }

      EditText edit = (EditText) rootView.findViewById(editId);
      edit.setText(prefs.getString(key, ""));
   }

   protected void addOtherParams() {
      // add some source depend params
   }

}
