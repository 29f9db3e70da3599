/*
 * Holds the reply to a job create-or-update call: a cloudKey, a new_user_requests string and a
 * Boolean success flag, each bound to its JSON key by Gson's @SerializedName. equals, hashCode and
 * toString cover the same three fields in the same order.
 */
package org.openapitools.client.model;

import java.util.Objects;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class CloudCreateUpdateJobResponse {
  @SerializedName("cloudKey")
  private String cloudKey = null;
  /**
   * The JSON key new_user_requests differs from the Java name. Gson uses the annotation string, so
   * only editing that string changes the wire name.
   */
  @SerializedName("new_user_requests")
  private String newUserRequests = null;
  @SerializedName("success")
  private Boolean success = null;

  @ApiModelProperty(required = true, value = "")
  public String getCloudKey() {
    return cloudKey;
  }
  public void setCloudKey(String cloudKey) {
    this.cloudKey = cloudKey;
  }

  @ApiModelProperty(required = true, value = "")
  public String getNewUserRequests() {
    return newUserRequests;
  }
  public void setNewUserRequests(String newUserRequests) {
    this.newUserRequests = newUserRequests;
  }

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
    CloudCreateUpdateJobResponse cloudCreateUpdateJobResponse = (CloudCreateUpdateJobResponse) o;
    return Objects.equals(cloudKey, cloudCreateUpdateJobResponse.cloudKey) &&
        Objects.equals(newUserRequests, cloudCreateUpdateJobResponse.newUserRequests) &&
        Objects.equals(success, cloudCreateUpdateJobResponse.success);
  }

  @Override
  public int hashCode() {
    // With all three fields null the hash is 17 * 31^3 = 506447, since Objects.hashCode(null) is
    // 0.
    int result = 17;
    result = 31 * result + Objects.hashCode(cloudKey);
    result = 31 * result + Objects.hashCode(newUserRequests);
    result = 31 * result + Objects.hashCode(success);
    return result;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class CloudCreateUpdateJobResponse {\n");
    
    sb.append("  cloudKey: ").append(cloudKey).append("\n");
    sb.append("  newUserRequests: ").append(newUserRequests).append("\n");
    sb.append("  success: ").append(success).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
  
}
