package com.nimbusds.openid.connect.provider.spi.grants.password.webapi.handler.example;

import com.nimbusds.oauth2.sdk.Scope;
import com.nimbusds.oauth2.sdk.http.HTTPRequest;
import com.nimbusds.oauth2.sdk.http.HTTPResponse;
import com.nimbusds.oauth2.sdk.token.BearerAccessToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Serves the password grant {@link Handler} over HTTP.
 */
public class Main {
	
	
	/**
	 * Creates the handler from the specified settings file and starts
	 * serving it.
	 *
	 * @param settingsFile The path of the settings file (Java 
	 *                     properties).
	 *
	 * @return The started HTTP server.
	 *
	 * @throws IOException              If the settings file couldn't be
	 *                                  read or the HTTP server started.
	 * @throws IllegalArgumentException If the handler refuses the 
	 *                                  settings.
	 */
	public static HttpServer start(final String settingsFile)
		throws IOException {
	
		Properties props = new Properties();
		
		try (FileReader reader = new FileReader(settingsFile)) {
			props.load(reader);
		}
		
		Handler handler = new Handler(
			new BearerAccessToken(props.getProperty("apiAccessToken")),
			props.getProperty("ldapHost"),
			Integer.parseInt(props.getProperty("ldapPort")),
			props.getProperty("ldapDnTemplate"),
			Scope.parse(props.getProperty("allowedScopeValues")));
		
		HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(props.getProperty("httpPort"))), 0);
		server.createContext("/", exchange -> serve(handler, exchange));
		server.start();
		return server;
	}
	
	
	/**
	 * Passes an HTTP exchange to the handler and writes back its 
	 * response.
	 *
	 * @param handler  The handler.
	 * @param exchange The HTTP exchange.
	 *
	 * @throws IOException If the exchange failed.
	 */
	private static void serve(final Handler handler, final HttpExchange exchange)
		throws IOException {
	
		HTTPRequest httpRequest = new HTTPRequest(
			exchange.getRequestHeaders().getFirst("Authorization"),
			exchange.getRequestHeaders().getFirst("Content-Type"),
			new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		
		HTTPResponse httpResponse = handler.process(httpRequest);
		
		exchange.getResponseHeaders().set("Content-Type", httpResponse.getContentType());
		
		if (httpResponse.getWWWAuthenticate() != null) {
			exchange.getResponseHeaders().set("WWW-Authenticate", httpResponse.getWWWAuthenticate());
		}
		
		byte[] content = httpResponse.getContent().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(httpResponse.getStatusCode(), content.length);
		exchange.getResponseBody().write(content);
		exchange.close();
	}
	
	
	/**
	 * Starts the handler web service.
	 *
	 * @param args The path of the settings file.
	 *
	 * @throws IOException If the settings file couldn't be read or the 
	 *                     HTTP server started.
	 */
	public static void main(final String[] args)
		throws IOException {
	
		try {
			start(args[0]);
		} catch (IllegalArgumentException e) {
			System.err.println(e.getMessage());
			System.exit(1);
		}
	}
}
