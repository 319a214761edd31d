package com.apptimize;

class EventRecorder {
	public String lastKey;

	final ErrorReporter outer;

	private EventRecorder(ErrorReporter outer) {
		this.outer = outer;
		lastKey = null;
	}

	/**
	 * Records a simple event with the given key.
	 */
	public void record(String key, String value) {
		if (key == null) {
			return;
		}
		lastKey = key;
		String encryptedValue = "";
		if (!"".equals(value)) {
			encryptedValue = CryptoUtil.rsaEncrypt(value);
		}
		outer.report(ErrorType.EVENT, new EventReport(this, key, encryptedValue));
	}

	// Package-level constructor; the marker is not used.
	EventRecorder(ErrorReporter outer, Marker marker) {
		this(outer);
	}
}
