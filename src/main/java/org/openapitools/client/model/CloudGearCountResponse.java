package org.openapitools.client.model;

import io.swagger.annotations.ApiModel;

/**
 * Reply to a gear count update. It holds only the success flag of CloudResponse.
 */
@ApiModel(description = "")
public class CloudGearCountResponse extends CloudResponse {
}
