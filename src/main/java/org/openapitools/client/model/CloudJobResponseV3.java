package org.openapitools.client.model;

import java.util.Objects;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Gson-mapped job as the cloud returns it. Absent values come as the text "None", and the
 * dates are in the cloud date format.
 */
@ApiModel(description = "")
public class CloudJobResponseV3 {
  @SerializedName("additionalNum")
  private String additionalNum = null;
  @SerializedName("additionalNumType")
  private String additionalNumType = null;
  @SerializedName("authorized_users")
  private String authorizedUsers = null;
  @SerializedName("cloudKey")
  private String cloudKey = null;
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

  @ApiModelProperty(value = "")
  public String getAdditionalNum() {
    return additionalNum;
  }
  public void setAdditionalNum(String additionalNum) {
    this.additionalNum = additionalNum;
  }

  @ApiModelProperty(value = "")
  public String getAdditionalNumType() {
    return additionalNumType;
  }
  public void setAdditionalNumType(String additionalNumType) {
    this.additionalNumType = additionalNumType;
  }

  @ApiModelProperty(value = "")
  public String getAuthorizedUsers() {
    return authorizedUsers;
  }
  public void setAuthorizedUsers(String authorizedUsers) {
    this.authorizedUsers = authorizedUsers;
  }

  @ApiModelProperty(required = true, value = "")
  public String getCloudKey() {
    return cloudKey;
  }
  public void setCloudKey(String cloudKey) {
    this.cloudKey = cloudKey;
  }

  @ApiModelProperty(value = "")
  public String getCompleteDate() {
    return completeDate;
  }
  public void setCompleteDate(String completeDate) {
    this.completeDate = completeDate;
  }

  @ApiModelProperty(value = "")
  public String getCoverPhoto() {
    return coverPhoto;
  }
  public void setCoverPhoto(String coverPhoto) {
    this.coverPhoto = coverPhoto;
  }

  @ApiModelProperty(value = "")
  public String getCrew() {
    return crew;
  }
  public void setCrew(String crew) {
    this.crew = crew;
  }

  @ApiModelProperty(value = "")
  public String getDeliverDate() {
    return deliverDate;
  }
  public void setDeliverDate(String deliverDate) {
    this.deliverDate = deliverDate;
  }

  @ApiModelProperty(value = "")
  public String getDeliverNote() {
    return deliverNote;
  }
  public void setDeliverNote(String deliverNote) {
    this.deliverNote = deliverNote;
  }

  @ApiModelProperty(value = "")
  public String getEndDate() {
    return endDate;
  }
  public void setEndDate(String endDate) {
    this.endDate = endDate;
  }

  @ApiModelProperty(required = true, value = "")
  public Boolean getIsComplete() {
    return isComplete;
  }
  public void setIsComplete(Boolean isComplete) {
    this.isComplete = isComplete;
  }

  @ApiModelProperty(required = true, value = "")
  public Boolean getIsDelivered() {
    return isDelivered;
  }
  public void setIsDelivered(Boolean isDelivered) {
    this.isDelivered = isDelivered;
  }

  @ApiModelProperty(value = "")
  public String getLocation() {
    return location;
  }
  public void setLocation(String location) {
    this.location = location;
  }

  @ApiModelProperty(value = "")
  public String getOrderName() {
    return orderName;
  }
  public void setOrderName(String orderName) {
    this.orderName = orderName;
  }

  @ApiModelProperty(value = "")
  public String getOwnerEmail() {
    return ownerEmail;
  }
  public void setOwnerEmail(String ownerEmail) {
    this.ownerEmail = ownerEmail;
  }

  @ApiModelProperty(value = "")
  public String getProduction() {
    return production;
  }
  public void setProduction(String production) {
    this.production = production;
  }

  @ApiModelProperty(value = "")
  public String getPurchaseNumber() {
    return purchaseNumber;
  }
  public void setPurchaseNumber(String purchaseNumber) {
    this.purchaseNumber = purchaseNumber;
  }

  @ApiModelProperty(value = "")
  public String getSortDate() {
    return sortDate;
  }
  public void setSortDate(String sortDate) {
    this.sortDate = sortDate;
  }

  @ApiModelProperty(value = "")
  public String getStartDate() {
    return startDate;
  }
  public void setStartDate(String startDate) {
    this.startDate = startDate;
  }

  @ApiModelProperty(value = "")
  public String getTags() {
    return tags;
  }
  public void setTags(String tags) {
    this.tags = tags;
  }

