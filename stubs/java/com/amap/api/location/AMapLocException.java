// A stand-in for the old AMap location SDK's AMapLocException: carries the error code.
package com.amap.api.location;

public class AMapLocException extends Exception {

	private final int errorCode;

	public AMapLocException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
