/*
 * Shows the children of one gear category, or the top-level gear list, for a single job and lets
 * the user set a count for each item. onCreate reads the intent extras, fills the job header and
 * wires the next button and row clicks, which open further instances of this screen; onResume
 * reloads gearList from mDbHelper and binds GearListAdapter. The adapter picks one of three row
 * layouts and stores a GearNodeViewHolder as the tag of the row and its buttons, so the shared
 * listeners can find the row's position in gearList. The listeners change counts in memory and set
 * isItemsChanged, and onPause then saves the whole list for the job.
 */
package com.solrenex.techscouttouch;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrenex.techscouttouch.model.GearCategoryModel;
import com.solrenex.techscouttouch.model.GearCountModel;
import com.solrenex.techscouttouch.model.GearItemModel;
import com.solrenex.techscouttouch.model.GearNode;
import com.solrenex.techscouttouch.model.JobInfoModel;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Extends AdActivity, whose bannerURL and linkURL fields are filled from intent extras in onCreate
 * before super.onCreate runs.
 */
public class AddGearActivity extends AdActivity {

	private static final String TAG = AddGearActivity.class.getSimpleName();
	/**
	 * Rows currently shown, replaced on every onResume; the adapter, the listeners and onPause all
	 * index into this same list, so a holder's position is only meaningful for the list it was
	 * bound from.
	 */
	private List<GearNode> gearList;
	/**
	 * Cloud key of the category whose children are listed; null means the top-level list, which
	 * also gets the Search All Items row.
	 */
	private String mParentPK;
	private GearListAdapter mAdapter;

	private ListView mListView;
	float mDensity;

	/**
	 * Row whose right button was last switched to its clear or edit form, or whose quantity dialog
	 * was opened; switching another row resets this one first, and a single tap on a different row
	 * resets it.
	 */
	GearNodeViewHolder inFocusViewHolder;

	private JobInfoModel mJobInfo;
	

	/**
	 * Set by every count change and checked in onPause, so the list is written to the database
	 * only after the user has edited something.
	 */
	private boolean isItemsChanged = false;

	/**
	 * Reads the gearList field directly rather than holding its own copy, so replacing gearList
	 * and calling notifyDataSetChanged is enough to refresh the list.
	 */
	public class GearListAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflator;
		int checkbox;

		public GearListAdapter(Context c) {
			mContext = c;
			inflator = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return gearList.size();
		}

