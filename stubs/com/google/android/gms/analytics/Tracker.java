package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Stand-in for the analytics service's tracker: it keeps the screen name and sends no hit
 * anywhere.
 */
public class Tracker {
	private String m_ScreenName;

	public void setScreenName(String screenName) {
		m_ScreenName = screenName;
	}

	/**
	 * Every hit is dropped here, while the library's tracker dispatches it to the analytics
	 * service.
	 */
	public void send(Map<String, String> hit) {
	}
}
