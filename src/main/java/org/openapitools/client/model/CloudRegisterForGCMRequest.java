package org.openapitools.client.model;

import java.util.Objects;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Gson-mapped request that registers a messaging token with the cloud.
 */
@ApiModel(description = "")
public class CloudRegisterForGCMRequest {
  @SerializedName("namespace")
  private String namespace = null;
  @SerializedName("regid")
  private String regid = null;

  @ApiModelProperty(required = true, value = "")
  public String getNamespace() {
    return namespace;
  }
  public void setNamespace(String namespace) {
    this.namespace = namespace;
  }

  @ApiModelProperty(required = true, value = "")
  public String getRegid() {
    return regid;
  }
  public void setRegid(String regid) {
    this.regid = regid;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CloudRegisterForGCMRequest cloudRegisterForGCMRequest = (CloudRegisterForGCMRequest) o;
    return Objects.equals(namespace, cloudRegisterForGCMRequest.namespace) &&
        Objects.equals(regid, cloudRegisterForGCMRequest.regid);
  }

  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + Objects.hashCode(namespace);
    result = 31 * result + Objects.hashCode(regid);
    return result;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class CloudRegisterForGCMRequest {\n");
    
    sb.append("  namespace: ").append(namespace).append("\n");
    sb.append("  regid: ").append(regid).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
  
}
