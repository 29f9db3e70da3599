/*
 * Launch screen that decides where the app goes next and, when needed, pulls a catalogue update
 * from the cloud into the local database. onCreate prepares the update dialogs and binds the
 * billing service to record a cloud subscription. It then either handles a cloud message passed in
 * as extras or starts the update check. The check posts the stored database version on a
 * background thread. An error or up-to-date reply leads to MainActivity, and any other reply goes
 * to updateDatabase, which parses on the application's worker thread and then returns to the UI
 * thread to finish.
 */
package com.solrenex.techscouttouch;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.solrenex.techscouttouch.model.GearCategoryModel;
import com.solrenex.techscouttouch.model.GearItemModel;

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

public class SplashActivity extends FragmentActivity {
	protected static final int WAIT_TIME = 2000;
	private static final String TAG = "SplashActivity";
	/**
	 * Set once the billing connection is up and cleared on disconnect. onDestroy uses its null
	 * state to decide whether to unbind.
	 */
	IInAppBillingService mService;

    /**
     * The stored version before the update and the version the server reported. Both are written
     * on the worker thread, then read on the UI thread and passed to the summary screen.
     */
    private int mCurrentVersion = 0;
    private int mNewVersion = 0;

	// AlertDialog to show message about successful database update
	AlertDialog mDbConfirmUpdateDialog;

	/**
	 * Non-cancellable spinner that updateDatabase shows while the parse and inserts run. Only its
	 * completion step dismisses it.
	 */
	ProgressDialog mDbProgressDialog;

	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name,
									   IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
			try {

				// Check all subscriptions
				Bundle ownedItems = mService.getPurchases(3, getPackageName(), "subs", null);

				Log.d("","");
				// A RESPONSE_CODE of 0 is the billing API's success code, and only then is the
				// purchased item list read.
				if (ownedItems.getInt("RESPONSE_CODE") == 0) {
					ArrayList<String> subItems = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					if (subItems != null) {

						// Either the monthly or the yearly product marks the user as subscribed.
						// This code only ever sets the flag to true.
						if (subItems.contains("tech_cloud_monthly")
								|| subItems.contains("tech_cloud_yearly")) {
							CloudUtilities.getInstance().setSubscribed(true);
						}
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		// Keeps the screen on while a possibly long update runs.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar);
		bar.setVisibility(View.VISIBLE);

		mDbProgressDialog = new ProgressDialog(this);
		mDbProgressDialog.setTitle("Updating the Database");
		mDbProgressDialog.setMessage("Please wait a few moments while the database is updated...");
		mDbProgressDialog.setIndeterminate(true);
		mDbProgressDialog.setCancelable(false);
		mDbProgressDialog.setCanceledOnTouchOutside(false);

		// Construct a dialog to display successful update
		mDbConfirmUpdateDialog = new AlertDialog.Builder(SplashActivity.this)
				.setTitle("Successful Update")
				.setMessage("The database has been successfully updated.  Do you want to see a summary of what has been updated?")
				.setCancelable(false)
				.setNegativeButton(R.string.dont_view_db_updates, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int i) {
						di.dismiss();
						// Declining the summary goes straight to the main app.
						startMainApp();
					}
				})
				.setPositiveButton(R.string.view_db_updates, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int i) {
						// The summary screen receives the old and new versions. The splash is not
						// finished here, so coming back to it triggers onRestart, which forwards
						// to MainActivity.
						Intent intent = new Intent(SplashActivity.this, CloudDBUpdateSummaryActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("currentVersion", mCurrentVersion);
						intent.putExtra("newVersion", mNewVersion);
						di.dismiss();
						startActivity(intent);
					}
				}).create();
		mDbConfirmUpdateDialog.setCanceledOnTouchOutside(false);

		Intent serviceIntent =
				new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// The billing connection arrives asynchronously, so the subscription flag is set
		// independently of the update check below.
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

