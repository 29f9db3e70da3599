/*
 * Holds one history record for a job: a text of changes, a text of all gear, who made the change
 * and a created-date string. All of these are passed to the constructor and read or replaced
 * through plain getters and setters. No field is checked, so any of them may be null.
 */
package com.solrenex.techscouttouch.model;

public class CloudJobHistoryModel {
    private Integer  pk;
    private Integer  jobpk;
    private String   changes;
    private String   allGear;
    private String   changedBy;
    private String   createdString;

    public CloudJobHistoryModel(Integer pk, Integer jobpk, String changes, String allGear, String changedBy, String createdString) {
        this.pk = pk;
        this.jobpk = jobpk;
        this.changes = changes;
        this.allGear = allGear;
        this.changedBy = changedBy;
        this.createdString = createdString;
    }


    /**
     * The accessors named for the primary key read and write the pk field. Every key here is a
     * boxed Integer, so unboxing a null result into an int throws NullPointerException.
     */
    public Integer getPrimaryKey() {
        return pk;
    }
    public void setPrimaryKey(Integer pk) {
        this.pk = pk;
    }

    public Integer getJobpk() {
        return jobpk;
    }
    public void setJobpk(Integer jobpk) {
        this.jobpk = jobpk;
    }

    public String getChanges() {
        return changes;
    }
    public void setChanges(String changes) {
        this.changes = changes;
    }

    public String getAllGear() {
        return allGear;
    }
    public void setAllGear(String allGear) {
        this.allGear = allGear;
    }

    public String getChangedBy() {return changedBy;}
    public void setChangedBy(String changedBy) {this.changedBy = changedBy;}

    /**
     * The created date stays the raw string given to the constructor or setter; nothing here
     * parses or formats it.
     */
    public String getCreatedDateString() {
        return createdString;
    }
    public void setCreatedDateString(String createdString) {
        this.createdString = createdString;
    }


}
