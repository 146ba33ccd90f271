/*
 * Runs one in-app purchase for a game caller waiting in another thread, keyed by the caller's pid.
 * onCreate copies the request and config extras into fields and the static AppConfig. It rejects a
 * stored user whose uid differs from the request, then requires a regular or tourist login.
 * loadUserAndPay resolves the user id and token and builds the pay channel; submitOrder then
 * creates the server order on a worker thread and starts the channel with its price and token. The
 * channel's status callback ends in onSuccess, onFailure or a delayed failure, each of which
 * writes ResultHolder.results and calls finishWithResult to wake the caller.
 */
package com.valrelia.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.valrelia.android.api.CollectApi;
import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.core.LoginState;
import com.valrelia.android.core.PayVerifier;
import com.valrelia.android.helper.PayRequest;
import com.valrelia.android.helper.ResultHolder;
import com.valrelia.android.helper.TouristHelper;
import com.valrelia.android.model.AppConfig;
import com.valrelia.android.model.TouristInfo;
import com.valrelia.android.model.TouristUserParceable;
import com.valrelia.android.model.UserInfo;
import com.valrelia.android.model.UserParcelable;
import com.valrelia.android.pay.impl.FallbackPay;
import com.valrelia.android.pay.impl.GooglePay;
import com.valrelia.android.pay.interfaces.PayCallback;
import com.valrelia.android.pay.interfaces.PayChannel;
import com.valrelia.android.utils.LoadingDialog;
import com.valrelia.android.utils.LogUtils;
import com.valrelia.android.utils.ResourceIds;
import com.valrelia.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 接收并处理支付数据，在这里选择支付通道，处理支付通知并返回支付结果
 *
 */
public class ForeignPayActivity extends Activity {
    public static final int RQF_PAY = 1;
    public static final int RQF_LOGIN = 2;
    public static final int RQF_CODE = 0x80;
    private Bundle extras;
    /**
     * Key into ResultHolder.results and ResultHolder.locks that the waiting caller uses to pick up
     * this purchase's result.
     */
    private int callingPid;
    private LinearLayout loadingLayout; 

    private int payType = 0; // 0.采用google官方支付 其他.使用另一支付通道
    private PayRequest payRequest;
    private PayChannel payChannel;
    private String uid = "";
    private String userId = "";
    private String accessToken = "";
    private String money = "0";
    private String username = "";
    private String role = "";
    private String gameMoney = "0";
    private String itemName = "";
    private String merchantId = "";
    private String serverId = "";
    private String appId = "";
    private String version = "";
    private String channel = "";
    private String gameKey = "";
    private String sdkTag = "";

    private String outTradeNo;
    /**
     * Stays null until the order response arrives, so failures reported earlier carry a null SDK
     * order number.
     */
    private String bsTradeNo;
    private Context context;
    private CollectApi payReporter;
    
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler();

    /**
     * Any nonzero payType selects FallbackPay.
     */
    private PayChannel createPayChannel(int payType) {
		if(payType == 0) {
			return new GooglePay(this);
		} else {
			return new FallbackPay();
		}
    }

