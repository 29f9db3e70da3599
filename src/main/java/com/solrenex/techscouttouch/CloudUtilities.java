/*
 * Bridges the local job and gear database with a remote cloud API. Most static methods run one
 * request on a background AsyncTask: they take a DefaultApi handle from AppConstants, send a
 * request tagged with the namespace "light", write the reply through a CloudDatabaseHelper and
 * hand a success flag or result to a delegate on the main thread. The checked exceptions these
 * calls throw are caught and printed, so callers see false or null instead of an exception. Two
 * methods return tasks that are built but not started, so the caller must execute them. A lazily
 * created singleton instance holds only a subscription flag and an in-app billing binding.
 */
package com.solrenex.techscouttouch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.solrenex.techscouttouch.model.GearItemModel;
import com.solrenex.techscouttouch.model.GearNode;
import com.solrenex.techscouttouch.model.JobCrewNote;
import com.solrenex.techscouttouch.model.JobInfoModel;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.openapitools.client.ApiException;
import org.openapitools.client.api.DefaultApi;
import org.openapitools.client.model.CloudAcceptInviteRequest;
import org.openapitools.client.model.CloudCreateUpdateGearRequest;
import org.openapitools.client.model.CloudCreateUpdateGearResponse;
import org.openapitools.client.model.CloudGearCountRequest;
import org.openapitools.client.model.CloudInviteRequest;
import org.openapitools.client.model.CloudJSONDataRequest;
import org.openapitools.client.model.CloudJSONDataResponse;
import org.openapitools.client.model.CloudJobRequest;
import org.openapitools.client.model.CloudJobResponseV3;
import org.openapitools.client.model.CloudNamespaceRequest;
import org.openapitools.client.model.CloudResponse;

public class CloudUtilities {

    /**
     * Binder interface to the billing service. It is null until onServiceConnected runs and
     * becomes null again after a disconnect, so any use must check for null first.
     */
    IInAppBillingService mBillingService;
    /**
     * Connection callbacks that keep mBillingService in step with the service binding. The
     * callback object does nothing until it is passed to a bind call.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBillingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mBillingService = IInAppBillingService.Stub.asInterface(iBinder);
        }
    };

    private static final String TAG = "CloudUtilities";
    private GoogleApiClient mGoogleApiClient;

    public void getSubscriptionInfo() {
        ArrayList skuList = new ArrayList();
        skuList.add("tech_cloud_monthly");
        skuList.add("tech_cloud_yearly");
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
    }

    private static CloudUtilities mInstance = null;

    private boolean subscribed;

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call. The subscribed flag therefore lives only as long as this process.
     */
    public static CloudUtilities getInstance() {

        if (mInstance == null) {
            mInstance = new CloudUtilities();
        }
        return mInstance;
    }

