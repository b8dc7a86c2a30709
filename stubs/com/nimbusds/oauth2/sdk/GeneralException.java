// Stand-in for an outside library class.
package com.nimbusds.oauth2.sdk;

public class GeneralException extends Exception {
	private final ErrorObject error;

	public GeneralException(String message, ErrorObject error) {
		super(message);
		this.error = error;
	}

	public ErrorObject getErrorObject() {
		return error;
	}
}
