// Stand-in for an outside library class.
package com.nimbusds.openid.connect.provider.spi.grants;

import com.nimbusds.oauth2.sdk.id.Subject;

public class IDTokenSpec {
	final boolean issue;
	final long lifetime;

	/**
	 * Drops impersonatedSubject, which the library keeps.
	 */
	public IDTokenSpec(boolean issue, long lifetime, Subject impersonatedSubject) {
		this.issue = issue;
		this.lifetime = lifetime;
	}
}
