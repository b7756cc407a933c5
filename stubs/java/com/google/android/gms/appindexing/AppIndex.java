// A stand-in for Google app indexing's AppIndex: the API name only; it indexes nothing.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {
	public static final Api API = new Api();

	private AppIndex() {
	}
}
