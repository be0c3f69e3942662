package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad service's banner view, which can't be had here: an empty view that takes
 * the unit ID, the size and the request, and shows no ad.
 */
public class AdView extends View {
	private String m_AdUnitId;
	private AdSize m_AdSize;
	private AdRequest m_Request;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		m_AdUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		m_AdSize = adSize;
	}

	/**
	 * The request is only kept here; the library's AdView fetches and shows an ad.
	 */
	public void loadAd(AdRequest request) {
		m_Request = request;
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		m_Request = null;
	}
}
