// Stand-in for an outside library class.
package com.nimbusds.oauth2.sdk.http;

import com.nimbusds.oauth2.sdk.ParseException;
import net.minidev.json.JSONObject;
import net.minidev.json.parser.JSONParser;

public class HTTPRequest {
	private final String authorization, contentType, query;

	/**
	 * The library constructor takes a method and URL instead, and headers and body are set later
	 * there.
	 */
	public HTTPRequest(String authorization, String contentType, String query) {
		this.authorization = authorization;
		this.contentType = contentType;
		this.query = query;
	}

	public String getAuthorization() {
		return authorization;
	}

	public JSONObject getQueryAsJSONObject() throws ParseException {
		if (contentType == null || !contentType.split(";")[0].trim().equalsIgnoreCase(CommonContentTypes.APPLICATION_JSON))
			throw new ParseException("The Content-Type must be application/json", null);
		if (query == null || query.isBlank())
			throw new ParseException("Missing query", null);
		Object o;
		try {
			o = new JSONParser(JSONParser.MODE_RFC4627).parse(query);
		} catch (net.minidev.json.parser.ParseException e) {
			throw new ParseException("Invalid JSON: " + e.getMessage(), null);
		}
		if (!(o instanceof JSONObject))
			throw new ParseException("The query is not a JSON object", null);
		return (JSONObject) o;
	}
}
