/*
 * Bridges a Unity game to the ValreLia account and payment SDK through static methods that Unity
 * calls. init builds the one shared instance, stores the app credentials, creates the Handler used
 * for debug toasts and obtains the SDK object on the main thread. Every other method reaches the
 * SDK through that instance, so init must run first; when init is called off the main thread, the
 * game should wait for its "Init" callback. Each SDK call takes an anonymous listener that turns
 * the result Bundle or error into a BSGameSdkCallBack.callback with an event name, a code (10010
 * on success, the SDK's own error code otherwise) and a string or JSON payload. Login success
 * stores the user's username, uid and nickname in the private "demouser" preferences, and
 * successful logout and register clear them.
 */
package com.calravik.a3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.valrelia.android.ValreLia;
import com.valrelia.android.callbacklistener.AccountCallBackListener;
import com.valrelia.android.callbacklistener.CallbackListener;
import com.valrelia.android.callbacklistener.ValreLiaError;
import com.valrelia.android.callbacklistener.OrderCallbackListener;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * sdk interface wrapper
 */
public class BSGameSdkCenter {

    public static String TAG = "[sdk] "+ BSGameSdkCenter.class.getSimpleName();
    /**
     * Created by init and read by every static method here, so none of them may run before init
     * has been called.
     */
    private static BSGameSdkCenter sharedInstance;

    private String merchant_id;
    private String app_id;
    private String server_id;
    private String app_key;
    /**
     * Passed to ValreLia.initialize and checked by showToast; init overwrites this true default
     * with its own argument.
     */
    private boolean debug = true;
    /**
     * Private "demouser" store: cleared and rewritten on login success, and cleared on successful
     * logout and register.
     */
    private SharedPreferences preferences;

    public static String temp = "temp_sdfsdfsdf";

    /**
     * Built by initHandler on the main thread and also handed to ValreLia.initialize; a message
     * whose what is OK becomes a short toast of the String in obj.
     */
    private Handler mHandler;
    /**
     * Message code that handleMessage turns into a toast; messages with any other code are
     * ignored.
     */
    public static final int OK = 1;

    /**
     * Stays null when ValreLia.initialize returns null; when init runs off the main thread it is
     * assigned later, on the main thread.
     */
    private ValreLia gameSdk;