    /**
     * Refreshes the cached API access token from the signed-in Firebase user. When no user is
     * signed in, nothing happens and the delegate is never called, so callers must not wait on it
     * in that case.
     */
    public static void silentSignIn(@Nullable final OnCompleteDelegate delegate) {
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {

            // getIdToken(false) does not force a refresh, so Firebase can return its cached token
            // if that token has not expired.
            FirebaseAuth.getInstance().getCurrentUser().getIdToken(false)
                    .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                        public void onComplete(@NonNull Task<GetTokenResult> task) {
                            if (task.isSuccessful()) {
                                GetTokenResult tokenResult = task.getResult();
                                // A successful task with a null result stores a null token instead
                                // of leaving the old one in place. A failed task leaves the stored
                                // token unchanged.
                                AppConstants.setAccessToken(tokenResult != null ? tokenResult.getToken() : null);
                            }

                            // The delegate runs on both success and failure and is told which one
                            // happened.
                            if (delegate != null)
                                delegate.onCompleted(task.isSuccessful());
                        }
                    });
        }
    }


    public static FirebaseInstanceId getCredentials(Context context) {
        return FirebaseInstanceId.getInstance();

    }

    /**
     * Downloads all of the user's jobs in the "light" namespace and merges them, together with
     * their gear, into the local database. The delegate gets true only when the fetch, the JSON
     * parse and the database update all finish without a checked exception.
     */
    public static void refreshCloudJobList(final Context context, final OnCompleteDelegate delegate) {

        new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void... params) {
                DefaultApi service = AppConstants.getApiServiceHandle();

                try {
                    CloudDatabaseHelper db = new CloudDatabaseHelper(context);
                    CloudJSONDataResponse response = service.apiV3EndpointGetJobsForUser("light");
                    // The response data is a JSON string. A string that is not a JSON object
                    // throws JSONException here before the database is touched.
                    JSONObject jsonResponse = new JSONObject(response.getData());
                    db.updateJobsAndGearFromCloud(jsonResponse);
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (ApiException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                }

                return false;
            }

            protected void onPostExecute(Boolean success) {
                if (delegate != null)
                    delegate.onCompleted(success);
            }

        }.execute();
    }

    /**
     * Builds a task that uploads only the gear counts that changed for one job and records the
     * upload in the local job history. It returns null when no cloud account or messaging token is
     * stored. Otherwise it returns a task that has not been started, and the caller must call
     * execute. onPostExecute calls the delegate without a null check, so callers must pass a
     * non-null delegate.
     */
    public static AsyncTask<Void, Void, Boolean> saveCloudGearNodeCountsAsyncTask(final Context context, final OnCompleteDelegate delegate, final int jobpk, final String jobCloudKey, final List<GearNode> jobGearList) {
        SharedPreferences prefs = context.getSharedPreferences(PreferenceConstants.class.getSimpleName(), Context.MODE_PRIVATE);

        // Both preferences must be present: the account name goes into the history entry, and the
        // messaging token is sent as selfRegid.
        if (!prefs.contains(PreferenceConstants.CLOUD_ACCOUNT) || !prefs.contains(PreferenceConstants.CLOUD_FIREBASE_MESSAGE_TOKEN)) {
            // nothing to send with
            return null;
        }
        final String accountName = prefs.getString(PreferenceConstants.CLOUD_ACCOUNT, "");
        // set task
        return new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void... params) {
                try {


                    DefaultApi service = AppConstants.getApiServiceHandle();
                    CloudGearCountRequest request = new CloudGearCountRequest();
                    request.setNamespace("light");
                    request.setJobCloudKey(jobCloudKey);
                    // prefs is read again inside the task, on the background thread, when the
                    // request is built.
                    request.setSelfRegid(prefs.getString(PreferenceConstants.CLOUD_FIREBASE_MESSAGE_TOKEN, null));

                    // Builds a JSON object by hand, keyed by gear cloud key. For example, two
                    // changed items produce {"k1":{"count":3, "previous":1},"k2":{"count":0,
                    // "previous":2}}. Nodes that are not GearItemModel, and items whose count
                    // equals _prevCount, are left out.
                    String data = "{";
                    for (GearNode node : jobGearList) {
                        if (node instanceof GearItemModel) {
                            // if it is a gear item node with a change in count, send it
                            if (node.getItemCount() != ((GearItemModel) node)._prevCount) {
                                data += String.format(Locale.ENGLISH, "\"%s\":{\"count\":%d, \"previous\":%d},", node.getCloudKey(), node.getItemCount(), ((GearItemModel) node)._prevCount);
                            }
                        }
                    }
                    // Removes the trailing comma left by the last entry. When nothing changed,
                    // data is still just "{" with length 1, nothing is removed, and the payload
                    // becomes "{}". The request is still sent in that case.
                    data = data.length() > 1 ? data.substring(0, data.length() - 1) : data;
                    data += "}";
                    request.setData(data);

                    // The history entry is saved only when the server reports success. The same
                    // data string that was sent is stored, under the account name and the current
                    // time.
                    CloudResponse response = service.apiV3EndpointCreateUpdateGearCount(request);

                    if (response.getSuccess()) {
                        // successfully sent update, so save update to local db cloud job history
                        TechScoutApplication app = (TechScoutApplication) context.getApplicationContext();
                        app.mDbHelper.saveCloudJobHistory(jobpk, data, accountName, new Date());
                    }

                    // The task's result is the server's success flag. A thrown checked exception
                    // gives false at the end instead.
                    return response.getSuccess();

                } catch (TimeoutException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ApiException e) {
                    e.printStackTrace();
                }
                return false;
            }

            protected void onPostExecute(Boolean result) {
                // result is whether the counts were sent
                delegate.onCompleted(result);
            }
        };
    }

    /**
     * Replaces the local history of one job with the server's copy. Local history rows are deleted
     * before any server rows are parsed. A parse or JSON error partway through the loop therefore
     * leaves only the rows saved so far, and the task returns false.
     */
    public static void refreshCloudJobHistory(final Context context, final JobInfoModel job, final OnCompleteDelegate delegate) {


        new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void... params) {
                try {
                    DefaultApi service = AppConstants.getApiServiceHandle();
                    CloudJobRequest request = new CloudJobRequest();
                    request.setNamespace("light");
                    request.setCloudKey(job.cloudKey);
                    // withGear is false, so the request asks for history entries only.
                    request.setWithGear(false);

                    CloudJSONDataResponse response = service.apiV3EndpointGetJobHistory(request);

                    JSONArray historyArray = new JSONArray(response.getData());
                    CloudDatabaseHelper db = new CloudDatabaseHelper(context);
                    DateFormat formatter = AppConstants.getCloudTimestampFormat();
                    db.removeCloudJobHistory(job.pk);

                    for (int i = 0; i < historyArray.length(); i++) {
                        JSONObject datum = historyArray.getJSONObject(i);
                        // Each entry needs the fields "updated", "data" and "update_email". The
                        // timestamp must match AppConstants.getCloudTimestampFormat, or
                        // ParseException ends the loop.
                        Date datetime = formatter.parse(datum.getString("updated"));
                        db.saveCloudJobHistory(job.pk, datum.getString("data"), datum.getString("update_email"), datetime);
                    }

                    db.close();
                    return true;
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ApiException e) {
                    e.printStackTrace();
                }
                return false;
            }

            protected void onPostExecute(Boolean result) {
                if (delegate != null)
                    delegate.onCompleted(result);
            }

        }.execute();
    }


    /**
     * Downloads the custom gear items the user owns and inserts or updates them locally. Every
     * item is marked isCustomOwner. All items are parsed before one batch write, so a JSON error
     * on any item means nothing is written and the result is false.
     */
    public static void refreshCustomGearItems(final Context context, final OnCompleteDelegate delegate) {
        new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void... params) {
                DefaultApi service = AppConstants.getApiServiceHandle();
                CloudJSONDataResponse response = null;

                try {

                    CloudNamespaceRequest request = new CloudNamespaceRequest();
                    request.setNamespace("light");
                    response = service.apiV3EndpointGetMyCustomGearItems(request);
                    JSONObject json = new JSONObject(response.getData());
                    CloudDatabaseHelper db = new CloudDatabaseHelper(context);
                    // The item objects sit under the "gear" key and are keyed by an id. Only the
                    // values are used; the keys themselves are ignored.
                    json = json.getJSONObject("gear");
                    Iterator<String> keys = json.keys();
                    List<GearItemModel> items = new ArrayList<>();

                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject j = json.getJSONObject(key);
                        // Nullable string fields use isNull checks and become null when they are
                        // JSON null. sort_order, is_accessory and is_enabled are read directly, so
                        // a missing or null value throws JSONException and fails the whole
                        // refresh.
                        GearItemModel item = new GearItemModel(j.isNull("id") ? null : j.getInt("id"),
                                j.isNull("cloudKey") ? null : j.getString("cloudKey"),
                                j.isNull("parentKey") ? null : j.getString("parentKey"),
                                j.isNull("title") ? null : j.getString("title"),
                                j.isNull("subtitle") ? null : j.getString("subtitle"),
                                j.isNull("adLink") ? null : j.getString("adLink"),
                                j.isNull("adImage") ? null : j.getString("adImage"),
                                j.getInt("sort_order"),
                                j.getBoolean("is_accessory"),
                                j.getBoolean("is_enabled"),
                                j.isNull("created") ? null : j.getString("created"),
                                j.isNull("last_updated") ? null : j.getString("last_updated"),
                                j.isNull("specs") ? null : j.getString("specs"),
                                j.isNull("notes") ? null : j.getString("notes"),
                                0, -1, "",
                                j.isNull("old_uid") ? null : j.getString("old_uid"));

                        item.isCustomOwner = true;
                        item.customReplaceKey = j.isNull("customReplaceKey") ? null : j.getString("customReplaceKey");
                        // When the server gives a replace key, the two keys trade places. For
                        // example, cloudKey "A" with customReplaceKey "B" is stored as cloudKey
                        // "B" with customReplaceKey "A". The local row then uses the replaced key,
                        // and the item's own key is kept in customReplaceKey. saveCustomGearItem
                        // uses the same layout.
                        if (item.customReplaceKey != null) {
                            String temp = item.cloudKey;
                            item.cloudKey = item.customReplaceKey;
                            item.customReplaceKey = temp;
                        }
                        items.add(item);
                    }
                    db.insertUpdateGearItems(items);
                    db.close();
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ApiException e) {
                    e.printStackTrace();
                }
                return false;
            }

            protected void onPostExecute(Boolean success) {
                if (delegate != null)
                    delegate.onCompleted(success);
            }
        }.execute();

    }

    /**
     * Creates or updates one custom gear item on the server. When the server returns a different
     * cloud key from the one the item holds, the item is changed in place and written to the local
     * database. When the key is the same, nothing is written locally.
     */
    public static void saveCustomGearItem(final Context context, final GearItemModel gearItem, final OnCompleteDelegate delegate) {
        new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void... voids) {
                DefaultApi service = AppConstants.getApiServiceHandle();

                try {
                    CloudCreateUpdateGearRequest request = new CloudCreateUpdateGearRequest();
                    request.setNamespace("light");
                    request.setCloudKey(gearItem.cloudKey);
                    request.setParentKey(gearItem.parentCloudKey);
                    request.setTitle(gearItem.title);
                    request.setSubtitle(gearItem.subtitle);
                    request.setNotes(gearItem.notes);
                    request.setIsAccessory(gearItem.isAccessory);
                    request.setSpecs(gearItem.specs);
                    // sort_order is sent as a string. The item is always sent as enabled, whatever
                    // its local isEnabled state.
                    request.setSortOrder(gearItem.sort_order.toString());
                    request.setCustomReplaceKey(gearItem.customReplaceKey);
                    request.setIsEnabled(true);

                    CloudCreateUpdateGearResponse response = service.apiV3EndpointCreateUpdateCustomGearItem(request);

                    if (response.getSuccess()) {
                        if (!response.getCloudKey().equals(gearItem.cloudKey)) {
                            CloudDatabaseHelper db = new CloudDatabaseHelper(context);
                            // A new replacement item has no cloudKey of its own yet, only the key
                            // it replaces. The replaced key moves into cloudKey and the server's
                            // new key goes into customReplaceKey, which matches the swapped layout
                            // written by refreshCustomGearItems. Any other change simply adopts
                            // the server key.
                            if (gearItem.cloudKey == null && gearItem.customReplaceKey != null) {
                                gearItem.cloudKey = gearItem.customReplaceKey;
                                gearItem.customReplaceKey = response.getCloudKey();
                            } else {
                                gearItem.cloudKey = response.getCloudKey();
                            }
                            db.insertUpdateGearItem(gearItem);
                            db.close();
                        }
                    }
                    return response.getSuccess();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ApiException e) {
                    e.printStackTrace();
                }

                return false;
            }

            protected void onPostExecute(Boolean success) {
                if (delegate != null)
                    delegate.onCompleted(success);
            }

        }.execute();

    }

    /**
     * Removes a custom gear item on the server and then deletes it locally by primary key. If the
     * server call fails or throws, the local row is kept, so the two sides stay matched.
     */
    public static void deleteCustomGearItem(final Context context, final GearItemModel gearItem, final OnCompleteDelegate delegate) {
        new AsyncTask<Void, Void, Boolean>() {

            protected Boolean doInBackground(Void... voids) {
                DefaultApi service = AppConstants.getApiServiceHandle();
                try {
                    CloudJSONDataRequest cloudRequest = new CloudJSONDataRequest();
                    cloudRequest.setNamespace("light");
                    // The JSON payload is built by string concatenation around the item's
                    // cloudKey. A key containing a quote would therefore produce invalid JSON.
                    cloudRequest.setData("{\"cloudKey\":\"" + gearItem.cloudKey + "\"}");
                    CloudResponse cloudResponse = service.apiV3EndpointRemoveCustomGearItem(cloudRequest);
                    if (cloudResponse.getSuccess()) {
                        // delete from local db if successfully removed from remote db
                        CloudDatabaseHelper db = new CloudDatabaseHelper(context.getApplicationContext());
                        db.deleteGearItem(gearItem.getPrimaryKey());
                        db.close();
                    }

                    return cloudResponse.getSuccess();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ApiException e) {
                    e.printStackTrace();
                }
                return false;
            }

            protected void onPostExecute(Boolean success) {
                if (delegate != null)
                    delegate.onCompleted(success);
            }

        }.execute();

    }

    /**
     * Fetches specific custom gear items by cloud key, usually ones another user shared, and
     * inserts them locally. The result is true when the server returned data, even if it held no
     * items. It is false when the data was null or a checked exception occurred. The database is
     * closed in finally on every path.
     */
    public static void getCustomGearItems(final Context context, final ArrayList<String> toDownload, final OnCompleteDelegate delegate) {

        new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void... voids) {
                CloudJSONDataResponse response;
                DefaultApi service = AppConstants.getApiServiceHandle();
                Context app = context.getApplicationContext();
                CloudDatabaseHelper db = new CloudDatabaseHelper(app);

                try {
                    CloudJSONDataRequest request = new CloudJSONDataRequest();
                    request.setNamespace("light");
                    // The key list becomes {"gear":["key1","key2"]}. An empty list sends an empty
                    // array.
                    JSONArray arr = new JSONArray(toDownload);
                    JSONObject requestObject = new JSONObject();
                    requestObject.put("gear", arr);

                    Log.i(TAG, "ToDOWNLOAD: " + requestObject.toString());
                    request.setData(requestObject.toString());
                    response = service.apiV3EndpointGetCustomGearItems(request);

                    if (response.getData() != null) {
                        JSONObject jsonFull = new JSONObject(response.getData());
                        JSONObject json = jsonFull.getJSONObject("gear");
                        List<GearItemModel> items = new ArrayList<>();
                        Iterator<String> keys = json.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            JSONObject j = json.getJSONObject(key);
                            GearItemModel item = new GearItemModel(j.isNull("id") ? null : j.getInt("id"),
                                    j.isNull("cloudKey") ? null : j.getString("cloudKey"),
                                    j.isNull("parentKey") ? null : j.getString("parentKey"),
                                    j.isNull("title") ? null : j.getString("title"),
                                    j.isNull("subtitle") ? null : j.getString("subtitle"),
                                    j.isNull("adLink") ? null : j.getString("adLink"),
                                    j.isNull("adImage") ? null : j.getString("adImage"),
                                    j.getInt("sort_order"),
                                    j.getBoolean("is_accessory"),
                                    j.getBoolean("is_enabled"),
                                    j.isNull("created") ? null : j.getString("created"),
                                    j.isNull("last_updated") ? null : j.getString("last_updated"),
                                    j.isNull("specs") ? null : j.getString("specs"),
                                    j.isNull("notes") ? null : j.getString("notes"), 0, -1, "",
                                    j.isNull("old_uid") ? null : j.getString("old_uid"));
                            // Unlike refreshCustomGearItems, the replace key simply overwrites
                            // cloudKey without a swap, and isCustomOwner is left unset, so these
                            // rows are stored as items this user does not own.
                            item.customReplaceKey = j.isNull("customReplaceKey") ? null : j.getString("customReplaceKey");
                            if (item.customReplaceKey != null) {
                                item.cloudKey = item.customReplaceKey;
                            }
                            items.add(item);
                        }
                        // Skips the database write when the "gear" object had no entries.
                        if (!items.isEmpty()) {
                            db.insertUpdateGearItems(items);
                        }
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ApiException e) {
                    e.printStackTrace();
                } finally {
                    db.close();
                }
                return false;
            }

            protected void onPostExecute(Boolean success) {
                if (delegate != null)
                    delegate.onCompleted(success);
            }

        }.execute();

    }

    /**
     * Turns a cloud push message into the Intent to open, after first updating the local database.
     * It returns a task that has not been started. onPostExecute and onCancelled cast context to
     * SplashActivity, so context must be that activity. Any unknown msgType, a missing job or a
     * caught failure makes the result null, which is passed to onCloudIntent.
     */
    public static AsyncTask<Void, Void, Intent> getCloudMessageLaunchIntent(final Context context, final String msgType, final String cloudKey, final String updates, final String sendUser) {

        return new
                AsyncTask<Void, Void, Intent>() {
                    protected Intent doInBackground(Void... voids) {
                        DefaultApi service = AppConstants.getApiServiceHandle();
                        CloudDatabaseHelper db = new CloudDatabaseHelper(context.getApplicationContext());
                        // UPDATE_JOB fetches the full job and inserts or updates its local record,
                        // then opens JobInfoActivity for it. The steps are the same as
                        // INVITATION_ACCEPTED below except for how a new job is detected.
                        if ("UPDATE_JOB".equals(msgType)) {
                            CloudJobRequest request = new CloudJobRequest();
                            request.setCloudKey(cloudKey);
                            request.setNamespace("light");

                            try {
                                CloudJobResponseV3 job = service.apiV3EndpointGetJob(request);
                                JobInfoModel info = db.getJobInfoByCloudKey(cloudKey);
                                boolean isNewJob = false;
                                DateFormat formatter = AppConstants.getCloudDateFormat();
                                // A job not yet stored locally gets a fresh model. isNewJob then
                                // chooses saveJobInfo, which returns the new primary key, over
                                // updateJobInfo.
                                if (info == null) {
                                    info = new JobInfoModel();
                                    info.cloudKey = job.getCloudKey();
                                    isNewJob = true;
                                }
                                info.title = job.getTitle();
                                info.production = job.getProduction();
                                info.deliverNote = job.getDeliverNote();
                                info.orderName = job.getOrderName();
                                info.isComplete = job.getIsComplete();
                                info.isDelivery = job.getIsDelivered();
                                // The server sends the string "None" for empty optional fields.
                                // Those fields are skipped, so an existing local value stays as it
                                // was instead of being cleared. Dates must match
                                // AppConstants.getCloudDateFormat, or ParseException leads to a
                                // null result.
                                if (!"None".equals(job.getDeliverDate()))
                                    info.deliverDate = formatter.parse(job.getDeliverDate());
                                if (!"None".equals(job.getSortDate()))
                                    info.sortDate = formatter.parse(job.getSortDate());
                                if (!"None".equals(job.getCompleteDate()))
                                    info.completeDate = formatter.parse(job.getCompleteDate());
                                if (!"None".equals(job.getStartDate()))
                                    info.startDate = formatter.parse(job.getStartDate());
                                if (!"None".equals(job.getEndDate()))
                                    info.endDate = formatter.parse(job.getEndDate());
                                if (!"None".equals(job.getOwnerEmail()))
                                    info.ownerEmail = job.getOwnerEmail();
                                if (!"None".equals(job.getAuthorizedUsers()))
                                    info.authorizedEmails = job.getAuthorizedUsers();
                                if (!"None".equals(job.getTags()))
                                    info.tags = job.getTags();
                                if (!"None".equals(job.getLocation()))
                                    info.location = job.getLocation();
                                if (!"None".equals(job.getCrew()))
                                    info.crew = job.getCrew();
                                if (!"None".equals(job.getPurchaseNumber()))
                                    info.purchaseNum = job.getPurchaseNumber();
                                if (!"None".equals(job.getAdditionalNum()))
                                    info.additionalNum = job.getAdditionalNum();
                                // additionalNumType arrives as a string and is stored as an int.
                                // It is checked for both null and "None" before parsing.
                                if (job.getAdditionalNumType() != null && !"None".equals(job.getAdditionalNumType()))
                                    info.additionalNumType = Integer.parseInt(job.getAdditionalNumType());
                                // The cover photo arrives Base64 encoded and is stored as raw
                                // bytes. A null or empty string leaves any existing photo alone.
                                if (job.getCoverPhoto() != null && !job.getCoverPhoto().isEmpty()) {
                                    info.coverPhoto = Base64.decode(job.getCoverPhoto(), Base64.DEFAULT);
                                }
                                if (isNewJob) {
                                    info.pk = db.saveJobInfo(info);
                                } else {
                                    db.updateJobInfo(info);
                                }

                                // The activity receives the job by cloud key under the extra
                                // "jobcloudkey", not by local primary key.
                                Intent jobinfoIntent = new Intent(context, JobInfoActivity.class);
                                jobinfoIntent.putExtra("jobcloudkey", info.cloudKey);
                                db.close();
                                return jobinfoIntent;
                            } catch (ParseException e) {
                                e.printStackTrace();
                            } catch (TimeoutException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (ApiException e) {
                                e.printStackTrace();
                            }

                        } else if ("UPDATE_GEAR".equals(msgType)) {
                            // UPDATE_GEAR uses the updates JSON that came in the message itself
                            // and makes no API call. It only acts on a job that already exists
                            // locally. An unknown job falls through and produces a null result.
                            JobInfoModel info = db.getJobInfoByCloudKey(cloudKey);
                            Intent activityIntent = new Intent(context, JobUpdateSummaryActivity.class);

                            if (info != null) {
                                activityIntent.putExtra("jobpk", info.pk);
                                activityIntent.putExtra("updates", updates);
                                try {
                                    JSONObject updatesObject = new JSONObject(updates);
                                    // Applies the counts to the job's gear, then records the same
                                    // JSON as a history entry from sendUser at the current time.
                                    // That is the same history shape
                                    // saveCloudGearNodeCountsAsyncTask writes for outgoing
                                    // updates.
                                    db.saveJobGearCountsFromCloud(updatesObject, info.pk);
                                    db.saveCloudJobHistory(info.pk, updates, sendUser, new Date());
                                    db.close();
                                    return activityIntent;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if ("INVITATION_ACCEPTED".equals(msgType)) {
                            CloudJobRequest request = new CloudJobRequest();
                            request.setCloudKey(cloudKey);
                            request.setNamespace("light");
                            // INVITATION_ACCEPTED fetches and stores the job the same way
                            // UPDATE_JOB does.
                            try {
                                CloudJobResponseV3 job = service.apiV3EndpointGetJob(request);
                                JobInfoModel info = db.getJobInfoByCloudKey(cloudKey);
                                DateFormat formatter = AppConstants.getCloudDateFormat();
                                if (info == null) {
                                    info = new JobInfoModel();
                                    info.cloudKey = job.getCloudKey();
                                }
                                info.title = job.getTitle();
                                info.production = job.getProduction();
                                info.deliverNote = job.getDeliverNote();
                                info.orderName = job.getOrderName();
                                info.isComplete = job.getIsComplete();
                                info.isDelivery = job.getIsDelivered();
                                if (!"None".equals(job.getDeliverDate()))
                                    info.deliverDate = formatter.parse(job.getDeliverDate());
                                if (!"None".equals(job.getSortDate()))
                                    info.sortDate = formatter.parse(job.getSortDate());
                                if (!"None".equals(job.getCompleteDate()))
                                    info.completeDate = formatter.parse(job.getCompleteDate());
                                if (!"None".equals(job.getStartDate()))
                                    info.startDate = formatter.parse(job.getStartDate());
                                if (!"None".equals(job.getEndDate()))
                                    info.endDate = formatter.parse(job.getEndDate());
                                if (!"None".equals(job.getOwnerEmail()))
                                    info.ownerEmail = job.getOwnerEmail();
                                if (!"None".equals(job.getAuthorizedUsers()))
                                    info.authorizedEmails = job.getAuthorizedUsers();
                                if (!"None".equals(job.getTags()))
                                    info.tags = job.getTags();
                                if (!"None".equals(job.getLocation()))
                                    info.location = job.getLocation();
                                if (!"None".equals(job.getCrew()))
                                    info.crew = job.getCrew();
                                if (!"None".equals(job.getPurchaseNumber()))
                                    info.purchaseNum = job.getPurchaseNumber();
                                if (!"None".equals(job.getAdditionalNum()))
                                    info.additionalNum = job.getAdditionalNum();
                                if (job.getAdditionalNumType() != null && !"None".equals(job.getAdditionalNumType()))
                                    info.additionalNumType = Integer.parseInt(job.getAdditionalNumType());
                                if (job.getCoverPhoto() != null && !job.getCoverPhoto().isEmpty()) {
                                    info.coverPhoto = Base64.decode(job.getCoverPhoto(), Base64.DEFAULT);
                                }
                                // A new or unsaved model is detected by pk == 0 rather than by a
                                // flag. A model read from the database is expected to carry a
                                // non-zero key.
                                if (info.pk == 0) {
                                    info.pk = db.saveJobInfo(info);
                                } else {
                                    db.updateJobInfo(info);
                                }
                                Intent jobinfoIntent = new Intent(context, JobInfoActivity.class);
                                jobinfoIntent.putExtra("jobcloudkey", info.cloudKey);
                                db.close();
                                return jobinfoIntent;
                            } catch (ParseException e) {
                                e.printStackTrace();
                            } catch (TimeoutException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (ApiException e) {
                                e.printStackTrace();
                            }

                        }
                        // Reached on unknown message types, a missing UPDATE_GEAR job, and every
                        // caught failure. The success paths close the database themselves before
                        // returning.
                        db.close();
                        return null;
                    }

                    protected void onPostExecute(Intent intent) {
                        ((SplashActivity) context).onCloudIntent(intent);
                    }

                    @Override
                    protected void onCancelled(Intent intent) {
                        ((SplashActivity) context).onCloudIntent(null);
                    }

                };
    }

    /**
     * Replaces the locally stored permissions of one job with the server's list. If the JSON does
     * not parse, the old permissions are kept, because the removal comes after the parse. A
     * failure inside the loop leaves only the entries saved so far.
     */
    public static void refreshPermissionsForJob(final Context context, final JobInfoModel job, final OnCompleteDelegate delegate) {

        new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void... params) {
                DefaultApi service = AppConstants.getApiServiceHandle();
                Context app = context.getApplicationContext();
                CloudDatabaseHelper db = new CloudDatabaseHelper(app);

                try {
                    CloudInviteRequest request = new CloudInviteRequest();
                    request.setNamespace("light");
                    request.setCloudKey(job.cloudKey);
                    CloudJSONDataResponse response = service.apiV3EndpointGetJobPermissions(request);
                    if (response.getData() != null) {
                        JSONArray permissions = new JSONArray(response.getData());
                        // remove all permissions, then re-add
                        db.removeJobPermissions(job.cloudKey);
                        for (int i = 0; i < permissions.length(); i++) {
                            JSONObject permitObject = permissions.getJSONObject(i);
                            db.saveUpdateCloudJobPermission(permitObject);
                        }
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ApiException e) {
                    e.printStackTrace();
                } finally {
                    db.close();
                }
                return false;
            }

            protected void onPostExecute(Boolean success) {
                if (delegate != null)
                    delegate.onCompleted(success);
            }

        }.execute();

    }

    /**
     * Asks the server to create an invitation that grants "writer" permission on the job. The
     * delegate receives the parsed reply, or null on null data or a caught failure. It is called
     * without a null check, so it must not be null.
     */
    public static void createInvitationForJob(final JobInfoModel job, final OnInvitationAction delegate) {

        new AsyncTask<Void, Void, JSONObject>() {
            protected JSONObject doInBackground(Void... params) {

                DefaultApi service = AppConstants.getApiServiceHandle();

                try {
                    CloudInviteRequest request = new CloudInviteRequest();
                    request.setNamespace("light");
                    request.setCloudKey(job.cloudKey);
                    request.setPermission("writer");
                    CloudJSONDataResponse response = service.apiV3EndpointCreateJobInvitation(request);
                    if (response.getData() != null) {
                        return new JSONObject(response.getData());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ApiException e) {
                    e.printStackTrace();
                }

                return null;
            }

            protected void onPostExecute(JSONObject result) {
                delegate.onInvitationResult(result);
            }

        }.execute();

    }

    /**
     * Sends an invitation code to the server to accept it. The delegate receives the parsed JSON
     * reply, or null when the data is null or a checked exception occurs. It is called without a
     * null check, so it must not be null.
     */
    public static void acceptInvitationWithCode(final String code, final OnInvitationAction delegate) {

        new AsyncTask<Void, Void, JSONObject>() {
            protected JSONObject doInBackground(Void... params) {

                DefaultApi service = AppConstants.getApiServiceHandle();

                try {
                    CloudAcceptInviteRequest request = new CloudAcceptInviteRequest();
                    request.setNamespace("light");
                    request.setInviteCode(code);
                    CloudJSONDataResponse response = service.apiV3EndpointAcceptJobInvitation(request);
                    if (response.getData() != null) {
                        return new JSONObject(response.getData());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ApiException e) {
                    e.printStackTrace();
                }

                return null;
            }

            protected void onPostExecute(JSONObject result) {
                delegate.onInvitationResult(result);
            }

        }.execute();

    }

    /**
     * Sends a crew note to the server and stores the note the server returns, so the local copy
     * carries the server's fields, such as its cloud key. The original crewNote object is not
     * updated.
     */
    public static void createUpdateCrewNoteForJob(final Context context, final JobCrewNote crewNote, final OnCompleteDelegate delegate) {

        new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void... params) {

                DefaultApi service = AppConstants.getApiServiceHandle();
                Context app = context.getApplicationContext();
                CloudDatabaseHelper db = new CloudDatabaseHelper(app);

                try {
                    CloudJSONDataRequest request = new CloudJSONDataRequest();
                    request.setNamespace("light");
                    JSONObject requestObject = new JSONObject();

                    requestObject.put("jobCloudKey", crewNote.jobCloudKey);
                    requestObject.put("text", crewNote.text);
                    // The "cloudKey" field is sent only when the note already has a non-empty key.
                    // A note without one is sent without that field.
                    if (crewNote.cloudKey != null && !crewNote.cloudKey.isEmpty()) {
                        requestObject.put("cloudKey", crewNote.cloudKey);
                    }

                    request.setData(requestObject.toString());

                    CloudJSONDataResponse response = service.apiV3EndpointCreateUpdateJobCrewNote(request);
                    if (response.getData() != null) {
                        JSONObject jsonNote = new JSONObject(response.getData());
                        db.saveUpdateJobCrewNote(new JobCrewNote(jsonNote));
                        return true;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ApiException e) {
                    e.printStackTrace();
                } finally {
                    db.close();
                }

                return false;
            }

            protected void onPostExecute(Boolean success) {
                if (delegate != null)
                    delegate.onCompleted(success);
            }


        }.execute();

    }

    /**
     * Fetches every crew note of a job and inserts or updates each one locally. Unlike
     * refreshPermissionsForJob, no local notes are removed first.
     */
    public static void refreshCrewNotesForJob(final Context context, final JobInfoModel job, final OnCompleteDelegate delegate) {

        new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void... params) {

                DefaultApi service = AppConstants.getApiServiceHandle();
                Context app = context.getApplicationContext();
                CloudDatabaseHelper db = new CloudDatabaseHelper(app);

                try {
                    CloudJSONDataRequest request = new CloudJSONDataRequest();
                    request.setNamespace("light");
                    JSONObject requestObject = new JSONObject();

                    requestObject.put("jobCloudKey", job.cloudKey);


                    request.setData(requestObject.toString());

                    CloudJSONDataResponse response = service.apiV3EndpointGetJobCrewNotes(request);
                    if (response.getData() != null) {
                        JSONArray jsonNotes = new JSONArray(response.getData());
                        for (int i = 0; i < jsonNotes.length(); i++) {
                            JSONObject jsonNote = jsonNotes.getJSONObject(i);
                            db.saveUpdateJobCrewNote(new JobCrewNote(jsonNote));
                        }
                        return true;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ApiException e) {
                    e.printStackTrace();
                } finally {
                    db.close();
                }

                return false;
            }

            protected void onPostExecute(Boolean success) {
                if (delegate != null)
                    delegate.onCompleted(success);
            }


        }.execute();

    }

    /**
     * Asks the server to remove a job and reports the server's success flag. No local database
     * rows are changed here.
     */
    public static void removeCloudJob(final JobInfoModel job, OnCompleteDelegate delegate) {
        new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void... params) {

                DefaultApi service = AppConstants.getApiServiceHandle();
                try {
                    CloudJobRequest request = new CloudJobRequest();
                    request.setNamespace("light");
                    request.setCloudKey(job.cloudKey);
                    CloudResponse response = service.apiV3EndpointRemoveJob(request);

                    return response.getSuccess();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ApiException e) {
                    e.printStackTrace();
                }

                return false;
            }

            protected void onPostExecute(Boolean success) {
                if (delegate != null)
                    delegate.onCompleted(success);
            }

        }.execute();

    }

    /**
     * Returns the stored cloud account name, or null when none has been saved.
     */
    public static String getCloudUserName(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PreferenceConstants.class.getSimpleName(), Context.MODE_PRIVATE);
        return prefs.getString(PreferenceConstants.CLOUD_ACCOUNT, null);
    }

    /**
     * Sets a flag on the singleton instance only. It is not written to preferences, so it resets
     * when the process restarts.
     */
    public void setSubscribed(boolean sub) {
        subscribed = sub;
    }

    public boolean isSubscribed() {
        return subscribed;
    }
}
