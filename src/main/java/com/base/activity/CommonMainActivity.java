/*
 * Connects the game's platform calls to Google Play in-app billing, login results, Facebook
 * features and analytics reporting. onCreate builds the IabHelper only when
 * CommonAPP.isSupportGoogleServer is true. Setup then registers a purchase-update receiver and
 * queries inventory, and the inventory listener consumes any owned product listed in IDs. A pay
 * call moves to the UI thread, where toGooglePay starts a background temp-order request that fills
 * refrenceId and launches the purchase flow right away. The purchase listener reports success,
 * asks the server to deliver goods, records analytics and consumes the purchase. Role info that
 * follows a role-creation call starts GetPayRecordTask, which forwards new pay records to
 * analytics and uses a stored flag to skip records it has already seen.
 */
package com.base.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.base.analytic.AnalyticsTools;
import com.base.analytic.FacebookAnalyticsUtil;
import com.base.analytic.TP2SdkTools;
import com.base.app.CommonAPP;
import com.base.bean.RoleInfo;
import com.base.http.CommonAPI;
import com.base.util.IabBroadcastReceiver;
import com.base.util.IabHelper;
import com.base.util.IabResult;
import com.base.util.Inventory;
import com.base.util.Purchase;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonMainActivity extends BaseMainActivity implements IabBroadcastReceiver.IabBroadcastListener {
    /**
     * Billing helper created in initGooglePay. It stays null when isSupportGoogleServer is false
     * at onCreate, and every billing listener returns early while it is null.
     */
    IabHelper mHelper;
    /**
     * Registered only after billing setup succeeds. Its callback, receivedBroadcast, queries
     * inventory again.
     */
    IabBroadcastReceiver mBroadcastReceiver;
    /**
     * Raw response of the temp-order request. The background thread in toGooglePay writes it and
     * parses it.
     */
    String orderJson;
    /**
     * Read once, when the activity object is constructed, and handed to IabHelper in
     * initGooglePay.
     */
    String base64EncodedPublicKey = CommonAPP.getKey();
    String TAG = "googlepay";
    /**
     * Game product id of the latest toGooglePay call. http_buy sends it to the server.
     */
    String prodctid = "";
    /**
     * price and productName are overwritten by each PlatformPayND call before the purchase starts.
     */
    String price = "";
    String productName = "";
    /**
     * Request code passed to launchPurchaseFlow. In the forwarding branch of onActivityResult this
     * code goes to super only and never to onNDActivityResult.
     */
    static final int RC_REQUEST = 10001;
    /**
     * onActivityResult treats this code together with RESULT_OK as a finished login whose Intent
     * carries a "uid" extra.
     */
    public static final int REQUEST_LOGIN = 7777;
    /**
     * Product ids checked against the queried inventory; an owned purchase of any of them is
     * consumed. While the list is empty, the inventory listener consumes nothing.
     */
    public ArrayList<String> IDs = new ArrayList<String>();
    String orderId = "";
    /**
     * Server order id taken from the temp-order response and sent with deliverGoods. It keeps its
     * previous value, initially "", if that request fails or has not returned yet.
     */
    String refrenceId = "";
    int testkey = 0;
    public AlertDialog alertDialog;
    /**
     * Set by PlatformCreateInfoND and cleared by the next PlatformRoleInfoND, which alone reports
     * role creation and starts a pay-record fetch.
     */
    boolean isNewCreateRoleInfo = false;

    /**
     * Preferences whose "type" entry is switched to "guest" by the sign-out branches of
     * onActivityResult.
     */
    public SharedPreferences loginType;

    public static String mAdvertisingId = "";

    /**
     * Login uid from the login screen result. toGooglePay sends it as the user id of the temp
     * order.
     */
    public String SDKUID = "";

    /**
     * Most recent role info. GetPayRecordTask reads its playerid, which is safe because
     * PlatformRoleInfoND assigns it before starting the task.
     */
    public RoleInfo roleinfo;


    /**
     * Maps a game product id to the store SKU that toGooglePay passes to the purchase flow.
     */
    public HashMap<String, String> productMaps;

    /**
     * When true, toGooglePay calls toABEPay instead of the billing flow; the temp-order request
     * runs in both cases.
     */
    public boolean isABEpay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TP2SdkTools.get().init();
        setGooglePayParams();
        // Billing setup and the product map are skipped entirely without Google services, which
        // leaves mHelper null for the rest of the activity's life.
        if (CommonAPP.isSupportGoogleServer) {
            initGooglePay();
            initProudctMap();
        }
        // onActivityResult writes to these preferences, so they must exist before any sign-out
        // result arrives.
        loginType = getSharedPreferences("loginType", Context.MODE_PRIVATE);


    }

    /**
     * Only raises the flag. The reporting itself waits for the next PlatformRoleInfoND call, which
     * brings the role details.
     */
    @Override
    public void PlatformCreateInfoND(String info) {
        isNewCreateRoleInfo = true;
    }


    /**
     * Stores price and name for later analytics, then switches to the UI thread because launching
     * the purchase flow starts store UI.
     */
    @Override
    public void PlatformPayND(final String productId, String productName, String productDesc, final String price, String extra1, String extra2, String extra3, String extra4, String extra5, String extra6) {
        this.price = price;
        price1 = price;
        this.productName = productName;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Without Google services the purchase never starts and the player only sees a
                // toast.
                if (CommonAPP.isSupportGoogleServer) {
                    toGooglePay(productId, price);
                } else {
                    ToastUtil.showToast(CommonMainActivity.this, getString(R.string.not_supprot_google_server));
                }
            }
        });


    }

    /**
     * Asks the player to confirm exit through CustomTipsDialog. The commit button calls
     * ActivityUtil.clear, and touching outside the dialog cancels it.
     */
    @Override
    public void PlatformExitGameND() {

        CustomTipsDialog.newInstance(CommonMainActivity.this).findViewById(R.id.bt_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.clear();
            }
        });

        CustomTipsDialog.newInstance(CommonMainActivity.this).setCanceledOnTouchOutside(true);

        CustomTipsDialog.newInstance(CommonMainActivity.this).show("Exit the game ?");
    }

    /**
     * An exit request from the platform shows the same confirmation as PlatformExitGameND.
     */
    @Override
    public void PlatformExitCallbackND() {
        PlatformExitGameND();
    }


    /**
     * Nine-argument overload. Unlike the ten-argument version, it skips the isSupportGoogleServer
     * check and always calls toGooglePay.
     */
    public void PlatformPayND(final String productId, String productName, String productDesc, final String price, String extra1, String extra2, String extra3, String extra4, String extra5) {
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
    public void PlatformOpenZhiboND(String json) {

        // The base URL comes from API_HEAD with every "account" replaced by "cmbox/zhibo"; for
        // example, ".../account/" becomes ".../cmbox/zhibo/".
        ZhiboSDK.init("cmswat_zhibo_0606", getString(R.string.API_HEAD).replace("account", "cmbox/zhibo"));
        ZhiboSDK.start(getApplicationContext(), this.playerid1, this.rolename1, this.rolelevel1, this.serverid1,
                1000L);

    }


    public void Logss(String ss) {
        Log.d("unity", ss);
    }

    /**
     * Called by IabBroadcastReceiver when purchases change. It queries inventory again so the
     * inventory listener can consume owned products. If another async billing operation is
     * running, the query is skipped and only logged.
     */
    @Override
    public void receivedBroadcast() {
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onNDActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {//登录成功页面回调,取得uid
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            if (data != null) {
                String uid = data.getStringExtra("uid");
                String abe = data.getStringExtra("abe");
                if (!TextUtils.isEmpty(uid)) {
                    SDKUID = uid;
                    ToastUtil.destorycacel();
                    // The "abe" extra only picks the five-argument loginSuccess with a trailing 1;
                    // its value is not read.
                    if (abe != null) {
                        Notify.Login.loginSuccess(uid, getChannelid(), "",
                                getGameId(), 1);
                    } else {
                        Notify.Login.loginSuccess(uid, getChannelid(), "",
                                getGameId());
                    }

                    // Login analytics run only with a channel id, and any exception they throw is
                    // swallowed so that the login itself still completes.
                    if (getChannelid() != null) {
                        try {
                            FacebookAnalyticsUtil.login(getChannelid());
                            eventLogin(getChannelid());
                        } catch (Exception e) {

                        }
                    }

                    L.d("登录成功" + uid);
                }

            }
        } else if (requestCode == 9003 && resultCode == 10001) {
            L.d("ach signout");
            loginType.edit().putString("type", "guest").apply();
        } else if (requestCode == 9004 && resultCode == 10001) {
            L.d("leadboard signout");
            loginType.edit().putString("type", "guest").apply();

        } else {

            Log.d(TAG, "request:" + requestCode + "   data " + data);

            // Without a billing helper, the billing request code goes to super alone and every
            // other code first reaches onNDActivityResult and then super. With one, the helper's
            // answer below decides, so each result is handed on once.
            if (mHelper == null && requestCode == RC_REQUEST) {
                super.onActivityResult(requestCode, resultCode, data);
            } else if (mHelper == null) {
                onNDActivityResult(requestCode, resultCode, data);
                super.onActivityResult(requestCode, resultCode, data);
            }

            // When billing was never set up, mHelper is null. The resulting NullPointerException
            // is caught here and logged, so the activity keeps running.
            try {
                // Pass on the activity result to the billing helper for handling
                if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {

                    Log.d(TAG, "request:" + requestCode + "   data " + data);

                    if (requestCode == RC_REQUEST) {
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                    } else {
                        onNDActivityResult(requestCode, resultCode, data);
                        super.onActivityResult(requestCode, resultCode, data);
                    }


                } else {
                    L.d("onActivityResult handled by IABUtil.");

                }

            } catch (Exception e) {
                e.printStackTrace();
                L.d("mHelper.handleActivityResult(re error");

            }
        }


    }


    /**
     * Releases the purchase receiver and the store's billing service with the activity.
     */
    @Override
    public void onNDDestroy() {
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    @Override
    public void onNDRestart() {


    }

    /**
     * TP2SdkTools is resumed and paused together with the activity's onND lifecycle callbacks.
     */
    @Override
    public void onNDResume() {
        TP2SdkTools.get().resume();
    }

    @Override
    public void onNDPause() {
        TP2SdkTools.get().pause();
    }

    @Override
    public void onNDStop() {

    }


    private void setGooglePayParams() {
    }


    public void initProudctMap() {
    }


    /**
     * Setup is asynchronous. Until onIabSetupFinished reports success, no receiver is registered
     * and no inventory query runs.
     */
    private void initGooglePay() {


        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d("base64EncodedPublicKey1", base64EncodedPublicKey);

        mHelper = new IabHelper(this, base64EncodedPublicKey);
        // enable debug logging
        mHelper.enableDebugLogging(true);
        Log.d(TAG, "Starting setup.");

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {

                Log.d(TAG, "Setup finished.");

                // A failed setup is only logged, with no retry, and the receiver is never
                // registered.
                if (!result.isSuccess()) {
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Register for broadcasts about updated purchases once the helper is set up.
                mBroadcastReceiver = new IabBroadcastReceiver(CommonMainActivity.this);
                // The Play Store broadcasts this action when purchases change; the receiver then
                // calls receivedBroadcast.
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(mBroadcastReceiver, broadcastFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                try {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    complain("Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }

    /**
     * Used when consuming purchases left in inventory. It only logs the outcome; goods are
     * delivered through http_verify on the purchase path, not here.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

                    // if we were disposed of in the meantime, quit.
                    if (mHelper == null) return;

                    if (result.isSuccess()) {
                        Log.d(TAG, "Consumption successful. Provisioning.");
                    } else {
                        Log.d(TAG, "Error while consuming: " + result);
                    }
                    Log.d(TAG, "End consumption flow.");
                }
            };

    /**
     * Writes to the error log only. The player is never shown a message.
     */
    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
    }


    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;
            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");


            // Each owned purchase of a listed id is consumed so that it can be bought again. If a
            // consume is refused because another async operation is running, the exception is
            // logged and the loop goes on to the next id.
            for (int i = 0; i < IDs.size(); i++) {
                // Consume any owned purchase of a known product
                Log.d(TAG, "for Query inventory " + IDs.get(i));
                Purchase gasPurchase = inventory.getPurchase(IDs.get(i));
                if (gasPurchase != null) {
                    Log.d(TAG, "We have" + IDs.get(i) + "Consuming it.");
                    try {
                        mHelper.consumeAsync(gasPurchase, mConsumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    };

    public void toGooglePay(String prodctid, String price1) {
        // The temp-order request runs on its own thread while the purchase flow below starts at
        // once. refrenceId therefore holds whatever that request has stored by the time
        // http_verify reads it.
        new Thread(new Runnable() {
            private int result;

            @Override
            public void run() {
                try {
                    try {
                        try {
                            orderJson = CommonAPI.getTempOrder(act, act.getPackageName(), SystemUtil.getChannelid(act), SDKUID,
                                    playerid1, serverid1, "", ext, regist);
                            L.d(orderJson + "   " + ext);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A null or malformed response makes JSONObject throw. The exception is
                        // caught, and refrenceId keeps its earlier value.
                        JSONObject json = new JSONObject(orderJson);
                        result = json.getInt("result");
                        refrenceId = json.getString("orderid");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).start();

        this.prodctid = prodctid;
        // A product id that is missing from productMaps yields a null SKU, which is still handed
        // to launchPurchaseFlow.
        String sku = productMaps.get(prodctid);
        if (isABEpay) {
            toABEPay(prodctid, price1);
        } else {
            try {
                // The fixed string "DIAMONDS" goes to IabHelper as the purchase's extra payload.
                // Any exception, including an operation already in progress, is only logged
                // through complain.
                mHelper.launchPurchaseFlow(this, sku, RC_REQUEST, mPurchaseFinishedListener, "DIAMONDS");
            } catch (Exception e) {
                complain("Error launching purchase flow. Another async operation in progress.");
            }
        }

    }


    /**
     * After a successful purchase the steps run in this order: a toast via T, the server delivery
     * request carrying the purchase token, the Facebook order event, paySuccess analytics, and
     * finally consumption so the same SKU can be bought again.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        public void onIabPurchaseFinished(IabResult result,
                                          Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                complain("Error sssss: " + result);
                return;
            }

            // Only the order id, SKU and token come from the purchase. The price reported below
            // comes from the activity's price1 field.
            String order_id = purchase.getOrderId();
            String productSku = purchase.getSku();
            long paytime = purchase.getPurchaseTime();


            Log.d(TAG, "successssss");
            T(getString(R.string.toast_pay_success));

            // playerid1 is sent as the uid argument of the delivery request.
            http_verify(order_id, playerid1, getPackageName(), productSku, purchase.getToken());


            // The currency is always "USD", and the server id comes from serverid1 rather than
            // from the purchase.
            FacebookEvents.PAY.order(act, price1, order_id, serverid1, "", "USD", FacebookEvents.PAY.CHANNEL_GOOGLE);
            paySuccess(price1, order_id, serverid1, paytime, "USD", "pay_channel_google");
            Log.d(TAG, "Purchase successful.");


            // Consumption starts right after the delivery request is handed to its thread, without
            // waiting for the server to answer. Its result is only logged.
            try {
                mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                    @Override
                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                        Log.d(TAG, result.toString());
                    }
                });
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }


        }
    };


    /**
     * Sends the same purchase fields twice: as a Bundle to AnalyticsTools and
     * FacebookAnalyticsUtil, and as a map to the eventPaySuccess hook.
     */
    public void paySuccess(String price, String order_id, String serviceid, long time, String currency, String channelId) {

        Bundle bundle = new Bundle();
        bundle.putString("player_id", playerid1);
        bundle.putString("server_id", serviceid);
        bundle.putString("time_stamp", time + "");
        bundle.putString("channel_id", channelId);
        bundle.putString("price", price);
        // The Bundle always carries "USD". The map below carries the value of symbol instead.
        bundle.putString("currency", "USD");
        bundle.putString("order_id", order_id);


        HashMap<String, String> map = new HashMap<String, String>();

        map.put("player_id", playerid1);
        map.put("server_id", serviceid);
        map.put("time_stamp", time + "");
        map.put("channel_id", channelId);
        map.put("price", price);
        map.put("currency", symbol);
        map.put("order_id", order_id);

        AnalyticsTools.get().paySuccess(bundle);
        FacebookAnalyticsUtil.paySuccess(price, bundle, symbol);
        eventPaySuccess(map);
    }

    /**
     * eventLogin, eventPaySuccess, eventPay and toABEPay are hooks that do nothing in this class,
     * so reaching them has no effect unless they are overridden.
     */
    public void eventLogin(String channelId) {

    }

    public void eventPaySuccess(HashMap<String, String> params) {
    }

    public void eventPay(HashMap<String, String> params) {
    }

    public void toABEPay(String prodctid, String price) {


    }

    /**
     * Reports a pay result to the server on a background thread, using the stored prodctid and
     * price1. Failures are only logged.
     */
    public void http_buy(final int signResult, final String orderIds, final String msg) {


        new Thread(new Runnable() {

            @Override

            public void run() {

                try {

                    CommonAPI.Pay(act, playerid1, rolename1, serverid1, prodctid, price1, orderIds, msg, signResult);
                } catch (Exception e) {

                    e.printStackTrace();

                }
            }
        }).start();
    }


    /**
     * Runs deliverGoods off the UI thread because it makes a network call.
     */
    public void http_verify(final String orderId, final String uid, final String packageName, final String productId, final String purchaseToken) {
        new Thread(new Runnable() {

            @Override

            public void run() {

                try {

                    // The purchase token and refrenceId let the server match this store order to
                    // the temp order created in toGooglePay.
                    CommonAPI.deliverGoods(act, orderId, uid, packageName, productId, purchaseToken, playerid1, serverid1, "", refrenceId);
                } catch (Exception e) {

                    e.printStackTrace();

                }
            }
        }).start();
    }

    /**
     * facebook邀请
     */
    public void PlatFormFbInvite() {


        L.d("PlatFormFbInvite");
        // FacebookManager is given this activity on every call, before the invite runs on the UI
        // thread.
        act.runOnUiThread(new Runnable() {


            @Override

            public void run() {
                FacebookManager.getInstance().onCreate(CommonMainActivity.this);
                FacebookManager.getInstance().invite(getString(R.string.facebook_invite_url), getString(R.string.facebook_invite_describe));

            }

        });

    }

    /**
     * 打开facebook 首页
     */
    public void PlatFormOpenFacebookFansPage() {

        L.d("PlatFormOpenFacebookFansPage");
        // Opens the Facebook home URL with an ACTION_VIEW intent on the UI thread.
        act.runOnUiThread(new Runnable() {

            @Override

            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebook_home_url)));
                    startActivity(intent);
                } catch (Exception e) {
                    // If the first start throws, the same intent is tried once more, and a
                    // failure of this second attempt is only logged.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebook_home_url))));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

        });
    }

    /**
     * 打开facebook 分享
     */
    public void PlatFormFbShare(String imgPath) {
        L.d("facebook分享" + imgPath);
        act.runOnUiThread(new Runnable() {

            @Override

            public void run() {
                // The share uses the same describe text and URL resources as the invite, plus an
                // image resource.
                FacebookManager.getInstance().onCreate(CommonMainActivity.this);
                FacebookManager.getInstance().ShareUrl(getString(R.string.facebook_invite_describe), getString(R.string.facebook_invite_img),
                        getString(R.string.facebook_invite_url));

            }

        });
    }


    /**
     * 初始化角色信息
     */
    @Override
    public void PlatformRoleInfoND(String sendtype, String playerid,
                                   String rolename, String rolelevel, String viplevel, String serverid,
                                   String svrname, String laborunion) {


        // Each call replaces roleinfo completely, so GetPayRecordTask always reads the latest
        // player id.
        roleinfo = new RoleInfo();
        roleinfo.setPlayerid(playerid);
        roleinfo.setRolename(rolename);
        roleinfo.setRolelevel(rolelevel);
        roleinfo.setSendtype(sendtype);
        roleinfo.setViplevel(viplevel);
        roleinfo.setServerid(serverid);
        roleinfo.setServername(svrname);
        roleinfo.setLaborunion(laborunion);

        // Role creation is reported, and past payments are fetched, only after
        // PlatformCreateInfoND has raised the flag.
        if (isNewCreateRoleInfo) {
            isNewCreateRoleInfo = false;
            Bundle bundle = new Bundle();
            bundle.putString("player_id", playerid);
            bundle.putString("send_type", sendtype);
            bundle.putString("role_name", rolename);
            bundle.putString("role_level", rolelevel);
            bundle.putString("vip_level", viplevel);
            bundle.putString("server_id", serverid);
            bundle.putString("server_name", svrname);
            bundle.putString("labor_union", laborunion);
            AnalyticsTools.get().CreateNewRole(bundle);
            FacebookAnalyticsUtil.CreateNewRole(bundle);

            try {
                // execute() runs the task on AsyncTask's default executor; the new pool is only
                // passed in as its parameter.
                new GetPayRecordTask().execute(Executors.newCachedThreadPool());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // The login uses the activity's serverid1 field together with the new playerid, not the
        // serverid argument.
        TP2SdkTools.get().login(serverid1, playerid);

        AnalyticsTools.get().initMainActivity();
    }


    /**
     * FacebookManager receives the activity on the calling thread, while connect runs on the UI
     * thread.
     */
    public void PlatFormFacebookConnect() {
        FacebookManager.getInstance().onCreate(CommonMainActivity.this);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // On success the player sees a toast and the Facebook id is forwarded through
                // Notify.SDK.fbid. Cancel, fail and noSupport are only logged.
                FacebookManager.getInstance().connect();
                FacebookManager.getInstance().setFacebookLoginCallback(new FacebookManager.FacebookLoginCallback() {
                    @Override
                    public void success(String facebookid, String logtoken) {
                        T("Connection successful");
                        Notify.SDK.fbid(facebookid);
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



    /**
     * A like request opens the same Facebook home page as PlatFormOpenFacebookFansPage.
     */
    public void PlatFormFbLike() {

        L.d("PlatFormFbLike");
        PlatFormOpenFacebookFansPage();
    }


    public void PlatFormGoogleGameOpenAchievements() {
        L.d("打开谷歌游戏圈成就");
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Without Google services the player sees a toast explaining why nothing opens.
                if (CommonAPP.isSupportGoogleServer) {
                } else {
                    ToastUtil.showToast(CommonMainActivity.this, getString(R.string.not_supprot_google_server));
                }
            }
        });

    }

    public void PlatFormGoogleGameOpenLeaderboard(String name) {
        L.g("打开谷歌游戏圈排行榜" + name);
        if (CommonAPP.isSupportGoogleServer) {
        } else {
            ToastUtil.showToast(this, getString(R.string.not_supprot_google_server));
            L.d("google server not support");
        }
    }


    /**
     * Expects JSON such as {"leaderboardID":"killdeath","score":12.5}. That example selects
     * R.string.leaderboard with score 12.5. A missing key throws a JSONException, which is logged.
     */
    public void PlatFormGoogleGameUpdateLeaderboardScore(final String val) {

        L.g("更新谷歌排行榜分数" + val);
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(val);
                    String id = json.getString("leaderboardID");
                    String leaderboardID = "";

                    // Only "headshot" and "killdeath" are mapped; any other id leaves
                    // leaderboardID empty.
                    if (id.equals("headshot")) {
                        leaderboardID = getString(R.string.leaderboard_kdr);
                    } else if (id.equals("killdeath")) {
                        leaderboardID = getString(R.string.leaderboard);
                    }

                    double score = json.getDouble("score");


                    if (CommonAPP.isSupportGoogleServer) {
                    } else {

                    }
                } catch (JSONException e) {
                    L.d("更新谷歌排行榜分数 error" + e.toString());
                    e.printStackTrace();
                }


            }
        });


    }

    /**
     * Maps the game's numeric achievement codes to resource ids. For example, "10012" becomes
     * R.string.achievement__2_2.
     */
    public void PlatFormGoogleGameUnlockAchievements(String id) {

        L.d("解锁谷歌游戏圈成就" + id);
        // Unknown ids are kept as they are
        String activitId = id;
        if (id.equals("10001")) {
            activitId = getString(R.string.achievement__1);
        } else if (id.equals("10002")) {
            activitId = getString(R.string.achievement__2);

        } else if (id.equals("10003")) {
            activitId = getString(R.string.achievement__3);

        } else if (id.equals("10004")) {
            activitId = getString(R.string.achievement__4);

        } else if (id.equals("10005")) {
            activitId = getString(R.string.achievement__5);

        } else if (id.equals("10011")) {
            activitId = getString(R.string.achievement__1_2);
        } else if (id.equals("10012")) {
            activitId = getString(R.string.achievement__2_2);
        } else if (id.equals("10021")) {
            activitId = getString(R.string.achievement__1_3);
        } else if (id.equals("10022")) {
            activitId = getString(R.string.achievement__2_3);
        } else if (id.equals("10023")) {
            activitId = getString(R.string.achievement__3_2);
        } else if (id.equals("10024")) {
            activitId = getString(R.string.achievement__4_2);
        } else if (id.equals("10025")) {
            activitId = getString(R.string.achievement__5_2);
        } else if (id.equals("10031")) {
            activitId = getString(R.string.achievement__1_4);
        } else if (id.equals("10032")) {
            activitId = getString(R.string.achievement__2_4);
        } else if (id.equals("10033")) {
            activitId = getString(R.string.achievement__3_3);
        } else if (id.equals("10034")) {
            activitId = getString(R.string.achievement__4_3);
        } else if (id.equals("10035")) {
            activitId = getString(R.string.achievement__5_3);
        } else if (id.equals("10041")) {
            activitId = getString(R.string.achievement__1_5);
        } else if (id.equals("10042")) {
            activitId = getString(R.string.achievement__2_5);
        } else if (id.equals("10043")) {
            activitId = getString(R.string.achievement__3_4);
        } else if (id.equals("10051")) {
            activitId = getString(R.string.achievement__1_6);
        } else if (id.equals("10052")) {
            activitId = getString(R.string.achievement__2_6);
        } else if (id.equals("10053")) {
            activitId = getString(R.string.achievement__3_5);
        } else if (id.equals("10061")) {
            activitId = getString(R.string.achievement___1);
        } else if (id.equals("10062")) {
            activitId = getString(R.string.achievement___2);
        } else if (id.equals("10063")) {
            activitId = getString(R.string.achievement___3);
        } else if (id.equals("10071")) {
        }
        // Only a non-empty id goes on; an empty id is logged as having no unlock code.
        if (activitId != null && !activitId.equals("")) {

            L.d("解锁代码为" + activitId);
            if (CommonAPP.isSupportGoogleServer) {
            } else {
                L.d("google server not support");
            }
        } else {
            L.d("没有找到解锁代码");
        }
    }

    public void PlatformOpenGCaptureOverlay() {
        L.d("PlatformOpenGCaptureOverlay");
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (CommonAPP.isSupportGoogleServer) {
                } else {
                    ToastUtil.showToast(CommonMainActivity.this, getString(R.string.not_supprot_google_server));

                }
            }
        });
    }


    @Override
    public void PlatFormRate() {

        super.PlatFormRate();
    }

    @Override
    public void PlatformLoginND() {


    }

    @Override
    public void PlatformLogoutND() {


    }


    @Override
    public void PlatformOpenURLND(String url) {

    }

    @Override
    public void PlatformOpenQQND(String qqnum) {

    }


    @Override
    public void PlatformLevelUpND(String level) {
    }


    @Override
    public void PlatformShareND(String mind) {

        FacebookManager.getInstance().onCreate(CommonMainActivity.this);

        FacebookManager.getInstance().share(mind, new FacebookManager.FacebookShareCallback() {


            @Override
            public void success() {

            }

            @Override
            public void cancel() {

            }

            @Override
            public void fail() {

            }

            @Override
            public void noSupport() {

            }
        });
    }

    @Override
    public void PlatformRegistNotifyND(String value) {

    }

    @Override
    public void PlatformUnRegistNotifyND(String value) {

    }

    @Override
    public String PlatformSdkIdND() {
        return null;
    }

    @Override
    public void PlatformInitND() {


        // Only tells the game side, through Notify.Login.sdkInit, that initialisation is done.
        Notify.Login.sdkInit();
    }

    /**
     * 第一次检测
     */

    private void checkFirstOpen() {
        // The device id comes from UUIDUtils. The server is asked on a background thread whether
        // it already knows the device: "0" means a first open and fires eventFirstOpen, "1" is
        // only logged, and any other value does nothing.
        String mcode = UUIDUtils.getUUID();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    String deviceExit = CommonAPI.getDeviceExit(CommonMainActivity.this, mcode);
                    JSONObject jsonObject = new JSONObject(deviceExit);
                    String result = jsonObject.getString("exist");
                    // checkFirstOpen is called from GetPayRecordTask.doInBackground, so this check
                    // starts its own thread on top of the task's worker.
                    if (result.equals("0")) {
                        L.d("isFirstOpen");
                        eventFirstOpen();
                    } else if (result.equals("1")) {
                        L.d("isNotFirstOpen");
                    }
                    L.d(deviceExit);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void eventFirstOpen() {

        AnalyticsTools.get().firstOpen();
        FacebookAnalyticsUtil.firstOpen();
    }


    /**
     * Fetches pay records newer than a stored flag and reports each one to analytics. For example,
     * with stored flag "0" the server may return flag "17" and two records: "17" is saved and both
     * records are reported. The next run sends "17"; if the server answers with "17" again, the
     * task returns without reporting anything.
     */
    public class GetPayRecordTask extends AsyncTask<Object, Object, String> {
        public String flag;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read on the UI thread before the request, defaulting to "0" on a first run.
            flag = SharedPreUtil.getStringValue(act, "pay_record_flag", "0");
        }

        @Override
        protected String doInBackground(Object... params) {
            try {
                checkFirstOpen();
                // Uses serverid1 from the activity and the player id from roleinfo. Any failure
                // returns null, which onPostExecute ignores.
                return CommonAPI.get_record(act, getGameId(), serverid1, roleinfo.playerid, flag);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!TextUtils.isEmpty(s)) {
                Gson gson = new Gson();
                GetPayRecord payRecord = gson.fromJson(s, GetPayRecord.class);
                // Any result other than 0, or a response that Gson cannot map, is ignored.
                if (payRecord != null && payRecord.result == 0) {//result为0 时候成功获取数据
                    //更新flag
                    if (!"0".equals(payRecord.flag)) {
                        // A returned flag of "0" never overwrites the stored one.
                        SharedPreUtil.putStringValue(act, "pay_record_flag", payRecord.flag);
                    }
                    // An empty or null returned flag skips reporting entirely.
                    if (!TextUtils.isEmpty(payRecord.flag)) {
                        if (payRecord.flag.equals(flag)) {//result 并返回flag没有变化 不做处理
                            return;
                        }
                        try {
                            if (payRecord.data != null) {
                                // Each record is sent as a Bundle to AnalyticsTools and
                                // FacebookAnalyticsUtil and as a map with the same keys to
                                // eventPay. A failure in one record is caught, so the remaining
                                // records are still reported.
                                for (PayRecord pay : payRecord.data) {
                                    if (pay != null) {
                                        try {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("currency", pay.currency);
                                            bundle.putString("price", pay.price);
                                            bundle.putString("service_id", pay.svrid);
                                            bundle.putString("pay_channel", pay.paytype);
                                            bundle.putString("role_uid", pay.uid);
                                            bundle.putString("game_id", pay.gid);
                                            bundle.putString("channel_id", pay.sid);
                                            bundle.putString("time_stamp", pay.paytime);
                                            AnalyticsTools.get().pay(bundle);
                                            FacebookAnalyticsUtil.pay(bundle);

                                            HashMap<String, String> map = new HashMap<>();
                                            map.put("currency", pay.currency);
                                            map.put("price", pay.price);
                                            map.put("service_id", pay.svrid);
                                            map.put("pay_channel", pay.paytype);
                                            map.put("role_uid", pay.uid);
                                            map.put("game_id", pay.gid);
                                            map.put("channel_id", pay.sid);
                                            map.put("time_stamp", pay.paytime);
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
            }
        }
    }
}
