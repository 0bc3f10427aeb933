/*
 * Callback that hands the implementer the View of a banner once it has been created.
 */
package com.nativex.monetization.listeners;

import android.view.View;

public interface BannerCreated {
	public void bannerCreated(View view);
}
