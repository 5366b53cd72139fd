/* Stand-in for the ad network's SDK (outside service): what MainActivity uses, nothing more. */
package com.google.ads;

import android.app.Activity;
import android.util.Log;

/**
 * A full-screen ad. A load makes it ready at once; show() on a ready ad presents it and, as the
 * player closing it, dismisses it, after which it is used up. Each load and show is logged.
 */
public class InterstitialAd implements Ad {

	private static final String TAG = "InterstitialAd";

	private final String adUnitId;
	private AdListener adListener;
	private boolean ready;

	public InterstitialAd(Activity activity, String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		ready = true;
		Log.i(TAG, "loaded " + adUnitId);
		if (adListener != null) {
			adListener.onReceiveAd(this);
		}
	}

	public boolean isReady() {
		return ready;
	}

	public void show() {
		if (!ready) {
			return;
		}
		ready = false;
		Log.i(TAG, "shown " + adUnitId);
		if (adListener != null) {
			adListener.onPresentScreen(this);
			adListener.onDismissScreen(this);
		}
	}
}
