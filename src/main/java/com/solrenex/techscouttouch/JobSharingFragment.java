/*
 * Lists the users a job is shared with and creates invitation links to share it. The job key is
 * resolved as in the notes screen: from the arguments, or from the local primary key when the page
 * becomes visible. refreshView shows the stored permissions, then asks CloudUtilities to refresh
 * them and re-sorts the result. The share button asks CloudUtilities for an invitation with this
 * fragment as the OnInvitationAction; onInvitationResult reads the inviteCode and opens a system
 * share chooser. mJobPermissions is shared by the loads and the adapter.
 */
package com.solrenex.techscouttouch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.solrenex.techscouttouch.model.JobInfoModel;
import com.solrenex.techscouttouch.model.JobPermission;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JobSharingFragment extends Fragment implements OnInvitationAction{

    /**
     * Package-private; set by refreshView or by the primary-key lookup, and read when an
     * invitation is requested or shared.
     */
    JobInfoModel mJob;
    private List<JobPermission> mJobPermissions = new ArrayList<>();
    private PermListAdapter mPermAdapter;
    private ListView mPermissionList;
    /**
     * Only set when a context is available while the view is created.
     */
    private SharedPreferences mPrefs;

    public static JobSharingFragment newInstance(String jobCloudKey, int jobPk) {
        Bundle args = new Bundle();
        args.putString("jobCloudKey", jobCloudKey);
        args.putInt("jobpk", jobPk);
        JobSharingFragment fragment = new JobSharingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_job_sharing, container, false);
        mPermissionList = (ListView) root.findViewById(R.id.permissionList);
        mPermAdapter = new PermListAdapter();
        mPermissionList.setAdapter(mPermAdapter);

        if (getContext() != null) {
            mPrefs = getContext().getSharedPreferences(PreferenceConstants.class.getSimpleName(), Context.MODE_PRIVATE);
        }

        root.findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestJobInvitation();
            }
        });

        return root;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            String jobCloudKey = getArguments().getString("jobCloudKey");
            if (jobCloudKey == null) {
                //get cloud key!!
                int jobpk = getArguments().getInt("jobpk");
                // With no positive primary key or no context, jobCloudKey stays null and
                // refreshView shows the disabled state.
                if (jobpk > 0 && getContext() != null) {
                    CloudDatabaseHelper dbHelper = new CloudDatabaseHelper(getContext());
                    mJob = dbHelper.getJobInfo(jobpk);
                    jobCloudKey = mJob.cloudKey;
                }
            }
            refreshView(jobCloudKey, getView());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String jobCloudKey = this.getArguments().getString("jobCloudKey");
        refreshView(jobCloudKey, view);
    }

    private void refreshView(String jobCloudKey, View root) {
        if (jobCloudKey != null && getContext() != null) {
            final CloudDatabaseHelper dbHelper = new CloudDatabaseHelper(getContext());
            mJob = dbHelper.getJobInfoByCloudKey(jobCloudKey);
            mJobPermissions = dbHelper.getJobPermissions(jobCloudKey);
            // This first, local list is shown in database order; only the list reloaded after the
            // cloud refresh is sorted.
            mPermAdapter.notifyDataSetChanged();
            refreshPermissionListUI();
            CloudUtilities.refreshPermissionsForJob(getContext(), mJob, new OnCompleteDelegate() {
                @Override
                public void onCompleted(boolean success) {
                    mJobPermissions = dbHelper.getJobPermissions(jobCloudKey);
                    // Rows are ordered by creation time, oldest first, except that a row whose
                    // permissionType is "owner" comes ahead of the others.
                    mJobPermissions.sort(new Comparator<JobPermission>() {
                        @Override
                        public int compare(JobPermission t1, JobPermission t2) {
                            // Example: an "owner" row against a "writer" row gives -1 when the
                            // owner is first and 1 when it is second, so the owner moves up. Two
                            // owners or two non-owners fall through to the created comparison,
                            // which needs created to be non-null.
                            if ("owner".equals(t1.permissionType) != "owner".equals(t2.permissionType)) {
                                return "owner".equals(t1.permissionType) ? -1 : 1;
                            }
                            return t1.created.compareTo(t2.created);
                        }
                    });
                    mPermAdapter.notifyDataSetChanged();
                    refreshPermissionListUI();
                }
            });

            // Sharing is enabled right after the refresh is started, without waiting for it to
            // finish.
            if (root != null) {
                root.findViewById(R.id.sharing_disabled).setVisibility(View.GONE);
                root.findViewById(R.id.share_button).setEnabled(true);
            }
        }
        else if(root != null){
            // With no key both the shared-with label and the nobody notice are hidden, so only the
            // disabled notice shows.
            root.findViewById(R.id.sharing_disabled).setVisibility(View.VISIBLE);
            root.findViewById(R.id.shared_with_text).setVisibility(View.GONE);
            root.findViewById(R.id.shared_with_nobody).setVisibility(View.GONE);
            root.findViewById(R.id.share_button).setEnabled(false);

        }
    }

    /**
     * Shows the list and its label when there are permissions and the view exists; otherwise shows
     * the nobody notice.
     */
    public void refreshPermissionListUI() {
        if (!mJobPermissions.isEmpty() && getView() != null) {
            mPermissionList.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.shared_with_text).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.shared_with_nobody).setVisibility(View.GONE);
        }
        else {
            if (getView() != null) {
                getView().findViewById(R.id.shared_with_text).setVisibility(View.GONE);
                getView().findViewById(R.id.shared_with_nobody).setVisibility(View.VISIBLE);
            }
        }
    }

    private void requestJobInvitation() {
        // The answer comes back asynchronously through onInvitationResult on this fragment.
        CloudUtilities.createInvitationForJob(mJob, this);
    }

    /**
     * The subject is "Job Invitation for <title>" when mJob is set, and just "Job Invitation" when
     * it is null.
     */
    private void shareJobInvitation(String inviteCode) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET drops the share screen from the task if the task is
        // later reset.
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Job Invitation" + (mJob != null ? " for " +  mJob.title : ""));
        FirebaseAuth.getInstance().getCurrentUser().getDisplayName();
        // The link and the message body come from string resources, filled with a fixed project
        // name, the invite code and the job title.
        String shareLink = String.format(getString(R.string.share_link_format), "techscout-touch", inviteCode);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.share_text_format), mJob.title, shareLink));
        startActivity(Intent.createChooser(sharingIntent, "Share Job Invitation Link"));
    }


    @Override
    public void onInvitationResult(JSONObject result) {
        // A null result means creation failed and gives a toast. A result without an inviteCode
        // only prints the exception, with no toast and nothing shared.
        if (result != null) {
            String inviteCode = null;
            try {
                inviteCode = result.getString("inviteCode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (inviteCode != null) {
                shareJobInvitation(inviteCode);
            }
        }
        else {
            Toast.makeText(getActivity(), "There was a problem creating the invitation.  Please check your internet connection", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps stored permission types to labels, e.g. "writer" to "Editor"; any other string gives
     * "Error", and a null one throws, as a switch on a null String does.
     */
    private String permTypeToDisplayName(String permName) {
        switch (permName) {
            case "owner":
                return "Owner";
            case "admin":
                return "Admin";
            case "writer":
                return "Editor";
            case "reader":
                return "Read-Only";
        }
        return "Error";
    }

    /**
     * Reads mJobPermissions on every call, so the sorted list set in the refresh callback shows
     * once the adapter is notified.
     */
    private class PermListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mJobPermissions.size();
        }

        @Override
        public Object getItem(int i) {
            return mJobPermissions.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View root = convertView;
            if (root == null) {
                // A recycled row is reused; a new one is inflated only when none is passed in.
                root = getLayoutInflater().inflate(R.layout.perm_list_item, null);
            }
            JobPermission permission = (JobPermission) getItem(i);
            TextView displayView = (TextView) root.findViewById(R.id.perm_displayName);
            TextView userRole = (TextView) root.findViewById(R.id.perm_userRole);
            displayView.setText(permission.jobUserDisplayName);
            userRole.setText(permTypeToDisplayName(permission.permissionType));
            return root;
        }
    }


}
