/*
 * Lists the sources from Config's source map and opens the search screen for the one tapped.
 * onClick takes the Source from the tapped view's tag and sends its name as the "sourceKey" extra.
 */
package com.lanrevo.android.jobfinder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrevo.android.jobfinder.Config;
import com.lanrevo.android.jobfinder.R;
import com.lanrevo.android.jobfinder.model.source.Source;

import java.util.ArrayList;

/**
 * Launcher: lists every registered source; a tap opens the search form of that source.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setSupportActionBar(findViewById(R.id.my_toolbar));
		ListView list = findViewById(R.id.list);
		list.setAdapter(new LinksArrayAdapter(this, R.layout.link_item, new ArrayList<>(Config.getSourceMap().values())));
	}

	@Override
	public void onClick(View v) {
		Source source = (Source) v.getTag();
		Intent intent = new Intent(this, SearchActivity.class);
		// SearchActivity looks the source up by this name with Config.getByName, so it must be a
		// name that lookup resolves.
		intent.putExtra("sourceKey", source.getName());
		startActivity(intent);
	}
}
