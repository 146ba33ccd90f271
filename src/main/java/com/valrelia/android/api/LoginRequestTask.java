/*
 * Sends a password login request to one base URL and fills the caller's ValreLiaAuth object from
 * the reply. Parameters are gathered, extended and signed, then posted. A forbidden response or a
 * password-timeout error hands off to accountService.retryLogin, while a successful reply is
 * followed by fetchAuth, whose result is merged into the same auth. execute just forwards the base
 * URL to requestLogin.
 */
package com.valrelia.android.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.valrelia.android.api.asynchttp.HTTPFobiddenException;
import com.valrelia.android.api.asynchttp.HttpDNSConfig;
import com.valrelia.android.api.asynchttp.HttpManager;
import com.valrelia.android.utils.LogUtils;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpPost;

/**
 * All inputs are fixed at construction, and the same auth object is filled in and returned.
 */
class LoginRequestTask extends RequestTask {
    final AccountService accountService;
    final Context context;
    final String userId;
    final String pwd;
    final String check;
    final String accessKey;
    final String uid;
    final ValreLiaAuth auth;
    final String token;

    LoginRequestTask(AccountService accountService, Context context, String userId, String pwd, String check, String accessKey, String uid, ValreLiaAuth auth, String token) {
        this.accountService = accountService;
        this.context = context;
        this.userId = userId;
        this.pwd = pwd;
        this.check = check;
        this.accessKey = accessKey;
        this.uid = uid;
        this.auth = auth;
        this.token = token;
    }

    public ValreLiaAuth requestLogin(String baseUrl) throws ValreLiaExceptionCode, IOException, HttpException {
        Uri.Builder uriBuilder = Uri.parse(baseUrl).buildUpon();
        // path replaces any path already in baseUrl.
        uriBuilder.path("/api/client/login");

        Map<String, String> params = AccountService.buildParams(context);
        addCommonParams(params);

        params.put("user_id", userId);
        params.put("pwd", pwd);
        if (!TextUtils.isEmpty(check)) {
            params.put("check", check);
        }
        if (!TextUtils.isEmpty(accessKey)) {
            params.put("access_key", accessKey);
        }
        if (!TextUtils.isEmpty(uid)) {
            params.put("uid", uid);
        }
        // Extra parameters are added before signParams so they are already in the map when it
        // runs.
        accountService.appendExtraParams(context, params, baseUrl);
        AccountService.signParams(params);

        Uri uri = uriBuilder.build();
        LogUtils.e("", uri.toString());

        HttpPost post = HttpDNSConfig.queryCachePost(uri.toString(), params);
        post.addHeader("User-Agent", "Mozilla/5.0 GameSDK");
        LogUtils.d(post.getURI().toString());


        String resText = null;

        // resText is assigned before readAnswer, so when readAnswer throws it still holds the
        // reply for readRetryToken; if executeForString itself fails, resText stays null.
        try {
            resText = HttpManager.executeForString(context, post);
            LogUtils.e("", resText);
            auth.readAnswer(resText, context);
        } catch (HTTPFobiddenException e) {
            LogUtils.printExceptionStackTrace(e);
            accountService.clearAccountCache(context);
            return accountService.retryLogin(context, userId, token, uid, accessKey, check, auth);
        } catch (ValreLiaExceptionCode e) {
            if (e.mCode == ValreLiaExceptionCode.E_CODE_PWD_TIMEOUT) {
                auth.readRetryToken(resText);
                return accountService.retryLogin(context, userId, token, uid, accessKey, check, auth);
            } else {
                throw e;
            }
        }

        // Reached only after readAnswer succeeds; auth.token as it stands now is used to fetch
        // further data, which is merged into auth before it is returned.
        auth.merge(accountService.fetchAuth(context, "", auth.token, "", "", 0, check));
        return auth;
    }

    @Override
    public Object execute(String baseUrl) throws ValreLiaExceptionCode, IOException, HttpException {
        return requestLogin(baseUrl);
    }
}
