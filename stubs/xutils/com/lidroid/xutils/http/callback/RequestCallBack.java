// A small replacement of the xUtils 2 client, written for this project: the callback of
// HttpUtils.send, called on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	/** Called once the request has started, before onSuccess or onFailure. */
	public void onStart() {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
