// Stand-in for an outside library class.
package com.nimbusds.openid.connect.provider.spi.grants;

import com.nimbusds.oauth2.sdk.Scope;
import com.nimbusds.oauth2.sdk.id.Audience;
import com.nimbusds.oauth2.sdk.id.Subject;
import com.nimbusds.openid.connect.sdk.claims.ACR;
import com.nimbusds.openid.connect.sdk.claims.AMR;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import net.minidev.json.JSONObject;

public class PasswordGrantAuthorization {
	private final JSONObject json = new JSONObject();

	/**
	 * Drops the audience list, which the library keeps and writes to its JSON form.
	 */
	public PasswordGrantAuthorization(Subject subject, Date authTime, ACR acr, List<AMR> amrList, Scope scope,
		List<Audience> audienceList, boolean longLived, AccessTokenSpec at, RefreshTokenSpec rt,
		IDTokenSpec it, ClaimsSpec cs, Object unused) {
		json.put("sub", subject.getValue());
		json.put("auth_time", authTime.getTime() / 1000);
		json.put("acr", acr.getValue());
		json.put("amr", amrList.stream().map(AMR::getValue).collect(Collectors.toList()));
		json.put("scope", scope.toString());
		json.put("long_lived", longLived);
		json.put("access_token", Map.of("lifetime", at.lifetime, "encoding", lower(at.encoding), "encrypt", at.encrypt));
		json.put("refresh_token", Map.of("issue", rt.issue, "lifetime", rt.lifetime));
		json.put("id_token", Map.of("issue", it.issue, "lifetime", it.lifetime));
		json.put("claims", Map.of("names", cs.names, "transport", lower(cs.transport)));
	}

	private static String lower(Enum<?> e) {
		return e.name().toLowerCase();
	}

	public JSONObject toJSONObject() {
		return json;
	}
}
