package com.ca.calabs.bilby.active;

import java.io.Serializable;

/**
 * A requestor sends test requests to the IUT (implementation under test).
 * The responses are then recorded by some other mechanism.
 */
public interface Requestor extends Serializable {
	/**
	 * play can return before any request is sent; stop asks playback to end.
	 */
	public void play();
	public void addRequestListener(RequestListener listener);
	public void removeRequestListener(RequestListener listener);
	public void stop();
}
