package com.calravik.a3;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the SDK's results to the game: one message to the game object "BSGameSdk", method
 * "OnSdkCallback", with the JSON {"method", "code", "data"}.
 */
public class BSGameSdkCallBack {
    public static final String GAME_OBJECT = "BSGameSdk";
    public static final String GAME_METHOD = "OnSdkCallback";

    public static void callback(String method, int code, String msg) {
        send(method, code, msg);
    }

    public static void callback(String method, int code, boolean value) {
        send(method, code, value);
    }

    private static void send(String method, int code, Object data) {
        JSONObject json = new JSONObject();
        try {
            json.put("method", method);
            json.put("code", code);
            json.put("data", data);
        } catch (JSONException e) {
            Log.e(BSGameSdkCenter.TAG, "callback", e);
        }
        UnityPlayer.UnitySendMessage(GAME_OBJECT, GAME_METHOD, json.toString());
    }
}
