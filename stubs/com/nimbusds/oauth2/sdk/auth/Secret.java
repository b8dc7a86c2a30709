// Stand-in for an outside library class.
package com.nimbusds.oauth2.sdk.auth;

public class Secret {
	private final String value;

	public Secret(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
