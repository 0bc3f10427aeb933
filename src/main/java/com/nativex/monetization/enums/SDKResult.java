/*
 * Combines two things: three enum results, and a separate set of int category constants that
 * getActionName turns into readable labels. valueOf(int) maps an int back to an enum constant by
 * its ordinal, so the two numbering schemes are independent of each other.
 */
package com.nativex.monetization.enums;

public enum SDKResult {
	ACTION_COMPLETE, 
	LEAVING_APPLICATION, 
	ACTION_FAILED;

	/**
	 * The TYPE_ numbers are plain int categories and are not tied to the enum constants or their
	 * ordinals. TYPE_INVALID has no case in getActionName, so it falls to the default label.
	 */
	public static final int TYPE_INVALID = 0;
	
	//SDKResult Categories
	public static final int TYPE_NATIVE_OFFERWALL = 1;
	public static final int TYPE_WEB_OFFERWALL = 2;
	public static final int TYPE_FEATURED_ALERT = 3;
	public static final int TYPE_FEATURED_BANNER = 4;
	public static final int TYPE_NON_REWARD_WEB_OFFERWALL = 5;
	public static final int TYPE_INTERSTITIAL = 6;
	public static final int TYPE_NON_REWARD_BANNER = 7;
	public static final int TYPE_NON_REWARD_FEATURED_ALERT = 8;
	public static final int TYPE_CURRENCY_DIALOG = 9;
	public static final int TYPE_RATE_APP = 10;
	public static final int TYPE_UPGRADE_APP = 11;
	public static final int TYPE_FEATURED_INTERSTITIAL = 12;	


	/**
	 * actionType must be non-null, because the switch unboxes it. Any number outside 1 to 12,
	 * including TYPE_INVALID (0), yields "Invalid action".
	 */
	public static String getActionName(Integer actionType){
		String name = "";
		switch(actionType){
			case TYPE_NATIVE_OFFERWALL:
				name = "Native offerwall";
				break;
			case TYPE_WEB_OFFERWALL:
				name = "Web Offerwall";
				break;
			case TYPE_FEATURED_ALERT:
				name = "Featured Alert";
				break;
			case TYPE_FEATURED_BANNER:
				name = "Banner";
				break;
			case TYPE_NON_REWARD_WEB_OFFERWALL:
				name = "Non-Reward Web Offerwall";
				break;
			// TYPE_INTERSTITIAL is labelled as non-reward, while the rewarded-looking label
			// belongs to TYPE_FEATURED_INTERSTITIAL (12).
			case TYPE_INTERSTITIAL:
				name = "Non-Reward Interstitial";
				break;
			case TYPE_NON_REWARD_BANNER:
				name = "Non-Reward Banner";
				break;
			case TYPE_NON_REWARD_FEATURED_ALERT:
				name = "Non-Reward Featured Alert";
				break;
			case TYPE_CURRENCY_DIALOG:
				name = "Currency Redemption";
				break;
			case TYPE_RATE_APP:
				name = "Rate app";
				break;
			case TYPE_UPGRADE_APP:
				name = "Upgrade app";
				break;
			case TYPE_FEATURED_INTERSTITIAL:
				name = "Featured Interstitial";
				break;
			default:
				name = "Invalid action";
		}
		return name; 
	}

	
	/**
	 * Overloads the built-in valueOf(String) and looks up by ordinal: 0 gives ACTION_COMPLETE, 1
	 * gives LEAVING_APPLICATION, and 2 gives ACTION_FAILED. Any other value returns null.
	 * Reordering the constants changes this mapping.
	 */
	public static SDKResult valueOf(int value) {
		SDKResult result = null;
		for (int i = 0; i < SDKResult.values().length; i++) {
			if (SDKResult.values()[i].ordinal() == value) {
				result = SDKResult.values()[i];
				break;
			}
		}
		return result;
	}
}
