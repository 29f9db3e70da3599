package com.solrenex.techscouttouch;

import org.json.JSONObject;

public interface OnInvitationAction {

    /**
     * Invitation result call back, should be implemented by callee
     */
    void onInvitationResult(JSONObject result);
}
