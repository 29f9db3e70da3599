/*
 * Links a job key and a gear key to a count for one item, identified by its cloud key; every field
 * except cloudCount is final. The second constructor also records a cloud-side count, which
 * otherwise stays null.
 */
package com.solrenex.techscouttouch.model;

public class GearCountModel {
    public Integer cloudCount;
    public final Integer pk;
    public final Integer jobpk;
    public final Integer gearpk;
    public final Integer count;
    public final String itemCloudKey;

    public GearCountModel(Integer pk, int jobpk, int gearpk, int count, String itemCloudKey) {
        this.pk = pk;
        this.jobpk = jobpk;
        this.gearpk = gearpk;
        this.count = count;
        this.itemCloudKey = itemCloudKey;
    }

    public GearCountModel(Integer pk, int jobpk, int gearpk, int count, int cloudCount, String itemCloudKey) {
        this(pk, jobpk, gearpk, count, itemCloudKey);

        this.cloudCount = cloudCount;
    }
}
