/*
 * Shows one job's details and runs the actions on it: editing, adding gear, duplicating, deleting,
 * viewing and emailing the order, and saving cloud gear-count changes. onCreate loads the shared
 * preferences, onCreateView wires the buttons, and onResume loads mJobInfo from the activity's
 * intent extras and fills the fields, so the button handlers rely on onResume having run first.
 * Emailing builds one HTML string in generateEmailHtml from the job, its gear list and several
 * preference flags. That string is sent either as the email body alone or also rendered into an
 * attached PDF. Cloud saves run as an async task that reports back through onCompleted, or through
 * an inline delegate when leaving with unsaved differences.
 */
package com.solrenex.techscouttouch;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solrenex.techscouttouch.model.GearCountModel;
import com.solrenex.techscouttouch.model.GearItemModel;
import com.solrenex.techscouttouch.model.GearNode;
import com.solrenex.techscouttouch.model.JobInfoModel;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.PageSize;
import com.lowagie.text.html.simpleparser.HTMLWorker;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both callback interfaces: onCompleted receives the result of the save started from
 * the cloud row, and onBackPressed returns true when the press was handled here and false to let
 * the caller go on with its default handling.
 */
public class JobInfoFragment extends Fragment implements OnCompleteDelegate, IOnBackPressed {
    /**
     * Job being shown, reloaded from the database on every onResume; it stays null until the first
     * onResume, so nothing that reads it may run before then.
     */
    private JobInfoModel mJobInfo;

    /* For displaying dates */
    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy", Locale.getDefault());

    /**
     * Preference store read for the email options and the signature, and written by the toggles in
     * the send dialog; set in onCreate, which runs before any view or click code.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Progress dialog for the save started from the cloud row; non-null only while that save is
     * running, and cleared again in onCompleted.
     */
    private ProgressDialog mSaveDialog;

