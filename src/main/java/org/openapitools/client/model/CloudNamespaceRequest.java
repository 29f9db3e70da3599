/*
 * Holds one namespace string that Gson writes under the JSON key "namespace"; it stays null until
 * setNamespace is called.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;

/**
 * Gson-mapped request that only names the namespace.
 */
@ApiModel(description = "")
public class CloudNamespaceRequest {
  @SerializedName("namespace")
  private String namespace = null;

  public void setNamespace(String namespace) {
    this.namespace = namespace;
  }
}
