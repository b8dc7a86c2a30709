// Stand-in for an outside library class.
package com.nimbusds.oauth2.sdk.http;

public class HTTPResponse {
	public static final int SC_OK = 200, SC_BAD_REQUEST = 400, SC_SERVER_ERROR = 500;
	private final int statusCode;
	private String contentType, content, wwwAuthenticate;

	public HTTPResponse(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getContentType() {
		return contentType;
	}

	/**
	 * Stores any string, where the library parses the value and may throw ParseException.
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getWWWAuthenticate() {
		return wwwAuthenticate;
	}

	public void setWWWAuthenticate(String wwwAuthenticate) {
		this.wwwAuthenticate = wwwAuthenticate;
	}
}
