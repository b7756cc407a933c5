// A stand-in for libzxing's CaptureActivity (a camera QR scanner): it scans nothing and finishes at
// once with RESULT_CANCELED. Only a test may give it another answer for the next start, with
// setNextResult(resultCode, text): the text goes back in the extra "result".
package com.xys.libzxing.zxing.activity;

import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends BaseActivity {

	private static int nextResultCode = RESULT_CANCELED;
	private static String nextResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (nextResultCode != RESULT_CANCELED || nextResult != null) {
			Intent data = new Intent();
			data.putExtra("result", nextResult);
			setResult(nextResultCode, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		nextResultCode = RESULT_CANCELED;
		nextResult = null;
		finish();
	}

	/** For tests: what the next CaptureActivity returns. */
	public static void setNextResult(int resultCode, String result) {
		nextResultCode = resultCode;
		nextResult = result;
	}
}
