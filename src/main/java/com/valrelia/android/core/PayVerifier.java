/*
 * Wraps blocking HTTP calls for images, the captcha and orders. Pay requests go through the
 * private pay helper, which posts params with PostTask and tries the pay hosts in order through
 * RequestTask.executeOnHosts; the captcha takes the same path over the login hosts. fetchImage,
 * fetchCaptcha and createOrder turn IOException and HttpException into ValreLiaExceptionCode with
 * E_FAIL, while verifyPurchase and uploadPayInfo let them through so a caller such as a retry loop
 * can tell them apart. With an empty pay host list, executeOnHosts throws IOException at once,
 * which prepare's loading of the pay config is there to avoid.
 */
package com.valrelia.android.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valrelia.android.api.ConfigManager;
import com.valrelia.android.api.PostTask;
import com.valrelia.android.api.RequestTask;
import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.api.asynchttp.HttpManager;

import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** Requests to the pay hosts, and the images that the SDK's screens show. */
public class PayVerifier {

	/** An image from url; anything but an image throws. */
	public static Bitmap fetchImage(Context context, String url) throws ValreLiaExceptionCode {
		// IOException and HttpException, the 403 subtype included, all become E_FAIL carrying
		// their message, so callers handle one exception type.
		try {
			return decode(HttpManager.executeForBytes(context, new HttpGet(url)), url);
		} catch (IOException | HttpException e) {
			throw new ValreLiaExceptionCode(ValreLiaExceptionCode.E_FAIL, e.getMessage());
		}
	}

	private static Bitmap decode(byte[] bytes, String url) throws ValreLiaExceptionCode {
		// decodeByteArray returns null for bytes that are not a decodable image, an empty body
		// included; that becomes E_RESPONSE_EMPTY with the url.
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		if (bitmap == null) {
			throw new ValreLiaExceptionCode(ValreLiaExceptionCode.E_RESPONSE_EMPTY, "not an image: " + url);
		}
		return bitmap;
	}

	/** A new captcha image from the login hosts. */
	public static Bitmap fetchCaptcha(final Context context) throws ValreLiaExceptionCode {
		try {
			// Builds the captcha url from whichever host executeOnHosts offers: an unreachable
			// host (IOException) moves on to the next host, while an HTTP error status or a body
			// that isn't an image stops at once.
			return (Bitmap) new RequestTask() {
				@Override
				public Object execute(String baseUrl) throws ValreLiaExceptionCode, IOException, HttpException {
					String url = baseUrl + "/api/client/captcha";
					return decode(HttpManager.executeForBytes(context, new HttpGet(url)), url);
				}
			}.executeOnHosts("login");
		} catch (IOException | HttpException e) {
			throw new ValreLiaExceptionCode(ValreLiaExceptionCode.E_FAIL, e.getMessage());
		}
	}

	/**
	 * Creates the order on the pay hosts: {bs_trade_no, sku, order number}. A refusal, or no
	 * host answering, throws.
	 */
	public static String[] createOrder(Activity activity, String uid, String userId, String accessToken, String username,
			String role, String appId, String serverId, String channel, String merchantId, String money, String gameMoney,
			String outTradeNo, String itemName, String itemDesc, String extensionInfo, String payType) throws ValreLiaExceptionCode {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("user_id", userId);
		params.put("access_key", accessToken);
		params.put("username", username);
		params.put("role", role);
		params.put("app_id", appId);
		params.put("server_id", serverId);
		params.put("channel_id", channel);
		params.put("merchant_id", merchantId);
		params.put("money", money);
		params.put("game_money", gameMoney);
		params.put("out_trade_no", outTradeNo);
		params.put("item_name", itemName);
		params.put("item_desc", itemDesc);
		params.put("extension_info", extensionInfo);
		params.put("pay_type", payType);
		try {
			// The result keeps this order: index 0 bs_trade_no, 1 sku, 2 order_no; a key missing
			// from the answer gives "" through optString.
			JSONObject answer = pay(activity, "/api/client/order/create", params);
			return new String[] { answer.optString("bs_trade_no"), answer.optString("sku"), answer.optString("order_no") };
		} catch (IOException | HttpException e) {
			// Only transport failures are converted here; a ValreLiaExceptionCode from the pay
			// request passes through unchanged.
			throw new ValreLiaExceptionCode(ValreLiaExceptionCode.E_FAIL, e.getMessage());
		}
	}

	/** Loads the pay hosts from the local pay config. */
	public static void prepare(Context context) {
		// The config is loaded before "payConfig" is marked, so the mark never comes ahead of the
		// hosts.
		ConfigManager.getInstance().loadLocalConfig(context, 1);
		ConfigManager.markConfigLoaded("payConfig");
	}

	/** Whether the server accepts the purchase as paid. */
	public static Boolean verifyPurchase(Context context, String purchaseData, String signature)
			throws ValreLiaExceptionCode, IOException, HttpException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("purchase_data", purchaseData);
		params.put("signature", signature);
		// optBoolean gives false when "valid" is missing, so such an answer counts as not
		// verified; transport errors are left to the caller.
		return pay(context, "/api/client/order/verify", params).optBoolean("valid");
	}

	/** Uploads the price that Play charged for an order. */
	public static Boolean uploadPayInfo(Context context, String orderNo, String uid, String price, String currency)
			throws ValreLiaExceptionCode, IOException, HttpException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_no", orderNo);
		params.put("uid", uid);
		params.put("price", price);
		params.put("currency", currency);
		// As with verifyPurchase, a missing "saved" reads as false and transport errors reach the
		// caller.
		return pay(context, "/api/client/order/price", params).optBoolean("saved");
	}

	private static JSONObject pay(Context context, String path, Map<String, String> params)
			throws ValreLiaExceptionCode, IOException, HttpException {
		// All three pay calls share this path, so host order, and demotion of unreachable hosts,
		// apply to each of them.
		return (JSONObject) new PostTask(context, path, params).executeOnHosts("pay");
	}
}
