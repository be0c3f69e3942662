/*
 * The builder takes no targeting settings, unlike the library's.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's ad request, which asks the service for nothing here.
 */
public final class AdRequest {
	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
