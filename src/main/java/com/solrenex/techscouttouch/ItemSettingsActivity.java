/*
 * Shows one level of the gear tree as a list that can be browsed, reordered by drag and drop, and
 * trimmed by deleting items. Each onResume reloads gearList from the database helper and builds a
 * fresh adapter over it. The list is either the children of the category whose cloud key came in
 * the intent, or the top level plus a synthetic search entry. Tapping a category opens another
 * instance of this activity one level down; the edit panel and the delete and sort modes are wired
 * only when a positive pk extra is present. A drop reorders gearList in memory and onPause writes
 * the new order back, while a delete goes to the local database or to CloudUtilities, whose
 * completion callback closes the progress dialog.
 */
package com.solrenex.techscouttouch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.solrenex.techscouttouch.model.GearCategoryModel;
import com.solrenex.techscouttouch.model.GearItemModel;
import com.solrenex.techscouttouch.model.GearNode;
import com.terlici.dragndroplist.DragNDropAdapter;
import com.terlici.dragndroplist.DragNDropListView;

import java.util.List;
import java.util.ListIterator;

/**
 * Activity for managing Gear items.  Both the top level and the second level and so on are handled here.
 *
 */
public class ItemSettingsActivity extends Activity implements OnCompleteDelegate {
	
	/**
	 * Duration in milliseconds of both the panel expand and the panel collapse animation.
	 */
	protected static final long ANIMATION_MILLIS=250l;
	/**
	 * Screen density, read in onCreate so it is set before onResume builds the adapter, which uses
	 * it to turn dp sizes into pixels.
	 */
	private Float mDensity;
	private DragNDropListView mListView;
	private MyGearSettingsListAdapter mAdapter;
	private List<GearNode> gearList;
	/**
	 * Delete mode and sort mode exclude each other: each toggle clears the other flag, and the
	 * Done button clears both.
	 */
	private boolean mIsDeleteModeEnabled=false;
	private boolean mIsSortModeEnabled=false;
	/**
	 * Set by a completed drop; onPause persists the list order only while this is true.
	 */
	private boolean mHasDataOrderChanged=false;
	private String parentCloudKey;
	private Button mEditButton;

	/**
	 * Created only for a cloud delete and dismissed in onCompleted.
	 */
	private ProgressDialog mCloudDialog;
	
    @Override
    @SuppressLint("WrongViewCast")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A positive pk marks a sub page reached from a category row. Without the extra the value
        // is -1 and the plain layout without edit controls is used.
        int parentpk = getIntent().getIntExtra("pk", -1);
        if (parentpk > 0){
        	setContentView(R.layout.item_settings_sub_page);
        }else{
	        setContentView(R.layout.item_settings);
        }

        mListView = (DragNDropListView) findViewById(R.id.mainListView);
        mListView.setOnItemClickListener(listItemClickListener);
        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mDensity = metrics.density;
        
