// A small replacement for xUtils 2's ResponseInfo: the result of a finished request.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

	public final int statusCode;
	public T result;

	public ResponseInfo(int statusCode, T result) {
		this.statusCode = statusCode;
		this.result = result;
	}
}
