package org.openapitools.client.model;

import java.util.Objects;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Gson-mapped request whose data is JSON text, sent as a string.
 */
@ApiModel(description = "")
public class CloudJSONDataRequest {
  @SerializedName("data")
  private String data = null;
  @SerializedName("namespace")
  private String namespace = null;

  @ApiModelProperty(required = true, value = "")
  public String getData() {
    return data;
  }
  public void setData(String data) {
    this.data = data;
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
    CloudJSONDataRequest cloudJSONDataRequest = (CloudJSONDataRequest) o;
    return Objects.equals(data, cloudJSONDataRequest.data) &&
        Objects.equals(namespace, cloudJSONDataRequest.namespace);
  }

  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + Objects.hashCode(data);
    result = 31 * result + Objects.hashCode(namespace);
    return result;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class CloudJSONDataRequest {\n");
    
    sb.append("  data: ").append(data).append("\n");
    sb.append("  namespace: ").append(namespace).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
  
}
