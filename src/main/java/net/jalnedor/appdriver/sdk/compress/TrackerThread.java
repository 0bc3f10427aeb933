/*
 * Runs one tracking job on its own thread; each constructor picks the job by setting runMode. Mode
 * 1 calls ensureDataFile for the kinds flagged, then sends every file matching
 * IncompleteDataFilter, sorted with TimestampComparator. Modes 2 and 3 record a single event, and
 * mode 4 records one purchase for both tracking modes. Single jobs go through
 * processTrackingEvent, which calls createDataFile and passes only that file to
 * processTrackingFiles. That method rebuilds a TrackingSender from each file's JSON, sends the
 * ones that are due and keeps the latest redirect, which is then opened through the handler when a
 * Context is set.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.jalnedor.appdriver.sdk.AppDriverLogIntentServiceClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AppDriver計測用スレッドのクラスです
 */
public final class TrackerThread extends Thread {
	/** タイプ */
	private int trackingType;
	/** イベント名 */
	private String eventName;
	/** Context */
	Context context;
	/** ハンドラー */
	private Handler handler;
	/** 商品ID */
	private String productId;
	/** フラグ */
	private int flags;
	/** 実行モード */
	private int runMode;
	/** 商品 */
	private String product;
	/** 通貨 */
	private String currency;
	/** 単価 */
	private float price;
	/** 数量 */
	private int quantity;
	/** 取引ID */
	private String transaction;

	/**
	 * タイプとイベント名を指定して作成します
	 * @param trackingType タイプ
	 * @param eventName イベント名
	 */
	public TrackerThread(int trackingType, String eventName) {
		// Only this constructor sets trackingType, which mode 3 uses. context and handler stay
		// null, so no browser is opened after the send.
		this.trackingType = trackingType;
		this.eventName = eventName;
		runMode = 3;
	}

	/**
	 * フラグに応じた処理を行うスレッドを作成します
	 * @param context Context
	 * @param handler ハンドラー
	 * @param trackMode フラグ
	 * @param eventName イベント名 (null の場合は install)
	 */
	public TrackerThread(Context context, Handler handler, int trackMode, String eventName) {
		this.context = context;
		this.handler = handler;
		// A bit mask that run tests bit by bit: 1, 2 and 4.
		flags = trackMode;
		this.eventName = eventName;
		runMode = 1;
	}

	/**
	 * イベント名を指定して作成します
	 * @param context Context
	 * @param handler ハンドラー
	 * @param eventName イベント名
	 */
	public TrackerThread(Context context, Handler handler, String eventName) {
		this.context = context;
		this.handler = handler;
		this.eventName = eventName;
		runMode = 2;
	}

	/**
	 * イベント名と商品IDを指定して作成します
	 * @param handler ハンドラー
	 * @param eventName イベント名
	 * @param productId 商品ID
	 */
	public TrackerThread(Handler handler, String eventName, String productId) {
		// context stays null here and in the purchase constructor, so the redirect launch in
		// processTrackingFiles is skipped for these jobs.
		this.handler = handler;
		this.eventName = eventName;
		this.productId = productId;
		runMode = 2;
	}

	/**
	 * 購入情報を指定して作成します
	 * @param product 商品
	 * @param currency 通貨
	 * @param price 単価
	 * @param quantity 数量
	 * @param transaction 取引ID
	 */
	public TrackerThread(String product, String currency, float price, int quantity, String transaction) {
		this.product = product;
		this.currency = currency;
		this.price = price;
		this.quantity = quantity;
		this.transaction = transaction;
		runMode = 4;
	}

	public final void run() {
		// Returns without doing anything on OS versions that AppDriverUtil.isSupportedOs rejects.
		if (!AppDriverUtil.isSupportedOs()) {
			return;
		}

		String timestamp;
		switch (runMode) {
		case 1:
			List tracking_file_path;
			if (eventName == null)
				eventName = "install";
			// Each bit acts on its own: 2 calls ensureDataFile for a mode-2 sender, 1 for a mode-1
			// sender of eventName, and 4 starts a log session. For example, flags 3 prepares both
			// files but starts no session.
			if ((flags & 2) == 2)
				(new TrackingSender(2)).ensureDataFile();
			if ((flags & 1) == 1)
				(new TrackingSender(1, eventName)).ensureDataFile();
			if ((flags & 4) == 4)
				AppDriverLogIntentServiceClient.startSession();
			// Lists files through AppDriverConfig.context, not this thread's context, so
			// AppDriverConfig.initialize must have run.
			tracking_file_path = Arrays.asList(AppDriverConfig.context.getFilesDir().listFiles(new IncompleteDataFilter()));
			Collections.sort(tracking_file_path, new TimestampComparator());
			processTrackingFiles(tracking_file_path);
			break;

		case 2:
			// A null or empty productId falls back to the sender built from the event name alone.
			if (productId != null) {
				if (!"".equals(productId)) {
					processTrackingEvent(new TrackingSender(1, eventName, productId));
					break;
				}
			}
			processTrackingEvent(new TrackingSender(1, eventName));
			break;

		case 3:
			processTrackingEvent(new TrackingSender(2, trackingType, eventName));
			break;

		case 4:

			// Both senders get the same timestamp string. Mode 2 uses type 3 and mode 1 uses type
			// 1, which match the purchase branches in processTrackingFiles.
			timestamp = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z")).format(new Date());
			processTrackingEvent(new TrackingSender(2, 3, transaction, product, price, quantity,
													currency, "commodity", timestamp));
			processTrackingEvent(new TrackingSender(1, 1, transaction, product, price, quantity,
													currency, "commodity", timestamp));
			break;

		default:
			break;
		}
	}

