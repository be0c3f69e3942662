/*
 * Sends a Google Analytics screen view for the given screen name through one shared tracker
 * created on the first call.
 */
package jp.ne.belvalor.library;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Google Analytics 画面トラッキング
 */
public class GAnalytics {
	private static Tracker m_Tracker = null;
	
	public static void setScreenName(String screenName,String propertyID,Context context) {
		// The tracker is built only once, so the propertyID and context passed in later calls are
		// ignored.
		if (m_Tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
	  
		    m_Tracker = analytics.newTracker( propertyID );
		}
		
		m_Tracker.setScreenName(screenName);
		// Send a screen view.
		m_Tracker.send( new HitBuilders.ScreenViewBuilder().build() );
		
	}	
}
