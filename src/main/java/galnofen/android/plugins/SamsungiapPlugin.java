/*
 * Bridges the framework's virtual store to an in-app purchase helper. Each store operation
 * (product refresh, purchase, restore, subscription check) queues an AccountSetupListener in
 * actionList and asks the helper for account setup. The account result comes back through
 * onActivityResult with request code 2, which binds the service and runs InitTask; on a successful
 * init every queued listener fires and the queue is cleared. Purchases wait in iapPurchases and
 * are matched first-in, first-out against payment results for request code 1, while restore,
 * subscription check and product caching page through the helper's inbox or item list on the
 * framework thread pool. init must run first, since it creates the helper and both queues.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.GalnofenException;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.iap.samsung.impl.helper.SamsungIAPHelper;
import galnofen.android.iap.samsung.impl.vo.ErrorVO;
import galnofen.android.iap.samsung.impl.vo.InBoxVO;
import galnofen.android.iap.samsung.impl.vo.ItemVO;
import galnofen.android.iap.samsung.impl.vo.PurchaseVO;
import galnofen.android.util.Logger;
import galnofen.android.virtualstore.AppStoreInfo;
import galnofen.android.virtualstore.VirtualStoreException;
import galnofen.android.virtualstore.impl.data.IapPurchase;
import galnofen.android.virtualstore.impl.data.IapRestore;
import galnofen.android.virtualstore.impl.data.IapSubscriptionCheck;
import galnofen.android.virtualstore.impl.plugin.BaseIapPlugin;
import galnofen.android.virtualstore.impl.plugin.interfaces.IapPlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Samsung Plugin class.
 */
@Plugin(preload = true, version = SamsungiapPlugin.BUILD_VERSION)
public class SamsungiapPlugin extends BaseIapPlugin implements IapPlugin, galnofen.android.core.plugin.interfaces.Plugin, ActivityLifecycleCallback {
	private Logger                                        logger            = new Logger(SamsungiapPlugin.class);
	private ConcurrentHashMap<String, IapRestore>         iapRestores       = new ConcurrentHashMap<String, IapRestore>();
	/**
	 * Product cache keyed by store item id, filled by IapProducts.cache and read by
	 * getAppStoreInfo.
	 */
	private IapProducts                                   iapProducts;
	/**
	 * The most recent init task; safeInitTask cancels it when unfinished before starting a new
	 * one.
	 */
	private InitTask                                      mInitTask         = null;
	/**
	 * Written by InitTask.doInBackground with the helper's init result, then overwritten field by
	 * field by each item-list page in IapProducts.cache; onPostExecute reads it on the main
	 * thread.
	 */
	private ErrorVO                                       mErrorVO          = null;
	public static final String                            BUILD_VERSION     = "2.0";

	/**
	 * Set to true only when helper init reports error code 0; isPurchaseReady also requires an
	 * item group id.
	 */
	private AtomicBoolean                                 isReady           = new AtomicBoolean(false);

	/**
	 * Purchases awaiting a payment result, in start order: requestPurchase offers after
	 * startPurchase and handlePurchaseResponse polls the head, so results must arrive in the same
	 * order.
	 */
	private AtomicReference<LinkedList<IapPurchase>>      iapPurchases      = new AtomicReference<LinkedList<IapPurchase>>();

	/**
	 * Listeners waiting for the account setup outcome: all get onSetupSuccess after a good init,
	 * all get onSetupFail on a cancelled login, but a failed init fails only the head.
	 */
	private AtomicReference<LinkedList<AccountSetupListener>> actionList    = new AtomicReference<LinkedList<AccountSetupListener>>();

	/**
	 * Read as an int with default 0 and passed to the helper's setMode.
	 */
	private static final String                           KEY_DEVELOPERFLAG      = "developerFlag";
	private static final String                           KEY_ITEMGROUPID        = "itemGroupId";
	/**
	 * Start of the inbox date range in yyyyMMdd form, defaulting to "20000101"; the end is always
	 * today.
	 */
	private static final String                           KEY_ITEMSINBOXSTARTDATE = "itemsInboxStartDate";
	private SamsungIAPHelper samsungIAPHelper;

	public SamsungiapPlugin() {
		// Only the product cache exists at construction; the helper and both queues wait for init.
		this.iapProducts = new IapProducts();
	}

	// plugin implementation

