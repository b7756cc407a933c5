// A stand-in for Google Play services' Api: names an API a GoogleApiClient may use.
package com.google.android.gms.common.api;

public final class Api {
	public Api() {
	}
}
