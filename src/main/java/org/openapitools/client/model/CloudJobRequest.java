package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;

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

  public void setCloudKey(String cloudKey) {
    this.cloudKey = cloudKey;
  }

  public void setNamespace(String namespace) {
    this.namespace = namespace;
  }

  public void setWithGear(Boolean withGear) {
    this.withGear = withGear;
  }
}
