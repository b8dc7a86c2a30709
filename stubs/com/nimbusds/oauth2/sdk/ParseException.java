// Stand-in for an outside library class.
package com.nimbusds.oauth2.sdk;

public class ParseException extends GeneralException {
	public ParseException(String message, ErrorObject error) {
		super(message, error);
	}
}
