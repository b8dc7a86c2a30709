// Stand-in for an outside library class.
package com.nimbusds.openid.connect.sdk.claims;

public class AMR {
	private final String value;

	public AMR(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
