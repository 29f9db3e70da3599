package com.solrenex.techscouttouch;

public interface OnCompleteDelegate {

	/**
	 * Call back on completion, should be implemented by callee
	 * 
	 * @param didSucceed Was operation successful?
	 */
	void onCompleted(boolean didSucceed);
}