  @ApiModelProperty(required = true, value = "")
  public String getTitle() {
    return title;
  }
  public void setTitle(String title) {
    this.title = title;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CloudJobResponseV3 cloudJobResponseV3 = (CloudJobResponseV3) o;
    return Objects.equals(additionalNum, cloudJobResponseV3.additionalNum) &&
        Objects.equals(additionalNumType, cloudJobResponseV3.additionalNumType) &&
        Objects.equals(authorizedUsers, cloudJobResponseV3.authorizedUsers) &&
        Objects.equals(cloudKey, cloudJobResponseV3.cloudKey) &&
        Objects.equals(completeDate, cloudJobResponseV3.completeDate) &&
        Objects.equals(coverPhoto, cloudJobResponseV3.coverPhoto) &&
        Objects.equals(crew, cloudJobResponseV3.crew) &&
        Objects.equals(deliverDate, cloudJobResponseV3.deliverDate) &&
        Objects.equals(deliverNote, cloudJobResponseV3.deliverNote) &&
        Objects.equals(endDate, cloudJobResponseV3.endDate) &&
        Objects.equals(isComplete, cloudJobResponseV3.isComplete) &&
        Objects.equals(isDelivered, cloudJobResponseV3.isDelivered) &&
        Objects.equals(location, cloudJobResponseV3.location) &&
        Objects.equals(orderName, cloudJobResponseV3.orderName) &&
        Objects.equals(ownerEmail, cloudJobResponseV3.ownerEmail) &&
        Objects.equals(production, cloudJobResponseV3.production) &&
        Objects.equals(purchaseNumber, cloudJobResponseV3.purchaseNumber) &&
        Objects.equals(sortDate, cloudJobResponseV3.sortDate) &&
        Objects.equals(startDate, cloudJobResponseV3.startDate) &&
        Objects.equals(tags, cloudJobResponseV3.tags) &&
        Objects.equals(title, cloudJobResponseV3.title);
  }

  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + Objects.hashCode(additionalNum);
    result = 31 * result + Objects.hashCode(additionalNumType);
    result = 31 * result + Objects.hashCode(authorizedUsers);
    result = 31 * result + Objects.hashCode(cloudKey);
    result = 31 * result + Objects.hashCode(completeDate);
    result = 31 * result + Objects.hashCode(coverPhoto);
    result = 31 * result + Objects.hashCode(crew);
    result = 31 * result + Objects.hashCode(deliverDate);
    result = 31 * result + Objects.hashCode(deliverNote);
    result = 31 * result + Objects.hashCode(endDate);
    result = 31 * result + Objects.hashCode(isComplete);
    result = 31 * result + Objects.hashCode(isDelivered);
    result = 31 * result + Objects.hashCode(location);
    result = 31 * result + Objects.hashCode(orderName);
    result = 31 * result + Objects.hashCode(ownerEmail);
    result = 31 * result + Objects.hashCode(production);
    result = 31 * result + Objects.hashCode(purchaseNumber);
    result = 31 * result + Objects.hashCode(sortDate);
    result = 31 * result + Objects.hashCode(startDate);
    result = 31 * result + Objects.hashCode(tags);
    result = 31 * result + Objects.hashCode(title);
    return result;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class CloudJobResponseV3 {\n");
    
    sb.append("  additionalNum: ").append(additionalNum).append("\n");
    sb.append("  additionalNumType: ").append(additionalNumType).append("\n");
    sb.append("  authorizedUsers: ").append(authorizedUsers).append("\n");
    sb.append("  cloudKey: ").append(cloudKey).append("\n");
    sb.append("  completeDate: ").append(completeDate).append("\n");
    sb.append("  coverPhoto: ").append(coverPhoto).append("\n");
    sb.append("  crew: ").append(crew).append("\n");
    sb.append("  deliverDate: ").append(deliverDate).append("\n");
    sb.append("  deliverNote: ").append(deliverNote).append("\n");
    sb.append("  endDate: ").append(endDate).append("\n");
    sb.append("  isComplete: ").append(isComplete).append("\n");
    sb.append("  isDelivered: ").append(isDelivered).append("\n");
    sb.append("  location: ").append(location).append("\n");
    sb.append("  orderName: ").append(orderName).append("\n");
    sb.append("  ownerEmail: ").append(ownerEmail).append("\n");
    sb.append("  production: ").append(production).append("\n");
    sb.append("  purchaseNumber: ").append(purchaseNumber).append("\n");
    sb.append("  sortDate: ").append(sortDate).append("\n");
    sb.append("  startDate: ").append(startDate).append("\n");
    sb.append("  tags: ").append(tags).append("\n");
    sb.append("  title: ").append(title).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
  
}
