/*
 * Shows a fixed menu of nine rows inside an activity that extends AdActivity, passing a banner URL
 * and a link URL to its constructor. StuffListAdapter builds the row titles from string resources.
 * The click listener maps each row position to an action: opening an app screen, loading a URL
 * string resource in WebViewActivity, opening a URL with ACTION_VIEW, or writing an email through
 * a chooser. The row order in the adapter and the position branches must stay in step.
 */
package com.solrenex.techscouttouch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SolreNexStuffActivity extends AdActivity {
	private static final String bannerURL = "http://ads.vendor.example/gearlist-banner";
	private static final String linkURL = "http://ads.vendor.example/gearlist";
	ListView mListView;
	
	public SolreNexStuffActivity() {
		super(bannerURL, linkURL);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.solrenex_stuff);
		super.onCreate(savedInstanceState);
		
		mListView = (ListView) findViewById(R.id.mainListView);
		mListView.setAdapter(new StuffListAdapter(this));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Positions must match the order rows are added in StuffListAdapter. Reorder
				// both together.
				if (position == 0) {
					Intent intent = new Intent(SolreNexStuffActivity.this, ContactActivity.class);
					SolreNexStuffActivity.this.startActivity(intent);
				} else if (position == 1) {
					Intent intent = new Intent(SolreNexStuffActivity.this, WebViewActivity.class);
					intent.setData(Uri.parse(getString(R.string.stuff_news_url_solrenex)));
					SolreNexStuffActivity.this.startActivity(intent);
				} else if (position == 2) {
					// No target class is named, so the system picks an app to open the store URL,
					// while the other URL rows stay inside WebViewActivity.
					Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(getString(R.string.stuff_store_url_solrenex)));
						SolreNexStuffActivity.this.startActivity(intent);
				} else if (position == 3) {
					Intent intent = new Intent(SolreNexStuffActivity.this, WebViewActivity.class);
					intent.setData(Uri.parse(getString(R.string.stuff_support_url_solrenex)));
					SolreNexStuffActivity.this.startActivity(intent);
				} else if (position == 4) {
					Intent intent = new Intent(SolreNexStuffActivity.this, WebViewActivity.class);
					intent.setData(Uri.parse(getString(R.string.stuff_youtube_url_solrenex)));
					SolreNexStuffActivity.this.startActivity(intent);

				} else if (position == 5) {
					Intent intent = new Intent(SolreNexStuffActivity.this, AboutTheAppActivity.class);
					SolreNexStuffActivity.this.startActivity(intent);
				} else if (position == 6) {
					Intent intent = new Intent(SolreNexStuffActivity.this, WebViewActivity.class);
					intent.setData(Uri.parse(getString(R.string.stuff_catalog_url_solrenex)));
					SolreNexStuffActivity.this.startActivity(intent);
				} else if (position == 7) {
				    // A plain-text send intent with a fixed recipient and a subject and body from
				    // string resources. The chooser lets the user pick which app sends it.
				    Intent emailIntent = new Intent(Intent.ACTION_SEND);
				    emailIntent.setType("text/plain");
				    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "engineering@vendor.example" });
				    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.stuff_ask_subject_solrenex));
				    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.stuff_ask_message_solrenex));
				    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				} else if (position == 8) {
					Intent intent = new Intent(SolreNexStuffActivity.this, RecommendActivity.class);
					SolreNexStuffActivity.this.startActivity(intent);
				} 


			}
		});
	}
	
	public class StuffListAdapter extends BaseAdapter {
		
		int checkbox;
		private Context mContext;
		private LayoutInflater inflator;
		private List<ContactViewData> contactList;
		
		public StuffListAdapter(Context context) {
			
			mContext = context;
			// The order here sets the row positions: 0 contact, 1 news, 2 store, 3 support, 4
			// video, 5 about, 6 catalog, 7 ask, and 8 recommend. These match the branches in
			// onItemClick.
			contactList = new ArrayList<ContactViewData>();
			contactList.add(new ContactViewData(getString(R.string.stuff_contact_solrenex), getString(R.string.recommend_email_description), R.drawable.email));
			contactList.add(new ContactViewData(getString(R.string.stuff_news_solrenex), getString(R.string.recommend_text_description), R.drawable.txt));
			contactList.add(new ContactViewData(getString(R.string.stuff_store_solrenex), getString(R.string.recommend_facebook_description), R.drawable.facebook));
			contactList.add(new ContactViewData(getString(R.string.stuff_support_solrenex), getString(R.string.recommend_twitter_description), R.drawable.twitter));
			contactList.add(new ContactViewData(getString(R.string.stuff_youtube_solrenex), getString(R.string.recommend_qr_description), R.drawable.qr));
			contactList.add(new ContactViewData(getString(R.string.stuff_about_solrenex), getString(R.string.recommend_qr_description), R.drawable.qr));
			contactList.add(new ContactViewData(getString(R.string.stuff_catalog_solrenex), getString(R.string.recommend_qr_description), R.drawable.qr));
			contactList.add(new ContactViewData(getString(R.string.stuff_ask_solrenex), getString(R.string.recommend_qr_description), R.drawable.qr));
			contactList.add(new ContactViewData(getString(R.string.stuff_recommend_solrenex), getString(R.string.recommend_qr_description), R.drawable.qr));
			
			inflator = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return contactList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row data.
			return position;
		}


		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A row is inflated and its holder made only when no recycled view is given. The
			// holder is kept as the tag for later binds.
			if (convertView == null) {
				ContactViewHolder holder = new ContactViewHolder();
				convertView = inflator.inflate(R.layout.stuff_list_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.text1);
				convertView.setTag(holder);
				
			}
			// Bind the title every time, recycled rows would otherwise show another item's title
			ContactViewHolder holder = (ContactViewHolder) convertView.getTag();
			ContactViewData data = contactList.get(position);
			holder.title.setText(data.title);
			return convertView;
		}

		class ContactViewData {
			public String title;
			public ContactViewData(String title, String subtitle, int icon) {
				this.title = title;
			}
		}
		
		/**
		 * Caches the title view so a recycled row can be bound again without looking it up.
		 */
		class ContactViewHolder {
			public TextView title;
		}
	}
}
