// Stand-in for Google Analytics' tracker (not served here): only the members the two screens call. It sends nothing.
package com.google.android.gms.analytics;

public class Tracker {

	public void a(boolean enabled) {
	}

	public void e(boolean enabled) {
	}

	public void b(boolean enabled) {
	}
}
