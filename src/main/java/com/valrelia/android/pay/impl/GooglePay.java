/*
 * Runs one in-app purchase through the Google Play billing service bound over AIDL, from binding
 * to server verification, and reports each step through a PayCallback result code and CollectApi
 * status codes. initPay must come first: it stores the callback, order parameters and reporter
 * that every later step reads, then binds the service. Once connected, it restores and consumes
 * owned purchases, uploads price details, checks billing support and opens the buy screen. The
 * host activity passes the result to handleActivityResult, which stores the purchase locally,
 * consumes it and verifies it, removing the stored copy only after verification succeeds.
 */
package com.valrelia.android.pay.impl;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.valrelia.android.api.CollectApi;
import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.api.PayInfoUploadThread;
import com.valrelia.android.api.PurchaseUploadThread;
import com.valrelia.android.core.PayVerifier;
import com.valrelia.android.pay.interfaces.PayCallback;
import com.valrelia.android.pay.interfaces.PayChannel;
import com.valrelia.android.pay.model.GooglePayInfo;
import com.valrelia.android.pay.model.IabException;
import com.valrelia.android.pay.model.PayInfoStore;
import com.valrelia.android.pay.model.Purchase;
import com.valrelia.android.pay.model.PurchaseStore;
import com.valrelia.android.pay.utils.ThreadManager;
import com.valrelia.android.utils.LoadingDialog;
import com.valrelia.android.utils.LogUtils;
import com.valrelia.android.utils.ResourceIds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePay implements PayChannel {
    private Context context;
    private ServiceConnection serviceConnection;
    /**
     * Set true only in onServiceConnected and cleared in onServiceDisconnected and disconnect;
     * querySkuDetails reads it to skip work when no service is attached.
     */
    boolean serviceBound = false;
    private IInAppBillingService billingService = null;
    /**
     * Copied in initPay; index 0 is used as the order number and developer payload, index 1 as the
     * sku and index 2 as the uid.
     */
    private List<String> orderParams = null;
    /**
     * Handed to the callback by bindBillingService and verifyPurchase; it is replaced with a new
     * empty list in both and nothing here adds to it.
     */
    private List<String> resultList = null;
    private PayCallback callback = null;
    private CollectApi statusReporter = null;

    public GooglePay(Context context) {
        this.context = context;
    }

    /**
     * Reads the billing response code from a purchase result intent. A missing code counts as 0,
     * and a Long is narrowed to int, so 7L gives 7. Any other type, or a null intent, raises a
     * GooglePayException with code 6, which callers report as callback result 6.
     */
    public int parseResponseCode(Intent data) throws GooglePayException {
        if (data != null) {
            Object responseCode = data.getExtras().get("RESPONSE_CODE");
            if (responseCode == null) {
                return 0;
            }
            if (responseCode instanceof Integer) {
                return ((Integer) responseCode).intValue();
            }
            if (responseCode instanceof Long) {
                return (int) ((Long) responseCode).longValue();
            }
            throw new GooglePayException(6, "RESPONSE CODE TYPE FROM INTENT IS INVALID , TYPE:" + responseCode.getClass().getName());
        }
        throw new GooglePayException(6, "INTENT ISN'T ASSIGNED");
    }

    /**
     * Same rules as the Intent overload, applied to a bundle returned by a billing call such as
     * getBuyIntent.
     */
    private int parseResponseCode(Bundle bundle) throws GooglePayException {
        if (bundle != null) {
            Object responseCode = bundle.get("RESPONSE_CODE");
            if (responseCode == null) {
                return 0;
            }
            if (responseCode instanceof Integer) {
                return ((Integer) responseCode).intValue();
            }
            if (responseCode instanceof Long) {
                return (int) ((Long) responseCode).longValue();
            }
            throw new GooglePayException(6, "RESPONSE CODE TYPE FROM BUNDLE IS INVALID , TYPE:" + responseCode.getClass().getName());
        }
        throw new GooglePayException(6, "BUNDLE ISN'T ASSIGNED");
    }

    /**
     * Unbinds only while bound and with a context, then clears the flag, so a second call does
     * nothing. Any exception is logged and swallowed.
     */
    public void disconnect() {
        try {
            if (this.serviceConnection != null) {
                LogUtils.e("GooglePay", "disconnect: 斷開service連接");
                if (this.serviceBound & (this.context != null)) {
                    this.context.unbindService(this.serviceConnection);
                    this.serviceBound = false;
                }
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    /**
     * Needs initPay to have run, because it reads orderParams and statusReporter without null
     * checks. The raw code is reported first for every result. It returns true on every path, so
     * the caller always treats the result as handled.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            int respose = parseResponseCode(data);
            LogUtils.e("GooglePay", "handleActivityResult: responseCode-->" + respose);
            // Status text is the prefix plus the code, so a response of 1 is reported as
            // "google_code:1".
            this.statusReporter.reportGooglePay(this.orderParams.get(0), "", "", "google_code:" + respose);
            // Success needs all three: request code 1001 from launchPurchaseFlow, RESULT_OK and
            // billing response 0.
            if (requestCode == 1001 && resultCode == Activity.RESULT_OK && respose == 0) {
                // The purchase is saved before consuming or verifying, so a local record exists
                // even if later steps fail. verifyPurchase removes that record only after the
                // server accepts the purchase.
                Purchase purchase = parsePurchaseIntent(data);
                savePreStorePurchase(purchase);
                this.statusReporter.reportGooglePay(this.orderParams.get(0), purchase.getOrderId(), purchase.getToken(), "1001");
                // The price lookup and the consume both run on their own threads. Neither waits
                // for verifyPurchase, so the item is consumed whatever the verification result.
                querySkuDetails(purchase.getSku());
                consumePurchase(purchase);
                verifyPurchase(purchase);
            } else if (respose == 1) {
                this.callback.onCallBack(new ArrayList<>(), 1);
            } else if (respose == 7) {
                restorePurchases();
                this.callback.onCallBack(new ArrayList<>(), 4);
            } else {
                this.callback.onCallBack(new ArrayList<>(), 2);
            }
            return true;
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
            restorePurchases();
            this.callback.onCallBack(new ArrayList<>(), 5);
        } catch (GooglePayException e2) {
            LogUtils.printExceptionStackTrace(e2);
            this.callback.onCallBack(new ArrayList<>(), 6);
        }
        return true;
    }

    /**
     * Consumes on a new thread so the binder call stays off the caller's thread. Status codes
     * trace the outcome: 3000 on success. A nonzero response reports 3001, then 3002, then 3003.
     * An empty or null token skips 3001 and reports 3002 and 3003.
     */
    private void consumePurchase(final Purchase purchase) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int response;
                String sku = "";
                try {
                    // Any failure inside this block leads to the "3002" report below
                    consume:
                    {
                        try {
                            String token = purchase.getToken();
                            sku = purchase.getSku();
                            if (token == null || token.equals("")) {
                                throw new IabException(0, "Error consuming sku " + sku);
                            }
                            response = GooglePay.this.billingService.consumePurchase(3, GooglePay.this.context.getPackageName(), token);
                        } catch (Exception e) {
                            // An empty token or a failed binder call sets response to 0 only so
                            // the variable is assigned. The 3002 exception built below then
                            // carries 0, not a billing code.
                            response = 0;
                            break consume;
                        }
                        try {
                            if (response != 0) {
                                GooglePay.this.statusReporter.reportGooglePay(GooglePay.this.orderParams.get(0), purchase.getOrderId(), purchase.getToken(), "3001");
                                throw new IabException(response, "Error consuming sku " + sku);
                            }
                            LogUtils.e("GooglePay", "run: 消耗成功");
                            GooglePay.this.statusReporter.reportGooglePay(GooglePay.this.orderParams.get(0), purchase.getOrderId(), purchase.getToken(), "3000");
                        } catch (Exception e) {
                            // The IabException thrown for a nonzero response lands here, so its
                            // code is carried into the 3002 report and the rethrow below through
                            // response.
                            break consume;
                        }
                        LogUtils.e("GooglePay", "run: 消耗完成");
                        return;
                    }
                    GooglePay.this.statusReporter.reportGooglePay(GooglePay.this.orderParams.get(0), purchase.getOrderId(), purchase.getToken(), "3002");
                    throw new IabException(response, "Error consuming sku " + sku);
                } catch (IabException e) {
                    GooglePay.this.statusReporter.reportGooglePay(GooglePay.this.orderParams.get(0), purchase.getOrderId(), purchase.getToken(), "3003");
                    e.printStackTrace();
                    LogUtils.e("GooglePay", "run: 消耗異常");
                }
            }
        }).start();
    }

    /**
     * Looks up the sku's price on the ThreadManager pool and sends it to the server through
     * uploadPayInfo. It returns without reporting anything when the service is not bound or is
     * gone. Upload status codes: 2001 binder failure, 1001 details received, 2002 bad JSON, 2003
     * null list, 2004 nonzero response or no list.
     */
    private void querySkuDetails(final String sku) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!GooglePay.this.serviceBound || GooglePay.this.billingService == null) {
                    return;
                }
                ArrayList<String> skuList = new ArrayList<>();
                skuList.add(sku);
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                Bundle skuDetails = null;
                try {
                    skuDetails = GooglePay.this.billingService.getSkuDetails(3, GooglePay.this.context.getPackageName(), "inapp", querySkus);
                } catch (RemoteException e) {
                    LogUtils.printExceptionStackTrace(e);
                    GooglePay.this.statusReporter.reportGooglePayUpload(GooglePay.this.orderParams.get(0), "", "", "2001");
                }
                if (skuDetails != null) {
                    // getInt returns 0 when RESPONSE_CODE is absent, which matches the convention
                    // in parseResponseCode that a missing code means success.
                    if (skuDetails.getInt("RESPONSE_CODE") == 0 && skuDetails.containsKey("DETAILS_LIST")) {
                        GooglePay.this.statusReporter.reportGooglePayUpload(GooglePay.this.orderParams.get(0), "", "", "1001");
                        ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                        if (responseList != null) {
                            // Only one sku is requested, so the list normally holds at most one
                            // entry. The first JSON error still stops the loop after reporting
                            // 2002.
                            for (String thisResponse : responseList) {
                                try {
                                    JSONObject object = new JSONObject(thisResponse);
                                    // Kept as the string from the JSON. Play gives the price in
                                    // micros, so a price of 0.99 arrives as "990000".
                                    String price = object.getString("price_amount_micros");
                                    String priceCurrencyCode = object.getString("price_currency_code");
                                    GooglePayInfo googlePayInfo = new GooglePayInfo();
                                    googlePayInfo.setUid(GooglePay.this.orderParams.get(2));
                                    googlePayInfo.setRechargeOrderNo(GooglePay.this.orderParams.get(0));
                                    googlePayInfo.setPrice(price);
                                    googlePayInfo.setPriceCurrencyCode(priceCurrencyCode);
                                    GooglePay.this.uploadPayInfo(googlePayInfo);
                                } catch (JSONException e2) {
                                    LogUtils.printExceptionStackTrace(e2);
                                    GooglePay.this.statusReporter.reportGooglePayUpload(GooglePay.this.orderParams.get(0), "", "", "2002");
                                    return;
                                }
                            }
                            return;
                        }
                        GooglePay.this.statusReporter.reportGooglePayUpload(GooglePay.this.orderParams.get(0), "", "", "2003");
                        return;
                    }
                    GooglePay.this.statusReporter.reportGooglePayUpload(GooglePay.this.orderParams.get(0), "", "", "2004");
                }
            }
        });
        ThreadManager.getInstance().execute(thread);
    }

    /**
     * Builds an "inapp" Purchase from the data and signature extras. Parsing the data inside the
     * Purchase constructor is where the JSONException that handleActivityResult catches comes
     * from.
     */
    private Purchase parsePurchaseIntent(Intent data) throws JSONException {
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        LogUtils.e("GooglePay", "handleActivityResult: googeldata-->" + purchaseData);
        LogUtils.e("GooglePay", "handleActivityResult: dataSignature-->" + dataSignature);
        return new Purchase("inapp", purchaseData, dataSignature);
    }

    /**
     * Targets the Play Store package explicitly and first checks with queryIntentServices that a
     * billing service resolves. If none does, the caller gets result 3 and no bind is attempted.
     */
    private void bindBillingService() {
        this.resultList = new ArrayList<>();
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        PackageManager packageManager = this.context.getPackageManager();
        List<ResolveInfo> services = packageManager.queryIntentServices(intent, 0);
        if (services != null && !services.isEmpty()) {
            // Connection order matters. Owned items are restored and consumed before the new
            // purchase, so the buy flow does not return code 7 for an item still held. Billing
            // support is checked before launching, and an unsupported response gives callback
            // result 3.
            this.serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    GooglePay.this.serviceBound = true;
                    GooglePay.this.billingService = IInAppBillingService.Stub.asInterface(binder);
                    GooglePay.this.restorePurchases();
                    GooglePay.this.querySkuDetails(GooglePay.this.orderParams.get(1));
                    String packageName = GooglePay.this.context.getPackageName();
                    try {
                        int response = GooglePay.this.billingService.isBillingSupported(3, packageName, "inapp");
                        LogUtils.e("GooglePay", "onServiceConnected response:" + response);
                        if (response == 0) {
                            LogUtils.e("GooglePay", "onServiceConnected: 初始化成功");
                            GooglePay.this.launchPurchaseFlow();
                        } else {
                            GooglePay.this.callback.onCallBack(GooglePay.this.resultList, 3);
                        }
                    } catch (RemoteException e) {
                        LogUtils.printExceptionStackTrace(e);
                        GooglePay.this.callback.onCallBack(GooglePay.this.resultList, 2);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    GooglePay.this.serviceBound = false;
                    GooglePay.this.billingService = null;
                    GooglePay.this.callback.onCallBack(GooglePay.this.resultList, 2);
                }
            };
            // BIND_AUTO_CREATE starts the service if it is not running.
            boolean result = this.context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            LogUtils.e("billing service start , " + (result ? "successfully" : "failed"));
            // A failed bind gives result 7. When the bind succeeds, all later results come through
            // the connection callbacks above.
            if (!result) {
                this.callback.onCallBack(this.resultList, 7);
            }
        } else {
            this.callback.onCallBack(this.resultList, 3);
        }
    }

    @Override
    public void initPay(List<String> orderParams, PayCallback callback) {
        this.callback = callback;
        // The list is copied so later changes by the caller do not alter the indices this object
        // reads.
        this.orderParams = new ArrayList<>(orderParams);
        // A new reporter is made for each payment, so status reports follow the current order.
        this.statusReporter = new CollectApi(this.context, "");
        bindBillingService();
    }

    /**
     * Fetches owned in-app items and, for each one, saves it locally, consumes it and verifies it
     * on an AsyncTask. The continuation token is null, so only the first page of results is read.
     * Every exception, including a binder failure or missing lists, is caught and only printed.
     */
    private void restorePurchases() {
        try {
            Bundle ownedItems = this.billingService.getPurchases(3, this.context.getPackageName(), "inapp", null);
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (purchaseDataList != null) {
                LogUtils.e("GooglePay", "getPurchase: purchaseDataList size--》" + purchaseDataList.size());
            }
            for (int i = 0; i < purchaseDataList.size(); i++) {
                final String purchaseData = purchaseDataList.get(i);
                // Data and signatures are paired by index, so both lists are assumed to have
                // matching lengths.
                String signature = signatureList.get(i);
                final Purchase purchase = new Purchase("inapp", purchaseData, signature);
                LogUtils.e("GooglePay", "getPurchase: orderId-->" + purchase.getOrderId());
                LogUtils.e("GooglePay", "getPurchase: mDeveloperPayload-->" + purchase.getDeveloperPayload());
                LogUtils.e("GooglePay", "getPurchase: mPurchaseState-->" + purchase.getPurchaseState());
                savePreStorePurchase(purchase);
                consumePurchase(purchase);
                new AsyncTask<String, Void, Boolean>() {
                    protected Boolean verify(String... params) {
                        try {
                            return PayVerifier.verifyPurchase(GooglePay.this.context, purchase.getOriginalJson(), purchase.getSignature());
                        } catch (ValreLiaExceptionCode e) {
                            LogUtils.printExceptionStackTrace(e);
                            // Code -100099 and network errors keep the purchase stored and start a
                            // background upload. Other error codes leave only the local copy made
                            // by savePreStorePurchase.
                            if (e.mCode == -100099) {
                                GooglePay.this.savePurchaseAndUpload(purchase);
                            }
                            return null;
                        } catch (IOException | HttpException e2) {
                            GooglePay.this.savePurchaseAndUpload(purchase);
                            return null;
                        }
                    }

                    protected void onResult(Boolean validity) {
                        LogUtils.e("GooglePay", "verify onPostExecute: finish");
                        // A null result, meaning an exception was caught, or a false result keeps
                        // the stored purchase for a later retry.
                        if (validity != null && validity.booleanValue()) {
                            GooglePay.this.removePurchase(purchase);
                        }
                    }

                    @Override
                    protected Boolean doInBackground(String... params) {
                        return verify(params);
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        onResult(result);
                    }
                }.execute("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The sku comes from orderParams index 1 and the developer payload from index 0. The context
     * must be an Activity, because the buy intent is started for a result. Request code 1001 is
     * the value handleActivityResult checks to recognise the purchase result.
     */
    private void launchPurchaseFlow() {
        try {
            Bundle buyParams = this.billingService.getBuyIntent(3, this.context.getPackageName(), this.orderParams.get(1), "inapp", this.orderParams.get(0));
            int respose = parseResponseCode(buyParams);
            LogUtils.e("GooglePay", "pay: respose-->" + respose);
            if (respose == 0) {
                // Status 1000 is reported before the buy screen opens; handleActivityResult later
                // reports the billing result and 1001.
                this.statusReporter.reportGooglePay(this.orderParams.get(0), "", "", "1000");
                PendingIntent pendingIntent = buyParams.getParcelable("BUY_INTENT");
                ((Activity) this.context).startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
                return;
            } else if (respose == 7) {
                // Code 7 here matches the owned-item branch in handleActivityResult: restore, then
                // result 4.
                restorePurchases();
                this.callback.onCallBack(new ArrayList<>(), 4);
                return;
            } else {
                this.callback.onCallBack(new ArrayList<>(), 2);
                return;
            }
        } catch (GooglePayException e) {
            LogUtils.printExceptionStackTrace(e);
            this.callback.onCallBack(new ArrayList<>(), 6);
            return;
        } catch (IntentSender.SendIntentException e2) {
            LogUtils.printExceptionStackTrace(e2);
            this.callback.onCallBack(new ArrayList<>(), 2);
        } catch (RemoteException e3) {
            LogUtils.printExceptionStackTrace(e3);
            this.callback.onCallBack(new ArrayList<>(), 2);
        }
    }

    private void removePurchase(Purchase purchase) {
        new PurchaseStore(this.context).remove(purchase);
    }

    /**
     * Keeps the purchase stored and starts an upload thread that runs apart from this object's
     * callbacks.
     */
    private void savePurchaseAndUpload(Purchase purchase) {
        new PurchaseStore(this.context).save(purchase);
        new PurchaseUploadThread(this.context, purchase).start();
    }

    /**
     * Saved before verification, so a copy survives if the process ends before a result arrives.
     */
    private void savePreStorePurchase(Purchase purchase) {
        LogUtils.e("GooglePay", "savePreStorePurchase: " + purchase.getDeveloperPayload());
        new PurchaseStore(this.context).save(purchase);
    }

    private void removePayInfo(GooglePayInfo googlePayInfo) {
        new PayInfoStore(this.context).remove(googlePayInfo);
    }

    private void savePreStorePayInfo(GooglePayInfo googlePayInfo) {
        LogUtils.e("GooglePay", "savePreStorePayInfo: " + googlePayInfo.getRechargeOrderNo());
        new PayInfoStore(this.context).save(googlePayInfo);
    }

    private void savePayInfoAndUpload(GooglePayInfo googlePayInfo) {
        new PayInfoStore(this.context).save(googlePayInfo);
        new PayInfoUploadThread(this.context, googlePayInfo).start();
    }

    /**
     * Saves the price record first, reports 1002, then sends it to the server on an AsyncTask. On
     * success it reports 1003 and deletes the record. Otherwise it reports 2006 and the record
     * stays stored.
     */
    private void uploadPayInfo(final GooglePayInfo googlePayInfo) {
        LogUtils.e("GooglePay", "uploadPayInfo: " + googlePayInfo.toString());
        savePreStorePayInfo(googlePayInfo);
        this.statusReporter.reportGooglePayUpload(googlePayInfo.getRechargeOrderNo(), googlePayInfo.getPrice(), googlePayInfo.getPriceCurrencyCode(), "1002");
        new AsyncTask<String, Void, Boolean>() {
            protected Boolean verify(String... params) {
                try {
                    return PayVerifier.uploadPayInfo(GooglePay.this.context, googlePayInfo.getRechargeOrderNo(), googlePayInfo.getUid(), googlePayInfo.getPrice(), googlePayInfo.getPriceCurrencyCode());
                } catch (ValreLiaExceptionCode e) {
                    LogUtils.printExceptionStackTrace(e);
                    GooglePay.this.statusReporter.reportGooglePayUpload(googlePayInfo.getRechargeOrderNo(), googlePayInfo.getPrice(), googlePayInfo.getPriceCurrencyCode(), "2005");
                    // Error code -100099 falls through to savePayInfoAndUpload below, as network
                    // errors do. Any other code stops here, after reporting 2005, with only the
                    // local copy kept.
                    if (e.mCode != -100099) {
                        return null;
                    }
                } catch (IOException | HttpException e2) {
                    LogUtils.printExceptionStackTrace(e2);
                }
                GooglePay.this.savePayInfoAndUpload(googlePayInfo);
                // Every failure path returns null, so onResult reports 2006 even when a background
                // upload was started.
                return null;
            }

            protected void onResult(Boolean validity) {
                if (validity != null && validity.booleanValue()) {
                    GooglePay.this.statusReporter.reportGooglePayUpload(googlePayInfo.getRechargeOrderNo(), googlePayInfo.getPrice(), googlePayInfo.getPriceCurrencyCode(), "1003");
                    GooglePay.this.removePayInfo(googlePayInfo);
                    return;
                }
                GooglePay.this.statusReporter.reportGooglePayUpload(googlePayInfo.getRechargeOrderNo(), googlePayInfo.getPrice(), googlePayInfo.getPriceCurrencyCode(), "2006");
            }

            @Override
            protected Boolean doInBackground(String... params) {
                return verify(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                onResult(result);
            }
        }.execute("");
    }

    /**
     * Shows a blocking "verifying" dialog, checks the purchase data and signature with the server
     * on an AsyncTask, and dismisses the dialog in onResult. A true result reports 1002, removes
     * the stored purchase and gives callback result 0. Any other outcome reports 2004 and gives
     * result 6.
     */
    private void verifyPurchase(final Purchase purchase) {
        LoadingDialog.show(this.context, null, ResourceIds.StringIds.verifying, true, false);
        this.resultList = new ArrayList<>();
        LogUtils.e("GooglePay", "verify: data-->" + purchase.getOriginalJson());
        LogUtils.e("GooglePay", "verify: sign-->" + purchase.getSignature());
        new AsyncTask<String, Void, Boolean>() {
            protected Boolean verify(String... params) {
                try {
                    try {
                        return PayVerifier.verifyPurchase(GooglePay.this.context, purchase.getOriginalJson(), purchase.getSignature());
                    } catch (ValreLiaExceptionCode e) {
                        LogUtils.printExceptionStackTrace(e);
                        GooglePay.this.statusReporter.reportGooglePay(GooglePay.this.orderParams.get(0), purchase.getOrderId(), purchase.getToken(), "2006");
                        if (e.mCode == -100099) {
                            GooglePay.this.savePurchaseAndUpload(purchase);
                        }
                        GooglePay.this.callback.onCallBack(GooglePay.this.resultList, 2);
                        return null;
                    }
                } catch (IOException | HttpException e2) {
                    // Network failures keep the purchase stored and start an upload thread without
                    // calling the callback here. The caller still gets result 6 from onResult.
                    GooglePay.this.statusReporter.reportGooglePay(GooglePay.this.orderParams.get(0), purchase.getOrderId(), purchase.getToken(), "2005");
                    LogUtils.e("GooglePay", "doInBackground: error");
                    GooglePay.this.savePurchaseAndUpload(purchase);
                    return null;
                }
            }

            protected void onResult(Boolean validity) {
                LogUtils.e("GooglePay", "verify onPostExecute: finish");
                LoadingDialog.dismiss();
                if (validity != null && validity.booleanValue()) {
                    GooglePay.this.statusReporter.reportGooglePay(GooglePay.this.orderParams.get(0), purchase.getOrderId(), purchase.getToken(), "1002");
                    GooglePay.this.removePurchase(purchase);
                    GooglePay.this.callback.onCallBack(GooglePay.this.resultList, 0);
                    return;
                }
                GooglePay.this.statusReporter.reportGooglePay(GooglePay.this.orderParams.get(0), purchase.getOrderId(), purchase.getToken(), "2004");
                GooglePay.this.callback.onCallBack(GooglePay.this.resultList, 6);
            }

            @Override
            protected Boolean doInBackground(String... params) {
                return verify(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                onResult(result);
            }
        }.execute("");
    }

    /**
     * Carries a numeric error code with an optional message; both parse methods here raise it with
     * code 6.
     */
    public class GooglePayException extends Exception {
        private int errorCode;

        public GooglePayException(int errorCode) {
            this.errorCode = errorCode;
        }

        public GooglePayException(int errorCode, String detailMessage) {
            super(detailMessage);
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return this.errorCode;
        }
    }
}
