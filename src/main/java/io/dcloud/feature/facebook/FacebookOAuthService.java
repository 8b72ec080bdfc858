/*
 * Signs a user in with the Facebook Android SDK and reports the token and profile back through the
 * base OAuth service's finish callbacks. init calls initSDK, which registers a single login
 * callback, and login and getUserInfo only start an SDK login when no valid token exists. The
 * activity result of that login is forwarded into callbackManager by a system event listener, and
 * the registered callback then fills authResult. getUserInfo combines the cached Profile with an
 * email fetched by getUserDetailsFromFB, which runs a Graph request raced against a 15 second
 * watchdog thread.
 */
package io.dcloud.feature.facebook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import io.dcloud.application.DCLoudApplicationImpl;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.constant.DOMException;
import io.dcloud.feature.oauth.BaseOAuthService;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookOAuthService extends BaseOAuthService {
    @Override
    public void init(Context context) {
        super.init(context);
        mContext = context;
        id = "facebook";
        // nativeClient is set and initSDK runs last, so callbackManager and the login callback
        // exist before any login or getUserInfo call can forward an activity result to them.
        description = DCLoudApplicationImpl.self().getContext().getString(R.string.dcloud_feature_oauth_facebook_plugin_description);
        nativeClient = true;
        initSDK();
    }

    @Override
    public void initAuthOptions(JSONObject rootLoginOptions) {

    }

    /**
     * Answers immediately from a valid cached token; otherwise the outcome arrives later through
     * the callback registered in initSDK.
     */
    @Override
    public void login(IWebview pWebViewImpl, JSONArray pJsArgs) {
        super.login(pWebViewImpl, pJsArgs);
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if (!isLoggedIn) {
            // The SDK login screen returns through onActivityResult, so the listener hands request
            // code, result code and Intent to callbackManager, which dispatches them to the
            // FacebookCallback from initSDK; returning false leaves the event to other listeners.
            pWebViewImpl.obtainApp().registerSysEventListener(new ISysEventListener() {
                @Override
                public boolean onExecute(SysEventType pEventType, Object pArgs) {
                    Object[] _args = (Object[]) pArgs;
                    int requestCode = (int) _args[0];
                    int resultCode = (int) _args[1];
                    Intent data = (Intent) _args[2];
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                    return false;
                }
            }, ISysEventListener.SysEventType.onActivityResult);
            LoginManager.getInstance().logInWithReadPermissions(pWebViewImpl.getActivity(), Arrays.asList("public_profile", "email"));
        } else {
            authResult = getFacebookAuthResult(accessToken);
            JSONObject sucJSON = makeResultJSONObject();
            onLoginFinished(sucJSON, true);
        }

    }

    /**
     * Both openid and unionid carry the token's user id, and expires_in holds whatever getExpires
     * returns; a JSONException is printed and the fields written so far are still returned.
     */
    private JSONObject getFacebookAuthResult(AccessToken accessToken) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("expires_in", accessToken.getExpires());
            jsonObject.put("access_token", accessToken.getToken());
            jsonObject.put("openid", accessToken.getUserId());
            jsonObject.put("unionid", accessToken.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void getUserInfo(IWebview pWebViewImpl, JSONArray pJsArgs) {
        super.getUserInfo(pWebViewImpl, pJsArgs);
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();

        // Without a valid token this only starts a login, whose result is reported by the initSDK
        // callback through onLoginFinished rather than onGetUserInfoFinished.
        if (!isLoggedIn) {
            pWebViewImpl.obtainApp().registerSysEventListener(new ISysEventListener() {
                @Override
                public boolean onExecute(SysEventType pEventType, Object pArgs) {
                    Object[] _args = (Object[]) pArgs;
                    int requestCode = (int) _args[0];
                    int resultCode = (int) _args[1];
                    Intent data = (Intent) _args[2];
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                    return false;
                }
            }, ISysEventListener.SysEventType.onActivityResult);
            LoginManager.getInstance().logInWithReadPermissions(pWebViewImpl.getActivity(), Arrays.asList("public_profile", "email"));
        } else {
            // The email lookup's success flag only decides whether "email" is added, so an error
            // or timeout there still reports a successful result built from the profile and token.
            if (Profile.getCurrentProfile() != null) {
                getUserDetailsFromFB(accessToken, new IGetUserInfoCallback() {
                    @Override
                    public void onDone(boolean isSuccess,String email,String msg) {
                        authResult = getFacebookAuthResult(accessToken);
                        Profile profile = Profile.getCurrentProfile();
                        userInfo = new JSONObject();
                        try {
                            // The picture URI is requested at 120 by 120 and unionid here is the
                            // profile id.
                            userInfo.put("headimgurl", profile.getProfilePictureUri(120, 120));
                            userInfo.put("nickname", profile.getName());
                            userInfo.put("unionid", profile.getId());
                            if(isSuccess) {
                                userInfo.put("email", email);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        JSONObject sucJSON = makeResultJSONObject();
                        onGetUserInfoFinished(sucJSON, true);
                    }
                });

            } else {
                // The profile fetch is asynchronous, so a background thread polls for it once a
                // second instead of blocking the caller.
                Profile.fetchProfileForCurrentAccessToken();
                new Thread() {
                    @Override
                    public void run() {
                        // Counter reaches 16 after the sixteenth one second sleep, so the wait
                        // ends after roughly 16 seconds; if the profile is still missing the error
                        // -1002 is reported.
                        int counter = 0;
                        while (Profile.getCurrentProfile() == null) {
                            // 等待，直到拿到。
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            counter++;
                            if (counter > 15) {
                                break;
                            }
                        }
                        if (Profile.getCurrentProfile() == null) {
                            onGetUserInfoFinished(getErrorJsonbject(-1002, DOMException.MSG_GET_TOKEN_ERROR), false);

                        } else {
                            getUserDetailsFromFB(accessToken, new IGetUserInfoCallback() {
                                @Override
                                public void onDone(boolean isSuccess,String email,String msg) {
                                    authResult = getFacebookAuthResult(accessToken);
                                    Profile profile = Profile.getCurrentProfile();
                                    userInfo = new JSONObject();
                                    try {
                                        userInfo.put("headimgurl", profile.getProfilePictureUri(120, 120));
                                        userInfo.put("nickname", profile.getName());
                                        userInfo.put("unionid", profile.getId());
                                        if(isSuccess) {
                                            userInfo.put("email", email);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    JSONObject sucJSON = makeResultJSONObject();
                                    onGetUserInfoFinished(sucJSON, true);
                                }
                            });

                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Clears the cached results and the stored token, drops the SDK's current token and logs out
     * of LoginManager before reporting success.
     */
    @Override
    public void logout(IWebview pWebViewImpl, JSONArray pJsArgs) {
        super.logout(pWebViewImpl, pJsArgs);
        userInfo = null;
        authResult = null;
        removeToken();
        AccessToken.setCurrentAccessToken(null);
        LoginManager.getInstance().logOut();
        JSONObject sucJSON = makeResultJson();
        onLogoutFinished(sucJSON, true);
    }

    /**
     * Fetches id, name and email of the token's user with an asynchronous Graph request, and a
     * watchdog thread reports "time out" if nothing has completed after 15 one second checks. The
     * callback may run on either the Graph callback thread or the watchdog thread.
     */
    public void getUserDetailsFromFB(AccessToken accessToken, final IGetUserInfoCallback iGetUserInfoCallback) {
        final AtomicBoolean hasTimeOut = new AtomicBoolean(false);
        final AtomicBoolean hasTaskDone = new AtomicBoolean(false);

        GraphRequest req = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // Done is marked before checking the timeout flag, so a response that arrives
                // after the watchdog fired is dropped instead of calling the callback a second
                // time.
                hasTaskDone.getAndSet(true);
                if (hasTimeOut.get()) {
                    return;//这个时候已经超时了。
                }
                if (response == null) {
                    iGetUserInfoCallback.onDone(false, "", "response null");
                } else {
                    if (response.getError() != null) {
                        iGetUserInfoCallback.onDone(false, "", response.getError().getErrorMessage());
                    } else {
                        // When the account exposes no email, getString throws and the lookup still
                        // counts as a success with an empty email.
                        String email = "";
                        try {
                            email = object.getString("email");
                        } catch (Exception e) {

                        }
                        iGetUserInfoCallback.onDone(true, email, "");
                    }
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email");
        req.setParameters(parameters);
        req.executeAsync();
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The check follows each sleep, so a request finishing in 3.5 seconds is noticed
                // at the fourth check and the thread returns without reporting.
                for (int i = 0; i < 15; i++) {
                    try {
                        Thread.sleep(1000);//15秒内处理完成。要不就算完了
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (hasTaskDone.get()) {
                        return;
                    }
                }
                hasTimeOut.getAndSet(true);
                iGetUserInfoCallback.onDone(false, "", "time out");
            }
        }.start();

    }

    private Context mContext;
    CallbackManager callbackManager;

    /**
     * Registers the only login callback; every SDK login started by login or getUserInfo reports
     * here through onLoginFinished.
     */
    private void initSDK() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        authResult = getFacebookAuthResult(loginResult.getAccessToken());
                        // Starting the profile fetch right after login lets a later getUserInfo
                        // find Profile.getCurrentProfile already set and skip the polling thread.
                        Profile.fetchProfileForCurrentAccessToken();
                        JSONObject sucJSON = makeResultJSONObject();
                        onLoginFinished(sucJSON, true);
                    }

                    @Override
                    public void onCancel() {
                        // Cancel is reported with code -2 and an SDK error with code -100 and the
                        // exception message.
                        onLoginFinished(getErrorJsonbject(-2, DOMException.MSG_USER_CANCEL), false);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        onLoginFinished(getErrorJsonbject(-100, exception.getMessage(), -1), false);
                    }
                });
    }

    /**
     * onDone receives whether the Graph request succeeded, the email (empty when unavailable) and
     * an error text that is empty on success.
     */
    interface IGetUserInfoCallback {
        void onDone(boolean isSuccess,String email,String msg);
    }
}
