/*
 * Shows the crew notes of one job in a list and lets the user add a note to it. The job is picked
 * by a cloud key from the arguments. When that key is null, setUserVisibleHint looks the job up by
 * its local primary key once the page becomes visible. refreshView loads the job and its notes
 * from CloudDatabaseHelper, shows them at once, then asks CloudUtilities to refresh the notes and
 * reloads the list when that finishes; with no key it disables note entry and shows a notice.
 * mCrewNotes is shared by these loads, addCrewNote and the adapter, and refreshView and
 * addCrewNote rely on the adapter and views built in onCreateView.
 */
package com.solrenex.techscouttouch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrenex.techscouttouch.model.JobCrewNote;
import com.solrenex.techscouttouch.model.JobInfoModel;

import java.util.ArrayList;
import java.util.List;

public class JobNotesFragment extends Fragment {

    /**
     * Starts empty, so the adapter reports zero rows before the first load; each load replaces the
     * list rather than changing it in place.
     */
    private List<JobCrewNote> mCrewNotes = new ArrayList<>();
    private ListView mCrewNoteList;
    private NotesListAdapter mCrewNotesAdapter;
    private EditText mNotesEditText;
    /**
     * Set by refreshView or by the primary-key lookup; addCrewNote takes the new note's cloud key
     * from it.
     */
    private JobInfoModel mJob;