    /**
     * Inflates the layout and attaches the click handlers only; the fields are filled later in
     * onResume, because that is where mJobInfo is loaded.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View result = inflater.inflate(
                R.layout.fragment_job_info, container, false);

        result.findViewById(R.id.edit_job_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent createEditIntent = new Intent(getActivity(), CreateEditJobActivity.class);
                createEditIntent.putExtra("pk", mJobInfo.pk);
                startActivity(createEditIntent);
            }
        });
        result.findViewById(R.id.add_gear_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addGearIntent = new Intent(getActivity(), AddGearActivity.class);
                addGearIntent.putExtra("jobpk", mJobInfo.pk);
                startActivity(addGearIntent);
            }
        });
        result.findViewById(R.id.dup_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        JobInfoFragment.this.getActivity());
                builder.setTitle(getString(R.string.duplicate_order));
                builder.setMessage(getString(R.string.are_you_sure_dup));
                builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // The duplicate's primary key is taken before this activity finishes, so
                        // the editor can then be opened on the new job.
                        int newJobPk = ((TechScoutApplication) getActivity().getApplication()).mDbHelper.
                                duplicateJobInfo(mJobInfo);

                        dialogInterface.dismiss();
                        // startActivity still works after finish() here because the fragment
                        // remains attached until the activity is actually torn down.
                        getActivity().finish();
                        // Open the new job
                        Intent createEditIntent = new Intent(
                                JobInfoFragment.this.getActivity(), CreateEditJobActivity.class);
                        createEditIntent.putExtra("pk", newJobPk);
                        startActivity(createEditIntent);
                    }
                });
// Set up the buttons
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        result.findViewById(R.id.delete_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        JobInfoFragment.this.getActivity());
                builder.setTitle(getString(R.string.delete_order));
                builder.setMessage(getString(R.string.are_you_sure_del));
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    // Deletes through the application object and then closes the hosting activity,
                    // because the job it was showing no longer exists.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ((TechScoutApplication)getActivity().getApplication()).
                            deleteJobInfo(mJobInfo.pk);
                        dialogInterface.dismiss();
                        JobInfoFragment.this.getActivity().finish();
                    }
                });
// Set up the buttons
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // Send order button
        result.findViewById(R.id.send_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity() );
                builder.setTitle(getString(R.string.send_order));
                // The dialog content comes from a layout resource, so its toggles can only be
                // looked up after show() has inflated it.
                builder.setView(R.layout.email_order_dialog);

                // Set up the buttons
                builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    // Reads the PDF flag at click time, so it reflects whatever the attach-PDF
                    // toggle last wrote; the default of true matches the default used when the
                    // toggle is set up.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Send the order as either an email or email PDF attachment
                        if(mSharedPreferences.getBoolean(PreferenceConstants.INCLUDE_EMAIL_PDF, true)) {
                            sendEmailPDF();
                        }
                        else {
                            sendEmailRegular();
                        }
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();

                ToggleButton includeLocationToggle = (ToggleButton) dialog.findViewById(R.id.includeLocationToggle);
                includeLocationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        // Each toggle writes its flag as soon as it changes, so the choice
                        // persists even if the dialog is cancelled.
                        mSharedPreferences.edit().putBoolean(PreferenceConstants.INCLUDE_EMAIL_LOCATION, checked).apply();
                    }
                });
                ToggleButton includeCrewToggle = (ToggleButton) dialog.findViewById(R.id.includeCrewToggle);
                includeCrewToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        mSharedPreferences.edit().putBoolean(PreferenceConstants.INCLUDE_EMAIL_CREW, checked).apply();
                    }
                });
                ToggleButton includeTagsToggle = (ToggleButton) dialog.findViewById(R.id.includeTagsToggle);
                includeTagsToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        mSharedPreferences.edit().putBoolean(PreferenceConstants.INCLUDE_EMAIL_TAGS, checked).apply();
                    }
                });
                ToggleButton includePDFToggle = (ToggleButton) dialog.findViewById(R.id.attachPDFToggle);
                includePDFToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        mSharedPreferences.edit().putBoolean(PreferenceConstants.INCLUDE_EMAIL_PDF, checked).apply();
                    }
                });

                // Set the defaults
                includeLocationToggle.setChecked(mSharedPreferences.getBoolean(PreferenceConstants.INCLUDE_EMAIL_LOCATION, false));
                // These defaults are applied after the listeners are attached, so any toggle that
                // flips fires its listener and writes the same value back; the stored preferences
                // end up unchanged.
                includeCrewToggle.setChecked(mSharedPreferences.getBoolean(PreferenceConstants.INCLUDE_EMAIL_CREW, false));
                includeTagsToggle.setChecked(mSharedPreferences.getBoolean(PreferenceConstants.INCLUDE_EMAIL_TAGS, false));
                includePDFToggle.setChecked(mSharedPreferences.getBoolean(PreferenceConstants.INCLUDE_EMAIL_PDF, true));
            }
        });

        // View order button
        result.findViewById(R.id.view_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent viewOrderIntent = new Intent(getActivity(), ViewOrderActivity.class);
                viewOrderIntent.putExtra("jobpk", mJobInfo.pk);
                startActivity(viewOrderIntent);
            }
        });
        return result;
    }

    /**
     * Preferences come from a private file named after the simple name of PreferenceConstants and
     * are fetched through the application context.
     */
    @Override
    public void onCreate(@Nullable @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferences = getActivity().getApplication().
                getSharedPreferences(PreferenceConstants.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Shows the cloud row only for jobs that have a cloud key and sets up its buttons; it is
     * called from onResume and again after a successful save, so it needs a non-null mJobInfo and
     * a created view.
     */
    private void refreshCloudRowOptions() {

        if(mJobInfo.cloudKey != null) {
            // Find out if there are actually changes to save
            List<GearCountModel> modified = ((TechScoutApplication) getActivity().getApplication()).
                    mDbHelper.getGearCountDifferencesForCloudJob(mJobInfo.pk);

            // The count differences decide whether the view and save buttons are usable; with
            // none, both are disabled and dimmed to alpha 120 of 255, and otherwise both are
            // restored to full opacity.
            getView().findViewById(R.id.tableRowCloud).setVisibility(View.VISIBLE);

            ImageView viewCloudChangesButton = (ImageView) getView().findViewById(R.id.view_cloud_changes);
            ImageView saveCloudChangesButton = (ImageView) getView().findViewById(R.id.save_cloud_changes);

            if(modified.isEmpty()) {
                viewCloudChangesButton.setEnabled(false);
                viewCloudChangesButton.setImageAlpha(120);
                saveCloudChangesButton.setEnabled(false);
                saveCloudChangesButton.setImageAlpha(120);
            }
            else {
                viewCloudChangesButton.setEnabled(true);
                viewCloudChangesButton.setImageAlpha(255);
                saveCloudChangesButton.setEnabled(true);
                saveCloudChangesButton.setImageAlpha(255);
            }

            // Cloud action buttons
            getView().findViewById(R.id.view_cloud_changes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent viewChangesIntent = new Intent(getActivity(), ViewCloudChangesActivity.class);
                    viewChangesIntent.putExtra("jobpk", mJobInfo.pk);
                    startActivity(viewChangesIntent);
                }
            });
            getView().findViewById(R.id.save_cloud_changes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Passes this fragment as the completion delegate, so the result arrives in
                    // onCompleted; the list of differing gear items is read once, at click time,
                    // and handed to the task.
                    CloudUtilities.saveCloudGearNodeCountsAsyncTask(getActivity(), JobInfoFragment.this,
                                mJobInfo.pk, mJobInfo.cloudKey,
                                ((TechScoutApplication) getActivity().getApplication()).
                                        mDbHelper.getGearItemListForCloudJobDifferences(mJobInfo.pk)).execute();

                    // Display a progress dialog to provide feedback to the user
                    mSaveDialog= new ProgressDialog(getActivity());
                    // Not cancelable, so the user cannot dismiss it and act on the row while the
                    // save is still running; onCompleted removes it.
                    mSaveDialog.setCancelable(false);
                    mSaveDialog.setIndeterminate(true);
                    mSaveDialog.setTitle("Saving Cloud Job");
                    mSaveDialog.setMessage("Please wait while your gear changes are being saved to the cloud...");
                    mSaveDialog.show();
                }
            });

