// Stand-in for Google Analytics' tracker (not served here): only the members the two screens call. It sends nothing.
package com.google.android.gms.analytics;

public class Tracker {

	/**
	 * Empty here. The real one installs an uncaught exception handler when enabled.
	 */
	public void enableExceptionReporting(boolean enabled) {
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void enableAutoActivityTracking(boolean enabled) {
	}
}
