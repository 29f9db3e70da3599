package org.openapitools.client.model;

import io.swagger.annotations.ApiModel;

/**
 * Reply to a gear count update. It holds only the success flag of CloudResponse, and equals and
 * hashCode come from there.
 */
@ApiModel(description = "")
public class CloudGearCountResponse extends CloudResponse {

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class CloudGearCountResponse {\n");
    
    sb.append("  success: ").append(getSuccess()).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
  
}
