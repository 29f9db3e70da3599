/*
 * Holds the body of a job create-or-update request as plain mutable properties. Gson's
 * @SerializedName binds each one to its JSON key, and Gson reads and writes the private fields
 * directly by reflection, not through the accessors. Every field is a String except two Boolean
 * flags, and each starts null until a setter or deserialization assigns it. equals, hashCode and
 * toString walk the same twenty-two fields in the same order, which keeps equal objects hashing
 * alike. A field added to the class has to be added to all three methods.
 */
package org.openapitools.client.model;

import java.util.Objects;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class CloudCreateUpdateJobRequestV3 {
  @SerializedName("additionalNum")
  private String additionalNum = null;
  @SerializedName("additionalNumType")
  private String additionalNumType = null;
  /**
   * The JSON key is snake_case while the Java field is camelCase. Gson goes by the annotation, so
   * renaming the field leaves the wire format unchanged, but editing the string changes the key
   * that is sent and read.
   */
  @SerializedName("authorized_users")
  private String authorizedUsers = null;
  @SerializedName("cloudKey")
  private String cloudKey = null;
  /**
   * Date-like values are kept as raw strings. This class parses and checks no format, so whatever
   * text is set is serialized as is.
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
   * This is a Boolean wrapper rather than a primitive, so the flag can be unset (null) as well as
   * true or false. Like is_delivered below, its JSON key differs from the field name.
   */
  @SerializedName("is_complete")
  private Boolean isComplete = null;
  @SerializedName("is_delivered")
  private Boolean isDelivered = null;
  @SerializedName("location")
  private String location = null;
  @SerializedName("namespace")
  private String namespace = null;
  @SerializedName("orderName")
  private String orderName = null;
  @SerializedName("production")
  private String production = null;
  @SerializedName("purchaseNumber")
  private String purchaseNumber = null;
  /**
   * Serialized under self_regid, while the field and its accessors use the camelCase name.
   */
  @SerializedName("self_regid")
  private String selfRegid = null;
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
  /**
   * Setters store the reference as given, with no validation or trimming, and passing null clears
   * the field.
   */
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

  @ApiModelProperty(value = "")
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

  /**
   * required = true is only Swagger documentation metadata. Neither this getter nor the setter
   * rejects null, so nothing in this class stops a required field from being left unset.
   */
  @ApiModelProperty(required = true, value = "")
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

  @ApiModelProperty(required = true, value = "")
  public String getNamespace() {
    return namespace;
  }
  public void setNamespace(String namespace) {
    this.namespace = namespace;
  }

  @ApiModelProperty(required = true, value = "")
  public String getOrderName() {
    return orderName;
  }
  public void setOrderName(String orderName) {
    this.orderName = orderName;
  }

  @ApiModelProperty(required = true, value = "")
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

  @ApiModelProperty(required = true, value = "")
  public String getSelfRegid() {
    return selfRegid;
  }
  public void setSelfRegid(String selfRegid) {
    this.selfRegid = selfRegid;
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
    CloudCreateUpdateJobRequestV3 cloudCreateUpdateJobRequestV3 = (CloudCreateUpdateJobRequestV3) o;
    // Objects.equals counts two nulls as equal and a null against a value as unequal, so two
    // freshly built requests with nothing set compare equal. The && chain stops at the first field
    // that differs.
    return Objects.equals(additionalNum, cloudCreateUpdateJobRequestV3.additionalNum) &&
        Objects.equals(additionalNumType, cloudCreateUpdateJobRequestV3.additionalNumType) &&
        Objects.equals(authorizedUsers, cloudCreateUpdateJobRequestV3.authorizedUsers) &&
        Objects.equals(cloudKey, cloudCreateUpdateJobRequestV3.cloudKey) &&
        Objects.equals(completeDate, cloudCreateUpdateJobRequestV3.completeDate) &&
        Objects.equals(coverPhoto, cloudCreateUpdateJobRequestV3.coverPhoto) &&
        Objects.equals(crew, cloudCreateUpdateJobRequestV3.crew) &&
        Objects.equals(deliverDate, cloudCreateUpdateJobRequestV3.deliverDate) &&
        Objects.equals(deliverNote, cloudCreateUpdateJobRequestV3.deliverNote) &&
        Objects.equals(endDate, cloudCreateUpdateJobRequestV3.endDate) &&
        Objects.equals(isComplete, cloudCreateUpdateJobRequestV3.isComplete) &&
        Objects.equals(isDelivered, cloudCreateUpdateJobRequestV3.isDelivered) &&
        Objects.equals(location, cloudCreateUpdateJobRequestV3.location) &&
        Objects.equals(namespace, cloudCreateUpdateJobRequestV3.namespace) &&
        Objects.equals(orderName, cloudCreateUpdateJobRequestV3.orderName) &&
        Objects.equals(production, cloudCreateUpdateJobRequestV3.production) &&
        Objects.equals(purchaseNumber, cloudCreateUpdateJobRequestV3.purchaseNumber) &&
        Objects.equals(selfRegid, cloudCreateUpdateJobRequestV3.selfRegid) &&
        Objects.equals(sortDate, cloudCreateUpdateJobRequestV3.sortDate) &&
        Objects.equals(startDate, cloudCreateUpdateJobRequestV3.startDate) &&
        Objects.equals(tags, cloudCreateUpdateJobRequestV3.tags) &&
        Objects.equals(title, cloudCreateUpdateJobRequestV3.title);
  }

  @Override
  public int hashCode() {
    // Starts at 17 and folds in each field as 31 * result + hash, in the same order equals checks
    // them. Objects.hashCode gives 0 for null, so an empty request hashes to 17 times 31 to the
    // 22nd power, silently wrapped into int range by overflow.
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
    result = 31 * result + Objects.hashCode(namespace);
    result = 31 * result + Objects.hashCode(orderName);
    result = 31 * result + Objects.hashCode(production);
    result = 31 * result + Objects.hashCode(purchaseNumber);
    result = 31 * result + Objects.hashCode(selfRegid);
    result = 31 * result + Objects.hashCode(sortDate);
    result = 31 * result + Objects.hashCode(startDate);
    result = 31 * result + Objects.hashCode(tags);
    result = 31 * result + Objects.hashCode(title);
    return result;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class CloudCreateUpdateJobRequestV3 {\n");
    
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
    sb.append("  namespace: ").append(namespace).append("\n");
    sb.append("  orderName: ").append(orderName).append("\n");
    sb.append("  production: ").append(production).append("\n");
    sb.append("  purchaseNumber: ").append(purchaseNumber).append("\n");
    sb.append("  selfRegid: ").append(selfRegid).append("\n");
    sb.append("  sortDate: ").append(sortDate).append("\n");
    sb.append("  startDate: ").append(startDate).append("\n");
    sb.append("  tags: ").append(tags).append("\n");
    sb.append("  title: ").append(title).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
  
}
