package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;

/**
 * Gson-mapped request whose data is JSON text, sent as a string.
 */
@ApiModel(description = "")
public class CloudJSONDataRequest {
  @SerializedName("data")
  private String data = null;
  @SerializedName("namespace")
  private String namespace = null;

  public void setData(String data) {
    this.data = data;
  }

  public void setNamespace(String namespace) {
    this.namespace = namespace;
  }
}
