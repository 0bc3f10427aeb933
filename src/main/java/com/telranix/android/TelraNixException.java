/*
 * A checked exception that carries only a message.
 */
package com.telranix.android;

public class TelraNixException extends Exception {

	public TelraNixException(String message) {
		super(message);
	}
}