        if (parentpk > 0){
        	mEditButton =(Button) findViewById(R.id.edit_gear_button);
        	mEditButton.setOnClickListener(editOnClickListener);
        	
        	// Toggles delete mode and redraws the visible rows so getView swaps in the delete
        	// buttons.
        	findViewById(R.id.delete_item).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					mIsDeleteModeEnabled = !mIsDeleteModeEnabled;
					mIsSortModeEnabled=false;
					
					mListView.invalidateViews();
				}
			});
        	
        	findViewById(R.id.add_item).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (parentpk > -1){
						Intent intent = new Intent(ItemSettingsActivity.this, ItemDetailSettingsActivity.class);
						
						// if I have children, set next node
						if (!gearList.isEmpty()){
							// The last row is the node a new item would follow, so its cloud key
							// and sort order are passed on. An empty list sends only the parent
							// key.
							GearNode next=gearList.get(gearList.size()-1);
							intent.putExtra("cloudKey", next.getCloudKey());
							intent.putExtra("sort", next.getSortOrder());							
						} 
						
						intent.putExtra("parentpk", parentCloudKey);
						startActivity(intent);
					}
				}
			});
        	
        	// Sort mode also switches dragging on or off in the list view, so rows can be dragged
        	// only while it is active.
        	findViewById(R.id.sort_items).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					mIsSortModeEnabled = !mIsSortModeEnabled;
					mIsDeleteModeEnabled = false;
					mListView.setDraggingEnabled(mIsSortModeEnabled);
					mListView.invalidateViews();
				}
			});
        }
    }
    
	@Override
	protected void onResume() {
		super.onResume();

		Intent i = getIntent();
		// A null parentCloudKey means the top level is shown.
		parentCloudKey = i.getStringExtra("parentCloudKey");
		if (parentCloudKey != null){
	        gearList = ((TechScoutApplication) getApplication()).mDbHelper.getGearListForParentKey(parentCloudKey);
	        // The headers are touched only when the category has children. A category found by the
	        // key fills both headers; otherwise the category header is hidden.
	        if (gearList.size() > 0){
	        	GearCategoryModel category = ((TechScoutApplication) getApplication()).mDbHelper.getGearCategoryByCloudKey(parentCloudKey);
	        	if (category != null){
					TextView header = (TextView) findViewById(R.id.category_header);
					header.setText(category.getSubTitle());
					header.setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.small_header)).setText(category.getTitle());
	        	}else{
	        		findViewById(R.id.category_header).setVisibility(View.GONE);
	        	}
	        }
		}else {
	        gearList = ((TechScoutApplication) getApplication()).mDbHelper.getTopLevelGearNodeList();
	        
	        // Synthetic last row with pk -1, which listItemClickListener turns into the search
	        // screen.
	        GearCategoryModel searchAll=new GearCategoryModel();
	        searchAll.pk=-1;
	        searchAll.title="Search All Items";
	        gearList.add(searchAll);
		}
		
        // A new adapter is made on every resume because gearList has just been replaced.
        // R.id.drag_handle names the child view that starts a drag.
        mAdapter = new MyGearSettingsListAdapter(this, R.id.drag_handle);
        mListView.setDragNDropAdapter(mAdapter);
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		
		// Sort orders are rewritten from 1 in list order, so three nodes get 1, 2 and 3 whatever
		// their old values, and the whole list is saved in one call.
		if (mHasDataOrderChanged){
			int i=0;
			for (GearNode node : gearList) {
				node.setSortOrder(++i);
			}
			((TechScoutApplication) getApplication()).mDbHelper.updateGearList(gearList);
		}
	}

	/**
	 * Adapter over the activity's gearList. Rows are drawn according to the current mode flags,
	 * and a drop rearranges gearList itself.
	 */
	public class MyGearSettingsListAdapter extends BaseAdapter implements DragNDropAdapter {

		private Context mContext;
		private LayoutInflater inflator;
		int checkbox;
		int mDragHandler;
		final LayoutParams rightArrowLayoutParams;

		public MyGearSettingsListAdapter(Context context, int dragHandler) {
			mContext = context;
			mDragHandler = dragHandler;
			inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
	        rightArrowLayoutParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        rightArrowLayoutParams.gravity=Gravity.RIGHT | Gravity.CENTER_VERTICAL;
	        // 10 dp right margin rounded to pixels, for example 15 px at density 1.5 (15.5
	        // truncated).
	        rightArrowLayoutParams.setMargins(0, 0, (int)(10 * mDensity + 0.5f), 0);
		}

		@Override
		public long getItemId(int position) {
			// Both the id and the item are just the row position; everywhere else, nodes are
			// looked up in gearList by index.
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return gearList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final GearNode node = gearList.get(position);

			ItemNodeViewHolder holder = null;
			View rowView = convertView;
			// Rows are recycled: a new row is inflated only when there is none to reuse, and its
			// child views are cached in the holder stored as its tag.
			if (convertView == null) {
				holder = new ItemNodeViewHolder();
				rowView = inflator.inflate(R.layout.edit_gear_list_item, null);
				holder.title = (TextView) rowView.findViewById(R.id.text1);
				holder.subtitle = (TextView) rowView.findViewById(R.id.description);
				holder.rightButton = (ImageView) rowView.findViewById(R.id.right_arrow);
				holder.dragHandle = (ImageView) rowView.findViewById(R.id.drag_handle);
				rowView.setTag(holder);
			} else {
				holder = (ItemNodeViewHolder) convertView.getTag();
			}
			
			// Refreshed on every bind because a recycled row may now show a different node;
			// deleteOnClickListener reads it back.
			holder.position=Integer.valueOf(position);

			if (node.isAccessory()){
				// italisize
				holder.title.setTypeface(null, Typeface.NORMAL);

				// The italics come from the em markup rendered by Html.fromHtml rather than from
				// the typeface, which is set to normal.
				holder.title.setText(Html.fromHtml("<em>" + node.getTitle() + "</em>"));		
			}else{
				holder.title.setText(node.getTitle());
			}
			
			holder.subtitle.setText(node.getSubTitle());
			
			// A null or empty subtitle is hidden so it takes no space in the row.
			if (node.getSubTitle() == null || node.getSubTitle().length() == 0){
				holder.subtitle.setVisibility(View.GONE);
			}else{
				holder.subtitle.setVisibility(View.VISIBLE);
			}
			
			
			// Four states. Item rows in normal mode get a large blue arrow that cannot be clicked.
			// Item rows in delete mode get the delete button. Every row in sort mode gets only the
			// drag handle. Categories outside sort mode fall to the last branch with the small
			// arrow.
			if ( ! mIsDeleteModeEnabled && ! mIsSortModeEnabled && ! (node instanceof GearCategoryModel)){
				// orphan items
				
				int iconSize = (int) (50 * mDensity + 0.5f);
				holder.rightButton.setVisibility(View.VISIBLE);
				holder.rightButton.setImageResource(R.drawable.button_blue1arrow);
				holder.rightButton.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
				// The listener and clickability are cleared because a recycled row may still carry
				// the delete listener from delete mode.
				holder.rightButton.setOnClickListener(null);
				holder.rightButton.setClickable(false);
				holder.dragHandle.setVisibility(View.GONE);
			}else if (mIsDeleteModeEnabled && ! (node instanceof GearCategoryModel)){
				int iconSize = (int) (50 * mDensity + 0.5f);
				holder.rightButton.setVisibility(View.VISIBLE);
				holder.rightButton.setImageResource(R.drawable.button_red1dash);
				holder.rightButton.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
				holder.rightButton.setOnClickListener(deleteOnClickListener);
				holder.dragHandle.setVisibility(View.GONE);
				// The holder is the tag so the delete listener can find the row's current
				// position.
				holder.rightButton.setTag(holder);
			}else if (mIsSortModeEnabled){
				holder.rightButton.setVisibility(View.GONE);
				holder.dragHandle.setVisibility(View.VISIBLE);
				holder.rightButton.setTag(holder);
			}else{
				holder.rightButton.setVisibility(View.VISIBLE);
				holder.rightButton.setImageResource(R.drawable.arrow_for_white_bg);
				holder.rightButton.setLayoutParams(rightArrowLayoutParams);
				holder.rightButton.setOnClickListener(null);
				holder.rightButton.setClickable(false);
				holder.dragHandle.setVisibility(View.GONE);
			}
			

			return rowView;
		}

		@Override
		public void onItemDrag(DragNDropListView parent, View view, int position, long id) {
		}


		@Override
		public void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id) {
			
			// Dropping in place, or a list too short to reorder, leaves both the data and the
			// changed flag untouched.
			if (startPosition == endPosition || gearList == null || gearList.size() < 2){
				// nothing to do so return
				return;
			}
			
			// remove the selected item from list
			GearNode pickedUp = gearList.remove(startPosition);
			
			// from the drop position on, put the picked up node first and shift every following node down by one
			GearNode holder = null;
			// Example: [A,B,C,D] dragged from 3 to 1 leaves [A,B,C] after removal. Index 1 gets D
			// and B is held, index 2 gets B and C is held, and C is appended, giving [A,D,B,C].
			ListIterator<GearNode> iterator = gearList.listIterator();
			boolean holderIsSet=false;
			while (iterator.hasNext()){
				if (iterator.nextIndex() < endPosition){
					iterator.next();
				}else{
					GearNode current = iterator.next();	
					
					if (!holderIsSet){
						iterator.set(pickedUp);
						holderIsSet = true;
					}
					
					if (holder != null){
						iterator.set(holder);
					}
					
					holder = current;
				}
			}
			// A drop at the end visits no index from endPosition on, so holder stays null and the
			// picked node is appended; otherwise the last displaced node is.
			if (holder != null) {
				iterator.add(holder);
			} else {
				iterator.add(pickedUp);
			}
			
			// Marks the order for saving in onPause and redraws the rows from the rearranged list.
			mHasDataOrderChanged = true;
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public int getDragHandler() {
			return mDragHandler;
		}
	}
	
	class ItemNodeViewHolder {
		TextView title;
		TextView subtitle;
		ImageView rightButton;
		Integer position;
		ImageView dragHandle;
	}
	
	final OnItemClickListener listItemClickListener = new OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			final GearNode node = gearList.get(position);
			// The synthetic search row has pk -1, and any pk below 1 opens the item search screen
			// instead of a detail page.
			if (node.getPrimaryKey() < 1){
				Intent intent = new Intent(ItemSettingsActivity.this, ItemSearchActivity.class);
				startActivity(intent);
				return;
			}
			
			
			if ( ! (node instanceof GearCategoryModel)){
				// orphan item.  open its details
				Intent intent = new Intent(ItemSettingsActivity.this, ItemDetailSettingsActivity.class);
				intent.putExtra("pk", node.getPrimaryKey());
				startActivity(intent);
				
			}else{				
				// A category opens another instance of this activity. The positive pk turns on the
				// sub page layout and edit controls, and parentCloudKey makes onResume load the
				// category's children.
				Intent intent = new Intent(ItemSettingsActivity.this, ItemSettingsActivity.class);
				intent.putExtra("pk", node.getPrimaryKey());
				intent.putExtra("parentCloudKey", node.getCloudKey());
				startActivity(intent);
			}
		}		
	};
	
	final OnClickListener editOnClickListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// expand bottom panel
			final View bottomPanel = findViewById(R.id.edit_gear_bottom_panel);
			// Panel height of 65 dp, for example 130 px at density 2.
			final int targetHeight = (int) (65 * mDensity);
			HeightAnimation expandAnimation = new HeightAnimation(bottomPanel, targetHeight, true);
			expandAnimation.setDuration(ANIMATION_MILLIS);
			expandAnimation.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Multiplying every color channel by zero drops the background's own color, so
					// the added color alone shows.
					mEditButton.getBackground().setColorFilter(new LightingColorFilter(0xFF000000, 0x000099FF));
					mEditButton.setText("Done");
					mEditButton.setOnClickListener(doneOnClickListener);
					mListView.setOnItemClickListener(null);
				}
			});
			bottomPanel.startAnimation(expandAnimation);
			bottomPanel.setVisibility(View.VISIBLE);
		}
	};
	
	final OnClickListener doneOnClickListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// collapse bottom panel
			final View bottomPanel = findViewById(R.id.edit_gear_bottom_panel);
			// Collapses to the same 65 dp height the edit button expanded it to; the false
			// argument picks the shrinking direction.
			final int targetHeight = (int) (65 * mDensity);
			HeightAnimation expandAnimation = new HeightAnimation(bottomPanel, targetHeight, false);
			expandAnimation.setDuration(ANIMATION_MILLIS);
			expandAnimation.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Clearing the filter and restoring both listeners returns the screen to
					// browse mode; invalidateViews redraws the rows now that the flags are off.
					mEditButton.getBackground().setColorFilter(null);
					mEditButton.setText("Edit");
					mEditButton.setOnClickListener(editOnClickListener);
					mListView.setOnItemClickListener(listItemClickListener);
					mListView.invalidateViews();
				}
			});
			bottomPanel.startAnimation(expandAnimation);
			bottomPanel.setVisibility(View.INVISIBLE);
			
			// The mode flags are cleared at once rather than when the collapse ends, so any row
			// drawn during the animation already uses the normal state.
			mIsDeleteModeEnabled = false;
			mIsSortModeEnabled=false;
		}
	};
	
	final OnClickListener deleteOnClickListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the row's holder, whose position was set in the latest getView.
			ItemNodeViewHolder holder = (ItemNodeViewHolder) v.getTag();
			
			final GearNode node = gearList.get(holder.position);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(ItemSettingsActivity.this);
			builder.setTitle(getString(R.string.delete_item));
			builder.setMessage(String.format(getString(R.string.are_you_sure_del_item), node.getTitle()));
			builder.setPositiveButton(com.solrenex.techscouttouch.R.string.delete, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// The node leaves the in-memory list before the store is updated, so its row
					// disappears whichever path runs below.
					gearList.remove(node);
					
					dialog.dismiss();

					SharedPreferences sp = getApplication().getSharedPreferences(PreferenceConstants.class.getSimpleName(), Context.MODE_PRIVATE);
					// Only a custom-owned GearItemModel goes to the cloud, and only while a cloud
					// account is stored in the preferences. Every other node is deleted from the
					// local database by primary key.
					if (sp.getString(PreferenceConstants.CLOUD_ACCOUNT, null) != null && node instanceof GearItemModel && ((GearItemModel) node).isCustomOwner){
						// The progress dialog cannot be cancelled and stays up until onCompleted
						// is called back.
						mCloudDialog = new ProgressDialog(ItemSettingsActivity.this);
						mCloudDialog.setCancelable(false);
						mCloudDialog.setIndeterminate(true);
						mCloudDialog.setTitle("Deleting Custom Item");
						mCloudDialog.setMessage("Please wait while the cloud item is being deleted...");
						mCloudDialog.show();

						CloudUtilities.deleteCustomGearItem(ItemSettingsActivity.this, (GearItemModel) node, ItemSettingsActivity.this);
					}else{
					
						((TechScoutApplication) getApplication()).mDbHelper.deleteGearItem(node.getPrimaryKey());
					}
					
					mAdapter.notifyDataSetChanged();
				}
			});
			builder.setNegativeButton(com.solrenex.techscouttouch.R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			AlertDialog dialog = builder.create();
			dialog.show();
		}
	};

	@Override
	public void onCompleted(boolean hasError) {
		// The dialog is closed whether or not the cloud call reported an error. mCloudDialog
		// exists only after a cloud delete, hence the null check.
		if (mCloudDialog != null){
			mCloudDialog.dismiss();
		}
	}
}