		Bundle b = getIntent().getExtras();
		if (b != null) {

			String type = b.getString("msg_type");
			String cloudKey = b.getString("cloudKey");
			// Both msg_type and cloudKey must be present to treat the launch as a cloud message.
			// Otherwise the normal update check runs.
			if (type != null && cloudKey != null) {
				final String sendUserKey = b.getString("send_user");
				final String updates = b.getString("updates");
				FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
				// Without a signed-in user the message cannot be handled, so only MainActivity is
				// opened.
				if (user != null) {

					// Get the access token again
					user.getIdToken(true)
							.addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {

								public void onComplete(@NonNull Task<GetTokenResult> task) {

									if (task.isSuccessful()) {
										// A fresh ID token is forced and stored through
										// AppConstants before the message task is built from the
										// extras and run.
										AppConstants.setAccessToken(task.getResult().getToken());
										CloudUtilities.getCloudMessageLaunchIntent(SplashActivity.this, type, cloudKey, updates, sendUserKey)
												.execute();
									}
								}
							})
							.addOnFailureListener(new OnFailureListener() {
								@Override
								public void onFailure(@NonNull Exception e) {
									// If the token refresh fails, the app falls back to opening
									// MainActivity with nothing stacked on it.
									onCloudIntent(null);
								}
							});
				} else {
					onCloudIntent(null);
				}

				// The database update check is skipped entirely for message launches.
				return;
			}

		}

		checkForUpdates();
	}

	/**
	 * Opens MainActivity and, when an intent is given, stacks that intent on top so Back from it
	 * returns to MainActivity. A null intent opens MainActivity alone, and the splash finishes in
	 * both cases.
	 */
	public void onCloudIntent(Intent intent) {

		Intent mainIntent =
				new Intent(SplashActivity.this, MainActivity.class);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

		if (intent != null) {
			Intent[] launchArray = {mainIntent, intent};
			startActivities(launchArray);
		} else {
			startActivity(mainIntent);
		}
		finish();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mService != null) {
			unbindService(mServiceConn);
		}
	}

	private void checkForUpdates() {
		new Thread() {
			@Override
			public void run() {
				Log.d(TAG, "Checking for database updates");
                // Uses the preferences file named after PreferenceConstants, the same one
                // TechScoutApplication uses. A value of -1 means no database version has been
                // stored yet.
                SharedPreferences prefs = getApplication().getSharedPreferences(PreferenceConstants.class.getSimpleName(), Context.MODE_PRIVATE);
				int dbVersion = prefs.getInt(PreferenceConstants.CLOUD_DB_VERSION, -1);
				BufferedReader reader = null;
				try {
					// Example: with no stored version the body is
					// namespace=light&version=-1&all_data=true. With version 4 it is
					// namespace=light&version=4.
					String postData = String.format(Locale.ENGLISH, "namespace=%s&version=%d%s", "light", dbVersion, dbVersion == -1 ? "&all_data=true" : "");
					URL url = new URL(AppConstants.getCloudUrl() + "/db_update");
					URLConnection con = url.openConnection();
					// Enabling output makes the URL connection send the body as a POST request.
					con.setDoOutput(true);
					OutputStreamWriter out = new OutputStreamWriter(
							con.getOutputStream());

					out.write(postData);
					out.flush();

					reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
					StringBuilder output = new StringBuilder();
					String line;
					// Lines are joined without separators, which leaves the JSON text intact for
					// parsing.
					while ((line = reader.readLine()) != null) {
						output.append(line);
					}
					out.close();
					reader.close();

					JSONObject responseData = new JSONObject(output.toString());

					// The error flag is checked before uptodate. A reply with neither flag set to
					// true is taken as update data.
					if (responseData.has("error") && responseData.getBoolean("error")) {

						// There was an error with checking the DB update
						// Let them know there is an error and take them to the
						// app afterwards
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Both tapping OK and any other dismissal reach the dismiss
								// listener, which continues to the main app.
								AlertDialog dlg = new AlertDialog.Builder(SplashActivity.this)
										.setTitle("DB Update Problem")
										.setMessage("There was a problem checking for updates to the database. Please contact support.")
										.setPositiveButton(android.R.string.ok, null)
										.setOnDismissListener(new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(DialogInterface di) {
												startMainApp();
											}
										})
										.create();
								dlg.show();
							}
						});

					} else if (responseData.has("uptodate") && responseData.getBoolean("uptodate")) {
						Log.d(TAG, "database is up-to-date!");

						startMainApp();
					} else {
						updateDatabase(dbVersion, responseData);
					}
				} catch (IOException | JSONException e) {
					e.printStackTrace();
					// A network or parse failure skips the update and opens the app with the
					// existing database.
					startMainApp();
				}
			};

		}.start();
	}

	/**
	 * Shared end point for paths that leave the splash without stacking another activity.
	 * Finishing keeps the splash out of the back stack.
	 */
	private void startMainApp() {
		Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(mainIntent);
		finish();
	}


	private void updateDatabase(final int cloudVersion, final JSONObject updateJson) {
		Log.d(TAG, "New database has been found.  Updating!");
		// A new database version has been found.  Update the info here!

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Hides the splash spinner so that only the dialog's indicator shows.
				ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar);
				bar.setVisibility(View.INVISIBLE);
				mDbProgressDialog.show();
			}
		});

		// Process the JSON data
		((TechScoutApplication)getApplication()).mWorker.post(new Runnable() {
			@Override
			public void run() {				
				// Parsing and database writes run on the application's worker thread rather than
				// on the UI thread.
				try {
                    // A first install (version -1) uses all_data when the server sent it and
                    // diff_data otherwise. Any stored version always uses diff_data.
                    String importDataKey = cloudVersion == -1 ? ( updateJson.has("all_data") ? "all_data" : "diff_data" ) : "diff_data";
					JSONObject cloudCategories = updateJson.getJSONObject(importDataKey).getJSONObject("categories");
					JSONObject cloudGear = updateJson.getJSONObject(importDataKey).getJSONObject("gear");

					List<GearCategoryModel> categories = new ArrayList<>();
					// Only the values of the category and gear maps are read. Their keys serve
					// only to look up each entry.
					for (Iterator<String> iter = cloudCategories.keys(); iter.hasNext(); ) {
						JSONObject categoryJson = cloudCategories.getJSONObject(iter.next());

						// Nullable fields map JSON null to Java null. sort_order, is_group and
						// is_enabled are required, and a missing one throws JSONException, which
						// ends the import.
						GearCategoryModel gcm = new GearCategoryModel(
								categoryJson.isNull("id") ? null : categoryJson.getInt("id"),
								categoryJson.isNull("cloudKey") ? null : categoryJson.getString("cloudKey"),
								categoryJson.isNull("parentKey") ? null : categoryJson.getString("parentKey"),
								categoryJson.isNull("title") ? null : categoryJson.getString("title"),
								categoryJson.isNull("description") ? null : categoryJson.getString("description"),
								categoryJson.isNull("adLink") ? null : categoryJson.getString("adLink"),
								categoryJson.isNull("adImage") ? null : categoryJson.getString("adImage"),
								categoryJson.getInt("sort_order"),
								categoryJson.getBoolean("is_group"),
								categoryJson.getBoolean("is_enabled"),
								categoryJson.isNull("created") ? null : categoryJson.getString("created"),
								categoryJson.isNull("last_updated") ? null : categoryJson.getString("last_updated"),
								categoryJson.isNull("navOneUID") ? null : categoryJson.getString("navOneUID"),
								categoryJson.isNull("navTwoUID") ? null : categoryJson.getString("navTwoUID")
						);

						categories.add(gcm);
					}
					((TechScoutApplication)getApplication()).mDbHelper.insertUpdateGearCategories(categories);

					Log.d(TAG, "Done updating categories");

					List<GearItemModel> gearItems = new ArrayList<>();
					for (Iterator<String> iter = cloudGear.keys(); iter.hasNext(); ) {
						JSONObject gearItemJson = cloudGear.getJSONObject(iter.next());

						// Gear entries follow the same null rules as categories, with is_accessory
						// taking the place of is_group as a required flag.
						GearItemModel gim = new GearItemModel(
								gearItemJson.isNull("id") ? null : gearItemJson.getInt("id"),
								gearItemJson.isNull("cloudKey") ? null : gearItemJson.getString("cloudKey"),
								gearItemJson.isNull("parentKey") ? null : gearItemJson.getString("parentKey"),
								gearItemJson.isNull("title") ? null : gearItemJson.getString("title"),
								gearItemJson.isNull("subtitle") ? null : gearItemJson.getString("subtitle"),
								gearItemJson.isNull("adLink") ? null : gearItemJson.getString("adLink"),
								gearItemJson.isNull("adImage") ? null : gearItemJson.getString("adImage"),
								gearItemJson.getInt("sort_order"),
								gearItemJson.getBoolean("is_accessory"),
								gearItemJson.getBoolean("is_enabled"),
								gearItemJson.isNull("created") ? null : gearItemJson.getString("created"),
								gearItemJson.isNull("last_updated") ? null : gearItemJson.getString("last_updated"),
								gearItemJson.isNull("specs") ? null : gearItemJson.getString("specs"),
								gearItemJson.isNull("notes") ? null : gearItemJson.getString("notes"),
								0,
								-1,
								"",
								gearItemJson.isNull("old_uid") ? null : gearItemJson.getString("old_uid")
						);

						gearItems.add(gim);
					}
					((TechScoutApplication)getApplication()).mDbHelper.insertUpdateGearItems(gearItems);

					Log.d(TAG, "Done updating gear");

					((TechScoutApplication)getApplication()).mDbHelper.updateRootSortForCategories();

					Log.d(TAG, "Done sorting items");

					// Set the new cloud db version PREF
					SharedPreferences prefs = getApplication().getSharedPreferences(PreferenceConstants.class.getSimpleName(), Context.MODE_PRIVATE);
					// The version is stored only after both inserts and the sort succeed. If
					// parsing throws midway, rows already written stay but the old version is
					// kept, so the next launch requests the same update again.
					prefs.edit().putInt(PreferenceConstants.CLOUD_DB_VERSION, updateJson.getInt("new_version")).apply();

					// Example: a stored version of 5 and a new_version of 7 set these fields to 5
					// and 7, so the UI step shows the confirmation dialog.
					mCurrentVersion = cloudVersion;
					mNewVersion = updateJson.getInt("new_version");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// This step also runs after a JSONException, so the progress dialog is still
				// dismissed.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mDbProgressDialog.dismiss();
						// A first install (cloudVersion -1), a stored version of 0, or a failed
						// import leaves this at or below 0. In those cases no summary is offered
						// and the app opens directly.
						if (mCurrentVersion > 0)
							mDbConfirmUpdateDialog.show();
						else
							startMainApp();
					}
				});
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removes the transition animation when the splash leaves, matching the no-animation flag
		// on its intents.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to this activity, for example from the update summary, goes straight to the
		// main app without checking again.
		startMainApp();
	}	
}
