package com.norvatra.utils;

/** Control the Cockroach exit! */
final class QuitCockroachException extends RuntimeException {

	/**
	 * Just record the quit message, do nothing.
	 * 
	 * @param msg
	 */
	public QuitCockroachException(String msg) {
		// This exception is unchecked, so it can be thrown from any call path without being
		// declared.
		super(msg);
	}

}
