// Stand-in for an outside library class.
package com.nimbusds.oauth2.sdk.http;

public class CommonContentTypes {
	public static final String APPLICATION_JSON = "application/json";
}
