/*
 * Shows the app's home menu, a five-row list in which the tapped row's position picks the next
 * screen. Before that, it sends the user to the terms screen if the privacy-policy flag in shared
 * preferences is not set. On create it also binds to the Play in-app billing service. When that
 * connection arrives, it queries the user's subscriptions and marks the cloud feature subscribed
 * if either cloud SKU is owned. The binding is released in onDestroy, and MainMenuListAdapter's
 * row order must match the position checks in the click listener.
 */
package com.solrenex.techscouttouch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AdActivity {

	/**
	 * Hands this screen's banner and link URLs to AdActivity; static fields are initialised before
	 * any constructor runs, so they can be passed here.
	 */
	public MainActivity() {
		super(bannerURL, linkURL);
	}

	private static final String TAG = "MainActivity";
	private static final String bannerURL = "http://ads.vendor.example/home-banner";
	private static final String linkURL = "http://ads.vendor.example/home";

	ListView mListView;
	/**
	 * Request code given to the Play services error dialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the main layout is already in place when the
		// superclass's onCreate runs.
		setContentView(R.layout.main);
		super.onCreate(savedInstanceState);

		// bindService needs an explicit intent, so the Play Store package is set on the billing
		// bind action.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);

		// Opens the same preferences file the other screens use, named by PreferenceConstants'
		// simple name; a missing flag reads as false, so a first launch goes to the terms screen.
		SharedPreferences prefs = getApplication().getSharedPreferences(PreferenceConstants.class.getSimpleName(),
				Context.MODE_PRIVATE);
		boolean privacyPolicy = prefs.getBoolean(PreferenceConstants.PRIVACY_POLICY_ACCEPTED, false);

		// finish() only schedules the close, so the list setup below still runs before the
		// activity goes away.
		if (!privacyPolicy) {
			Intent termsIntent = new Intent(this, TermsConditionsActivity.class);
			termsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(termsIntent);
			this.finish();
		}

		mListView = (ListView) findViewById(R.id.mainListView);

		mListView.setAdapter(new MainMenuListAdapter(this));

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Positions follow the order rows are added in MainMenuListAdapter: 0 create job,
				// 1 job list, 2 the ad index web page, 3 settings, 4 recommend; any other position
				// does nothing.
				if (position == 0) {
					Intent intent = new Intent(MainActivity.this, CreateEditJobActivity.class);
					startActivity(intent);
				} else if (position == 1) {
					Intent intent = new Intent(MainActivity.this, JobListActivity.class);
					startActivity(intent);
				} else if (position == 2) {
					Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
					intent.setData(Uri.parse(getString(R.string.solrenex_ad_index_url)));
					startActivity(intent);
				} else if (position == 3) {
					Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
					startActivity(intent);
				} else if (position == 4) {
					Intent intent = new Intent(MainActivity.this, RecommendActivity.class);
					startActivity(intent);
				}

			} // onItemClick
		});

	}

	@Override
	protected void onStop() {

		super.onStop();

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Releases the binding made in onCreate, even if the service never connected.
		if (mServiceConn != null) {
			unbindService(mServiceConn);
		}

	}

	/**
	 * Null until onServiceConnected runs and again after a disconnect; calls through it only work
	 * while connected.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
			try {
				// Billing API version 3 query for items of type subs; the null continuation token
				// asks for the first page of results.
				Bundle ownedItems = mService.getPurchases(3, getPackageName(), "subs", null);
				Log.d("", "");
				int response = ownedItems.getInt("RESPONSE_CODE");
				// 0 is the billing OK code; on any other code, or a missing list, the subscription
				// flag is left as it was, since this code only ever sets it true.
				if (response == 0) {
					ArrayList<String> ownedSkus =
							ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					if (ownedSkus != null) {
						if (ownedSkus.contains("tech_cloud_monthly") || ownedSkus.contains("tech_cloud_yearly")) {
							CloudUtilities.getInstance().setSubscribed(true);
						}
					}
				}
			} catch (RemoteException e) {
				// A RemoteException here leaves the subscription flag unchanged.
				e.printStackTrace();
			}
		}
	};

	/**
	 * Returns true when Play services is usable; otherwise it shows the system's resolution dialog
	 * if the user can fix the problem, or finishes the activity on an unsupported device, and
	 * returns false in both cases.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Fixed five-row adapter; getItem and getItemId both return the position itself, so the click
	 * listener keys off position rather than row data.
	 */
	public class MainMenuListAdapter extends BaseAdapter {

		class ContactViewHolder {
			public TextView title;
			public TextView description;
		}

		class ContactViewData {
			public ContactViewData(String title, String description, int resIcon) {
				this.title = title;
				this.description = description;
			}

			public String title;
			public String description;
		}

		private Context mContext;
		private List<ContactViewData> contactList;
		private LayoutInflater inflator;
		int checkbox;

		public MainMenuListAdapter(Context context) {
			this.mContext = context;
			contactList = new ArrayList<ContactViewData>();

			contactList.add(new ContactViewData(getString(R.string.create_new_order), getString(R.string.create_new_order_description), R.drawable.email));
			contactList.add(new ContactViewData(getString(R.string.order_list), getString(R.string.order_list_description), R.drawable.txt));
			contactList.add(new ContactViewData(getString(R.string.solrenex_ad_index), getString(R.string.solrenex_ad_index_description), R.drawable.qr));
			contactList.add(new ContactViewData(getString(R.string.solrenex_settings), getString(R.string.solrenex_settings_description), R.drawable.qr));
			contactList.add(new ContactViewData(getString(R.string.solrenex_recommend), getString(R.string.solrenex_recommend_description), R.drawable.qr));

			inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return contactList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled convertView reuses the holder stored in its tag, avoiding repeated
		 * findViewById calls; new rows are inflated with a null parent and tagged with a fresh
		 * holder.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			ContactViewHolder holder = null;

			if (convertView == null) {
				holder = new ContactViewHolder();
				vi = inflator.inflate(R.layout.main_menu_list_item, null);

				holder.title = (TextView) vi.findViewById(R.id.text1);
				holder.description = (TextView) vi.findViewById(R.id.description);

				vi.setTag(holder);
			} else {
				holder = (ContactViewHolder) convertView.getTag();
			}

			ContactViewData data = contactList.get(position);

			holder.title.setText(data.title);
			holder.description.setText(data.description);

			return vi;
		}

	}

}
