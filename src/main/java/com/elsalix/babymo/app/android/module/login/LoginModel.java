/*
 * Keeps the login state and related data in static LiveData shared by all screens, and sends the
 * HTTP requests for the verification code, phone login, WeChat code login, user info, baby list
 * and user settings. The account LiveData is created lazily on first access from JSON stored in
 * AppDataDao, and the token is copied into MyHttpUtil.token. A successful login does not post the
 * account directly. It calls getUserInfo(true), which also starts getBabyList, adds the user data
 * to the account, and posts it through saveAccount. The OkHttp callbacks run off the main thread
 * and use postValue, while logout uses setValue and clears the caches of other modules before
 * opening LoginActivity.
 */
package com.elsalix.babymo.app.android.module.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.lib.data.AppDataDao;
import com.lib.util.Consumer;
import com.lib.util.http.HttpUtil;
import com.elsalix.babymo.app.android.module.base.BaseCallback;
import com.elsalix.babymo.app.android.module.base.BaseData;
import com.elsalix.babymo.app.android.module.growth.GrowthModel;
import com.elsalix.babymo.app.android.module.login.data.AccountData;
import com.elsalix.babymo.app.android.module.login.data.BabyListData;
import com.elsalix.babymo.app.android.module.login.data.LoginPostData;
import com.elsalix.babymo.app.android.module.login.data.UserInfoData;
import com.elsalix.babymo.app.android.module.login.data.VerifyCodeData;
import com.elsalix.babymo.app.android.module.login.data.VerifyCodePostData;
import com.elsalix.babymo.app.android.module.main.BabyApplication;
import com.elsalix.babymo.app.android.module.main.MainActivity;
import com.elsalix.babymo.app.android.module.mine.MineModel;
import com.elsalix.babymo.app.android.module.recipe.RecipeModel;
import com.elsalix.babymo.app.android.module.shopping.ShopModel;
import com.elsalix.babymo.app.android.util.DAOUtil;
import com.elsalix.babymo.app.android.util.MyHttpUtil;
import com.elsalix.babymo.app.android.util.WXUtil;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * <p>描述：登录处理</p>
 */
public class LoginModel extends ViewModel {

    /**
     * Created only in getAccountDataMutableLiveData; saveAccount, the login callbacks and logout
     * use this field directly, so the getter must have run before they are called.
     */
    private static MutableLiveData<AccountData> accountDataMutableLiveData;

    /**
     * Posted null on any failure; on success it holds the parsed response with the requested
     * mobile number copied in.
     */
    public static MutableLiveData<VerifyCodeData> verifyCodeDataMutableLiveData = new MutableLiveData<>();

    public static MutableLiveData<AccountData.DataDTO.UserDTO.BabyDTO> babyDTOMutableLiveData = new MutableLiveData<>();

    // 是否需要先注册
    public static MutableLiveData<Boolean> gotRegisterLiveData = new MutableLiveData<>();

    // 宝宝列表
    public static MutableLiveData<BabyListData> babyListDataMutableLiveData = new MutableLiveData<>();

    /**
     * In this class it serves only as the monitor for the lazy creation below; its integer value
     * is never read or changed.
     */
    private static AtomicInteger accountLock = new AtomicInteger(0);

    /**
     * 获取登录状态
     */
    public static MutableLiveData<AccountData> getAccountDataMutableLiveData() {
        // The lock ensures only one caller creates the LiveData and restores the stored account.
        synchronized (accountLock) {
            if (accountDataMutableLiveData == null) {
                accountDataMutableLiveData = new MutableLiveData<>();

                // saveAccount(null) stores an empty string, so an empty value means no one is
                // logged in.
                String value = AppDataDao.getValue(DAOUtil.ACCOUNT, "");
                if (!TextUtils.isEmpty(value)) {
                    AccountData ad = new Gson().fromJson(value, AccountData.class);
                    MyHttpUtil.token = ad.data.token;
                    // setValue only works on the main thread, so the first call of this getter has
                    // to be made there.
                    accountDataMutableLiveData.setValue(ad);
                    // save is false because this is a background refresh of an account restored
                    // from storage: a failed request keeps the cached account instead of posting
                    // null.
                    getUserInfo(false, ad);
                } else {
                    accountDataMutableLiveData.setValue(null);
                }
            }
        }

        return accountDataMutableLiveData;
    }

