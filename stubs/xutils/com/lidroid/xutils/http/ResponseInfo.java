// A small replacement of the xUtils 2 client, written for this project: the reply handed to
// RequestCallBack.onSuccess; callers read the body from the field result.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
