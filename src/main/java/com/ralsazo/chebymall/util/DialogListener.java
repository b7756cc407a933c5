/*
 * Callback type with a single abstract onClick for subclasses to implement.
 */
package com.ralsazo.chebymall.util;

public abstract class DialogListener {

    public abstract void onClick();

}
