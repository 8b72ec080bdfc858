/*
 * Wraps the WeChat Open SDK around one static IWXAPI that init creates and that login, sendMini,
 * gotoService and shareLogDb all share. login sends an auth request carrying a random state. The
 * entry activities pass WeChat's reply through handleIntent to onResp, which accepts the code only
 * when that state matches the one saved by the latest login. onResp then posts the code to
 * codeLiveData and, if bindWx is set, starts the access-token and user-info HTTP chain. bindPhone
 * turns the stored RegisterData profile plus a code and mobile into a JSON POST to the bind
 * endpoint. init must run first: only handleIntent checks iwxapi for null.
 */
package com.elsalix.babymo.app.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.lib.data.LogManager;
import com.lib.util.StringUtil;
import com.lib.util.http.HttpUtil;
import com.elsalix.babymo.app.android.BuildConfig;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.base.BaseCallback;
import com.elsalix.babymo.app.android.module.main.BabyApplication;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class WXUtil {

    /**
     * Null until init runs; login, sendMini, gotoService and shareLogDb dereference it directly.
     */
    public static IWXAPI iwxapi;
    public static String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Receives each accepted auth code through postValue, which may be called off the main thread;
     * observers get it on the main thread.
     */
    public static MutableLiveData<String> codeLiveData = new MutableLiveData<>();
    private static final SecureRandom STATE_RANDOM = new SecureRandom();
    /**
     * State sent with the most recent login; isExpectedState reads and clears it.
     */
    private static String authState;

    /**
     * Registers the app id once now and again whenever WeChat sends its refresh broadcast, using
     * the receiver registered on the given context.
     */
    public static void init(Context context) {
        iwxapi = WXAPIFactory.createWXAPI(context, APP_ID, true);
        iwxapi.registerApp(APP_ID);
        // 将应用的appId注册到微信
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                iwxapi.registerApp(APP_ID);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    public static void login(Context context) {
        if (!iwxapi.isWXAppInstalled()) {
            BabyApplication.showToastByMain("目前只支援微信分享，请先安装微信。");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // 130 random bits written in base 32 give at most 26 characters. A new login overwrites
        // any pending state, so only the newest request's reply can match.
        authState = new BigInteger(130, STATE_RANDOM).toString(32);
        req.state = authState;
        iwxapi.sendReq(req);
    }

    /**
     * Clears authState before comparing, so each state is accepted at most once. A repeated reply,
     * a null state, or a reply with no pending login returns false.
     */
    private static boolean isExpectedState(String state) {
        String expected = authState;
        authState = null;
        return expected != null && expected.equals(state);
    }

    public static void onReq(BaseReq baseReq) {
    }

    /**
     * Read by onResp: when true, an accepted code also starts getAccessToken. It is reset at the
     * end of every onResp call.
     */
    public static boolean bindWx = false;
    /**
     * Registration profile that bindPhone converts. It must be non-null with non-null data before
     * bindPhone, because getInstance reads userInfo.data.
     */
    public static RegisterData babyUserInfo;

    public static void onResp(BaseResp baseResp) {

        int type = baseResp.getType();
        System.out.println("xxyy wx " + type + " " + baseResp.errCode);

        // Short-circuit order means isExpectedState runs only for successful SendAuth responses,
        // so failed or non-auth replies leave the pending state in place.
        if(baseResp.errCode == 0 && baseResp instanceof SendAuth.Resp
                && isExpectedState(((SendAuth.Resp) baseResp).state)) {
            String code = ((SendAuth.Resp) baseResp).code;

            System.out.println("xxyy code received");

            if (bindWx) {
                getAccessToken(code);
            }

            codeLiveData.postValue(code);
        }

        // Cleared for every response type, so the flag never carries over past the next reply.
        bindWx = false;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * The SDK parses the intent and calls the handler's onReq or onResp, which the entry
     * activities forward back here.
     */
    public static void handleIntent(IWXAPIEventHandler activity, Intent intent) {
        if (iwxapi == null) {
            return;
        }
        iwxapi.handleIntent(intent, activity);
    }

    public static void sendMini(Context context, String path, String title, String desc) {
        if (!iwxapi.isWXAppInstalled()) {
            BabyApplication.showToastByMain("目前只支援微信分享，请先安装微信。");
            return;
        }

        // 初始化一个WXMiniProgramObject，填写xcx appId
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = "http://miniapp.example"; // 低版本微信打开分享过来的小程序显示网页内容
        // Debug builds open the preview build of the mini program; release builds open the
        // released one.
        miniProgramObj.miniprogramType = BuildConfig.DEBUG ? WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW : WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE; // 2: 体验版, 0: 正式版
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
        miniProgramObj.path = path;            //小程序页面路径

        // 用WXMiniProgramObject对象初始化一个WXMediaMessage对象，填写小程序标题、描述等

        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = title;
        msg.description = desc;

        // 使用应用图标作为缩略图
        Resources res = context.getResources();
        // The cast assumes the mipmap resolves to a BitmapDrawable; any other drawable type throws
        // ClassCastException.
        Drawable icon = res.getDrawable(R.mipmap.ic_login_icon);
        Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();

        ByteArrayOutputStream bmpStream = new ByteArrayOutputStream();
        // PNG is lossless, so Bitmap.compress ignores the quality value 50.
        bitmap.compress(Bitmap.CompressFormat.PNG, 50, bmpStream);

        msg.thumbData = bmpStream.toByteArray();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // WXSceneSession sends the card to a chat the user picks.
        req.scene = SendMessageToWX.Req.WXSceneSession;

        iwxapi.sendReq(req);
    }

    public static void gotoService(){
        if (!iwxapi.isWXAppInstalled()) {
            BabyApplication.showToastByMain("目前只支援微信分享，请先安装微信。");
            return;
        }

        // When the installed WeChat's API level is below SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT, the
        // method returns without a request or a toast.
        int WXSDK_INT = iwxapi.getWXAppSupportAPI();
        if (WXSDK_INT >= Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {
            // 客服接入会话
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            // 企业ID
            req.corpId = "YOUR_CORP_ID";
            // 客服URL，从客服管理后台获取
            req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";
            iwxapi.sendReq(req);
        }
    }

    /**
     * 用户信息
     */
    public static class BabyUserInfo {
        public String appid; // APPID
        public String avatarUrl; // 用户头像
        public String city; // 用户所在城市
        public String code; //用户登录 code
        public String country; // 用户所在国家
        public String encryptedData; // 加密数据
        public int gender; // 用户性别
        public String iv; // 加密算法初始向量
        public String mobile; // 手机号
        public String nickName; // 用户昵称
        public String openId; // 用户标识
        public String province; // 用户所在省份
        public String unionId;// 用户在开放平台的唯一标识符

        /**
         * Copies the profile fields from userInfo.data and sets appid. code, mobile, encryptedData
         * and iv stay null for the caller to fill.
         */
        public static BabyUserInfo getInstance(RegisterData userInfo) {

            BabyUserInfo babyUserInfo  = new BabyUserInfo();
            babyUserInfo.appid = APP_ID;
            babyUserInfo.avatarUrl = userInfo.data.headimgurl;
            babyUserInfo.city = userInfo.data.city;
            babyUserInfo.country = userInfo.data.country;
            babyUserInfo.gender = userInfo.data.sex;
            babyUserInfo.nickName = userInfo.data.nickname;
            babyUserInfo.openId = userInfo.data.openid;
            babyUserInfo.province = userInfo.data.province;
            babyUserInfo.unionId = userInfo.data.unionid;

            return babyUserInfo;
        }

        /**
         * Same mapping as the RegisterData overload, but it reads the fields directly from the
         * user-info response.
         */
        public static BabyUserInfo getInstance(WxUserInfo userInfo) {

            BabyUserInfo babyUserInfo  = new BabyUserInfo();
            babyUserInfo.appid = APP_ID;
            babyUserInfo.avatarUrl = userInfo.headimgurl;
            babyUserInfo.city = userInfo.city;
            babyUserInfo.country = userInfo.country;
            babyUserInfo.gender = userInfo.sex;
            babyUserInfo.nickName = userInfo.nickname;
            babyUserInfo.openId = userInfo.openid;
            babyUserInfo.province = userInfo.province;
            babyUserInfo.unionId = userInfo.unionid;

            return babyUserInfo;
        }
    }

    /**
     * Binds the stored profile with the WeChat code and the account's mobile. bindUserInfo only
     * enqueues the request, so bindWx is false again before the request finishes. babyUserInfo is
     * cleared, so the next bind needs fresh data.
     */
    public static void bindPhone(String code, String mobile) {
        bindWx = true;
        // Throws NullPointerException if babyUserInfo was never set or was already cleared by an
        // earlier call.
        BabyUserInfo userInfo = BabyUserInfo.getInstance(babyUserInfo);
        userInfo.code = code;
        userInfo.mobile = mobile;
        bindUserInfo(userInfo);
        bindWx = false;
        babyUserInfo = null;
    }

    /**
     * Trades the auth code for a token with a GET whose query comes from params. On success it
     * passes the parsed access_token and openid to getWeChatUserInfo. Any exception while reading
     * or parsing ends the chain with no further call.
     */
    public static void getAccessToken(String code) {

        Map<String, String> params = new HashMap<>();
        params.put("appid", APP_ID);
        params.put("code", code);
        params.put("grant_type", "authorization_code");

        Request.Builder builder = new Request.Builder();
        builder.url(StringUtil.attachParam("https://api.weixin.qq.com/sns/oauth2/access_token", params));
        // GET takes no request body, hence null.
        builder.method("GET", null);

        HttpUtil.okHttpClient.newCall(builder.build()).enqueue(new BaseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    Gson gson = new Gson();
                    AccessToken token = gson.fromJson(response.body().string(), AccessToken.class);
                    getWeChatUserInfo(token.access_token, token.openid);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Requests the profile for this token and openid; the response body is parsed into WxUserInfo
     * inside the callback.
     */
    private static void getWeChatUserInfo(String token, String openid) {

        Map<String, String> params = new HashMap<>();
        params.put("access_token", token);
        params.put("openid", openid);
        Request.Builder builder = new Request.Builder();
        builder.url(StringUtil.attachParam("https://api.weixin.qq.com/sns/userinfo", params));
        HttpUtil.okHttpClient.newCall(builder.build()).enqueue(new BaseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    Gson gson = new Gson();
                    WxUserInfo wxUserInfo = gson.fromJson(response.body().string(), WxUserInfo.class);
                } catch (Exception ignore) {
                }
            }
        });
    }

    /**
     * Serializes every BabyUserInfo field with Gson, including nulls left by getInstance, and
     * POSTs the JSON to MyHttpUtil.wxBind. The same body string is handed to BaseCallback, whose
     * handlers process the result.
     */
    private static void bindUserInfo(BabyUserInfo userInfo) {

        Gson gson = new Gson();
        String body = gson.toJson(userInfo);
        Request.Builder builder = new Request.Builder();
        builder.url(MyHttpUtil.wxBind);
        builder.method("POST", RequestBody.create(
                MediaType.parse("application/json"),body));

        HttpUtil.okHttpClient.newCall(builder.build()).enqueue(new BaseCallback(body) {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
            }
        });
    }

    /**
     * Gson fills fields by name, so these names must match the JSON keys of the OAuth token
     * response.
     */
    public static class AccessToken {
        public String access_token;
        public int expires_in;
        public String refresh_token;
        public String openid;
        public String scope;
        public String unionid;
    }

    /**
     * Parsed from the user-info JSON by field name; sex is an int, and a non-numeric value would
     * make Gson throw.
     */
    public static class WxUserInfo {
        public String openid; //用户的唯一标识
        public String nickname; //用户昵称
        public int sex; // 用户的性别
        public String province; // 用户个人资料填写的省份
        public String city; // 普通用户个人资料填写的城市
        public String country; // 国家
        public String headimgurl; //用户头像
        public List<?> privilege; //用户特权信息，json 数组
        public String language; // 语言

        public String unionid; // 用户统一标识
    }

    /**
     * Envelope with a status code, message and profile data; getInstance reads only data.
     */
    public static class RegisterData {

        public int code;
        public DataDTO data;
        public String msg;

        public static class DataDTO {
            public int errcode;
            public String errmsg;
            public String city;
            public String country;
            public String headimgurl;
            public String nickname;
            public String openid;
            public String province;
            public String sessionId;
            public int sex;
            public String unionid;
        }
    }

    /**
     * Returns null for a null or missing file. Otherwise it builds a FileProvider content URI and
     * grants the WeChat package read access to it. getUriForFile throws IllegalArgumentException
     * if AUTHORITY matches no declared provider or the file lies outside its configured paths.
     */
    static String getFileUri(Context context, File file) {
        if(file == null || !file.exists()) {
            return null;
        }
        // 如果有文件，则进行授权
        String AUTHORITY = "com.elsalix.babymo.app.android.fileprovider";
        Uri imageUri = FileProvider.getUriForFile(context, AUTHORITY,file);
        context.grantUriPermission("com.tencent.mm", imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return imageUri.toString();
    }

    /**
     * 通过微信分享日志压缩包
     * */
    public static void shareLogDb(Context context){
        // 初始化WXFileObject和WXMediaMessage对象
        WXFileObject fileObject = new WXFileObject();
        // Null when the log file does not exist, but the request is still sent.
        fileObject.filePath = getFileUri(context, LogManager.getLogFile());
        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = fileObject;

        // Pattern has no year, so titles only differ by month, day and time to the second.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
        String dateStr = dateFormat.format(new Date());
        // 设置标题和描述
        mediaMessage.title = "BabyMo日志 " + dateStr;
        mediaMessage.description = "send log db";

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The SDK returns this tag in the response's transaction field, so the reply can be
        // matched to this send.
        req.transaction = "sendLog";
        req.message = mediaMessage;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // 调用api接口发送数据到微信
        iwxapi.sendReq(req);
    }
}
