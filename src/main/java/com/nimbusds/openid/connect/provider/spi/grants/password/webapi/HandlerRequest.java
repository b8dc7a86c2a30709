package com.nimbusds.openid.connect.provider.spi.grants.password.webapi;

import com.nimbusds.oauth2.sdk.OAuth2Error;
import com.nimbusds.oauth2.sdk.ParseException;
import com.nimbusds.oauth2.sdk.ResourceOwnerPasswordCredentialsGrant;
import com.nimbusds.oauth2.sdk.Scope;
import com.nimbusds.oauth2.sdk.auth.Secret;

import net.minidev.json.JSONObject;

/**
 * Password grant handler request, with the resource owner credentials and
 * the optional requested scope.
 */
public class HandlerRequest {
	
	
	/**
	 * The resource owner password credentials grant.
	 */
	private final ResourceOwnerPasswordCredentialsGrant grant;
	
	
	/**
	 * The requested scope, {@code null} if not specified.
	 */
	private final Scope scope;
	
	
	/**
	 * Creates a new password grant handler request.
	 *
	 * @param grant The resource owner password credentials grant.
	 * @param scope The requested scope, {@code null} if not specified.
	 */
	private HandlerRequest(final ResourceOwnerPasswordCredentialsGrant grant, final Scope scope) {
	
		this.grant = grant;
		this.scope = scope;
	}
	
	
	/**
	 * Returns the resource owner password credentials grant.
	 *
	 * @return The grant.
	 */
	public ResourceOwnerPasswordCredentialsGrant getGrant() {
	
		return grant;
	}
	
	
	/**
	 * Returns the requested scope.
	 *
	 * @return The requested scope, {@code null} if not specified.
	 */
	public Scope getScope() {
	
		return scope;
	}
	
	
	/**
	 * Returns a non-empty string member of a JSON object.
	 *
	 * @param jsonObject The JSON object.
	 * @param name       The member name.
	 *
	 * @return The string.
	 *
	 * @throws ParseException If the member is missing, not a string or
	 *                        empty.
	 */
	private static String getString(final JSONObject jsonObject, final String name)
		throws ParseException {
	
		Object value = jsonObject.get(name);
		
		if (! (value instanceof String) || ((String)value).isEmpty()) {
			throw new ParseException("Missing or invalid " + name, OAuth2Error.INVALID_REQUEST);
		}
		
		return (String)value;
	}
	
	
	/**
	 * Parses a password grant handler request from the specified JSON 
	 * object with members "username", "password" and the optional 
	 * space-separated "scope".
	 *
	 * @param jsonObject The JSON object. Must not be {@code null}.
	 *
	 * @return The password grant handler request.
	 *
	 * @throws ParseException If the JSON object couldn't be parsed.
	 */
	public static HandlerRequest parse(final JSONObject jsonObject)
		throws ParseException {
	
		String username = getString(jsonObject, "username");
		Secret password = new Secret(getString(jsonObject, "password"));
		Scope scope = jsonObject.get("scope") == null ? null : Scope.parse(getString(jsonObject, "scope"));
		
		return new HandlerRequest(new ResourceOwnerPasswordCredentialsGrant(username, password), scope);
	}
}
