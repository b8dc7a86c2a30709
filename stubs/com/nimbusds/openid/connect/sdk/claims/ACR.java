// Stand-in for an outside library class.
package com.nimbusds.openid.connect.sdk.claims;

public class ACR {
	private final String value;

	public ACR(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
