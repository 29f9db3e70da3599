package org.openapitools.client.model;

import java.util.Objects;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Gson-mapped request that only names the namespace.
 */
@ApiModel(description = "")
public class CloudNamespaceRequest {
  @SerializedName("namespace")
  private String namespace = null;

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
    CloudNamespaceRequest cloudNamespaceRequest = (CloudNamespaceRequest) o;
    return Objects.equals(namespace, cloudNamespaceRequest.namespace);
  }

  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + Objects.hashCode(namespace);
    return result;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class CloudNamespaceRequest {\n");
    
    sb.append("  namespace: ").append(namespace).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
  
}
