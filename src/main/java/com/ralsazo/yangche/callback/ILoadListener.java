/*
 * Declares a single no-argument callback, onLoad, that returns nothing.
 */
package com.ralsazo.yangche.callback;

public interface ILoadListener {
		public void onLoad();
}
