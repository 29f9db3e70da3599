/*
 * Shows the gear order of one job as a list where each item row's count can be raised, lowered,
 * typed in or cleared, and saves the list when the screen pauses if anything changed. onResume
 * loads the job's items, inserts a category title row before each run of items that share a path,
 * and hands the list to GearListAdapter. The adapter's getView attaches the click, long-click and
 * gesture listeners held as fields to each row. Those listeners share gearList, the isItemsChanged
 * flag and inFocusViewHolder, which is the row currently showing an alternate right button. They
 * all redraw the count badge through setImageDrawableAndText.
 */
package com.solrenex.techscouttouch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrenex.techscouttouch.model.GearCategoryModel;
import com.solrenex.techscouttouch.model.GearItemModel;
import com.solrenex.techscouttouch.model.GearNode;
import com.solrenex.techscouttouch.model.JobInfoModel;

import java.util.List;
import java.util.ListIterator;

public class ViewOrderActivity extends AppCompatActivity implements SwipeInterface {

    protected static final String TAG = null;
    private float mDensity;
    private ListView mListView;
    private List<GearNode> gearList;
    private JobInfoModel mJobInfo;

    /**
     * Every count change sets this flag, and onPause writes gearList back only when it is true.
     */
    private boolean isItemsChanged = false;
    ViewSwipeDetector mSwipeDetector;


    /**
     * Plus tap adds one to the row's node and redraws its badge. The holder stored as the button's
     * tag supplies the list position, layout type and accessory flag.
     */
    private final View.OnClickListener addItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GearNodeViewHolder holder = (GearNodeViewHolder)v.getTag();
            GearNode node = gearList.get(holder.position);
            node.incrementItemCount();