		/**
		 * Returns the position itself, not the node; callers look the node up in gearList.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds the row for a gear node, reusing the recycled view when its layout type matches.
		 ****/
		public View getView(final int pos, View convertView, ViewGroup parent) {
			// A new holder is made on each call; for a recycled row the holder stored in its tag
			// is handed to setTo, and the gearListItemType read afterwards decides whether the old
			// view can be reused.
			GearNodeViewHolder viewHolder = new GearNodeViewHolder();
			boolean isRecycledViewOfDifferentType = false;
			GearNode thisGearItem = gearList.get(pos);
			int layoutId;
			// Gear groups are checked first, so a group that is also a GearItemModel gets the
			// accessories layout; other GearItemModel nodes get the plus/minus layout and
			// everything else the plain one.
			if (thisGearItem.isGearGroup()) {
				layoutId = R.layout.gear_list_item_add_accessories;
			} else if (thisGearItem instanceof GearItemModel) {
				layoutId = R.layout.gear_list_item_add_sub;
			} else {
				layoutId = R.layout.gear_list_item;
			}
			if (convertView != null) {
				viewHolder.setTo((GearNodeViewHolder) convertView.getTag());
				if (viewHolder.gearListItemType != layoutId) {
					isRecycledViewOfDifferentType = true;
				}
			}
			// A row is only inflated when there is no recycled view or the recycled one was built
			// for a different layout.
			if (convertView == null || isRecycledViewOfDifferentType) {

				viewHolder.gearListItemType = layoutId;
				convertView = inflator.inflate(layoutId, null);

				viewHolder.title = (TextView) convertView.findViewById(R.id.text1);
				viewHolder.subtitle = (TextView) convertView.findViewById(R.id.description);

				if (layoutId == R.layout.gear_list_item_add_sub) {
					viewHolder.leftButton = (TextView) convertView.findViewById(R.id.plusGear);
					viewHolder.rightButton = (TextView) convertView.findViewById(R.id.subtractGear);
					// Only this layout stores container, since only these rows get the touch and
					// long-click handling below.
					viewHolder.container = convertView;
				} else if (layoutId == R.layout.gear_list_item_add_accessories) {
					viewHolder.leftButton = (TextView) convertView.findViewById(R.id.plusGear);
					viewHolder.rightButton = null;
				} else {
					viewHolder.leftButton = null;
					viewHolder.rightButton = null;
				}

				convertView.setTag(viewHolder);
			}

			// Accessories show their title in italics through an em tag at normal weight; all
			// other nodes are bold.
			if (thisGearItem.isAccessory()) {
				viewHolder.title.setTypeface(null, Typeface.NORMAL);
				viewHolder.title.setText(Html.fromHtml("<em>" + thisGearItem.getTitle() + "</em>"));
				viewHolder.isAccessory = true;

			} else {
				viewHolder.title.setTypeface(null, Typeface.BOLD);
				viewHolder.title.setText(thisGearItem.getTitle());
				viewHolder.isAccessory = false;
			}

			// subtitle is null when the inflated layout has no description view; a null or blank
			// subtitle hides the view instead of showing an empty line.
			if (viewHolder.subtitle != null) {
				if (thisGearItem.getSubTitle() != null && thisGearItem.getSubTitle().trim().length() > 0) {
					viewHolder.subtitle.setText(thisGearItem.getSubTitle());
					viewHolder.subtitle.setVisibility(View.VISIBLE);
				} else {
					viewHolder.subtitle.setVisibility(View.GONE);
				}
			}


			if (layoutId == R.layout.gear_list_item_add_sub) {

				// Listeners are attached again on every bind, which also puts the right button's
				// click back to subtract.
				viewHolder.leftButton.setOnClickListener(addItemClickListener);
				viewHolder.leftButton.setOnLongClickListener(plusLongClickListener);

				viewHolder.rightButton.setOnClickListener(subtractItemClickListener);

				// The buttons and the row get this call's holder as their tag, so their listeners
				// read the row's current position from it.
				viewHolder.position = pos;
				viewHolder.leftButton.setTag(viewHolder);
				viewHolder.rightButton.setTag(viewHolder);
				viewHolder.container.setTag(viewHolder);

				viewHolder.container.setOnLongClickListener(accessoryLongClickListener);


				// A new GestureDetector is made on every bind; it captures this call's viewHolder,
				// whose position was set just above.
				viewHolder.container.setOnTouchListener(new View.OnTouchListener() {

					final GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
						
						@Override
						public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
							// Gear group rows ignore flings and keep their normal buttons.
							if((gearList.get(viewHolder.position)).isGearGroup()) {
								return false;
							}
							
							// Flinging toggles the clear button
							if (!viewHolder.isClearButtonShowing) {
								// The previously focused row is reset before this one takes focus,
								// so only the latest row keeps its clear button.
								if (inFocusViewHolder != null) {
									normalizeRightButton(inFocusViewHolder);
								}
								viewHolder.rightButton.setBackgroundResource(R.drawable.clear_item_button);
								viewHolder.rightButton.setOnClickListener(clearItemClickListener);
								viewHolder.isClearButtonShowing = true;
								inFocusViewHolder = viewHolder;
							} else {
								viewHolder.rightButton.setBackgroundResource(R.drawable.button_red1dash);
								viewHolder.rightButton.setOnClickListener(subtractItemClickListener);
								viewHolder.isClearButtonShowing = false;
								inFocusViewHolder = null;
							}
 
							return false;
						}
						
						@Override
						public boolean onSingleTapUp(MotionEvent e) {
							// A tap on the row that currently has focus opens the item's settings;
							// a tap on any other row just resets the focused one.
							if (inFocusViewHolder != null && inFocusViewHolder.position == viewHolder.position) {
								editItemClicked(viewHolder.position);
							} else if (inFocusViewHolder != null) {
								normalizeRightButton(inFocusViewHolder);
								inFocusViewHolder = null;
							}
							
							return false;
						}
						
					};
					final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(mContext, listener);

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// The gesture callbacks return false, so the detector usually reports the
						// event as unhandled and the row's own long-click handling still runs.
						return gestureDetector.onTouchEvent(event);
					}
				});
				// The left button shows the count; setImageDrawableAndText applies the accessory
				// offset.
				setImageDrawableAndText(viewHolder.leftButton, thisGearItem.getItemCount(), layoutId, viewHolder.isAccessory);
			} else if (layoutId == R.layout.gear_list_item_add_accessories) {
				// Group rows only get a left button; its tap acts like tapping the row, and its
				// long press opens the quantity dialog.
				viewHolder.leftButton.setTag(viewHolder);
				viewHolder.leftButton.setOnLongClickListener(plusLongClickListener);
				viewHolder.leftButton.setOnClickListener(plusOnClickListener);
				setImageDrawableAndText(viewHolder.leftButton, thisGearItem.getItemCount(), layoutId, viewHolder.isAccessory);
				// The tag above is this same holder object, so listeners still see the position
				// set here.
				viewHolder.position = pos;
			} 
			return convertView;
		}
	}

	protected static final long ANIMATION_MILLIS = 1000;
	
	protected void onCreate(Bundle savedInstanceState) {
		// pk is the cloud key of the category to list; it is absent for the top level.
		mParentPK = getIntent().getStringExtra("pk");
		if (getIntent().hasExtra("bannerURL")) {
			bannerURL = getIntent().getStringExtra("bannerURL");
		}
		if (getIntent().hasExtra("adLink")) {
			linkURL = getIntent().getStringExtra("adLink");
		}

		// The layout is set before super.onCreate, together with the banner fields, so both are in
		// place when AdActivity's onCreate runs.
		setContentView(R.layout.add_gear); 
		
		super.onCreate(savedInstanceState);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mDensity = metrics.density;

		// mJobInfo is only loaded for a positive jobpk; onResume, onPause and the click handlers
		// read mJobInfo.pk, so this screen expects that extra.
		int jobPK =  getIntent().getIntExtra("jobpk", -1);
		
		if (jobPK > 0) {
			mJobInfo = ((TechScoutApplication) getApplication()).mDbHelper.getJobInfo(jobPK);
			((TextView) findViewById(R.id.job_name_header)).setText(mJobInfo.title);
			if (mJobInfo.orderName != null) {
				((TextView) findViewById(R.id.set_order_header)).setText(mJobInfo.orderName);
			} else {
				((TextView) findViewById(R.id.set_order_header)).setText("");
			}
			if (mJobInfo.production != null) {
				((TextView) findViewById(R.id.prod_header)).setText(mJobInfo.production);
			} else {
				((TextView) findViewById(R.id.prod_header)).setText("");
			}
			if (mJobInfo.startDate != null) {
				((TextView) findViewById(R.id.shoot_date_header)).setText(sdf.format(mJobInfo.startDate));
			} else {
				((TextView) findViewById(R.id.shoot_date_header)).setText("");
			}
		}
		
		
		// The next button moves to the following sibling category; a long press moves to the parent's next sibling
		if (mParentPK != null) {
			// Both handlers reload the shown category, take the list it sits in (its parent's
			// children or the top level), and open the category that follows it there.
			View nextButton = findViewById(R.id.next_button);
			nextButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					GearCategoryModel parentCategory = ((TechScoutApplication) getApplication()).mDbHelper.getGearCategoryByCloudKey(mParentPK);
				
					List<GearNode> subList;
					if (parentCategory.parentCloudKey != null) {
						subList = ((TechScoutApplication) getApplication()).mDbHelper.getGearListForParentKey(parentCategory.parentCloudKey);
					} else {
						subList = ((TechScoutApplication) getApplication()).mDbHelper.getTopLevelGearNodeList();
					}
					// i ends one past the match: for subList [A, B, C] with the shown category at
					// A the loop stops with i = 1, so B is next; when it is last or not found, i
					// equals the size and the choice wraps to index 0.
					int i = 0;
					for (GearNode gearNode : subList) {
						i++;
						if  (gearNode.getCloudKey().equals(parentCategory.cloudKey)) {
							break;
						}
					}
					
					GearNode moveTo = i < subList.size() ? subList.get(i) : subList.get(0);
					
					// Entries that are not categories are skipped, stepping forward and wrapping
					// to 0; for [A, item, C] starting at the item this moves on to C.
					while (!(moveTo instanceof GearCategoryModel)) {
						i++;
						if (i >= subList.size()) {
							i = 0;
						}
						moveTo = subList.get(i);
					}
					
					// Each move starts a new instance on top of this one; this instance's onPause
					// saves any edits as it leaves the foreground.
					Intent goToNext = new Intent(AddGearActivity.this,AddGearActivity.class);
					goToNext.putExtra("jobpk", mJobInfo.pk);
					goToNext.putExtra("pk", moveTo.getCloudKey());
					startActivity(goToNext);
				}
			});
			nextButton.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					GearCategoryModel parentCategory = ((TechScoutApplication) getApplication()).mDbHelper.getGearCategoryByCloudKey(mParentPK);
					List<GearNode> subList;
					
				
					// parentCategory is replaced by its own parent, so the search below runs one
					// level higher; when the shown category is already top level, the short-press
					// behaviour is repeated.
					if (parentCategory.parentCloudKey != null) {
						parentCategory = ((TechScoutApplication) getApplication()).mDbHelper.getGearCategoryByCloudKey(parentCategory.parentCloudKey);
						if (parentCategory.parentCloudKey != null) {
							subList = ((TechScoutApplication) getApplication()).mDbHelper.getGearListForParentKey(parentCategory.parentCloudKey);
						} else {
							subList = ((TechScoutApplication) getApplication()).mDbHelper.getTopLevelGearNodeList();
						}
					} else {
						subList = ((TechScoutApplication) getApplication()).mDbHelper.getTopLevelGearNodeList();
					}
					int i = 0;
					for (GearNode gearNode : subList) {
						i++;
						if  (gearNode.getCloudKey().equals(parentCategory.cloudKey)) {
							break;
						}
					}
					
					GearNode moveTo = i < subList.size() ? subList.get(i) : subList.get(0);
					
					while (!(moveTo instanceof GearCategoryModel)) {
						i++;
						if (i >= subList.size()) {
							i = 0;
						}
						moveTo = subList.get(i);
					}
					
					Intent goToNext = new Intent(AddGearActivity.this,AddGearActivity.class);
					goToNext.putExtra("jobpk", mJobInfo.pk);
					goToNext.putExtra("pk", moveTo.getCloudKey());
					startActivity(goToNext);
					
					// Returning true consumes the long press so the short click does not also
					// fire.
					return true;
				}
			});
		} else {
			// At top level there is no sibling to move to, so the button is hidden while keeping
			// its space in the layout.
			findViewById(R.id.next_button).setVisibility(View.INVISIBLE);
		}
		mListView = (ListView) findViewById(R.id.mainListView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {
				

				GearNode clickedItem = gearList.get(position);
				// Plain item rows do nothing on tap; their counts change only through their
				// buttons.
				if (clickedItem instanceof GearItemModel && ! clickedItem.isGearGroup()) {
					return;
				}
				
				// At top level the last row is the Search All Items placeholder appended in
				// onResume, so its tap opens the search screen instead.
				if (position == gearList.size() -1 && mParentPK == null) {
					Intent goToPressSearch = new Intent(AddGearActivity.this,AddGearItemSearchActivity.class);
					goToPressSearch.putExtra("jobpk", mJobInfo.pk);
					startActivity(goToPressSearch);
					return;
				}
				
				// Categories and gear groups open another instance of this screen listing their
				// children.
				Intent selectedIntent = new Intent(AddGearActivity.this, AddGearActivity.class);
				selectedIntent.putExtra("jobpk", mJobInfo.pk);
				selectedIntent.putExtra("pk", clickedItem.getCloudKey());
								
				if (clickedItem instanceof GearCategoryModel) {
					GearCategoryModel clickedCategory = (GearCategoryModel) clickedItem;
					// The navigation UIDs are resolved to cloud keys and passed as next and
					// longnext; a UID with no matching category adds no extra.
					if (clickedCategory.getNavOneUID() != null) {
						GearCategoryModel redirect = ((TechScoutApplication) getApplication()).mDbHelper.getGearCategoryByUID(clickedCategory.getNavOneUID());
						if (redirect != null) {
							selectedIntent.putExtra("next", redirect.getCloudKey());
						}
					}
				}

				if (clickedItem instanceof GearCategoryModel) {
					GearCategoryModel clickedCategory = (GearCategoryModel) clickedItem;
					if (clickedCategory.getNavTwoUID() != null) {
						GearCategoryModel redirect = ((TechScoutApplication) getApplication()).mDbHelper.getGearCategoryByUID(clickedCategory.getNavTwoUID());
						if (redirect != null) {
							selectedIntent.putExtra("longnext", redirect.getCloudKey());
						}
					}
				}
				// Banner and link extras are only passed when non-blank, matching the hasExtra
				// checks at the top of onCreate.
				if (clickedItem.getAdImage() != null && clickedItem.getAdImage().trim().length() > 0) {
					selectedIntent.putExtra("bannerURL", clickedItem.getAdImage());
				}
				if (clickedItem.getAdLink() != null && clickedItem.getAdLink().trim().length() > 0) {
					selectedIntent.putExtra("adLink", clickedItem.getAdLink());
				}
				startActivity(selectedIntent);
				return;
			}
			
		});
		
	}
	
	/**
	 * Puts a row's right button back to subtract and clears both flags; it leaves
	 * inFocusViewHolder alone, so callers update it themselves.
	 */
	private void normalizeRightButton(GearNodeViewHolder holder) {
		holder.rightButton.setBackgroundResource(R.drawable.button_red1dash);
		holder.rightButton.setOnClickListener(subtractItemClickListener);

		holder.isEditItemButtonShowing = false;
		holder.isClearButtonShowing = false;
	}
	
	/**** The OnClickListener for the add button ****/
	private final View.OnClickListener addItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GearNodeViewHolder holder = (GearNodeViewHolder) v.getTag();

			GearNode selectedItem = gearList.get(holder.position);
			
			// Counts stop at 999, the same upper limit the quantity dialog enforces.
			if (selectedItem.getItemCount() >= 999) {
				return;
			}
			selectedItem.incrementItemCount();
			setImageDrawableAndText(holder.leftButton, selectedItem.getItemCount(), holder.gearListItemType, holder.isAccessory);
			
			isItemsChanged = true;

		}
	};
	/**
	 * The OnClickListener for subtract button
	 ****/
	private final View.OnClickListener subtractItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GearNodeViewHolder holder = (GearNodeViewHolder) v.getTag();

			GearNode selectedItem = gearList.get(holder.position);
			
			// Counts never go below 0; for an accessory a count of 1 means added without a number,
			// so subtracting from 1 removes it.
			if (selectedItem.getItemCount() == 0) {
				return;
			}
			selectedItem.decrementItemCount();
			setImageDrawableAndText(holder.leftButton, selectedItem.getItemCount(), holder.gearListItemType, holder.isAccessory);
			
			isItemsChanged = true;

		}
	};

	/**
	 * The OnClickListener for the edit button
	 ****/
	private final View.OnClickListener editItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GearNodeViewHolder holder = (GearNodeViewHolder) v.getTag();
			editItemClicked(holder.position);
		}
	};

	/**
	 * Long-pressing an item row toggles its right button between subtract and a blue edit arrow;
	 * gear groups are left alone and return false.
	 */
	private final View.OnLongClickListener accessoryLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			final GearNodeViewHolder holder = (GearNodeViewHolder) v.getTag();
			
			GearNode selectedItem = gearList.get(holder.position);
			if (selectedItem.isGearGroup()) {
				
				return false;
			}
			
			if (!holder.isEditItemButtonShowing) {
				if (inFocusViewHolder != null) {
					normalizeRightButton(inFocusViewHolder);
				}
				holder.rightButton.setBackgroundResource(R.drawable.button_blue1arrow);
				holder.rightButton.setOnClickListener(editItemClickListener);
				holder.isEditItemButtonShowing = true;
				inFocusViewHolder = holder;
			} else {
				holder.rightButton.setBackgroundResource(R.drawable.button_red1dash);
				holder.rightButton.setOnClickListener(subtractItemClickListener);
				holder.isEditItemButtonShowing = false;
				inFocusViewHolder = null;
			}
			
			return true;
		}
		
	};
	
	private final View.OnLongClickListener plusLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			 final GearNodeViewHolder holder = (GearNodeViewHolder) v.getTag();
			 final GearNode selectedItem = gearList.get(holder.position);
			 inFocusViewHolder = holder;
			 
			 AlertDialog.Builder alert = new AlertDialog.Builder(AddGearActivity.this);
			 
			 alert.setTitle("Enter Quantity");
			 alert.setMessage(selectedItem.getTitle());

			 // Set an EditText view to get user input 
			 final EditText input = new EditText(AddGearActivity.this);
			 input.setInputType(InputType.TYPE_CLASS_NUMBER);
			 // Accessory counts are stored one higher than the number shown, so the dialog starts
			 // at count - 1 and the OK handler adds 1 back: a stored 4 shows 3, and entering 5
			 // stores 6.
			 if (selectedItem.isAccessory() && selectedItem.getItemCount() > 0) {
				 input.setText("" + (selectedItem.getItemCount() - 1));
			 } else {
			input.setText("" + selectedItem.getItemCount());
			 }
			input.setSelection(input.getText().length());

			 // Limit to 3 digits
			 InputFilter lengthFilter = new InputFilter.LengthFilter(3);
			 input.setFilters(new InputFilter[]{lengthFilter});
			 input.setSelectAllOnFocus(true);
			 alert.setView(input);
			 
			 alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int whichButton) {
					 // An empty or non-numeric entry throws NumberFormatException and closes the
					 // dialog with no change; values outside 0 to 999 are also ignored.
					 String value = input.getText().toString();
					 Integer countValue;
					 try {
						 countValue = Integer.parseInt(value);
					} catch (NumberFormatException e) {
						return;
					}
					 if (countValue < 0 || countValue > 999) {
						 return;
					 }
					 
					 // For a gear group the count goes to its first child and is saved at once
					 // with saveJobGearCount; onResume later shows each group's count from that
					 // first child.
					 if (selectedItem.isGearGroup()) {
						
						 GearNode accessory = ((TechScoutApplication) getApplication()).mDbHelper.getGearListForParentKey(selectedItem.getCloudKey()).get(0);
						 accessory.setItemCount(countValue);
						 ((TechScoutApplication) getApplication()).mDbHelper.saveJobGearCount(new GearCountModel(null, mJobInfo.pk, accessory.getPrimaryKey(), accessory.getItemCount(), accessory.getCloudKey()));

					 }
					 // Applied after the group branch, so the count saved for a group's child does
					 // not include the accessory offset.
					 if (selectedItem.isAccessory()) {
						 countValue++;
					 }

					 selectedItem.setItemCount(countValue);
					isItemsChanged=true;
					setImageDrawableAndText(holder.leftButton, selectedItem.getItemCount(), holder.gearListItemType, holder.isAccessory);
				}
			 });

			 alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
				 }
			 });

			 alert.show();
			 
			 // After a 300 ms delay the field takes focus and the soft keyboard is asked to appear
			 // over the dialog.
			 input.postDelayed(new Runnable() {
				    @Override
				    public void run() {
				        InputMethodManager inputMethodManager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				        input.requestFocus();
				        inputMethodManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
				    }
				}, 300);

			 return true;
		}
	};
	
	private final View.OnClickListener plusOnClickListener = new View.OnClickListener() {
		

		@Override
		public void onClick(View v) {
			final GearNodeViewHolder holder = (GearNodeViewHolder) v.getTag();
			// Marks the row checked and runs the list's item-click handling for it, so a group's
			// plus button opens the group like a tap on the row; getView is called with no
			// recycled view only to supply a row view for that call.
			mListView.setItemChecked(holder.position, true);
			mListView.performItemClick(mAdapter.getView(holder.position, null, null), holder.position, mAdapter.getItemId(holder.position));
		}
	};

	private final View.OnClickListener clearItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final GearNodeViewHolder holder = (GearNodeViewHolder) v.getTag();
			GearNode selectedItem = gearList.get(holder.position);
			// Clearing sets the count straight to 0, which for an accessory also removes the check
			// mark.
			selectedItem.setItemCount(0);
			setImageDrawableAndText(holder.leftButton, selectedItem.getItemCount(), holder.gearListItemType,  holder.isAccessory);
			normalizeRightButton(holder);
			isItemsChanged = true;
		}
	};
	
	/**
	 * Formats the job start date in the header as two-digit month, day and year.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy",Locale.getDefault());

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		
		// Get the parent Key
		mParentPK = getIntent().getStringExtra("pk");
		
		if(mParentPK != null) {
			// Reloading on every resume picks up counts saved by screens opened from here, while
			// this screen's own edits were saved by its onPause before it lost the foreground.
			gearList = ((TechScoutApplication) getApplication()).mDbHelper.getGearListForParentKeyAndJob(mParentPK, mJobInfo.pk);
			for (GearNode item : gearList) {
				if (item instanceof GearCategoryModel) {
					List<GearNode> subItems = null;
					// A group's count is taken from its first child, the same child the quantity
					// dialog writes to.
					if (item.isGearGroup()) {
						subItems = ((TechScoutApplication) getApplication()).mDbHelper.getGearListForParentKeyAndJob(item.getCloudKey(), mJobInfo.pk);
						if (subItems.size() > 0) {
							item.setItemCount(subItems.get(0).getItemCount());
						}
					}
					// Categories without their own subtitle get a description made from up to
					// three child titles: children A, B, C, D give "A, B, C, " and the trailing
					// separator is cut to "A, B, C"; no children leave an empty string.
					if(TextUtils.isEmpty(item.getSubTitle())) {
						// Reuses the group's child list when it was already loaded above.
						if (subItems == null) {
							subItems = ((TechScoutApplication) getApplication()).mDbHelper.getGearListForParentKeyAndJob(item.getCloudKey(), mJobInfo.pk);
						}
						String description = "";
						int i = 0;
						for (GearNode subItem : subItems) {
							if (i == 3) {
								break;
							}
							description += subItem.getTitle() + ", ";
							i++;
						}
						if (description.length() > 2) {
							description = description.substring(0, description.length() -2);
						}
						
						((GearCategoryModel) item).setDescription(description);
					}
				}
			}
			if (gearList.size() > 0) {
				// The header path comes from the parent of the first row, which is the category
				// being listed; an empty list leaves the header unchanged.
				GearNode anItem = gearList.get(0);
				GearCategoryModel category = ((TechScoutApplication) getApplication()).mDbHelper.getGearCategoryByCloudKey(anItem.getParentKey());
				String parentPath;
				// A top-level category shows only its title; deeper ones get the full path from
				// getPathForGear.
				if (category.getParentKey() == null || category.getParentKey().isEmpty()) {
					parentPath = category.getTitle();
				} else {
					parentPath = ((TechScoutApplication) getApplication()).mDbHelper.getPathForGear(category);
				}
				// When a path is shown it takes the place of the shoot date fields in the header.
				if (parentPath != null) {
					
					findViewById(R.id.shoot_date_label).setVisibility(View.GONE);
					findViewById(R.id.shoot_date_header).setVisibility(View.GONE);
					TextView categoryHeader = ((TextView) findViewById(R.id.category_header));
					categoryHeader.setText(parentPath);
					categoryHeader.setVisibility(View.VISIBLE);
				} else {
					((TextView) findViewById(R.id.category_header)).setVisibility(View.GONE);
				}
			}
		} else {
			gearList = ((TechScoutApplication) getApplication()).mDbHelper.getTopLevelGearNodeList();

			for (GearNode item : gearList) {
				// Top-level categories get the same three-title description; no group counts are
				// filled in here.
				if (item instanceof GearCategoryModel && TextUtils.isEmpty(item.getSubTitle())) {
					List<GearNode> subItems = ((TechScoutApplication) getApplication()).mDbHelper.getGearListForParentKeyAndJob(item.getCloudKey(), mJobInfo.pk);
					String description = "";
					int i = 0;
					for (GearNode subItem : subItems) {
						if (i == 3) {
							break;
						}
						description += subItem.getTitle() + ", ";
						i++;
					}
					if (description.length() > 2) {
						description = description.substring(0, description.length() -2);
					}
					
					((GearCategoryModel) item).setDescription(description);
				}
			}
		// Add a 'Search All Items' entry at the end of the top level
			GearCategoryModel dummy = new GearCategoryModel();
			dummy.title = "Search All Items";
			// The placeholder must stay the last element, since the item-click handler recognises
			// it only by position size - 1 while mParentPK is null.
			gearList.add(dummy);
		}

		// The adapter is created once; later resumes only notify it, since it reads the new
		// gearList field directly.
		if (mAdapter == null) {
			mAdapter = new GearListAdapter(AddGearActivity.this);			
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Saves the whole list for the job, not only the changed rows; nothing is written when no
		// count changed.
		if (isItemsChanged) {
			((TechScoutApplication) getApplication()).mDbHelper.saveJobGearList(gearList, mJobInfo.pk);
		}
	}
	
	/**
	 * Picks the count button's background and text. On plus/minus rows an accessory's stored count
	 * is one above the shown number: 0 shows the green plus, 1 a red check with no text, and 4
	 * shows 3 on a one-digit button. For other items 1 to 9, 10 to 99 and 100 or more pick the
	 * one-, two- and three-digit red buttons, and 0 the green plus.
	 */
	private void setImageDrawableAndText(TextView button, int itemCount, int listItemType, boolean isAccessory) {
		if (listItemType == R.layout.gear_list_item_add_sub) {
			
			int accessoryModifier = 0;
			if (isAccessory && itemCount > 0) {
				accessoryModifier = 1;
				itemCount--;
			}
			if (itemCount == 1 || (itemCount == 0 && accessoryModifier == 1)) {
				if (isAccessory && itemCount == 0) {
					button.setBackgroundResource(R.drawable.button_red1check);
					button.setText(null);
				} else {
					button.setBackgroundResource(R.drawable.button_red1digit);	
					button.setText("" + itemCount);
				}
			}

			else if (itemCount > 1 && itemCount < 10) {
				button.setBackgroundResource(R.drawable.button_red1digit);	
				button.setText("" + itemCount);
			} else if (itemCount > 9 && itemCount < 100){
				button.setBackgroundResource(R.drawable.button_red2digit);	
				button.setText("" + itemCount);
			} else if (itemCount > 99){
				button.setBackgroundResource(R.drawable.button_red3digit);	
				button.setText("" + itemCount);
			}
			else {
				button.setBackgroundResource(R.drawable.button_green1plus);	
				button.setText(null);
			}
			// Gear groups show their count on blue buttons
		} else if (listItemType == R.layout.gear_list_item_add_accessories) {
			// Group counts have no accessory offset; 0 shows the blue plus with no text.
			if (itemCount > 0 && itemCount < 10) {
				button.setBackgroundResource(R.drawable.button_blue1digit);	
				button.setText("" + itemCount);
			} else if (itemCount > 9 && itemCount < 100){
				button.setBackgroundResource(R.drawable.button_blue2digit);	
				button.setText("" + itemCount);
			} else if (itemCount > 99){
				button.setBackgroundResource(R.drawable.button_blue3digit);	
				button.setText("" + itemCount);
			}
			else {
				button.setBackgroundResource(R.drawable.button_blue1plus);	
				button.setText(null);
			}
		}
	}
	/**
	 * Expects inFocusViewHolder to be set, as it is for a single tap on the focused row or for its
	 * edit button; it resets that row before opening the item's settings by primary key.
	 */
	private void editItemClicked(int position) {
		normalizeRightButton(inFocusViewHolder);
		inFocusViewHolder = null;
		
		final GearNode selectedItem = gearList.get(position);
		Intent goToAddGearItemSettings = new Intent(
				AddGearActivity.this, ItemDetailSettingsActivity.class);
		goToAddGearItemSettings.putExtra("pk", selectedItem.getPrimaryKey());
		startActivity(goToAddGearItemSettings);
	}
	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		
		// A long press on Back returns straight to the job's info screen; FLAG_ACTIVITY_CLEAR_TOP
		// closes the stacked instances of this screen above it when JobInfoActivity is already in
		// the task.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			Intent returnToJobInfo = new Intent(getApplicationContext(),JobInfoActivity.class);
			returnToJobInfo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			returnToJobInfo.putExtra("jobinfopk", mJobInfo.pk);
			returnToJobInfo.putExtra("jobcloudkey", mJobInfo.cloudKey);
			startActivity(returnToJobInfo);
			
			finish();
			return true;
		}
		return super.onKeyLongPress(keyCode, event);
	}

}
