/*
 * Carries a reply holding a cloudKey string and a success flag, mapped by Gson to JSON keys of the
 * same names; both stay null until Gson or a setter fills them, and equals, hashCode and toString
 * all cover exactly these two fields.
 */
package org.openapitools.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

@ApiModel(description = "")
public class CloudCreateUpdateGearResponse {
  
  @SerializedName("cloudKey")
  private String cloudKey = null;
  @SerializedName("success")
  private Boolean success = null;

  @ApiModelProperty(required = true, value = "")
  public String getCloudKey() {
    return cloudKey;
  }

  public void setCloudKey(String cloudKey) {
    this.cloudKey = cloudKey;
  }

  /**
   * success is a boxed Boolean, so a reply without that key leaves it null rather than false;
   * check for null before unboxing.
   */
  @ApiModelProperty(required = true, value = "")
  public Boolean getSuccess() {
    return success;
  }

  public void setSuccess(Boolean success) {
    this.success = success;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CloudCreateUpdateGearResponse cloudCreateUpdateGearResponse = (CloudCreateUpdateGearResponse) o;
    return Objects.equals(this.cloudKey, cloudCreateUpdateGearResponse.cloudKey) &&
        Objects.equals(this.success, cloudCreateUpdateGearResponse.success);
  }

  @Override
  public int hashCode() {
    // seeded with 17, then 31 * result + field hash (0 for null)
    int result = 17;
    // With both fields null the result is 31 * (31 * 17 + 0) + 0 = 16337; with cloudKey null and
    // success TRUE (hash 1231) it is 16337 + 1231 = 17568.
    result = 31 * result + Objects.hashCode(cloudKey);
    result = 31 * result + Objects.hashCode(success);
    return result;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class CloudCreateUpdateGearResponse {\n");
    
    sb.append("  cloudKey: ").append(cloudKey).append("\n");
    sb.append("  success: ").append(success).append("\n");
    sb.append("}\n");
    return sb.toString();
  }

}
