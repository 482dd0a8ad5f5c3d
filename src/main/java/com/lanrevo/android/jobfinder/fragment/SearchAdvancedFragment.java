/*
 * Advanced search form built on SearchLocationFragment. onCreateView inflates the advanced layout,
 * runs the shared setup, and binds each spinner and edit field to its table row and a request
 * parameter key. addOtherParams reads the same controls back under the same keys and arrays. A key
 * added in one of the two places therefore needs a matching entry in the other.
 */
package com.lanrevo.android.jobfinder.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.source.Source;

public class SearchAdvancedFragment extends SearchLocationFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.search_advanced, container, false);

        initCommon();

        initSpinner(R.id.spinner_radius, R.id.row_radius, "radius", R.array.radius_array, false);
        initSpinner(R.id.spinner_employment, R.id.row_employment, "employment", R.array.employment_array, true);
        initSpinner(R.id.spinner_schedule, R.id.row_schedule, "schedule", R.array.hh_schedule_array, false);
        initSpinner(R.id.spinner_age, R.id.row_age, "age", R.array.age_array, false);
        initSpinner(R.id.spinner_orderby, R.id.row_orderby, "orderby", R.array.orderby_array, true);

        initEditText(R.id.edit_experience, R.id.row_experience, "experience");
        initEditText(R.id.edit_salary, R.id.row_salary, "salary");
        initEditText(R.id.edit_salarymax, R.id.row_salarymax, "salaryMax");

        // The location spinner is filled in the background only when the source shows location_id;
        // otherwise its row is hidden.
        if (source != null && source.isVisible("location_id")) {
            InitLocationSpinner async = new InitLocationSpinner();
            async.execute(new Source[]{source});
        } else {
            TableRow rowEdit = (TableRow) rootView.findViewById(R.id.row_location_id);
            if (rowEdit != null) {
                rowEdit.setVisibility(View.GONE);
            }
        }

        return rootView;
    }

    @Override
    protected void addOtherParams() {
        addParamValue(R.id.spinner_radius, "radius", R.array.radius_array);
        addParamValue(R.id.spinner_employment, "employment", R.array.employment_array);
        addParamValue(R.id.spinner_schedule, "schedule", R.array.hh_schedule_array);
        addParamValue(R.id.spinner_age, "age", R.array.age_array);
        addParamValue(R.id.spinner_orderby, "orderby", R.array.orderby_array);

        addParamEditText(R.id.edit_experience, "experience");
        addParamEditText(R.id.edit_salary, "salary");
        addParamEditText(R.id.edit_salarymax, "salaryMax");

        // Same visibility check as in onCreateView, so location_id is sent only when its spinner
        // was shown. Its value is looked up in the source's sorted locations list rather than in a
        // resource array.
        if (source != null && source.isVisible("location_id")) {
             addParamValue(R.id.spinner_location, "location_id", source.getSortedLocationsList());
        }
    }
}
