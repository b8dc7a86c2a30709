// Stand-in for an outside library class.
package com.nimbusds.openid.connect.provider.spi.grants;

public class RefreshTokenSpec {
	final boolean issue;
	final long lifetime;

	public RefreshTokenSpec(boolean issue, long lifetime) {
		this.issue = issue;
		this.lifetime = lifetime;
	}
}
