/*
 * Bridges the game's platform calls (payment, exit, login results, role info, sharing,
 * leaderboards and achievements) to Google Play Billing, the backend HTTP API in CommonAPI and
 * several analytics helpers. A purchase takes this path: onCreate connects the BillingClient and
 * caches product details into skuDetailList; PlatformPayND posts toGooglePay to the UI thread;
 * toGooglePay requests a temporary order on a worker thread and launches the billing flow for the
 * mapped sku; purchasesUpdatedListener then hands each result to handlePurchase, which checks the
 * signature, notifies the backend, reports analytics and consumes the item. Role data such as
 * playerid1, serverid1 and price1 live in inherited fields that these steps read at run time. The
 * first PlatformRoleInfoND after PlatformCreateInfoND also reports the new role and starts
 * GetPayRecordTask.
 */
package com.base.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.base.analytic.AnalyticsTools;
import com.base.analytic.FacebookAnalyticsUtil;
import com.base.analytic.TP2SdkTools;
import com.base.app.CommonAPP;
import com.base.bean.RoleInfo;
import com.base.http.CommonAPI;
import com.base.util.IabBroadcastReceiver;
import com.base.util.IabHelper;
import com.base.utils.CustomTipsDialog;
import com.base.utils.FacebookEvents;
import com.base.utils.UUIDUtils;
import com.google.gson.Gson;
import com.mobile.fps.cmstrike.com.Notify;
import com.mobile.fps.cmstrike.com.net.en.model.GetPayRecord;
import com.mobile.fps.cmstrike.com.net.en.model.PayRecord;
import com.mobile.fps.cmstrike.com.ui.BaseMainActivity;
import com.mobile.fps.cmstrike.com.utils.SharedPreUtil;
import com.mobile.fps.cmstrike.com.utils.SystemUtil;
import com.mobile.fps.cmstrike.zhibo.ZhiboSDK;
import com.nidong.cmswat.baseapi.utils.ActivityUtil;
import com.nidong.cmswat.baseapi.utils.L;
import com.nidong.cmswat.baseapi.utils.ToastUtil;
import com.ugamehome.gamesdk.game.FacebookManager;

