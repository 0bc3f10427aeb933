package com.nativex.monetization.listeners;

import com.nativex.monetization.enums.SDKResult;

/**
 * A listener which lets the caller know as soon as an SDKEvent had finished, or an error had occured
 *
 */
public interface OnSDKResult {
	/**
	 * Once an SDKEvent has finished, this API will be called the SDK Event that had occured along with additional data
	 * @param event SDK Event which has been fired
	 * @param data Integer data with information about the event that had occurred (Can be null for some events)
	 */
	public void onResult(SDKResult event, Integer data);
}
