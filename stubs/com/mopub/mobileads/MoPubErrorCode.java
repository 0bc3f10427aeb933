// Stand-in for MoPub's error codes: the one this stand-in gives, a load without an ad unit id.
package com.mopub.mobileads;

public enum MoPubErrorCode {
	MISSING_AD_UNIT_ID
}
