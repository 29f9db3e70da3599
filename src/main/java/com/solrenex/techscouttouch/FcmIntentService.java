/*
 * Handles Firebase data messages that tell the app a job changed, a job's gear changed, or an
 * invitation was accepted, and syncs the local database to match. The job branches fetch the job
 * from the cloud API by cloud key, copy its fields into a JobInfoModel, save or update it, and
 * post a notification that opens the job. The gear branch applies count changes from the message,
 * records history, and fetches gear items not yet stored locally. When messages were dropped,
 * onDeletedMessages starts a full job list refresh.
 */
package com.solrenex.techscouttouch;

import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solrenex.techscouttouch.model.JobInfoModel;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;
import org.openapitools.client.ApiException;
import org.openapitools.client.api.DefaultApi;
import org.openapitools.client.model.CloudJobRequest;
import org.openapitools.client.model.CloudJobResponseV3;

public class FcmIntentService extends FirebaseMessagingService {

    private static final String TAG = "FcmIntentService";

    @Override
    public void onMessageReceived(RemoteMessage message) {

        // An empty data map means the message has no data payload; only the notification check at
        // the end applies to it.
        Map<String, String> data = message.getData();

        if (!data.isEmpty()) {

            // A new API handle and database helper are made for every message.
            DefaultApi apiServiceHandle = AppConstants.getApiServiceHandle();

            CloudDatabaseHelper db = new CloudDatabaseHelper(getApplicationContext());

            // msg_type picks the branch. A missing or unknown type matches none and only reaches
            // the log line.
            String messageType = data.get("msg_type");
            if ("UPDATE_JOB".equals(messageType)) {
                // This is where we will handle updates to the job list.
                // Data was added or changed. We will pull from our server and synchronize it.
                String cloudKey = data.get("cloudKey");
                // The job is requested by cloud key with the fixed namespace "light", the same
                // namespace used when registering the token.
                CloudJobRequest cloudJobRequest = new CloudJobRequest();
                cloudJobRequest.setCloudKey(cloudKey);
                cloudJobRequest.setNamespace("light");
                try {

                    boolean insertFlag = false;
                    // The call returns the response directly, so this handler waits for the
                    // network. Its failures surface as the exceptions caught below.
                    CloudJobResponseV3 response = apiServiceHandle.apiV3EndpointGetJob(cloudJobRequest);
                    // A null result means the job is new here. insertFlag records that choice for
                    // both the save and the notification text.
                    JobInfoModel jobInfo = db.getJobInfoByCloudKey(cloudKey);
                    DateFormat dateFormat = AppConstants.getCloudDateFormat();

                    // A new model only gets its cloud key here. Its pk is set from the save below.
                    if (jobInfo == null) {
                        jobInfo = new JobInfoModel();
                        jobInfo.cloudKey = response.getCloudKey();
                        insertFlag = true;
                    }

                    // These six fields are copied as received, with no "None" check.
                    jobInfo.title = response.getTitle();
                    jobInfo.production = response.getProduction();
                    jobInfo.deliverNote = response.getDeliverNote();
                    jobInfo.orderName = response.getOrderName();
                    jobInfo.isComplete = response.getIsComplete();
                    jobInfo.isDelivery = response.getIsDelivered();
                    // The literal "None" means the server has no value. In that case the local
                    // field keeps its previous value. A date that fails to parse throws
                    // ParseException, which abandons the message before anything is saved.
                    if (!"None".equals(response.getDeliverDate())) {
                        jobInfo.deliverDate = dateFormat.parse(response.getDeliverDate());
                    }

                    if (!"None".equals(response.getSortDate())) {
                        jobInfo.sortDate = dateFormat.parse(response.getSortDate());
                    }

                    if (!"None".equals(response.getCompleteDate())) {
                        jobInfo.completeDate = dateFormat.parse(response.getCompleteDate());
                    }

                    if (!"None".equals(response.getStartDate())) {
                        jobInfo.startDate = dateFormat.parse(response.getStartDate());
                    }

                    if (!"None".equals(response.getEndDate())) {
                        jobInfo.endDate = dateFormat.parse(response.getEndDate());
                    }


                    // String fields follow the same "None" rule as the dates.
                    if (!"None".equals(response.getOwnerEmail())) {
                        jobInfo.ownerEmail = response.getOwnerEmail();
                    }
                    if (!"None".equals(response.getAuthorizedUsers())) {
                        jobInfo.authorizedEmails = response.getAuthorizedUsers();
                    }

                    if (!"None".equals(response.getTags())) {
                        jobInfo.tags = response.getTags();
                    }
                    if (!"None".equals(response.getLocation())) {
                        jobInfo.location = response.getLocation();
                    }
                    if (!"None".equals(response.getCrew())) {
                        jobInfo.crew = response.getCrew();
                    }
                    if (!"None".equals(response.getPurchaseNumber())) {
                        jobInfo.purchaseNum = response.getPurchaseNumber();
                    }
                    if (!"None".equals(response.getAdditionalNum())) {
                        jobInfo.additionalNum = response.getAdditionalNum();
                    }

                    // The null check keeps parseInt from receiving null; a value such as "2" is
                    // stored as 2.
                    if (response.getAdditionalNumType() != null && !"None".equals(response.getAdditionalNumType())) {
                        jobInfo.additionalNumType = Integer.parseInt(response.getAdditionalNumType());
                    }

                    // The cover photo arrives as Base64 text and is stored as decoded bytes. Null
                    // or empty text leaves the existing photo in place.
                    if (response.getCoverPhoto() != null && response.getCoverPhoto().isEmpty() == false) {
                        jobInfo.coverPhoto = Base64.decode(response.getCoverPhoto(), Base64.DEFAULT);
                    }

                    // Save or new record
                    if (insertFlag) {
                        // The pk returned by the save goes into the model, so the notification
                        // intent below carries the new row's key. The update path keeps the
                        // existing pk.
                        jobInfo.pk = db.saveJobInfo(jobInfo);
                    } else {
                        db.updateJobInfo(jobInfo);
                    }

                    // Make a notification message.
                    String title, content;
                    // The templates are filled at the send. For example, title "Stage Left" with
                    // send_user "crew01" gives "Job 'Stage Left' updated by crew01".
                    if (insertFlag) {
                        title = "New Job Created";
                        content = "New job '%s' created by %s";
                    } else {
                        title = "Job Updated";
                        content = "Job '%s' updated by %s";
                    }


                    // The "pk" extra tells CreateEditJobActivity which stored job to open from the
                    // notification.
                    Intent resultIntent = new Intent(this, CreateEditJobActivity.class);
                    resultIntent.putExtra("pk", jobInfo.pk);
                    sendNotification(title, String.format(content, jobInfo.title, data.get("send_user")), resultIntent);


                } catch (ParseException | TimeoutException | ExecutionException | InterruptedException | ApiException e) {
                    // Any of these failures only prints a stack trace. No notification is sent,
                    // and nothing is saved when the failure comes before the save.
                    e.printStackTrace();
                }

            }
            else if ("UPDATE_GEAR".equals(messageType)) {

                // Updates our gear for a given job and keeps a history of all changes.
                String cloudKey = data.get("cloudKey");
                // Gear updates only apply to jobs already stored locally. An unknown cloud key
                // produces no notification and no changes.
                JobInfoModel jobInfo = db.getJobInfoByCloudKey(cloudKey);

                Intent resultIntent = new Intent(FcmIntentService.this, JobUpdateSummaryActivity.class);

                if (jobInfo != null) {
                    // The raw "updates" JSON is passed to the summary screen and is also parsed
                    // below.
                    String json = data.get("updates");
                    resultIntent.putExtra("jobpk", jobInfo.pk);
                    resultIntent.putExtra("updates", json);
                    // The notification is posted before parsing, so it still appears if the JSON
                    // is malformed.
                    sendNotification("Gear Updated", String.format("The gear for job %s has been updated by %s", jobInfo.title, data.get("send_user")), resultIntent);

                    try {
                        // The key on each json element is the cloudkey for the gear item.
                        JSONObject jsonObjectGearChanged = new JSONObject(data.get("updates"));
                        // Counts are saved first, then the raw JSON is recorded as history with
                        // the sender and the device's current time.
                        db.saveJobGearCountsFromCloud(jsonObjectGearChanged, jobInfo.pk);
                        db.saveCloudJobHistory(jobInfo.pk, json, data.get("send_user"), new Date());

                        // Let's make sure we have our the accessory info inside our local data.
                        // We will add these new results to the list. Then we will call our cloud and attempt to sync the data.
                        ArrayList<String> gearCloudKeysToSync = new ArrayList<>();
                        // Each key is a gear cloud key. Only keys with no local gear item are
                        // collected for fetching.
                        Iterator<String> gearCloudKeys = jsonObjectGearChanged.keys();

                        // Build the list of items to sync.
                        while (gearCloudKeys.hasNext()) {
                            String gearCloudKey = gearCloudKeys.next();

                            if (db.getGearItemByCloudKey(gearCloudKey) == null) {
                                // Need to sync record.
                                gearCloudKeysToSync.add(gearCloudKey);
                            }
                        }

                        // The fetch runs only when at least one gear item is missing locally.
                        if (!gearCloudKeysToSync.isEmpty()) {
                            CloudUtilities.getCustomGearItems(this, gearCloudKeysToSync, null);
                        }

                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
            }
            else if ("INVITATION_ACCEPTED".equals(messageType)) {
                // User invitation accepted.

                // Download this new job.
                String cloudKey = data.get("cloudKey");
                // Fetches and copies the job exactly as UPDATE_JOB does, but the notification text
                // is fixed and a full job list refresh follows.
                CloudJobRequest cloudJobRequest = new CloudJobRequest();
                cloudJobRequest.setCloudKey(cloudKey);
                cloudJobRequest.setNamespace("light");
                try {

                    CloudJobResponseV3 response = apiServiceHandle.apiV3EndpointGetJob(cloudJobRequest);
                    JobInfoModel jobInfo = db.getJobInfoByCloudKey(cloudKey);
                    DateFormat dateFormat = AppConstants.getCloudDateFormat();

                    if (jobInfo == null) {
                        jobInfo = new JobInfoModel();
                        jobInfo.cloudKey = response.getCloudKey();

                    }

                    jobInfo.title = response.getTitle();
                    jobInfo.production = response.getProduction();
                    jobInfo.deliverNote = response.getDeliverNote();
                    jobInfo.orderName = response.getOrderName();
                    jobInfo.isComplete = response.getIsComplete();
                    jobInfo.isDelivery = response.getIsDelivered();
                    if (!"None".equals(response.getDeliverDate())) {
                        jobInfo.deliverDate = dateFormat.parse(response.getDeliverDate());
                    }

                    if (!"None".equals(response.getSortDate())) {
                        jobInfo.sortDate = dateFormat.parse(response.getSortDate());
                    }

                    if (!"None".equals(response.getCompleteDate())) {
                        jobInfo.completeDate = dateFormat.parse(response.getCompleteDate());
                    }

                    if (!"None".equals(response.getStartDate())) {
                        jobInfo.startDate = dateFormat.parse(response.getStartDate());
                    }

                    if (!"None".equals(response.getEndDate())) {
                        jobInfo.endDate = dateFormat.parse(response.getEndDate());
                    }


                    if (!"None".equals(response.getOwnerEmail())) {
                        jobInfo.ownerEmail = response.getOwnerEmail();
                    }
                    if (!"None".equals(response.getAuthorizedUsers())) {
                        jobInfo.authorizedEmails = response.getAuthorizedUsers();
                    }

                    if (!"None".equals(response.getTags())) {
                        jobInfo.tags = response.getTags();
                    }
                    if (!"None".equals(response.getLocation())) {
                        jobInfo.location = response.getLocation();
                    }
                    if (!"None".equals(response.getCrew())) {
                        jobInfo.crew = response.getCrew();
                    }
                    if (!"None".equals(response.getPurchaseNumber())) {
                        jobInfo.purchaseNum = response.getPurchaseNumber();
                    }
                    if (!"None".equals(response.getAdditionalNum())) {
                        jobInfo.additionalNum = response.getAdditionalNum();
                    }

                    if (response.getAdditionalNumType() != null && !"None".equals(response.getAdditionalNumType())) {
                        jobInfo.additionalNumType = Integer.parseInt(response.getAdditionalNumType());
                    }

                    if (response.getCoverPhoto() != null && response.getCoverPhoto().isEmpty() == false) {
                        jobInfo.coverPhoto = Base64.decode(response.getCoverPhoto(), Base64.DEFAULT);
                    }

                    // Here the save-or-update choice comes from the pk: a pk of 0 is treated as
                    // not yet stored.
                    if (jobInfo.pk == 0) {
                        jobInfo.pk = db.saveJobInfo(jobInfo);
                    } else {
                        db.updateJobInfo(jobInfo);
                    }

                    // Make a notification message.
                    String title = "New Job Added";
                    // For example, a job titled "Stage Left" gives "New job 'Stage Left' added by
                    // invitation acceptance".
                    String content = "New job '%s' added by invitation acceptance";

                    Intent resultIntent = new Intent(this, CreateEditJobActivity.class);
                    resultIntent.putExtra("pk", jobInfo.pk);
                    sendNotification(title, String.format(content, jobInfo.title), resultIntent);

                    // Start a cloud sync because we have a new job.
                    CloudUtilities.refreshCloudJobList(this, null);

                } catch (ParseException | TimeoutException | ExecutionException | InterruptedException | ApiException e) {
                    // A failure here also skips the notification and the refresh.
                    e.printStackTrace();
                }
            }

            // Every data message is logged, including unknown types and ones whose handling
            // failed.
            Log.i(TAG, "Received: " + data.toString());
        }

        // The notification payload is checked separately, so a message with both payloads reaches
        // both blocks.
        if (message.getNotification() != null) {
            Log.i(TAG, "Received Notification Body: " + message.getNotification().getBody());
        }

    }

    /**
     * Create and show a simple notification.
     *
     * @param title notification title.
     * @param message notification text.
     * @param resultIntent intent opened from the notification.
     */
    private void sendNotification(String title, String message, Intent resultIntent) {
        // The cast requires the app's Application class to be TechScoutApplication, which posts
        // the notification.
        TechScoutApplication app = (TechScoutApplication)getApplication();
        app.sendNotification(title, message, resultIntent);
    }

    @Override
    public void onDeletedMessages() {
        // Because the dropped messages are unknown, the whole job list is refreshed rather than
        // any single job.
        super.onDeletedMessages();
        // Some messages were dropped, so we don't know what changed on the cloud service.
        // We will need to refresh our entire data list from the cloud to sync up.
        CloudUtilities.refreshCloudJobList(this, null);
    }

}
