/*
 * Represents a single gear item in the same GearNode contract as categories, carrying display
 * text, specs, notes, accessory and custom-owner flags and a per-job count. The full constructor
 * seeds both _itemCount and _prevCount with the same count. After that, increment, decrement and
 * setItemCount change only _itemCount, so comparing getItemCount with getPrevCount shows how far
 * the count moved since loading. getContentValues writes descriptive columns only.
 */
package com.solrenex.techscouttouch.model;

import android.content.ContentValues;

import java.io.Serializable;

public class GearItemModel implements GearNode, Serializable {

    /**
     * This value is equal to the one in GearCategoryModel. Changing it makes earlier serialized
     * items unreadable.
     */
    private static final long serialVersionUID = -1373632281343803441L;

    /**
     * Has no lower bound: decrementing at 0 gives -1.
     */
    public int _itemCount = 0;                  // number of items contained inside
    /**
     * The count as loaded. For example, an item loaded with 3 that is incremented twice reports an
     * item count of 5 and a previous count of 3.
     */
    public int _prevCount = 0;
    public Integer pk;
    public String cloudKey;
    public String parentCloudKey;
    public Integer sort_order;
    public String title;
    public String subtitle;
    public String specs;
    public String notes;
    public Integer rootSort;
    public Integer groupRootSort;
    public String adImage;
    public String adLink;
    public boolean isEnabled;
    public boolean isAccessory;            // item is an accessory
    public boolean isCustomOwner;
    /**
     * customReplaceKey and isCustomOwner are not set by any constructor; they are stored as
     * zcustomreplacekey and ziscustomowner.
     */
    public String customReplaceKey;
    private boolean isNew;
    public String createdString;
    public String updatedString;
    /**
     * Set only by the full constructor and stays 0 otherwise; getGearCountPk returns it unchanged.
     */
    private int gearCountPk;
    public String parentCategoryTitle;
    public String old_uid;

    public GearItemModel() {
        
    }

    public GearItemModel(int pk, String cloudKey, String parentCloudKey, int sort_order) {
        this.pk = pk;
        this.cloudKey = cloudKey;
        this.parentCloudKey = parentCloudKey;
        this.sort_order = sort_order;
    }

    public GearItemModel(Integer pk, String cloudKey, String parentCloudKey, String title, String subtitle, String adLink, String adImage, Integer sort_order, boolean isAccessory, boolean isEnabled, String createdString, String updatedString, String specs, String notes, int count, int gearCountPk, String parentCategoryTitle, String old_uid) {
        this.pk = pk;
        this.cloudKey = cloudKey;
        this.parentCloudKey = parentCloudKey;
        this.sort_order = sort_order;
        this.title = title;
        this.subtitle = subtitle;
        this.adImage = adImage;
        this.adLink = adLink;
        this.isAccessory = isAccessory;
        this.isEnabled = isEnabled;
        this.createdString = createdString;
        this.updatedString = updatedString;
        this.specs = specs;
        this.notes = notes;
        this._itemCount = count;
        this._prevCount = count;
        this.gearCountPk = gearCountPk;
        this.parentCategoryTitle = parentCategoryTitle;
        this.old_uid = old_uid;
    }

    /**
     * Unlike the category version, no zuid entry is put. The counts, gearCountPk,
     * parentCategoryTitle and old_uid are also left out, so a row built from this map carries
     * descriptive fields only.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put("zcloudkey", cloudKey);
        values.put("zparentkey", parentCloudKey);
        values.put("zsortorder", sort_order);
        values.put("ztitle", title);
        values.put("zsubtitle", subtitle);
        values.put("zadimage", adImage);
        values.put("zadlink", adLink);
        values.put("zisaccessory", isAccessory);
        values.put("zisenabled", isEnabled);
        values.put("zcreated", createdString);
        values.put("zupdated", updatedString);
        values.put("zspecifications", specs);
        values.put("znotes", notes);
        values.put("zcustomreplacekey", customReplaceKey);
        values.put("ziscustomowner", isCustomOwner);

        return values;
    }
    
    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubTitle() {
        return subtitle;
    }
    
    @Override
    public int getSortOrder() {
        return sort_order;
    }

    @Override
    public void setSortOrder(int order) {
        sort_order = order;
    }

    /**
     * Checking for null first avoids unboxing a null Integer; the category version has no such
     * guard.
     */
    @Override
    public int getRootSort() {
        if (rootSort != null) {
            return rootSort;
        }

        // items without a root sort position go last
        return Integer.MAX_VALUE;
    }

    @Override
    public void setRootSort(int order) {
        rootSort = order;
    }

    public void setGroupRootSort(int order) { groupRootSort = order; }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * An item never counts as a group, whatever its other flags are.
     */
    @Override
    public boolean isGearGroup() {
        return false;
    }

    @Override
    public boolean isAccessory() {
        return isAccessory;
    }

    @Override
    public int getItemCount() {
        return _itemCount;
    }

    @Override
    public int getPrevCount() {
        return _prevCount;
    }
    
    /**
     * Neither this method nor decrementItemCount touches _prevCount, so the loaded value stays
     * available for comparison.
     */
    @Override
    public void incrementItemCount() {
        _itemCount += 1;
    }

    @Override
    public void decrementItemCount() {
        _itemCount -= 1;
    }

    @Override
    public void setItemCount(int count) {
        _itemCount = count;
    }

    @Override
    public String getCloudKey() {
        return cloudKey;
    }

    @Override
    public String getParentKey() {
        return parentCloudKey;
    }

    @Override
    public String getAdImage() {
        return adImage;
    }

    @Override
    public String getAdLink() {
        return adLink;
    }

    /**
     * Unboxes pk, so an item built without a key throws NullPointerException here.
     */
    @Override
    public int getPrimaryKey() {
        return pk;
    }
    
    @Override
    public int getGearCountPk() {return this.gearCountPk; }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

}
