// Stand-in for an outside library class.
package com.nimbusds.oauth2.sdk;

/**
 * Defines only three of the library's error constants.
 */
public class OAuth2Error {
	public static final ErrorObject
		INVALID_REQUEST = new ErrorObject("invalid_request", "Invalid request", 400),
		INVALID_GRANT = new ErrorObject("invalid_grant", "Invalid grant", 400),
		SERVER_ERROR = new ErrorObject("server_error", "Unexpected server error", 500);
}
