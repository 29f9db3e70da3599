/*
 * Holds one job read from the GetJob answer. DefaultApi.post hands the JSON text to Gson, which
 * fills these fields by their serialized names, and callers read them through the getters. Every
 * field is text or a Boolean, so parsing dates or other values is left to the caller.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Gson-mapped job as the cloud returns it. Absent values come as the text "None", and the
 * dates are in the cloud date format.
 */
@ApiModel(description = "")
public class CloudJobResponseV3 {
  /**
   * The explicit nulls match Gson's default. Gson sets the fields by reflection, so no setters are
   * needed, and a key missing from the answer leaves its field null.
   */
  @SerializedName("additionalNum")
  private String additionalNum = null;
  @SerializedName("additionalNumType")
  private String additionalNumType = null;
  /**
   * Snake-case keys in the JSON are mapped to camel-case fields here and for the two flags below.
   */
  @SerializedName("authorized_users")
  private String authorizedUsers = null;
  @SerializedName("cloudKey")
  private String cloudKey = null;
  /**
   * Kept as text. Turning it into a Date is left to the caller, which must first rule out the
   * absent marker.
   */
  @SerializedName("completeDate")
  private String completeDate = null;
  @SerializedName("coverPhoto")
  private String coverPhoto = null;
  @SerializedName("crew")
  private String crew = null;
  @SerializedName("deliverDate")
  private String deliverDate = null;
  @SerializedName("deliverNote")
  private String deliverNote = null;
  @SerializedName("endDate")
  private String endDate = null;
  /**
   * These are Boolean objects rather than booleans, so a flag missing from the answer stays null,
   * and unboxing it without a check throws NullPointerException.
   */
  @SerializedName("is_complete")
  private Boolean isComplete = null;
  @SerializedName("is_delivered")
  private Boolean isDelivered = null;
  @SerializedName("location")
  private String location = null;
  @SerializedName("orderName")
  private String orderName = null;
  @SerializedName("ownerEmail")
  private String ownerEmail = null;
  @SerializedName("production")
  private String production = null;
  @SerializedName("purchaseNumber")
  private String purchaseNumber = null;
  @SerializedName("sortDate")
  private String sortDate = null;
  @SerializedName("startDate")
  private String startDate = null;
  @SerializedName("tags")
  private String tags = null;
  @SerializedName("title")
  private String title = null;

  /**
   * The getters do no conversion: the caller sees each value exactly as it came, null included.
   */
  @ApiModelProperty(value = "")
  public String getAdditionalNum() {
    return additionalNum;
  }

  @ApiModelProperty(value = "")
  public String getAdditionalNumType() {
    return additionalNumType;
  }

  @ApiModelProperty(value = "")
  public String getAuthorizedUsers() {
    return authorizedUsers;
  }

  /**
   * The required flag only documents the API model. Gson does not enforce it, so this can still be
   * null, and DefaultApi.post accepts any non-null parsed object.
   */
  @ApiModelProperty(required = true, value = "")
  public String getCloudKey() {
    return cloudKey;
  }

  @ApiModelProperty(value = "")
  public String getCompleteDate() {
    return completeDate;
  }

  @ApiModelProperty(value = "")
  public String getCoverPhoto() {
    return coverPhoto;
  }

  @ApiModelProperty(value = "")
  public String getCrew() {
    return crew;
  }

  @ApiModelProperty(value = "")
  public String getDeliverDate() {
    return deliverDate;
  }

  @ApiModelProperty(value = "")
  public String getDeliverNote() {
    return deliverNote;
  }

  @ApiModelProperty(value = "")
  public String getEndDate() {
    return endDate;
  }

  @ApiModelProperty(required = true, value = "")
  public Boolean getIsComplete() {
    return isComplete;
  }

  @ApiModelProperty(required = true, value = "")
  public Boolean getIsDelivered() {
    return isDelivered;
  }

  @ApiModelProperty(value = "")
  public String getLocation() {
    return location;
  }

  @ApiModelProperty(value = "")
  public String getOrderName() {
    return orderName;
  }

  @ApiModelProperty(value = "")
  public String getOwnerEmail() {
    return ownerEmail;
  }

  @ApiModelProperty(value = "")
  public String getProduction() {
    return production;
  }

  @ApiModelProperty(value = "")
  public String getPurchaseNumber() {
    return purchaseNumber;
  }

  @ApiModelProperty(value = "")
  public String getSortDate() {
    return sortDate;
  }

  @ApiModelProperty(value = "")
  public String getStartDate() {
    return startDate;
  }

  @ApiModelProperty(value = "")
  public String getTags() {
    return tags;
  }

  @ApiModelProperty(required = true, value = "")
  public String getTitle() {
    return title;
  }
}
