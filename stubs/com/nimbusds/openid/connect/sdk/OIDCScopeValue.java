// Stand-in for an outside library class.
package com.nimbusds.openid.connect.sdk;

import com.nimbusds.oauth2.sdk.Scope;
import java.util.Set;

/**
 * The library also defines OFFLINE_ACCESS, which this stub omits.
 */
public class OIDCScopeValue extends Scope.Value {
	public static final OIDCScopeValue
		OPENID = new OIDCScopeValue("openid", "sub"),
		PROFILE = new OIDCScopeValue("profile", "name", "family_name", "given_name", "middle_name", "nickname",
			"preferred_username", "profile", "picture", "website", "gender", "birthdate", "zoneinfo", "locale", "updated_at"),
		EMAIL = new OIDCScopeValue("email", "email", "email_verified"),
		ADDRESS = new OIDCScopeValue("address", "address"),
		PHONE = new OIDCScopeValue("phone", "phone_number", "phone_number_verified");

	private final Set<String> claimNames;

	private OIDCScopeValue(String value, String... claimNames) {
		super(value);
		this.claimNames = Set.of(claimNames);
	}

	public Set<String> getClaimNames() {
		return claimNames;
	}
}
