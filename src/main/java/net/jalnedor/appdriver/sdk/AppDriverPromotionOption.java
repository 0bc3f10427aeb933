package net.jalnedor.appdriver.sdk;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Whether the tracker has a promotion page for a media id.
 */
public class AppDriverPromotionOption {
	private final SortedMap<String, String> params = new TreeMap<String, String>();

	public AppDriverPromotionOption(int mediaId, String identifier) {
		params.put("media_id", String.valueOf(mediaId));
		params.put("identifier", identifier);
	}

	/** Loads the option (on a worker): Boolean.TRUE when the page is there. */
	public static Object loadOption(AppDriverPromotionOption option) {
		return AppDriverPromotionLayout.loadPage(AppDriverPromotionLayout.getPageUrl(option.params)) != null;
	}
}
