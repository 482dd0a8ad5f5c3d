/*
 * Renders each Source as a row with its name and logo. The activity passed in also serves as the
 * click listener for both the row and the logo. Both carry the Source as their tag, so the
 * listener can tell which source was tapped.
 */
package com.lanrevo.android.jobfinder.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.source.Source;

import java.util.List;

public class LinksArrayAdapter extends ArrayAdapter<Source> {
	private final Activity context;
	private final List<Source> sources;

	public LinksArrayAdapter(Activity context, int resource, List<Source> sources) {
		super(context, resource, sources);
		this.context = context;
		this.sources = sources;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // render elements to show
		Source source = sources.get(position);
        Activity activity = context;
        View rowView = convertView;
        // A recycled row is reused, and only a missing one is inflated.
        if (rowView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.link_item, parent, false);
        }
        // The context must implement View.OnClickListener, or this cast throws.
        rowView.setOnClickListener((View.OnClickListener) context);
        rowView.setTag(source);
 
        // Set Title into TextView
        TextView textViewItem = (TextView) rowView.findViewById(R.id.name);
        textViewItem.setText(source.getName());
 
        ImageView imageViewLogo = (ImageView) rowView.findViewById(R.id.logo);
        imageViewLogo.setBackgroundResource(source.getLogoid());
        // The logo gets its own tag and listener because its clicks may not reach the row.
        imageViewLogo.setTag(source);
        imageViewLogo.setOnClickListener((View.OnClickListener) context);
        return rowView;
    }
}
