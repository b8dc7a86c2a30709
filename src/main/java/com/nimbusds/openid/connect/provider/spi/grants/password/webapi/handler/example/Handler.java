package com.nimbusds.openid.connect.provider.spi.grants.password.webapi.handler.example;

import com.nimbusds.oauth2.sdk.GeneralException;
import com.nimbusds.oauth2.sdk.OAuth2Error;
import com.nimbusds.oauth2.sdk.ParseException;
import com.nimbusds.oauth2.sdk.Scope;
import com.nimbusds.oauth2.sdk.auth.Secret;
import com.nimbusds.oauth2.sdk.http.CommonContentTypes;
import com.nimbusds.oauth2.sdk.http.HTTPRequest;
import com.nimbusds.oauth2.sdk.http.HTTPResponse;
import com.nimbusds.oauth2.sdk.id.Audience;
import com.nimbusds.oauth2.sdk.id.Subject;
import com.nimbusds.oauth2.sdk.token.BearerAccessToken;
import com.nimbusds.oauth2.sdk.token.BearerTokenError;
import com.nimbusds.oauth2.sdk.token.TokenEncoding;
import com.nimbusds.openid.connect.provider.spi.grants.AccessTokenSpec;
import com.nimbusds.openid.connect.provider.spi.grants.ClaimsSpec;
import com.nimbusds.openid.connect.provider.spi.grants.IDTokenSpec;
import com.nimbusds.openid.connect.provider.spi.grants.PasswordGrantAuthorization;
import com.nimbusds.openid.connect.provider.spi.grants.RefreshTokenSpec;
import com.nimbusds.openid.connect.provider.spi.grants.password.webapi.HandlerRequest;
import com.nimbusds.openid.connect.sdk.OIDCScopeValue;
import com.nimbusds.openid.connect.sdk.claims.ACR;
import com.nimbusds.openid.connect.sdk.claims.AMR;
import com.nimbusds.openid.connect.sdk.claims.ClaimsTransport;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minidev.json.JSONObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Handles a resource owner password grant request and makes a 
 * {@link com.nimbusds.openid.connect.provider.spi.grants.password.PasswordGrantHandler handler} authorisation call.
 */
class Handler {
	
	
	/**
	 * The logger.
	 */
	private static Logger log = LogManager.getLogger("MAIN");
	
	
	/**
	 * The secret bearer access token needed to use this endpoint.
	 */
	private final BearerAccessToken apiAccessToken;
	
	
	/**
	 * The LDAP host.
	 */
	private final String ldapHost;
	
	
	/**
	 * The LDAP port.
	 */
	private final int ldapPort;
	
	
	/**
	 * The LDAP DN template.
	 */
	private final String ldapDnTemplate;
	
	
	/**
	 * The default allowed scope values.
	 */
	private final Scope allowedScopeValues;
	
	
	/**
	 * Creates a new password grant handler.
	 *
	 * @param apiAccessToken       The secret bearer access token needed 
	 *                             to use this endpoint. Must not be 
	 *                             {@code null}.
	 * @param ldapHost             The LDAP host. must not be 
	 *                             {@code null}.
	 * @param ldapPort             The LDAP port.
	 * @param ldapDnTemplate       The LDAP DN template. Must not be 
	 *                             {@code null}.
	 * @param allowedScopeValues   The allowed scope values. Must not be 
	 *                             {@code null}.
	 */
	public Handler(final BearerAccessToken apiAccessToken,
		       final String ldapHost,
		       final int ldapPort,
		       final String ldapDnTemplate,
		       final Scope allowedScopeValues) {
	
		if (apiAccessToken == null) {
			throw new IllegalArgumentException("The API access token must not be null");
		}
		this.apiAccessToken = apiAccessToken;
		
		if (ldapHost == null) {
			throw new IllegalArgumentException("The LDAP host must not be null");
		}
		this.ldapHost = ldapHost;
	
		// Valid TCP port numbers only; 0 and values above 65535 are rejected.
		if (ldapPort < 1 || ldapPort > 65535) {
			throw new IllegalArgumentException("The LDAP port must be in the range from 1 to 65535");
		}
		this.ldapPort = ldapPort;
		
		if (ldapDnTemplate == null) {
			throw new IllegalArgumentException("The LDAP DN template must not be null");
		}
		this.ldapDnTemplate = ldapDnTemplate;
			
		if (allowedScopeValues == null) {
			throw new IllegalArgumentException("The allowed scope values must not be null");
		}
		this.allowedScopeValues = allowedScopeValues;
	}
	
	
	/**
	 * Verifies the supplied secret API bearer token.
	 *
	 * @param httpRequest The HTTP request to the Authorisation server to 
	 *                    handle the authorisation call. Must not be 
	 *                    {@code null}.
	 *
	 * @throws GeneralException Invalid secret API bearer token.
	 */
	public void verifyAPIAccessToken(final HTTPRequest httpRequest)
		throws GeneralException {
	
		// A missing or malformed Authorization header makes parse throw a ParseException, a
		// GeneralException that process reports like any other.
		BearerAccessToken receivedToken = BearerAccessToken.parse(httpRequest);
		
		if (! apiAccessToken.equals(receivedToken)) {
			String msg = "Invalid API access token";
			log.error(msg);
			throw new GeneralException(msg, BearerTokenError.INVALID_TOKEN);
		}
	}
	
	
	/**
	 * Escapes the special characters of an LDAP DN attribute value.
	 *
	 * @param value The value to escape.
	 *
	 * @return The escaped value.
	 */
	private static String escapeDNValue(final String value) {
	
		StringBuilder sb = new StringBuilder();
		
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Backslash-escapes the DN special characters anywhere, a space or '#' only in first
			// position, and a space only in last position. For example, " x " becomes "\ x\ ". A
			// single-space value gets one backslash, and an empty value stays empty.
			if ("\\,+\"<>;=".indexOf(c) >= 0
				|| (i == 0 && (c == ' ' || c == '#'))
				|| (i == value.length() - 1 && c == ' ')) {
				sb.append('\\');
			}
			sb.append(c);
		}
		
