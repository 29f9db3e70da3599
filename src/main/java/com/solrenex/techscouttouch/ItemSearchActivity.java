/*
 * Searches the local gear database as the user types and lists the matches, with a category header
 * row placed in front of each run of items from one category; tapping an item opens
 * ItemDetailSettingsActivity for it. onCreate picks a layout by SDK level, a SearchView from API
 * 11 up, otherwise an EditText and search button that imitate one, and both routes call
 * refreshList with the current text. refreshList replaces the shared mGearList and inserts
 * GearCategoryModel headers, then notifies ItemSearchListAdapter, which reads mGearList directly
 * and inflates one row layout for headers and another for items.
 */
package com.solrenex.techscouttouch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.solrenex.techscouttouch.model.GearCategoryModel;
import com.solrenex.techscouttouch.model.GearItemModel;
import com.solrenex.techscouttouch.model.GearNode;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class ItemSearchActivity extends Activity {

    /**
     * refreshList replaces this list with a new one rather than filling it, which works because
     * the adapter reads the field on every call instead of keeping its own reference.
     */
    private List<GearNode> mGearList = new ArrayList<GearNode>();

    //Honeycomb and up use SearchView while anything below that uses an EditText that manually
    //acts like a search view
    private EditText mSearchText;
    private SearchView mSearchView;
    private ListView mListView;
    private ItemSearchListAdapter mListAdapter;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Allows us to use the SearchView if we are on Honeycomb or later.
        if (Build.VERSION.SDK_INT > 10) {
            setContentView(R.layout.search_items_honeycomb);
            mSearchView = (SearchView) findViewById(R.id.searchItemView);
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting only hides the keyboard and moves focus to the list, since the
                    // list already follows every text change; returning true stops SearchView's
                    // default submit handling.
                    InputMethodManager imm =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                    mListView.requestFocus();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    //If we are editing the text, update the list
                    refreshList(newText);
                    return true;
                }
            });
        }
        //Otherwise, we must set up a search edit here
        else {
            setContentView(R.layout.search_items);
            mSearchText = (EditText) findViewById(R.id.searchItemText);
            mSearchText.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    //Do nothing.
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    //Do nothing.
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    //If we are editing the text, update the list
                    refreshList(s);
                }
            });
            mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the IME search key is consumed; other actions return false so the
                    // editor handles them as usual. The text was already searched by
                    // onTextChanged, so this reruns the same query.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        refreshList(v.getText());
                        return true;
                    }
                    return false;
                }
            });

            ImageView searchImage = (ImageView) findViewById(R.id.searchButton);
            searchImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
                    mListView.requestFocus();
                }

            });
        }

        mListView = (ListView) findViewById(R.id.mainListView);
        mListAdapter = new ItemSearchListAdapter(this);
        mListView.setAdapter(mListAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Let the user edit the selected gear item
                GearNode data = mGearList.get(position);
                // Rows whose primary key is zero or less open nothing; refreshList gives its
                // header rows a pk of -1.
                if (data.getPrimaryKey() > 0) {
                    Intent intent = new Intent(ItemSearchActivity.this, ItemDetailSettingsActivity.class);
                    intent.putExtra("pk", data.getPrimaryKey());
                    startActivity(intent);
                }
            }
        });
    }

    private void refreshList(CharSequence s) {
        //Remove the contents of the list if there is nothing in the text box
        if (s.length() == 0) {
            mGearList.clear();
        }
        //When we have user input, do the following:
        if (s.length() > 0) {
            TechScoutApplication application = (TechScoutApplication) getApplication();
            // The cast in the loop below requires every search result to be a GearItemModel.
            mGearList = application.mDbHelper.searchGearForString(s.toString());

            //Inserts category nodes into the gear list
            ListIterator<GearNode> iterator = mGearList.listIterator();
            String previousCategory = null;
            while (iterator.hasNext()) {
                GearItemModel gearItem = (GearItemModel) iterator.next();
                String category = gearItem.parentCategoryTitle;
                // A header is added whenever the category differs from the last one seen, so the
                // results must come grouped by category. For example, A, A, B gives header A, A,
                // A, header B, B. Items with a null category get no header and do not reset
                // previousCategory.
                if (category != null && !category.equals(previousCategory)) {
                    GearCategoryModel categoryNode = new GearCategoryModel();
                    categoryNode.pk = -1;
                    categoryNode.title = category;
                    categoryNode.parentCloudKey = gearItem.getParentKey();
                    // previous() steps back in front of the item just read so add() inserts the
                    // header before it; next() then reads the same item again, leaving the cursor
                    // after it so the new header is never visited. For example, after reading the
                    // first A item the list becomes header A, A, and the loop continues with the
                    // second item.
                    iterator.previous();
                    iterator.add(categoryNode);
                    previousCategory = category;
                    iterator.next();
                }
            }
        }
        mListAdapter.notifyDataSetChanged();
    }

    public class ItemSearchListAdapter extends BaseAdapter {

        int checkbox;
        private Context mContext;
        private LayoutInflater inflator;

        public ItemSearchListAdapter(Context c) {
            mContext = c;
            inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return mGearList.size();
        }

        /**
         * Returns the position rather than the node; the click listener and getView look nodes up
         * in mGearList themselves.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            GearNode data = mGearList.get(position);

            // The layout resource id doubles as the row type and is stored in the holder to
            // recognise recycled views.
            int gearListItemType =
                    (data instanceof GearCategoryModel) ? R.layout.gear_list_item_category_title :
                            R.layout.gear_list_item;

            // A recycled view can come from the other layout, because the adapter declares no
            // separate view types, so when the holder's type differs a fresh view is inflated
            // instead of reused.
            boolean recreateConvertView =
                    (convertView != null) && ((GearNodeViewHolder) convertView.getTag()).gearListItemType !=
                            gearListItemType;

            GearNodeViewHolder holder;
            if (convertView != null && !recreateConvertView) {
                holder = (GearNodeViewHolder) convertView.getTag();
            } else {
                holder = new GearNodeViewHolder();

                convertView = inflator.inflate(gearListItemType, null);

                holder.title = (TextView) convertView.findViewById(R.id.text1);
                holder.subtitle = (TextView) convertView.findViewById(R.id.description);
                holder.gearListItemType = gearListItemType;

                convertView.setTag(holder);
            }

            holder.title.setText(data.getTitle());
            // Only item rows fill the subtitle; header rows set just the title.
            if (holder.gearListItemType == R.layout.gear_list_item) {
                holder.subtitle.setText(data.getSubTitle());

                // The subtitle is hidden when null or empty and explicitly shown otherwise,
                // because a recycled row may still be hidden from an earlier item.
                if (data.getSubTitle() == null || data.getSubTitle()
                        .length() == 0) {
                    holder.subtitle.setVisibility(View.GONE);
                } else {
                    holder.subtitle.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }

        class GearNodeViewHolder {

            TextView title, subtitle;
            /**
             * Layout id the row was inflated from, compared against the needed layout in getView.
             */
            Integer gearListItemType;
        }
    }
}
