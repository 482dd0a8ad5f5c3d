/*
 * Fills the job details page from one job and turns its parts into links. fillView runs once from
 * onCreateView and stores a URL in the tag of each clickable view: the job's original URL, the
 * source homepage, or the apply URL. onClick reads that tag back and opens it in a browser,
 * showing a confirmation dialog first for sources marked as government. Tapping the image or the
 * company block instead switches the host activity's pager to page 1.
 */
package com.lanrevo.android.jobfinder.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanrevo.android.jobfinder.Config;
import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.activity.BaseActivity;
import com.lanrevo.android.jobfinder.model.Job;
import com.lanrevo.android.jobfinder.model.helps.Helps;
import com.lanrevo.android.jobfinder.model.source.Source;
import com.squareup.picasso.Picasso;

public class OverviewFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private Job job;
    private Source source;
    /**
     * Keys joined one per line into the parameter block; empty or missing values are skipped.
     */
    static final String[] params = { "age", "age_max", "salary", "employment", "education", "schedule", "experience", "bids" };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.overview, container, false);
        Bundle bundle = getArguments();
        job = (Job) bundle.getSerializable("item");
        source = Config.getByName(bundle.getString("sourceKey"));

        fillView();
        return rootView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_header || id == R.id.ll_title || id == R.id.tv_desc || id == R.id.tv_source
                || id == R.id.tv_apply || id == R.id.tv_tags) {
            final String url = (String) view.getTag();
            // Only tags starting with http are opened; a null tag does nothing.
            if (url == null || !url.startsWith("http"))
                return;
            if (source.isGovernment()) {
                // The first replace wraps every RRR marker in a line break and bold tags; the
                // second puts the source name there. So "... RRR" becomes "... <br/><b>Name</b>",
                // which Html.fromHtml renders. The browser opens only after the positive button.
                String msg = getString(R.string.link_disclaimer).replace("RRR", "<br/><b>RRR</b>").replace("RRR", source.getName());
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder
                        .setMessage(Html.fromHtml(msg))
                        .setNegativeButton(R.string.no, null)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // ACTION_VIEW  browse
                                Uri uri = Uri.parse(url);
                                Intent intentBrowse = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intentBrowse);
                            }
                        }).show();
                return;
            }
            Uri uri = Uri.parse(url);
            Intent intentBrowse = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intentBrowse);
        } else if (id == R.id.image || id == R.id.ll_company) {
            ((BaseActivity) getActivity()).getViewPager().setCurrentItem(1);
        }
    }

    private void fillView() {
        // The original URL becomes the link for the header, title, tags and description.
        String link = job.getValue("original_url");
        String image = job.getValue("image");
        TextView tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        tv_title.setText(Helps.stripHtmlEntities(job.getTitle()));

        TextView tv_tags = (TextView) rootView.findViewById(R.id.tv_tags);
        String value = job.getValue("tags");
        if (value == null || value.isEmpty()) {
            tv_tags.setVisibility(View.GONE);
        } else {
            tv_tags.setText(value);
            tv_tags.setOnClickListener(this);
            tv_tags.setTag(link);
        }

        StringBuilder sbParam = new StringBuilder();
        for (String key : params) {
            value = job.getValue(key);
            if (value != null && !value.isEmpty()) {
                if (sbParam.length() > 0)
                    sbParam.append("\n");
                sbParam.append(value);
            }
        }
        TextView tv_params = (TextView) rootView.findViewById(R.id.tv_params);
        if (sbParam.length() == 0) {
            tv_params.setVisibility(View.GONE);
        } else {
            tv_params.setText(sbParam.toString());
        }

        TextView tv = (TextView) rootView.findViewById(R.id.tv_company);
        Spanned svalue = job.getCompanyAddress();
        if (svalue == null || svalue.length() == 0) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(svalue);
        }

        String htmlDesc = job.getValue("html_desc");
        if (htmlDesc != null) {
            TextView tvDesc = (TextView) rootView.findViewById(R.id.tv_desc);
            tvDesc.setText(Helps.fromHtml(htmlDesc));
            tvDesc.setOnClickListener(this);
            tvDesc.setTag(link);
        }

        // Falls back to the thumbnail when the job has no image value.
        if (image == null) {
            image = job.getValue("thumbnail");
        }

        value = image;
        // Serves as Picasso placeholder for web images. For flag names it is replaced by the
        // looked-up drawable id, where 0 means not found and nothing loads.
        int flagId = R.drawable.empty;
        ImageView imageView = (ImageView) rootView.findViewById(R.id.image);
        if (value == null || value.isEmpty()) {
            imageView.setVisibility(View.GONE);
        } else {
            if (value.startsWith("http")) {
                Picasso.get().load(value).placeholder(flagId).noFade().fit().centerInside().into(imageView);
            } else if (value.startsWith("data")) {
                imageView.setImageBitmap(Helps.buildBitmap(value));
            } else if (value.startsWith("flag")) {
                flagId = getResources().getIdentifier(value, "drawable", getContext().getPackageName());
                if (flagId != 0)
                    Picasso.get().load(flagId).placeholder(R.drawable.empty).noFade().fit().centerInside().into(imageView);
            }
        }
        imageView.setOnClickListener(this);

        LinearLayout llHeader = (LinearLayout) rootView.findViewById(R.id.ll_header);
        llHeader.setOnClickListener(this);
        llHeader.setTag(link);

        LinearLayout llTitle = (LinearLayout) rootView.findViewById(R.id.ll_title);
        llTitle.setOnClickListener(this);
        llTitle.setTag(link);

        LinearLayout llCompany = (LinearLayout) rootView.findViewById(R.id.ll_company);
        // The company block gets no tag; onClick handles it by id and moves the pager.
        llCompany.setOnClickListener(this);

        // The source label is tagged with the source homepage and shows the source logo above its
        // text.
        TextView tvApply = (TextView) rootView.findViewById(R.id.tv_source);
        tvApply.setCompoundDrawablesWithIntrinsicBounds(0, source.getLogoid(), 0, 0);
        tvApply.setTag(source.getUrlHomepage());
        tvApply.setOnClickListener(this);
        String text = getString(R.string.jobs_by) + " \n" + source.getName();
        tvApply.setText(text);

        tvApply = (TextView) rootView.findViewById(R.id.tv_apply);
        // The apply button prefers the job's apply link and falls back to the original URL; with
        // neither, it is hidden.
        String url = job.getValue("apply");
        if (url == null) {
            url = job.getValue("original_url");
        }

        if (url == null || tvApply == null) {
            tvApply.setVisibility(View.GONE);
        } else {
            tvApply.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.apply_now, 0, 0);
            tvApply.setTag(url);
            tvApply.setOnClickListener(this);
            tvApply.setVisibility(View.VISIBLE);
        }
    }
}