    /**
     * Both identifiers go into the arguments so they survive the fragment being recreated;
     * jobCloudKey may be null, and then jobPk is only used if it is above zero.
     */
    public static JobNotesFragment newInstance(String jobCloudKey, int jobPk) {
        Bundle args = new Bundle();
        args.putString("jobCloudKey", jobCloudKey);
        args.putInt("jobpk", jobPk);
        JobNotesFragment fragment = new JobNotesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public JobNotesFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_job_notes, container, false);
        mCrewNoteList = (ListView) root.findViewById(R.id.notesList);
        mCrewNotesAdapter = new NotesListAdapter();
        mCrewNoteList.setAdapter(mCrewNotesAdapter);
        mNotesEditText = (EditText) root.findViewById(R.id.noteText);
        View addNoteButton = root.findViewById(R.id.add_note_button);
        addNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw field text is passed as is; addCrewNote drops it if it is blank.
                addCrewNote(mNotesEditText.getText().toString());
            }
        });

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the cloud key is used here; if it is null the view starts in the disabled state
        // until setUserVisibleHint resolves the key from the primary key.
        String jobCloudKey = getArguments().getString("jobCloudKey");
        refreshView(jobCloudKey, view);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (mNotesEditText != null) {
            mNotesEditText.requestFocus();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            String jobCloudKey = getArguments().getString("jobCloudKey");
            if (jobCloudKey == null) {
                //get cloud key!!
                int jobpk = getArguments().getInt("jobpk");
                // With a primary key of zero or less, or no attached context, jobCloudKey stays
                // null and refreshView shows the disabled state.
                if (jobpk > 0 && getContext() != null) {
                    CloudDatabaseHelper dbHelper = new CloudDatabaseHelper(getContext());
                    mJob = dbHelper.getJobInfo(jobpk);
                    jobCloudKey = mJob.cloudKey;
                }
            }
            // getView() is null if the page becomes visible before its view exists; refreshView
            // then skips the enable and disable steps but still loads the data.
            refreshView(jobCloudKey, getView());
        }
    }

    /**
     * Works in two passes: local data is shown right away, then the cloud refresh callback reads
     * the same database again for any notes it brought in.
     */
    private void refreshView(String jobCloudKey, View root) {
        if (jobCloudKey != null && getContext() != null) {
            final CloudDatabaseHelper dbHelper = new CloudDatabaseHelper(getContext());
            mJob = dbHelper.getJobInfoByCloudKey(jobCloudKey);
            mCrewNotes = dbHelper.getJobCrewNotes(jobCloudKey);
            if (root != null) {
                root.findViewById(R.id.crew_notes_disabled).setVisibility(View.GONE);
                root.findViewById(R.id.noteText).setEnabled(true);
                root.findViewById(R.id.add_note_button).setEnabled(true);
            }
            // The adapter is notified before the placeholder is updated, so the list and the
            // no-notes notice reflect the same mCrewNotes.
            mCrewNotesAdapter.notifyDataSetChanged();
            refreshJobCrewNotesUI();
            CloudUtilities.refreshCrewNotesForJob(getContext(), mJob, new OnCompleteDelegate() {
                @Override
                public void onCompleted(boolean success) {
                    // Uses the dbHelper and key captured by the enclosing call, not the current
                    // fields.
                    mCrewNotes = dbHelper.getJobCrewNotes(jobCloudKey);
                    mCrewNotesAdapter.notifyDataSetChanged();
                    refreshJobCrewNotesUI();
                }
            });
        }
        else if(root != null){
            root.findViewById(R.id.crew_notes_disabled).setVisibility(View.VISIBLE);
            root.findViewById(R.id.noteText).setEnabled(false);
            root.findViewById(R.id.add_note_button).setEnabled(false);
        }


    }

    /**
     * Shows the list when there are notes and the no_crew_notes notice when there are none; the
     * notice is only changed while the view exists.
     */
    private void refreshJobCrewNotesUI() {
        if (!mCrewNotes.isEmpty()) {
            mCrewNoteList.setVisibility(View.VISIBLE);
            if (getView() != null) {
                getView().findViewById(R.id.no_crew_notes).setVisibility(View.GONE);
            }
        }
        else {
            if (getView() != null) {
                getView().findViewById(R.id.no_crew_notes).setVisibility(View.VISIBLE);
            }
        }
    }

    private void addCrewNote(String noteText)
    {
        // Whitespace-only input such as "   " trims to empty and nothing is sent; otherwise the
        // untrimmed text is stored.
        if (noteText.trim().isEmpty()) {
            return;
        }
        JobCrewNote crewNote = new JobCrewNote();
        crewNote.jobCloudKey = mJob.cloudKey;
        crewNote.text = noteText;

        Activity activity = getActivity();
        if (activity != null) {

            // The keyboard is hidden using the window token of whatever view has focus; with no
            // focused view it is left as is.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            View view = activity.getCurrentFocus();
            if (imm != null && view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

        // Not cancelable, so the user cannot act on the screen until the save callback dismisses
        // it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle("Saving Note");
        progressDialog.setMessage("Please wait while your crew note is being saved to the cloud...");
        progressDialog.show();

        CloudUtilities.createUpdateCrewNoteForJob(getContext(), crewNote, new OnCompleteDelegate() {
            @Override
            public void onCompleted(boolean success) {
                progressDialog.dismiss();
                // The screen may have been left meanwhile; it rereads the notes when shown again.
                if (getContext() == null)
                    return;
                // On success the notes are reread and the field cleared; on failure the text stays
                // in the field so the user can try again.
                if (success) {
                    CloudDatabaseHelper dbHelper = new CloudDatabaseHelper(getContext());
                    mCrewNotes = dbHelper.getJobCrewNotes(mJob.cloudKey);
                    mCrewNotesAdapter.notifyDataSetChanged();
                    refreshJobCrewNotesUI();
                    mNotesEditText.setText("");
                }
                else {
                    new AlertDialog.Builder(getContext())
                            .setTitle("Save Note Failed")
                            .setMessage("There was a problem saving your crew note.  Please check your internet connection or cloud account settings and try again.  If the problem persists contact support.")
                            .create()
                            .show();
                }
            }
        });
    }

    /**
     * Reads the mCrewNotes field on every call, so a list swapped in by a reload shows after
     * notifyDataSetChanged.
     */
    private class NotesListAdapter extends BaseAdapter {

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View root = view;
            if (root == null) {
                // A recycled row view is reused; a new one is inflated only when none is passed
                // in.
                root = getLayoutInflater().inflate(R.layout.crew_note_list_item, null);
            }

            final JobCrewNote note = (JobCrewNote) getItem(i);
            TextView noteTextView = (TextView) root.findViewById(R.id.crewNoteText);
            noteTextView.setText(note.text);
            TextView userNameTextView = (TextView) root.findViewById(R.id.crewNoteUserName);
            userNameTextView.setText(note.jobUserDisplayName);

            return root;
        }

        @Override
        public int getCount() {
            return mCrewNotes.size();
        }

        @Override
        public Object getItem(int i) {
            return mCrewNotes.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position is used as the id, so ids change when the list is reloaded or
            // reordered.
            return i;
        }
    }
}
