/*
 * Runs BSGameSdkCenter.pay through ForeignPayActivity against the test server, with or without
 * PlayBillingStandIn bound as the Play billing service. It checks the Pay callback, the server's
 * orders and reports, and the local PurchaseStore. The cases cover no billing service, no
 * purchase, a purchase paid and consumed, a purchase kept while the server is down, an unconsumed
 * purchase restored on the next pay, a user who is not logged in, another user's uid and an order
 * the server refuses. Results that arrive later are awaited with waitFor.
 */
package com.calravik.a3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.android.vending.billing.PlayBillingStandIn;
import com.valrelia.android.activity.ForeignPayActivity;
import com.valrelia.android.pay.model.PurchaseStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/** Pay through ForeignPayActivity and GooglePay, and purchase recovery. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest extends SdkTestBase {

    /** Registers the Play billing stand-in as the service that GooglePay binds. */
    private PlayBillingStandIn playStore() {
        PlayBillingStandIn playStore = new PlayBillingStandIn(RuntimeEnvironment.getApplication());
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "BillingService";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingService"), playStore);
        // as on Android: unbinding does not call onServiceDisconnected (only a dying service does)
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        return playStore;
    }

    /**
     * Starts a pay of fee with game money fee × 10 and cp order cp-order-fee, then returns the
     * opened screen; fee 30 gives 300 and cp-order-30.
     */
    private ForeignPayActivity pay(String uid, int fee) {
        BSGameSdkCenter.pay(uid, "name", "role-1", "server-1", fee, fee * 10, "cp-order-" + fee, "coins", "a bag of coins", "{}");
        return screen(ForeignPayActivity.class);
    }

    /**
     * The Pay callback's data is a JSON string, which is replaced by the parsed object so that
     * tests can read its fields.
     */
    private static JSONObject payResult() throws Exception {
        JSONObject result = callback("Pay");
        return result.put("data", new JSONObject(result.getString("data")));
    }

    private static boolean reported(String code) {
        return reported("pay", code);
    }

    /**
     * True if any report the server received has this event and code.
     */
    private static boolean reported(String event, String code) {
        for (Map<String, String> report : server.reports()) {
            if (event.equals(report.get("event")) && code.equals(report.get("code"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void unpaidWithoutPlayOrWhenNobodyPays() throws Exception {
        init();
        String uid = loggedIn();
        // With no billing service registered, the pay returns code 1000 with the cp order as
        // out_trade_no, and a pay report with code 1003 follows.
        pay(uid, 6);
        JSONObject result = payResult();
        assertEquals(1000, result.getInt("code"));
        assertEquals("cp-order-6", result.getJSONObject("data").getString("out_trade_no"));
        waitFor(() -> reported("1003"));

        playStore();
        pay(uid, 6);
        assertEquals(1000, payResult().getInt("code"));
        waitFor(() -> reported("1001"));
    }

    @Test
    public void aPaidPurchaseIsConsumedVerifiedAndItsPriceUploaded() throws Exception {
        init();
        String uid = loggedIn();
        PlayBillingStandIn playStore = playStore();
        playStore.addProduct("coin_30", 990000, "USD");
        playStore.approveNextPurchase();
        ForeignPayActivity screen = pay(uid, 30);
        // The purchase flow starts asynchronously, so the result is delivered only after the
        // screen has launched its intent sender.
        waitFor(() -> shadowOf(screen).getLastIntentSenderRequest() != null);
        Intent paid = playStore.purchaseResult();
        shadowOf(screen).callOnActivityResult(1001, Activity.RESULT_OK, paid);

        JSONObject result = payResult();
        assertEquals(10010, result.getInt("code"));
        JSONObject data = result.getJSONObject("data");
        assertEquals("cp-order-30", data.getString("out_trade_no"));
        assertEquals("30", data.getString("total_fee"));
        assertEquals("300", data.getString("game_money"));
        // The purchase's developerPayload carries the order number under which the server keeps
        // the order.
        String orderNo = new JSONObject(paid.getStringExtra("INAPP_PURCHASE_DATA")).getString("developerPayload");
        assertEquals(data.getString("bs_trade_no"), server.order(orderNo).get("bs_trade_no"));
        assertEquals("true", server.order(orderNo).get("paid"));
        waitFor(() -> "990000".equals(server.order(orderNo).get("price")));
        waitFor(() -> new PurchaseStore(game).list().isEmpty() && playStore.getPurchases(3, "", "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
        assertTrue(reported("9000"));
        waitFor(() -> reported("googlePay", "1002") && reported("googlePay", "3000") && reported("googlePayUpload", "1003"));
    }

    @Test
    public void aPurchaseThatCannotBeVerifiedIsKeptAndVerifiedLater() throws Exception {
        init();
        String uid = loggedIn();
        PlayBillingStandIn playStore = playStore();
        playStore.approveNextPurchase();
        ForeignPayActivity screen = pay(uid, 12);
        waitFor(() -> shadowOf(screen).getLastIntentSenderRequest() != null);
        // The server goes down before the result arrives, so verification fails: the callback
        // returns 1000 and the purchase stays in PurchaseStore until the server is back and it is
        // verified.
        server.setAvailable(false);
        shadowOf(screen).callOnActivityResult(1001, Activity.RESULT_OK, playStore.purchaseResult());

        assertEquals(1000, payResult().getInt("code"));
        assertEquals(1, new PurchaseStore(game).list().size());
        server.setAvailable(true);
        waitFor(() -> new PurchaseStore(game).list().isEmpty());
    }

    @Test
    public void anOwnedUnconsumedPurchaseIsRestoredOnTheNextPay() throws Exception {
        init();
        String uid = loggedIn();
        PlayBillingStandIn playStore = playStore();
        playStore.approveNextPurchase();
        // This purchase is approved but its result never reaches the screen, so it stays owned and
        // unconsumed.
        ForeignPayActivity interrupted = pay(uid, 18);
        waitFor(() -> shadowOf(interrupted).getLastIntentSenderRequest() != null);
        String orderNo = new JSONObject(playStore.getPurchases(3, "", "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(0)).getString("developerPayload");

        pay(uid, 24);
        assertEquals(1000, payResult().getInt("code"));
        waitFor(() -> "true".equals(server.order(orderNo).get("paid")) && new PurchaseStore(game).list().isEmpty());
        assertTrue(playStore.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
    }

    @Test
    public void notLoggedInShowsTheDialogThenFails3001() throws Exception {
        init();
        pay("10001", 6);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Without a login the pay shows a dialog, and its positive button ends the pay with 3001.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(3001, payResult().getInt("code"));
    }

    @Test
    public void anotherUsersUidIsRefusedBeforeAnyOrder() throws Exception {
        init();
        loggedIn();
        // A uid other than the logged-in one fails with 1000 and report 7005.
        pay("999", 6);
        assertEquals(1000, payResult().getInt("code"));
        waitFor(() -> reported("7005"));
    }

    @Test
    public void anOrderThatTheServerRefusesFails2001() throws Exception {
        init();
        String uid = loggedIn();
        // A fee of 0 makes the server refuse the order, which ends with 2001.
        pay(uid, 0);
        assertEquals(2001, payResult().getInt("code"));
    }
}
