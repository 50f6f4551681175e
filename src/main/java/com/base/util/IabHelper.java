/*
 * Binds the Play billing service, then queries owned items, consumes purchases and runs the
 * purchase screen through it. startSetup must succeed first: only then is service set, and until
 * it is, each operation answers its listener at once with the not-set-up result. begin and end
 * guard asyncOperation, the one shared mark of what is running, so an operation started before the
 * previous one ends throws IabAsyncInProgressException. Query and consume run their store call on
 * a new thread and post the answer to the main looper, while the purchase screen stays marked
 * until handleActivityResult takes its result.
 */
package com.base.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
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
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing through the Play Store's billing service (API 3, "inapp" items). One asynchronous
 * operation runs at a time; listeners hear back on the main thread. Every purchase is checked
 * against the public key, and one whose signature fails is refused.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    /**
     * Billing API version passed with every store call.
     */
    private static final int API = 3;
    private static final String INAPP = "inapp";
    /**
     * Names the purchase in asyncOperation; handleActivityResult compares against it to know that
     * a purchase screen's result is awaited.
     */
    private static final String PURCHASE = "launchPurchaseFlow";
    /**
     * The store answers 0 and up; these are the helper's own failures.
     */
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ERROR_REMOTE = -1001;
    private static final int ERROR_BAD_RESPONSE = -1002;
    private static final int ERROR_VERIFICATION = -1003;
    private static final int ERROR_CANCELLED = -1005;
    /**
     * One shared result for calls made before setup succeeded, or after dispose or disconnection.
     */
    private static final IabResult NOT_SET_UP = new IabResult(-1008, "IAB helper is not set up.");

    /**
     * The application context is kept rather than the one given; bindService and unbindService
     * both go through it, and unbinding must use the same context that bound.
     */
    private final Context context;
    private final String publicKey;
    /**
     * Worker threads post their listener calls through this handler.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean debug;
    /**
     * Set only when setup found in-app billing supported; null before that, after disconnection
     * and after dispose.
     */
    private IInAppBillingService service;
    /**
     * The connection dispose unbinds; set whenever bindService accepted the bind, even if setup
     * then reports unsupported.
     */
    private ServiceConnection bound;
    /**
     * Name of the running operation, or null when none; read and written only under the helper's
     * lock.
     */
    private String asyncOperation;
    /**
     * Request code and listener of the open purchase screen, kept for handleActivityResult.
     */
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    /**
     * Binds the store's billing service; setup succeeds when it binds and supports in-app billing.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The explicit package means only the Play Store's service can answer this bind intent.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Checked first, so a device without the service gets the unavailable result instead of a
        // bind attempt.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                IInAppBillingService store = IInAppBillingService.Stub.asInterface(binder);
                // Stays BILLING_UNAVAILABLE when the binder yields no interface, so setup fails.
                int response = BILLING_UNAVAILABLE;
                try {
                    if (store != null) {
                        response = store.isBillingSupported(API, context.getPackageName(), INAPP);
                    }
                } catch (RemoteException e) {
                    response = ERROR_REMOTE;
                }
                // Only a supported service is kept; otherwise later calls find service null and
                // return the not-set-up result.
                if (response == 0) {
                    service = store;
                }
                log("setup: " + response);
                listener.onIabSetupFinished(new IabResult(response,
                        response == 0 ? "Setup successful." : "In-app billing is not supported."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Later operations then answer not-set-up.
                service = null;
            }
        };
        // When nothing resolves or bindService returns false, the listener hears at once and bound
        // stays null, so dispose has nothing to unbind.
        if (services == null || services.isEmpty()
                || !context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        } else {
            bound = connection;
        }
    }

    /**
     * Unbinds the store's billing service; the helper is not used after this.
     */
    public void dispose() {
        // A second dispose finds bound null and does nothing.
        if (bound != null) {
            context.unbindService(bound);
            bound = null;
        }
        service = null;
    }

    /**
     * The owned items whose signatures pass.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // begin returns null without marking anything, so this early return needs no end().
        final IInAppBillingService store = begin("queryInventory");
        if (store == null) {
            listener.onQueryInventoryFinished(NOT_SET_UP, null);
            return;
        }
        // The store call blocks, so it runs off the calling thread.
        new Thread(() -> {
            Inventory inventory = new Inventory();
            IabResult result;
            try {
                result = queryPurchases(store, inventory);
            } catch (Exception e) {
                // Any failure, malformed purchase JSON included, becomes one bad-response result.
                result = new IabResult(ERROR_BAD_RESPONSE, "Error refreshing inventory: " + e);
            }
            // Cleared before posting, so the listener itself may start the next operation.
            end();
            final IabResult answer = result;
            // The inventory is handed over only on success; a failed query gives null.
            main.post(() -> listener.onQueryInventoryFinished(answer, answer.isSuccess() ? inventory : null));
        }).start();
    }

    private IabResult queryPurchases(IInAppBillingService store, Inventory inventory) throws RemoteException, JSONException {
        // Null asks for the first page. With two pages, the first answer carries a token and the
        // second none, so getPurchases runs twice and the loop ends.
        String continuation = null;
        do {
            Bundle owned = store.getPurchases(API, context.getPackageName(), INAPP, continuation);
            int response = owned.getInt("RESPONSE_CODE");
            // A non-zero code on any page ends the query with that code, and items already
            // gathered are not passed on because the result is a failure.
            if (response != 0) {
                return new IabResult(response, "Error refreshing inventory.");
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The data and signature lists are read in parallel: entry i of one belongs with entry
            // i of the other.
            for (int i = 0; i < data.size(); i++) {
                // An item whose signature fails is left out of the inventory; it does not fail the
                // query.
                if (verify(data.get(i), signatures.get(i))) {
                    inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
                } else {
                    Log.w(TAG, "Signature verification failed, not owned: " + data.get(i));
                }
            }
            continuation = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuation));
        return new IabResult(0, "Inventory refresh successful.");
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        final IInAppBillingService store = begin("consume");
        if (store == null) {
            listener.onConsumeFinished(purchase, NOT_SET_UP);
            return;
        }
        new Thread(() -> {
            IabResult result;
            try {
                // The store finds the purchase by the token read from its JSON.
                int response = store.consumePurchase(API, context.getPackageName(), purchase.getToken());
                // The store's code goes into the result unchanged, so any non-zero code reaches
                // the listener as a failure.
                result = new IabResult(response, (response == 0 ? "Successful consume of sku " : "Error consuming sku ")
                        + purchase.getSku());
            } catch (RemoteException e) {
                result = new IabResult(ERROR_REMOTE, "Remote exception while consuming sku " + purchase.getSku());
            }
            end();
            final IabResult answer = result;
            main.post(() -> listener.onConsumeFinished(purchase, answer));
        }).start();
    }

    /**
     * Opens the store's purchase screen; its result comes back through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        IInAppBillingService store = begin(PURCHASE);
        if (store == null) {
            listener.onIabPurchaseFinished(NOT_SET_UP, null);
            return;
        }
        IabResult failure;
        try {
            Bundle buy = store.getBuyIntent(API, context.getPackageName(), sku, INAPP, extraData);
            int response = buy.getInt("RESPONSE_CODE");
            PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
            // A zero code needs a PendingIntent with it; a zero code without one counts as a bad
            // response.
            if (response == 0 && pendingIntent != null) {
                // Stored before the screen starts, so handleActivityResult can match the answer.
                purchaseRequestCode = requestCode;
                purchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                // Returns with the purchase still marked: the operation lasts until
                // handleActivityResult clears it, and other operations throw until then.
                return;
            }
            // A non-zero store code is passed through unchanged; only the missing-intent case is
            // turned into ERROR_BAD_RESPONSE.
            failure = new IabResult(response == 0 ? ERROR_BAD_RESPONSE : response, "Unable to buy item " + sku);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            failure = new IabResult(ERROR_REMOTE, "Failed to start the purchase of " + sku + ": " + e);
        }
        // On failure the mark is cleared here, since no activity result will come.
        end();
        listener.onIabPurchaseFinished(failure, null);
    }

    /**
     * Takes the purchase screen's result: false when requestCode is not the purchase's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        OnIabPurchaseFinishedListener listener;
        // Checked and cleared under the lock that begin and end use, so a result that does not
        // match cannot clear another operation's mark.
        synchronized (this) {
            // A result for another request code, or one arriving when no purchase is open, is left
            // for the caller to handle.
            if (!PURCHASE.equals(asyncOperation) || requestCode != purchaseRequestCode) {
                return false;
            }
            listener = purchaseListener;
            asyncOperation = null;
        }
        IabResult result;
        Purchase purchase = null;
        // A missing data intent counts as a bad response; an intent without RESPONSE_CODE counts
        // as 0.
        int response = data == null ? ERROR_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", 0);
        // For example, RESULT_OK with code 0 parses and verifies the purchase, while RESULT_OK
        // with null data has response -1002, falls to the last branch and reports -1002.
        if (resultCode == Activity.RESULT_OK && response == 0) {
            try {
                // Purchase's constructor throws JSONException on missing or malformed data, which
                // becomes the bad-response result below.
                purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
                result = verify(purchase.getOriginalJson(), purchase.getSignature()) ? new IabResult(0, "Success")
                        : new IabResult(ERROR_VERIFICATION, "Signature verification failed for sku " + purchase.getSku());
            } catch (JSONException e) {
                result = new IabResult(ERROR_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(ERROR_CANCELLED, "User canceled.");
        } else {
            result = new IabResult(response, "Problem purchasing item.");
        }
        log("purchase: " + result);
        // The listener is called directly and gets the purchase only on success, so a failed
        // signature hands over null.
        listener.onIabPurchaseFinished(result, result.isSuccess() ? purchase : null);
        return true;
    }

    /**
     * Whether signature is the store's SHA1withRSA signature of data under the public key (base64
     * X.509); never without a key.
     */
    private boolean verify(String data, String signature) {
        // An empty key, data or signature fails at once, before any crypto call.
        if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(data) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            // The key string is decoded from base64 into X.509 bytes, and an RSA public key is
            // built from them.
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Signature check error: " + e);
            return false;
        }
    }

    /**
     * Marks the operation as running and gives the store; null, with nothing marked, before setup
     * has succeeded.
     */
    private synchronized IInAppBillingService begin(String operation) throws IabAsyncInProgressException {
        // Before setup, or after dispose or disconnection, this returns null so the caller reports
        // not-set-up.
        if (service == null) {
            return null;
        }
        // Only one operation may run at a time across all of the helper's operations.
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        return service;
    }

    /**
     * Each query or consume thread calls this once its store call has finished; the purchase flow
     * calls it only on failure.
     */
    private synchronized void end() {
        asyncOperation = null;
    }

    private void log(String msg) {
        // Only the setup and purchase results go through this debug-gated log.
        if (debug) {
            Log.d(TAG, msg);
        }
    }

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

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}
