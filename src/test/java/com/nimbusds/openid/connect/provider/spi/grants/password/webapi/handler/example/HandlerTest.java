/*
 * Tests run Handler against an in-memory LDAP directory, loaded from an LDIF file, both by calling
 * it directly through process and over real HTTP through Main.start. The directory is held in the
 * static ldap field: it starts once before all tests and shuts down after them, so each test reads
 * its port at run time. The tests check that scope is narrowed to the allowed values, that a
 * missing scope gives all allowed values, and that a username containing a comma works. They also
 * check how bad credentials, a missing or wrong token, a bad body and an unreachable directory map
 * to HTTP status codes and error codes.
 */
package com.nimbusds.openid.connect.provider.spi.grants.password.webapi.handler.example;

import static org.junit.Assert.*;

import com.nimbusds.oauth2.sdk.Scope;
import com.nimbusds.oauth2.sdk.http.HTTPRequest;
import com.nimbusds.oauth2.sdk.http.HTTPResponse;
import com.nimbusds.oauth2.sdk.token.BearerAccessToken;
import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HandlerTest {
	static InMemoryDirectoryServer ldap;

	@BeforeClass
	public static void startLDAP() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		// Port 0 lets the listener pick a free port, which the tests read back with getListenPort
		// instead of fixing one.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
		ldap = new InMemoryDirectoryServer(config);
		// The true argument clears any existing entries before the import, so the directory holds
		// exactly the entries in the LDIF file.
		ldap.importFromLDIF(true, "stubs/users.ldif");
		ldap.startListening();
	}

	@AfterClass
	public static void stopLDAP() {
		// Passing true also closes any client connections that are still open.
		ldap.shutDown(true);
	}

	/**
	 * A new Handler is built for each call, always with API token "api-token", the DN template
	 * shown and allowed scope "openid email profile". Callers vary only the LDAP port, the
	 * Authorization header and the body. The content type is always application/json.
	 */
	static HTTPResponse process(int ldapPort, String authorization, String body) {
		Handler handler = new Handler(new BearerAccessToken("api-token"), "localhost", ldapPort,
			"uid=%u,ou=people,dc=example,dc=com", Scope.parse("openid email profile"));
		return handler.process(new HTTPRequest(authorization, "application/json", body));
	}

	/**
	 * The response body is used as the assertion message, so a non-200 result shows the handler's
	 * error JSON.
	 */
	static JSONObject grant(String body) {
		HTTPResponse response = process(ldap.getListenPort(), "Bearer api-token", body);
		assertEquals(response.getContent(), 200, response.getStatusCode());
		return JSONValue.parse(response.getContent(), JSONObject.class);
	}

	@Test
	public void startServesHandlerAndStopsOnRefusedSettings() throws Exception {
		String shipped = Files.readString(Path.of("src/main/resources/handler.properties"));
		Path settings = Files.createTempFile("handler", ".properties");
		// The appended keys follow the shipped ones, and Properties.load keeps the last value for
		// a repeated key, so these override the file. httpPort=0 lets the server bind any free
		// port.
		Files.writeString(settings, shipped + "\napiAccessToken=api-token\nhttpPort=0\nldapPort=" + ldap.getListenPort());
		HttpServer server = Main.start(settings.toString());
		HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
				URI.create("http://localhost:" + server.getAddress().getPort()))
			.header("Authorization", "Bearer api-token")
			.header("Content-Type", "application/json")
			.POST(HttpRequest.BodyPublishers.ofString("{\"username\":\"alice\",\"password\":\"secret\"}")).build(),
			HttpResponse.BodyHandlers.ofString());
		// The server is stopped before the assertions run, so a failed assertion does not leave
		// the port bound.
		server.stop(0);
		assertEquals(200, response.statusCode());
		assertEquals("alice", JSONValue.parse(response.body(), JSONObject.class).get("sub"));

		// The file now holds the shipped settings plus only ldapPort=0, and Main.start is expected
		// to throw IllegalArgumentException for it.
		Files.writeString(settings, shipped + "\nldapPort=0");
		assertThrows(IllegalArgumentException.class, () -> Main.start(settings.toString()));
	}

	@Test
	public void scopeIsNarrowedToAllowedWithItsClaims() {
		// Requested "openid email phone" against allowed "openid email profile" keeps "openid
		// email". Claim names are then sub from openid plus email and email_verified from email,
		// and nothing from phone.
		JSONObject authz = grant("{\"username\":\"alice\",\"password\":\"secret\",\"scope\":\"openid email phone\"}");
		assertEquals("openid email", authz.get("scope"));
		assertEquals(Set.of("sub", "email", "email_verified"), Set.copyOf((List<?>) ((Map<?, ?>) authz.get("claims")).get("names")));
	}

	@Test
	public void noRequestedScopeGrantsAllAllowed() {
		// With no scope requested, all allowed values are granted, in their configured order.
		assertEquals("openid email profile", grant("{\"username\":\"alice\",\"password\":\"secret\"}").get("scope"));
	}

	@Test
	public void usernameWithCommaBindsToOwnEntry() {
		// The comma must not split the DN built from uid=%u, or the bind would miss this user's
		// entry.
		assertEquals("smith, john", grant("{\"username\":\"smith, john\",\"password\":\"john-pass\"}").get("sub"));
	}

	@Test
	public void errors() throws Exception {
		int port = ldap.getListenPort();
		String body = "{\"username\":\"alice\",\"password\":\"wrong\"}";
		// A wrong password is expected as 400 with invalid_grant, not 401, because the API token
		// is correct.
		HTTPResponse response = process(port, "Bearer api-token", body);
		assertEquals(400, response.getStatusCode());
		assertTrue(response.getContent().contains("\"invalid_grant\""));

		// Without an Authorization header, the challenge is a bare "Bearer" with no error
		// attribute.
		response = process(port, null, body);
		assertEquals(401, response.getStatusCode());
		assertEquals("Bearer", response.getWWWAuthenticate());

		response = process(port, "Bearer other", body);
		assertEquals(401, response.getStatusCode());
		assertTrue(response.getWWWAuthenticate().contains("error=\"invalid_token\""));

		// The token is wrong here too, yet the test expects 400 invalid_request for the missing
		// password rather than 401.
		response = process(port, "Bearer other", "{\"username\":\"alice\"}");
		assertEquals(400, response.getStatusCode());
		assertTrue(response.getContent().contains("\"invalid_request\""));

		int closedPort;
		// The socket is closed as soon as its port is read, so nothing listens there and the LDAP
		// connection fails, which is expected as 500 server_error.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		response = process(closedPort, "Bearer api-token", body);
		assertEquals(500, response.getStatusCode());
		assertTrue(response.getContent().contains("\"server_error\""));
	}
}
