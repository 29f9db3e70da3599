/*
 * Shows a summary screen for a catalogue update. It first fills in the version header. A
 * background thread then posts the current version to the cloud's db_update endpoint, reads the
 * JSON answer and gathers titles from its category and gear changes. The list is filled back on
 * the UI thread, and when the request or the parsing fails, whatever was gathered is shown, so the
 * empty view appears if nothing was.
 */
package com.solrenex.techscouttouch;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the titles of the gear categories and items that changed in the catalogue between the
 * versions passed as "currentVersion" and "newVersion".
 */
public class CloudDBUpdateSummaryActivity extends Activity {
	private static final String TAG = "CloudDBUpdateSummary";

	private ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_db_update_summary);

		// Both versions default to 0 when the extras are missing. currentVersion is final because
		// the thread below reads it.
		final int currentVersion = getIntent().getIntExtra("currentVersion", 0);
		int newVersion = getIntent().getIntExtra("newVersion", 0);
		((TextView) findViewById(R.id.versionText)).setText(getString(R.string.db_summary_versions, currentVersion, newVersion));

		mListView = (ListView) findViewById(R.id.mainListView);

		// The changes are asked for again, since the update itself does not keep them.
		new Thread() {
			@Override
			public void run() {
				final List<String> titles = new ArrayList<>();
				try {
					// The body is form-encoded, so version 12 gives "namespace=light&version=12".
					// Locale.ENGLISH keeps the digits ASCII in any device locale.
					String postData = String.format(Locale.ENGLISH, "namespace=%s&version=%d", "light", currentVersion);
					URLConnection con = new URL(AppConstants.getCloudUrl() + "/db_update").openConnection();
					con.setDoOutput(true);
					OutputStreamWriter out = new OutputStreamWriter(con.getOutputStream());
					out.write(postData);
					out.flush();

					BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
					StringBuilder output = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						output.append(line);
					}
					out.close();
					reader.close();

					JSONObject diffData = new JSONObject(output.toString()).getJSONObject("diff_data");
					addTitles(diffData.getJSONObject("categories"), titles);
					addTitles(diffData.getJSONObject("gear"), titles);
				} catch (IOException | JSONException e) {
					Log.e(TAG, "Could not read the database changes", e);
				}

				// Views may only be touched on the UI thread, so the result is handed back here.
				// titles holds whatever was added before any failure, so it may hold only the
				// category titles.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.progressBar).setVisibility(View.GONE);
						mListView.setEmptyView(findViewById(R.id.emptyText));
						mListView.setAdapter(new ArrayAdapter<>(CloudDBUpdateSummaryActivity.this, android.R.layout.simple_list_item_1, titles));
					}
				});
			}
		}.start();
	}

	/**
	 * Adds the title of each node under nodes, in the key order JSONObject gives, and skips nodes
	 * whose title is absent or JSON null. A value that is not an object throws JSONException and
	 * ends the gathering.
	 */
	private void addTitles(JSONObject nodes, List<String> titles) throws JSONException {
		for (Iterator<String> iter = nodes.keys(); iter.hasNext(); ) {
			JSONObject node = nodes.getJSONObject(iter.next());
			if (!node.isNull("title"))
				titles.add(node.getString("title"));
		}
	}
}
