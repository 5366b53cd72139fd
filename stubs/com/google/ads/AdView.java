/* Stand-in for the ad network's SDK (outside service): what MainActivity uses, nothing more. */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/** A banner. Loading fills its place with plain grey; no ad is fetched. */
public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest adRequest) {
		setBackgroundColor(Color.GRAY);
	}
}
