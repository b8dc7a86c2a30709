// Stand-in for an outside library class.
package com.nimbusds.oauth2.sdk.token;

import com.nimbusds.oauth2.sdk.ErrorObject;

public class BearerTokenError extends ErrorObject {
	public static final BearerTokenError
		MISSING_TOKEN = new BearerTokenError(null, null, 401),
		INVALID_REQUEST = new BearerTokenError("invalid_request", "Invalid request", 400),
		INVALID_TOKEN = new BearerTokenError("invalid_token", "Invalid access token", 401);

	private BearerTokenError(String code, String description, int status) {
		super(code, description, status);
	}

	/**
	 * Unlike the SDK, the header omits realm and scope.
	 */
	public String toWWWAuthenticateHeader() {
		return code == null ? "Bearer" : "Bearer error=\"" + code + "\", error_description=\"" + description + "\"";
	}
}
