// Stand-in for an outside library class.
package com.nimbusds.oauth2.sdk;

import net.minidev.json.JSONObject;

/**
 * Unlike the SDK class, this stub carries no error URI.
 */
public class ErrorObject {
	protected final String code, description;
	private final int status;

	public ErrorObject(String code, String description, int status) {
		this.code = code;
		this.description = description;
		this.status = status;
	}

	public int getHTTPStatusCode() {
		return status;
	}

	public ErrorObject appendDescription(String text) {
		return new ErrorObject(code, description + text, status);
	}

	public JSONObject toJSONObject() {
		JSONObject o = new JSONObject();
		if (code != null) o.put("error", code);
		if (description != null) o.put("error_description", description);
		return o;
	}
}