	@Override
	public void init() {
		super.init();
		// The helper is built before setMode and before any store call, since every operation
		// below dereferences it.
		this.samsungIAPHelper = new SamsungIAPHelper(this.getGalnofenContext().getContext());
		this.samsungIAPHelper.setMode(this.getEnvars().optInt(KEY_DEVELOPERFLAG, 0));
		// Both queues are created here, so any store call made before init finds a null reference.
		this.actionList.set(new LinkedList<AccountSetupListener>());

		this.iapPurchases.set(new LinkedList<IapPurchase>());
	}

	@Override
	public void onActivityResult( Activity activity, int requestCode, int resultCode, Intent data) {
		super.onActivityResult(activity, requestCode, resultCode, data);
		// Request code 2 carries the account certification result, and 1 carries the payment
		// result that startPurchase requested.
		switch (requestCode) {
			case 2:
				// account certification result
				if (-1 == resultCode) {
					this.samsungIAPHelper.startSetup(new SamsungIAPHelper.OnIAPSetupFinishedListener() {
						@Override
						public void onIAPSetupFinished(final int result) {
							if (result == 0) {
								safeInitTask();
							} else {
								logger.d("In-app Purchase Service Bind failed");
							}
						}
					});
				} else if (resultCode == 0) {
					// 0 is Activity.RESULT_CANCELED: every pending operation is failed, then the
					// queue is emptied; other result codes leave the listeners queued.
					logger.d("[Authentication] SamsungAccount authentication has been cancelled");
					for (AccountSetupListener listener : this.actionList.get()) {
						if (listener != null) {
							listener.onSetupFail();
						}
					}
					this.actionList.get().clear();
				}
				break;
			case 1:
				// payment result
					this.handlePurchaseResponse(resultCode, data);
				break;
			default:
				break;
		}
	}

	@Override
	protected void updateSkuDetails() {

		// On setup success, refreshes the product cache 15 items per page when ready; setup
		// failure is ignored for this operation.
		AccountSetupListener listener = new AccountSetupListener() {
			@Override
			public void onSetupSuccess() {
				if (isPurchaseReady()) {
                    iapProducts.cache(15);
                }
			}

			@Override
			public void onSetupFail() {
			}
		};

		this.actionList.get().add(listener);

		// When accountSetup returns false, the listener is taken back out so a later setup result
		// does not fire it; this path reports no failure.
		if (!this.samsungIAPHelper.accountSetup(getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity())) {
			this.actionList.get().remove(listener);
		}
	}

	@Override
	public void requestPurchase(final IapPurchase iapPurchase) {


		AccountSetupListener listener = new AccountSetupListener() {
			@Override
			public void onSetupSuccess() {
				// prepareIap comes from the base class; when it returns false, neither a purchase
				// nor a failure is reported from here.
				if (prepareIap(iapPurchase)) {

					Activity activity = iapPurchase.getActivity();
					if (isPurchaseReady()) {
						// Request code 1 routes the payment result to the second case of
						// onActivityResult.
						samsungIAPHelper.startPurchase(activity, 1,
								getEnvars().optString(KEY_ITEMGROUPID), iapPurchase.getIapTransaction().getAppStoreSku());

						// Queued only after startPurchase, so handlePurchaseResponse can pair the
						// result with this purchase.
						iapPurchases.get().offer(iapPurchase);
					} else {
						iapPurchase.getIapPurchaseListener().onIapFailed(iapPurchase,
								new VirtualStoreException("samsung iap is not ready"));
					}
				}
			}

			@Override
			public void onSetupFail() {
				iapPurchase.getIapPurchaseListener().onIapFailed(iapPurchase,
						new VirtualStoreException("samsung account setup failed"));
			}
		};

		this.actionList.get().add(listener);
		// Unlike updateSkuDetails, a refused account setup is reported to the caller at once as a
		// failure.
		if (!this.samsungIAPHelper.accountSetup(getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity())) {
			iapPurchase.getIapPurchaseListener().onIapFailed(iapPurchase,
					new VirtualStoreException("samsung iap is not ready"));
			this.actionList.get().remove(listener);
		}
	}

	/**
	 * Callback for the outcome of account setup plus service init, queued in actionList by each
	 * store operation.
	 */
	private interface  AccountSetupListener {
		void onSetupSuccess();
		void onSetupFail();
	}

