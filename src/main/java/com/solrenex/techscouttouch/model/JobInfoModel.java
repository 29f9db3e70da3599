/*
 * Holds a job's details, built from one of two sources. From a local row, flags are ints and dates
 * are epoch milliseconds. From a cloud JSON object, flags are "true"/"false" strings, dates are
 * formatted strings and the cover photo is Base64 text. Both paths leave an optional value null
 * when the source has none: a non-positive millisecond value locally, or the text "None" in JSON.
 */
package com.solrenex.techscouttouch.model;

import android.util.Base64;

import com.solrenex.techscouttouch.AppConstants;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class JobInfoModel {
    public int  pk;
    public boolean isComplete;
    public boolean isDelivery;
    public boolean isArchived;

    public Date  deliverDate;
    public Date  endDate;
    public Date  sortDate;
    public Date  completeDate;
    public Date  startDate;

    public String  title;
    public String  production;
    public String  deliverNote;
    public String  orderName;

    public String  cloudKey;
    public String  authorizedEmails;
    public String  ownerEmail;

    public String purchaseNum;
    public String additionalNum;
    public int additionalNumType;

    public String crew;
    public String  tags;
    public String  location;
    public byte[]  coverPhoto;

    /**
     * Flags are true only when they equal 1. A date is created only for strictly positive
     * milliseconds, so an endDate of 0 leaves the endDate field null.
     */
    public JobInfoModel(int pk, int isComplete, int isDelivery, long deliverDate, long endDate, long sortDate, long completeDate, long startDate, String title, String production, String deliverNote, String orderName, String cloudKey, String authorizedEmails, String ownerEmail, int isArchived, String purchaseNum, String additionalNum, int additionalNumType, String tags, String crew, String location, byte[] coverPhoto) {
        this.pk = pk;
        this.isComplete = (isComplete == 1);
        this.isDelivery = (isDelivery == 1);
        this.isArchived = (isArchived == 1);
        if (deliverDate > 0) this.deliverDate = new Date(deliverDate);
        if (endDate > 0) this.endDate = new Date(endDate);
        if (sortDate > 0) this.sortDate = new Date(sortDate);
        if (completeDate > 0) this.completeDate = new Date(completeDate);
        if (startDate > 0) this.startDate = new Date(startDate);
        this.title = title;
        this.production = production;
        this.deliverNote = deliverNote;
        this.orderName = orderName;
        this.cloudKey = cloudKey;
        this.authorizedEmails = authorizedEmails;
        this.ownerEmail = ownerEmail;
        this.purchaseNum = purchaseNum;
        this.additionalNum = additionalNum;
        this.additionalNumType = additionalNumType;
        this.crew = crew;
        this.tags = tags;
        this.location = location;
        this.coverPhoto = coverPhoto;
    }


    public JobInfoModel() {
    }

    /**
     * Every key read with getString must be present, or JSONException is thrown. A date string
     * that does not match the format throws ParseException. pk and isArchived are never set here,
     * so they stay 0 and false. The completion and delivery flags come from "is_complete" and
     * "is_delivered", and Boolean.parseBoolean treats anything other than a case-insensitive
     * "true" as false.
     */
    public JobInfoModel(JSONObject jsonObj) throws JSONException, ParseException {
        this.cloudKey = jsonObj.getString("cloudKey");
        this.title = jsonObj.getString("title");
        this.production = jsonObj.getString("production");
        this.deliverNote = jsonObj.getString("deliverNote");
        this.orderName = jsonObj.getString("orderName");
        this.isComplete = Boolean.parseBoolean(jsonObj.getString("is_complete"));
        this.isDelivery = Boolean.parseBoolean(jsonObj.getString("is_delivered"));
        this.authorizedEmails = jsonObj.getString("authorizedEmails");
        this.ownerEmail = jsonObj.getString("ownerEmail");

        // All five dates share this format from AppConstants, so cloud date strings must match it.
        DateFormat dateFormat = AppConstants.getCloudDateFormat();

        String value = jsonObj.getString("deliverDate");
        if (!"None".equals(value)) {
            this.deliverDate = dateFormat.parse(value);
        }
        value = jsonObj.getString("sortDate");
        if (!"None".equals(value)) {
            this.sortDate = dateFormat.parse(value);
        }
        value = jsonObj.getString("completeDate");
        if (!"None".equals(value)) {
            this.completeDate = dateFormat.parse(value);
        }
        value = jsonObj.getString("startDate");
        if (!"None".equals(value)) {
            this.startDate = dateFormat.parse(value);
        }
        value = jsonObj.getString("endDate");
        if (!"None".equals(value)) {
            this.endDate = dateFormat.parse(value);
        }
        // The "None" marker also applies to the text fields. Note that the purchase number is read
        // from "purchaseNumber", which differs from the field name.
        value = jsonObj.getString("purchaseNumber");
        if (!"None".equals(value)) {
            this.purchaseNum = value;
        }
        value = jsonObj.getString("additionalNum");
        if (!"None".equals(value)) {
            this.additionalNum = value;
        }
        // This is the only optional key: it falls back to 0 when missing, and the long is cast to
        // int, so a value outside int range wraps.
        this.additionalNumType = (int) jsonObj.optLong("additionalNumType", 0);

        value = jsonObj.getString("crew");
        if (!"None".equals(value)) {
            this.crew = value;
        }
        value = jsonObj.getString("location");
        if (!"None".equals(value)) {
            this.location = value;
        }
        value = jsonObj.getString("tags");
        if (!"None".equals(value)) {
            this.tags = value;
        }
        // An empty string leaves coverPhoto null. Otherwise the text is decoded with
        // Base64.DEFAULT, and malformed Base64 makes decode throw IllegalArgumentException.
        value = jsonObj.getString("coverPhoto");
        if (value != null && !value.isEmpty()) {
            coverPhoto = Base64.decode(value, Base64.DEFAULT);
        }
    }
}
