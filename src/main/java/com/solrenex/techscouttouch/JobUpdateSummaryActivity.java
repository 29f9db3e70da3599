/*
 * Shows a summary of gear changes for one job. On resume it loads the job and the gear nodes named
 * by the "updates" extra from the application's database helper. For cloud history it also
 * overwrites each item's current and previous counts from that same string read as JSON. It then
 * inserts a category title node before each run of items that share a parent category title.
 * GearListAdapter draws each node with one of three row layouts and keeps a GearNodeViewHolder as
 * each row's tag. Tapping a title row opens AddGearActivity for the category of the item that
 * follows it.
 */
package com.solrenex.techscouttouch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrenex.techscouttouch.model.GearCategoryModel;
import com.solrenex.techscouttouch.model.GearItemModel;
import com.solrenex.techscouttouch.model.GearNode;
import com.solrenex.techscouttouch.model.JobInfoModel;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JobUpdateSummaryActivity extends AppCompatActivity   {
	private static final String TAG = JobUpdateSummaryActivity.class.getSimpleName();
	/**
	 * Set to -1 when the "jobpk" extra is absent; onResume loads the job only when this is above
	 * zero.
	 */
	private int mJobPk;
	private JobInfoModel mJobInfo;
	private ListView mListView;
	GearNodeViewHolder inFocusViewHolder;
	ViewSwipeDetector mSwipeDetector;
	private float mDensity;
	/**
	 * The raw "updates" extra: it is always passed to the database helper as the gear key list,
	 * and for cloud history it is also parsed as a JSON object keyed by each item's cloudKey.
	 */
	private String mUpdates;

	/**
	 * Shared by onResume, the adapter and the title click listener. Each onResume that has a job
	 * and updates replaces it, and it holds GearItemModel rows with GearCategoryModel title rows
	 * inserted between them.
	 */
	List<GearNode> gearList = new ArrayList<>();

	private boolean isItemsChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mJobPk = getIntent().getIntExtra("jobpk", -1);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mDensity = metrics.density;

		setContentView(R.layout.view_order);

		mListView = (ListView) findViewById(R.id.mainListView);

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

	}

	/**
	 * Picks a badge background and text from a count and the row layout, and leaves the view
	 * untouched for any other layout. On the sub layout, a non-accessory count of 1 to 9 gives a
	 * one-digit red badge, 10 to 99 two digits, 100 or more three digits, and 0 or less a green
	 * plus. The accessories layout uses the same ranges with blue badges, starting at 1.
	 */
	private void setImageDrawableAndText(TextView imageview, int count, int itemType, boolean isAccessory) {
		if (itemType == R.layout.gear_list_item_add_sub) {
			boolean isShowOnlyIfMoreThanOne = false;
			// An accessory's count is first lowered by one. A count of 1 becomes 0 with the flag
			// set and shows a check mark with no text, and a count of 4 shows "3".
			if (isAccessory) {
				if (count > 0) {
					isShowOnlyIfMoreThanOne = true;
					--count;
				}
			}
			if (count == 1 || (count == 0 && isShowOnlyIfMoreThanOne)) {
				if (isAccessory && count == 0) {
					imageview.setBackgroundResource(R.drawable.button_red1check);
					imageview.setText(null);
				}
				else {
					imageview.setBackgroundResource(R.drawable.button_red1digit);
					imageview.setText(""+ count);
				}
			}
			else {
				if (count > 1 && count < 10) {
					imageview.setBackgroundResource(R.drawable.button_red1digit);
					imageview.setText(""+ count);
				}
				else if (count > 9 && count < 100) {
					imageview.setBackgroundResource(R.drawable.button_red2digit);
					imageview.setText(""+ count);
				}
				else if (count > 99) {
					imageview.setBackgroundResource(R.drawable.button_red3digit);
					imageview.setText(""+ count);
				}
				else {
					imageview.setBackgroundResource(R.drawable.button_green1plus);
					imageview.setText(null);
				}
			}
		}
		else if (itemType == R.layout.gear_list_item_add_accessories) {
			if (count > 0 && count < 10) {
				imageview.setBackgroundResource(R.drawable.button_blue1digit);
				imageview.setText(""+ count);
			}
			else if (count > 9 && count < 100) {
				imageview.setBackgroundResource(R.drawable.button_blue2digit);
				imageview.setText(""+ count);
			}
			else if (count > 99) {
				imageview.setBackgroundResource(R.drawable.button_blue3digit);
				imageview.setText(""+ count);
			}
			else {
				imageview.setBackgroundResource(R.drawable.button_blue1plus);
				imageview.setText(null);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onResume reads its extras through getIntent, so the new intent must replace the old one
		// before the activity resumes.
		setIntent(intent);
		mJobPk = intent.getIntExtra("jobpk", -1);
		mUpdates = intent.getStringExtra("updates");
	}


	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();

		if (mJobPk > 0) {
			mJobInfo = ((TechScoutApplication) getApplication()).mDbHelper.getJobInfo(mJobPk);
			getSupportActionBar().setTitle("Job Update Summary");
			getSupportActionBar().setSubtitle(mJobInfo.title);
		}
		// Read again on every resume, so the value stored by onNewIntent is taken from the current
		// intent here.
		mUpdates = getIntent().getStringExtra("updates");
		boolean isCloudHistory = getIntent().getBooleanExtra("cloudHistory", false);
		// When either value is missing, gearList keeps its earlier content, which is empty on the
		// first pass, and the adapter shows that.
		if (mJobInfo != null && mUpdates != null) {
            if (isCloudHistory) {
                gearList = ((TechScoutApplication) getApplication()).mDbHelper.getGearNodeListForJobAndGearPkList(mJobPk, mUpdates);
                try {
                    // Each item's cloudKey must name an object holding "count" and "previous". A
                    // missing key throws JSONException, which ends the loop, and the remaining
                    // items keep their counts from the database.
                    JSONObject gearCounts = new JSONObject(mUpdates);
                    //Update item counts from JSON.
                    for (GearNode node : gearList) {
                        // Casts each node, so every node the helper returns must be a
                        // GearItemModel.
                        GearItemModel gear = (GearItemModel) node;
                        JSONObject gearObj = gearCounts.getJSONObject(gear.cloudKey);
                        gear.setItemCount(gearObj.getInt("count"));
						gear._prevCount = gearObj.getInt("previous");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                gearList = ((TechScoutApplication) getApplication()).mDbHelper.getGearNodeListForJobAndGearPkList(mJobPk, mUpdates);
            }
			// Inserts category headers. For items titled A, A, B the list becomes [A-header, A, A,
			// B-header, B]. The previous() call steps back over the item just read, add() puts the
			// header before it, and next() reads the item again so the loop moves on past it.
			// Items with a null title get no header and leave currentCategoryTitle as it was.
			ListIterator<GearNode> li = gearList.listIterator();
			String currentCategoryTitle = null;
			while (li.hasNext()) {
				// Inserted headers sit behind the cursor, so next() only returns the items loaded
				// from the database.
				GearItemModel gear = (GearItemModel) li.next();
				String categoryTitle = gear.parentCategoryTitle;
				if (categoryTitle != null && !categoryTitle.equals(currentCategoryTitle) ) {
					GearCategoryModel cm = new GearCategoryModel();
					cm.title = categoryTitle;
					cm.parentCloudKey = gear.getParentKey();
					li.previous();		// go backwards (insert the title before the current item)
					li.add(cm);
					li.next();
					currentCategoryTitle = categoryTitle;
				}
			}

        }
		// A new adapter is set on every resume, so the list shows whatever gearList now holds.
		mListView.setAdapter(new GearListAdapter(JobUpdateSummaryActivity.this));

	}


	@Override
	public void onBackPressed() {
		// When this activity is the root of its task, the job's info screen is started in its
		// place and this activity is finished.
		if (isTaskRoot()) {
			if (mJobInfo != null) {
				Intent intent = new Intent(JobUpdateSummaryActivity.this, JobInfoActivity.class);
				intent.putExtra("jobinfopk", mJobInfo.pk);
				startActivity(intent);
				finish();
			}
		}
		super.onBackPressed();

	}


	/**
	 * Attached to each title row's container, whose tag is the row holder. It raises the holder's
	 * stored position by one, unless the title is the last row, so the item after the header is
	 * read. That item's parent key is used to look up its category, and the category's cloud key
	 * is sent as "pk".
	 */
	private final View.OnClickListener categoryTitleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			GearNodeViewHolder holder = (GearNodeViewHolder) v.getTag();
			if (holder.position < gearList.size() -1 ) {
				++holder.position;
			}
			GearNode gear = gearList.get(holder.position);

			Intent intent = new Intent(JobUpdateSummaryActivity.this, AddGearActivity.class);
			intent.putExtra("jobpk", mJobInfo.pk );
			GearCategoryModel categoryModel = ((TechScoutApplication) getApplication()).mDbHelper.getGearCategoryByCloudKey(gear.getParentKey());

			intent.putExtra("pk", categoryModel.getCloudKey());
			startActivity(intent);
		}
	};


	public class GearListAdapter extends BaseAdapter {

		int checkbox;
		private Context mContext;
		private LayoutInflater inflator;

		public GearListAdapter(Context context) {

			mContext = context;
			inflator = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			// Reads gearList directly, so the count follows whatever list onResume last built.
			return gearList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the node.
			return position;
		}


		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			boolean isItemTypeChanged = false;
			// A new holder is made on each call. When a recycled row is given, the holder is
			// filled from that row's tag through setTo, and the row's stored layout is compared
			// with the one this node needs.
			GearNodeViewHolder holder = new GearNodeViewHolder();
			GearNode gearNode = gearList.get(position);
			// Gear groups use the accessories layout, category nodes the title layout, and every
			// other node the sub layout. The layout id also serves as the row type compared on
			// reuse.
			int itemType =  gearNode.isGearGroup() ? R.layout.gear_list_item_add_accessories : (gearNode instanceof GearCategoryModel ? R.layout.gear_list_item_category_title : R.layout.gear_list_item_add_sub); // the second is for titles

			if (convertView != null) {
				holder.setTo((GearNodeViewHolder) convertView.getTag());
				isItemTypeChanged = (holder.gearListItemType != itemType);
			}
			// A new row is inflated when none is given or the recycled one has the wrong layout,
			// and the new holder becomes its tag.
			if (convertView == null || isItemTypeChanged ) {
				holder.gearListItemType = itemType;
				convertView = inflator.inflate(itemType, null);
				holder.title = (TextView) convertView.findViewById(R.id.text1);
				holder.subtitle = (TextView) convertView.findViewById(R.id.description);
				if (itemType == R.layout.gear_list_item_add_sub) {
					holder.leftButton = (TextView) convertView.findViewById(R.id.plusGear);
					holder.rightButton = (TextView) convertView.findViewById(R.id.subtractGear);
					// Starts hidden. Binding below shows it only when the count went down.
					holder.rightButton.setVisibility(View.GONE);
					holder.container = convertView;
				} else if (itemType == R.layout.gear_list_item_add_accessories) {
					holder.leftButton = (TextView) convertView.findViewById(R.id.plusGear);
					holder.rightButton = null;
				} else {
					holder.leftButton = null;
					holder.rightButton = null;
					holder.container = convertView.findViewById(R.id.container);
				}

				convertView.setTag(holder);
			}


			// Accessory titles are shown in italics through an em tag, and other titles in bold.
			if (gearNode.isAccessory()) {
				holder.title.setTypeface(null, Typeface.NORMAL);
				holder.title.setText(Html.fromHtml("<em>"+ gearNode.getTitle() +"</em>"));
				holder.isAccessory = true;

			} else {
				holder.title.setTypeface(null, Typeface.BOLD);
				holder.title.setText(gearNode.getTitle());
				holder.isAccessory = false;
			}

			// Some layouts have no description view, so the subtitle is only set when one was
			// found.
			if (holder.subtitle != null) {
				if (gearNode.getSubTitle() != null && gearNode.getSubTitle().trim().length() > 0) {
					holder.subtitle.setText(gearNode.getSubTitle());
					holder.subtitle.setVisibility(View.VISIBLE);
				} else {
					holder.subtitle.setVisibility(View.GONE);
				}
			}

			if (itemType == R.layout.gear_list_item_add_sub) {
				holder.position = position;
				holder.leftButton.setTag(holder);
				holder.rightButton.setTag(holder);
				// A drop is shown as a negative number on the right button. A current count of 3
				// with a previous count of 5 shows "-2" on a blue badge.
				if (gearNode.getItemCount() < gearNode.getPrevCount()) {
					holder.rightButton.setVisibility(View.VISIBLE);
					holder.rightButton.setText(String.format("%d", gearNode.getItemCount() - gearNode.getPrevCount()));
					holder.rightButton.setBackgroundResource(R.drawable.button_blue1digit);
				} else {
					holder.rightButton.setVisibility(View.GONE);
					holder.rightButton.setText(null);
					holder.rightButton.setBackgroundResource(R.drawable.button_red1dash);
				}
				setImageDrawableAndText(holder.leftButton, gearNode.getItemCount(), itemType, holder.isAccessory);
			} else if (itemType == R.layout.gear_list_item_add_accessories) {
				holder.leftButton.setTag(holder);
				setImageDrawableAndText(holder.leftButton, gearNode.getItemCount(), itemType, holder.isAccessory);
			} else if (itemType == R.layout.gear_list_item_category_title) {
				// Stored so the title click listener can find the item that follows this header.
				holder.position = position;
				holder.title.setTag(holder);
				holder.container.setTag(holder);
				View imageView = holder.container.findViewById(R.id.imageView1);
				if (imageView != null) {
					imageView.setVisibility(View.INVISIBLE);
				}
				holder.container.setOnClickListener(JobUpdateSummaryActivity.this.categoryTitleClickListener);
			}
			return convertView;
		}
	}
}
