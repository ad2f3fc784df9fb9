/*
 * Mutable result holder filled by the request code and read by callbacks. Check isHasError first,
 * then use errorType on failure or content on success. A fresh instance has no error, error type 0
 * and null content.
 */
package com.renvenia.galaxy.httprequests;

/**
 * The outcome of a request: its content, or an error type (an HTTP status, or a 100x code of the
 * app's own).
 */
public class GalaxyHttpResponse<T> {
	private boolean hasError;
	private int errorType;
	private T content;

	public boolean isHasError() {
		return hasError;
	}

	public void setHasError(boolean hasError) {
		this.hasError = hasError;
	}

	public int getErrorType() {
		return errorType;
	}

	public void setErrorType(int errorType) {
		this.errorType = errorType;
	}

	public T getContent() {
		return content;
	}

	public void setContent(T content) {
		this.content = content;
	}
}
