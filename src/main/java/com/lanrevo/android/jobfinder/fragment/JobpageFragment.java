/*
 * Shows a page of job results as a grid of cards and opens the details screen for a tapped card.
 * onCreateView either takes a ready Response from the arguments or starts ShowJobs to load one
 * from the source in the background. setAdapter then binds the job list to the grid through
 * JobAdapter. The cell size computed from the screen acts as a height budget: getView fills each
 * card's sections in order, and setValueText shortens or hides text to fit what is left. A
 * ViewHolder kept in each card's tag carries the bound job to onClick.
 */
package com.lanrevo.android.jobfinder.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lanrevo.android.jobfinder.Config;
import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.activity.DetailsActivity;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.Response;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.source.Source;
import com.squareup.picasso.Picasso;

import java.util.List;

public class JobpageFragment extends Fragment implements View.OnClickListener {
    private View rootView;

    private Source source;
    private ShowJobs showJobs;
    private String strAddress;
    private int heightCell, widthCell;
    /**
     * Keys whose values are joined one per line, in this order, into the card's parameter block.
     */
    static final String[] params = { "age", "salary", "employment", "education", "experience" };


    /**
     * Cached child views of one recycled card. job is reassigned on every bind, so a click opens
     * the job currently shown in that card.
     */
    static class ViewHolder {
        public Job job;
        public TextView tv_title, tv_company, tv_overview, tv_params, tv_tags;
        public ImageView image;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.jobpage, container, false);
        Bundle args = getArguments();
        strAddress = args.getString("location");
        source = Config.getByName(args.getString("sourceKey"));

        Response response = (Response)args.getSerializable("response");
        if (response == null) {
            // The whole argument bundle goes to the source, which reads its request values from
            // it.
            showJobs = new ShowJobs(args);
            showJobs.execute(source);
        } else {
            setAdapter(response);
        }

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        int orientation = getResources().getConfiguration().orientation;
        // Landscape uses 3 columns by 2 rows, portrait 2 by 3. On a 1080×1920 portrait screen a
        // cell gets 0.8·1920/3 = 512 px of height and 0.9·1080/2 = 486 px of width.
        int numRows = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? 2 : 3;
        int numCols = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? 3 : 2;
        // These sizes are read only inside JobAdapter.getView and its text fitting, not when the
        // adapter is created.
        heightCell = (int)(0.8 * dm.heightPixels / numRows);
        widthCell = (int)(0.9 * dm.widthPixels / numCols);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // A load still running when the view goes must not fill a grid that is gone.
        if (showJobs != null)
            showJobs.cancel(true);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Cards carry their ViewHolder as tag. A view without one, or a holder with no job yet, is
        // ignored.
        ViewHolder holder = (ViewHolder)v.getTag();
        if (holder == null)
            return;
        Job job = holder.job;
        if (job == null)
            return;

