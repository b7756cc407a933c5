/*
 * Callback that receives a fetched result together with its status code.
 */
package com.ralsazo.dataprocess.fether;

public interface CompleteCallback {
	public void onResult(Object result, int requestStatus) ;
}
