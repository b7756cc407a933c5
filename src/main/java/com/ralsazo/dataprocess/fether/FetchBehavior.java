/*
 * Contract for a fetcher that delivers its result asynchronously through a CompleteCallback,
 * together with the status codes passed alongside it.
 */
package com.ralsazo.dataprocess.fether;

/**
 * Data Fetching Behavior Interface.
 */
public interface FetchBehavior {
	public static final int NEED_LOGIN_CODE = 702;
	public static final int OTHER_LOGIN_CODE = 701;
	public static final int FAIL_CODE = 500;
	public static final int REFRESH_CODE = 1000;
	public static final int SUCCESS_CODE = 200;
	void dataFetchedComplete(CompleteCallback callback) throws Exception;
}
