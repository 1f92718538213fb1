// A small replacement of the xUtils 2 client, written for this project: holds the request
// methods that HttpUtils.send takes.
package com.lidroid.xutils.http.client;

public final class HttpRequest {

	private HttpRequest() {
	}

	public enum HttpMethod {
		POST
	}
}
