/*
 * Names the HTTP methods a request can be issued with.
 */
package com.ralsazo.dataprocess.type;

public enum HttpRequestType {
	GET, POST
}
