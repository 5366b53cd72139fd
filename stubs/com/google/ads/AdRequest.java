/* Stand-in for the ad network's SDK (outside service): what MainActivity uses, nothing more. */
package com.google.ads;

/** A request for one ad. The stand-in never fails a request, so ErrorCode has no values. */
public class AdRequest {

	public enum ErrorCode {
	}
}
