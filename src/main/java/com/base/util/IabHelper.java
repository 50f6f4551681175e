package com.base.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Small client of the Play Store's in-app billing service (API version 3, "inapp" items only).
 * One asynchronous operation runs at a time; listeners are answered on the main thread.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    // Store response codes
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // Helper error codes
    private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_VERIFICATION_FAILED = -1003;
    private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    private static final int IABHELPER_USER_CANCELLED = -1005;
    private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    private static final int IABHELPER_MISSING_TOKEN = -1007;
    private static final int IABHELPER_NOT_SET_UP = -1008;

    // Bundle and extra keys of the billing service
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    private static final String OP_PURCHASE = "launchPurchaseFlow";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /** Thrown when an async operation is started while another one is running. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context mContext;
    private final String mSignatureBase64;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;

    private volatile IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    private boolean mSetupDone = false;

    // Name of the running async operation, null when none
    private String mAsyncOperation;

    // Pending purchase flow
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        Context app = ctx.getApplicationContext();
        mContext = (app != null) ? app : ctx;
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /** Binds the store's billing service and checks that in-app billing is supported. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        if (mSetupDone || mServiceConn != null) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        logDebug("Starting in-app billing setup.");
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            answerSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
            return;
        }
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                logDebug("Billing service connected.");
                IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    answerSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                try {
                    int response = service.isBillingSupported(API_VERSION,
                            mContext.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        answerSetup(listener, new IabResult(response,
                                "Error checking for billing v3 support."));
                        return;
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException while setting up in-app billing", e);
                    answerSetup(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                mService = service;
                mSetupDone = true;
                answerSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                mService = null;
            }
        };
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            answerSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /** Lists the owned in-app items on a background thread; answers on the main thread. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        IabResult notReady = checkSetup();
        if (notReady != null) {
            if (listener != null) listener.onQueryInventoryFinished(notReady, null);
            return;
        }
        flagStartAsync("refresh inventory");
        final IInAppBillingService service = mService;
        final String packageName = mContext.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inv = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(service, packageName, inv);
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException while refreshing inventory", e);
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException while refreshing inventory", e);
                    result = new IabResult(IABHELPER_BAD_RESPONSE,
                            "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult finalResult = result;
                final Inventory finalInv = result.isSuccess() ? inv : null;
                flagEndAsync();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onQueryInventoryFinished(finalResult, finalInv);
                    }
                });
            }
        }).start();
    }

    /** Consumes a purchase on a background thread; answers on the main thread. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        IabResult notReady = checkSetup();
        if (notReady != null) {
            if (listener != null) listener.onConsumeFinished(purchase, notReady);
            return;
        }
        flagStartAsync("consume");
        final IInAppBillingService service = mService;
        final String packageName = mContext.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                String token = (purchase != null) ? purchase.getToken() : null;
                String sku = (purchase != null) ? purchase.getSku() : null;
                if (TextUtils.isEmpty(token)) {
                    Log.e(TAG, "Can't consume " + sku + ". No token.");
                    result = new IabResult(IABHELPER_MISSING_TOKEN,
                            "PurchaseInfo is missing token for sku: " + sku);
                } else {
                    try {
                        logDebug("Consuming sku: " + sku + ", token: " + token);
                        int response = service.consumePurchase(API_VERSION, packageName, token);
                        if (response == BILLING_RESPONSE_RESULT_OK) {
                            result = new IabResult(response, "Successful consume of sku " + sku);
                        } else {
                            result = new IabResult(response, "Error consuming sku " + sku);
                        }
                    } catch (RemoteException e) {
                        Log.e(TAG, "RemoteException while consuming", e);
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION,
                                "Remote exception while consuming. PurchaseInfo: " + purchase);
                    }
                }
                final IabResult finalResult = result;
                flagEndAsync();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Starts the store's purchase screen for an in-app SKU. The result comes back through the
     * activity's onActivityResult, which must pass it to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        IabResult notReady = checkSetup();
        if (notReady != null) {
            if (listener != null) listener.onIabPurchaseFinished(notReady, null);
            return;
        }
        flagStartAsync(OP_PURCHASE);
        IabResult failure;
        try {
            logDebug("Constructing buy intent for " + sku);
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(),
                    sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            PendingIntent pendingIntent = (response == BILLING_RESPONSE_RESULT_OK)
                    ? (PendingIntent) buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT) : null;
            if (response != BILLING_RESPONSE_RESULT_OK) {
                Log.e(TAG, "Unable to buy item, error response: " + response);
                failure = new IabResult(response, "Unable to buy item");
            } else if (pendingIntent == null) {
                failure = new IabResult(IABHELPER_BAD_RESPONSE, "No buy intent for item " + sku);
            } else {
                logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
                synchronized (this) {
                    mRequestCode = requestCode;
                    mPurchaseListener = listener;
                }
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
                        new Intent(), 0, 0, 0);
                return;
            }
        } catch (SendIntentException e) {
            Log.e(TAG, "SendIntentException while launching purchase flow for sku " + sku, e);
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException while launching purchase flow for sku " + sku, e);
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow");
        }
        flagEndAsync();
        if (listener != null) listener.onIabPurchaseFinished(failure, null);
    }

    /**
     * Handles the result of the purchase screen. Returns false when the request code is not
     * the pending purchase's; otherwise answers the purchase listener and returns true.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        OnIabPurchaseFinishedListener listener;
        synchronized (this) {
            if (!OP_PURCHASE.equals(mAsyncOperation) || requestCode != mRequestCode) {
                return false;
            }
            listener = mPurchaseListener;
            mPurchaseListener = null;
        }
        flagEndAsync();

        IabResult result;
        Purchase purchase = null;
        if (data == null) {
            Log.e(TAG, "Null data in IAB activity result.");
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else {
            int response = getResponseCode(data.getExtras());
            if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
                String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
                String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
                logDebug("Purchase data: " + purchaseData + ", signature: " + signature);
                try {
                    Purchase p = new Purchase(purchaseData, signature);
                    if (!verifyPurchase(mSignatureBase64, p.getOriginalJson(), p.getSignature())) {
                        Log.e(TAG, "Purchase signature verification FAILED for sku " + p.getSku());
                        result = new IabResult(IABHELPER_VERIFICATION_FAILED,
                                "Signature verification failed for sku " + p.getSku());
                    } else {
                        purchase = p;
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Failed to parse purchase data.", e);
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            } else if (resultCode == Activity.RESULT_OK) {
                logDebug("Result code was OK but in-app billing response was not OK: " + response);
                result = new IabResult(response, "Problem purchasing item.");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                logDebug("Purchase canceled - Response: " + response);
                result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
            } else {
                Log.e(TAG, "Purchase failed. Result code: " + resultCode + ", response: " + response);
                result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                        "Unknown purchase response.");
            }
        }
        if (listener != null) listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    // Pages through the owned in-app items, adding the verified ones to inv.
    private IabResult queryPurchases(IInAppBillingService service, String packageName,
            Inventory inv) throws RemoteException, JSONException {
        String continueToken = null;
        do {
            logDebug("Calling getPurchases with continuation token: " + continueToken);
            Bundle owned = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP,
                    continueToken);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                logDebug("getPurchases() failed, response: " + response);
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> dataList = (owned != null)
                    ? owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST) : null;
            ArrayList<String> signatureList = (owned != null)
                    ? owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST) : null;
            if (dataList == null || signatureList == null) {
                Log.e(TAG, "Bundle returned from getPurchases() doesn't contain required fields.");
                return new IabResult(IABHELPER_BAD_RESPONSE,
                        "Error refreshing inventory (bad response).");
            }
            for (int i = 0; i < dataList.size(); i++) {
                String purchaseData = dataList.get(i);
                String signature = (i < signatureList.size()) ? signatureList.get(i) : null;
                if (verifyPurchase(mSignatureBase64, purchaseData, signature)) {
                    logDebug("Sku is owned: " + purchaseData);
                    inv.addPurchase(new Purchase(purchaseData, signature));
                } else {
                    Log.w(TAG, "Purchase signature verification FAILED. Not adding item: "
                            + purchaseData);
                }
            }
            continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    // The single readiness check: null when set up, else the failure to answer.
    private IabResult checkSetup() {
        if (mSetupDone && mService != null) {
            return null;
        }
        Log.e(TAG, "Illegal state: IAB helper is not set up.");
        return new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up.");
    }

    private void answerSetup(OnIabSetupFinishedListener listener, IabResult result) {
        logDebug("Setup finished: " + result);
        if (listener != null) listener.onIabSetupFinished(result);
    }

    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    private synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = null;
    }

    // RESPONSE_CODE of a store bundle; absent means OK.
    private static int getResponseCode(Bundle b) {
        Object o = (b != null) ? b.get(RESPONSE_CODE) : null;
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        Log.e(TAG, "Unexpected type for response code: " + o.getClass().getName());
        return IABHELPER_BAD_RESPONSE;
    }

    // True only when the signature of signedData verifies against the RSA public key.
    private static boolean verifyPurchase(String base64PublicKey, String signedData,
            String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData)
                || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase verification failed: missing key, data or signature.");
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                Log.e(TAG, "Signature verification failed.");
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Signature verification error.", e);
            return false;
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}
