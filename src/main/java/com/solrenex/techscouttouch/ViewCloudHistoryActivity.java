/*
 * Shows a job's cloud revision history as a list and opens a change summary for the revision the
 * user picks. Each onResume reads the job key from the launching intent and loads the history rows
 * through the application's database helper. It then either shows the empty-state view or builds
 * an adapter over the loaded list. A tap opens JobUpdateSummaryActivity with that revision's
 * changes. A long press first asks whether to send only the changed gear or all gear for the job.
 * Row timestamps become relative text through the static helper at the bottom.
 */
package com.solrenex.techscouttouch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrenex.techscouttouch.model.CloudJobHistoryModel;

import java.util.List;

public class ViewCloudHistoryActivity extends AppCompatActivity {

    private BaseAdapter mAdapter;
    private ListView mListView;
    /**
     * -1 means no job is selected, and only keys above zero lead to a database query.
     */
    private int mJobPk = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_history);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mListView = (ListView) findViewById(R.id.listView);
    }

    @Override
    protected void onResume() {
        super.onResume();

        getSupportActionBar().setTitle("View Cloud History");
        getSupportActionBar().setSubtitle("Select a revision to see changes");

        // The key is read on every resume, not once in onCreate, so the list is rebuilt from the
        // current database rows each time the activity comes back to the foreground.
        mJobPk = getIntent().getIntExtra("jobpk", -1);

        // A missing extra defaults to -1, so zero, negative or absent keys skip loading. The list
        // and the empty-state view then keep the visibility the layout gave them.
        if (mJobPk > 0) {

            // The list is final so the anonymous adapter and listeners can capture it. Row
            // positions from the list view index straight into this list.
            final List<CloudJobHistoryModel> historyList = ((TechScoutApplication) getApplication()).mDbHelper.getCloudHistoryForJob(mJobPk);
            if (historyList.isEmpty()) {
                mListView.setVisibility(View.GONE);
                findViewById(R.id.no_history_found).setVisibility(View.VISIBLE);
            }
            else {
                mListView.setVisibility(View.VISIBLE);
                findViewById(R.id.no_history_found).setVisibility(View.GONE);

                mAdapter = new BaseAdapter() {
                    @Override
                    public int getCount() {
                        return historyList.size();
                    }

                    @Override
                    public Object getItem(int i) {
                        return historyList.get(i);
                    }

                    @Override
                    public long getItemId(int i) {
                        // The id is the row's primary key, narrowed to int and widened back to
                        // long. Both click handlers ignore this id and look rows up by position
                        // instead.
                        return historyList.get(i).getPrimaryKey().intValue();
                    }

                    @Override
                    public View getView(int i, View view, ViewGroup viewGroup) {
                        // A recycled row view is reused when the list supplies one, so the layout
                        // is inflated only for new rows.
                        if (view == null) {
                            view = View.inflate(ViewCloudHistoryActivity.this, R.layout.cloud_job_history_list_item, null);
                        }

                        CloudJobHistoryModel model = historyList.get(i);

                        TextView updatedBy = (TextView) view.findViewById(R.id.updated_by);
                        updatedBy.setText(String.format("Update by %s", model.getChangedBy()));

                        // The stored created-date string is parsed back into a Date so its epoch
                        // milliseconds can feed the relative-time formatter.
                        long timeInMillis = ((TechScoutApplication) getApplication()).mDbHelper.getSQLiteDateFromString(model.getCreatedDateString()).getTime();
                        TextView updatedTime = (TextView) view.findViewById(R.id.updated_time);
                        updatedTime.setText(ViewCloudHistoryActivity.getRelativeDateString(ViewCloudHistoryActivity.this, timeInMillis));

                        return view;
                    }
                };
                mListView.setAdapter(mAdapter);

                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        CloudJobHistoryModel model = historyList.get(position);

                        Intent intent = new Intent(ViewCloudHistoryActivity.this, JobUpdateSummaryActivity.class);
                        intent.putExtra("jobpk", mJobPk);
                        intent.putExtra("updates", model.getChanges());
                        intent.putExtra("cloudHistory", true);
                        startActivity(intent);
                    }
                });

                mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                        AlertDialog.Builder mListDialog = new AlertDialog.Builder(ViewCloudHistoryActivity.this);
                        mListDialog.setTitle("Changes");
                        // The option order matters: index 0 means only the changed gear and index
                        // 1 means all gear, matching the check on which below.
                        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(ViewCloudHistoryActivity.this, android.R.layout.simple_list_item_1, new String[] {"Only updated gear that changed","All gear for the job"});
                        mListDialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The position captured from the long press picks the row, so the
                                // dialog acts on the item the user held.
                                CloudJobHistoryModel model = historyList.get(position);

                                Intent intent = new Intent(ViewCloudHistoryActivity.this, JobUpdateSummaryActivity.class);
                                intent.putExtra("jobpk", mJobPk);
                                intent.putExtra("cloudHistory", true);
                                if (which == 0) {
                                    intent.putExtra("updates", model.getChanges()); // Only updated gear
                                }
                                else {
                                    intent.putExtra("updates", model.getAllGear()); // All gear in job
                                }
                                startActivity(intent);

                                dialog.dismiss();
                            }

                        });
                        AlertDialog mAlertDialog = mListDialog.create();
                        mAlertDialog.show();


                        // Returning true consumes the long press, so the plain item click does not
                        // also fire.
                        return true;
                    }
                });
            }
        }
    }

    /**
     * DateUtils shows times within a week as relative text at minute resolution, such as a change
     * two hours old reading as about two hours ago with its clock time. Anything older than a week
     * falls back to a formatted date.
     */
    public static CharSequence getRelativeDateString(Context context, long timeInMillis) {
        return DateUtils.getRelativeDateTimeString(context, timeInMillis, DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0);
    }
}
