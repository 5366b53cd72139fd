/* Stand-in for the ad network's SDK (outside service): what MainActivity uses, nothing more. */
package com.google.ads;

/** A banner's size. */
public final class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