    /**
     * The no-argument Handler binds to the calling thread's Looper; init calls this only on the
     * main thread, so the toasts it posts are shown on the UI thread.
     */
    private void initHandler() {
        mHandler =  new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case OK:
                        // obj must be a String; showToast and makeToast both put their msg
                        // argument there.
                        Toast.makeText(UnityPlayer.currentActivity, (String)msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Reports "Init" through BSGameSdkCallBack: 10010 when ValreLia.initialize returns non-null,
     * 10012 when it returns null.
     */
    public static void init(final boolean debug,
                            final String merchant_id, final String app_id,
                            final String server_id,final String app_key
                            ){
        // A new instance replaces any earlier one, so a second init discards the previous SDK
        // object, handler and credentials.
        BSGameSdkCenter.sharedInstance = new BSGameSdkCenter();
        BSGameSdkCenter.sharedInstance.preferences = UnityPlayer.currentActivity.getSharedPreferences("demouser", Context.MODE_PRIVATE);

        BSGameSdkCenter.sharedInstance.merchant_id = merchant_id;
        BSGameSdkCenter.sharedInstance.app_id = app_id;
        BSGameSdkCenter.sharedInstance.server_id = server_id;
        BSGameSdkCenter.sharedInstance.app_key = app_key;
        BSGameSdkCenter.sharedInstance.debug = debug;

        // Reports account invalidation to the game with code 10010; used by both init paths.
        final AccountCallBackListener accountListenr = new AccountCallBackListener() {
            @Override
            public void onAccountInvalid() {
                BSGameSdkCallBack.callback("AccountInvalid", 10010,"account is invalid");
            }
        };
        // myLooper is null on a thread with no Looper; that case and any non-main Looper both mean
        // the handler and SDK are set up by posting to the main thread.
        if( Looper.myLooper() == null || !Looper.myLooper().equals(Looper.getMainLooper())) {
            Log.d(TAG, "call gamesdk init in background looper");
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    // This must run before ValreLia.initialize, because mHandler is passed into
                    // it.
                    BSGameSdkCenter.sharedInstance.initHandler();

                    BSGameSdkCenter.sharedInstance.gameSdk = ValreLia.initialize(debug, UnityPlayer.currentActivity,
                            BSGameSdkCenter.sharedInstance.merchant_id, BSGameSdkCenter.sharedInstance.app_id,
                            BSGameSdkCenter.sharedInstance.server_id, BSGameSdkCenter.sharedInstance.app_key,
                            BSGameSdkCenter.sharedInstance.mHandler);

                    //重定向登录验证失败回调处理
                    if( null != BSGameSdkCenter.sharedInstance.gameSdk ) {
                        BSGameSdkCenter.sharedInstance.gameSdk.setAccountListener(accountListenr);
                        BSGameSdkCallBack.callback("Init", 10010, "init gamesdk success");

                        // This listener replaces accountListenr after the Init success callback.
                        // On account invalidation it tells the game through accountListenr, then
                        // calls logout(), whose success clears the stored preferences.
                        BSGameSdkCenter.sharedInstance.gameSdk.setAccountListener(new AccountCallBackListener() {
                            @Override
                            public void onAccountInvalid() {
                                accountListenr.onAccountInvalid();
                                logout();
                            }
                        });
                    }
                    else {
                        BSGameSdkCallBack.callback("Init", 10012, "init gamesdk failed");
                    }

                }
            };
            // post returns at once, so init returns before gameSdk is set and before the Init
            // callback is sent; calls made in between would find gameSdk still null.
            mainHandler.post(myRunnable);
        } else {
            Log.d(TAG, "call gamesdk init in main looper");
            // Already on the main thread, so the handler and SDK are created synchronously and the
            // Init callback is issued before init returns.
            BSGameSdkCenter.sharedInstance.initHandler();

            BSGameSdkCenter.sharedInstance.gameSdk = ValreLia.initialize(debug, UnityPlayer.currentActivity,
                    BSGameSdkCenter.sharedInstance.merchant_id, BSGameSdkCenter.sharedInstance.app_id,
                    BSGameSdkCenter.sharedInstance.server_id, BSGameSdkCenter.sharedInstance.app_key, BSGameSdkCenter.sharedInstance.mHandler);

            // Unlike the posted path, this path keeps accountListenr alone, so an invalidated
            // account is reported to the game but logout is not called.
            if( null != BSGameSdkCenter.sharedInstance.gameSdk ){
                //重定向登录验证失败回调处理
                BSGameSdkCenter.sharedInstance.gameSdk.setAccountListener(accountListenr);
                BSGameSdkCallBack.callback("Init", 10010, "init gamesdk success");
            }
            else {
                BSGameSdkCallBack.callback("Init", 10012, "init gamesdk failed");
            }
        }
    }