    /**
     * Returns -1 when there is no account or user, 0 when the baby list is null or empty, and
     * otherwise its size, for example 2 for two babies.
     */
    public static int getBabyCount() {
        AccountData accountData = getAccountDataMutableLiveData().getValue();
        if (accountData != null && accountData.data != null && accountData.data.user != null) {
            if (accountData.data.user.baby != null && accountData.data.user.baby.size() > 0) {
                return accountData.data.user.baby.size();
            } else {
                return 0;
            }
        }
        return -1;
    }

    /**
     * Uses the fetched baby list whenever one is loaded, even an empty one (giving 0); only when
     * no list has been loaded does it fall back to getBabyCount, which can return -1.
     */
    public static int getFocusBabyCount() {
        BabyListData babyListData = LoginModel.babyListDataMutableLiveData.getValue();
        if (babyListData != null && babyListData.data != null) {
            return babyListData.data.size();
        }
        return getBabyCount();
    }

    /**
     * 是否登录
     */
    public static boolean isLogin() {
        return getAccountDataMutableLiveData().getValue() != null;
    }

    /**
     * 若未登录需要先登录
     */
    public static boolean isLoginElseLogin(Context context) {
        if (getAccountDataMutableLiveData().getValue() == null) {
            context.startActivity(new Intent(context, LoginActivity.class));
            return false;
        }
        return true;
    }

    /**
     * 若未登录需要先登录
     */
    public static boolean isLoginElseLogin(Activity context) {
        if (getAccountDataMutableLiveData().getValue() == null) {
            context.startActivity(new Intent(context, LoginActivity.class));
            // Passing 0 for both animations opens the login screen with no transition.
            context.overridePendingTransition(0, 0);
            return false;
        }
        return true;
    }

    /**
     * 存储用户信息
     */
    public static void saveAccount(AccountData accountData) {
        // postValue is asynchronous, so getValue called right after this may still return the old
        // account.
        if (accountData != null) {
            MyHttpUtil.token = accountData.data.token;
            AppDataDao.insertValue(DAOUtil.ACCOUNT, new Gson().toJson(accountData));
            accountDataMutableLiveData.postValue(accountData);
        } else {
            // Logging out clears the stored account and the stored baby list, so the next
            // getBabyList has no cached list to fall back on.
            MyHttpUtil.token = "";
            AppDataDao.insertValue(DAOUtil.ACCOUNT, "");
            AppDataDao.insertValue(DAOUtil.BABY_LIST, "");
            accountDataMutableLiveData.postValue(null);
        }
    }