            // The history button is wired whenever the job has a cloud key, whether or not there
            // are pending differences.
            getView().findViewById(R.id.cloud_history_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        Intent viewHistoryIntent = new Intent(getActivity(), ViewCloudHistoryActivity.class);
                        viewHistoryIntent.putExtra("jobpk", mJobInfo.pk);
                        startActivity(viewHistoryIntent);
                    }
            });
        }
        else {
            getView().findViewById(R.id.tableRowCloud).setVisibility(View.GONE);
        }
    }

    /**
     * Outcomes: no job or no cloud key returns false; pending differences show a save prompt and
     * return true; no differences at the task root opens the main screen and returns true;
     * otherwise it returns false.
     */
    @Override
    public boolean onBackPressed() {
        // Determine if there are unsaved cloud items and if so, ask if they want them to be saved.
        // Otherwise, close the form
        if(mJobInfo != null && mJobInfo.cloudKey != null) {
                // Get the modified jobs and ask if the user wants to save them it not
                List<GearNode> modified = ((TechScoutApplication)getActivity().getApplication()).mDbHelper.
                        getGearItemListForCloudJobDifferences(mJobInfo.pk);
                // Uses the gear item difference list here, which is the same list that would be
                // sent to the server if the user chooses to save.
                if(!modified.isEmpty()) {
                    // Ask whether to save the changes
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Unsaved Cloud Jobs");
                    builder.setMessage("You have unsaved cloud jobs.  Do you want to save them all now?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        // Held on the anonymous listener so the completion delegate below can
                        // dismiss the very dialog this click created.
                        private ProgressDialog mProgressDialog;

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The prompt is dismissed before saving starts so that only the
                            // progress dialog is left on screen.
                            dialogInterface.dismiss();
                            // Save all the changes and then go back
                            mProgressDialog = new ProgressDialog(getActivity());
                            mProgressDialog.setCancelable(false);
                            mProgressDialog.setIndeterminate(true);
                            mProgressDialog.setTitle("Saving Cloud Jobs");
                            mProgressDialog.setMessage("Please wait while your gear changes are being saved to the cloud...");
                            mProgressDialog.show();

                            // Update the server with the modified quantities
                            CloudUtilities.saveCloudGearNodeCountsAsyncTask(getActivity(), new OnCompleteDelegate() {
                                @Override
                                public void onCompleted(boolean saved) {
                                    // Remove the dialog once this is complete
                                    mProgressDialog.dismiss();
                                    // Only a successful save marks the counts synced and repeats
                                    // the back action; on failure the progress dialog closes and
                                    // the user stays on this screen.
                                    if (saved) {
                                        // Mark the jobs unmodified
                                        ((TechScoutApplication) getActivity().getApplication()).mDbHelper.markAllCloudJobGearCountsSynced(mJobInfo.pk);
                                        getActivity().onBackPressed();
                                    }
                                }
                            }, mJobInfo.pk, mJobInfo.cloudKey,
                                    ((TechScoutApplication) getActivity().getApplication()).
                                            mDbHelper.getGearItemListForCloudJobDifferences(mJobInfo.pk)).execute();
                        }
                    });
                    // Choosing No leaves the differences unsaved and closes the activity directly
                    // instead of returning to the back handling.
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                            getActivity().finish();
                        }
                    });

                    builder.show();
                }
                else {
                    // Close the form or leave the app
                    if (getActivity().isTaskRoot()) {
                        // A task-root activity has nothing beneath it in the task, so the main
                        // screen is started and the press is reported as handled.
                        startActivity(new Intent(getActivity(), MainActivity.class));
                    }
                    else {
                        // No differences and not the task root: returning false lets the caller
                        // perform its normal back navigation.
                        return false;
                    }
                }
                // Return true for backpress handled.
                return true;
            }
            else {
                return false;
            }
    }

    /**
     * The job is reloaded here rather than in onCreate so that edits made in the screens launched
     * from this fragment show up when it comes back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().getApplication().getSharedPreferences(PreferenceConstants.class.getSimpleName(), Context.MODE_PRIVATE);

        // Get the jobinfo from intent
        int jobPk = getActivity().getIntent().getExtras().getInt("jobinfopk");
        // The intent extras must be present; a cloud key takes precedence, and the integer key is
        // used only when no cloud key was passed.
        String cloudKey = getActivity().getIntent().getExtras().getString("jobcloudkey");
        if(cloudKey != null) {
            mJobInfo = ((TechScoutApplication) getActivity().getApplication()).mDbHelper.getJobInfoByCloudKey(cloudKey);
        }
        else {
            mJobInfo = ((TechScoutApplication) getActivity().getApplication()).mDbHelper.getJobInfo(jobPk);
        }

        // Runs after the load because the cloud row depends on the freshly loaded job's cloud key.
        refreshCloudRowOptions();
        // Set up the displays and buttons
        ((TextView)getActivity().findViewById(R.id.job_name_header)).setText(mJobInfo.title);
        ((TextView)getView().findViewById(R.id.job_name_field)).setText(mJobInfo.title);
        ((TextView)getView().findViewById(R.id.set_order_field)).setText(mJobInfo.orderName);
        ((TextView)getView().findViewById(R.id.production_field)).setText(mJobInfo.production);

        // Compile the dates if any ranges
        String shootDates = "";
        // A start date alone gives one formatted date, both dates give start, a spaced dash, then
        // end, and an end date alone gives a leading dash and the end date.
        if(mJobInfo.startDate != null) {
            shootDates += sdf.format(mJobInfo.startDate);
        }
        if(mJobInfo.endDate != null) {
            shootDates += " - ";
            shootDates += sdf.format(mJobInfo.endDate);
        }
        ((TextView)getView().findViewById(R.id.shoot_date)).setText(shootDates);

        // Show the delivery dates
        if (mJobInfo.deliverDate != null) {
            ((TextView)getView().findViewById(R.id.delivery_dates)).setText(sdf.format(mJobInfo.deliverDate));
        }
        else {
            ((TextView)getView().findViewById(R.id.delivery_dates)).setText("");
        }
        ((TextView)getView().findViewById(R.id.delivery_notes)).setText(mJobInfo.deliverNote);
    }

    /*
    Generate html to be used either as the email body or to convert to PDF file for emails
     */
    private String generateEmailHtml() {
        // Compile Job into template
        String htmlStr =  "<strong>Job name:</strong> " + mJobInfo.title + "<br/>";

        // Each optional line is added only when its field has content, and each line ends in a
        // break tag so that it renders on its own line.
        if(!TextUtils.isEmpty(mJobInfo.orderName)) {
            htmlStr += "<strong>Order name:</strong> " + mJobInfo.orderName + "<br/>";
        }

        if(!TextUtils.isEmpty(mJobInfo.production)) {
            htmlStr += "<strong>Production Co:</strong> " + mJobInfo.production + "<br/>";
        }

        // Three date cases: start only is labelled as a single date, start with end as a range,
        // and end only as a range whose start is padded with non-breaking spaces.
        if(mJobInfo.startDate != null && mJobInfo.endDate == null) {
            // Just a single shoot date
            htmlStr += "<strong>Shoot Date:</strong> " +
                    sdf.format(mJobInfo.startDate) + "<br/>";

        }
        else if(mJobInfo.startDate != null) {
            htmlStr += "<strong>Shoot Dates:</strong>" +
                    sdf.format(mJobInfo.startDate) + " - " + sdf.format(mJobInfo.endDate) + "<br/>";
        }
        else if(mJobInfo.endDate != null) {
            htmlStr += "<strong>Shoot Dates:</strong>" +
                    " &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; - " + sdf.format(mJobInfo.endDate) + "<br/>";
        }

        if(mJobInfo.deliverDate != null) {
            htmlStr += "<strong>Deliver by:</strong> " + sdf.format(mJobInfo.deliverDate) + "<br/>";
        }

        // Null and empty purchase numbers are both skipped.
        if(mJobInfo.purchaseNum != null && !mJobInfo.purchaseNum.isEmpty()) {
            htmlStr += "<strong>PO Number:</strong> " + mJobInfo.purchaseNum + "<br/>";
        }

        if(mJobInfo.additionalNum != null && !mJobInfo.additionalNum.isEmpty()) {
            // A type of 0 labels the number as a quote number, and any other value labels it as a
            // job number.
            htmlStr += String.format("%s: %s<br/>",
                    mJobInfo.additionalNumType == 0 ? "Quote Number" : "Job Number", mJobInfo.additionalNum);
        }

        // Location appears only when the job has one and the location email option is on.
        if(mJobInfo.location != null && !mJobInfo.location.isEmpty() &&
                mSharedPreferences.getBoolean(PreferenceConstants.INCLUDE_EMAIL_LOCATION, false)) {
            try {
                // The location is a JSON array of latitude, longitude and a label at index 2; the
                // text is appended only after all three reads succeed, so a parse error drops the
                // whole line.
                JSONArray jsonArray = new JSONArray(mJobInfo.location);
                double lat = jsonArray.getDouble(0);
                double lng = jsonArray.getDouble(1);

                // The coordinates go into a map search link; %f prints six decimal places, so a
                // latitude of 1.5 becomes 1.500000.
                htmlStr += String.format("<strong>Location:</strong> %s<br/>https://www.google.com/maps/search/?api=1&query=%f,%f<br/>",
                        jsonArray.getString(2), lat, lng);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(mJobInfo.tags != null && !mJobInfo.tags.isEmpty() &&
                mSharedPreferences.getBoolean(PreferenceConstants.INCLUDE_EMAIL_TAGS, false)) {
            List<String> tags = new ArrayList<>();
            try {
                // Each tag is an object whose "text" is collected; if parsing fails partway, the
                // tags read before the error are still printed.
                JSONArray jsonArray = new JSONArray(mJobInfo.tags);
                for(int i=0; i<jsonArray.length(); i++) {
                    JSONObject tagObj = jsonArray.getJSONObject(i);
                    tags.add(tagObj.getString("text"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(!tags.isEmpty()) {
                // Tags are joined with a bare comma, while crew entries below are joined with a
                // comma and a space.
                htmlStr += String.format("<strong>Tags:</strong> %s<br/>", TextUtils.join(",", tags));
            }
        }

        if(mJobInfo.crew != null && !mJobInfo.crew.isEmpty() &&
                mSharedPreferences.getBoolean(PreferenceConstants.INCLUDE_EMAIL_CREW, false)) {
            List<String> crew = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(mJobInfo.crew);
                // A crew member's "position" is an index into the crew_options string array, and
                // the entry prints as the name followed by that label in parentheses.
                String[] crewList = getResources().getStringArray(R.array.crew_options);
                for(int i=0; i<jsonArray.length(); i++) {
                    JSONObject crewObj = jsonArray.getJSONObject(i);
                    crew.add(String.format("%s (%s)", crewObj.getString("name"), crewList[crewObj.getInt("position")]));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(!crew.isEmpty()) {
                htmlStr += String.format("<strong>Crew:</strong> %s<br/>", TextUtils.join(", ", crew));
            }
        }

        // The delivery note is printed before the gear list, set off by an extra break.
        if(mJobInfo.deliverNote != null && !mJobInfo.deliverNote.isEmpty()) {
            htmlStr += String.format("<br/>Note: %s<br/>", mJobInfo.deliverNote);
        }

        // Starts as null so that the first gear item always opens a new section heading.
        String currentPath = null;
        for(GearNode gearNode: ((TechScoutApplication)getActivity().getApplication()).mDbHelper.getGearItemListForJob(mJobInfo.pk)) {
            // Every gear node is cast to GearItemModel, both here for the path lookup and below
            // for its notes.
            String parentPath = ((TechScoutApplication)getActivity().getApplication()).mDbHelper.getPathForGear((GearItemModel) gearNode);

            // A heading is written only when the path differs from the previous item's path, so
            // items are grouped under one heading only if the list returns them next to each
            // other.
            if(!parentPath.equals(currentPath)) {
                currentPath = parentPath;
                htmlStr += String.format("<br/>" +
                        "<strong>%s</strong><br/>", parentPath);
            }
            String gearInfo;
            // An accessory with a count of 1 prints only its italic title; with a higher count,
            // one less is shown, so a count of 3 prints as 2 followed by the italic title.
            if(gearNode.isAccessory() && gearNode.getItemCount() == 1) {
                gearInfo = "<i>" + gearNode.getTitle() + "</i>";
            }
            else if(gearNode.isAccessory()) {
                // Non-accessory items print their full count in front of the title.
                gearInfo = (gearNode.getItemCount() - 1) + " - <i>" + gearNode.getTitle() + "</i>";
            }
            else {
                gearInfo = "" + gearNode.getItemCount() + " - " + gearNode.getTitle();
            }
            if(!TextUtils.isEmpty(gearNode.getSubTitle())) {
                gearInfo += ", " + gearNode.getSubTitle();
            }
            // Item notes are included by default and are left out only when that preference is
            // switched off.
            if(mSharedPreferences.getBoolean(PreferenceConstants.INCLUDE_ITEM_NOTES, true) && !TextUtils.isEmpty(((GearItemModel)gearNode).notes)) {
                gearInfo += "<br/>Note: " + ((GearItemModel)gearNode).notes;
            }
            htmlStr += gearInfo + "<br/>";
        }

        // Put the note below in as a mock signature first
        if(mSharedPreferences.getBoolean(PreferenceConstants.INCLUDE_NOTE_BELOW, false)){
            // The optional note text goes in before the name, position, phone and email lines that
            // make up the signature.
            htmlStr += "<br/>" + mSharedPreferences.getString(PreferenceConstants.NOTE_BELOW_TEXT, "") + "<br/>";
        }

        // Add signature if there is one
        String name = mSharedPreferences.getString(PreferenceConstants.NAME, null);
        // Each signature field is added only when its preference exists; an empty stored string
        // still adds a line break.
        if(name != null) {
            htmlStr += "<br/>" + name;
        }
        String index = mSharedPreferences.getString(PreferenceConstants.POSITION, null);
        if(index != null) {
            htmlStr += "<br/>" + index;
        }
        String telephone = mSharedPreferences.getString(PreferenceConstants.TELEPHONE, null);
        if(telephone != null) {
            // Phone and email are wrapped as tel: and mailto: links so that they can be tapped in
            // the received email.
            htmlStr += "<br/><a href=\"tel:" + telephone + "\">"
                    + telephone + "</a>";
        }
        String email = mSharedPreferences.getString(PreferenceConstants.EMAIL, null);
        if(email != null) {
            htmlStr += "<br/><a href=\"mailto:" + email + "\">"
                    + email + "</a>";
        }

        // Sent via techscout string
        Uri techscoutWebstoreUrl = Uri.parse("http://www.vendor.example/techscout_touch");
        // The footer link is always appended, followed by the same address as plain text.
        htmlStr += "<br/><a href=\"" + techscoutWebstoreUrl + "\" target=\"_blank\">Sent Via TechScout Touch</a><br/>" +
                techscoutWebstoreUrl;

        // The same string feeds both the email body and the PDF renderer, so any markup added here
        // must be something that both of them can display.
        return htmlStr;

    }

    /*
    Send a regular email using an ACTION_SENDTO intent and html generated from
    method generateEmailHtml()
     */
    private void sendEmailRegular() {
        // ACTION_SENDTO with a bare mailto: URI limits the chooser to apps that handle email; the
        // recipient is left blank for the user to fill in.
        Intent sendEmailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        String htmlStr = generateEmailHtml();
        String messageHeader = getString(R.string.lighting_order_for) + " " + mJobInfo.title;
        if(!TextUtils.isEmpty(mJobInfo.orderName)) {
            messageHeader += ", " + mJobInfo.orderName;
        }
        sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT, messageHeader);
        // The BCC address from resources is always added; CC to the user's own stored email is
        // added only when that option is on, and an empty string is used if no email is stored.
        sendEmailIntent.putExtra(Intent.EXTRA_BCC, new String[] { getString(R.string.email_bcc_address) });
        if(mSharedPreferences.getBoolean(PreferenceConstants.CC_MYSELF, false)) {
            sendEmailIntent.putExtra(Intent.EXTRA_CC, new String[] {mSharedPreferences.getString(PreferenceConstants.EMAIL,"")});
        }

        // EXTRA_TEXT carries the styled text made from the HTML, while the raw HTML is added as
        // well on API level 16 and up for apps that can read it.
        sendEmailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlStr));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            sendEmailIntent.putExtra(Intent.EXTRA_HTML_TEXT, htmlStr);
        }
        startActivity(Intent.createChooser(sendEmailIntent, "Send Email"));
    }

    /*
    Send an email by first converting the html into a form PDF file and attaching it to the email
     */
    private void sendEmailPDF() {
        // Send the PDF
        Intent sendEmailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        // The subject, recipients and body are built the same way as for the regular email; only
        // the raw HTML extra is left out here.
        String htmlStr = generateEmailHtml();
        String messageHeader = getString(R.string.lighting_order_for) + " " + mJobInfo.title;
        if(!TextUtils.isEmpty(mJobInfo.orderName)) {
            messageHeader += ", " + mJobInfo.orderName;
        }
        sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT, messageHeader);
        sendEmailIntent.putExtra(Intent.EXTRA_BCC, new String[] { getString(R.string.email_bcc_address) });
        if(mSharedPreferences.getBoolean(PreferenceConstants.CC_MYSELF, false)) {
            sendEmailIntent.putExtra(Intent.EXTRA_CC, new String[] {mSharedPreferences.getString(PreferenceConstants.EMAIL,"")});
        }

        sendEmailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlStr));

        // Generate the PDF attachment
        Document document = new Document();
        // The order of steps matters: page size and metadata must be set before open(), parsing
        // must happen after open(), and both close calls must finish before the file is shared.
        try {
            // The file name comes from the trimmed job title, with any slash made an underscore so
            // the file stays in the external cache. Two jobs with the same title write the same
            // file, and the later one replaces the earlier.
            File orderFile = new File(getActivity().getExternalCacheDir(), mJobInfo.title.trim().replace('/', '_') + ".pdf");
            // Writing to pdf file
            PdfWriter writer = PdfWriter.getInstance(document,
                    new FileOutputStream(orderFile));

            // Set the document metadata
            document.addCreationDate();
            document.addProducer();
            document.addCreator("TechScout Touch for Android");
            document.addTitle(messageHeader);

            document.setPageSize(PageSize.LETTER);
            // Open document before you can write
            document.open();

            // HTMLWorker converts the generated HTML into PDF elements and adds them directly to
            // the open document.
            HTMLWorker worker = new HTMLWorker(document);
            worker.parse(new StringReader(htmlStr));

            // Close the file
            document.close();
            writer.close();
            // The attachment is added only after both close calls succeed. If writing the PDF
            // throws, the email is still offered with the HTML body and no attachment. The email
            // app reads it through the app's file provider, with a read grant on the clip.
            Uri orderUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", orderFile);
            sendEmailIntent.putExtra(Intent.EXTRA_STREAM, orderUri);
            sendEmailIntent.setClipData(ClipData.newRawUri(null, orderUri));
            sendEmailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        // Finally send the email
        startActivity(Intent.createChooser(sendEmailIntent, "Email Order"));
    }

    /**
     * Called by the save task started from the cloud row. The progress dialog is cleared first,
     * and only a successful save marks the counts synced and refreshes the row, which then dims
     * its buttons once no differences remain.
     */
    @Override
    public void onCompleted(boolean saved) {
        if(mSaveDialog != null) {
            mSaveDialog.dismiss();
            mSaveDialog = null;
        }
        if(saved) {
            ((TechScoutApplication) getActivity().getApplication()).mDbHelper.markAllCloudJobGearCountsSynced(mJobInfo.pk);

            refreshCloudRowOptions();
        }
        else { // Problem
            // On failure nothing is marked synced, so the same differences stay pending and can be
            // saved again from the cloud row.
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity());
            builder.setTitle("Problem Saving Gear");
            builder.setMessage("There was a problem saving your gear.  Please check your internet connection or cloud account settings and try again.  If the problem persists contact support.");
            builder.show();
        }
    }
}
