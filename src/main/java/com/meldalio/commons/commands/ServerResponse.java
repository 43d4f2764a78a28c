/*
 * Immutable holder for an HTTP status code, the response body text and a response timestamp kept
 * as a string; all three are set once in the constructor.
 */
package com.meldalio.commons.commands;

/**
 * A wrapper for the server HTTP result.
 * 
 * 
 */
public class ServerResponse {

  private final String result;
  private final int statusCode;
  private final String responseTimestamp;

  /**
   * The status code comes first and the body second, the reverse of the order in which the fields
   * are declared.
   */
  public ServerResponse(final int statusCode, final String result, final String responseTimestamp) {
    this.result = result;
    this.statusCode = statusCode;
    this.responseTimestamp = responseTimestamp;
  }

  public String getResponseTimestamp() {
    return this.responseTimestamp;
  }

  public String getResult() {
    return this.result;
  }

  public int getStatusCode() {
    return this.statusCode;
  }

}
