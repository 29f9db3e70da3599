package org.openapitools.client.model;

import java.util.Objects;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Gson-mapped request that accepts a job invitation by its code.
 */
@ApiModel(description = "")
public class CloudAcceptInviteRequest {
  @SerializedName("inviteCode")
  private String inviteCode = null;
  @SerializedName("namespace")
  private String namespace = null;

  @ApiModelProperty(required = true, value = "")
  public String getInviteCode() {
    return inviteCode;
  }
  public void setInviteCode(String inviteCode) {
    this.inviteCode = inviteCode;
  }

  @ApiModelProperty(required = true, value = "")
  public String getNamespace() {
    return namespace;
  }
  public void setNamespace(String namespace) {
    this.namespace = namespace;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CloudAcceptInviteRequest cloudAcceptInviteRequest = (CloudAcceptInviteRequest) o;
    return Objects.equals(inviteCode, cloudAcceptInviteRequest.inviteCode) &&
        Objects.equals(namespace, cloudAcceptInviteRequest.namespace);
  }

  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + Objects.hashCode(inviteCode);
    result = 31 * result + Objects.hashCode(namespace);
    return result;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class CloudAcceptInviteRequest {\n");
    
    sb.append("  inviteCode: ").append(inviteCode).append("\n");
    sb.append("  namespace: ").append(namespace).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
  
}