    public static void login(){
        Log.d(TAG, "BSGameSdkCenter: login");

        // Success builds a JSON string of account and token fields for the Login callback; failure
        // and error forward the SDK's code and message unchanged.
        sharedInstance.gameSdk.login(new CallbackListener() {

            @Override
            public void onSuccess(Bundle bundle) {
                Log.d(TAG, "onSuccess");
                String uid = bundle.getString("uid");  // 返回成功消息后，输出uid
                String username = bundle.getString("username"); // 返回成功消息后，输出玩家账号
                //token相关
                String accessToken = bundle.getString("access_token"); //返回的accessToken
                String expireTimes = bundle.getString("expire_times"); //返回的单个毫秒键
                String refreshToken = bundle.getString("refresh_token"); //返回的refreshToken
                String nickname = bundle.getString("nickname",""); //返回的昵称

                // org.json's put removes the key when the value is null, so a field missing from
                // the Bundle is left out of the JSON instead of being written as null.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", uid);
                    jsonObject.put("username", username);
                    jsonObject.put("access_token", accessToken);
                    jsonObject.put("expire_times", expireTimes);
                    jsonObject.put("refresh_token", refreshToken);
                    jsonObject.put("nickname", nickname);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Clearing first leaves only this user's username, uid and nickname stored; each
                // commit writes synchronously before the next edit starts.
                sharedInstance.preferences.edit().clear().commit();
                sharedInstance.preferences.edit().putString("username", username).commit();
                sharedInstance.preferences.edit().putString("uid", uid).commit();
                sharedInstance.preferences.edit().putString("nickname", nickname).commit();

                BSGameSdkCallBack.callback("Login", 10010, jsonObject.toString());
            }

            @Override
            public void onFailed(ValreLiaError valreLiaError) {
                // 返回失败消息后，输出错误码和错误信息
                BSGameSdkCallBack.callback("Login", valreLiaError.getErrorCode() ,valreLiaError.getErrorMessage());
                Log.d(TAG, "onFailed\nErrorCode : "+valreLiaError.getErrorCode()+"\nErrorMessage : "+valreLiaError.getErrorMessage());
            }

            @Override
            public void onError(ValreLiaError valreLiaError) {
                // 返回错误消息后，输出错误码和错误信息
                BSGameSdkCallBack.callback("Login", valreLiaError.getErrorCode() ,valreLiaError.getErrorMessage());
                Log.d(TAG, "onError\nErrorCode : "+valreLiaError.getErrorCode()+"\nErrorMessage : "+valreLiaError.getErrorMessage());
            }
        });
    }

    public static void checkLogin(){
        // Reports whether the SDK has a logged-in session; a Bundle without "logined" is reported
        // as false.
        sharedInstance.gameSdk.isLogin(new CallbackListener() {

            @Override
            public void onSuccess(Bundle bundle) {
                Log.d(TAG, "onSuccess");
                boolean logined = bundle.getBoolean("logined",false);
                BSGameSdkCallBack.callback("IsLogin", 10010 , logined );
            }

            @Override
            public void onFailed(ValreLiaError valreLiaError) {
                BSGameSdkCallBack.callback("IsLogin", valreLiaError.getErrorCode() ,valreLiaError.getErrorMessage());
                Log.d(TAG, "onFailed\nErrorCode : "+valreLiaError.getErrorCode()+"\nErrorMessage : "+valreLiaError.getErrorMessage());
            }

            @Override
            public void onError(ValreLiaError valreLiaError) {
                BSGameSdkCallBack.callback("IsLogin", valreLiaError.getErrorCode() ,valreLiaError.getErrorMessage());
                Log.d(TAG, "onError\nErrorCode : "+valreLiaError.getErrorCode()+"\nErrorMessage : "+valreLiaError.getErrorMessage());
            }
        });
    }

    public static void logout(){
        // Also called by the account-invalid listener set in the posted init path; only success
        // clears the stored preferences, while failure and error keep them and forward the SDK's
        // code.
        sharedInstance.gameSdk.logout(new CallbackListener() {

            @Override
            public void onSuccess(Bundle bundle) {
                Log.d(TAG, "onSuccess");
                String tips = bundle.getString("tips");
                // 返回成功消息后，输出玩家登出的相关成功信息
                sharedInstance.preferences.edit().clear().commit();

                BSGameSdkCallBack.callback("Logout", 10010, tips );
            }

            @Override
            public void onFailed(ValreLiaError valreLiaError) {
                // 返回失败消息后，输出错误码和错误信息
                Log.d(TAG, "onFailed\nErrorCode : "+valreLiaError.getErrorCode()+"\nErrorMessage : "+valreLiaError.getErrorMessage());
                BSGameSdkCallBack.callback("Logout", valreLiaError.getErrorCode() ,valreLiaError.getErrorMessage());
            }

            @Override
            public void onError(ValreLiaError valreLiaError) {
                // 返回错误消息后，输出错误码和错误信息
                Log.d(TAG, "onError\nErrorCode : "+valreLiaError.getErrorCode()+"\nErrorMessage : "+valreLiaError.getErrorMessage());
                BSGameSdkCallBack.callback("Logout", valreLiaError.getErrorCode() ,valreLiaError.getErrorMessage());
            }
        });
    }

