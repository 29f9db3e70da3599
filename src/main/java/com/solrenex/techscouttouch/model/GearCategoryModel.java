/*
 * Represents a gear category node that shares the GearNode contract with items and can be written
 * to a database row through getContentValues. pk is the local integer key, while cloudKey and
 * parentCloudKey link a category to its parent by string. The GearNode methods return stored
 * fields, fixed answers for accessory and gear-count key, and an item count that changes only
 * through setItemCount.
 */
package com.solrenex.techscouttouch.model;

import android.content.ContentValues;

import java.io.Serializable;

public class GearCategoryModel implements GearNode, Serializable {
    /**
     * This value is equal to the one in GearItemModel. Changing it makes earlier serialized
     * instances of this class unreadable.
     */
    private static final long serialVersionUID = -1373632281343803441L;
        
    /**
     * Only setItemCount changes this field, and getPrevCount returns the same field, so a category
     * never shows a difference between its current and previous count.
     */
    private int _itemCount = 0;                  // number of items contained inside
    public Integer pk;
    public String cloudKey;
    public String parentCloudKey;
    public Integer sort_order;
    public String title;
    public String description;
    public Integer rootSort;
    public String adImage;
    public String adLink;
    public boolean isGearGroup;
    public boolean isEnabled;
    private boolean isNew;
    public String createdString;
    public String updatedString;
    private String navOneUID;
    private String navTwoUID;

    public GearCategoryModel() {

    }

    /**
     * Sets only the key and ordering fields. Title, flags and rootSort stay null or false, so
     * getRootSort throws on unboxing until setRootSort is called.
     */
    public GearCategoryModel(int pk, String cloudKey, String parentCloudKey, int sort_order) {
        this.pk = pk;
        this.cloudKey = cloudKey;
        this.parentCloudKey = parentCloudKey;
        this.sort_order = sort_order;
    }

    public GearCategoryModel(Integer pk, String cloudKey, String parentCloudKey, String title, String description, String adLink, String adImage, Integer sort_order, boolean isGearGroup, boolean isEnabled, String createdString, String updatedString, String navOneUID, String navTwoUID) {
        this.pk = pk;
        this.cloudKey = cloudKey;
        this.parentCloudKey = parentCloudKey;
        this.sort_order = sort_order;
        this.title = title;
        this.description = description;
        this.adImage = adImage;
        this.adLink = adLink;
        this.isGearGroup = isGearGroup;
        this.isEnabled = isEnabled;
        this.createdString = createdString;
        this.updatedString = updatedString;
        this.navOneUID = navOneUID;
        this.navTwoUID = navTwoUID;
    }

    /**
     * Maps each field to a z-prefixed column, with pk written under zuid and the two booleans
     * stored as Boolean values. Null fields are put as null entries rather than left out, so an
     * update built from this map clears those columns.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put("zcloudkey", cloudKey);
        values.put("zparentkey", parentCloudKey);
        values.put("zsortorder", sort_order);
        values.put("ztitle", title);
        values.put("zdescription", description);
        values.put("zadimage", adImage);
        values.put("zadlink", adLink);
        values.put("zisgroup", isGearGroup);
        values.put("zisenabled", isEnabled);
        values.put("zcreated", createdString);
        values.put("zupdated", updatedString);

        values.put("znavone", navOneUID);
        values.put("znavtwo", navTwoUID);

        values.put("zuid", pk);


        return values;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubTitle() {
        return description;
    }

    /**
     * Unboxes sort_order. After the no-argument constructor, this throws NullPointerException
     * until setSortOrder has run.
     */
    @Override
    public int getSortOrder() {
        return sort_order;
    }

    @Override
    public void setSortOrder(int order) {
        sort_order = order;
    }

    @Override
    public void setRootSort(int order) {
        rootSort = order;
    }

    /**
     * Unlike the item version, there is no null check, so a category whose rootSort was never set
     * throws here instead of sorting last.
     */
    @Override
    public int getRootSort() {
        return rootSort;
    }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public boolean isGearGroup() {
        return isGearGroup;
    }

    /**
     * A category is never an accessory, and getGearCountPk returns -1 for every category.
     */
    @Override
    public boolean isAccessory() {
        return false;
    }

    @Override
    public int getGearCountPk() {
        return -1;
    }

    @Override
    public int getItemCount() {
        return _itemCount;
    }

    @Override
    public int getPrevCount() {
        return _itemCount;
    }

    /**
     * Both count changers are empty for a category, so counts move only when setItemCount is
     * called.
     */
    @Override
    public void incrementItemCount() {

    }

    @Override
    public void decrementItemCount() {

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

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Unboxes pk, so a category built without a key throws NullPointerException here.
     */
    @Override
    public int getPrimaryKey() {
        return pk;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * Both nav UIDs are set only by the full constructor and are written to the znavone and
     * znavtwo columns.
     */
    public String getNavOneUID() {
        return navOneUID;
    }

    public String getNavTwoUID() {
        return navTwoUID;
    }
}
