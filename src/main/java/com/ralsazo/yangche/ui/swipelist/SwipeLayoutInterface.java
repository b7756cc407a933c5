/*
 * Contract for a swipe layout that can open, close and report its status.
 */
package com.ralsazo.yangche.ui.swipelist;

public interface SwipeLayoutInterface {
    public void close();

    public void open();

    public SwipeLayout.Status getCurrentStatus();
}
