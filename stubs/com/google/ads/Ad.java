/* Stand-in for the ad network's SDK (outside service): what MainActivity uses, nothing more. */
package com.google.ads;

/** An ad that an AdListener hears about. */
public interface Ad {
}
