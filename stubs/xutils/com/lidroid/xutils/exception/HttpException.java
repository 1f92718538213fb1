// A small replacement of the xUtils 2 client, written for this project: the error handed to
// RequestCallBack.onFailure when the server cannot be reached or answers an HTTP error.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
