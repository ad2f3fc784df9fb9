/*
 * Checked exception carrying a status code beside its message. NO_CONNECTION lies above every real
 * HTTP status, so callers can tell a network failure from a server reply.
 */
package com.renvenia.galaxy.httprequests;

/**
 * A request that failed: the HTTP status of the reply, or NO_CONNECTION when no server answered.
 */
public class GalaxyHttpException extends Exception {

	public static final int NO_CONNECTION = 1000;

	private final int httpStatusCode;

	public GalaxyHttpException(int httpStatusCode, String message) {
		super(message);
		this.httpStatusCode = httpStatusCode;
	}

	public int getHttpStatusCode() {
		return httpStatusCode;
	}
}
