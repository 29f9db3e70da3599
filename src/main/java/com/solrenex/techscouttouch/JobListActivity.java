/*
 * Shows the stored jobs in a list that can be filtered by a search query and an archived toggle,
 * sorted by one of four spinner keys, and refreshed from the cloud with a pull-down gesture.
 * refreshJobList reloads mJobList from the application's database helper and sorts it by title. It
 * then replays the spinner's current choice, so the visible order matches the spinner. The inner
 * adapter reads that same array by position for every row, and row taps and the long-press menu
 * (archive, duplicate, delete) index into it the same way. On resume, if the launching intent
 * lists unsaved cloud jobs, a one-time dialog offers to save their gear counts and tracks
 * completion with a shared counter.
 */
package com.solrenex.techscouttouch;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrenex.techscouttouch.model.JobInfoModel;
import com.solrenex.techscouttouch.util.DBImageUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class JobListActivity extends AdActivity {
    static final String TAG = "JobListActivity";

    private static final String bannerURL = "http://ads.vendor.example/orderslist-banner ";
    private static final String linkURL = "http://ads.vendor.example/orderlist";

    /**
     * Stays null until the first refreshJobList call; that call's null check decides whether to
     * attach a new adapter or only notify the existing one.
     */
    private JobListAdapter mAdapter;

    /**
     * Set when the unsaved-cloud-jobs dialog is first shown, so later onResume calls with the same
     * intent do not show it again.
     */
    private boolean handledUnsavedDialog = false;
    ListView mListView;

    /**
     * Latest search text; null or empty means refreshJobList loads the unfiltered job map.
     */
    private String mQuery;

    /**
     * Starts empty so the adapter's count is zero before the first load; each refresh replaces the
     * whole array, and list positions from clicks and the context menu index straight into it.
     */
    private JobInfoModel[] mJobList = new JobInfoModel[0];
    /**
     * Formats dates as month/day/two-digit year for both lines of each row.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy", Locale.getDefault());

    private JobListAdapter.JobInfoViewHolder inFocusViewHolder;

    /**
     * Index of the sort last applied from the spinner; the listener skips a selection equal to it,
     * and refreshJobList resets it to 0 before replaying the spinner.
     */
    private int currentSortPosition = 0;
    /**
     * Orders by title using String.compareTo, which is case-sensitive, and puts null titles last;
     * for example "b", null and "A" sort to "A", "b", null.
     */
    protected static final Comparator<? super JobInfoModel> nameComparator = new Comparator<JobInfoModel>() {
        @Override
        public int compare(JobInfoModel lhs, JobInfoModel rhs) {
            if (lhs.title == null && rhs.title == null) {
                return 0;
            } else if (lhs.title == null && rhs.title != null) {
                return 1;
            } else if (lhs.title != null && rhs.title == null) {
                return -1;
            }
            return lhs.title.compareTo(rhs.title);
        }
    };

    /**
     * Passes the two link constants to the AdActivity constructor.
     */
    public JobListActivity() {
        super(bannerURL, linkURL);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is inflated before the superclass's onCreate runs.
        setContentView(R.layout.job_list);

        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        mListView = (ListView) findViewById(R.id.mainListView);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setSubtitle(R.string.jobs_list_subtitle);

        // The listener flips the checked state itself and then reloads, because refreshJobList
        // reads this view's checked state to decide whether archived jobs are included.
        final CheckedTextView ctv = (CheckedTextView) findViewById(R.id.show_archived);
        ctv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ctv.isChecked()) {
                    ctv.setChecked(false);
                } else {
                    ctv.setChecked(true);
                }
                refreshJobList();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Go to job info page
                Intent intent = new Intent(JobListActivity.this, JobInfoActivity.class);
                // Position i indexes mJobList directly, which matches the row order because the
                // adapter's count and rows come from the same array.
                intent.putExtra("jobinfopk", mJobList[i].pk);
                intent.putExtra("jobcloudkey", mJobList[i].cloudKey);
                startActivity(intent);
            }
        });

        Spinner mSpinnerSort = (Spinner) findViewById(R.id.sort_spinner);
        // Positions 0 to 3 sort by title, order name, production and start date, in place,
        // followed by a redraw. Each branch runs only when the position differs from
        // currentSortPosition, so picking the current entry again does nothing.
        mSpinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long row) {
                // Reselecting 0 while 0 is current is skipped safely, since refreshJobList has
                // already sorted by title.
                if (position == 0 && position != currentSortPosition) {
                    Arrays.sort(mJobList, nameComparator);
                    mAdapter.notifyDataSetChanged();
                } else if (position == 1 && position != currentSortPosition) {
                    Arrays.sort(mJobList, new Comparator<JobInfoModel>() {
                        @Override
                        public int compare(JobInfoModel lhs, JobInfoModel rhs) {
                            // Order name ascending, with null order names last, like the title
                            // comparator.
                            if (lhs.orderName == null && rhs.orderName == null) {
                                return 0;
                            } else if (lhs.orderName == null && rhs.orderName != null) {
                                return 1;
                            } else if (lhs.orderName != null && rhs.orderName == null) {
                                return -1;
                            }
                            return lhs.orderName.compareTo(rhs.orderName);
                        }
                    });
                    mAdapter.notifyDataSetChanged();
                } else if (position == 2 && position != currentSortPosition) {
                    Arrays.sort(mJobList, new Comparator<JobInfoModel>() {
                        @Override
                        public int compare(JobInfoModel lhs, JobInfoModel rhs) {
                            // Unlike the other keys, null productions sort first here. Values are
                            // compared after trimming, so " Alpha" and "Alpha" compare equal.
                            if (lhs.production == null && rhs.production == null) {
                                return 0;
                            } else if (lhs.production == null && rhs.production != null) {
                                return -1;
                            } else if (lhs.production != null && rhs.production == null) {
                                return 1;
                            }
                            return lhs.production.trim().compareTo(rhs.production.trim());
                        }
                    });
                    mAdapter.notifyDataSetChanged();
                } else if (position == 3 && position != currentSortPosition) {
                    Arrays.sort(mJobList, new Comparator<JobInfoModel>() {
                        @Override
                        public int compare(JobInfoModel lhs, JobInfoModel rhs) {
                            // Chronological by start date, with jobs that lack a start date last.
                            if (lhs.startDate == null && rhs.startDate == null) {
                                return 0;
                            } else if (lhs.startDate == null && rhs.startDate != null) {
                                return 1;
                            } else if (lhs.startDate != null && rhs.startDate == null) {
                                return -1;
                            }
                            return lhs.startDate.compareTo(rhs.startDate);
                        }
                    });
                    mAdapter.notifyDataSetChanged();
                }

                // The position is recorded even when no branch ran, such as any position above 3.
                currentSortPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        SearchView mSearchView = (SearchView) findViewById(R.id.searchOrders);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only hides the keyboard and moves focus to the list; filtering has
                // already happened in onQueryTextChange on each keystroke.
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mListView.getWindowToken(), 0);
                mListView.requestFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change reloads from the database; clearing the text makes mQuery empty,
                // which returns the unfiltered list.
                mQuery = newText;
                refreshJobList();
                return true;
            }
        });

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh is only wired up when the layout contains the refresh view.
        if (null != swipeRefreshLayout) {
            // One callback is shared by every refresh. It always stops the indicator, reloads the
            // list on success and shows a dialog on failure.
            final OnCompleteDelegate onComplete = new OnCompleteDelegate() {
                @Override
                public void onCompleted(boolean success) {
                    swipeRefreshLayout.setRefreshing(false);
                    if (success) {
                        refreshJobList();
                    } else {
                        new AlertDialog.Builder(
                                JobListActivity.this)
                                .setTitle("Cloud Update Failed")
                                .setMessage(
                                        "Failed to update job list.  Check your internet connection and try again.  If the problem persists please contact support. ")
                                .show();
                    }
                }
            };

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                // Kept in this listener instance and starting at 0, so the first pull always
                // triggers a cloud check.
                long lastUpdateCheck = 0;

                @Override
                public void onRefresh() {
                    long now = new Date().getTime();
                    // Pulls within 30 000 ms of the last real check are skipped, and skipped pulls
                    // do not move the timer. For example, with checks at t=0 s, a pull at t=20 s
                    // is skipped and one at t=35 s checks again.
                    if (now - lastUpdateCheck > 30000) {
                        Log.d(TAG, "Checking for cloud job updates");
                        lastUpdateCheck = now;
                        CloudUtilities.refreshCloudJobList(JobListActivity.this, onComplete);
                    } else {
                        Log.d(TAG, "checked for cloud job updates too recently");
                        // Already checked for updates recently, just stop the
                        // refreshing
                        Runnable stopRefreshing = new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        };
                        // On a skipped pull, the indicator is stopped after half a second instead
                        // of at once.
                        swipeRefreshLayout.postDelayed(stopRefreshing, 500);
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.job_list_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the add-job action is handled here and returns true; every other item is passed to
        // the superclass.
        if (id == R.id.action_add_job) {
            // start add job button
            startActivity(new Intent(JobListActivity.this, CreateEditJobActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume so jobs added or edited in other screens show up.
        refreshJobList();

        Intent intent = getIntent();
        // Job primary keys handed over by the launching activity; null, empty or an
        // already-handled dialog all skip the prompt.
        final ArrayList<Integer> unsaved = intent.getIntegerArrayListExtra("unsavedCloudChanges");
        if (unsaved != null && !unsaved.isEmpty() && !handledUnsavedDialog) {
            handledUnsavedDialog = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(JobListActivity.this);
            builder.setTitle("Unsaved Cloud Jobs");
            builder.setMessage("You have unsaved cloud jobs.  Do you want to save them all now?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                // These two fields belong to this listener instance, so every completion callback
                // created in the loop below shares the same dialog and counter.
                public ProgressDialog mProgressDialog;
                // Number of jobs whose save has finished, shared by all save tasks
                int saved = 0;

                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();

                    mProgressDialog = new ProgressDialog(JobListActivity.this);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setIndeterminate(true);
                    mProgressDialog.setTitle("Saving Cloud Jobs");
                    mProgressDialog.setMessage("Please wait while your gear changes are being saved to the cloud...");
                    mProgressDialog.show();

                    // The non-cancelable progress dialog closes only when the counter reaches the
                    // number of jobs. For example, with three jobs it closes on the third
                    // callback, whatever the callbacks reported.
                    final int toSave = unsaved.size();
                    for (final Integer jobpk : unsaved) {
                        // Each job is reloaded by its key to get the cloud key that the save task
                        // needs.
                        JobInfoModel jobInfo = ((TechScoutApplication) getApplication()).mDbHelper.getJobInfo(jobpk);

                        // One async task is started per job, given that job's key, its cloud key
                        // and its gear-difference list from the database helper.
                        CloudUtilities.saveCloudGearNodeCountsAsyncTask(JobListActivity.this,
                                new OnCompleteDelegate() {
                                    @Override
                                    public void onCompleted(boolean success) {
                                        // Only a successful save marks the job's gear counts as
                                        // synced; a failed one leaves them for a later attempt.
                                        if (success) {
                                            ((TechScoutApplication) getApplication()).mDbHelper
                                                    .markAllCloudJobGearCountsSynced(jobpk);
                                        }
                                        // Counts finished saves whether or not they succeeded, so
                                        // failures still let the progress dialog close.
                                        saved++;
                                        if (saved == toSave) {
                                            mProgressDialog.dismiss();
                                        }
                                    }
                                }, jobpk, jobInfo.cloudKey,
                                ((TechScoutApplication) getApplication()).mDbHelper.getGearItemListForCloudJobDifferences(jobpk))
                                .execute();
                    }

                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Declining just closes the prompt; handledUnsavedDialog is already true, so
                    // it will not reappear on later resumes.
                    dialog.cancel();
                }
            });
            builder.show();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        if (v.getId() == R.id.mainListView) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

            // Item 0 of the resource array is relabeled to unarchive for archived jobs. Each entry
            // is added with the row position as its item id and its array index as its order, and
            // onContextItemSelected reads both back.
            String[] menuItems = getResources().getStringArray(R.array.job_list_context_menu);
            if (mJobList[info.position].isArchived) {
                menuItems[0] = getString(R.string.unarchive);
            }
            for (int i = 0; i < menuItems.length; i++) {
                menu.add(Menu.NONE, info.position, i, menuItems[i]);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the row position from onCreateContextMenu, so this lookup expects
        // mJobList not to have been reloaded since the menu opened.
        final JobInfoModel job = mJobList[item.getItemId()];
        // Order 0 toggles archiving; the title, message and button label all follow the job's
        // current archived flag.
        if (item.getOrder() == 0) {
            // Archive
            AlertDialog.Builder builder = new AlertDialog.Builder(JobListActivity.this);
            builder.setTitle(getString(job.isArchived ? R.string.unarchive_order
                    : R.string.archive_order));
            builder.setMessage(getString(job.isArchived ? R.string.are_you_sure_unarch
                    : R.string.are_you_sure_arch));
            // Writes the opposite of the current archived flag for this job and reloads; with
            // show-archived off, a newly archived job drops out of the list.
            builder.setPositiveButton((job.isArchived ? R.string.unarchive : R.string.archive),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            ((TechScoutApplication) getApplication()).mDbHelper.setArchiveJobInfo(
                                    !job.isArchived, job.pk);

                            dialog.dismiss();
                            refreshJobList();
                        }
                    });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            builder.create().show();
        } else if (item.getOrder() == 1) {
            // Duplicate
            AlertDialog.Builder builder = new AlertDialog.Builder(JobListActivity.this);
            builder.setTitle(getString(R.string.duplicate_order));
            builder.setMessage(getString(R.string.are_you_sure_dup));
            // Asks the database helper to copy this job, then reloads so the copy appears.
            builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    ((TechScoutApplication) getApplication()).mDbHelper.duplicateJobInfo(job);

                    dialog.dismiss();
                    refreshJobList();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            builder.create().show();
        } else if (item.getOrder() == 2) {
            // Delete
            AlertDialog.Builder builder = new AlertDialog.Builder(JobListActivity.this);
            builder.setTitle(getString(R.string.delete_order));
            builder.setMessage(getString(R.string.are_you_sure_del));
            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int id) {
                    // Jobs with no cloud key are deleted locally at once. Cloud jobs are first
                    // removed remotely, and the local delete runs in that callback whatever
                    // success it reports.
                    if (job.cloudKey == null || job.cloudKey.isEmpty()) {
                        ((TechScoutApplication) getApplication()).deleteJobInfo(job.pk);

                        dialog.dismiss();
                        refreshJobList();
                    } else {
                        CloudUtilities.removeCloudJob(job, new OnCompleteDelegate() {
                            @Override
                            public void onCompleted(boolean success) {
                                ((TechScoutApplication) getApplication()).deleteJobInfo(job.pk);

                                dialog.dismiss();
                                refreshJobList();
                            }
                        });
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            builder.create().show();

            // Only the delete branch returns true here; the archive and duplicate branches fall
            // through to the superclass after showing their dialogs.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    private void refreshJobList() {
        // The archived toggle and mQuery together choose which database query fills the list.
        boolean showArchived = ((CheckedTextView) findViewById(R.id.show_archived)).isChecked();
        if (TextUtils.isEmpty(mQuery)) {
            mJobList = ((TechScoutApplication) getApplication()).mDbHelper.getJobInfoMap(
                    showArchived).values().toArray(new JobInfoModel[0]);
        } else {
            mJobList = ((TechScoutApplication) getApplication()).mDbHelper.getJobInfoMapSearch(mQuery,
                    showArchived).values().toArray(new JobInfoModel[0]);
        }
        // Map values come back in no fixed order, so every reload sorts by title, and then by the
        // key the sort spinner shows once the adapter is in place.
        Arrays.sort(mJobList, nameComparator);
        // The first call creates the adapter and registers the list for the long-press menu; later
        // calls only tell the existing adapter that the array changed.
        if (mAdapter == null) {
            mAdapter = new JobListAdapter(this);
            mListView.setAdapter(mAdapter);
            registerForContextMenu(mListView);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        Spinner sortSpinner = (Spinner) findViewById(R.id.sort_spinner);
        // Resetting to 0 and then replaying the spinner's selection through its own listener
        // re-sorts the new array by a nonzero key; at position 0 the listener does nothing,
        // leaving the title sort.
        currentSortPosition = 0;
        sortSpinner.getOnItemSelectedListener().onItemSelected(sortSpinner, null, sortSpinner.getSelectedItemPosition(), 0);
    }

    /**
     * Reads the outer mJobList directly rather than holding its own copy, so the rows follow
     * whatever array the activity last loaded once notified.
     */
    public class JobListAdapter extends BaseAdapter {
        int checkbox;

        /**
         * Caches a row's child views so a recycled row can be rebound without searching for them
         * again; position is rewritten on every bind.
         */
        class JobInfoViewHolder {
            public TextView title;
            public TextView infoLine1;
            public TextView infoLine2;
            public ImageView coverImage;
            public ImageView rightButton;
            public View container;
            public boolean isClearButtonShowing;
            public int position;
        }

        private Context mContext;
        private LayoutInflater inflator;

        public JobListAdapter(Context c) {
            mContext = c;
            inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mJobList.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the job model; rows and click handlers look jobs up
            // in mJobList themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView;
            JobInfoViewHolder jobViewHolder;
            // A new row is inflated and its holder is stored as the tag on the row, its right
            // image and its container. A recycled row gets its holder back from the row's tag.
            if (convertView == null) {
                // Create and initialize the holder if one is not provided
                jobViewHolder = new JobInfoViewHolder();
                rowView = inflator.inflate(R.layout.new_jobs_list_item, null);
                jobViewHolder.title = (TextView) rowView.findViewById(R.id.text1);
                jobViewHolder.infoLine1 = (TextView) rowView.findViewById(R.id.infoLine1);
                jobViewHolder.infoLine2 = (TextView) rowView.findViewById(R.id.infoLine2);
                jobViewHolder.coverImage = (ImageView) rowView.findViewById(R.id.listCoverImage);
                jobViewHolder.rightButton = (ImageView) rowView.findViewById(R.id.rightImage);
                jobViewHolder.rightButton.setTag(jobViewHolder);
                jobViewHolder.container = rowView.findViewById(R.id.container);
                rowView.setTag(jobViewHolder);
                jobViewHolder.container.setTag(jobViewHolder);
            } else {
                // Get holder back...much faster than inflate
                rowView = convertView;
                jobViewHolder = (JobInfoViewHolder) rowView.getTag();
            }
            JobInfoModel jobInfo = mJobList[position];

            // Set the job title
            jobViewHolder.title.setText(jobInfo.title);

            // Set the production and order name
            String infoLine1 = "";

            // Joins trimmed production and order name with ", " only when both are present. For
            // example, "Pilot" and "Order 7" give "Pilot, Order 7", and an order name alone gives
            // just "Order 7".
            if (jobInfo.production != null && !jobInfo.production.isEmpty()) {
                infoLine1 += jobInfo.production.trim();
            }

            if (jobInfo.orderName != null && !jobInfo.orderName.isEmpty()) {
                if (!infoLine1.isEmpty()) {
                    infoLine1 += ", ";
                }
                infoLine1 += jobInfo.orderName.trim();
            }

            jobViewHolder.infoLine1.setText(infoLine1);

            // Start and end dates
            String dateString = "";
            // Gives "start - end", "start" alone or " - end" alone, depending on which dates are
            // set; with neither it stays empty.
            if (jobInfo.startDate != null) {
                dateString += sdf.format(jobInfo.startDate);
            }
            if (jobInfo.endDate != null) {
                dateString += " - " + sdf.format(jobInfo.endDate);
            }

            // Line 2 includes delivery date and shoot dates (if any)
            String infoLine2 = "";

            // A missing delivery date is replaced by four em-space entities, so the line keeps
            // some width before the shoot-date label.
            String deliveryDate = jobInfo.deliverDate == null ? "&emsp;&emsp;&emsp;&emsp;" : sdf.format(jobInfo.deliverDate);
            // Produces HTML such as "<b>Delivery:</b> MM/dd/yy&emsp;&emsp;<b>Shoot Date:</b>
            // MM/dd/yy - MM/dd/yy".
            infoLine2 += String.format("<b>%s:</b> %s", "Delivery", deliveryDate);
            infoLine2 += String.format("&emsp;&emsp;<b>%s:</b> %s", "Shoot Date", dateString);

            // Parses the built string as HTML so the labels render bold and the em-space entities
            // become spaces.
            jobViewHolder.infoLine2.setText(Html.fromHtml(infoLine2, 0));

            // Use the cover photo if there is one, otherwise the app icon
            if (jobInfo.coverPhoto != null) {
                // Rows without a stored cover photo fall back to the launcher icon; otherwise
                // DBImageUtil turns the stored photo into the bitmap shown.
                jobViewHolder.coverImage.setImageBitmap(DBImageUtil.getImage(jobInfo.coverPhoto));
            } else {
                jobViewHolder.coverImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher, null));
            }

            // Store position
            jobViewHolder.position = position;

            return rowView;
        }
    }
}