	@Override
	public void restorePurchase(final IapRestore iapRestore) {
		AccountSetupListener listener = new AccountSetupListener() {
			@Override
			public void onSetupSuccess() {
                    // The paged inbox reads run on the framework thread pool rather than on the
                    // thread that delivered the setup result.
                    getGalnofenServices().getThreadPoolExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (isPurchaseReady()) {
                                String itemGroupId = getEnvars().optString(KEY_ITEMGROUPID);
                                Date d = new Date();
                                // Formats today as the end of the inbox range, e.g. the eighth of
                                // March of some year becomes four year digits, then "0308".
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                                boolean isContinued = true;

                                // Pages start at index 1 and advance by 15 each round, giving
                                // reads at 1, 16, 31 and so on, until a page comes back empty or
                                // missing.
                                int pagination = 1;
                                while (isContinued) {
                                    //get Inbox list
                                    Bundle bundle = samsungIAPHelper.getItemsInbox(itemGroupId, pagination, 15,
                                            getEnvars().optString(KEY_ITEMSINBOXSTARTDATE, "20000101"),
                                            sdf.format(d));

                                    int statusCode = bundle.getInt("STATUS_CODE");
                                    if (statusCode == 0) {
                                        ArrayList<String> purchaseItemStringList = bundle.getStringArrayList("RESULT_LIST");
                                        if (purchaseItemStringList != null && purchaseItemStringList.size() > 0) {
                                            for (String itemString : purchaseItemStringList) {
                                                InBoxVO inboxVO = new InBoxVO(itemString);
                                                // Each inbox entry becomes a Sku holding the
                                                // app-side sku from getAppSku, the store item id and
                                                // the JSON built by getPurchaseResponse.
                                                iapRestore.addSku(new IapRestore.Sku(
                                                        getAppSku(inboxVO.getItemId()),
                                                        inboxVO.getItemId(),
                                                        getPurchaseResponse(bundle.getInt("STATUS_CODE"), inboxVO)
                                                ));
                                            }
                                        } else {
                                            logger.d("Bundle Value 'RESULT_LIST' is null. \n");
                                            isContinued = false;
                                            // Success is reported only once, when a page comes
                                            // back empty; continue rechecks the loop flag, which
                                            // is now false, and leaves.
                                            iapRestore.getIapRestoreListener().onIapRestoreSuccess(iapRestore);
                                            continue;
                                        }
                                        pagination += 15;
                                    } else {
                                        logger.d(bundle.getString("ERROR_STRING"));
                                        isContinued = false;
                                        // A non-zero status ends paging with a failure; skus added
                                        // from earlier pages stay on iapRestore.
                                        iapRestore.setGalnofenException(new GalnofenException(bundle.getString("ERROR_STRING")));
                                        iapRestore.getIapRestoreListener().onIapRestoreFailed(iapRestore);
                                    }
                                }
                            } else {
                                iapRestore.setGalnofenException(new GalnofenException("Samsung IAP is not ready"));
                                iapRestore.getIapRestoreListener().onIapRestoreFailed(iapRestore);
                            }
                        }
                    });
			}

			@Override
			public void onSetupFail() {
				iapRestore.setGalnofenException(new GalnofenException("Account Setup Fail"));
				iapRestore.getIapRestoreListener().onIapRestoreFailed(iapRestore);
			}
		};

		this.actionList.get().add(listener);
		if (!this.samsungIAPHelper.accountSetup(getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity())) {
			iapRestore.setGalnofenException(new GalnofenException("Account Setup Fail"));
			iapRestore.getIapRestoreListener().onIapRestoreFailed(iapRestore);
			this.actionList.get().remove(listener);
		}
	}

	@Override
	public boolean isPurchaseReady() {
		// Ready needs both a configured item group id and a successful helper init.
		return this.getEnvars().optString(KEY_ITEMGROUPID, null) != null && isReady.get();
	}

	@Override
	public AppStoreInfo getAppStoreInfo( String packageId) {
		AppStoreInfo appStoreInfo = null;
		try {
			// Maps the package id to its store sku and reads the cache; the result is null when
			// the item is not cached or any exception is thrown, which is only logged.
			ItemVO item = this.iapProducts.get(this.getAppStoreSku(packageId));

			if (item != null) {
				JSONObject info = new JSONObject();
				info.put("currency", item.getCurrencyUnit());
				info.put("price", item.getItemPrice());
				info.put("productTitle", item.getItemName());

				appStoreInfo = new AppStoreInfo(info);
			}
		} catch (Exception e) {
			logger.d(e);
		}

		return appStoreInfo;
	}

	@Override
	public void checkSubscriptions() {

		// A fresh check object per call, filled page by page and handed to the subscription
		// callback on success.
		final IapSubscriptionCheck iapSubscriptionCheck = new IapSubscriptionCheck();

		AccountSetupListener listener = new AccountSetupListener() {
			@Override
			public void onSetupSuccess() {
				getGalnofenServices().getThreadPoolExecutor().execute(new Runnable() {
					@Override
					public void run() {
						if (isPurchaseReady()) {

							String itemGroupId = getEnvars().optString(KEY_ITEMGROUPID);

							Bundle bundle = null;
							Date d = new Date();
							SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
							boolean isContinued = true;
							int pagination = 1;
							// Pages through the inbox exactly as restorePurchase does: 15 per
							// page, success on the first empty page, failure on any non-zero
							// status.
							while (isContinued) {
								bundle = samsungIAPHelper.getItemsInbox(itemGroupId, pagination,
										15,
										getEnvars().optString(KEY_ITEMSINBOXSTARTDATE, "20000101"),
										sdf.format(d));

								int statusCode = bundle.getInt("STATUS_CODE");
								if (statusCode == 0) {
									ArrayList<String> purchaseItemStringList = bundle.getStringArrayList("RESULT_LIST");
									if (purchaseItemStringList != null && purchaseItemStringList.size() > 0) {
										for (String itemString : purchaseItemStringList) {

											InBoxVO inboxVO = new InBoxVO(itemString);
											iapSubscriptionCheck.addSku(
													new IapSubscriptionCheck.Sku(
															getAppSku(inboxVO.getItemId()),
															inboxVO.getItemId(),
															getPurchaseResponse(bundle.getInt("STATUS_CODE"), inboxVO)
													)
											);
										}
									} else {
										logger.d("Bundle Value 'RESULT_LIST' is null. \n");
										isContinued = false;
										getSubscriptionCallback().onCheckSuccess(iapSubscriptionCheck);
										continue;
									}
									pagination += 15;
								} else {
									logger.d(bundle.getString("ERROR_STRING"));
									isContinued = false;
									getSubscriptionCallback().onCheckFail(new VirtualStoreException(bundle.getString("ERROR_STRING")));
								}
							}
						} else {
							getSubscriptionCallback().onCheckFail(new VirtualStoreException("Samsung IAP is not ready"));
						}
					}
				});
			}

			@Override
			public void onSetupFail() {
				getSubscriptionCallback().onCheckFail(new VirtualStoreException("Account Setup Fail"));
			}
		};

		this.actionList.get().add(listener);
		if (!this.samsungIAPHelper.accountSetup(getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity())) {
			getSubscriptionCallback().onCheckFail(new VirtualStoreException("Account Setup Fail"));
			this.actionList.get().remove(listener);
		}
	}

	// private implementation

	private class IapProducts {
		/**
		 * Keyed by item id; a later ItemVO with the same id replaces the earlier one.
		 */
		private HashMap<String, ItemVO> productList = new HashMap<String, ItemVO>();

		public void cache(final int itemCount) {
			// Clears the map, then pages through the item list itemCount at a time. Every
			// successful page, the final empty one included, sets isPackagesDetailsCached and
			// calls onPackagesUpdateSuccess. With 20 items and itemCount 15, pages at 1 (15
			// items), 16 (5 items) and 31 (empty) give three success calls.
			getGalnofenServices().getThreadPoolExecutor().execute(new Runnable() {
				@Override
				public void run() {
					String itemGroupId = getEnvars().optString(KEY_ITEMGROUPID);
					if (itemGroupId == null) {
						return;
					}

					Bundle bundle = null;
					boolean isContinued = true;

					int pagination = 1;
					productList.clear();
					while (isContinued) {

						bundle = samsungIAPHelper.getItemList(itemGroupId, pagination, itemCount, "10");

						// The page status, error text and upgrade URL are copied into the shared
						// mErrorVO before the status is checked.
						mErrorVO.setErrorCode(bundle.getInt("STATUS_CODE"));
						mErrorVO.setErrorString(bundle.getString("ERROR_STRING"));
						mErrorVO.setExtraString(bundle.getString("IAP_UPGRADE_URL"));

						if (mErrorVO.getErrorCode() == 0) {

							ArrayList<String> itemStringList = bundle.getStringArrayList("RESULT_LIST");
							if (itemStringList != null && itemStringList.size() > 0) {
								for (String itemString : itemStringList) {
									ItemVO itemVO = new ItemVO(itemString);
									cache(itemVO);
								}
								// The next page index moves by the page size, e.g. 1, then 16,
								// then 31 for itemCount 15.
								pagination += itemCount;
							} else {
								logger.d("Bundle Value 'RESULT_LIST' is null.\n");
								isContinued = false;
							}

							isPackagesDetailsCached = true;

							getVirtualStorePackagesUpdateCallback().onPackagesUpdateSuccess();
						} else {
							logger.d(bundle.getString("ERROR_STRING"));
							isContinued = false;
							// A non-zero status stops paging; items cached from earlier pages stay
							// in the map.
							getVirtualStorePackagesUpdateCallback().onPackagesUpdateFail(new VirtualStoreException(bundle.getString("ERROR_STRING")));
						}
					}
				}
			});
		}

		public void cache(ItemVO itemVO) {
			this.productList.put(itemVO.getItemId(), itemVO);
		}

		public ItemVO get(String appStoreSku) {
			return this.productList.get(appStoreSku);
		}
	}

	private void safeInitTask() {
		// Any exception, including a rejected execution, is only logged, so queued listeners stay
		// waiting for a later setup result.
		try {
			if (this.mInitTask != null
					&& this.mInitTask.getStatus() != AsyncTask.Status.FINISHED) {
				// Cancelling an unfinished task stops its onPostExecute from running, so only the
				// newest task settles the listener queue.
				this.mInitTask.cancel(true);
			}

			this.mInitTask = new InitTask();
			this.mInitTask.execute();

		} catch (RejectedExecutionException e) {
			logger.d("safeInitTask()\n" + e.toString());
		} catch (Exception e) {
			logger.d("safeInitTask()\n" + e.toString());
		}
	}

	/**
	 * Runs helper init off the main thread, then settles readiness and the queued listeners in
	 * onPostExecute on the main thread.
	 */
	private class InitTask extends AsyncTask<String, Object, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean bln = false;
			try {
				// Any exception from init makes the task return false, which onPostExecute treats
				// as not ready.
				mErrorVO = samsungIAPHelper.init();
				bln = true;
			} catch (Exception e) {
				logger.d(e.getMessage());
				bln = false;
			}

			return bln;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (true == result) {
				// Error code 0 marks the plugin ready, fires and clears every queued listener, and
				// returns early so the single-failure step at the end is skipped.
				if (mErrorVO.getErrorCode() == 0) {
					isReady.set(true);

					for (AccountSetupListener listener : actionList.get()) {
						if (listener != null) {
							listener.onSetupSuccess();
						}
					}
					actionList.get().clear();
					return;
				} else if (mErrorVO.getErrorCode() == -1001) {
					// IAP helper needs upgrading: open the upgrade URL
					Runnable runnable = new Runnable() {

						@Override
						public void run() {
							Intent intent = new Intent();
							// For error code -1001, the URL comes from the extra string that init
							// stored on mErrorVO.
							intent.setData(Uri.parse(
									mErrorVO.getExtraString()));
							// FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from
							// a plain Context rather than an Activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							try {
								getGalnofenContext().getContext().startActivity(intent);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}

					};
					// run() is called directly, so the intent starts on the main thread within
					// onPostExecute; isReady is left as it was on this path.
					runnable.run();
					logger.d(mErrorVO.getErrorString());
				} else {
					isReady.set(false);

					logger.d(mErrorVO.getErrorString());
				}
			} else {
				logger.i("initTask false...");
				isReady.set(false);
			}

			// On every path that is not a success, only the oldest queued listener gets
			// onSetupFail; the rest stay queued for a later setup result.
			AccountSetupListener listener = actionList.get().poll();
			if ( listener != null) {
				listener.onSetupFail();
			}
		}
	}

	/*- 결제 후 결과를 받아왔을 때의 Response에서 결과를 Json형태로 만들어주는 메소드 -*/
	private JSONObject getPurchaseResponse(final int statusCode, final InBoxVO inBoxVO) {

		// statusCode is stored as a string, and the inbox fields only when inBoxVO is non-null. A
		// JSONException is swallowed, leaving whatever keys were already added.
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("statusCode", Integer.toString(statusCode));

			if (null != inBoxVO) {
				jsonObject.put("paymentId", inBoxVO.getPaymentId());
				jsonObject.put("purchaseDate", inBoxVO.getPurchaseDate());
				jsonObject.put("itemId", inBoxVO.getItemId());
				jsonObject.put("itemPrice", inBoxVO.getItemPrice());
				jsonObject.put("itemPriceString", inBoxVO.getItemPriceString());
				jsonObject.put("currencyUnit", inBoxVO.getCurrencyUnit());
				jsonObject.put("itemDesc", inBoxVO.getItemDesc());
				jsonObject.put("itemImageUrl", inBoxVO.getItemImageUrl());
				jsonObject.put("itemDownloadUrl", inBoxVO.getItemDownloadUrl());
				jsonObject.put("reserved1", inBoxVO.getReserved1());
				jsonObject.put("reserved2", inBoxVO.getReserved2());
			}

		} catch (JSONException e) {
		}

		return jsonObject;
	}

	/**
	 * Same layout as the inbox variant, plus purchaseId and verifyUrl from the payment result.
	 */
	private JSONObject getPurchaseResponse(final int statusCode, final PurchaseVO purchaseVO) {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("statusCode", Integer.toString(statusCode));

			if (null != purchaseVO) {
				jsonObject.put("paymentId", purchaseVO.getPaymentId());
				jsonObject.put("purchaseId", purchaseVO.getPurchaseId());
				jsonObject.put("purchaseDate", purchaseVO.getPurchaseDate());
				jsonObject.put("itemId", purchaseVO.getItemId());
				jsonObject.put("itemPrice", purchaseVO.getItemPrice());
				jsonObject.put("itemPriceString", purchaseVO.getItemPriceString());
				jsonObject.put("currencyUnit", purchaseVO.getCurrencyUnit());
				jsonObject.put("itemDesc", purchaseVO.getItemDesc());
				jsonObject.put("itemImageUrl", purchaseVO.getItemImageUrl());
				jsonObject.put("itemDownloadUrl", purchaseVO.getItemDownloadUrl());
				jsonObject.put("reserved1", purchaseVO.getReserved1());
				jsonObject.put("reserved2", purchaseVO.getReserved2());
				jsonObject.put("verifyUrl", purchaseVO.getVerifyUrl());
			}

		} catch (JSONException e) {
			;
		}

		return jsonObject;
	}

	private void handlePurchaseResponse( int resultCode, Intent data) {
		if( data != null)
		{
			// Stays at 1 when the result intent carries no extras, so the stored response then
			// reads "statusCode":"1".
			int    statusCode = 1;
			String thirdPartyName  = "";
			String errorString     = "";
			String itemId          = "";
			PurchaseVO purchaseVO = null;

			// Pairs this result with the oldest purchase started by requestPurchase.
			IapPurchase iapPurchase = this.iapPurchases.get().poll();

			Bundle bundle     = data.getExtras();

			if (null != bundle) {
				thirdPartyName = bundle.getString("THIRD_PARTY_NAME");
				statusCode     = bundle.getInt("STATUS_CODE");
				errorString    = bundle.getString("ERROR_STRING");
				itemId         = bundle.getString("ITEM_ID");
				// RESULT_OBJECT is parsed into the PurchaseVO whose fields fill the stored
				// purchase response.
				purchaseVO = new PurchaseVO(bundle.getString("RESULT_OBJECT"));

			} else {
				iapPurchase.getIapPurchaseListener().onIapFailed(iapPurchase,
						new VirtualStoreException("The payment was not processed successfully."));
			}

			// The response JSON is saved on the transaction before any listener call, so success,
			// failure and cancel handlers can all read it.
			iapPurchase.getIapTransaction().setPurchaseResponse(this.getPurchaseResponse(statusCode, purchaseVO).toString());

			// Only RESULT_OK with status 0 counts as success; RESULT_OK with any other status
			// fails with that code in the message.
			if (-1 == resultCode) {
				if (statusCode == 0) {

					iapPurchase.getIapPurchaseListener().onIapSuccess(iapPurchase);

				} else {
					logger.d("[Payment error] "+"\n-itemId : "+ itemId +"\n-thirdPartyName : "+ thirdPartyName+"\n-statusCode : "+ statusCode);

					iapPurchase.getIapPurchaseListener().onIapFailed(iapPurchase,
							new VirtualStoreException("Payment failed statusCode: " + statusCode));
				}

			} else if (resultCode == 0) {
				// RESULT_CANCELED reports a cancel; any other result code sends no listener call
				// for the polled purchase.
				logger.d("[Payment canceled]" +"\n-itemId : "+ itemId+"\n-thirdPartyName : "+ thirdPartyName+"\n-statusCode : "+ statusCode);
				iapPurchase.getIapPurchaseListener().onIapCanceled(iapPurchase);
			}
		}
	}
}
