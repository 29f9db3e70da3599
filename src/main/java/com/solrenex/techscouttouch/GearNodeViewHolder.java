/*
 * Holds the views and display state for one gear list row, including which buttons show, whether
 * the row is an accessory, its item type and its position. setTo overwrites every field from
 * another holder.
 */
package com.solrenex.techscouttouch;

import android.view.View;
import android.widget.TextView;

public class GearNodeViewHolder  {
    public View container;
    protected boolean isEditItemButtonShowing = false;
    protected boolean isClearButtonShowing = false;
    protected boolean isAccessory = false;

    TextView title;
    TextView subtitle;
    TextView leftButton;
    TextView rightButton;
    Integer gearListItemType;
    Integer position;


    public GearNodeViewHolder() {

    }

    /**
     * Sets the internal values to the new holder provided.
     * @param holder holder to copy the values from
     */
    public void setTo(GearNodeViewHolder holder) {
        // Only references are copied, so both holders point to the same views and Integer objects
        // afterwards.
        this.container = holder.container;
        this.isEditItemButtonShowing = holder.isEditItemButtonShowing;
        this.isClearButtonShowing = holder.isClearButtonShowing;
        this.isAccessory = holder.isAccessory;
        this.title = holder.title;
        this.subtitle = holder.subtitle;
        this.leftButton = holder.leftButton;
        this.rightButton = holder.rightButton;
        this.gearListItemType = holder.gearListItemType;
        this.position = holder.position;
    }

}
