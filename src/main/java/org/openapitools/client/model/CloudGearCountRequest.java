/*
 * Carries a request body with four String fields, each marked required in the Swagger metadata and
 * each mapped to its JSON key by Gson's @SerializedName. The data field is held as an opaque
 * string, and this class neither parses nor checks its contents. Value equality, hashing and the
 * debug string all use the same four fields in one fixed order.
 */
package org.openapitools.client.model;

import java.util.Objects;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class CloudGearCountRequest {
  @SerializedName("data")
  private String data = null;
  @SerializedName("jobCloudKey")
  private String jobCloudKey = null;
  @SerializedName("namespace")
  private String namespace = null;
  /**
   * The JSON key self_regid differs from the Java name selfRegid, and the annotation alone decides
   * the wire name.
   */
  @SerializedName("self_regid")
  private String selfRegid = null;

  /**
   * The required flag is documentation only. The setter accepts null and nothing in this class
   * enforces the flag.
   */
  @ApiModelProperty(required = true, value = "")
  public String getData() {
    return data;
  }
  public void setData(String data) {
    this.data = data;
  }

  @ApiModelProperty(required = true, value = "")
  public String getJobCloudKey() {
    return jobCloudKey;
  }
  public void setJobCloudKey(String jobCloudKey) {
    this.jobCloudKey = jobCloudKey;
  }

  @ApiModelProperty(required = true, value = "")
  public String getNamespace() {
    return namespace;
  }
  public void setNamespace(String namespace) {
    this.namespace = namespace;
  }

  @ApiModelProperty(required = true, value = "")
  public String getSelfRegid() {
    return selfRegid;
  }
  public void setSelfRegid(String selfRegid) {
    this.selfRegid = selfRegid;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CloudGearCountRequest cloudGearCountRequest = (CloudGearCountRequest) o;
    return Objects.equals(data, cloudGearCountRequest.data) &&
        Objects.equals(jobCloudKey, cloudGearCountRequest.jobCloudKey) &&
        Objects.equals(namespace, cloudGearCountRequest.namespace) &&
        Objects.equals(selfRegid, cloudGearCountRequest.selfRegid);
  }

  @Override
  public int hashCode() {
    // With every field null the folds give 17 * 31^4 = 15699857. Reordering these lines changes
    // hash values but not the results of equals.
    int result = 17;
    result = 31 * result + Objects.hashCode(data);
    result = 31 * result + Objects.hashCode(jobCloudKey);
    result = 31 * result + Objects.hashCode(namespace);
    result = 31 * result + Objects.hashCode(selfRegid);
    return result;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class CloudGearCountRequest {\n");
    
    sb.append("  data: ").append(data).append("\n");
    sb.append("  jobCloudKey: ").append(jobCloudKey).append("\n");
    sb.append("  namespace: ").append(namespace).append("\n");
    sb.append("  selfRegid: ").append(selfRegid).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
  
}
