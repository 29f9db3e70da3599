/*
 * Carries a namespace and a messaging registration token, which Gson writes under the keys
 * "namespace" and "regid"; both stay null until their setters are called.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;

/**
 * Gson-mapped request that registers a messaging token with the cloud.
 */
@ApiModel(description = "")
public class CloudRegisterForGCMRequest {
  @SerializedName("namespace")
  private String namespace = null;
  @SerializedName("regid")
  private String regid = null;

  public void setNamespace(String namespace) {
    this.namespace = namespace;
  }

  public void setRegid(String regid) {
    this.regid = regid;
  }
}
