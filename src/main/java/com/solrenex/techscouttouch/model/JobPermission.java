/*
 * Represents a permission of one type granted to one user on one job, with the job and the user
 * identified by cloud keys. It is immutable, and its created and updated values stay as strings.
 */
package com.solrenex.techscouttouch.model;

public class JobPermission {
    public final String cloudKey;
    public final String jobCloudKey;
    public final String jobUserKey;
    public final String jobUserEmail;
    public final String jobUserDisplayName;
    public final String permissionType;
    public final String created;
    public final String updated;

    /**
     * Nothing is checked, so null or empty values are stored exactly as passed.
     */
    public JobPermission(String cloudKey, String jobCloudKey, String jobUserKey, String jobUserEmail, String jobUserDisplayName, String permissionType, String created, String updated) {
        this.cloudKey = cloudKey;
        this.jobCloudKey = jobCloudKey;
        this.jobUserKey = jobUserKey;
        this.jobUserEmail = jobUserEmail;
        this.jobUserDisplayName = jobUserDisplayName;
        this.permissionType = permissionType;
        this.created = created;
        this.updated = updated;
    }
}
