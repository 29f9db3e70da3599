/*
 * Lets the user search gear by text and set how many of each item a job needs, saving every change
 * to the database at once. Each change of the search text calls refreshList, which reloads
 * mGearList from the database and inserts a category title row before each run of items that share
 * a parent category title. ItemSearchListAdapter binds each row of mGearList to one of three
 * layouts, and each row's holder records its list position so the shared click, long-click and
 * gesture listeners can find their node. inFocusViewHolder tracks the one row whose right button
 * is switched away from the minus button, so switching another row first restores it.
 */
package com.solrenex.techscouttouch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.solrenex.techscouttouch.model.GearCountModel;
import com.solrenex.techscouttouch.model.GearItemModel;
import com.solrenex.techscouttouch.model.GearNode;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * This is the Search list for adding a piece of gear to the job.
 */
public class AddGearItemSearchActivity extends Activity{

    private ListView mListView;
    private ItemSearchListAdapter mListAdapter;
    private EditText mSearchText;
    /**
     * Job key read from the launching intent; -1 if the extra is absent. It is passed to the
     * database search and written into every saved count.
     */
    private int mJobPK;
    /**
     * Backing list shared by the adapter and all listeners: holder positions index into it.
     * refreshList replaces it, so code must read the field each time rather than keep the old
     * list.
     */
    private List<GearNode> mGearList = new ArrayList<GearNode>();
    private SearchView mSearchView;

    /**
     * Builds the search UI for the running platform, then the result list and its item-click
     * handling. The list and adapter are created after the search listeners are attached; those
     * listeners only fire on user input, so mListView is set before they run.
     */
    @SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // mJobPK identifies the job whose counts are searched and saved.
        mJobPK = intent.getIntExtra("jobpk", -1);