    /**
     * The toast appears at once. The failure, which finishes the activity, follows 2000 ms later,
     * giving the player time to read the specific reason before the screen closes.
     */
    private void showErrorDelayed(int messageId, final int resId, final int errorCode) {
    	ToastUtils.show(context, messageId);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
				String errorMessage = getString(resId);
				ForeignPayActivity.this.onFailure(errorMessage, errorCode);
            }
        }, 2000L);
    }

    private void startPay(List<String> prices) {
        // Maps channel status to an outcome: 0 success; 1 cancel (1002); 2, 5 and 6 immediate
        // failure (1001, 1005, 1006); 3, 4 and 7 delayed failure with a toast (1003, 1004, 1007).
        // Any other status is ignored and the activity stays open.
        payChannel.initPay(prices, new PayCallback() {
            @Override
            public void onCallBack(List<String> param, int status) {
                if (status == 2) {
                    LogUtils.e("ForeignPayActivity", "onCallBack: 支付失敗");
                    ForeignPayActivity.this.onFailure(getString(ResourceIds.StringIds.payFailed), 1001);
                } else if(status == 1) {
					LogUtils.e("ForeignPayActivity", "onCallBack: 支付取消");
					ForeignPayActivity.this.onFailure(getString(ResourceIds.StringIds.payCancelled), 1002);
                } else if(status == 0) {
					LogUtils.e("ForeignPayActivity", "onCallBack: 支付完成");
					ForeignPayActivity.this.onSuccess();
				}
                else if(status == 3) {
					LogUtils.e("ForeignPayActivity", "onCallBack: 支付失敗，不支持google pay");
					ForeignPayActivity.this.showErrorDelayed(ResourceIds.StringIds.googlePayUnsupported, ResourceIds.StringIds.payFailed, 1003);
                }
                else if(status == 4) {
					LogUtils.e("ForeignPayActivity", "onCallBack: 支付失敗，此商品已擁有");
					ForeignPayActivity.this.showErrorDelayed(ResourceIds.StringIds.itemAlreadyOwned, ResourceIds.StringIds.payFailed, 1004);
                }
                else if (status == 5) {
					LogUtils.e("ForeignPayActivity", "onCallBack: 支付失敗，json解析發生錯誤");
					ForeignPayActivity.this.onFailure(getString(ResourceIds.StringIds.payFailed), 1005);
				}
                else if (status == 6) {
					LogUtils.e("ForeignPayActivity", "onCallBack: 支付失敗，发货失敗");
					ForeignPayActivity.this.onFailure(getString(ResourceIds.StringIds.payFailed), 1006);
				}
                else if (status == 7) {
					LogUtils.e("ForeignPayActivity", "onCallBack: 支付失敗，谷歌商店啟動失敗");
					ForeignPayActivity.this.showErrorDelayed(ResourceIds.StringIds.googleStoreLaunchFailed, ResourceIds.StringIds.payFailed, 1007);
				}
            }
        });
    }

    /**
     * 检查登录
     * 
     * 未登录时回調並關閉
     */
    private void checkLoginThenPay() {
		// Either login kind is enough to pay. The dialog below is not cancelable, so OK is its
		// only exit, and OK reports error 3001.
		if (LoginState.checkIsLogined(this) || LoginState.checkIsTouristLogined(this)) {
            // 获取用户信息
            loadUserAndPay();
		}
        else {
			// 未登录，弹窗提醒
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setIcon(ResourceIds.DrawableIds.dialogIcon);
			builder.setTitle(ResourceIds.StringIds.loginRequiredTitle);
			builder.setMessage(ResourceIds.StringIds.loginRequiredMessage);
			builder.setCancelable(false);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					String errorMsg = ForeignPayActivity.this.getResources().getString(ResourceIds.StringIds.notLoggedIn);
					ResultHolder.results.put(callingPid, "{result:-1,error_code:3001,error_msg:" + errorMsg + "}");
					ForeignPayActivity.this.finishWithResult();
				}
			});
			builder.show();
		}
    }

    private void loadUserAndPay() {
		boolean logined = LoginState.checkIsLogined(this);
		boolean isTourist =LoginState.checkIsTouristLogined(this);
		
		// userId starts as the request uid and is replaced by the stored account's uid unless that
		// is "0" (or 0 for tourists). The access token also comes from the stored account; a
		// regular login takes precedence over a tourist one.
		if(logined) {
			userId = String.valueOf(payRequest.uid);

			UserInfo userInfo = new UserInfo(this);
			UserParcelable user = userInfo.getUser();

			if(user != null) {
				if (TextUtils.equals("0", user.uid) == false) {
					userId = String.valueOf(user.uid);
				}
				this.accessToken = user.access_token;
			}
		} else if(isTourist) {
			userId = String.valueOf(payRequest.uid);

			TouristInfo userInfo = new TouristInfo(this);
			TouristUserParceable user = userInfo.getTourist();

			if(user != null) {
				if (user.uid != 0) {
					userId = String.valueOf(user.uid);
				}
				this.accessToken = user.access_token;
			}
		}

        // The channel must exist before submitOrder, because its onPostExecute calls startPay,
        // which uses payChannel.
        payChannel = createPayChannel(payType);

        submitOrder();
    }

    private void submitOrder() {
        new AsyncTask<String, String, String[]>() {
        	// Computed when the task is constructed on the main thread: true only for a tourist
        	// session without a regular login. It decides which event is collected on failure.
        	boolean tourist = !LoginState.checkIsLogined(ForeignPayActivity.this) && LoginState.checkIsTouristLogined(ForeignPayActivity.this);
        	
        	String errorResult = "";
        	int errorCode = 0;

            @Override
            protected String[] doInBackground(String... urls) {
                String[] prices = null;

                try {
                    // On success the array is read as [SDK trade number, token, price]; on any
                    // ValreLiaExceptionCode it stays null.
                    prices = PayVerifier.createOrder(ForeignPayActivity.this, uid, userId, accessToken,
                                                            username, role, appId, serverId, channel, merchantId, money, gameMoney, outTradeNo,
																						itemName, payRequest.item_desc, payRequest.extension_info, "google");
                } catch (final ValreLiaExceptionCode e) {
                	LoadingDialog.dismiss();
                	
                	LogUtils.printExceptionStackTrace(e);
					errorCode = e.mCode;
					errorResult = "{result:-1,error_code:" + e.mCode + ",error_msg:" + e.getMessage() + "}";
                	
                	// When tourist recharge is closed, the player is sent to tourist registration
                	// with the same extras and this screen closes, instead of reporting error
                	// 2001.
                	if(e.mCode == ValreLiaExceptionCode.E_TOURIST_RECHARGE_CLOSED) {
                		// UI work and finishing are posted through handler because doInBackground
                		// runs on a worker thread.
                		handler.post(new Runnable() {
							
							@Override
							public void run() {
								if(!tourist){
									new CollectApi(ForeignPayActivity.this).collectEvent("1", "1", "0", "doPaySubmit", "resTourist");
								}
								TouristHelper.startRegister(ForeignPayActivity.this, extras);
								ForeignPayActivity.this.finish();
							}
						});
                	}else {
        				handler.post(new Runnable() {
        					@Override
        					public void run() {
        						if(tourist) {
        							new CollectApi(ForeignPayActivity.this).collectEvent("1", "0", "1", "doPaySubmit", "resTourist");
        						}

        						String errorMsg = getResources().getString(ResourceIds.StringIds.orderSubmitFailed);
        						// Every other order error is reported to the caller as 2001; the
        						// server's own code only appears in the toast.
        						ResultHolder.results.put(callingPid, "{result:-1,error_code:2001,error_msg:" + errorMsg + "}");
        						ForeignPayActivity.this.finishWithResult();
        						ToastUtils.show(ForeignPayActivity.this, ForeignPayActivity.this.getString(ResourceIds.StringIds.orderErrorCode) + errorCode);
        					}
        				});
                	}
                }
    
                return prices;
            }

            @Override
            protected void onPostExecute(String[] params) {
                LoadingDialog.dismiss();

                // A null result means creation failed, and that was already handled in
                // doInBackground. The three entries are all read below.
                if (params == null || params.length < 3) {
                    return;
                }

                LogUtils.e("ForeignPayActivity", "onPostExecute: arg0-->" + params[0]);
                LogUtils.e("ForeignPayActivity", "onPostExecute: arg1-->" + params[1]);
                bsTradeNo = params[0];
                String token = params[1];
                String price = params[2];
                // initPay receives price, token and userId in this order.
                List<String> priceList = new ArrayList<>();
                priceList.add(price);
                priceList.add(token);
                priceList.add(userId);
                startPay(priceList);
            }

        }.execute("");
    }

    /**
     * 通过返回值的方式返回给游戏支付结果
     */
    protected void finishWithResult() {
        // The Google channel is disconnected before the caller is woken and the activity finishes.
        if (payChannel instanceof GooglePay) {
            ((GooglePay) payChannel).disconnect();
        }

        Integer locker = ResultHolder.locks.get(callingPid);

        try {
            // Holding the monitor is required for notifyAll; a failure here is logged and
            // finishing still happens.
            synchronized (locker) {
                locker.notifyAll();
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }

        // Clearing the channel stops onActivityResult from forwarding anything after this point.
        payChannel = null;

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Purchase-flow results launched by GooglePay come back to this activity and are handed to
        // the channel.
        if (payChannel instanceof GooglePay) {
            GooglePay googlePayChannel = (GooglePay) payChannel;
            googlePayChannel.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.foreignPayActivity);
        loadingLayout = (LinearLayout) this.findViewById(ResourceIds.ViewIds.loadingLayout);
        loadingLayout.setVisibility(View.GONE);

        extras = this.getIntent().getExtras();
        // The extras are read without a null check, so the launching intent must carry them.
        callingPid = extras.getInt("CallingPid");
        LogUtils.d("callingpid:" + callingPid);
        LoadingDialog.show(this, null, ResourceIds.StringIds.loading, true, false);

        context = this;

		try {
			// These static values are overwritten on every launch, so later SDK calls use this
			// request's app and server settings.
			AppConfig.appId = extras.getString("appId");
			AppConfig.channel = extras.getString("channel");
			AppConfig.serverId = extras.getString("serverId");
			AppConfig.merchantId = extras.getString("merchantId");
			AppConfig.key = extras.getString("key");
			AppConfig.appKey = extras.getString("appKey");

			// Clearing the pid's old entry keeps the waiter from picking up a previous payment's
			// outcome.
			ResultHolder.results.remove(callingPid);

			payRequest = extras.getParcelable("request");
			this.outTradeNo = payRequest.out_trade_no;
			serverId = extras.getString("serverId");
			merchantId = extras.getString("merchantId");
			appId = extras.getString("appId");
			uid = String.valueOf(payRequest.uid);
			version = payRequest.version;
			channel = extras.getString("channel");
			gameKey = AppConfig.gameKey;
			sdkTag = AppConfig.sdkTag;
			money = String.valueOf(payRequest.money);
			username = payRequest.username;
			role = payRequest.role;
			gameMoney = String.valueOf(payRequest.game_money);
			itemName = payRequest.item_name;

			payReporter = new CollectApi(this, serverId, merchantId, appId, uid, sdkTag, version, channel, gameKey);
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}

		String userId = "";

		// Unlike loadUserAndPay, the tourist session is checked first here.
		if (LoginState.checkIsTouristLogined(context)) {
			TouristInfo userInfo = new TouristInfo(context);
			TouristUserParceable userParcelable = userInfo.getTourist(); // 获取用户数据

			if (userParcelable != null) {
				if (userParcelable.uid != 0) {
					userId = String.valueOf(userParcelable.uid);
				}
			}
		} else {
			UserInfo userInfo = new UserInfo(context);
			UserParcelable userParcelable = userInfo.getUser(); // 获取用户数据

			if (userParcelable != null) {
				if ("0".equals(userParcelable.uid) == false) {
					userId = userParcelable.uid;
				}
			}
		}

		// The check is skipped when no stored uid is found. Otherwise a mismatch fails with 7005:
		// for example, stored "123" against a request uid of 456 ends the purchase before any
		// order is created.
		if (TextUtils.isEmpty(userId) == false) {
			if(TextUtils.equals(userId, String.valueOf(payRequest.uid)) == false) {
				ToastUtils.show(this, "訂單失敗，請清除背景程式及遊戲緩存後，重啟遊戲重試。");
				
				String errorMsg = "訂單失敗，請清除背景程式及遊戲緩存後，重啟遊戲重試。";
				LoadingDialog.dismiss();
				
				onFailure(errorMsg, 7005);
				
				return;
			}
		}

		checkLoginThenPay();
    }

	/**
	 * google支付失败回調
	 * error_code 返回错误码，1000时，表示出错，
	 * error_msg 错误详细原因
	 */

	public boolean onFailure(String errorMessage, int errorCode) {
		// The result string always carries error_code 1000; the specific errorCode reaches only
		// reportPay.
		String errorMsg = "{result:-1,error_code:1000,error_msg:" + errorMessage + "}";

		ResultHolder.results.put(callingPid, errorMsg);
		payReporter.reportPay(1, money, username, role, gameMoney, bsTradeNo, outTradeNo, itemName, errorCode);

		this.finishWithResult();

		return true;
	}

	/**
	 * google支付成功回調
	 * out_trade_no cp商订单号，
	 * bs_trade_no sdk订单号
	 */

	public boolean onSuccess() {
		// Reported with status 0 and code 9000, as opposed to status 1 with the specific code on
		// failure.
		ResultHolder.results.put(callingPid, "{result:1,out_trade_no:" + outTradeNo + ",bs_trade_no:" + bsTradeNo + "}");
		payReporter.reportPay(0, money, username, role, gameMoney, bsTradeNo, outTradeNo, itemName, 9000);
		
		this.finishWithResult();

		return true;
	}
}
