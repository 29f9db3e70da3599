/*
 * Models a request body with a required namespace and two optional strings, parentKey and
 * updatedSince, each bound to its JSON key by Gson's @SerializedName. equals, hashCode and
 * toString all use these three fields in declaration order, so two instances with the same values,
 * nulls included, are equal and hash alike.
 */
package org.openapitools.client.model;

import java.util.Objects;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class CloudGearDataRequest {
  @SerializedName("namespace")
  private String namespace = null;
  @SerializedName("parentKey")
  private String parentKey = null;
  /**
   * updatedSince is a plain string, and no date format is parsed or checked here, so the text is
   * serialized exactly as set.
   */
  @SerializedName("updatedSince")
  private String updatedSince = null;

  @ApiModelProperty(required = true, value = "")
  public String getNamespace() {
    return namespace;
  }
  public void setNamespace(String namespace) {
    this.namespace = namespace;
  }

  /**
   * Optional in the Swagger metadata, so leaving it null is expected, and the getter then returns
   * null.
   */
  @ApiModelProperty(value = "")
  public String getParentKey() {
    return parentKey;
  }
  public void setParentKey(String parentKey) {
    this.parentKey = parentKey;
  }

  @ApiModelProperty(value = "")
  public String getUpdatedSince() {
    return updatedSince;
  }
  public void setUpdatedSince(String updatedSince) {
    this.updatedSince = updatedSince;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CloudGearDataRequest cloudGearDataRequest = (CloudGearDataRequest) o;
    return Objects.equals(namespace, cloudGearDataRequest.namespace) &&
        Objects.equals(parentKey, cloudGearDataRequest.parentKey) &&
        Objects.equals(updatedSince, cloudGearDataRequest.updatedSince);
  }

  @Override
  public int hashCode() {
    // Each field is folded in as 31 * result + Objects.hashCode(field). With only namespace set,
    // to a value whose hash is h, the result is (17 * 31 + h) * 31 * 31, wrapping on int overflow.
    int result = 17;
    result = 31 * result + Objects.hashCode(namespace);
    result = 31 * result + Objects.hashCode(parentKey);
    result = 31 * result + Objects.hashCode(updatedSince);
    return result;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class CloudGearDataRequest {\n");
    
    sb.append("  namespace: ").append(namespace).append("\n");
    sb.append("  parentKey: ").append(parentKey).append("\n");
    sb.append("  updatedSince: ").append(updatedSince).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
  
}
