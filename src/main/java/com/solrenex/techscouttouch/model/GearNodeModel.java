/*
 * Describes a flat, serializable gear node built from integer flags as read from a table row. It
 * carries up to three levels of category titles, and getCategoryTitle joins them into one path
 * string.
 */
package com.solrenex.techscouttouch.model;

import java.io.Serializable;

public class GearNodeModel implements Serializable {

    /**
     * This differs from the value in the other gear models, so a stream from one class never reads
     * as another.
     */
    private static final long serialVersionUID = -1375632281343803441L;

    public int _itemCount = 0;                  // number of items contained inside
    /**
     * Set equal to _itemCount only when the constructor receives a non-null count; otherwise both
     * stay 0.
     */
    public int _originalItemCount = 0;          // number of items contained inside in the original rx'd value
    public boolean isModified;
    public int pk;
    public int uid;
    public int sort;
    public boolean isGroup;
    public int parent;
    public boolean isExtended;
    public int nextCategory;
    public int nextSubCategory;
    public int quickQty;
    public String rootsort;
    public String categoryTitle;
    public String subCategoryTitle;
    public String subSubCategoryTitle;
    public boolean isCategoryGroup;
    public boolean isSubCategoryGroup;
    public boolean isSubSubCategoryGroup;
    public boolean isCategoryExtended;
    public boolean isSubCategoryExtended;
    public boolean isSubSubCategoryExtended;
    public boolean isAccessory;

    public String title;
    public String subtitle;
    public String specifications;
    public String note;
    public String adImage;
    public String adLink;
    public boolean isCategoryTitle = false;

    public int gearcountpk;

    /**
     * Each flag becomes true only when it is exactly 1, so 2 or -1 read as false.
     */
    public GearNodeModel(int pk, int uid, int sort, int groupFlag, int parent, int extendedFlag,
                         int nextCategory, int nextSubCategory, int modifiedFlag, int accessoryFlag,
                         int quickQty, String rootsort, String subtitle, String title, String adLink, String adImage,
                         String note, String specifications, Integer itemCount) {

        this.pk = pk;
        this.uid = uid;
        this.sort = sort;
        this.isGroup = (groupFlag == 1);
        this.parent = parent;
        this.isExtended = (extendedFlag == 1);
        this.nextCategory = nextCategory;
        this.nextSubCategory = nextSubCategory;
        this.isModified = (modifiedFlag == 1);
        this.isAccessory = (accessoryFlag == 1);
        this.quickQty = quickQty;
        this.rootsort = rootsort;
        this.title = title;
        this.subtitle = subtitle;
        this.specifications = specifications;
        this.note = note;

        this.adImage = adImage;
        this.adLink = adLink;

        if (itemCount != null) {
            _itemCount = itemCount;
            _originalItemCount = _itemCount;
        }

    }

    public GearNodeModel() {
        
    }

    /**
     * Appends the subcategory only when it is marked as a group, and the sub-subcategory only when
     * it is a group that is not extended. A separator is added only when something was written
     * before. For example, categoryTitle "Lights", subCategoryTitle "LED" with isSubCategoryGroup
     * set and no sub-sub group gives "Lights / LED". If every part is skipped, the result is an
     * empty string.
     */
    public String getCategoryTitle() {
        String result = "";
        if (categoryTitle != null) {
            result += categoryTitle;
        }
        if (subCategoryTitle != null && isSubCategoryGroup) {
            if (categoryTitle != null) {
                result += " / ";
            }
            result += subCategoryTitle;
        }
        if (isSubSubCategoryGroup && !isSubSubCategoryExtended) {
            if (categoryTitle != null || (subCategoryTitle != null && isSubCategoryGroup)) {
                result += " / ";
            }
            result += subSubCategoryTitle;
        }
        return result;
    }
}
