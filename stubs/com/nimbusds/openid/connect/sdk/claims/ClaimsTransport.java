// Stand-in for an outside library class.
package com.nimbusds.openid.connect.sdk.claims;

public enum ClaimsTransport {
	USERINFO
}
