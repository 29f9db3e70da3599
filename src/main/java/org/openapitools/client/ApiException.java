package org.openapitools.client;

/**
 * A cloud call that failed: the HTTP status code (0 when no answer came) and the answer's body.
 */
public class ApiException extends Exception {
  private int code = 0;

  public ApiException() {}

  public ApiException(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
