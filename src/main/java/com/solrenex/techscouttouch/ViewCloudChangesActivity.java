/*
 * Lists one job's gear that differs from the cloud copy, grouped under category headers, and lets
 * the user change item counts, clear them or open item and category screens. onCreate reads the
 * job from the application's database helper using the "jobpk" extra. Each onResume reloads the
 * list, inserts header nodes and attaches a new adapter. The adapter binds each row to a
 * GearNodeViewHolder stored as the tag of the row and its buttons, so every listener can recover
 * the row index and edit the shared gearList in place. Any edit sets isItemsChanged, and onPause
 * then writes the whole list back.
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

/**
 * Also implements SwipeInterface: its horizontal swipe callbacks toggle a row's clear button, and
 * the vertical ones do nothing.
 */
public class ViewCloudChangesActivity extends AppCompatActivity
        implements SwipeInterface {

    protected static final String TAG = null;
    private ListView mListView;
    /**
     * Rows in display order: the gear items from the database, with a GearCategoryModel header
     * inserted before each run of one category. Every holder's position is an index into this
     * list, so it must match the list the adapter was built over.
     */
    private List<GearNode> gearList;
    private JobInfoModel mJobInfo;
    /**
     * Set by every count change (plus, minus, clear, quantity dialog) and read in onPause to
     * decide whether to write gearList back; nothing here resets it.
     */
    private boolean isItemsChanged = false;

    /**
     * Display density read in onCreate and handed to the ViewSwipeDetector built there.
     */
    private float mDensity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mDensity = dm.density;

        setContentView(R.layout.view_order);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setSubtitle(R.string.view_order);
        Intent intent = getIntent();
        // Defaults to -1 when the extra is missing. Only a positive key loads the job; otherwise
        // mJobInfo stays null and onResume never builds the list.
        final int jobpk = intent.getIntExtra("jobpk", -1);

        if (jobpk > 0) {
            CloudDatabaseHelper dbh = ((TechScoutApplication) getApplication()).mDbHelper;
            mJobInfo = dbh.getJobInfo(jobpk);
            toolbar.setTitle(mJobInfo.title);
            setTitle(mJobInfo.title);
        }
        toolbar.setSubtitle("Viewing Local Changes");
        setSupportActionBar(toolbar);

        mListView = (ListView) findViewById(R.id.mainListView);
        mSwipeDetector = new ViewSwipeDetector(this, mDensity);

    }

    /**
     * Returns a row's right button to its plain minus role. It drops clear and edit modes and
     * restores the subtract listener, and the button shows the drop below the previous count when
     * there is one. Callers pass inFocusViewHolder or the row just cleared; a null holder would
     * throw.
     */
    private void normalizeRightButton(GearNodeViewHolder rowData) {
        rowData.rightButton.setBackgroundResource(R.drawable.button_red1dash);
        rowData.rightButton.setOnClickListener(subtractItemClickListener);
        rowData.isEditItemButtonShowing = false;
        rowData.isClearButtonShowing = false;

        GearNode node = gearList.get(rowData.position);
        // For example, a count of 2 against a previous count of 5 shows "-3" on a blue button; an
        // equal or higher count shows an empty red minus.
        if (node.getItemCount() <node.getPrevCount()) {
            rowData.rightButton.setBackgroundResource(R.drawable.button_blue1digit);
            String text = String.format("%d", node.getItemCount()-node.getPrevCount());
            rowData.rightButton.setText(text);
        }
        else {
            rowData.rightButton.setText(null);
            rowData.rightButton.setBackgroundResource(R.drawable.button_red1dash);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CloudDatabaseHelper dbh;
        if (mJobInfo != null) {
            dbh = ((TechScoutApplication) getApplication()).mDbHelper;
            // Reloaded on every resume, so changes made in the item or category screens started
            // from here appear on return. onPause has already saved this screen's edits before
            // those screens open.
            gearList = dbh.getGearItemListForCloudJobDifferences(mJobInfo.pk);

            // insert a category title node before each new category
            ListIterator<GearNode> it = gearList.listIterator();
            String prevCategoryTitle = null;
            GearCategoryModel titleNode;
            while(it.hasNext()) {
                // The cast assumes the helper returns only GearItemModel elements. Headers
                // inserted below are never returned by next(), so they are never cast.
                GearItemModel gearItem = (GearItemModel) it.next();
                String category = gearItem.parentCategoryTitle;
                // Items with a null category get no header and leave prevCategoryTitle unchanged.
                // A header is added only when the title differs from the previous one, so items
                // must arrive grouped by category or the same header repeats.
                if ((category!=null) && !category.equals(prevCategoryTitle)) {
                    titleNode = new GearCategoryModel();
                    titleNode.title = category;
                    titleNode.parentCloudKey = gearItem.getParentKey();
                    // previous() steps back over the item just returned, add() puts the header in
                    // front of it, and next() returns the same item again so the loop carries on
                    // after it. For example, categories A, A, B become [A header, A1, A2, B
                    // header, B1].
                    it.previous();
                    it.add(titleNode);
                    it.next();
                    prevCategoryTitle = category;
                }
            }
            // A new adapter each time, because gearList is a new list object after the reload.
            mListView.setAdapter(new GearListAdapter(this));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saves only when a count changed. This uses mJobInfo.pk; edits are only possible once
        // onResume has built the list for a loaded job.
        if (isItemsChanged) {
            CloudDatabaseHelper dbh;
            dbh = ((TechScoutApplication) getApplication()).mDbHelper;
            dbh.saveJobGearList(gearList, mJobInfo.pk);
        }
    }

    /**
     * Adapts gearList to three row layouts chosen by node kind: gear groups, category headers, and
     * ordinary items with plus and minus buttons.
     */
    public class GearListAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater inflator;
        int checkbox;

        public GearListAdapter(Context c) {
            mContext = c;
            inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return gearList.size();
        }

        /**
         * Returns the index itself, not the node; the listeners here read gearList directly.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a new holder on every call. A recycled view is reused only when its holder's
         * gearListItemType equals the layout this node needs. Otherwise the layout is inflated
         * again, and the view references are looked up and stored as the row's tag.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            boolean isSameLayout;
            final GearNodeViewHolder viewHolder = new GearNodeViewHolder();

            GearNode node = gearList.get(position);

            int layoutResId;
            if (node.isGearGroup()) {
                layoutResId = R.layout.gear_list_item_add_accessories;
            }
            else if (node instanceof GearCategoryModel) {
                layoutResId = R.layout.gear_list_item_category_title;
            }
            else {
                layoutResId = R.layout.gear_list_item_add_sub;
            }

            if (convertView != null ) {
                final GearNodeViewHolder previousRowHolder = (GearNodeViewHolder)convertView.getTag();
                // setTo fills the new holder from the recycled row's holder. The code below relies
                // on it supplying the layout type compared next and the view references used when
                // no inflation happens.
                viewHolder.setTo(previousRowHolder);
                isSameLayout = viewHolder.gearListItemType == layoutResId;
            }
            else {
                isSameLayout = false;
            }

            if ((convertView == null) || (!isSameLayout)) {
                viewHolder.gearListItemType = layoutResId;
                convertView = inflator.inflate(layoutResId, null);

                viewHolder.title = (TextView) convertView.findViewById(R.id.text1);
                viewHolder.subtitle = (TextView) convertView.findViewById(R.id.description);
                // Only item rows get both buttons plus the row as container. Group rows keep only
                // a plus button and header rows keep only the container, so later code tests the
                // layout before touching a button.
                if (layoutResId == R.layout.gear_list_item_add_sub) {
                    viewHolder.leftButton = (TextView)convertView.findViewById(R.id.plusGear);
                    viewHolder.rightButton = (TextView)convertView.findViewById(R.id.subtractGear);
                    viewHolder.container = convertView;
                }
                else if (layoutResId == R.layout.gear_list_item_add_accessories) {
                    viewHolder.leftButton = (TextView)convertView.findViewById(R.id.plusGear);
                    viewHolder.rightButton = null;
                }
                else {
                    viewHolder.leftButton = null;
                    viewHolder.rightButton = null;
                    viewHolder.container = convertView.findViewById(R.id.container);
                }
                convertView.setTag(viewHolder);
            }

            // Accessories are drawn in italics through an HTML em tag at normal weight; everything
            // else is bold. isAccessory is kept on the holder because setImageDrawableAndText
            // needs it for the count offset.
            if (node.isAccessory()) {
                viewHolder.title.setTypeface(null, Typeface.NORMAL);
                viewHolder.title.setText(Html.fromHtml("<em>"+node.getTitle()+"</em>"));
                viewHolder.isAccessory = true;
            }
            else {
                viewHolder.title.setTypeface(null, Typeface.BOLD);
                viewHolder.title.setText(node.getTitle());
                viewHolder.isAccessory = false;
            }
            if (viewHolder.subtitle != null) {
                // A null or whitespace-only subtitle is hidden with GONE, so the row collapses
                // instead of leaving a blank line.
                if ((node.getSubTitle() != null) && (node.getSubTitle().trim().length() > 0)) {
                    viewHolder.subtitle.setText(node.getSubTitle());
                    viewHolder.subtitle.setVisibility(View.VISIBLE);
                }
                else {
                    viewHolder.subtitle.setVisibility(View.GONE);
                }
            }

            if (layoutResId == R.layout.gear_list_item_add_sub) {
                viewHolder.leftButton.setOnClickListener(addItemClickListener);
                viewHolder.leftButton.setOnLongClickListener(plusLongClickListener);
                viewHolder.rightButton.setOnClickListener(subtractItemClickListener);
                // Same rule as normalizeRightButton: only a count below the previous count shows
                // the negative difference.
                if (node.getItemCount() < node.getPrevCount()) {
                    viewHolder.rightButton.setBackgroundResource(R.drawable.button_blue1digit);
                    String text = String.format("%d", node.getItemCount()-node.getPrevCount());
                    viewHolder.rightButton.setText(text);
                }
                else {
                    viewHolder.rightButton.setText(null);
                    viewHolder.rightButton.setBackgroundResource(R.drawable.button_red1dash);
                }
                // Buttons and the row carry the holder as their tag so listeners can find the row
                // index and both buttons.
                viewHolder.position = position;
                viewHolder.leftButton.setTag(viewHolder);
                viewHolder.rightButton.setTag(viewHolder);
                viewHolder.container.setTag(viewHolder);
                // A long-press on the row toggles the edit arrow, while a long-press on the plus
                // button opens the quantity dialog instead.
                viewHolder.container.setOnLongClickListener(accessoryLongClickListener);

                // A new detector is attached on every bind. A single tap on the row that holds
                // focus opens its detail screen; a tap on any other row only dismisses the focused
                // row's clear or edit button.
                viewHolder.container.setOnTouchListener(new ListView.OnTouchListener() {
                    final GestureDetector.SimpleOnGestureListener listener =
                            new GestureDetector.SimpleOnGestureListener() {
                                @Override
                                public boolean onSingleTapUp(MotionEvent e) {
                                    // Holders are compared by reference, and getView makes a new
                                    // holder on every bind. Once the focused row is rebound, a tap
                                    // on it takes the dismiss branch instead.
                                    if ((inFocusViewHolder != null) && (inFocusViewHolder == viewHolder)) {
                                        editItemClicked(viewHolder.position);
                                    }
                                    else if (inFocusViewHolder != null) {
                                        normalizeRightButton(inFocusViewHolder);
                                        inFocusViewHolder = null;
                                    }
                                    return false;
                                }

                                @Override
                                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                                       float velocityY) {
                                    // A fling does the same toggle as left2right: a group row is
                                    // ignored; otherwise the clear button is shown, or hidden when
                                    // it is already showing.
                                    GearNode node = gearList.get(viewHolder.position);
                                    if (node.isGearGroup() ) {
                                        return false;
                                    }

                                    if (!viewHolder.isClearButtonShowing) {
                                        if (inFocusViewHolder != null) {
                                            normalizeRightButton(inFocusViewHolder);
                                        }
                                        viewHolder.rightButton.setBackgroundResource(R.drawable.clear_item_button);
                                        viewHolder.rightButton.setOnClickListener(clearItemClickListener);
                                        viewHolder.isClearButtonShowing = true;
                                        inFocusViewHolder = viewHolder;
                                    }
                                    else {
                                        viewHolder.rightButton.setBackgroundResource(R.drawable.button_red1dash);
                                        viewHolder.rightButton.setOnClickListener(subtractItemClickListener);
                                        viewHolder.isClearButtonShowing = false;
                                        inFocusViewHolder = null;
                                    }
                                    return false;
                                }
                            };

                    final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(mContext, listener);

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return gestureDetector.onTouchEvent(event);
                    }
                });

                // The plus button shows the count, with the accessory offset applied inside
                // setImageDrawableAndText.
                setImageDrawableAndText(viewHolder.leftButton, node.getItemCount(),
                        layoutResId, viewHolder.isAccessory);

            }
            else if (layoutResId == R.layout.gear_list_item_add_accessories) {
                // Group rows only redraw their plus button in the blue style; no listeners are
                // attached on this path.
                viewHolder.leftButton.setTag(viewHolder);
                setImageDrawableAndText(viewHolder.leftButton, node.getItemCount(),
                        layoutResId,viewHolder.isAccessory);
            }
            else if (layoutResId == R.layout.gear_list_item_category_title) {
                // Headers store their index so the click handler can read the next row for the
                // category's parent key.
                viewHolder.position = position;
                viewHolder.container.setTag(viewHolder);
                viewHolder.container.setOnClickListener(categoryTitleClickListener);
            }

            return convertView;
        }
    }

    /**
     * Plus button: raises the node's count by one, redraws both buttons and marks the list
     * changed. There is no upper limit on this path.
     */
    private final View.OnClickListener addItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final GearNodeViewHolder rowData = (GearNodeViewHolder)v.getTag();

            final GearNode node = gearList.get(rowData.position);
            node.incrementItemCount();

            setImageDrawableAndText(rowData.leftButton, node.getItemCount(),
                    rowData.gearListItemType, rowData.isAccessory);

            if (node.getItemCount() < node.getPrevCount()) {
                rowData.rightButton.setBackgroundResource(R.drawable.button_blue1digit);
                String text = String.format("%d", node.getItemCount()-node.getPrevCount());
                rowData.rightButton.setText(text);
            }
            else {
                rowData.rightButton.setText(null);
                rowData.rightButton.setBackgroundResource(R.drawable.button_red1dash);
            }

            isItemsChanged = true;
        }
    };

    private final View.OnClickListener subtractItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final GearNodeViewHolder rowData = (GearNodeViewHolder)v.getTag();
            final GearNode node = gearList.get(rowData.position);

            // At 0 the handler returns at once, so this button never takes a count below zero and
            // does not mark the list changed.
            if (node.getItemCount() == 0) {
                return;
            }
            else {
                node.decrementItemCount();
            }

            setImageDrawableAndText(rowData.leftButton,
                    node.getItemCount(), rowData.gearListItemType, rowData.isAccessory);
            if (node.getItemCount() < node.getPrevCount()) {
                rowData.rightButton.setBackgroundResource(R.drawable.button_blue1digit);
                String text = String.format("%d", node.getItemCount()-node.getPrevCount());
                rowData.rightButton.setText(text);
            }
            else {
                rowData.rightButton.setText(null);
                rowData.rightButton.setBackgroundResource(R.drawable.button_red1dash);
            }

            isItemsChanged = true;

        }
    };

    /**
     * This listener is set only by accessoryLongClickListener, which makes that row
     * inFocusViewHolder at the same time.
     */
    private final View.OnClickListener editItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final GearNodeViewHolder rowData = (GearNodeViewHolder)v.getTag();
            editItemClicked(rowData.position);
        }
    };

    /**
     * Toggles the row's right button between the minus and a blue edit arrow. Entering edit mode
     * first returns the previously focused row to normal, and returning true consumes the
     * long-press. Group rows return false and are left alone.
     */
    private final View.OnLongClickListener accessoryLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            final GearNodeViewHolder rowData = (GearNodeViewHolder)v.getTag();
            final GearNode node = gearList.get(rowData.position);
            if (node.isGearGroup()) {
                // return false if main group item clicked on
                return false;
            }
            if (!rowData.isEditItemButtonShowing) {
                if (inFocusViewHolder != null) {
                    normalizeRightButton(inFocusViewHolder);
                }
                rowData.rightButton.setBackgroundResource(R.drawable.button_blue1arrow);
                rowData.rightButton.setOnClickListener(editItemClickListener);
                rowData.isEditItemButtonShowing = true;
                inFocusViewHolder = rowData;
            }
            else {
                rowData.rightButton.setBackgroundResource(R.drawable.button_red1dash);
                rowData.rightButton.setOnClickListener(subtractItemClickListener);
                rowData.isEditItemButtonShowing = false;
                inFocusViewHolder = null;
            }
            return true;
        }
    };

    /**
     * Requires inFocusViewHolder to be non-null, because normalizeRightButton dereferences it;
     * both callers reach it while a row holds focus. The detail screen receives the node's primary
     * key as "pk".
     */
    private void editItemClicked(int position) {
        normalizeRightButton(inFocusViewHolder);
        inFocusViewHolder = null;
        GearNode node = gearList.get(position);
        Intent intent = new Intent(this, ItemDetailSettingsActivity.class);
        intent.putExtra("pk", node.getPrimaryKey());
        startActivity(intent);
    }

    private final View.OnClickListener categoryTitleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the row after the header, the first item of this category, and passes its
            // parent key as "pk"; a header at index 3 reads node 4. A header in the last row reads
            // itself. The new index is written back into the holder.
            final GearNodeViewHolder rowData = (GearNodeViewHolder)v.getTag();

            // the first item after the title carries the category's parent key
            if (rowData.position < (gearList.size()-1)) {
                rowData.position = rowData.position + 1;
            }
            final GearNode node = gearList.get(rowData.position);

            Intent intent = new Intent (ViewCloudChangesActivity.this, AddGearActivity.class);
            intent.putExtra("jobpk", mJobInfo.pk);
            intent.putExtra("pk", node.getParentKey());
            startActivity(intent);

        }
    };

    /**
     * Plus long-press: opens a dialog to type a quantity of at most three digits. Group rows
     * return false, so the long-press is not consumed.
     */
    private final View.OnLongClickListener plusLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Log.d(TAG, "Plus Long Click");
            final GearNodeViewHolder rowData = (GearNodeViewHolder)v.getTag();
            final GearNode model = gearList.get(rowData.position);
            if (model.isGearGroup()) {
                return false;
            }

            inFocusViewHolder = rowData;
            final AlertDialog.Builder alert = new AlertDialog.Builder(ViewCloudChangesActivity.this);
            alert.setTitle("Enter Quantity");
            alert.setMessage(model.getTitle());

            // Set an EditText view to get user input
            final EditText input = new EditText(ViewCloudChangesActivity.this);
            // TYPE_CLASS_NUMBER without the signed flag accepts digits only, so no minus sign can
            // be typed.
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Pre-fills the number the button shows, which for an accessory is one below the
            // stored count. The Ok handler adds the one back.
            if (model.isAccessory() && (model.getItemCount() > 0)) {
                input.setText ("" + (model.getItemCount()-1));
            }
            else {
                input.setText("" + model.getItemCount());
            }
            // The cursor goes to the end of the pre-filled text, and select-all on focus lets
            // typing replace it.
            input.setSelection(input.getText().length());
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
            input.setSelectAllOnFocus(true);
            alert.setView(input);

            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String value = input.getText().toString();
                    int count;
                    try {
                        // An empty field makes parseInt throw, and the catch leaves the count
                        // unchanged. Typing 3 for an accessory stores 4, and the button shows 3.
                        // Typing 0 for an accessory stores 1, which setImageDrawableAndText draws
                        // as the check mark.
                        count = Integer.parseInt(value);
                        if ((count >= 0) && (count <= 999)) {
                            if (model.isAccessory()) {
                                count++;
                            }
                            model.setItemCount(count);
                            // Only the plus button is redrawn; the right button keeps whatever it
                            // showed before the dialog.
                            setImageDrawableAndText(rowData.leftButton, model.getItemCount(),
                                    rowData.gearListItemType, rowData.isAccessory);
                            isItemsChanged = true;
                        }
                    } catch (NumberFormatException e) {
                    }
                }
            });


            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                }
            });

            alert.show();
            // Runs 300 ms after show, once the dialog is up, to focus the field and raise the soft
            // keyboard.
            input.postDelayed(new Runnable() {
                public void run() {
                    input.requestFocus();
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 300);

            return true;
        }
    };

    /**
     * Clear button, reached by a swipe or fling. It sets the count to 0, redraws the plus button,
     * and puts the right button back to minus, which then shows the drop if the previous count was
     * higher.
     */
    private final View.OnClickListener clearItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final GearNodeViewHolder rowData = (GearNodeViewHolder)v.getTag();
            final GearNode node = gearList.get(rowData.position);
            node.setItemCount(0);
            setImageDrawableAndText(rowData.leftButton,node.getItemCount(),
                    rowData.gearListItemType, rowData.isAccessory);
            normalizeRightButton(rowData);
            isItemsChanged = true;
        }
    };


    /**
     * Styles a row's plus button from its count. Item rows use red backgrounds sized for one, two
     * or three digits and a green plus at zero; group rows use the blue set. On an item row, an
     * accessory's stored count above 0 is shown one lower, so stored 1 draws the check mark and
     * stored 3 draws 2.
     */
    private void setImageDrawableAndText(TextView plusButton, int count, int layoutType,
                                         boolean isAccessory) {
        int resId = 0;
        if (layoutType == R.layout.gear_list_item_add_sub) {
            boolean isAccessorySelected = false;
            int tmpCount = count;
            if (isAccessory && (tmpCount>0)) {
                tmpCount--;
                isAccessorySelected = true;
            }
            // After the accessory offset, tmpCount 0 with isAccessorySelected means a selected
            // accessory with no extra quantity. The inner test sends that case to the check mark,
            // while a plain count of 1 shows the digit.
            if ((tmpCount == 1) || ((tmpCount == 0) && isAccessorySelected) ){
                if (isAccessory && (tmpCount == 0)) {
                    resId = R.drawable.button_red1check;
                    plusButton.setBackgroundResource(resId);
                    plusButton.setText(null);
                }
                else {
                    resId = R.drawable.button_red1digit;
                    plusButton.setBackgroundResource(resId);
                    plusButton.setText("" + tmpCount);
                }
            }
            else if ((tmpCount > 1) && (tmpCount < 10)) {
                resId = R.drawable.button_red1digit;
                plusButton.setBackgroundResource(resId);
                plusButton.setText("" + tmpCount);
            }
            else if ((tmpCount > 9) && (tmpCount < 100)) {
                resId = R.drawable.button_red2digit;
                plusButton.setBackgroundResource(resId);
                plusButton.setText("" + tmpCount);
            }
            else if (tmpCount > 99) {
                resId = R.drawable.button_red3digit;
                plusButton.setBackgroundResource(resId);
                plusButton.setText("" + tmpCount);
            }
            else {
                // Zero, and any negative count, land here: an accessory stored as 0 or a
                // non-accessory at 0 shows the green plus with no text.
                resId = R.drawable.button_green1plus;
                plusButton.setBackgroundResource(resId);
                plusButton.setText(null);
            }
        } else if (layoutType == R.layout.gear_list_item_add_accessories) {
            // Group rows have no accessory offset. Counts of 1 to 9, 10 to 99, and 100 and up pick
            // the blue backgrounds by width; anything lower shows the blue plus.
            if ((count > 0) && (count < 10)) {
                resId = R.drawable.button_blue1digit;
                plusButton.setBackgroundResource(resId);
                plusButton.setText("" + count);
            }
            else if ((count > 9) && (count < 100)) {
                resId = R.drawable.button_blue2digit;
                plusButton.setBackgroundResource(resId);
                plusButton.setText("" + count);
            }
            else if (count > 99) {
                resId = R.drawable.button_blue3digit;
                plusButton.setBackgroundResource(resId);
                plusButton.setText("" + count);
            }
            else {
                resId = R.drawable.button_blue1plus;
                plusButton.setBackgroundResource(resId);
                plusButton.setText(null);
            }
        }
    }

    /**
     * Holder of the row last put into clear or edit mode, or of the row with an open quantity
     * dialog, or null. Mode switches normalize the previous holder through this field.
     */
    GearNodeViewHolder inFocusViewHolder;

    @Override
    public void top2bottom(View v) {
    }

    @Override
    public void bottom2top(View v) {
    }

    /**
     * Swipe callback; expects a row view whose tag is a GearNodeViewHolder. It performs the same
     * toggle as the row's fling handler: clear mode goes on, replacing any other focused row, or
     * goes back to minus if it is already on.
     */
    @Override
    public void left2right(View v) {
        final GearNodeViewHolder rowHolder = (GearNodeViewHolder)v.getTag();
        GearNode node = gearList.get(rowHolder.position);
        if (node.isGearGroup()) {
            // main group items have no clear button
            return;
        }
        if (!rowHolder.isClearButtonShowing) {
            if (inFocusViewHolder != null) {
                normalizeRightButton(inFocusViewHolder);
            }
            rowHolder.rightButton.setBackgroundResource(R.drawable.clear_item_button);
            rowHolder.rightButton.setOnClickListener(clearItemClickListener);
            rowHolder.isClearButtonShowing = true;
            inFocusViewHolder = rowHolder;
        }
        else {
            rowHolder.rightButton.setBackgroundResource(R.drawable.button_red1dash);
            rowHolder.rightButton.setOnClickListener(subtractItemClickListener);
            rowHolder.isClearButtonShowing = false;
            inFocusViewHolder = null;
        }

    }

    /**
     * Both horizontal directions share one toggle, so a swipe either way has the same effect.
     */
    @Override
    public void right2left(View v) {
        left2right(v);
    }

    /**
     * Created in onCreate from this activity and the display density.
     */
    ViewSwipeDetector mSwipeDetector;

}
