/*
 * Sends the shopping requests through the shared OkHttp client and publishes each result on a
 * static LiveData. GET requests carry their post object as query parameters built by
 * StringUtil.attachParam, and the others send the post as a JSON body. Callbacks run on OkHttp's
 * threads, which is why every result goes out through postValue. The two paged loaders keep their
 * paging state on the post objects they are given. replaceBean and replaceMaterialBean carry the
 * chosen item to FoodReplaceActivity, which builds the changeShopList request from them.
 */
package com.elsalix.babymo.app.android.module.shopping;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.lib.util.StringUtil;
import com.lib.util.http.HttpUtil;
import com.elsalix.babymo.app.android.module.base.BaseCallback;
import com.elsalix.babymo.app.android.module.base.BaseData;
import com.elsalix.babymo.app.android.module.shopping.data.ChangeShopListPostData;
import com.elsalix.babymo.app.android.module.shopping.data.DeleteShopMaterialPostData;
import com.elsalix.babymo.app.android.module.shopping.data.EditShopListPostData;
import com.elsalix.babymo.app.android.module.shopping.data.ShopDelPostData;
import com.elsalix.babymo.app.android.module.shopping.data.ShopListData;
import com.elsalix.babymo.app.android.module.shopping.data.ShopListPostData;
import com.elsalix.babymo.app.android.module.shopping.data.ShopNiceData;
import com.elsalix.babymo.app.android.module.shopping.data.ShopNicePostData;
import com.elsalix.babymo.app.android.module.shopping.data.ShopNumPostData;
import com.elsalix.babymo.app.android.util.MyHttpUtil;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Shopping requests keep their state in static fields. Results go out through static LiveData, so
 * every observer sees every outcome, and failures post null (a failed load-more of the shopping
 * list posts the rows already loaded).
 */
public class ShopModel extends ViewModel {
    /**
     * Latest shopping list with its pages joined; getShopList reads it back both to put it before
     * a new page and to re-post it when a load-more fails.
     */
    public static MutableLiveData<ShopListData> shopListDataMutableLiveData = new MutableLiveData<>();
    /**
     * Set only by a refresh. A load-more advances whatever post it is passed, so paging stays in
     * step only when that post is this same object.
     */
    public static ShopListPostData shopListPostData;
    /**
     * Latest nice-shop list with its pages joined, after entries whose isShow is false are
     * dropped.
     */
    public static MutableLiveData<ShopNiceData> shopNiceDataMutableLiveData = new MutableLiveData<>();
    /**
     * Like shopListPostData, replaced only on refresh.
     */
    public static ShopNicePostData shopNicePostData;
    /**
     * Holds the deleted post's type on success and null on any failure.
     */
    public static MutableLiveData<Integer> delLiveData = new MutableLiveData<>();

    /**
     * These three echo the request post back on success, so an observer can tell which item was
     * changed, deleted or edited.
     */
    public static MutableLiveData<ChangeShopListPostData> changeShopListPostDataMutableLiveData = new MutableLiveData<>();
    public static MutableLiveData<DeleteShopMaterialPostData> delShopListPostDataMutableLiveData = new MutableLiveData<>();
    public static MutableLiveData<EditShopListPostData> editShopListPostDataMutableLiveData = new MutableLiveData<>();

