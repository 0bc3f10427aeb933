package net.jalnedor.appdriver.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.SortedMap;
import java.util.TreeMap;

import net.jalnedor.appdriver.sdk.compress.AppDriverConfig;
import net.jalnedor.appdriver.sdk.compress.AppDriverUtil;
import net.jalnedor.appdriver.sdk.compress.PromotionLayoutLoadTask;
import net.jalnedor.appdriver.sdk.compress.PromotionLayoutTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * The promotion (offerwall) view: a web view showing the tracker's promotion page,
 * {server}promotion?{signed params}; a click campaign opens the page in the browser instead.
 */
public class AppDriverPromotionLayout extends FrameLayout {
	/**
	 * Sorted, so the signed query string always lists the keys in the same order.
	 */
	private final SortedMap<String, String> params = new TreeMap<String, String>();
	private final WebView webView;
	private boolean clickPromotion = false;

	public AppDriverPromotionLayout(Activity activity) {
		super(activity);
		webView = new WebView(activity);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setPromotionId(int promotionId) {
		params.put("promotion_id", String.valueOf(promotionId));
	}

	/**
	 * Campaign and promotion ids share the promotion_id parameter; the last one set wins.
	 */
	public void setCampaignId(int campaignId) {
		setPromotionId(campaignId);
	}

	public void setClickPromotion(boolean clickPromotion) {
		this.clickPromotion = clickPromotion;
	}

	public boolean getClickCampaign() {
		return clickPromotion;
	}

	public void setCrossMediaId(int crossMediaId) {
		params.put("cross_media_id", String.valueOf(crossMediaId));
	}

	public void setCrossWall(boolean crossWall) {
		params.put("crosswall", crossWall ? "1" : "0");
	}

	public void setInterstitial(boolean interstitial) {
		params.put("interstitial", interstitial ? "1" : "0");
	}

	public void setISOrientationVal(String orientation) {
		params.put("orientation", orientation);
	}

	public void setIdentifier(String identifier) {
		params.put("identifier", identifier);
	}

	public void setItemIdentifier(String itemIdentifier) {
		params.put("item_identifier", itemIdentifier);
	}

	public void setItemPrice(int itemPrice) {
		params.put("item_price", String.valueOf(itemPrice));
	}

	public void setItemName(String itemName) {
		params.put("item_name", itemName);
	}

	public void setItemImage(String itemImage) {
		params.put("item_image", itemImage);
	}

	public void showPromotionView(int mediaId, String identifier) {
		// Set before the ping, since the URL is built from params only when the answer comes.
		params.put("media_id", String.valueOf(mediaId));
		setIdentifier(identifier);
		showPromotionView();
	}

	/** Pings the tracker, then shows the page; nothing is shown when the tracker cannot be reached. */
	public void showPromotionView() {
		new PromotionLayoutTask(this).execute();
	}

	/** The ping's answer (PromotionLayoutTask, on the main thread): loads the page, or opens it in the browser. */
	public void onServerReachable(boolean reachable) {
		if (!reachable) {
			return;
		}
		if (clickPromotion) {
			// Opens the page in the browser; nothing loads into the web view.
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getUrl())));
			return;
		}
		new PromotionLayoutLoadTask(this).execute();
	}

	/** The page (PromotionLayoutLoadTask, on the main thread), or null. */
	public void onPromotionLoaded(String page) {
		if (page != null) {
			// The page URL is the base, so relative links in the page resolve against the tracker.
			webView.loadDataWithBaseURL(getUrl(), page, "text/html", "UTF-8", null);
		}
	}

	private String getUrl() {
		return getPageUrl(params);
	}

	static String getPageUrl(SortedMap<String, String> params) {
		// The params are signed with AppDriverConfig.sdkKey; any later change to params changes
		// the URL.
		return AppDriverUtil.getServerUrl() + "promotion?" + AppDriverUtil.makeSignedParamString(params, AppDriverConfig.sdkKey);
	}

	/** Loads the page (on a worker): its HTML, or null. */
	public static Object loadPromotion(AppDriverPromotionLayout layout) {
		return loadPage(layout.getUrl());
	}

	/**
	 * Blocking network call, so it must run off the main thread.
	 */
	static String loadPage(String url) {
		HttpClient client = new DefaultHttpClient();
		// 5 s to connect and 5 s between reads; a slower server gives null.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 5000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 5000);
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			AppDriverUtil.logInfo("AppDriverPromotionLayout", "page status: " + response.getStatusLine().getStatusCode());
			// Only status 200 yields the body; any other status gives null.
			return response.getStatusLine().getStatusCode() == 200 ? EntityUtils.toString(response.getEntity(), "UTF-8") : null;
		} catch (IOException e) {
			AppDriverUtil.logException("AppDriverPromotionLayout", "loadPromotion", e);
			return null;
		} finally {
			// Shut down on every path, releasing the connection whether or not the read succeeded.
			client.getConnectionManager().shutdown();
		}
	}
}