        // Above API 10 a SearchView is used. Otherwise a plain EditText with a separate cancel
        // button gives the same behaviour.
        if (Build.VERSION.SDK_INT > 10)
        {
            setContentView(R.layout.search_items_honeycomb);
            mSearchView = (SearchView) findViewById(R.id.searchItemView);
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {

                    // Submitting only hides the keyboard and moves focus to the list; the list is
                    // already current because every text change refreshes it.
                    InputMethodManager imm = (InputMethodManager)getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                    mListView.requestFocus();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Every keystroke re-runs the database search; clearing the text empties the
                    // list.
                    refreshList(s);
                    return true;
                }
            });
        }
        else
        {
            setContentView(R.layout.search_items);

            View.OnClickListener searchCancelListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    InputMethodManager imm = (InputMethodManager)getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
                    mListView.requestFocus();
                }
            };


            mSearchText = (EditText) findViewById(R.id.searchItemText);
            mSearchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    // onTextChanged receives the full current text, so the list always matches
                    // what is typed.
                    refreshList(charSequence);

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            mSearchText
                   .setOnEditorActionListener(new EditText.OnEditorActionListener() {
                       public boolean onEditorAction(TextView v, int actionId,
                                                     KeyEvent event) {
                           boolean handled = false;
                           // The keyboard's search action re-runs the search with the text as it
                           // stands, in case no change event fired.
                           if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                               refreshList(v.getText());
                               handled = true;
                           }
                           return handled;
                       }
                   });


            // The image button only hides the keyboard and focuses the list; it leaves the search
            // text as it is.
            ImageView searchCancelButton = (ImageView) findViewById(R.id.searchButton);
           searchCancelButton.setOnClickListener(searchCancelListener);
        }


        mListView = (ListView) findViewById(R.id.mainListView);
        mListAdapter = new ItemSearchListAdapter(this);
        mListView.setAdapter(mListAdapter);

        // Tapping a row (outside its buttons) opens the item's detail settings by primary key.
        AdapterView.OnItemClickListener onItemTouchListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                GearNode node = mGearList.get(position);
                int pk = node.getPrimaryKey();

                // Rows whose key is zero or negative are skipped. refreshList gives its category
                // title rows pk -1, so tapping them goes no further here.
                if (pk > 0)
                {
                    Intent editIntent = new Intent(AddGearItemSearchActivity.this, ItemDetailSettingsActivity.class);
                    editIntent.putExtra("pk", pk);
                    startActivity(editIntent);
                }
            }};

        mListView.setOnItemClickListener(onItemTouchListener);
    }

    /**
     * Rebuilds mGearList for the text c and redraws the list. For example, search results [A(X),
     * B(X), C(Y)], where X and Y are parent category titles, become [title X, A, B, title Y, C].
     */
    private void refreshList(CharSequence c) {

        int lengthChars = c.length();
        // Empty text means no results rather than every item.
        if (lengthChars==0) {mGearList.clear();}
        if (lengthChars > 0) {
            // The search result replaces the list object outright; the adapter reads mGearList on
            // each call, so it sees the new list.
            mGearList = ((TechScoutApplication)this.getApplication()).mDbHelper.searchGearForStringWithJobCount(c.toString(), mJobPK);
            ListIterator<GearNode> gearListIterator = mGearList.listIterator();
            String previousCategoryTitle = null;

            // Insert a category title row before each run of items with the same parent category
            while (gearListIterator.hasNext()) {
                // Every element of the search result is cast to GearItemModel, so the database
                // search must return only gear items; inserted title rows are stepped over by the
                // iterator and are not cast.
                GearItemModel gear = (GearItemModel)gearListIterator.next();
                String categoryTitle = gear.parentCategoryTitle;

                // Items with a null title get no header and leave previousCategoryTitle unchanged.
                // A title reappearing after a different one gets a second header.
                if (categoryTitle != null && categoryTitle.equals(previousCategoryTitle)==false) {
                    GearCategoryModel category = new GearCategoryModel();
                    category.pk=-1;
                    category.title=categoryTitle;
                    category.parentCloudKey = gear.getParentKey();
                    // previous() moves the cursor back before the item just returned, and add()
                    // inserts the header there. next() then returns the same item again, so the
                    // loop resumes after it. In the example, header X lands before A and the next
                    // loop pass reads B.
                    gearListIterator.previous();
                    gearListIterator.add(category);
                    gearListIterator.next();
                    previousCategoryTitle = categoryTitle;
                }
            }
        }
        // Called in both the empty and non-empty cases so the list view redraws after a clear as
        // well.
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Returns a row's right button to the red minus state that decrements the count, and clears
     * both alternate-state flags. holder and its rightButton must be non-null.
     */
    private void normalizeRightButton(GearNodeViewHolder holder) {
        holder.rightButton.setBackgroundResource(R.drawable.button_red1dash);
        holder.rightButton.setOnClickListener(subtractItemClickListener);
        holder.isEditItemButtonShowing = false;
        holder.isClearButtonShowing = false;
    }

    /**
     * Picks the left button's background and text from a count and the row layout. Only the
     * add/subtract and accessory-group layouts are drawn; any other type leaves the view as it is.
     * quantity is a local copy, so the decrement below changes only what is shown, never the
     * stored count.
     */
    private void setImageDrawableAndText(TextView leftView, int quantity, int type, boolean isAccessory) {


        //@TODO: For plus/minus list type only, right now
        if (type == R.layout.gear_list_item_add_sub) {
            boolean isAccessorySlashPlus = false;

            // Accessories store one more than they show. For example, stored 1 shows 0 with a
            // check mark, stored 3 shows "2", and stored 0 stays 0 and shows the green plus.
            if (isAccessory==true && quantity>0) {
                isAccessorySlashPlus = true;
                --quantity; /// Hack to operate around the extra entity if it's an accessory slash (ie. == 1) for the plus and minus getting 1 off because of the extra subtracted count
            }
            // Ladder by shown value. 1 shows the one-digit red badge, as does 0 for an accessory
            // holding the extra count; 2 to 9 one-digit, 10 to 99 two-digit, 100 and up
            // three-digit red badges. 0 without the extra count, or anything negative, shows the
            // green plus with no text.
            if ( (quantity==1) || ( (quantity==0) && (isAccessorySlashPlus==true) ) ) {
                if (isAccessory==true && quantity==0) {
                    leftView.setBackgroundResource(R.drawable.button_red1check);
                    leftView.setText(null);
                } else {
                    leftView.setBackgroundResource(R.drawable.button_red1digit);
                    leftView.setText("" + quantity);
                }
            } else if (quantity>1 && quantity<10) {
                leftView.setBackgroundResource(R.drawable.button_red1digit);
                leftView.setText("" + quantity);
            } else if (quantity>9 && quantity<100) {
                leftView.setBackgroundResource(R.drawable.button_red2digit);
                leftView.setText("" + quantity);
            } else if (quantity>99) {
                leftView.setBackgroundResource(R.drawable.button_red3digit);
                leftView.setText("" + quantity);
            } else {
                leftView.setBackgroundResource(R.drawable.button_green1plus);
                leftView.setText(null);
            }
        }

        else if (type == R.layout.gear_list_item_add_accessories) {
            // Gear group rows use the same digit ranges in blue. Here the count is shown as
            // stored, and 0 or less shows the blue plus.
            if (quantity>0 && quantity<10) {
                leftView.setBackgroundResource(R.drawable.button_blue1digit);
                leftView.setText("" + quantity);
            } else if (quantity>9 && quantity<100) {
                leftView.setBackgroundResource(R.drawable.button_blue2digit);
                leftView.setText("" + quantity);
            } else if (quantity>99) {
                leftView.setBackgroundResource(R.drawable.button_blue3digit);
                leftView.setText("" + quantity);
            } else {
                leftView.setBackgroundResource(R.drawable.button_blue1plus);
                leftView.setText(null);
            }
        }



    }

    /**
     * Restores the focused row's right button and opens the detail settings for the item at
     * position. inFocusViewHolder must be non-null on entry, since normalizeRightButton reads its
     * right button.
     */
    private void editItemClicked(int position) {
        normalizeRightButton(inFocusViewHolder);
        inFocusViewHolder = null;
        GearNode gearNode = mGearList.get(position);
        Intent editIntent = new Intent(AddGearItemSearchActivity.this, ItemDetailSettingsActivity.class);
        int pk = gearNode.getPrimaryKey();
        editIntent.putExtra("pk", pk);
        startActivity(editIntent);

    }

    /**
     * Adapter over mGearList. Both getItem and getItemId return the position itself, so callers
     * map positions to nodes through mGearList directly.
     */
    public class ItemSearchListAdapter extends BaseAdapter {



        private Context mContext;
        private LayoutInflater inflator;
        int checkbox;

        public ItemSearchListAdapter(Context context) {
            mContext = context;
            inflator = (LayoutInflater)mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        }

        @Override
        public int getCount() { return mGearList.size(); }

        @Override
        public Object getItem(int i) { return i; }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Binds the node at position to a row. A row whose layout type matches the node's is
         * reused; otherwise a new row of the right layout is inflated.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            // A new holder is built on every call. When a row is reused, its fields are copied
            // from the row's tag, and the buttons and an item row get this new holder as their tag.
            final GearNodeViewHolder viewHolder = new GearNodeViewHolder();

            final GearNode node = mGearList.get(position);
            boolean changeView = false;

            // Type is chosen in order: gear groups get the accessory-group layout, inserted title
            // rows the category title layout, and everything else the add/subtract layout. The
            // layout id doubles as the type tag stored in the holder.
            int type = 0;
            // Determine list item type
            if (node.isGearGroup())
            {
                type = R.layout.gear_list_item_add_accessories;
            }
            else if (node instanceof GearCategoryModel)
            {
                type = R.layout.gear_list_item_category_title;
            }
            else
            {
                type = R.layout.gear_list_item_add_sub;
            }

            if (rowView != null)  {

                //Extract Row from ViewHolder Tag
                viewHolder.setTo((GearNodeViewHolder) rowView.getTag());
                // A recycled row whose stored layout differs from the needed one cannot be reused
                // and is inflated anew below.
                changeView = viewHolder.gearListItemType != type;

            }

           if ( (rowView == null) || (changeView == true) )  {

                //Add Text Titles
               viewHolder.gearListItemType = type;
               rowView = inflator.inflate(type, null);
               viewHolder.title = (TextView) rowView.findViewById(R.id.text1);
               viewHolder.subtitle = (TextView) rowView.findViewById(R.id.description);

               // Add Button Views
               if (type == R.layout.gear_list_item_add_sub)
               {
                     // Only this layout stores the whole row as container, which the touch and
                     // long-click handlers below are attached to.
                     viewHolder.leftButton = (TextView) rowView.findViewById(R.id.plusGear);
                     viewHolder.rightButton = (TextView) rowView.findViewById(R.id.subtractGear);
                     viewHolder.container = rowView;
               }
               else if (type == R.layout.gear_list_item_add_accessories)
               {
                   viewHolder.leftButton = (TextView) rowView.findViewById(R.id.plusGear);
                   viewHolder.rightButton = null;
               }
                else
               {
                   // Category title rows have no buttons. Later code reaches leftButton and
                   // rightButton only for the other two types.
                   viewHolder.leftButton=null;
                   viewHolder.rightButton= null;
               }

               rowView.setTag(viewHolder);
            }

            ///// Add Text
            // Title & Subtitle Text
            if (node.isAccessory()) {
                // Accessories are shown in normal-weight italics through HTML emphasis; other
                // items in bold. The flag is kept in the holder because the count display depends
                // on it.
                viewHolder.title.setTypeface(null, Typeface.NORMAL);
                viewHolder.title.setText(Html.fromHtml("<em>" + node.getTitle() + "</em>"));
                viewHolder.isAccessory=true;
            } else {
                viewHolder.title.setTypeface(null, Typeface.BOLD);
                viewHolder.title.setText(node.getTitle());
                viewHolder.isAccessory=false;
            }

            // Some layouts may have no description view, so the subtitle is only set when one was
            // found. A blank or whitespace-only subtitle hides it.
            if (viewHolder.subtitle!=null)
            {
                if (node.getSubTitle() != null && node.getSubTitle().trim().length() > 0) {
                    viewHolder.subtitle.setText(node.getSubTitle());
                    viewHolder.subtitle.setVisibility(View.VISIBLE);
                }
                else
                {
                    viewHolder.subtitle.setVisibility(View.GONE);
                }
            }

            // Listeners are reattached on every bind because the holder object is new each time
            // and reused rows may have been left in the clear or edit state.
            if (type == R.layout.gear_list_item_add_sub) {
                viewHolder.leftButton.setOnClickListener(addItemClickListener);
                viewHolder.leftButton.setOnLongClickListener(plusLongClickListener);
                viewHolder.rightButton.setOnClickListener(subtractItemClickListener);
                viewHolder.container.setOnLongClickListener(accessoryLongClickListener);

                // A new gesture detector is built per bind; its callbacks capture this call's
                // holder, so they act on the row's current position.
                viewHolder.container.setOnTouchListener(new View.OnTouchListener() {
                    final GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent motionEvent) {

                                // A single tap on the focused row opens its details. A tap on any
                                // other row while one is focused only restores that focused row.
                                if (inFocusViewHolder!=null && inFocusViewHolder==viewHolder) {
                                    editItemClicked(viewHolder.position);
                                } else if (inFocusViewHolder!=null) {
                                    normalizeRightButton(inFocusViewHolder);
                                    inFocusViewHolder = null;
                                }

                            // Returning false from the callbacks leaves the touch to the row's own
                            // long-click handling.
                            return false;
                        }

                        @Override
                        public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {

                            // A fling toggles the right button between the red minus and a clear
                            // button; showing it on one row first restores any other focused row.
                            GearNode gearNode = mGearList.get(viewHolder.position);

                            if (gearNode.isGearGroup() == true) {
                                return false;
                            } else {

                                if (viewHolder.isClearButtonShowing==false) {
                                    if (inFocusViewHolder!=null) {
                                        normalizeRightButton(inFocusViewHolder);
                                    }
                                    viewHolder.rightButton.setBackgroundResource(R.drawable.clear_item_button);
                                    viewHolder.rightButton.setOnClickListener(clearItemClickListener);
                                    viewHolder.isClearButtonShowing=true;
                                    inFocusViewHolder=viewHolder;
                                } else {
                                    viewHolder.rightButton.setBackgroundResource(R.drawable.button_red1dash);
                                    viewHolder.rightButton.setOnClickListener(subtractItemClickListener);
                                    viewHolder.isClearButtonShowing=false;
                                    inFocusViewHolder=null;
                                }
                            }

                            return false;
                        }

                    };

                    final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(mContext, listener);

                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return gestureDetector.onTouchEvent(motionEvent);
                    }
                } );

                // position and the tag on each button and the row are what every shared listener
                // uses to find this row's node.
                viewHolder.position = Integer.valueOf(position);
                viewHolder.leftButton.setTag(viewHolder);
                viewHolder.rightButton.setTag(viewHolder);
                viewHolder.container.setTag(viewHolder);
                setImageDrawableAndText(viewHolder.leftButton, node.getItemCount(), type, viewHolder.isAccessory);


            } else if (type == R.layout.gear_list_item_add_accessories) {

                // Gear group rows have only the left button: a tap opens the group's details
                // through the list's item click and a long press edits the count.
                viewHolder.position = Integer.valueOf(position);
                viewHolder.leftButton.setTag(viewHolder);
                viewHolder.leftButton.setOnLongClickListener(plusLongClickListener);
                viewHolder.leftButton.setOnClickListener(plusOnClickListener);
                setImageDrawableAndText(viewHolder.leftButton, node.getItemCount(), type, viewHolder.isAccessory);

            } else if (type == R.layout.gear_list_item_category_title) {

                // The title view is tagged so categoryTitleClickListener can find the row below
                // it.
                viewHolder.position = Integer.valueOf(position);
                viewHolder.title.setTag(viewHolder);
                viewHolder.title.setOnClickListener(categoryTitleClickListener);
            }


           return rowView;
        }

    }

    /**
     * The row whose right button currently shows the clear or edit state, or null when every row
     * shows the minus button.
     */
    GearNodeViewHolder inFocusViewHolder;

    private final View.OnClickListener addItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            GearNodeViewHolder viewHolder = (GearNodeViewHolder) view.getTag();
            GearNode node = mGearList.get(viewHolder.position);

            // Counts are capped at 999, matching the three-digit badge and the quantity dialog's
            // limit.
            if (node.getItemCount() >= 999) {
                return;
            }

            node.incrementItemCount();

            // The full new count, not a change, is saved for this job, item and cloud key; the
            // first argument is passed as null.
            GearCountModel count = new GearCountModel(null, mJobPK, node.getPrimaryKey(), node.getItemCount(), node.getCloudKey());
            ((TechScoutApplication)getApplication()).mDbHelper.saveJobGearCount(count);
            setImageDrawableAndText(viewHolder.leftButton, node.getItemCount(), viewHolder.gearListItemType, viewHolder.isAccessory);

        }
    };

    private final View.OnClickListener subtractItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            GearNodeViewHolder viewHolder = (GearNodeViewHolder) view.getTag();
            GearNode node = mGearList.get(viewHolder.position);

            // Counts never go below zero; a tap at zero does nothing and saves nothing.
            if (node.getItemCount() == 0) {
                return;
            }

            node.decrementItemCount();

            GearCountModel count = new GearCountModel(null, mJobPK, node.getPrimaryKey(), node.getItemCount(), node.getCloudKey());

            ((TechScoutApplication)getApplication()).mDbHelper.saveJobGearCount(count);
            setImageDrawableAndText(viewHolder.leftButton, node.getItemCount(), viewHolder.gearListItemType, viewHolder.isAccessory);

        }
    };

    /**
     * Set on a row's right button while it shows the blue edit arrow.
     */
    private final View.OnClickListener editItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            GearNodeViewHolder holder = (GearNodeViewHolder) view.getTag();
            editItemClicked(holder.position);

        }
    };

    private final View.OnLongClickListener accessoryLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // A long press on an add/subtract row toggles its right button between the minus
            // button and a blue edit arrow, restoring any other focused row first. Returning true
            // consumes the long press.
            GearNodeViewHolder holder = (GearNodeViewHolder) view.getTag();
            GearNode node = mGearList.get(holder.position);

            // Category titles do not allow accessory editing
            if (node instanceof GearCategoryModel) {
                return false;
            }

            if (holder.isEditItemButtonShowing!=true) {

                if (inFocusViewHolder!=null) {
                    normalizeRightButton(inFocusViewHolder);
                }
                holder.rightButton.setBackgroundResource(R.drawable.button_blue1arrow);

                holder.rightButton.setOnClickListener(editItemClickListener);
                holder.isEditItemButtonShowing=true;
                inFocusViewHolder=holder;
            } else {
                holder.rightButton.setBackgroundResource(R.drawable.button_red1dash);
                holder.rightButton.setOnClickListener(subtractItemClickListener);
                holder.isEditItemButtonShowing=false;
                inFocusViewHolder=null;
            }

            return true;
        }
    };

    /**
     * Tapping a category title opens the gear browser for that category, keyed by the parent key
     * of the item just below the title.
     */
    private final View.OnClickListener categoryTitleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            GearNodeViewHolder holder = (GearNodeViewHolder) view.getTag();

            int itemPosition = holder.position;
            // refreshList puts each title directly before an item, so position + 1 is that title's
            // first item. The bound only guards the last index.
            if (itemPosition < mGearList.size() - 1) {
                itemPosition++;  // The category is before the gear item so increment postion to get first item for parent key
            }
            GearNode node = mGearList.get(itemPosition);


            Intent addGearIntent = new Intent(AddGearItemSearchActivity.this, AddGearActivity.class);
            addGearIntent.putExtra("jobpk", mJobPK);
            String pk = node.getParentKey();
            addGearIntent.putExtra("pk", pk);
            startActivity(addGearIntent);
        }
    };

    /**
     * A long press on a count button opens a numeric dialog to set the count directly. It also
     * marks this row as focused without changing its right button.
     */
    private final View.OnLongClickListener plusLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            final GearNodeViewHolder viewHolder = (GearNodeViewHolder) view.getTag();
            final GearNode node = mGearList.get(viewHolder.position);

            inFocusViewHolder = viewHolder;

            AlertDialog.Builder alert = new AlertDialog.Builder(AddGearItemSearchActivity.this);

            alert.setTitle("Enter Quantity");
            alert.setMessage(node.getTitle());

            final EditText input = new EditText(AddGearItemSearchActivity.this);
            input.setInputType(InputType.TYPE_CLASS_NUMBER);

            // The dialog shows the visible count. It subtracts one when the stored accessory count
            // is above 0, so stored 1 shows 0 and stored 0 is shown as it is.
            if (node.isAccessory()==true && node.getItemCount() > 0) {
                // Example: an accessory storing 4 shows 3; entering 5 stores 6, which
                // setImageDrawableAndText shows as "5".
                input.setText("" + (node.getItemCount()-1));
            } else {
                input.setText("" + node.getItemCount());
            }

            input.setSelection(input.getText().length());
            // The three-character limit keeps entries at 999 or below; the range check below also
            // rejects anything outside 0 to 999.
            input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
            input.setSelectAllOnFocus(true);
            alert.setView(input);
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    String newCount = input.getText().toString();
                    // Empty or non-numeric text throws NumberFormatException, which is caught, so
                    // the count and database stay unchanged.
                    try {
                        Integer num = Integer.parseInt(newCount);

                        if (num>=0 && num<=999) {

                            // The accessory's hidden extra count is added back before storing, so
                            // entering 0 stores 1 and shows the check mark.
                            if (node.isAccessory()==true) {
                                num = num + 1;
                            }

                            node.setItemCount(num);
                            setImageDrawableAndText(viewHolder.leftButton, node.getItemCount(), viewHolder.gearListItemType, viewHolder.isAccessory);

                            GearCountModel count = new GearCountModel(null, mJobPK, node.getPrimaryKey(), node.getItemCount(), node.getCloudKey());
                            ((TechScoutApplication)getApplication()).mDbHelper.saveJobGearCount(count);

                        }
                    } catch (NumberFormatException e) {
                    }
                }
            });

            alert.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });

            // The keyboard is requested 300 ms after the dialog appears, once the input can take
            // focus.
            alert.show();

            // open keyboard
            input.postDelayed(new Runnable() {
                @Override
                public void run() {
                    input.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 300);

            return true;
        }
    };

    /**
     * For gear group rows, builds a throwaway row for the position and fires the list's item
     * click, so the group opens its details like a tapped row.
     */
    private final View.OnClickListener plusOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            GearNodeViewHolder viewHolder = (GearNodeViewHolder) view.getTag();

            mListView.performItemClick(mListView.getAdapter().getView(viewHolder.position, null, null), viewHolder.position, mListView.getAdapter().getItemId(viewHolder.position));

        }
    };

    /**
     * Sets the count to zero, redraws, puts back the minus button and saves the zero count for
     * this job.
     */
    private final View.OnClickListener clearItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            GearNodeViewHolder viewHolder = (GearNodeViewHolder) view.getTag();
            GearNode node = mGearList.get(viewHolder.position);

            // Zero is stored even for accessories, so the row then shows the green plus rather
            // than the check mark.
            node.setItemCount(0);
            setImageDrawableAndText(viewHolder.leftButton, node.getItemCount(), viewHolder.gearListItemType, viewHolder.isAccessory);
            normalizeRightButton(viewHolder);

            GearCountModel count = new GearCountModel(null, mJobPK, node.getPrimaryKey(), node.getItemCount(), node.getCloudKey());
            ((TechScoutApplication)getApplication()).mDbHelper.saveJobGearCount(count);
        }
    };
}
