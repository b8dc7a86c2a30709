// Stand-in for an outside library class.
package com.nimbusds.openid.connect.provider.spi.grants;

import com.nimbusds.oauth2.sdk.token.TokenEncoding;

/**
 * Unlike the SDK class, no getters.
 */
public class AccessTokenSpec {
	final long lifetime;
	final TokenEncoding encoding;
	final boolean encrypt;

	public AccessTokenSpec(long lifetime, TokenEncoding encoding, boolean encrypt) {
		this.lifetime = lifetime;
		this.encoding = encoding;
		this.encrypt = encrypt;
	}
}
