/*
 * Request body for AcceptJobInvitation. Gson writes the two fields under the keys inviteCode and
 * namespace, and by default it leaves an unset, null field out of the JSON.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;

/**
 * Gson-mapped request that accepts a job invitation by its code.
 */
@ApiModel(description = "")
public class CloudAcceptInviteRequest {
  @SerializedName("inviteCode")
  private String inviteCode = null;
  @SerializedName("namespace")
  private String namespace = null;

  public void setInviteCode(String inviteCode) {
    this.inviteCode = inviteCode;
  }

  public void setNamespace(String namespace) {
    this.namespace = namespace;
  }
}
