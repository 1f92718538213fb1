// A small replacement of the xUtils 2 client, written for this project: the parameters of one
// request, kept in order and URL-encoded as UTF-8.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<String[]> query = new ArrayList<String[]>();
	private final List<String[]> body = new ArrayList<String[]>();

	/** A parameter appended to the URL. */
	public void addQueryStringParameter(String name, String value) {
		query.add(new String[] { name, value });
	}

	/** A parameter sent in the form body. */
	public void addBodyParameter(String name, String value) {
		body.add(new String[] { name, value });
	}

	/** The query-string parameters as name=value&..., or "" when there are none. */
	public String encodedQuery() {
		return encode(query);
	}

	/** The body parameters as name=value&..., or "" when there are none. */
	public String encodedBody() {
		return encode(body);
	}

	private static String encode(List<String[]> pairs) {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] pair : pairs) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(pair[0], "UTF-8")).append('=');
				sb.append(URLEncoder.encode(pair[1] == null ? "" : pair[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
