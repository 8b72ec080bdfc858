// Stand-in for the DCloud uni-app SDK: base of a sign-in plugin; results go to the JS callback id each call passed first.
package io.dcloud.feature.oauth;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.util.SP;

public abstract class BaseOAuthService {
    /** The SharedPreferences bundle that keeps each service's token under its id. */
    public static final String TOKEN_BUNDLE = "oauth_token";

    protected String id;
    protected String description;
    protected boolean nativeClient;
    protected JSONObject authResult;
    protected JSONObject userInfo;

    private Context context;
    private Call loginCall;
    private Call userInfoCall;
    private Call logoutCall;

    /** A pending call from a page: its webview and JS callback id (the first argument). */
    private static class Call {
        final IWebview webview;
        final String callbackId;

        Call(IWebview webview, JSONArray args) {
            this.webview = webview;
            this.callbackId = args != null ? args.optString(0, null) : null;
        }

        void finish(JSONObject result, boolean success) {
            if (webview != null && callbackId != null) {
                webview.callback(callbackId, result, success);
            }
        }
    }

    public void init(Context context) {
        this.context = context;
    }

    public void initAuthOptions(JSONObject rootLoginOptions) {
    }

    public void login(IWebview pWebViewImpl, JSONArray pJsArgs) {
        loginCall = new Call(pWebViewImpl, pJsArgs);
    }

    public void getUserInfo(IWebview pWebViewImpl, JSONArray pJsArgs) {
        userInfoCall = new Call(pWebViewImpl, pJsArgs);
    }

    public void logout(IWebview pWebViewImpl, JSONArray pJsArgs) {
        logoutCall = new Call(pWebViewImpl, pJsArgs);
    }

    /** The service's id and description. */
    protected JSONObject makeResultJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("description", description);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** makeResultJson with the current authResult and userInfo. */
    protected JSONObject makeResultJSONObject() {
        JSONObject json = makeResultJson();
        try {
            json.put("authResult", authResult);
            json.put("userInfo", userInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    protected JSONObject getErrorJsonbject(int code, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    protected JSONObject getErrorJsonbject(int code, String message, int innerCode) {
        JSONObject json = getErrorJsonbject(code, message);
        try {
            json.put("innerCode", innerCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** Keeps the token of a successful login, then answers the login call (once). */
    protected void onLoginFinished(JSONObject result, boolean success) {
        if (success && authResult != null) {
            SP.getOrCreateBundle(context, TOKEN_BUNDLE).edit().putString(id, authResult.toString()).commit();
        }
        Call call = loginCall;
        loginCall = null;
        if (call != null) call.finish(result, success);
    }

    protected void onGetUserInfoFinished(JSONObject result, boolean success) {
        Call call = userInfoCall;
        userInfoCall = null;
        if (call != null) call.finish(result, success);
    }

    protected void onLogoutFinished(JSONObject result, boolean success) {
        Call call = logoutCall;
        logoutCall = null;
        if (call != null) call.finish(result, success);
    }

    /** Removes the token kept by onLoginFinished. */
    protected void removeToken() {
        SP.getOrCreateBundle(context, TOKEN_BUNDLE).edit().remove(id).commit();
    }
}
