// Stand-in for an outside library class.
package com.nimbusds.oauth2.sdk.id;

public class Subject {
	private final String value;

	public Subject(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