	private void processTrackingFiles(List list) {
		JSONObject json = null;
		String last_redirect_url = null;

		for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
			File tracking_file = (File)iterator.next();
			// Reads by file name only. A null result skips the file without touching the redirect.
			String json_string = AppDriverUtil.readFile(tracking_file.getName());

			if (json_string != null) {
				try {
					json = new JSONObject(json_string);
					int tracking_mode = json.getInt("tracking_mode");
					TrackingSender tracker = null;
					// The keys are advertisement and requirement in lower case. requirement is
					// optional and stays null when the key is missing.
					String ad = json.getString("ADVERTISEMENT".toLowerCase());
					String requirement = null;
					if (json.has("REQUIREMENT".toLowerCase()))
						requirement = json.getString("REQUIREMENT".toLowerCase());
					int advertisement_type = json.getInt("advertisement_type");
					if (tracking_mode == 1) {
						// Type 1 rebuilds a purchase from its stored fields. Any other type
						// becomes an event sender, with the requirement when the file has one.
						switch (advertisement_type) {
						case 1:
							tracker = new TrackingSender(tracking_mode, advertisement_type, json.getString("transaction"), json.getString("production"), (float) json.getDouble("price"), json.getInt("quantity"), json.getString("price_currency"), "commodity", json.getString("date"));
							break;

						default:
							if (requirement != null)
								tracker = new TrackingSender(tracking_mode, ad, requirement);
							else
								tracker = new TrackingSender(tracking_mode, ad);
							break;
						}
						// Passes the previous file's redirect on to the sender.
						tracker.redirectUrl = last_redirect_url;
					} else if (tracking_mode == 2) {
						// In the sandbox environment, mode-2 files are skipped entirely and
						// nothing is sent for them.
						if (AppDriverUtil.getEnvironment().equals("sandbox")) {
                            AppDriverUtil.logInfo("AppDriverTrackerThread", "GYRO don't support sandbox");
                            continue;
                        }
                        // Only the default branch passes on the last redirect; types 1, 2 and 3
                        // start without one.
                        switch (advertisement_type) {
						default:
							tracker = new TrackingSender(2);
							tracker.redirectUrl = last_redirect_url;
							break;

						case 1:
						case 2:
							tracker = new TrackingSender(tracking_mode, advertisement_type, ad);
							break;

						case 3:
							tracker = new TrackingSender(tracking_mode, advertisement_type, json.getString("transaction"), json.getString("production"), (float) json.getDouble("price"), json.getInt("quantity"), json.getString("price_currency"), "commodity", json.getString("date"));
							break;
						}
					}
					// While trackingEnabled is unset, files are parsed but nothing is sent.
					if (AppDriverConfig.trackingEnabled == null) {
                        continue;
                    }
					String redirect_url = null;
					if (tracker.isSendComplete()) {
                        continue; // Move on to next tracking file.
                    }
					if (tracker.isWithinRetryAfter()) {
                        continue; // Move on to next tracking file.
                    }
					tracker.sendTrackingRequest();
					redirect_url = tracker.redirectLocation;
					// A send with no redirect keeps the earlier value. For example, if file A
					// gives x, B gives none and C gives y, the result is y.
					last_redirect_url = redirect_url != null ? redirect_url : last_redirect_url;
				} catch (JSONException ex) {
					AppDriverUtil.logException("AppDriverTrackerThread", "falied to parse json", ex);
				}
			}
		}
		// Runs once after all files. NEW_TASK is needed when starting an activity from a
		// non-Activity Context. Posting to the handler runs the launch on the handler's thread
		// rather than this one.
		if (last_redirect_url != null && context != null) {
			AppDriverUtil.logVerbose("AppDriverTrackerThread", "launch browser:" + last_redirect_url);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(last_redirect_url));
			if (context instanceof Activity) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			} else {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			handler.post(new BrowserLauncher(this, intent));
		}
	}

	/**
	 * データファイルを作成して処理します
	 * @param trackingSender 処理するトラッキング情報
	 */
	private void processTrackingEvent(TrackingSender trackingSender) {
		// Routes a single new event through the same send path as the batch replay, including its
		// redirect handling.
		trackingSender.createDataFile();
		File file = AppDriverConfig.context.getFileStreamPath(trackingSender.dataFileName);
		List<File> list = new ArrayList<File>();
		list.add(file);
		processTrackingFiles(list);
	}

}