    /**
     * 获取验证码
     */
    public static void getVerifyCode(VerifyCodePostData verifyCodePostData) {
        // The send time is stored before the request, so it is recorded even when the request
        // fails.
        AppDataDao.insertValue(DAOUtil.VERIFY_CODE_TIME, System.currentTimeMillis());

        String body = new Gson().toJson(verifyCodePostData);

        Request.Builder builder = new Request.Builder();
        builder.url(MyHttpUtil.getVerifyCode);
        builder.method("POST", RequestBody.create(MediaType.parse("application/json"), body));

        HttpUtil.okHttpClient.newCall(builder.build()).enqueue(new BaseCallback(body) {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                super.onFailure(call, e);
                verifyCodeDataMutableLiveData.postValue(null);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                super.onResponse(call, response);

                try {
                    String value = response.body().string();
                    VerifyCodeData verifyCodeData = new Gson().fromJson(value, VerifyCodeData.class);
                    // Parsing happens before the status check; an empty body makes fromJson return
                    // null, the next line then throws, and the catch posts null.
                    if (response.code() < 400) {
                        verifyCodeData.mobile = verifyCodePostData.mobile;
                        verifyCodeDataMutableLiveData.postValue(verifyCodeData);
                    } else {
                        verifyCodeDataMutableLiveData.postValue(null);
                    }
                } catch (Exception e) {
                    verifyCodeDataMutableLiveData.postValue(null);
                }
            }
        });
    }

    /**
     * 登录
     */
    public static void login(LoginPostData loginPostData) {
        // 若微信有信息，则使用微信的sessionId登录
        if (WXUtil.babyUserInfo != null) {
            // loginAuto stores this registration data when the server answers code 1, so a phone
            // login that follows a WeChat attempt sends that sessionId.
            loginPostData.sessionId = WXUtil.babyUserInfo.data.sessionId;
        }

        String body = new Gson().toJson(loginPostData);

        Request.Builder builder = new Request.Builder();
        builder.url(MyHttpUtil.login);
        builder.method("POST", RequestBody.create(MediaType.parse("application/json"), body));

        HttpUtil.okHttpClient.newCall(builder.build()).enqueue(new BaseCallback(body) {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                super.onFailure(call, e);
                accountDataMutableLiveData.postValue(null);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                super.onResponse(call, response);

                try {
                    String value = response.body().string();
                    AccountData accountData = new Gson().fromJson(value, AccountData.class);
                    if (response.code() < 400) {
                        // On code 0 the account is not posted yet; getUserInfo(true) posts it
                        // after the user data arrives, or posts null if that request fails.
                        if (accountData.code == 0) {
                            MyHttpUtil.token = accountData.data.token;
                            getUserInfo(true, accountData);
                        } else {
                            MyHttpUtil.checkResult(new Gson().fromJson(value, BaseData.class));
                            // 未登录
                            accountDataMutableLiveData.postValue(null);
                        }
                    } else {
                        accountDataMutableLiveData.postValue(null);
                    }
                } catch (Exception e) {
                    accountDataMutableLiveData.postValue(null);
                }
            }
        });
    }

    /**
     * 自动登录（微信）
     */
    public static void loginAuto(LoginPostData loginPostData) {
        String body = new Gson().toJson(loginPostData);

        Request.Builder builder = new Request.Builder();
        builder.url(MyHttpUtil.wxLoginByCode);
        builder.method("POST", RequestBody.create(MediaType.parse("application/json"), body));

        HttpUtil.okHttpClient.newCall(builder.build()).enqueue(new BaseCallback(body) {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                super.onFailure(call, e);
                accountDataMutableLiveData.postValue(null);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                super.onResponse(call, response);

                try {
                    String value = response.body().string();
                    AccountData accountData = new Gson().fromJson(value, AccountData.class);
                    // Three outcomes: code 0 logs in like login does, code 1 means the WeChat user
                    // must register first, and any other code or status leaves the user logged
                    // out.
                    if (response.code() < 400) {
                        if (accountData.code == 0) {
                            MyHttpUtil.token = accountData.data.token;
                            getUserInfo(true, accountData);
                        } else if (accountData.code == 1) {
                            // The same response body is parsed a second time as RegisterData, and
                            // login reads its sessionId later.
                            WXUtil.babyUserInfo = new Gson().fromJson(value, WXUtil.RegisterData.class);
                            gotRegisterLiveData.postValue(true);
                        } else {
                            MyHttpUtil.checkResult(new Gson().fromJson(value, BaseData.class));
                            // 未登录
                            accountDataMutableLiveData.postValue(null);
                        }
                    } else {
                        accountDataMutableLiveData.postValue(null);
                    }
                } catch (Exception e) {
                    accountDataMutableLiveData.postValue(null);
                }
            }
        });
    }

    public static void reLogin() {
        // Logout runs inside MainActivity.getInstance's consumer, which receives the MainActivity
        // instance that logout uses as its context.
        MainActivity.getInstance(mainActivity -> {
            logout(mainActivity);
        });
    }

    /**
     * 退出登录
     */
    public static void logout(Context context) {
        MyHttpUtil.token = null;
        // saveAccount(null) also clears the persisted account and baby list, and posts null.
        saveAccount(null);

        // These setValue calls must run on the main thread.
        WXUtil.codeLiveData.setValue(null);
        gotRegisterLiveData.setValue(false);
        babyListDataMutableLiveData.setValue(null);
        babyDTOMutableLiveData.setValue(null);

        // Sets null at once, before the null queued by saveAccount is delivered.
        accountDataMutableLiveData.setValue(null);

        // clear is called on getValue() results, so these maps must already hold non-null values.
        GrowthModel.growthPostDataHashMap.getValue().clear();
        GrowthModel.growthDataMutableLiveData.clear();

        ShopModel.changeShopListPostDataMutableLiveData.setValue(null);
        ShopModel.shopListDataMutableLiveData.setValue(null);
        ShopModel.shopNiceDataMutableLiveData.setValue(null);

        RecipeModel.stageListDataMutableLiveData.setValue(null);
        RecipeModel.allergyDataMutableLiveData.getValue().clear();
        RecipeModel.foodPlanHashMap.getValue().clear();
        // Network threads write these two maps under their locks.
        synchronized (RecipeModel.foodMaterialHashMap) {
            RecipeModel.foodMaterialHashMap.getValue().clear();
        }
        synchronized (RecipeModel.foodsLiveHashMap) {
            RecipeModel.foodsLiveHashMap.getValue().clear();
        }

        MineModel.makerNumDataMutableLiveData.setValue(null);

        // Opens the login screen from MainActivity, whatever context was passed in.
        MainActivity.getInstance(new Consumer<MainActivity>() {
            @Override
            public void accept(MainActivity mainActivity) {
                mainActivity.startActivity(new Intent(mainActivity, LoginActivity.class));
            }
        });

    }

    /**
     * 在修改宝宝信息完成后更新
     */
    public static void updateBaby(AccountData.DataDTO.UserDTO.BabyDTO babyDTO) {
        // The match is done on the account object held in memory; no saveAccount follows here, so
        // the stored JSON is not rewritten by this method.
        if (accountDataMutableLiveData.getValue() != null) {
            AccountData accountData = accountDataMutableLiveData.getValue();
            if (accountData != null &&
                    accountData.data != null &&
                    accountData.data.user != null &&
                    accountData.data.user.baby != null) {
                for (AccountData.DataDTO.UserDTO.BabyDTO storedBaby : accountData.data.user.baby) {
                    // Only the first baby with the same id is updated; the loop stops there and
                    // posts that stored instance.
                    if (storedBaby.id == babyDTO.id) {
                        storedBaby.replace(babyDTO);

                        babyDTOMutableLiveData.postValue(storedBaby);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 获取个人信息
     */
    public static void getUserInfoOnlyData(Consumer<UserInfoData> consumer) {
        // The consumer is called only for an HTTP status below 400 with code 0, on OkHttp's
        // callback thread; on failure or any other code it is never called.
        Request.Builder builder = new Request.Builder();
        builder.url(MyHttpUtil.getUserInfo);
        HttpUtil.okHttpClient.newCall(builder.build()).enqueue(new BaseCallback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                super.onFailure(call, e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                super.onResponse(call, response);

                try {
                    String value = response.body().string();
                    UserInfoData userInfoData = new Gson().fromJson(value, UserInfoData.class);
                    if (response.code() < 400) {
                        if (userInfoData.code == 0) {
                            consumer.accept(userInfoData);
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 获取个人信息
     */
    public static void getUserInfo(boolean save, @Nullable AccountData tempAccount) {
        // With a null argument the current account is used; if no one is logged in, nothing is
        // requested.
        if (tempAccount == null) {
            AccountData ac = getAccountDataMutableLiveData().getValue();
            if (ac == null) {
                return;
            }
            tempAccount = ac;
        }

        // A final copy that the callback can capture, since tempAccount may be reassigned above.
        AccountData preAccountData = tempAccount;

        Request.Builder builder = new Request.Builder();
        builder.url(MyHttpUtil.getUserInfo);

        // The baby list request is started alongside each user-info request and does not wait for
        // it.
        getBabyList();

        HttpUtil.okHttpClient.newCall(builder.build()).enqueue(new BaseCallback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                super.onFailure(call, e);
                // With save true this is part of a login, so a failure posts null; with save false
                // the current account is kept.
                if (save) {
                    accountDataMutableLiveData.postValue(null);
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                super.onResponse(call, response);

                try {
                    String value = response.body().string();
                    UserInfoData userInfoData = new Gson().fromJson(value, UserInfoData.class);
                    if (response.code() < 400) {
                        if (userInfoData.code == 0) {
                            // 绑定微信
                            if (userInfoData.data != null && !userInfoData.data.isBindWx
                                    && WXUtil.codeLiveData.getValue() != null
                                    && WXUtil.babyUserInfo != null) {
                                WXUtil.bindPhone(WXUtil.codeLiveData.getValue(), userInfoData.data.mobile);
                            }

                            // During a login the user data is always attached and saved; during a
                            // refresh it is saved only when equals shows a change, which avoids a
                            // needless write and post.
                            if (save) {
                                preAccountData.data.user = userInfoData.data;
                                saveAccount(preAccountData);
                            } else {
                                // 信息有更新，更新响应数据
                                if (!userInfoData.data.equals(preAccountData.data.user)) {
                                    preAccountData.data.user = userInfoData.data;
                                    saveAccount(preAccountData);
                                }
                            }
                        } else if (userInfoData.code == 7) {
                            if (!TextUtils.isEmpty(userInfoData.msg)) {
                                BabyApplication.showToastByMain(userInfoData.msg);
                            }

                            reLogin();
                        } else {
                            MyHttpUtil.checkResult(new Gson().fromJson(value, BaseData.class));
                            // 未登录
                            if (save) {
                                accountDataMutableLiveData.postValue(null);
                            }
                        }
                    } else if (save) {
                        accountDataMutableLiveData.postValue(null);
                    }
                } catch (Exception e) {
                    if (save) {
                        accountDataMutableLiveData.postValue(null);
                    }
                }
            }
        });
    }

    /**
     * 获取宝宝列表
     */
    public static void getBabyList() {
        final BabyListData preData;

        // The cached list serves as a fallback when the request fails or returns nothing new.
        String preValue = AppDataDao.getValue(DAOUtil.BABY_LIST, "");
        if (!TextUtils.isEmpty(preValue)) {
            preData = new Gson().fromJson(preValue, BabyListData.class);
        } else {
            preData = null;
        }

        Request.Builder builder = new Request.Builder();
        builder.url(MyHttpUtil.getBabyList);

        HttpUtil.okHttpClient.newCall(builder.build()).enqueue(new BaseCallback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                super.onFailure(call, e);

                // The fallback is posted only when nothing is loaded yet, so an already loaded
                // list is not replaced by the cache.
                if (babyListDataMutableLiveData.getValue() == null) {
                    babyListDataMutableLiveData.postValue(preData);
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                super.onResponse(call, response);

                boolean success = false;

                try {
                    String value = response.body().string();
                    BabyListData babyListData = new Gson().fromJson(value, BabyListData.class);
                    if (response.code() < 400) {
                        // The list is stored and posted only when it differs from the cache; when
                        // the server returns the same list as the cache, success stays false and
                        // the block below posts the cached copy if nothing is loaded.
                        if (babyListData != null && babyListData.code == 0 && !TextUtils.isEmpty(value) && !babyListData.equals(preData)) {
                            AppDataDao.insertValue(DAOUtil.BABY_LIST, value);
                            babyListDataMutableLiveData.postValue(babyListData);
                            success = true;
                        }
                    }
                } catch (Exception e) {

                }

                // Also covers exceptions and error statuses, because success is only set after a
                // successful store.
                if (!success && babyListDataMutableLiveData.getValue() == null) {
                    babyListDataMutableLiveData.postValue(preData);
                }
            }
        });
    }

    public static void saveUserSets(AccountData accountData) {
        // Only the user's sets object is sent, not the whole account.
        String body = new Gson().toJson(accountData.data.user.sets);

        Request.Builder builder = new Request.Builder();
        builder.url(MyHttpUtil.saveUserSets);
        builder.method("POST", RequestBody.create(MediaType.parse("application/json"), body));

        HttpUtil.okHttpClient.newCall(builder.build()).enqueue(new BaseCallback(body) {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                super.onFailure(call, e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                super.onResponse(call, response);

                try {
                    String value = response.body().string();
                    BaseData baseData = new Gson().fromJson(value, BaseData.class);
                    if (response.code() < 400) {
                        if (baseData.code == 0) {

                            // The whole account is saved locally only after the server accepts the
                            // settings; the LiveData is not posted here.
                            AppDataDao.insertValue(DAOUtil.ACCOUNT, new Gson().toJson(accountData));

                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }
}
