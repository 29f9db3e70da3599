package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Gson-mapped reply that only tells whether the call succeeded.
 */
@ApiModel(description = "")
public class CloudResponse {
  @SerializedName("success")
  private Boolean success = null;

  @ApiModelProperty(required = true, value = "")
  public Boolean getSuccess() {
    return success;
  }
}
