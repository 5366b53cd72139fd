/* Stand-in for the ad network's SDK (outside service): what MainActivity uses, nothing more. */
package com.google.ads;

/** Told what happens to an ad. */
public interface AdListener {

	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}
