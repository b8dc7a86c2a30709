// Stand-in for an outside library class.
package com.nimbusds.oauth2.sdk.token;

public enum TokenEncoding {
	SELF_CONTAINED
}
