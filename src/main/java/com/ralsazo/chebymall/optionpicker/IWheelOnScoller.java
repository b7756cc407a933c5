/*
 * Callback type whose single no-argument method onScoller implementers supply.
 */
package com.ralsazo.chebymall.optionpicker;

public interface IWheelOnScoller {
	public void onScoller();
}
