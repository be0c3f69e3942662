/*
 * Only SMART_BANNER exists here, and it has no width or height.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's banner size.
 */
public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
