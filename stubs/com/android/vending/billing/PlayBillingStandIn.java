// Stand-in for the Play Store's billing service: it answers unpaid unless a caller approves a purchase.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Play Store's billing service (a billing service is not rebuilt here). It
 * answers unpaid: a buy request is answered USER_CANCELED (1) until a caller's own
 * approveNextPurchase() says that the next one is paid. A paid purchase is owned until it is
 * consumed. Its signature is Base64(SHA-256(purchase JSON)), which the SDK server stand-in checks.
 */
public class PlayBillingStandIn extends IInAppBillingService.Stub {
    private final Context context;
    private final Map<String, String[]> products = new LinkedHashMap<String, String[]>();
    private final Map<String, String> owned = new LinkedHashMap<String, String>();
    private boolean approveNext;
    private String pendingPurchase;
    private int orders;

    public PlayBillingStandIn(Context context) {
        this.context = context;
    }

    /** A product that getSkuDetails knows, with its price in micros. */
    public synchronized void addProduct(String sku, long priceMicros, String currency) {
        products.put(sku, new String[] { String.valueOf(priceMicros), currency });
    }

    /** The next buy request is paid. */
    public synchronized void approveNextPurchase() {
        approveNext = true;
    }

    /** What the purchase screen hands back for the paid buy request, as Play's RESULT_OK data. */
    public synchronized Intent purchaseResult() {
        String json = pendingPurchase;
        pendingPurchase = null;
        Intent data = new Intent();
        data.putExtra("RESPONSE_CODE", 0);
        data.putExtra("INAPP_PURCHASE_DATA", json);
        data.putExtra("INAPP_DATA_SIGNATURE", sign(json));
        return data;
    }

    public static String sign(String json) {
        try {
            return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            String[] price = products.get(sku);
            if (price != null) {
                try {
                    details.add(new JSONObject().put("productId", sku).put("type", type)
                            .put("price_amount_micros", price[0]).put("price_currency_code", price[1]).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        for (String json : owned.values()) {
            if (json.contains("\"productId\":\"" + sku + "\"")) {
                answer.putInt("RESPONSE_CODE", 7);
                return answer;
            }
        }
        if (!approveNext) {
            answer.putInt("RESPONSE_CODE", 1);
            return answer;
        }
        approveNext = false;
        orders++;
        try {
            pendingPurchase = new JSONObject().put("orderId", "GPA.0000-" + orders).put("packageName", packageName)
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", developerPayload).put("purchaseToken", "token-" + orders + "-" + sku).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        owned.put("token-" + orders + "-" + sku, pendingPurchase);
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage(packageName);
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, orders, screen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<String>(owned.values());
        ArrayList<String> signatures = new ArrayList<String>();
        for (String json : data) {
            signatures.add(sign(json));
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    /** 0 when the token was owned, 8 (ITEM_NOT_OWNED) otherwise. */
    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }
}
