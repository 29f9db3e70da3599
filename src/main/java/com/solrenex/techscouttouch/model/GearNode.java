/*
 * Lets categories and items be ordered, displayed and counted through one type. Nodes link to
 * their parents through getCloudKey and getParentKey, while sort order and root sort decide their
 * position.
 */
package com.solrenex.techscouttouch.model;

public interface GearNode {


    public int getPrimaryKey();

    public int getSortOrder();

    public void setSortOrder(int order);

    public void setRootSort(int order);

    public int getRootSort();

    public String getTitle();

    public String getSubTitle();

    public String getAdImage();

    public String getAdLink();

    public boolean isGearGroup();

    public boolean isEnabled();

    public boolean isAccessory();

    public int getItemCount();

    public int getPrevCount();

    public int getGearCountPk();

    public void incrementItemCount();

    public void decrementItemCount();

    public void setItemCount(int count);

    public String getCloudKey();

    public String getParentKey();

}
