// Stand-in for an outside library class.
package com.nimbusds.oauth2.sdk;

import com.nimbusds.oauth2.sdk.auth.Secret;

public class ResourceOwnerPasswordCredentialsGrant {
	private final String username;
	private final Secret password;

	/**
	 * Accepts a null or empty username or password, where the library throws
	 * IllegalArgumentException.
	 */
	public ResourceOwnerPasswordCredentialsGrant(String username, Secret password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public Secret getPassword() {
		return password;
	}
}