    /**
     * Refresh remembers post and restarts at page 1. Loading more advances page on the given post
     * before the request is sent, for example from page 1 to page 2. A failed load-more steps page
     * back and posts the rows already loaded instead of null, so loading more again asks for the
     * same page and appends it.
     */
    public static void getShopList(final boolean refresh , final ShopListPostData post) {
        if (refresh){
            shopListPostData = post;
            // A refresh clears the end flag, so a list that had reached its end can load further
            // pages again.
            shopListPostData.isNoMoreData = false;
            shopListPostData.page = 1;
        } else {
            // The page must move before attachParam below reads the post, because the URL is built
            // from the post's fields.
            post.page++;
        }

        Request.Builder requestBuilder = new Request.Builder();
        String url = StringUtil.attachParam(MyHttpUtil.getShopList, post);
        requestBuilder.url(url);  // 设置URL

        // A GET with no body; all parameters travel in the URL.
        requestBuilder.method("GET", null);

        // Callbacks arrive off the main thread, so results go out with postValue.
        HttpUtil.okHttpClient.newCall(requestBuilder.build()).enqueue(new BaseCallback(){
            @Override
            public void onFailure(Call call, IOException e){
                super.onFailure(call, e);
                // Undoes the increment so that the next load-more retries the page that failed; a
                // refresh stays at page 1.
                if (!refresh) post.page--;
                shopListDataMutableLiveData.postValue(refresh ? null : shopListDataMutableLiveData.getValue());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once here, and an OkHttp response body cannot be read a second
                // time.
                super.onResponse(call, response);
                try {
                    String str = response.body().string();
                    // Any status from 400 up is reported to checkResult as 404, whatever the real
                    // status was, and is handled like every other failure.
                    if (response.code() >= 400) {
                        MyHttpUtil.checkResult(404,null);
                        if (!refresh) post.page--;
                        shopListDataMutableLiveData.postValue(refresh ? null : shopListDataMutableLiveData.getValue());
                        return;
                    }

                    Gson gson = new Gson();
                    // An empty body parses to null, which the check below treats as a failure.
                    ShopListData rsp = gson.fromJson(str, ShopListData.class);
                    // A missing data or list counts as failure, and so does a nonzero code.
                    if (rsp != null && rsp.data != null && rsp.data.list != null){
                        // Only code 0 counts as success; any other code goes to the failure path,
                        // which rolls back the page.
                        if (rsp.code == 0) {
                            // With pageSize 20, a page of 12 rows sets isNoMoreData; a full page
                            // of 20 leaves it false, so loading stays open even if the next page
                            // turns out to be empty.
                            if (rsp.data.list.size() < post.pageSize) {
                                post.isNoMoreData = true;
                            }
                            // Loading more puts the current rows before the new page and posts
                            // that; the current list, which the UI reads, is left as it is. With
                            // no current list, the page is posted whole.
                            if (!refresh && shopListDataMutableLiveData.getValue() != null && shopListDataMutableLiveData.getValue().data != null && shopListDataMutableLiveData.getValue().data.list != null) {
                                // Example: 20 rows already loaded plus 20 new ones posts a 40-row
                                // list, with the old rows first.
                                rsp.data.list.addAll(0, shopListDataMutableLiveData.getValue().data.list);
                                shopListDataMutableLiveData.postValue(rsp);
                            } else {
                                shopListDataMutableLiveData.postValue(rsp);
                            }
                        } else {
                            MyHttpUtil.checkResult(404,null);
                            if (!refresh) post.page--;
                            shopListDataMutableLiveData.postValue(refresh ? null : shopListDataMutableLiveData.getValue());
                        }
                    } else {
                        MyHttpUtil.checkResult(404,null);
                        if (!refresh) post.page--;
                        shopListDataMutableLiveData.postValue(refresh ? null : shopListDataMutableLiveData.getValue());
                    }
                }catch (Exception e){
                    MyHttpUtil.checkResult(404,null);
                    if (!refresh) post.page--;
                    shopListDataMutableLiveData.postValue(refresh ? null : shopListDataMutableLiveData.getValue());
                }
            }
        });
    }

