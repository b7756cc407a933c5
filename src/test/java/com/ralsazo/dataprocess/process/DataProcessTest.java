/*
 * Tests DataProcess with stub fetchers and a parser that read fixed replies, plus one real process
 * with the network off. The stub fetcher hands its result and status straight to the callback, and
 * the parser keeps the name field only on 200. The handler receives the parser's result and the
 * code. With no active network, processDataWithHandler delivers nothing to the handler.
 */
package com.ralsazo.dataprocess.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.ralsazo.dataprocess.fether.CompleteCallback;
import com.ralsazo.dataprocess.fether.FetchBehavior;
import com.ralsazo.dataprocess.parse.JsonObjectParser;
import com.ralsazo.yangche.http.process.RecommendMechanicProcess;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DataProcessTest {
	private final List<Object> handled = new ArrayList<Object>();

	/**
	 * Records the data and then the code of each callback.
	 */
	private final DataProcessHandler handler = new DataProcessHandler() {
		@Override
		public void process(Object data, int errorCode) {
			handled.add(data);
			handled.add(errorCode);
		}
	};

	/** A process whose fetcher answers with the given result and status. */
	private DataProcess answering(final Object result, final int status) {
		return new DataProcess() {
			@Override
			public void createFetcherAndParser() {
				// Answers at once inside the call, and the tests read handled right after
				// processDataWithHandler, relying on that.
				fetcher = new FetchBehavior() {
					@Override
					public void dataFetchedComplete(CompleteCallback callback) {
						callback.onResult(result, status);
					}
				};
				parser = new JsonObjectParser() {
					@Override
					public void parserData() {
						// Any other code leaves the result unset, so the handler gets null.
						if (getErrorCode() == 200) {
							setResult(getData().optString("name"));
						}
					}
				};
			}
		};
	}

	@Test
	public void handlerGetsTheParsersResultAndTheCode() throws Exception {
		answering(new JSONObject("{\"name\":\"王师傅\"}"), 200).processDataWithHandler(handler);
		assertEquals("王师傅", handled.get(0));
		assertEquals(200, handled.get(1));
	}

	@Test
	public void failureReachesTheHandlerWithItsCodeAndNoData() throws Exception {
		answering(null, FetchBehavior.OTHER_LOGIN_CODE).processDataWithHandler(handler);
		assertNull(handled.get(0));
		// OTHER_LOGIN_CODE reaches the handler as 701.
		assertEquals(701, handled.get(1));
	}

	@Test
	public void offlineNothingHappens() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network makes isNetworkAvailable report false.
		shadowOf(cm).setActiveNetworkInfo(null);
		RecommendMechanicProcess process = new RecommendMechanicProcess(app);
		assertFalse(process.isNetworkAvailable(app));
		process.processDataWithHandler(handler);
		// Runs any posted main-thread work first, so an empty list means nothing was handled and
		// not merely that it was queued.
		ShadowLooper.idleMainLooper();
		assertEquals(0, handled.size());
	}
}