            setImageDrawableAndText(holder.leftButton, node.getItemCount(), holder.gearListItemType, holder.isAccessory);
            isItemsChanged = true;
        }
    };

    /**
     * Minus tap stops at zero, so this button never makes a count negative: a count of 1 goes to
     * 0, and further taps do nothing.
     */
    private final View.OnClickListener subtractItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GearNodeViewHolder holder = (GearNodeViewHolder)v.getTag();
            GearNode node = gearList.get(holder.position);
            if (node.getItemCount() == 0)
                return;
            node.decrementItemCount();

            setImageDrawableAndText(holder.leftButton, node.getItemCount(), holder.gearListItemType, holder.isAccessory);
            isItemsChanged = true;
        }
    };


    /**
     * This listener is bound to the right button only while it shows the edit arrow, which happens
     * only on the focused row, so inFocusViewHolder is set when it fires.
     */
    private final View.OnClickListener editItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GearNodeViewHolder holder = (GearNodeViewHolder)v.getTag();
            editItemClicked(holder.position);
        }
    };

    /**
     * Long press on an item row toggles its right button between the minus action and an edit
     * arrow. Before the arrow is shown, any other focused row is reset, so at most one row shows
     * an alternate button. Returning true consumes the long press.
     */
    private final View.OnLongClickListener accessoryLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            GearNodeViewHolder holder = (GearNodeViewHolder)v.getTag();
            GearNode node = gearList.get(holder.position);
            if (node.isGearGroup())
                return false;

            if (!holder.isEditItemButtonShowing) {
                if (inFocusViewHolder != null) {
                    normalizeRightButton(inFocusViewHolder);
                }
                holder.rightButton.setBackgroundResource(R.drawable.button_blue1arrow);
                holder.rightButton.setOnClickListener(editItemClickListener);
                holder.isEditItemButtonShowing = true ;
                inFocusViewHolder = holder;
            } else {
                holder.rightButton.setBackgroundResource(R.drawable.button_red1dash);
                holder.rightButton.setOnClickListener(subtractItemClickListener);
                holder.isEditItemButtonShowing = false ;
                inFocusViewHolder = null ;
            }
            return true;
        }
    };

    /**
     * Resets the focused row, then opens the item detail screen with the node's primary key as
     * "pk". It needs inFocusViewHolder to be non-null, and both callers ensure this: the arrow is
     * bound only on the focused row, and the tap path checks that the row is focused.
     */
    private void editItemClicked(int position) {
        normalizeRightButton(inFocusViewHolder);
        inFocusViewHolder = null;
        GearNode gearNode = gearList.get(position);

        Intent i = new Intent(this, ItemDetailSettingsActivity.class);
        i.putExtra("pk", gearNode.getPrimaryKey());
        ViewOrderActivity.this.startActivity(i);


    }

    /**
     * Puts a row's right button back to its minus state and clears both alternate flags. Callers
     * clear or replace inFocusViewHolder themselves.
     */
    private void normalizeRightButton(GearNodeViewHolder holder) {
        holder.rightButton.setBackgroundResource(R.drawable.button_red1dash);
        holder.rightButton.setOnClickListener(subtractItemClickListener);
        holder.isEditItemButtonShowing = false;
        holder.isClearButtonShowing = false;
    }


    /**
     * Title tap advances holder.position to the row after the title, which is the first item under
     * it, unless the title is the last row. It then uses that item's parent key to find the
     * category to open in AddGearActivity, along with the job's pk.
     */
    private final View.OnClickListener categoryTitleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GearNodeViewHolder holder = (GearNodeViewHolder)v.getTag();
            if (holder.position < gearList.size()-1) {
                holder.position++;
            }
            GearNode node = gearList.get(holder.position);

            Intent i = new Intent(ViewOrderActivity.this, AddGearActivity.class);
            i.putExtra("jobpk", mJobInfo.pk);

            GearCategoryModel category = ((TechScoutApplication) getApplication()).mDbHelper.getGearCategoryByCloudKey(node.getParentKey());

            // Walk up past gear groups to the owning category
            while (category.isGearGroup()) {
                category = ((TechScoutApplication) getApplication()).mDbHelper.getGearCategoryByCloudKey(category.getParentKey());
            }
            // The loop stops at the first ancestor that is not a gear group, and that category's
            // cloud key is sent as "pk".
            i.putExtra("pk", category.getCloudKey());

            ViewOrderActivity.this.startActivity(i);

        }

    };

    /**
     * Long press on the plus button opens a dialog to type a count directly; gear group rows are
     * refused.
     */
    private final View.OnLongClickListener plusLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Log.d(TAG, "Plus Long Click");
            final GearNodeViewHolder viewHolder = (GearNodeViewHolder) v.getTag();
            final GearNode model = gearList.get(viewHolder.position);
            if (model.isGearGroup())
                return false;

            inFocusViewHolder = viewHolder;


            AlertDialog.Builder alert = new AlertDialog.Builder(ViewOrderActivity.this);
            alert.setTitle("Enter Quantity");
            alert.setMessage(model.getTitle());


            final EditText input = new EditText(ViewOrderActivity.this);
            input.setInputType(InputType.TYPE_CLASS_NUMBER);

            // Matches the accessory display in setImageDrawableAndText, which shows one less than
            // the stored count. For example, stored 4 prefills 3 and stored 1 prefills 0, while
            // stored 0 prefills unchanged. The Ok handler adds the one back.
            if (model.isAccessory()  && model.getItemCount() > 0) {
                input.setText("" + (model.getItemCount()-1));
            } else {
                input.setText("" + model.getItemCount());
            }
            // The cursor goes to the end of the prefilled text. The length filter allows at most
            // three digits, so the entry can range from 0 to 999.
            input.setSelection(input.getText().length());
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
            input.setSelectAllOnFocus(true);

            alert.setView(input);

            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String value = input.getText().toString();
                    try {
                        // Empty or non-numeric input throws and is caught, and values outside 0 to
                        // 999 return early; in both cases the count is unchanged. For an accessory
                        // the entry is shifted back, so entering 3 stores 4.
                        Integer newVal = Integer.parseInt(value);
                        if (newVal < 0 || newVal > 999)
                            return;
                        if (model.isAccessory())
                            newVal++;
                        model.setItemCount(newVal);
                        setImageDrawableAndText(viewHolder.leftButton, model.getItemCount(), viewHolder.gearListItemType, viewHolder.isAccessory);
                        isItemsChanged = true;
                    } catch (NumberFormatException ex) {
                        return;
                    }

                }
            });

            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                }
            });

            alert.show();

            // Focus and the soft keyboard are requested in a runnable posted 300 ms after show(),
            // not directly after it.
            input.postDelayed(new Runnable() {
                @Override
                public void run() {
                    input.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 300);



            return true;
        }

    };


    /**
     * The clear button is bound only after a swipe or fling. Tapping it sets the count to zero,
     * redraws the badge and restores the minus button.
     */
    private final View.OnClickListener clearItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GearNodeViewHolder holder = (GearNodeViewHolder)v.getTag();
            GearNode node = gearList.get(holder.position);
            node.setItemCount(0);
            setImageDrawableAndText(holder.leftButton, node.getItemCount(), holder.gearListItemType, holder.isAccessory);
            normalizeRightButton(holder);
            isItemsChanged = true;
        }
    };

    /**
     * The single row whose right button shows an edit arrow or a clear button; null when every row
     * shows minus.
     */
    GearNodeViewHolder inFocusViewHolder ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Screen density converts the 30 dp swipe threshold to pixels, so density 2.0 gives 60 px.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mDensity = metrics.density;

        setContentView(R.layout.view_order);

        android.support.v7.widget.Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setSubtitle(R.string.view_order);


        // A missing extra yields -1. Only a positive key loads the job; otherwise mJobInfo stays
        // null and onResume builds no list.
        int pk = getIntent().getIntExtra("jobpk", -1);

        if (pk > 0) {
            mJobInfo = ((TechScoutApplication) getApplication()).mDbHelper.getJobInfo(pk);
            setTitle(mJobInfo.title);
        }

        mListView = (ListView) findViewById(R.id.mainListView);

        mSwipeDetector = new ViewSwipeDetector(this, mDensity);


    }


    @Override
    protected void onResume() {
        super.onResume();
        if (mJobInfo!= null) {
            // The list is reloaded on every resume, so changes made on the detail and add screens
            // appear. The cast below requires every loaded element to be a GearItemModel.
            gearList = ((TechScoutApplication) getApplication()).mDbHelper.getGearItemListForJob(mJobInfo.pk);

            String lastPath = null;
            ListIterator<GearNode> listItr = gearList.listIterator();

            // Insert a category title row before each run of items sharing a path
            while (listItr.hasNext()) {
                GearItemModel item = (GearItemModel) listItr.next();
                String thisPath = ((TechScoutApplication) getApplication()).mDbHelper.getPathForGear(item);
                // lastPath starts as null, so the first item with a path always gets a title, and
                // items with a null path get none. For example, items A(p1), B(p1), C(p2) become
                // T(p1), A, B, T(p2), C.
                if (thisPath != null && !thisPath.equals(lastPath)) {
                    GearCategoryModel categoryTitleModel = new GearCategoryModel();
                    categoryTitleModel.title = thisPath;
                    categoryTitleModel.parentCloudKey = item.getParentKey();
                    // Stepping back puts the cursor before the item, and add() inserts the title
                    // there. next() then returns the same item again, so the loop carries on after
                    // it and never revisits the title.
                    listItr.previous();
                    listItr.add(categoryTitleModel);
                    listItr.next();
                    lastPath = thisPath;
                }
            }
            mListView.setAdapter(new GearListAdapter(this));
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The whole list is passed to the helper, inserted title rows included.
        if (isItemsChanged) {
            ((TechScoutApplication) getApplication()).mDbHelper.saveJobGearList(gearList, mJobInfo.pk);
        }

    }


    /**
     * Picks the badge for a count. On item rows, an accessory shows one less than its stored
     * count, and an accessory stored as 1 shows a red check with no text. Otherwise 0 shows a
     * green plus, and 1 to 9, 10 to 99 and 100 or more use red one-, two- and three-digit badges.
     * Group rows use the blue set the same way, without the accessory offset. For example, an
     * accessory stored as 5 shows "4".
     */
    private void setImageDrawableAndText(TextView leftButton, int count, int gearListItemType, boolean isAccessory) {

        if (gearListItemType == R.layout.gear_list_item_add_sub) {
            boolean isAccessorySelected = false;
            if (isAccessory && count > 0) {
                --count;
                isAccessorySelected = true;
            }
            // count == 0 with isAccessorySelected set means an accessory whose stored count is 1.
            if (count == 1 || (count == 0 && isAccessorySelected)) {
                if (isAccessory && count == 0) {
                    leftButton.setBackgroundResource(R.drawable.button_red1check);
                    leftButton.setText(null);
                } else {
                    leftButton.setBackgroundResource(R.drawable.button_red1digit);
                    leftButton.setText("" + count);
                }
            } else if (count > 1 && count < 10) {
                leftButton.setBackgroundResource(R.drawable.button_red1digit);
                leftButton.setText("" + count);
            } else if (count > 9 && count < 100) {
                leftButton.setBackgroundResource(R.drawable.button_red2digit);
                leftButton.setText(""+count);
            } else if (count > 99) {
                leftButton.setBackgroundResource(R.drawable.button_red3digit);
                leftButton.setText(""+count);
            } else {
                leftButton.setBackgroundResource(R.drawable.button_green1plus);
                leftButton.setText(null);
            }
        } else if (gearListItemType == R.layout.gear_list_item_add_accessories) {

            if (count > 0  && count < 10) {
                leftButton.setBackgroundResource(R.drawable.button_blue1digit);
                leftButton.setText(""+count);
            } else if (count > 9 && count < 100) {
                leftButton.setBackgroundResource(R.drawable.button_blue2digit);
                leftButton.setText(""+count);
            } else if (count > 99) {
                leftButton.setBackgroundResource(R.drawable.button_blue3digit);
                leftButton.setText(""+count);
            } else {
                leftButton.setBackgroundResource(R.drawable.button_blue1plus);
                leftButton.setText(null);
            }
        }
    }


    /**
     * Adapter over gearList that chooses one of three row layouts per node and binds the
     * activity's shared listeners to the row's views.
     */
    public class GearListAdapter extends BaseAdapter {

        int checkbox;
        private LayoutInflater inflator;
        private Context mContext;


        public GearListAdapter(Context c) {
            mContext = c;
            inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        public int getCount() {
            return gearList.size();
        }

        /**
         * Returns the position itself rather than the node; the code here reads gearList directly.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            boolean bCreateNewItemView = false;
            // Each call makes a fresh holder. When a row is recycled, the holder copies that row's
            // fields, and a new row is inflated if the recycled row used a different layout.
            final GearNodeViewHolder holder = new GearNodeViewHolder() ;
            final GearNode node = gearList.get(position);
            // The group test comes first, so a gear group node gets the accessories layout even if
            // it is a GearCategoryModel.
            int gearListItemType = (node.isGearGroup()) ? R.layout.gear_list_item_add_accessories :
                    (node instanceof GearCategoryModel) ? R.layout.gear_list_item_category_title :
                            R.layout.gear_list_item_add_sub;

            if (convertView != null) {
                holder.setTo((GearNodeViewHolder) convertView.getTag());
                if (holder.gearListItemType != gearListItemType) {
                    bCreateNewItemView = true;
                }
            }

            if (convertView == null || bCreateNewItemView) {

                holder.gearListItemType = gearListItemType;
                convertView = inflator.inflate(gearListItemType, null);

                holder.title = (TextView) convertView.findViewById(R.id.text1);
                holder.subtitle = (TextView) convertView.findViewById(R.id.description);

                // Item rows use the whole row as the container for long presses and gestures.
                // Title rows use an inner container view, and group rows have only a left button.
                if (gearListItemType == R.layout.gear_list_item_add_sub) {
                    holder.leftButton = (TextView) convertView.findViewById(R.id.plusGear);
                    holder.rightButton = (TextView) convertView.findViewById(R.id.subtractGear);
                    holder.container = convertView;
                } else if (gearListItemType == R.layout.gear_list_item_add_accessories) {
                    holder.leftButton = (TextView) convertView.findViewById(R.id.plusGear);
                    holder.rightButton = null;
                } else {
                    holder.leftButton = null;
                    holder.rightButton = null;
                    holder.container = convertView.findViewById(R.id.container);
                }
                convertView.setTag(holder);
            }

            // Accessories are shown in italics through an HTML em tag and other rows in bold. The
            // flag is kept on the holder for badge drawing.
            if (node.isAccessory()) {
                holder.title.setTypeface(null, Typeface.NORMAL);
                holder.title.setText(Html.fromHtml("<em>" +node.getTitle()+"</em>"));
                holder.isAccessory = true;
            } else {
                holder.title.setTypeface(null, Typeface.BOLD);
                holder.title.setText(node.getTitle());
                holder.isAccessory = false;
            }

            if (holder.subtitle != null) {
                // The subtitle is hidden when it is null or only whitespace.
                if (node.getSubTitle() != null && node.getSubTitle().trim().length() > 0) {
                    holder.subtitle.setText(node.getSubTitle());
                    holder.subtitle.setVisibility(View.VISIBLE);
                } else {
                    holder.subtitle.setVisibility(View.GONE);
                }
            }

            if (gearListItemType == R.layout.gear_list_item_add_sub) {
                holder.leftButton.setOnClickListener(addItemClickListener);
                holder.leftButton.setOnLongClickListener(plusLongClickListener);
                holder.rightButton.setOnClickListener(subtractItemClickListener);

                // The position and holder are stored on each tagged view so the listeners can find
                // the node in gearList.
                holder.position = position;
                holder.leftButton.setTag(holder);
                holder.rightButton.setTag(holder);
                holder.container.setTag(holder);

                holder.container.setOnLongClickListener(accessoryLongClickListener);

                // Each bind creates a new gesture detector for the row. A tap on the focused row
                // opens its details, and a tap on any other row resets the focused row. A fling
                // toggles the clear button the same way left2right does.
                holder.container.setOnTouchListener(new View.OnTouchListener() {
                    final GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {

                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            if (inFocusViewHolder != null && inFocusViewHolder == holder) {
                                editItemClicked(holder.position);
                            } else {
                                if (inFocusViewHolder != null) {
                                    normalizeRightButton(inFocusViewHolder);
                                    inFocusViewHolder = null;
                                }
                            }
                            // onTouch returns the detector's result. Returning false here leaves
                            // the event to the row's own handling, such as its long click.
                            return false;
                        }

                        @Override
                        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                               float velocityY) {
                            GearNode node = gearList.get(holder.position);
                            if (node.isGearGroup())
                                return false;

                            if (!holder.isClearButtonShowing) {
                                if (inFocusViewHolder != null) {
                                    normalizeRightButton(inFocusViewHolder);
                                }
                                holder.rightButton.setBackgroundResource(R.drawable.clear_item_button);
                                holder.rightButton.setOnClickListener(clearItemClickListener);
                                holder.isClearButtonShowing = true ;
                                inFocusViewHolder = holder;
                            } else {
                                holder.rightButton.setBackgroundResource(R.drawable.button_red1dash);
                                holder.rightButton.setOnClickListener(subtractItemClickListener);
                                holder.isClearButtonShowing = false ;
                                inFocusViewHolder = null ;
                            }
                            return false;
                        }
                    };
                    final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(mContext, listener);
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return (gestureDetector.onTouchEvent(event));
                    }
                });
                setImageDrawableAndText(holder.leftButton, node.getItemCount(), gearListItemType, holder.isAccessory);
            } else if (gearListItemType == R.layout.gear_list_item_add_accessories) {

                // Group rows get a badge but no click listeners.
                holder.leftButton.setTag(holder);

                setImageDrawableAndText(holder.leftButton, node.getItemCount(), gearListItemType, holder.isAccessory);

            } else if (gearListItemType == R.layout.gear_list_item_category_title) {
                // Title rows keep their position so categoryTitleClickListener can find the item
                // that follows.
                holder.position = position;
                holder.container.setTag(holder);
                holder.container.setOnClickListener(categoryTitleClickListener);
            }



            return convertView;
        }
    }

    /**
     * Swipe callback that toggles the row's right button between minus and clear, resetting any
     * other focused row first. Gear group rows are ignored.
     */
    @Override
    public void left2right(View v) {
        GearNodeViewHolder holder = (GearNodeViewHolder) v.getTag();
        GearNode node = gearList.get(holder.position);
        if (node.isGearGroup())
            return;

        if (!holder.isClearButtonShowing) {
            if (inFocusViewHolder != null) {
                normalizeRightButton(inFocusViewHolder);
            }
            holder.rightButton.setBackgroundResource(R.drawable.clear_item_button);
            holder.rightButton.setOnClickListener(clearItemClickListener);
            holder.isClearButtonShowing = true ;
            inFocusViewHolder = holder;
        } else {
            holder.rightButton.setBackgroundResource(R.drawable.button_red1dash);
            holder.rightButton.setOnClickListener(subtractItemClickListener);
            holder.isClearButtonShowing = false ;
            inFocusViewHolder = null ;
        }
    }

    /**
     * Both horizontal directions toggle the same way.
     */
    @Override
    public void right2left(View v) {
        left2right( v);
    }

    /**
     * Vertical swipes are ignored.
     */
    @Override
    public void top2bottom(View v) {

    }

    @Override
    public void bottom2top(View v) {

    }
}