import d.nd_universal_base.R;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonMainActivity2 extends BaseMainActivity {

	/**
	 * Replaced on every PlatformRoleInfoND call; GetPayRecordTask reads roleinfo.playerid, so a
	 * role must be reported before that task runs.
	 */
	public RoleInfo roleinfo;
	/**
	 * onActivityResult treats this code as a login only when the result is RESULT_OK; any other
	 * result goes to the generic branch.
	 */
	public static final int REQUEST_LOGIN = 7777;// 登录请求码
	IabHelper mHelper;
	IabBroadcastReceiver mBroadcastReceiver;
	/**
	 * Read once when the activity is constructed; if it is empty, isPurchaseSignatureValid returns
	 * false and handlePurchase drops every purchase.
	 */
	String base64EncodedPublicKey = CommonAPP.getKey();
	String TAG = "googlepay";
	/**
	 * Written by toGooglePay before the ABE branch, so http_buy reports the last requested product
	 * on either payment path.
	 */
	String prodctid = "";
	String price = "";
	String productName = "";
	public static String mAdvertisingId = "";

	/**
	 * Product ids copied into the details query when billing setup succeeds; ids added after that
	 * moment are not queried.
	 */
	public ArrayList<String> IDs = new ArrayList<String>();
	String orderId = "";

	/**
	 * Filled from the "orderid" of the temporary order that toGooglePay requests on a worker
	 * thread, and sent to the backend by http_verify.
	 */
	String refrenceId = "";
	String orderJson;
	int testkey = 0;
	/**
	 * Maps the id the game passes to the store sku; toGooglePay calls get on it, so it must be
	 * assigned before any payment request.
	 */
	public HashMap<String, String> productMaps = null;
	boolean isNewCreateRoleInfo = false;
	/**
	 * Set from the "uid" extra of a successful login result and sent with each temporary order
	 * request.
	 */
	public String SDKUID = "";
	/**
	 * When true, toGooglePay hands the request to toABEPay instead of launching Google Play
	 * Billing.
	 */
	public boolean isABEpay = false;
	/**
	 * onActivityResult writes "guest" under the "type" key when the sign-out results arrive.
	 */
	public SharedPreferences loginType;// 存储登录类型

	public AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs in this order: the base setup, then the TP2 SDK, then the pay params. Billing and
		// the product map are set up only when Google services are supported, so billingClient
		// stays null otherwise.
		super.onCreate(savedInstanceState);
		TP2SdkTools.get().init();
		setGooglePayParams();
		if (CommonAPP.isSupportGoogleServer) {
			initGooglePay();
			initProudctMap();
		}

		loginType = getSharedPreferences("loginType", MODE_PRIVATE);

	}

	@Override
	public String PlatformSdkIdND() {
		// Returns no platform SDK id.
		return null;
	}

	/**
	 * Filled asynchronously by the details query in initGooglePay. Until that callback arrives,
	 * toGooglePay finds no match and launches nothing.
	 */
	List<SkuDetails> skuDetailList = new ArrayList<SkuDetails>();

	@Override
	public void PlatformCreateInfoND(String serverinfo) {
		// Marks the next PlatformRoleInfoND call as a newly created role.
		isNewCreateRoleInfo = true;
	}

	@Override
	public void PlatformPayND(final String productId, final String productName, String extra1,
			final String price, String extra2, String extra3, String extra4, String extra5, String extra6,
			String extra7) {
		// The price is stored in both this.price and the inherited price1. handlePurchase and
		// http_buy read price1 later, so the most recent pay call decides the reported amount.
		this.price = price;
		price1 = price;
		this.productName = productName;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (CommonAPP.isSupportGoogleServer) {
					toGooglePay(productId, price);
				} else {
					ToastUtil.showToast(CommonMainActivity2.this, getString(R.string.not_supprot_google_server));
				}
			}
		});
	}

	/**
	 * Same as the ten-argument overload, but it skips the isSupportGoogleServer check and always
	 * calls toGooglePay.
	 */
	public void PlatformPayND(final String productId, final String productName, String extra1,
			final String price, String extra2, String extra3, String extra4, String extra5, String extra6) {
		this.price = price;
		price1 = price;
		this.productName = productName;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				toGooglePay(productId, price);
			}
		});
	}

	@Override
	public void PlatformExitGameND() {
		// Sets up the tips dialog from CustomTipsDialog.newInstance. Its commit button runs
		// ActivityUtil.clear, a touch outside closes it, and it shows the exit prompt.
		CustomTipsDialog.newInstance(CommonMainActivity2.this).findViewById(R.id.bt_commit)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityUtil.clear();
					}
				});
		CustomTipsDialog.newInstance(CommonMainActivity2.this).setCanceledOnTouchOutside(true);
		CustomTipsDialog.newInstance(CommonMainActivity2.this).show("Exit the game ?");
	}

	@Override
	public void PlatformExitCallbackND() {
		// The exit callback shows the same confirmation prompt as an exit request.
		PlatformExitGameND();
	}

	@Override
	public void PlatformInitND() {
		Notify.Login.sdkInit();
	}

	@Override
	public void PlatformLoginND() {
	}

	@Override
	public void PlatformLogoutND() {
	}

	@Override
	public void PlatformOpenURLND(String urlStr) {
	}

	@Override
	public void PlatformOpenQQND(String urlStr) {
	}

	@Override
	public void PlatformRegistNotifyND(String registInfo) {

	}

	@Override
	public void PlatformUnRegistNotifyND(String registInfo) {

	}

	@Override
	public void PlatformLevelUpND(String level) {

	}

	@Override
	public void PlatformOpenZhiboND(String action) {
		// Builds the API base by replacing every "account" in the API_HEAD string with
		// "cmbox/zhibo"; for example "a/account/b" becomes "a/cmbox/zhibo/b".
		ZhiboSDK.init("cmswat_zhibo_0606",
				getString(R.string.API_HEAD).replace("account", "cmbox/zhibo"));

		// Passes the inherited role fields, so PlatformRoleInfoND data set by the base class must
		// already be present.
		ZhiboSDK.start(getApplicationContext(), playerid1, rolename1, rolelevel1,
				serverid1, 1000L);
	}

	public void Logss(String content) {
		Log.d("unity", content);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles four cases: a successful login, two sign-out results that the log messages label
		// "ach" and "leadboard" (9003 and 9004, each with result 10001), and everything else,
		// which goes to the base class.
		if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
			if (data != null) {
				String uid = data.getStringExtra("uid");
				String abe = data.getStringExtra("abe");
				// An empty uid ends the login handling here, so the loading indicator stays
				// visible and the main program is not notified.
				if (!TextUtils.isEmpty(uid)) {
					SDKUID = uid;
					//登录成功后销毁loading
					ToastUtil.destorycacel();
					// 调用主程序登录
					if (abe != null) {
						// The presence of the "abe" extra, whatever its value, selects the
						// loginSuccess overload with the extra argument 1.
						Notify.Login.loginSuccess(uid, getChannelid(), "", getGameId(),1);
					} else {
						Notify.Login.loginSuccess(uid, getChannelid(), "", getGameId());
					}
					if(getChannelid() != null) {

						// Analytics failures are swallowed so they cannot interrupt a login that
						// has already been reported.
						try {
							FacebookAnalyticsUtil.login(getChannelid());
							eventLogin(getChannelid());
						}catch (Exception e){}
					}
					L.d("登录成功" + uid);
				}
			}
		}else if (requestCode == 9003 && resultCode == 10001) {
			L.d("ach signout");
			loginType.edit().putString("type", "guest").apply();
		} else if (requestCode == 9004 && resultCode == 10001) {
			L.d("leadboard signout");
			loginType.edit().putString("type", "guest").apply();
		}

		else {
			Log.d(TAG, "request:" + requestCode + "   data " + data);
			// Billing request results go only to the base class. Other codes, including a
			// REQUEST_LOGIN that did not return RESULT_OK, first reach onNDActivityResult.
			if (requestCode == RC_REQUEST) {
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				onNDActivityResult(requestCode, resultCode, data);
				super.onActivityResult(requestCode, resultCode, data);
			}

		}
	}

	@Override
	public void onNDStop() {

	}

	@Override
	public void onNDPause() {
		TP2SdkTools.get().pause();
	}

	@Override
	public void onNDResume() {
		TP2SdkTools.get().resume();
	}

	@Override
	public void onNDRestart() {

	}

	@Override
	public void onNDDestroy() {

	}

	@Override
	public void onNDActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Request code that onActivityResult passes straight to the base class.
	 */
	static final int RC_REQUEST = 10001;

	private void initGooglePay() {
		Log.d("base64EncodedPublicKey1",base64EncodedPublicKey);
		// enablePendingPurchases is set on the builder, and every purchase update goes through
		// purchasesUpdatedListener.
		billingClient = BillingClient.newBuilder(act)
				.setListener(purchasesUpdatedListener)
				.enablePendingPurchases().build();

		// The connection is asynchronous, so skuDetailList stays empty until both this callback
		// and the details query have finished.
		billingClient.startConnection(new BillingClientStateListener() {
			public void onBillingSetupFinished(BillingResult billingResult) {
				int responseCode = billingResult.getResponseCode();

				if (responseCode == BillingClient.BillingResponseCode.OK) {
					Log.d("BillingClient", "startConnection OK");
                    List<String> skuList = new ArrayList<>();
                    for (int i = 0; i < IDs.size(); i++) {
                        skuList.add(IDs.get(i));
                    }

					SkuDetailsParams.Builder params = SkuDetailsParams
							.newBuilder();
					params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

					billingClient.querySkuDetailsAsync(params.build(),
							new SkuDetailsResponseListener() {
								public void onSkuDetailsResponse(
										BillingResult billingResult,
										List<SkuDetails> skuDetailsList) {

									// A failed query or a null list leaves skuDetailList
									// unchanged.
									if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
											|| skuDetailsList == null) {
										return;
									}

									// Appends rather than replaces; toGooglePay uses the first
									// entry whose sku matches.
									skuDetailList.addAll(skuDetailsList);
								}
							});

				} else {
					Log.d("BillingClient", "startConnection Fail");
				}
			}

			// A disconnect is only logged here.
			public void onBillingServiceDisconnected() {
				Log.d("BillingClient", "startConnection Disconnected");
			}
		});

	}

	private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(BillingResult billingResult,
				List<Purchase> purchases) {
			// Each purchase in a successful update goes through handlePurchase. A cancel shows a
			// toast, and other response codes are ignored.
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
					&& purchases != null) {
				for (Purchase purchase : purchases) {
					handlePurchase(purchase);
				}
			} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {

				T("USER CANCEL");
			}
		}
	};
	/**
	 * Stays null when Google services are unsupported, because initGooglePay is then skipped.
	 */
	private BillingClient billingClient;

	/**
	 * Sends a payment to analytics in two forms. The Bundle sets currency to "USD" and goes to
	 * AnalyticsTools and FacebookAnalyticsUtil. The map takes its currency from the inherited
	 * symbol field and goes to the eventPaySuccess hook.
	 */
	public void paySuccess(final String amount, final String orderId, final String serverId,
						   final long paytime, final String regionId, final String payChannel) {

		Bundle params = new Bundle();
		params.putString("player_id", playerid1);
		params.putString("server_id", serverId);
		// The timestamp is sent as a decimal string; for example paytime 1000 becomes "1000".
		params.putString("time_stamp", paytime + "");
		params.putString("channel_id", payChannel);
		params.putString("price", amount);
		params.putString("currency", "USD");
		params.putString("order_id", orderId);

		HashMap<String, String> map = new HashMap<>();
		map.put("player_id", playerid1);
		map.put("server_id", serverId);
		map.put("time_stamp", paytime + "");
		map.put("channel_id", payChannel);
		map.put("price", amount);
		map.put("currency", symbol);
		map.put("order_id", orderId);

		AnalyticsTools.get().paySuccess(params);
		FacebookAnalyticsUtil.paySuccess(amount, params, symbol);
		eventPaySuccess(map);
	}

	/**
	 * Empty hooks here; nothing is sent unless an overriding class fills them in.
	 */
	public void eventLogin(String channelId){}
	public void eventPay(HashMap<String, String> map){}
	public void eventPaySuccess(HashMap<String, String> map){}
	/**
	 * Logs the message at error level under the "googlepay" tag.
	 */
	void complain(String message) {
		Log.e(TAG, "**** TrivialDrive Error: " + message);
	}

	public void toGooglePay(String prodctid, String price) {
		// The temporary order is fetched on its own thread, running alongside the billing launch
		// below. refrenceId changes only if the response parses, and http_verify sends whatever
		// value it holds when a purchase arrives.
		new Thread(new Runnable() {
			int result;

			@Override
			public void run() {
				try {
					// If this call throws, orderJson keeps its earlier value, or stays null on the
					// first call; the JSON parse below then reuses that value or throws and prints
					// the error.
					orderJson = CommonAPI.getTempOrder(act,
							act.getPackageName(), SystemUtil.getChannelid(act),
							SDKUID, playerid1, serverid1,
							"",ext,regist);
					L.d(orderJson + "   " + ext);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					JSONObject jsonObject = new JSONObject(orderJson);
					result = jsonObject.getInt("result");
					refrenceId = jsonObject.getString("orderid");

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
        this.prodctid = prodctid;
		// Maps the game's product id to the store sku; an id missing from productMaps gives null.
		String proId = productMaps.get(prodctid);

		// The temporary order thread has already started when the ABE path takes over.
		if (isABEpay) {
			toABEPay(prodctid, price);
			return;
		}

		try {
			SkuDetails skuDetails = null;
			// If proId is null and the list is not empty, equals throws and the catch logs the
			// complain message; with an empty list the loop does nothing.
			for (SkuDetails skuDetail : skuDetailList) {
				if (proId.equals(skuDetail.getSku())) {
					skuDetails = skuDetail;
					break;
				}
			}
            // When no cached details match, no flow starts and no message is shown.
            if (skuDetails != null) {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
                // When billingClient is null, this throws and the catch logs the complain message.
                billingClient.launchBillingFlow(act, flowParams);
            }
		} catch (Exception e) {
			complain("Error launching purchase flow. Another async operation in progress.");

		}

	}
    /**
     * Empty here; the ABE payment path does nothing unless an overriding class implements it.
     */
    public void toABEPay(String pId,String price){
    }

	private boolean isPurchaseSignatureValid(Purchase purchase) {
		// Any empty input (key, signature or purchase JSON) fails the check before any crypto
		// work.
		if (TextUtils.isEmpty(base64EncodedPublicKey) || TextUtils.isEmpty(purchase.getSignature())
				|| TextUtils.isEmpty(purchase.getOriginalJson())) {
			return false;
		}
		try {
			// The key is read as a Base64, X.509-encoded RSA public key. The signature is checked
			// with SHA1withRSA over the UTF-8 bytes of the purchase JSON.
			byte[] keyBytes = Base64.decode(base64EncodedPublicKey, Base64.DEFAULT);
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(publicKey);
			verifier.update(purchase.getOriginalJson().getBytes("UTF-8"));
			return verifier.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
		} catch (Exception e) {
			Log.d(TAG, "Purchase signature check error: " + e.toString());
			return false;
		}
	}

	void handlePurchase(final Purchase purchase) {
		// A rejected purchase returns before consumeAsync, so it is neither reported nor consumed.
		if (purchase == null) {
			return;
		}
		if (!isPurchaseSignatureValid(purchase)) {
			complain("Purchase signature verification failed.");
			return;
		}

		ConsumeParams consumeParams = ConsumeParams.newBuilder()
				.setPurchaseToken(purchase.getPurchaseToken())
				.build();
		// The consume result is only logged; delivery to the backend has already been requested
		// before this callback runs.
		ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					Log.d(TAG, "Consumption successful. Provisioning.");
				} else {
					Log.d(TAG, "Error while consuming: " + billingResult.toString());
				}
			}
		};
		String order_id = purchase.getOrderId();
		// Only the first sku in the purchase is sent to the backend.
		String pork = purchase.getSkus().get(0);
		long time = purchase.getPurchaseTime();

		Log.d(TAG, "successssss");
		T(getString(R.string.toast_pay_success));
		// Delivery starts on its own thread, passing the Google order id, the purchase token and
		// refrenceId from the temporary order.
		http_verify(order_id, playerid1, getPackageName(), pork,
				purchase.getPurchaseToken());
		// The reported price comes from price1, set by the latest PlatformPayND call, not from the
		// purchase.
		FacebookEvents.PAY.order(act,price1,order_id,serverid1,
				"","USD",FacebookEvents.PAY.CHANNEL_GOOGLE);

		// Passes "USD" as regionId and "pay_channel_google" as the channel.
		paySuccess(price1, order_id, serverid1, time,
				"USD", "pay_channel_google");
		Log.d(TAG, "Purchase successful.");

		// Consuming the purchase lets the same product be bought again.
		billingClient.consumeAsync(consumeParams, consumeResponseListener);

	}

    public  void  http_buy(final int paystatus,final String orderid,final String failreasion)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                     CommonAPI.Pay(act,playerid1,rolename1,serverid1,prodctid,price1,orderid,failreasion,paystatus);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public  void  http_verify(final String orderid,final String uid,final String packname,final String sku,final String googletoken)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
            try {
                CommonAPI.deliverGoods(act,orderid,uid,packname,sku,googletoken,playerid1,serverid1,"",refrenceId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            }
        }).start();
    }

	/**
	 * Fetches the player's payment records once per new role and sends each one to analytics. A
	 * stored "pay_record_flag" value keeps the same batch from being reported twice.
	 */
	public class GetPayRecordTask extends AsyncTask<Object, Object, String> {
		public String flag;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Read on the calling thread before the background work; a missing value defaults to
			// "0".
			flag = SharedPreUtil.getStringValue(act, "pay_record_flag", "0");
		}

		@Override
		protected String doInBackground(Object... params) {
			try {
				// checkFirstOpen starts its own thread, so the record request does not wait for
				// it.
				checkFirstOpen();
				return CommonAPI.get_record(act,
						getGameId(), serverid1, roleinfo.playerid, flag);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Empty responses, parse results of null, or a non-zero result end the task with
			// nothing reported.
			if (TextUtils.isEmpty(result)) {
				return;
			}
			GetPayRecord record = new Gson().fromJson(result, GetPayRecord.class);
			if (record == null) {
				return;
			}
			if (record.result != 0) {
				return;
			}
			// Any returned flag except "0" is saved, including a null or empty one, before the
			// checks below stop processing.
			if (!"0".equals(record.flag)) {
				SharedPreUtil.putStringValue(act, "pay_record_flag", record.flag);
			}
			if (TextUtils.isEmpty(record.flag)) {
				return;
			}
			// No events are sent when the server returns the flag that was sent. For example,
			// stored "0" with returned "5" reports the records and saves "5"; the next run sends
			// "5", and a returned "5" reports nothing.
			if (record.flag.equals(flag)) {
				return;
			}
			try {
				if (record.data != null) {
					for (PayRecord payRecord : record.data) {
						// Each record is reported inside its own try, so one failure does not skip
						// the remaining records.
						if (payRecord != null) {
							try {
								Bundle params = new Bundle();
								params.putString("currency", payRecord.currency);
								params.putString("price", payRecord.price);
								params.putString("service_id", payRecord.svrid);
								params.putString("pay_channel", payRecord.paytype);
								params.putString("role_uid", payRecord.uid);
								params.putString("game_id", payRecord.gid);
								params.putString("channel_id", payRecord.sid);
								params.putString("time_stamp", payRecord.paytime);
								// The Bundle goes to the two analytics helpers and the same fields
								// go to the eventPay hook as a map.
								AnalyticsTools.get().pay(params);
								FacebookAnalyticsUtil.pay(params);

								HashMap<String, String> map = new HashMap<>();
								map.put("currency", payRecord.currency);
								map.put("price", payRecord.price);
								map.put("service_id", payRecord.svrid);
								map.put("pay_channel", payRecord.paytype);
								map.put("role_uid", payRecord.uid);
								map.put("game_id", payRecord.gid);
								map.put("channel_id", payRecord.sid);
								map.put("time_stamp", payRecord.paytime);
								eventPay(map);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	public void PlatFormFbInvite() {
        // On the UI thread, binds FacebookManager to this activity and then sends an invite with
        // the URL and description from resources.
        L.d("PlatFormFbInvite");
		act.runOnUiThread(new Runnable() {
			public  void run() {
                FacebookManager.getInstance().onCreate(CommonMainActivity2.this);
				FacebookManager.getInstance().invite(getString(R.string.facebook_invite_url),
						getString(R.string.facebook_invite_describe));
			}
		});
	}

	public void PlatFormOpenFacebookFansPage() {
        // Opens the fans page URL from resources with ACTION_VIEW. If starting fails, the same
        // intent is tried once more, and a second failure is only printed.
        L.d("PlatFormOpenFacebookFansPage");
        act.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.facebook_home_url)));
                    startActivity(intent);
                } catch (Exception e) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse(getString(R.string.facebook_home_url))));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });


	}

	public void PlatFormFbLike() {
        // Like shares the fans page action.
        L.d("PlatFormFbLike");
		PlatFormOpenFacebookFansPage();
	}

	@Override
	public void PlatformShareND(String imgPath) {
		// Runs on the calling thread, unlike the other share methods, and all four share callbacks
		// are empty.
		FacebookManager.getInstance().onCreate(this);
		FacebookManager.getInstance().share(imgPath, new FacebookManager.FacebookShareCallback() {
			@Override
			public void success() {

			}

			@Override
			public void fail() {

			}

			@Override
			public void cancel() {

			}

			@Override
			public void noSupport() {

			}
		});
	}

	public void PlatFormFbShare(String imgPath) {
		// On the UI thread, shares the invite URL with its description and image from resources.
		L.d("facebook分享" + imgPath);
		act.runOnUiThread(new Runnable() {
			public void run() {
                FacebookManager.getInstance().onCreate(CommonMainActivity2.this);
				FacebookManager.getInstance().ShareUrl(getString(R.string.facebook_invite_describe),
						getString(R.string.facebook_invite_img),
						getString(R.string.facebook_invite_url));
			}
		});
	}

	@Override
	public void PlatformRoleInfoND(String sendType, String playerid, String rolename, String rolelevel,
			String viplevel, String serverid, String servername, String laborunion) {
		// A fresh RoleInfo replaces the previous one on each call.
		roleinfo = new RoleInfo();
		roleinfo.setPlayerid(playerid);
		roleinfo.setRolename(rolename);
		roleinfo.setRolelevel(rolelevel);
		roleinfo.setSendtype(sendType);
		roleinfo.setViplevel(viplevel);
		roleinfo.setServerid(serverid);
		roleinfo.setServername(servername);
		roleinfo.setLaborunion(laborunion);

		// isNewCreateRoleInfo is set by PlatformCreateInfoND and cleared here, so only the first
		// role-info call after it takes this branch.
		if(isNewCreateRoleInfo) {
			isNewCreateRoleInfo = false;
			// The new role's fields are sent to AnalyticsTools and FacebookAnalyticsUtil in one
			// Bundle.
			Bundle params = new Bundle();
			params.putString("player_id", playerid);
			params.putString("send_type", sendType);
			params.putString("role_name", rolename);
			params.putString("role_level", rolelevel);
			params.putString("vip_level",viplevel);
			params.putString("server_id",serverid);
			params.putString("server_name", servername);
			params.putString("labor_union", laborunion);
			AnalyticsTools.get().CreateNewRole(params);
			FacebookAnalyticsUtil.CreateNewRole(params);
			try {
				new GetPayRecordTask().execute(Executors.newCachedThreadPool());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// This uses the field serverid1, not the serverid parameter.
		TP2SdkTools.get().login(serverid1, playerid);
		// Called after every role update, not only for new roles.
		AnalyticsTools.get().initMainActivity();
	}

	/**
	 * Called from onCreate when Google services are supported; it does not assign productMaps
	 * here.
	 */
	public void initProudctMap() {

	}


	@Override
	public void PlatFormRate() {
		super.PlatFormRate();
	}

	/**
	 * Called in onCreate before billing setup; it has no body here.
	 */
	private void setGooglePayParams() {

	}

	public void PlatFormFacebookConnect() {
        // Binds FacebookManager on the calling thread, then connects and registers the login
        // callback on the UI thread.
        FacebookManager.getInstance().onCreate(this);
        runOnUiThread(new Runnable() {
            public void run() {
                FacebookManager.getInstance().connect();
                FacebookManager.getInstance().setFacebookLoginCallback(new FacebookManager.FacebookLoginCallback() {
                    @Override
                    public void success(String fbToken, String SignString) {
                        T("Connection successful");
                        // On success, the token goes to the main program through Notify.SDK.fbid;
                        // cancel, fail and no-support only log.
                        Notify.SDK.fbid(fbToken);
                    }

                    @Override
                    public void cancel() {
                        L.d("PlatFormFacebookConnect cancel");

                    }

                    @Override
                    public void fail() {
                        L.d("PlatFormFacebookConnect fail");
                    }

                    @Override
                    public void noSupport() {
                        L.d(" noSupport");
                    }
                });
            }
        });

	}

    public void PlatFormGoogleGameOpenAchievements() {
		L.d("打开谷歌游戏圈成就");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// When Google services are unsupported, a toast tells the user; otherwise nothing
				// happens.
				if (!CommonAPP.isSupportGoogleServer) {
					ToastUtil.showToast(CommonMainActivity2.this, getString(R.string.not_supprot_google_server));
				}
			}
		});

	}


	public void PlatFormGoogleGameOpenLeaderboard(String name) {
		L.g("打开谷歌游戏圈排行榜" + name);
		// Unlike the achievements method, the toast is shown on the calling thread.
		if (!CommonAPP.isSupportGoogleServer) {
			ToastUtil.showToast(this, getString(R.string.not_supprot_google_server));
			L.d("google server not support");
		}
	}

	public void PlatFormGoogleGameUpdateLeaderboardScore(final String val) {
		L.g("更新谷歌排行榜分数" + val);

		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Expects JSON with "leaderboardID" and "score". For example
					// {"leaderboardID":"headshot","score":1.5} picks the leaderboard_kdr resource
					// as id and 1.5 as value; ids other than the two aliases are used as given.
					JSONObject params = new JSONObject(val);
					String id = params.getString("leaderboardID");
					if (id.equals("headshot")) {
						id = getString(R.string.leaderboard_kdr);
					}else if (id.equals("killdeath")){
						id = getString(R.string.leaderboard);
					}
					double value = params.getDouble("score");

					if (CommonAPP.isSupportGoogleServer) {

					}
				} catch (JSONException e) {
					L.d("更新谷歌排行榜分数 error" + e.toString());
					e.printStackTrace();
				}
			}
		});

	}

	public void PlatFormGoogleGameUnlockAchievements(String val) {
		L.d("解锁谷歌游戏圈成就" + val);
		// Maps each numeric code to its achievement resource string; for example "10011" becomes
		// the achievement__1_2 string. Codes not listed are kept as given, and a null val throws
		// at this first comparison.
		if (val.equals("10001"))
		{
			val = getString(R.string.achievement__1);
		}else if (val.equals("10002"))
		{
			val = getString(R.string.achievement__2);
		}else if (val.equals("10003"))
		{
			val = getString(R.string.achievement__3);
		}else if (val.equals("10004"))
		{
			val = getString(R.string.achievement__4);
		}else if (val.equals("10005"))
		{
			val = getString(R.string.achievement__5);
		}else if (val.equals("10011"))
		{
			val = getString(R.string.achievement__1_2);
		}else if (val.equals("10012"))
		{
			val = getString(R.string.achievement__2_2);
		}else if (val.equals("10021"))
		{
			val = getString(R.string.achievement__1_3);
		}else if (val.equals("10022"))
		{
			val = getString(R.string.achievement__2_3);
		}else if (val.equals("10023"))
		{
			val = getString(R.string.achievement__3_2);
		}else if (val.equals("10024"))
		{
			val = getString(R.string.achievement__4_2);
		}else if (val.equals("10025"))
		{
			val = getString(R.string.achievement__5_2);
		}else if (val.equals("10031"))
		{
			val = getString(R.string.achievement__1_4);
		}else if (val.equals("10032"))
		{
			val = getString(R.string.achievement__2_4);
		}else if (val.equals("10033"))
		{
			val = getString(R.string.achievement__3_3);
		}else if (val.equals("10034"))
		{
			val = getString(R.string.achievement__4_3);
		}else if (val.equals("10035"))
		{
			val = getString(R.string.achievement__5_3);
		}else if (val.equals("10041"))
		{
			val = getString(R.string.achievement__1_5);
		}else if (val.equals("10042"))
		{
			val = getString(R.string.achievement__2_5);
		}else if (val.equals("10043"))
		{
			val = getString(R.string.achievement__3_4);
		}else if (val.equals("10051"))
		{
			val = getString(R.string.achievement__1_6);
		}else if (val.equals("10052"))
		{
			val = getString(R.string.achievement__2_6);
		}else if (val.equals("10053"))
		{
			val = getString(R.string.achievement__3_5);
		}else if (val.equals("10061"))
		{
			val = getString(R.string.achievement___1);
		}else if (val.equals("10062"))
		{
			val = getString(R.string.achievement___2);
		}else if (val.equals("10063"))
		{
			val = getString(R.string.achievement___3);
		}

		// Only an empty val, or a resource that resolves to empty, reaches the not-found log.
		if (val == null  || val.equals("")){
			L.d("没有找到解锁代码");
		}else {
			L.d("解锁代码为" + val);

			if (CommonAPP.isSupportGoogleServer) {

			} else {
				L.d("google server not support");
			}

		}

	}

	public void PlatformOpenGCaptureOverlay() {

		L.d("PlatformOpenGCaptureOverlay");
		runOnUiThread(new Runnable() {
			public void run() {
				// When Google services are unsupported a toast is shown; otherwise nothing
				// happens.
				if (CommonAPP.isSupportGoogleServer) {

				} else {
					ToastUtil.showToast(CommonMainActivity2.this, getString(R.string.not_supprot_google_server));
				}
			}
		});
	}


	private void checkFirstOpen() {
		// The device UUID is read on the calling thread and sent to the backend on a new thread.
		final String mcode = UUIDUtils.getUUID();
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					String deviceExistString = CommonAPI.getDeviceExit(CommonMainActivity2.this, mcode);
					JSONObject jsonObject = new JSONObject(deviceExistString);
					String isExist = jsonObject.getString("exist");
					// "0" means the backend does not know the device, so the first-open events
					// fire; other values are only logged.
					if (isExist.equals("0")) {
						L.d("isFirstOpen");
						eventFirstOpen();
					} else if (isExist.equals("1")) {
						L.d("isNotFirstOpen");
					}
					L.d(deviceExistString);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}).start();
	}

	/**
	 * Sends the first-open event to both AnalyticsTools and FacebookAnalyticsUtil.
	 */
	public void eventFirstOpen(){
		AnalyticsTools.get().firstOpen();
		FacebookAnalyticsUtil.firstOpen();
	}
}