		return sb.toString();
	}
	
	
	/**
	 * Verifies the supplied resource owner credentials against the 
	 * corresponding LDAP password.
	 *
	 * @param username The username of the resource owner. Must not be 
	 *                 {@code null}.
	 * @param password The secret password of the resource owner. Must 
	 *                 not be {@code null}.
	 *
	 * @throws GeneralException If the LDAP server couldn't be reached or
	 *                          the credentials couldn't be verified.
	 */
	public void verifyResourceOwnerCredentials(final String username, final Secret password)
		throws GeneralException {
	
		LDAPConnection ldapConnection;
	
		try {
			ldapConnection = new LDAPConnection(ldapHost, ldapPort);
		} catch (LDAPException e) {
			String msg = "Couldn't connect to LDAP server: " + e.getMessage();
			log.error(msg);
			throw new GeneralException(msg, OAuth2Error.SERVER_ERROR.appendDescription(": " + msg));
		}
		
		// Every "%u" in the template is replaced with the escaped username. For example, template
		// "uid=%u,ou=people" and username "a,b" give "uid=a\,b,ou=people".
		String dn = ldapDnTemplate.replace("%u", escapeDNValue(username));
		
		log.info("Verifying LDAP password for {} ...", dn);
		
		try {
			// A successful simple bind as the user's DN is the password check itself. Nothing is
			// read from the directory.
			ldapConnection.bind(dn, password.getValue());
			
		} catch (LDAPException e) {
			String msg = "Couldn't verify LDAP password for user DN " + dn + ": " + e.getMessage();
			log.error(msg);
			
			// Only a wrong username or password maps to invalid_grant. Any other LDAP failure is
			// reported as server_error.
			if (e.getResultCode().equals(ResultCode.INVALID_CREDENTIALS)) {
				log.info("Bad username / password");
				throw new GeneralException(msg, OAuth2Error.INVALID_GRANT);
			} else {
				throw new GeneralException(msg, OAuth2Error.SERVER_ERROR.appendDescription(": " + msg));
			}
			
		} finally {
			// Runs on success and on every bind failure, so a connection is never left open after
			// the bind attempt.
			ldapConnection.close();
		}
	
		log.info("Username / password verified");
	}
	
	
	/**
	 * Makes a resource owner password grant authorisation call to the 
	 * handler.
	 *
	 * @param httpRequest The HTTP request to the Authorisation server to 
	 *                    handle the authorisation call. Must not be 
	 *                    {@code null}.
	 *
	 * @return The corresponding HTTP response.
	 */
	public HTTPResponse process(final HTTPRequest httpRequest) {
		
		HandlerRequest handlerRequest;
	
		try {
			// The handler request fields are read from the query parameters as a JSON object.
			JSONObject requestJSON = httpRequest.getQueryAsJSONObject();
			handlerRequest = HandlerRequest.parse(requestJSON);
			
		} catch (ParseException e) {
			String msg = "Invalid password grant handler request: " + e.getMessage();
			log.info(msg);
			
			// Invalid HTTP request
			HTTPResponse errorResponse = new HTTPResponse(HTTPResponse.SC_BAD_REQUEST);
			errorResponse.setContentType(CommonContentTypes.APPLICATION_JSON);
			// A request that cannot be parsed is answered with 400 invalid_request before any LDAP
			// work.
			errorResponse.setContent(OAuth2Error.INVALID_REQUEST.appendDescription(": " + msg).toJSONObject().toJSONString());
			return errorResponse;
		}
		
		PasswordGrantAuthorization authz;
		
		try {
			// The query is parsed before the API token is checked, so a malformed request gets 400
			// whatever token it carries.
			verifyAPIAccessToken(httpRequest);
			
			authz = process(handlerRequest);
			
		} catch (GeneralException e) {
		
			HTTPResponse errorResponse;
		
			// A GeneralException without an error object becomes a 500 server_error carrying the
			// exception message.
			if (e.getErrorObject() != null) {
			
				errorResponse = new HTTPResponse(e.getErrorObject().getHTTPStatusCode());
				errorResponse.setContentType(CommonContentTypes.APPLICATION_JSON);
				errorResponse.setContent(e.getErrorObject().toJSONObject().toJSONString());
				
				// Bearer token errors from the API token check also set the WWW-Authenticate
				// header.
				if (e.getErrorObject() instanceof BearerTokenError) {
					BearerTokenError bte = (BearerTokenError)e.getErrorObject();
					errorResponse.setWWWAuthenticate(bte.toWWWAuthenticateHeader());
				}
			} else {
				errorResponse = new HTTPResponse(HTTPResponse.SC_SERVER_ERROR);
				errorResponse.setContentType(CommonContentTypes.APPLICATION_JSON);
				errorResponse.setContent(OAuth2Error.SERVER_ERROR.appendDescription(": " + e.getMessage()).toJSONObject().toJSONString());
			}
			
			return errorResponse;
		}
		
		// Success
		HTTPResponse successResponse = new HTTPResponse(HTTPResponse.SC_OK);
		successResponse.setContentType(CommonContentTypes.APPLICATION_JSON);
		successResponse.setContent(authz.toJSONObject().toJSONString());
		return successResponse;
	}
	
	
	/**
	 * Makes a resource owner password grant authorisation handling call.
	 *
	 * @param request The resource owner password grant request. Must 
	 *                not be {@code null}.
	 *
	 * @return The resource owner password grant authorisation.
	 *
	 * @throws GeneralException If no authorisation can be granted 
	 *                          because the request cannot be accepted.
	 */
	public PasswordGrantAuthorization process(final HandlerRequest request)
		throws GeneralException {
	
		// Verify the resource owner credentials against the LDAP
		verifyResourceOwnerCredentials(request.getGrant().getUsername(), request.getGrant().getPassword());
		
		// Determine scope
		Scope scope;
		
		// Without a requested scope, all allowed values are granted. Otherwise the request's own
		// Scope object is narrowed in place. For example, request "openid email phone" with
		// allowed "openid email" yields "openid email". An empty intersection grants an empty
		// scope with no claims.
		if (request.getScope() == null) {
			scope = allowedScopeValues;
		} else {
			// Return the scope values common to the request and the allowed scope values
			scope = request.getScope();
			
			// Disallow scope values not pre-approved for this
			// password grant
			scope.retainAll(allowedScopeValues);
		}
		
		// The subject is the raw username as received, not the escaped DN value.
		Subject subject = new Subject(request.getGrant().getUsername());
		Date authTime = new Date();
		ACR acr = new ACR("1");
		// Arrays.asList returns a fixed-size list.
		List<AMR> amrList = Arrays.asList(new AMR("ldap"));
		List<Audience> audienceList = null; // no audience restrictions
		boolean longLived = false;
		
		AccessTokenSpec accessTokenSpec = new AccessTokenSpec(
			600L, // 10 minutes
			TokenEncoding.SELF_CONTAINED,
			false
		);
			
		// With issuance off, the zero lifetime has no effect.
		RefreshTokenSpec refreshTokenSpec = new RefreshTokenSpec(false, 0L); // don't issue refresh token
		
		// An ID token is issued with a 600 second (10 minute) lifetime.
		IDTokenSpec idTokenSpec = new IDTokenSpec(true, 600L, null);
		
		Set<String> claims = new HashSet<>();
		
		// Collect the claims matching the granted OpenID scope values
		for (Scope.Value sv: scope) {
			// Only the five standard OpenID scope values contribute claim names. Other values are
			// ignored, and the set drops duplicate names.
			if (sv.equals(OIDCScopeValue.OPENID))
				claims.addAll(OIDCScopeValue.OPENID.getClaimNames());
			
			if (sv.equals(OIDCScopeValue.EMAIL))
				claims.addAll(OIDCScopeValue.EMAIL.getClaimNames());
			
			if (sv.equals(OIDCScopeValue.PROFILE))
				claims.addAll(OIDCScopeValue.PROFILE.getClaimNames());
			
			if (sv.equals(OIDCScopeValue.PHONE))
				claims.addAll(OIDCScopeValue.PHONE.getClaimNames());
			
			if (sv.equals(OIDCScopeValue.ADDRESS))
				claims.addAll(OIDCScopeValue.ADDRESS.getClaimNames());
		}
		
		// The released claims are delivered at the UserInfo endpoint, not in the ID token.
		ClaimsSpec claimsSpec = new ClaimsSpec(claims, null, null, null, ClaimsTransport.USERINFO);
		
		return new PasswordGrantAuthorization(
			subject,
			authTime,
			acr,
			amrList,
			scope,
			audienceList,
			longLived,
			accessTokenSpec, 
			refreshTokenSpec,
			idTokenSpec,
			claimsSpec, 
			null);
	}
}
