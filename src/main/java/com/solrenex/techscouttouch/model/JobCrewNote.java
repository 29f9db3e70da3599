/*
 * Records one note left on a job by a job user, including the author's key, email and display
 * name, a note type and created and updated strings. It is filled either argument by argument or
 * from a JSON object.
 */
package com.solrenex.techscouttouch.model;

import org.json.JSONObject;

public class JobCrewNote {

    public String  cloudKey;
    public String  jobCloudKey;
    public String  jobUserKey;
    public String  jobUserEmail;
    public String  jobUserDisplayName;
    public String  text;
    public String  noteType;
    public String  created;
    public String  updated;

    public JobCrewNote() {
    }

    /**
     * The parameter order puts noteType before the dates and text last, which differs from the
     * order of the fields, so callers must match arguments by position carefully.
     */
    public JobCrewNote(String cloudKey, String jobCloudKey,  String jobUserKey, String jobUserEmail, String jobUserDisplayName, String noteType, String created, String updated, String text) {
        this.cloudKey = cloudKey;
        this.jobCloudKey = jobCloudKey;
        this.jobUserKey = jobUserKey;
        this.jobUserEmail = jobUserEmail;
        this.jobUserDisplayName = jobUserDisplayName;
        this.text = text;
        this.noteType = noteType;
        this.created = created;
        this.updated = updated;
    }

    /**
     * optString yields an empty string for a missing key, so absent fields become "" rather than
     * null. The user key and name are read from "jobUser" and "jobUserName", not from keys
     * matching the field names.
     */
    public JobCrewNote(JSONObject jsonObj) {
        this.cloudKey = jsonObj.optString("cloudKey");
        this.jobCloudKey = jsonObj.optString("jobCloudKey");
        this.jobUserKey = jsonObj.optString("jobUser");
        this.jobUserEmail = jsonObj.optString("jobUserEmail");
        this.jobUserDisplayName = jsonObj.optString("jobUserName");
        this.text = jsonObj.optString("text");
        this.noteType = jsonObj.optString("noteType");
        this.created = jsonObj.optString("created");
        this.updated = jsonObj.optString("updated");
    }
}
