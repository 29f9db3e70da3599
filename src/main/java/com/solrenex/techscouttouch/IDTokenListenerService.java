/*
 * Registers each new Firebase messaging token with the cloud API under the "light" namespace, so
 * the server can send this device messages.
 */
package com.solrenex.techscouttouch;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.openapitools.client.ApiException;
import org.openapitools.client.api.DefaultApi;
import org.openapitools.client.model.CloudRegisterForGCMRequest;

public class IDTokenListenerService extends FirebaseMessagingService {

    private static final String TAG = "IDTokenListener";

    public void onNewToken(String token) {
        super.onNewToken(token);

        // Need to register this instance ID to our cloud.
        CloudRegisterForGCMRequest request = new CloudRegisterForGCMRequest();
        // The token is sent as the registration id.
        request.setRegid(token);
        request.setNamespace("light");

        DefaultApi apiServiceHandle = AppConstants.getApiServiceHandle();
        try {
            // The call runs directly in the callback. Failures are only printed, and the token is
            // not stored.
            apiServiceHandle.apiV3EndpointRegisterForGCM(request);
        } catch (InterruptedException | TimeoutException | ExecutionException | ApiException e) {
            e.printStackTrace();
        }
    }
}
