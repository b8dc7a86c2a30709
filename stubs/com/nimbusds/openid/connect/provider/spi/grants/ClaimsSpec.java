// Stand-in for an outside library class.
package com.nimbusds.openid.connect.provider.spi.grants;

import com.nimbusds.openid.connect.sdk.claims.ClaimsTransport;
import java.util.Set;

public class ClaimsSpec {
	final Set<String> names;
	final ClaimsTransport transport;

	/**
	 * Ignores middle arguments the SDK keeps.
	 */
	public ClaimsSpec(Set<String> names, Object unused1, Object unused2, Object unused3, ClaimsTransport transport) {
		this.names = names;
		this.transport = transport;
	}
}