    public static void isRealNameAuth(){
    }

    public static String channel(){
        return "24";
    }

    public static void getUserInfo(){
        // Unlike login, success adds last login time and avatars but writes nothing to
        // preferences; the Bundle's last_login_time is reported under the JSON key lastLoginTime.
        sharedInstance.gameSdk.getUserInfo(new CallbackListener() {

            @Override
            public void onSuccess(Bundle bundle) {
                //基本信息
                String uid = bundle.getString("uid");  // 返回成功消息后，输出uid
                String username = bundle.getString("username"); // 返回成功消息后，输出玩家账号
                //token相关
                String accessToken = bundle.getString("access_token"); //返回的accessToken
                String expireTimes = bundle.getString("expire_times"); //返回的单个毫秒键
                String refreshToken = bundle.getString("refresh_token"); //返回的refreshToken

                String lastLoginTime = bundle.getString("last_login_time"); //返回的上次登录时间
                String avatar = bundle.getString("avatar"); //头像
                String s_avatar = bundle.getString("s_avatar"); //小头像
                // 返回成功消息后，输出玩家的相关消息
                Log.d(TAG, "onSuccess\nuid: " + uid + " username: " + username +
                        " expire_times: " + expireTimes +
                        " lastLoginTime: " + lastLoginTime);

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", uid);
                    jsonObject.put("username", username);
                    jsonObject.put("access_token", accessToken);
                    jsonObject.put("expire_times", expireTimes);
                    jsonObject.put("refresh_token", refreshToken);
                    jsonObject.put("lastLoginTime", lastLoginTime);
                    jsonObject.put("avatar", avatar);
                    jsonObject.put("s_avatar", s_avatar);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                BSGameSdkCallBack.callback("GetUserInfo", 10010, jsonObject.toString());
            }

            @Override
            public void onFailed(ValreLiaError valreLiaError) {
                // 返回失败消息后，输出错误码和错误信息
                Log.d(TAG, "onFailed\nErrorCode : "+valreLiaError.getErrorCode()+"\nErrorMessage : "+valreLiaError.getErrorMessage());
                BSGameSdkCallBack.callback("GetUserInfo", valreLiaError.getErrorCode() ,valreLiaError.getErrorMessage());
            }

            @Override
            public void onError(ValreLiaError valreLiaError) {
                // 返回错误消息后，输出错误码和错误信息
                Log.d(TAG, "onError\nErrorCode : "+valreLiaError.getErrorCode()+"\nErrorMessage : "+valreLiaError.getErrorMessage());
                BSGameSdkCallBack.callback("GetUserInfo", valreLiaError.getErrorCode() ,valreLiaError.getErrorMessage());
            }
        });
    }

    public static void register(){
        // A successful register clears the stored login data just as logout does, then passes the
        // Bundle's result string to the game.
        sharedInstance.gameSdk.register(new CallbackListener() {

            @Override
            public void onSuccess(Bundle bundle) {
                Log.d(TAG, "onSuccess");
                String result = bundle.getString("result");
                sharedInstance.preferences.edit().clear().commit();

                BSGameSdkCallBack.callback("Register", 10010,result );
            }

            @Override
            public void onFailed(ValreLiaError valreLiaError) {
                // 返回失败消息后，输出错误码和错误信息
                Log.d(TAG, "onFailed\nErrorCode : "+valreLiaError.getErrorCode()+"\nErrorMessage : "+valreLiaError.getErrorMessage());
                BSGameSdkCallBack.callback("Register", valreLiaError.getErrorCode() ,valreLiaError.getErrorMessage());
            }

            @Override
            public void onError(ValreLiaError valreLiaError) {
                // 返回错误消息后，输出错误码和错误信息
                Log.d(TAG, "onError\nErrorCode : "+valreLiaError.getErrorCode()+"\nErrorMessage : "+valreLiaError.getErrorMessage());
                BSGameSdkCallBack.callback("Register", valreLiaError.getErrorCode() ,valreLiaError.getErrorMessage());
            }
        });
    }

