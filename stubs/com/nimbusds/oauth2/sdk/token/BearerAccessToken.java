// Stand-in for an outside library class.
package com.nimbusds.oauth2.sdk.token;

import com.nimbusds.oauth2.sdk.ParseException;
import com.nimbusds.oauth2.sdk.http.HTTPRequest;

public class BearerAccessToken {
	private final String value;

	/**
	 * Accepts a null or blank value, which the library refuses with IllegalArgumentException.
	 */
	public BearerAccessToken(String value) {
		this.value = value;
	}

	public static BearerAccessToken parse(HTTPRequest request) throws ParseException {
		String header = request.getAuthorization();
		if (header == null)
			throw new ParseException("Missing Authorization header", BearerTokenError.MISSING_TOKEN);
		if (!header.regionMatches(true, 0, "Bearer ", 0, 7) || header.substring(7).isBlank())
			throw new ParseException("Invalid Authorization header", BearerTokenError.INVALID_REQUEST);
		return new BearerAccessToken(header.substring(7).trim());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BearerAccessToken t && value.equals(t.value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}
}
