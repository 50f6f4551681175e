/*
 * Drives the in-app purchase flow of MainActivity and CommonMainActivity2 under Robolectric. A
 * billing service is bound through shadows and the server comes from AppTestBase. Each test makes
 * a fresh RSA key pair: sign() signs purchase JSON with the private half, and the public half is
 * set as base64EncodedPublicKey between buildActivity and setup, so the activity checks signatures
 * against this test's key. bindStore must run before the activity starts, because the tests then
 * wait for the owned purchase tok1 to be consumed at startup before paying. The bound service
 * records consumed tokens in consumed, which the assertions read.
 */
package com.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.base.app.CommonAPP;
import com.base.nd.AppTestBase;
import com.base.nd.R;
import com.base.nd.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PurchaseTest extends AppTestBase {
    /**
     * Purchase data a buy returns, with product tkb_ph_003 and token tok7; tests change one field
     * after signing to make the signature fail.
     */
    private static final String PAY = "{\"orderId\":\"GPA.7\",\"productId\":\"tkb_ph_003\",\"purchaseTime\":5,"
            + "\"purchaseToken\":\"tok7\"}";
    /**
     * The one purchase getPurchases reports as already owned; its token tok1 is consumed once the
     * activity has started.
     */
    private static final String OWNED = "{\"orderId\":\"GPA.1\",\"productId\":\"tkb_ph_001\",\"purchaseToken\":\"tok1\"}";
    /**
     * Made anew in googleServices, so within one test every signature and the activity's public
     * key come from the same pair.
     */
    private KeyPair keys;
    /**
     * Tokens in the order consumePurchase received them, starting empty for each test instance.
     */
    private final List<String> consumed = new ArrayList<>();

    @Before
    public void googleServices() throws Exception {
        // Static flag the pay path reads; it is set on before each test because
        // withoutAStoreATempOrderIsMadeAndNothingIsBought turns it off.
        CommonAPP.isSupportGoogleServer = true;
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    }

    /**
     * SHA1withRSA over the UTF-8 bytes, Base64 without line breaks, which is the form
     * aSignedPurchaseIsDeliveredReportedAndConsumed shows the activity accepting.
     */
    private String sign(String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    /**
     * A store of the test's own that owns OWNED, sells anything, and signs with the test's key.
     */
    private void bindStore() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.billing.Service");
        // Registering the component and a filter for the bind action lets a package-manager lookup
        // of services for that action find it; the bind itself is answered by the Stub passed
        // below.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForService(store, new IntentFilter(bind.getAction()));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, store,
                new IInAppBillingService.Stub() {
                    // 0 is the billing API's OK response code, here and in consumePurchase.
                    public int isBillingSupported(int apiVersion, String packageName, String type) {
                        return 0;
                    }

                    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                        Bundle answer = new Bundle();
                        // The PendingIntent is never fired; the tests only read the request code
                        // the shadow records when the activity starts it, and FLAG_IMMUTABLE is
                        // required on newer API levels.
                        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(),
                                0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
                        return answer;
                    }

                    public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                        Bundle answer = new Bundle();
                        try {
                            // The two lists are read in parallel, so the signature at each index
                            // must belong to the data at the same index.
                            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Arrays.asList(OWNED)));
                            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Arrays.asList(sign(OWNED))));
                        } catch (Exception e) {
                            // sign throws checked exceptions that this method does not declare, so
                            // they are rethrown unchecked.
                            throw new RuntimeException(e);
                        }
                        return answer;
                    }

                    public int consumePurchase(int apiVersion, String packageName, String token) {
                        consumed.add(token);
                        return 0;
                    }
                });
    }

    private MainActivity startMain() {
        // The public key is set after building and before setup, so it is in place before the
        // lifecycle runs.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        ((CommonMainActivity) controller.get()).base64EncodedPublicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        return controller.setup().get();
    }

    /**
     * Counts the results that reach the game's hook.
     */
    public static class CountingMain extends MainActivity {
        /**
         * Number of calls to onNDActivityResult; the override does not call super.
         */
        int results;

        @Override
        public void onNDActivityResult(int requestCode, int resultCode, Intent data) {
            results++;
        }
    }

    /**
     * Result extras of a finished buy: response code 0 plus purchase data and a signature, which
     * callers may mismatch on purpose.
     */
    private static Intent paid(String data, String signature) {
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    @Test
    public void withoutAStoreATempOrderIsMadeAndNothingIsBought() {
        // No service is bound here, so the pay call still sends temp_order to the server but
        // starts no buy intent.
        MainActivity main = startMain();
        main.PlatformPayND("2003", "Gems", "", "0.99", "", "", "", "", "", "");
        waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("temp_order")));
        assertEquals(null, shadowOf(main).getLastIntentSenderRequest());

        // With the flag off, the pay call only shows the not_supprot_google_server toast.
        CommonAPP.isSupportGoogleServer = false;
        main.PlatformPayND("2003", "Gems", "", "0.99", "", "", "", "", "", "");
        assertEquals(main.getString(R.string.not_supprot_google_server), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSignedPurchaseIsDeliveredReportedAndConsumed() throws Exception {
        bindStore();
        MainActivity main = startMain();
        // The owned purchase is consumed on startup; waiting for it first keeps that consumption
        // apart from the purchase below.
        waitFor(() -> consumed.contains("tok1"));
        main.PlatformRoleInfo("{\"playerid\":\"p1\",\"serverid\":\"s1\"}");
        main.PlatformPayND("2003", "Gems", "", "0.99", "", "", "", "", "", "");
        // refrenceId fills in when the temp order's reply arrives, and the buy intent with request
        // code 10001 is then present.
        waitFor(() -> !((CommonMainActivity) main).refrenceId.isEmpty());
        assertEquals(10001, shadowOf(main).getLastIntentSenderRequest().requestCode);

        // A correctly signed result gives a success toast, consumes tok7, sends deliver_goods with
        // the token and reference_id=1, and logs paySuccess with price and order id.
        main.onActivityResult(10001, Activity.RESULT_OK, paid(PAY, sign(PAY)));
        assertEquals(main.getString(R.string.toast_pay_success), ShadowToast.getTextOfLatestToast());
        waitFor(() -> consumed.contains("tok7"));
        waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("deliver_goods")
                && r.contains("token=tok7") && r.contains("reference_id=1")));
        assertTrue(logs("AnalyticsTools").stream().anyMatch(line -> line.startsWith("paySuccess")
                && line.contains("price=0.99") && line.contains("order_id=GPA.7")));
    }

    @Test
    public void anotherResultReachesTheGameOnceBesideTheStore() {
        bindStore();
        ActivityController<CountingMain> controller = Robolectric.buildActivity(CountingMain.class);
        ((CommonMainActivity) controller.get()).base64EncodedPublicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        CountingMain main = controller.setup().get();
        waitFor(() -> consumed.contains("tok1"));
        // Request code 5 is not the purchase code 10001, so the result reaches the game's hook
        // exactly once, and null data is accepted.
        main.onActivityResult(5, Activity.RESULT_OK, null);
        assertEquals(1, main.results);
    }

    @Test
    public void aPurchaseWithABadSignatureIsRefused() throws Exception {
        bindStore();
        MainActivity main = startMain();
        waitFor(() -> consumed.contains("tok1"));
        main.PlatformPayND("2003", "Gems", "", "0.99", "", "", "", "", "", "");
        // The product id is changed after signing, so the signature no longer matches: no toast,
        // nothing consumed beyond tok1, no delivery and no paySuccess log.
        main.onActivityResult(10001, Activity.RESULT_OK, paid(PAY.replace("tkb_ph_003", "tkb_ph_007"), sign(PAY)));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // Waiting for temp_order runs the looper until the pay call's request has reached the
        // server, so the absence checks below come after that background work.
        waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("temp_order")));
        assertEquals(Arrays.asList("tok1"), consumed);
        assertTrue(server.requests.stream().noneMatch(r -> r.startsWith("deliver_goods")));
        assertTrue(logs("AnalyticsTools").stream().noneMatch(line -> line.startsWith("paySuccess")));
    }

    @Test
    public void billingLibraryVariantChecksSignatures() throws Exception {
        // No service is bound, so the billing client's connection fails and is logged;
        // handlePurchase is then called directly.
        ActivityController<CommonMainActivity2> controller = Robolectric.buildActivity(CommonMainActivity2.class);
        CommonMainActivity2 main = controller.get();
        main.base64EncodedPublicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        controller.setup();
        waitFor(() -> logs("BillingClient").contains("startConnection Fail"));

        // The token is changed after signing, so this purchase is refused without a toast, while
        // the intact one is accepted and delivered.
        main.handlePurchase(new com.android.billingclient.api.Purchase(PAY.replace("tok7", "tok8"), sign(PAY)));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        main.handlePurchase(new com.android.billingclient.api.Purchase(PAY, sign(PAY)));
        assertEquals(main.getString(R.string.toast_pay_success), ShadowToast.getTextOfLatestToast());
        waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("deliver_goods") && r.contains("token=tok7")));
    }
}