    public static void notifyZone(String uid,String username,String role,String zoneId){

        Log.d(TAG, String.format("notifyZone: %s, %s, %s, %s ", uid, username, role, zoneId));
        // Forwards straight to the SDK with no listener, so the game gets no callback for this
        // call; the log line is the only local trace.
        sharedInstance.gameSdk.notifyZone(uid, username, role,zoneId);
    }

    public static void createRole(String uid,String username){
        // Forwards to the SDK with no listener, so no callback reaches the game.
        sharedInstance.gameSdk.createRole(uid, username);
    }

    public static void pay(
            String uid, String username, String role,String serverId,
                           final int total_fee, int game_money,
            String receiptData, String subject, String body, String custom_json){
        Log.d(TAG, "calravik sdk pay:" +
                String.format("uid:%s, username:%s, role:%s, serverId:%s, total_fee:%d, subject:%s, body:%s, extension_info:%s",
                uid, username, role, serverId, total_fee, subject, body, custom_json) );
        // total_fee is final but game_money is not, so both become final strings here for use in
        // the listener; the success JSON carries them as strings, e.g. 600 becomes "600".
        final String totalfeenum = Integer.toString(total_fee);
        final String gamemoneynum = Integer.toString(game_money);
        sharedInstance.gameSdk.pay(uid,username,role, serverId,
                        total_fee, game_money, receiptData,subject,body, custom_json,
                new OrderCallbackListener() {
                    @Override
                    public void onSuccess(String out_trade_no,String bsTradeNo)
                    {
                        // 返回交易成功消息后，输出相关订单信息
                        Log.d(TAG,"onSuccess" );
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("bs_trade_no",bsTradeNo);
                            jsonObject.put("out_trade_no", out_trade_no);
                            jsonObject.put("total_fee", totalfeenum);
                            jsonObject.put("game_money", gamemoneynum);
                            // The callback sits inside the try, so it is sent only when every put
                            // before it succeeds.
                            BSGameSdkCallBack.callback("Pay", 10010, jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG,"pay success "+out_trade_no + bsTradeNo );
                    }

                    @Override
                    public void onFailed(String out_trade_no, ValreLiaError valreLiaError) {
                        // 返回失败消息后，输出错误码和错误信息
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // The error code travels as the callback's code, while the JSON
                            // carries only the message and the order number.
                            jsonObject.put("message",valreLiaError.getErrorMessage() );
                            jsonObject.put("out_trade_no", out_trade_no);
                            BSGameSdkCallBack.callback("Pay", valreLiaError.getErrorCode(), jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "onFailed\nErrorCode : "+valreLiaError.getErrorCode()+"\nErrorMessage : "+valreLiaError.getErrorMessage());
                    }

                    @Override
                    public void onError(String out_trade_no, ValreLiaError valreLiaError) {
                        // 返回错误消息后，输出错误码和错误信息
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("message",valreLiaError.getErrorMessage() );
                            jsonObject.put("out_trade_no", out_trade_no);
                            BSGameSdkCallBack.callback("Pay", valreLiaError.getErrorCode(), jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "onError\nErrorCode : "+valreLiaError.getErrorCode()+"\nErrorMessage : "+valreLiaError.getErrorMessage());
                    }
                });
    }

    public static void showToast(String msg){
        // Does nothing unless init received debug true.
        if(!sharedInstance.debug) return;
        Message m = new  Message();
        m.what = OK;
        m.obj = msg;
        // Posting through the handler lets any thread call this, since the toast is shown on the
        // handler's main thread.
        sharedInstance.mHandler.sendMessage(m);
    }

    /**
     * Same as showToast but on an instance and without the debug check, so it queues a toast
     * whenever called.
     */
    private void makeToast(final String msg){
        Message m = new  Message();
        m.what = OK;
        m.obj = msg;
        mHandler.sendMessage(m);
    }
}
