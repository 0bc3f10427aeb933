// Stand-in for the Samsung IAP helper and the Samsung account, billing app and service behind it: answers unpaid (payments cancelled, empty inbox) unless a test sets the answer.
package galnofen.android.iap.samsung.impl.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import galnofen.android.iap.samsung.impl.vo.ErrorVO;

public class SamsungIAPHelper {
	public interface OnIAPSetupFinishedListener {
		void onIAPSetupFinished(int result);
	}

	// the store's items for the app (JSON strings)
	private static final List<String> DEFAULT_ITEMS = Arrays.asList(
			"{\"itemId\":\"000000000001\",\"itemName\":\"100 coins\",\"itemPrice\":\"0.99\",\"currencyUnit\":\"$\"}",
			"{\"itemId\":\"000000000002\",\"itemName\":\"500 coins\",\"itemPrice\":\"3.99\",\"currencyUnit\":\"$\"}",
			"{\"itemId\":\"000000000003\",\"itemName\":\"VIP 30 days\",\"itemPrice\":\"2.99\",\"currencyUnit\":\"$\"}");
	private static volatile List<String> items = DEFAULT_ITEMS;
	// the player's purchases (JSON strings)
	private static volatile List<String> inbox = new ArrayList<String>();
	// the purchase ids of the next payments that go through
	private static final Queue<String> payments = new ConcurrentLinkedQueue<String>();
	private static volatile String error;

	private final Context context;

	public SamsungIAPHelper(Context context) {
		this.context = context;
		log("new SamsungIAPHelper");
	}

	public void setMode(int developerFlag) {
		log("setMode " + developerFlag);
	}

	// the Samsung account sign-in: answers RESULT_OK to request code 2
	public boolean accountSetup(Activity activity) {
		log("accountSetup " + activity);
		if (activity == null) {
			return false;
		}
		deliver(activity, 2, Activity.RESULT_OK, null);
		return true;
	}

	public void startSetup(final OnIAPSetupFinishedListener listener) {
		log("startSetup");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onIAPSetupFinished(0);
			}
		});
	}

	public ErrorVO init() {
		log("init");
		return new ErrorVO();
	}

	public void startPurchase(Activity activity, int requestCode, String itemGroupId, String itemId) {
		log("startPurchase " + itemGroupId + " " + itemId);
		String purchaseId = payments.poll();
		Intent data = new Intent().putExtra("THIRD_PARTY_NAME", context.getPackageName()).putExtra("ITEM_ID", itemId);
		if (purchaseId == null) {
			deliver(activity, requestCode, Activity.RESULT_CANCELED, data.putExtra("STATUS_CODE", 1).putExtra("ERROR_STRING", "payment cancelled"));
		} else {
			data.putExtra("RESULT_OBJECT", "{\"itemId\":\"" + itemId + "\",\"purchaseId\":\"" + purchaseId + "\",\"paymentId\":\"" + purchaseId + "\"}");
			deliver(activity, requestCode, Activity.RESULT_OK, data.putExtra("STATUS_CODE", 0).putExtra("ERROR_STRING", ""));
		}
	}

	public Bundle getItemsInbox(String itemGroupId, int start, int count, String startDate, String endDate) {
		log("getItemsInbox " + itemGroupId + " " + start + "+" + count);
		return page(inbox, start, count);
	}

	public Bundle getItemList(String itemGroupId, int start, int count, String itemType) {
		log("getItemList " + itemGroupId + " " + start + "+" + count);
		return page(items, start, count);
	}

	// count entries from start, counted from 1
	private static Bundle page(List<String> list, int start, int count) {
		Bundle bundle = new Bundle();
		bundle.putInt("STATUS_CODE", error == null ? 0 : 1);
		bundle.putString("ERROR_STRING", error == null ? "" : error);
		ArrayList<String> page = new ArrayList<String>();
		for (int i = Math.max(start, 1); error == null && i < start + count && i <= list.size(); i++) {
			page.add(list.get(i - 1));
		}
		bundle.putStringArrayList("RESULT_LIST", page);
		return bundle;
	}

	// the platform hands an activity's result to the Activity that asked for it
	private static void deliver(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(activity, requestCode, resultCode, data);
				} catch (Exception e) {
					Log.e("Stub", "SamsungIAPHelper result not delivered", e);
				}
			}
		});
	}

	private static void log(String call) {
		Log.i("Stub", "SamsungIAPHelper." + call);
	}

	// test hooks: the next payment goes through with this purchase id
	public static void pay(String purchaseId) {
		payments.add(purchaseId);
	}

	public static void setItems(String... json) {
		items = Arrays.asList(json);
	}

	public static void setInbox(String... json) {
		inbox = Arrays.asList(json);
	}

	// inbox and item list answer this error (null: none)
	public static void setError(String errorString) {
		error = errorString;
	}

	public static void reset() {
		items = DEFAULT_ITEMS;
		inbox = new ArrayList<String>();
		payments.clear();
		error = null;
	}
}