    /**
     * Pages like getShopList, but every failure, even on a load-more, posts null, the page is not
     * stepped back, and checkResult is never called. So after page 2 fails, the next load-more
     * asks for page 3.
     */
    public static void getNiceShopList(final boolean refresh , final ShopNicePostData post) {
        if (refresh){
            shopNicePostData = post;
            shopNicePostData.isNoMoreData = false;
            shopNicePostData.page = 1;
        } else {
            // Incremented on the post passed in, which need not be shopNicePostData.
            post.page++;
        }

        Request.Builder requestBuilder = new Request.Builder();
        String url = StringUtil.attachParam(MyHttpUtil.getNiceShop, post);
        requestBuilder.url(url);  // 设置URL

        requestBuilder.method("GET", null);

        HttpUtil.okHttpClient.newCall(requestBuilder.build()).enqueue(new BaseCallback(){
            @Override
            public void onFailure(Call call, IOException e){
                super.onFailure(call, e);
                // A failed load-more therefore replaces the joined list with null instead of
                // keeping it.
                shopNiceDataMutableLiveData.postValue(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                try {
                    String str = response.body().string();
                    if (response.code() >= 400) {
                        shopNiceDataMutableLiveData.postValue(null);
                        return;
                    }

                    Gson gson = new Gson();
                    ShopNiceData rsp = gson.fromJson(str, ShopNiceData.class);
                    // Missing data or list, or a nonzero code below, is treated as a failure and
                    // posts null.
                    if (rsp != null && rsp.data != null && rsp.data.list != null){
                        if (rsp.code == 0) {
                            ArrayList<ShopNiceData.DataDTO.ListDTO> list = new ArrayList<>();
                            // Only entries with isShow are kept. The end check below uses the
                            // server's count, so pageSize 10 with 10 returned and 3 hidden keeps
                            // 7 and still has more data.
                            for (ShopNiceData.DataDTO.ListDTO item : rsp.data.list) {
                                if (item.isShow)    list.add(item);
                            }

                            if (rsp.data.list.size() < post.pageSize) {
                                // Set from the unfiltered count, so a page where every entry is
                                // hidden can still leave more to load.
                                post.isNoMoreData = true;
                            }
                            // Swapped in only after the end check, which must see the server's
                            // unfiltered count.
                            rsp.data.list = list;
                            // Loading more puts the current rows before the new page and posts
                            // that, as getShopList does.
                            if (!refresh && shopNiceDataMutableLiveData.getValue() != null && shopNiceDataMutableLiveData.getValue().data != null && shopNiceDataMutableLiveData.getValue().data.list != null) {
                                // Lists posted here were already filtered, so the joined list
                                // holds only shown entries.
                                rsp.data.list.addAll(0, shopNiceDataMutableLiveData.getValue().data.list);
                                shopNiceDataMutableLiveData.postValue(rsp);
                            } else {
                                shopNiceDataMutableLiveData.postValue(rsp);
                            }
                        } else {
                            shopNiceDataMutableLiveData.postValue(null);
                        }
                    } else {
                        shopNiceDataMutableLiveData.postValue(null);
                    }
                }catch (Exception e){
                    shopNiceDataMutableLiveData.postValue(null);
                }
            }
        });
    }

    /**
     * Sends the post as JSON. On code 0 delLiveData gets post.type, and every other outcome posts
     * null.
     */
    public static void deleteShop(final ShopDelPostData post) {
        Gson gson = new Gson();
        String json = gson.toJson(post);

        // 创建请求
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(MyHttpUtil.delShopList);
        // No charset is named, so OkHttp encodes the JSON string as UTF-8.
        RequestBody body = RequestBody.create( MediaType.parse("application/json"), json);
        requestBuilder.method("POST", body);
        HttpUtil.okHttpClient.newCall(requestBuilder.build()).enqueue(new BaseCallback(json){
            @Override
            public void onFailure(Call call, IOException e){
                super.onFailure(call, e);
                delLiveData.postValue(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                try {
                    String str = response.body().string();
                    if (response.code() >= 400) {
                        MyHttpUtil.checkResult(404,null);
                        delLiveData.postValue(null);
                        return;
                    }

                    Gson gson = new Gson();
                    BaseData rsp = gson.fromJson(str, BaseData.class);
                    // An empty body parses to null, and the exception from reading its code is
                    // caught below and posts null.
                    if (rsp.code == 0){
                        delLiveData.postValue(post.type);
                    } else {
                        delLiveData.postValue(null);
                    }
                }catch (Exception e){
                    MyHttpUtil.checkResult(404,null);
                    delLiveData.postValue(null);
                }
            }
        });
    }

    /**
     * Sends the new count as JSON and publishes no result. Errors reach only checkResult, and a
     * network failure does nothing beyond what BaseCallback does.
     */
    public static void setShopNum(final ShopNumPostData post) {
        Gson gson = new Gson();
        String json = gson.toJson(post);

        // 创建请求
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(MyHttpUtil.setShopListNum);
        RequestBody body = RequestBody.create( MediaType.parse("application/json"), json);
        requestBuilder.method("POST", body);
        HttpUtil.okHttpClient.newCall(requestBuilder.build()).enqueue(new BaseCallback(json){
            @Override
            public void onFailure(Call call, IOException e){
                super.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                try {
                    String str = response.body().string();
                    if (response.code() >= 400) {
                        MyHttpUtil.checkResult(404,null);
                        return;
                    }

                    Gson gson = new Gson();
                    BaseData rsp = gson.fromJson(str, BaseData.class);
                    int code = rsp.code;
                }catch (Exception e){
                    MyHttpUtil.checkResult(404,null);
                }
            }
        });
    }

    /**
     * Set by a caller before FoodReplaceActivity opens. That screen reads both to list the
     * replacements and build the change request, and clears them when it is destroyed other than
     * for a configuration change.
     */
    public static ShopListData.DataBean.ListBean replaceBean;
    public static ShopListData.DataBean.ListBean.MaterialBean replaceMaterialBean;

    /**
     * On code 0 the post is echoed back. A nonzero code posts nothing, so observers hear only
     * about success, a network failure, an HTTP error or an exception.
     */
    public static void changeShopList(final ChangeShopListPostData post) {
        Gson gson = new Gson();
        String json = gson.toJson(post);

        // 创建请求
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(MyHttpUtil.changeShopList);
        RequestBody body = RequestBody.create( MediaType.parse("application/json"), json);
        requestBuilder.method("POST", body);
        HttpUtil.okHttpClient.newCall(requestBuilder.build()).enqueue(new BaseCallback(json){
            @Override
            public void onFailure(Call call, IOException e){
                super.onFailure(call, e);
                changeShopListPostDataMutableLiveData.postValue(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                try {
                    String str = response.body().string();
                    if (response.code() >= 400) {
                        MyHttpUtil.checkResult(404,null);
                        changeShopListPostDataMutableLiveData.postValue(null);
                        return;
                    }

                    Gson gson = new Gson();
                    BaseData rsp = gson.fromJson(str, BaseData.class);
                    if (rsp.code == 0){
                        changeShopListPostDataMutableLiveData.postValue(post);
                    }
                }catch (Exception e){
                    MyHttpUtil.checkResult(404,null);
                    changeShopListPostDataMutableLiveData.postValue(null);
                }
            }
        });
    }

    /**
     * Same flow as changeShopList: the post is echoed on code 0, and null is posted on network,
     * HTTP or parse failures.
     */
    public static void delShopListForMaterial(final DeleteShopMaterialPostData post) {
        Gson gson = new Gson();
        String json = gson.toJson(post);

        // 创建请求
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(MyHttpUtil.delShopListForMaterial);
        RequestBody body = RequestBody.create( MediaType.parse("application/json"), json);
        requestBuilder.method("POST", body);
        HttpUtil.okHttpClient.newCall(requestBuilder.build()).enqueue(new BaseCallback(json){
            @Override
            public void onFailure(Call call, IOException e){
                super.onFailure(call, e);
                delShopListPostDataMutableLiveData.postValue(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                try {
                    String str = response.body().string();
                    if (response.code() >= 400) {
                        MyHttpUtil.checkResult(404,null);
                        delShopListPostDataMutableLiveData.postValue(null);
                        return;
                    }

                    Gson gson = new Gson();
                    BaseData rsp = gson.fromJson(str, BaseData.class);
                    if (rsp.code == 0){
                        delShopListPostDataMutableLiveData.postValue(post);
                    }
                }catch (Exception e){
                    MyHttpUtil.checkResult(404,null);
                    delShopListPostDataMutableLiveData.postValue(null);
                }
            }
        });
    }

    /**
     * Same flow again for edits; a nonzero code leaves editShopListPostDataMutableLiveData
     * unchanged.
     */
    public static void editShopListForMaterial(final EditShopListPostData post) {
        Gson gson = new Gson();
        String json = gson.toJson(post);

        // 创建请求
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(MyHttpUtil.editShopList);
        RequestBody body = RequestBody.create( MediaType.parse("application/json"), json);
        requestBuilder.method("POST", body);
        HttpUtil.okHttpClient.newCall(requestBuilder.build()).enqueue(new BaseCallback(json){
            @Override
            public void onFailure(Call call, IOException e){
                super.onFailure(call, e);
                editShopListPostDataMutableLiveData.postValue(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                try {
                    String str = response.body().string();
                    if (response.code() >= 400) {
                        MyHttpUtil.checkResult(404,null);
                        editShopListPostDataMutableLiveData.postValue(null);
                        return;
                    }

                    Gson gson = new Gson();
                    BaseData rsp = gson.fromJson(str, BaseData.class);
                    if (rsp.code == 0){
                        editShopListPostDataMutableLiveData.postValue(post);
                    }
                }catch (Exception e){
                    MyHttpUtil.checkResult(404,null);
                    editShopListPostDataMutableLiveData.postValue(null);
                }
            }
        });
    }
}
