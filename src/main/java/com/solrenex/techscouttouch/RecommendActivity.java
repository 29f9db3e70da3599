/*
 * Offers five ways to recommend the app: email, text message, Facebook, Twitter and a QR code
 * screen. RecommendListAdapter builds the five rows with icons from string and drawable resources.
 * The click listener maps each row's position to the matching share action, so the adapter's row
 * order and the position checks must stay in step.
 */
package com.solrenex.techscouttouch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class RecommendActivity extends Activity {

	ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_techscout);

		mListView = (ListView) findViewById(R.id.mainListView);

		mListView.setAdapter(new RecommendListAdapter(this));

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Position 0 builds a plain-text send intent carrying the recommend subject and
				// message, wrapped in a chooser so the user picks the mail or share app.
				if (position == 0) {
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.recommend_email_subject));
					sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.recommend_message));
					startActivity(Intent.createChooser(sendIntent, "Send mail..."));
				} else if (position == 1) {
					// Opens the messaging app by MIME type, with the message prefilled in
					// sms_body.
					Intent sendIntent = new Intent(Intent.ACTION_VIEW);
					sendIntent.setType("vnd.android-dir/mms-sms");
					sendIntent.putExtra("sms_body", getString(R.string.recommend_message));
					startActivity(sendIntent);
				} else if (position == 2) {
					try {
						// getApplicationInfo throws NameNotFoundException when the Facebook app is
						// not installed, which sends control to the catch branch; when it is
						// installed, the app's profile activity is opened directly.
						getPackageManager().getApplicationInfo("com.facebook.katana", 0);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setClassName("com.facebook.katana","com.facebook.katana.ProfileTabHostActivity");
						intent.putExtra("extra_user_id", "EXAMPLEPAGE");
						startActivity(intent);
					} catch (PackageManager.NameNotFoundException ignore) {
						// The fallback shows the Facebook page URL from resources inside the
						// in-app WebViewActivity.
						Intent intent = new Intent(RecommendActivity.this, WebViewActivity.class);
						intent.setData(Uri.parse(getString(R.string.recommend_facebook_url)));
						startActivity(intent);
					}
				} else if (position == 3) {
					// Twitter always goes through the in-app web view, using the URL from
					// resources.
					Intent intent = new Intent(RecommendActivity.this, WebViewActivity.class);
					intent.setData(Uri.parse(getString(R.string.recommend_twitter_url)));
					startActivity(intent);
				} else if (position == 4) {
					// Position 4 opens the QR code screen; other positions do nothing.
					Intent intent = new Intent(RecommendActivity.this, RecommendQRCodeActivity.class);
					startActivity(intent);
				}

			} // onItemClick
		});

	}

	/**
	 * Fixed five-row adapter like the home menu's; getItem and getItemId return the position.
	 */
	public class RecommendListAdapter extends BaseAdapter {

		class ContactViewHolder {
			public TextView title;
			public TextView description;
			public ImageView icon;
		}

		class ContactViewData {
			public ContactViewData(String title, String description, int resIcon) {
				this.title = title;
				this.description = description;
				this.resIcon = resIcon;
			}

			public String title;
			public String description;
			int resIcon;
		}

		private Context mContext;
		private List<ContactViewData> contactList;
		private LayoutInflater inflator;
		int checkbox;

		public RecommendListAdapter(Context context) {
			this.mContext = context;
			contactList = new ArrayList<ContactViewData>();

			contactList.add(new ContactViewData(getString(R.string.email_title), getString(R.string.recommend_email_description), R.drawable.email));
			contactList.add(new ContactViewData(getString(R.string.recommend_text_title), getString(R.string.recommend_text_description), R.drawable.txt));
			contactList.add(new ContactViewData(getString(R.string.facebook_title), getString(R.string.recommend_facebook_description), R.drawable.facebook));
			contactList.add(new ContactViewData(getString(R.string.twitter_title), getString(R.string.recommend_twitter_description), R.drawable.twitter));
			contactList.add(new ContactViewData(getString(R.string.recommend_qr_title), getString(R.string.recommend_qr_description), R.drawable.qr));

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
		 * Recycled rows reuse the holder in their tag; new rows are inflated from
		 * contact_list_item and given a holder for the title, description and icon views.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			ContactViewHolder holder = null;

			if (convertView == null) {
				holder = new ContactViewHolder();
				vi = inflator.inflate(R.layout.contact_list_item, null);
				holder.title = (TextView) vi.findViewById(R.id.text1);
				holder.description = (TextView) vi.findViewById(R.id.description);
				holder.icon = (ImageView) vi.findViewById(R.id.icon);

				vi.setTag(holder);
			} else {
				holder = (ContactViewHolder) convertView.getTag();
			}

			ContactViewData data = contactList.get(position);

			holder.title.setText(data.title);
			holder.description.setText(data.description);
			// The icon is set on every bind, because a recycled row may still show another row's
			// icon.
			holder.icon.setImageResource(data.resIcon);

			return vi;
		}

	}

}
