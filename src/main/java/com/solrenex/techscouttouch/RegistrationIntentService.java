/*
 * Handles a Firebase messaging token passed in an intent by saving it in shared preferences,
 * registering it with the app's API server and subscribing to the global topic. IntentService runs
 * onHandleIntent on a worker thread, one intent at a time, so the blocking server call stays off
 * the UI thread. A failure at any step clears the registration-sent flag. A local
 * REGISTRATION_COMPLETE broadcast is then sent in every case, so listeners hear back whether or
 * not it worked.
 */
package com.solrenex.techscouttouch;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

import org.openapitools.client.model.CloudRegisterForGCMRequest;

public class RegistrationIntentService extends IntentService {

	private static final String TAG = "RegIntentService";
	/**
	 * Topics subscribed to after each successful server registration.
	 */
	private static final String[] TOPICS = {"global"};

	private SharedPreferences mPrefs;
	/**
	 * Action of the local broadcast sent when handling ends, on success or failure.
	 */
	protected static final String REGISTRATION_COMPLETE = "GCM_REG_COMPLETE_MSG";

	public RegistrationIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		mPrefs = getApplication().getSharedPreferences(PreferenceConstants.class.getSimpleName(),
				Context.MODE_PRIVATE);

		try {
			// The token is saved before the server call, so it stays stored even if registration
			// then fails.
			String token = intent.getStringExtra("token");
			Log.i(TAG, "Firebase Messaging Token received");
			mPrefs.edit().putString(PreferenceConstants.CLOUD_FIREBASE_MESSAGE_TOKEN, token).apply();
			sendRegistrationToServer(token);
			subscribeTopics(token);
		} catch (Exception e) {
			// Catches everything, including runtime errors from the API client, and records the
			// registration as not sent.
			Log.d(TAG, "Failed to complete token refresh", e);
			mPrefs.edit().putBoolean(PreferenceConstants.CLOUD_GCM_REG_SENT, false).apply();
		}
		Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
		LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
	}

	// The token is registered for the signed-in user, who may not have been signed in when it was made.
	private void sendRegistrationToServer(String token) throws Exception {
		// Builds the request with the token as regid and the fixed namespace light; an exception
		// from the API call propagates to the catch in onHandleIntent.
		CloudRegisterForGCMRequest request = new CloudRegisterForGCMRequest();
		request.setRegid(token);
		request.setNamespace("light");
		AppConstants.getApiServiceHandle().apiV3EndpointRegisterForGCM(request);
	}

	private void subscribeTopics(String token) throws IOException {
		// subscribeToTopic returns a Task that completes later and is not awaited here, so a
		// failed subscription never reaches the catch in onHandleIntent.
		for (String topic : TOPICS) {
			FirebaseMessaging.getInstance().subscribeToTopic(topic);
		}
	}
}
