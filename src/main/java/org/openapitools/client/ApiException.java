package org.openapitools.client;

/**
 * A cloud call that failed: its message is the answer's body, or the failure when no answer came.
 */
public class ApiException extends Exception {

  public ApiException(String message) {
    super(message);
  }
}
