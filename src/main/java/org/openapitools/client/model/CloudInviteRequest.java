/*
 * Holds an invite request body: a required namespace plus optional cloudKey and permission
 * strings, each mapped to its JSON key by Gson's @SerializedName. equals, hashCode and toString
 * use all three fields in declaration order, so two requests with the same values, nulls included,
 * are equal and hash alike.
 */
package org.openapitools.client.model;

import java.util.Objects;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class CloudInviteRequest {
  @SerializedName("cloudKey")
  private String cloudKey = null;
  @SerializedName("namespace")
  private String namespace = null;
  /**
   * permission is free text here, and this class checks no set of allowed values.
   */
  @SerializedName("permission")
  private String permission = null;

  @ApiModelProperty(value = "")
  public String getCloudKey() {
    return cloudKey;
  }
  public void setCloudKey(String cloudKey) {
    this.cloudKey = cloudKey;
  }

  @ApiModelProperty(required = true, value = "")
  public String getNamespace() {
    return namespace;
  }
  public void setNamespace(String namespace) {
    this.namespace = namespace;
  }

  @ApiModelProperty(value = "")
  public String getPermission() {
    return permission;
  }
  public void setPermission(String permission) {
    this.permission = permission;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CloudInviteRequest cloudInviteRequest = (CloudInviteRequest) o;
    return Objects.equals(cloudKey, cloudInviteRequest.cloudKey) &&
        Objects.equals(namespace, cloudInviteRequest.namespace) &&
        Objects.equals(permission, cloudInviteRequest.permission);
  }

  @Override
  public int hashCode() {
    // With all fields null the result is 17 * 31^3 = 506447, because Objects.hashCode returns 0
    // for null.
    int result = 17;
    result = 31 * result + Objects.hashCode(cloudKey);
    result = 31 * result + Objects.hashCode(namespace);
    result = 31 * result + Objects.hashCode(permission);
    return result;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class CloudInviteRequest {\n");
    
    sb.append("  cloudKey: ").append(cloudKey).append("\n");
    sb.append("  namespace: ").append(namespace).append("\n");
    sb.append("  permission: ").append(permission).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
  
}
