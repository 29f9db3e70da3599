/*
 * Shows a fixed list of six contact options and starts a different intent for each row that is
 * tapped. ContactListAdapter builds the rows in onCreate, and the click listener maps each
 * position to its action. Row order and the position checks in the listener must stay in step, or
 * a tap runs the wrong action. Row 0 opens the dialer, row 1 opens an email chooser, and rows 2 to
 * 5 open WebViewActivity with a URL from a string resource.
 */
package com.solrenex.techscouttouch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

public class ContactActivity extends Activity {

    ListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or the lookup below returns null.
        setContentView(R.layout.contact);

        mListView = findViewById(R.id.mainListView);
        mListView.setAdapter(new ContactListAdapter(this));

        // Positions 0 to 5 match the order of rows added in the ContactListAdapter constructor. A
        // position outside that range matches no branch and does nothing.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call, so no call permission is needed.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + getString(R.string.call_phone_number)));
                    startActivity(callIntent);
                }
                else if (position == 1) {
                    // ACTION_SEND with a text/plain type fills in the recipient array and the
                    // subject. The chooser lets the user pick a mail app each time.
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"engineering@vendor.example"});
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_msg_subject));
                    startActivity(Intent.createChooser(emailIntent, "Send mail"));
                }

                else if (position == 2) {

                    // Positions 2 to 5 differ only in the string resource. Each passes its URL as
                    // the intent's data URI, which WebViewActivity receives.
                    Intent intent = new Intent(ContactActivity.this, WebViewActivity.class);
                    intent.setData(Uri.parse(getString(R.string.map_url)));
                    startActivity(intent);

                }
                else if (position == 3) {

                    Intent intent = new Intent(ContactActivity.this, WebViewActivity.class);
                    intent.setData(Uri.parse(getString(R.string.web_url)));
                    startActivity(intent);
                }
                else if (position == 4) {
                    Intent intent = new Intent(ContactActivity.this, WebViewActivity.class);
                    intent.setData(Uri.parse(getString(R.string.facebook_url)));
                    startActivity(intent);
                }
                else if (position == 5) {
                    Intent intent = new Intent(ContactActivity.this, WebViewActivity.class);
                    intent.setData(Uri.parse(getString(R.string.recommend_twitter_url)));
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * The adapter is a non-static inner class, so getString in its constructor resolves against
     * the enclosing activity. Its list is built once and never changes, so getCount is always six.
     */
    public class ContactListAdapter extends BaseAdapter {

        private LayoutInflater inflator;
        private Context mContext;
        int checkbox;

        private List<ContactViewData> contactList;

        public ContactListAdapter(Context context) {
            mContext = context;

            contactList = new ArrayList<>();

            // The order of these adds sets each row's position: call 0, email 1, map 2, web 3,
            // facebook 4, twitter 5. The click listener depends on this order.
            contactList.add(new ContactViewData(getString(R.string.call_title), getString(R.string.call_description), R.drawable.phone));
            contactList.add(new ContactViewData(getString(R.string.email_title), getString(R.string.email_description), R.drawable.email));
            contactList.add(new ContactViewData(getString(R.string.map_title), getString(R.string.map_description), R.drawable.maps));
            contactList.add(new ContactViewData(getString(R.string.web_title), getString(R.string.web_description), R.drawable.web));
            contactList.add(new ContactViewData(getString(R.string.facebook_title), getString(R.string.facebook_description), R.drawable.facebook));
            contactList.add(new ContactViewData(getString(R.string.twitter_title), getString(R.string.twitter_description), R.drawable.twitter));

            inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return contactList.size();
        }

        /**
         * Returns the position itself rather than the row data, so callers of getItem receive an
         * Integer.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {

                ContactViewHolder holder = new ContactViewHolder();

                // The row is inflated without a parent, so its root layout attributes are not
                // resolved against the list.
                convertView = inflator.inflate(R.layout.contact_list_item, null);
                holder.title = convertView.findViewById(R.id.text1);
                holder.description = convertView.findViewById(R.id.description);
                holder.icon = convertView.findViewById(R.id.icon);

                // The holder is stored in the tag so that recycled rows reuse the looked-up views
                // instead of calling findViewById again.
                convertView.setTag(holder);
            }

            // Bind the row on every call so recycled views show the right item.
            ContactViewHolder holder = (ContactViewHolder) convertView.getTag();
            ContactViewData data = contactList.get(position);
            holder.title.setText(data.title);
            holder.description.setText(data.description);
            holder.icon.setImageResource(data.drawableResourceId);

            return convertView;
        }


        /**
         * Holds one row's text and icon resource. The strings are resolved once, when the adapter
         * is built.
         */
        class ContactViewData {
            public String title;
            public String description;
            public int  drawableResourceId;

            public ContactViewData(String title, String description, int resourceId) {
                this.title = title;
                this.description = description;
                this.drawableResourceId = resourceId;
            }
        }

        class ContactViewHolder {
            public TextView title;
            public TextView description;
            public ImageView icon;
        }

    }


}
