package org.openapitools.client.model;

import java.util.Objects;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Gson-mapped request naming one job by its cloudKey. withGear asks for the job's gear as well.
 */
@ApiModel(description = "")
public class CloudJobRequest {
  @SerializedName("cloudKey")
  private String cloudKey = null;
  @SerializedName("namespace")
  private String namespace = null;
  @SerializedName("withGear")
  private Boolean withGear = null;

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
  public Boolean getWithGear() {
    return withGear;
  }
  public void setWithGear(Boolean withGear) {
    this.withGear = withGear;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CloudJobRequest cloudJobRequest = (CloudJobRequest) o;
    return Objects.equals(cloudKey, cloudJobRequest.cloudKey) &&
        Objects.equals(namespace, cloudJobRequest.namespace) &&
        Objects.equals(withGear, cloudJobRequest.withGear);
  }

  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + Objects.hashCode(cloudKey);
    result = 31 * result + Objects.hashCode(namespace);
    result = 31 * result + Objects.hashCode(withGear);
    return result;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class CloudJobRequest {\n");
    
    sb.append("  cloudKey: ").append(cloudKey).append("\n");
    sb.append("  namespace: ").append(namespace).append("\n");
    sb.append("  withGear: ").append(withGear).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
  
}