        // The details screen gets the job, the source name so it can look the source up again, and
        // the search location.
        Intent intent = new Intent(getActivity(), DetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", job);
        bundle.putString("sourceKey", source.getName());
        bundle.putString("location", strAddress);

        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void setAdapter(Response response) {
        // A null result, e.g. from a failed load, gives a short toast and leaves the grid empty.
        if (response == null) {
            Toast.makeText(getActivity(), R.string.no_jobs, Toast.LENGTH_SHORT).show();
        } else {
            GridView gridView = (GridView)rootView.findViewById(R.id.gridview);
            JobAdapter adapter = new JobAdapter(getActivity(), response.getItemlist());
            gridView.setAdapter(adapter);
        }
    }

    /**
     * readResponse runs off the main thread. onPostExecute runs back on the main thread, where the
     * grid may be touched, and is skipped after cancel.
     */
    private class ShowJobs extends AsyncTask<Source, String, Response> {
        private final Bundle bundle;

        public ShowJobs(Bundle bundle) {
            this.bundle = bundle;
        }

        @Override
        protected Response doInBackground(Source... params) {
            Source source = params[0];
            return source.readResponse(bundle);
        }

        @Override
        protected void onPostExecute(Response response) {
            setAdapter(response);
        }
    }

    protected class JobAdapter extends ArrayAdapter<Job> {

        public JobAdapter(Context context, List<Job> items) {
            super(context, R.layout.job_cell, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Job job = getItem(position);
            ViewHolder holder;
            // New cards are inflated at least one cell tall and get their holder and this fragment
            // as click listener; recycled cards reuse both.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.job_cell, parent, false);

                convertView.setMinimumHeight(heightCell);
                holder = new ViewHolder();

                holder.tv_company = (TextView) convertView.findViewById(R.id.tv_company);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_params = (TextView) convertView.findViewById(R.id.tv_params);
                holder.tv_overview = (TextView) convertView.findViewById(R.id.tv_overview);
                holder.tv_tags = (TextView) convertView.findViewById(R.id.tv_tags);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
                convertView.setOnClickListener(JobpageFragment.this);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.job = job;

            // Sections spend the cell height in this order: title, parameters, image, company,
            // overview, tags. When the budget runs out, the later sections are hidden first.
            int remainedHeight = heightCell;
            remainedHeight = setKeyText(job, "title", holder.tv_title, remainedHeight);

            StringBuilder sbParam = new StringBuilder();
            for (String key : params) {
                String val = job.getValue(key);
                if (val != null && !val.isEmpty()) {
                    if (sbParam.length() > 0)
                        sbParam.append("\n");
                    sbParam.append(val);
                }
            }
            remainedHeight = setValueText(sbParam.toString(), holder.tv_params, remainedHeight);

            // http URLs load through Picasso, data strings are decoded to a bitmap, and flag names
            // are looked up as drawables. An unknown flag name gives id 0, and then nothing is
            // loaded. The image's height is then taken off the budget.
            String url = job.getImageUrl();
            if (url == null || url.isEmpty()) {
                holder.image.setVisibility(View.GONE);
            } else {
                holder.image.setVisibility(View.VISIBLE);
                if (url.startsWith("http")) {
                    Picasso.get().load(url).noFade().fit().centerInside().into(holder.image);
                } else if (url.startsWith("data")) {
                    holder.image.setImageBitmap(Helps.buildBitmap(url));
                } else if (url.startsWith("flag")) {
                    int id = getResources().getIdentifier(url, "drawable", getContext().getPackageName());
                    if (id != 0)
                        Picasso.get().load(id).noFade().fit().centerInside().into(holder.image);
                }
                remainedHeight -= holder.image.getHeight();
            }

            remainedHeight = setValueText(job.getCompanyAddress(), holder.tv_company, remainedHeight);
            remainedHeight = setKeyText(job, "overview", holder.tv_overview, remainedHeight);
            remainedHeight = setKeyText(job, "tags", holder.tv_tags, remainedHeight);

            return convertView;
        }

        private int setKeyText(Job job, String key, TextView tv, int remainedHeight) {
            String value = job.getValue(key);
            return setValueText(Helps.stripHtmlEntities(value), tv, remainedHeight);
        }

        // Shows the text shortened to fit the remaining cell height; returns the height still left.
        private int setValueText(CharSequence value, TextView tv, int remainedHeight) {
            // Empty text, or no height left, hides the view and spends nothing.
            if (value == null || value.length() == 0 || remainedHeight < 1) {
                tv.setVisibility(View.GONE);
                return remainedHeight;
            }
            String sValue = value.toString();
            // Estimates rows from the text size: a line is textSize tall, a character about half
            // textSize wide, plus one row per newline. Example: textSize 40, 512 px left and a 486
            // px cell give 12 rows of 24 chars. 600 chars need 600/24+1 = 26 rows, so the text is
            // cut to 600·12/26 = 276 chars. It is then trimmed back to the last space and "..." is
            // appended. All 512 px count as used, so the later sections are hidden.
            int lengthVal = sValue.length();
            float textSize = tv.getTextSize();
            int heightTv = (int)(1. * textSize);
            int numAvailRows = remainedHeight / heightTv;
            int charsPerRow = widthCell / (int)(0.5f * textSize);
            int extraLines = 0;
            for (int i = 0; i < sValue.length(); i++) {
                if (sValue.charAt(i) == '\n') {
                    extraLines++;
                }
            }
            int numRequiredRows = lengthVal / charsPerRow + 1 + extraLines;
            int usedHeight = heightTv * numRequiredRows;

            // Text that fits on one row is shown whole. Shortened text is never cut below one full
            // row of characters.
            if (numRequiredRows > 1) {
                if (numAvailRows < numRequiredRows) {
                    lengthVal = lengthVal * numAvailRows / numRequiredRows;
                    if (lengthVal < charsPerRow)
                        lengthVal = charsPerRow;
                    usedHeight = remainedHeight;
                }
                if (sValue.length() > lengthVal) {
                    sValue = sValue.substring(0, lengthVal);
                    // Cutting back to the last space avoids a broken word; if there is no space
                    // after index 0, the hard cut stays.
                    int idx = sValue.lastIndexOf(" ");
                    if (idx > 0)
                        sValue = sValue.substring(0, idx);
                    sValue += "...";
                }
            }
            tv.setVisibility(View.VISIBLE);
            tv.setText(sValue);
            return remainedHeight - usedHeight;
        }
    }
}
