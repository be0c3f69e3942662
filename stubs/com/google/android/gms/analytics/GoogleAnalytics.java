package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service, which can't be had here: one instance per process that
 * makes trackers and sends nothing anywhere.
 */
public final class GoogleAnalytics {
	private static GoogleAnalytics m_Instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (m_Instance == null) m_Instance = new GoogleAnalytics();
		return m_Instance;
	}

	/**
	 * The tracking ID is ignored here, while the library binds each tracker to it.
	 */
	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}
}
