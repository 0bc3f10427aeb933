// Stand-in for AdColony's V4VC (video for virtual currency) result listener.
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
	void onV4VCResult(boolean success, String name, int amount);
}
