package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Gson-mapped reply whose data is JSON text, received as a string for the caller to parse.
 */
@ApiModel(description = "")
public class CloudJSONDataResponse {
  @SerializedName("data")
  private String data = null;

  @ApiModelProperty(required = true, value = "")
  public String getData() {
    return data;
  }
}
