/*
 * Provides an unchecked exception that is thrown either without a cause or wrapping one.
 */
package com.apptimize;

public class ApptimizeRuntimeException extends RuntimeException {
	public ApptimizeRuntimeException() {
		super();
	}

	public ApptimizeRuntimeException(Throwable e) {
		super(e);
	}
}
