/*
 * Keeps growth-album state in static fields shared across the process, and fetches album pages
 * over OkHttp. initGrowthPostData must run first: it builds one GrowthPostData per album under
 * keys counted from 0 and gives each album its own MutableLiveData for loaded posts. getPostList
 * then pages through one album, merges load-more results into the value that LiveData already
 * holds and starts a label fetch. The photo-only and keyword filters are written into every album
 * and announced through their own LiveData. like reports its outcome through the listener carried
 * on its request data.
 */
package com.elsalix.babymo.app.android.module.growth;

import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.lib.util.ArrayUtil;
import com.lib.util.StringUtil;
import com.lib.util.http.HttpUtil;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.base.BaseCallback;
import com.elsalix.babymo.app.android.module.base.BaseData;
import com.elsalix.babymo.app.android.module.growth.data.GrowthData;
import com.elsalix.babymo.app.android.module.growth.data.GrowthLikePostData;
import com.elsalix.babymo.app.android.module.growth.data.GrowthPostData;
import com.elsalix.babymo.app.android.module.growth.data.LabelData;
import com.elsalix.babymo.app.android.module.login.data.AccountData;
import com.elsalix.babymo.app.android.module.login.data.BabyListData;
import com.elsalix.babymo.app.android.util.MyHttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class GrowthModel extends ViewModel {

    /**
     * 情绪-颜色对应关系
     */
    public static HashMap<String, String> colorMap = ArrayUtil.mapOf(
            new Pair<>("surprise", "#F6921C"),
            new Pair<>("cry", "#818386"),
            new Pair<>("halo", "#80A238"),
            new Pair<>("angry", "#FF1C27"),
            new Pair<>("worried", "#7F9FB7"),
            new Pair<>("sick", "#86CDD9"),
            new Pair<>("happy", "#FFA280"),
            new Pair<>("laugh", "#FDC942"),
            new Pair<>("glad", "#FF71A7"),
            new Pair<>("none", "#F0F0F0")
    );

    /**
     * 情绪-图片对应关系
     */

    public static HashMap<String, Integer> imgMap = ArrayUtil.mapOfIntValue(
            new Pair<>("surprise", R.mipmap.ic_mood_surprise2),
            new Pair<>("cry", R.mipmap.ic_mood_cry),
            new Pair<>("halo", R.mipmap.ic_mood_halo),
            new Pair<>("angry", R.mipmap.ic_mood_angry),
            new Pair<>("worried", R.mipmap.ic_mood_worried),
            new Pair<>("sick", R.mipmap.ic_mood_sick),
            new Pair<>("happy", R.mipmap.ic_mood_happy),
            new Pair<>("laugh", R.mipmap.ic_mood_laugh),
            new Pair<>("glad", R.mipmap.ic_mood_glad),
            new Pair<>("none", R.mipmap.ic_mood_none)
    );

    /**
     * Maps drawable ids back to mood keys; "like" here is not a key of colorMap or imgMap.
     */
    public static HashMap<Integer, String> colorSourceMap = ArrayUtil.mapOfInt(
            new Pair<>(R.mipmap.ic_card6, "laugh"),
            new Pair<>(R.mipmap.ic_card7, "happy"),
            new Pair<>(R.mipmap.ic_card8, "glad"),
            new Pair<>(R.mipmap.ic_share2, "like"),
            new Pair<>(R.mipmap.ic_mood_surprise, "surprise")
    );

    public static int currentGrowthIndex = 0;

    /**
     * 成长相册数据
     */
    public static MutableLiveData<LinkedHashMap<Integer, GrowthPostData>> growthPostDataHashMap
            = new MutableLiveData<>(new LinkedHashMap<>());
    /**
     * Holds the loaded posts of each album, keyed by the same GrowthPostData objects stored in
     * growthPostDataHashMap. When an entry is missing, the null checks in the callbacks drop the
     * response.
     */
    public static HashMap<GrowthPostData, MutableLiveData<GrowthData>> growthDataMutableLiveData
            = new HashMap<>();
    public static MutableLiveData<Boolean> onlyPhotoLiveData
            = new MutableLiveData<>();
    public static MutableLiveData<String> keyWordLiveData
            = new MutableLiveData<>();

    /**
     * 根据用户身份创建相册item
     */
    public static void initGrowthPostData(BabyListData babyListData) {
        // The existing map is cleared in place instead of being replaced, and setValue comes only
        // at the end, so observers are notified once after the rebuild; setValue requires the main
        // thread.
        if (growthPostDataHashMap.getValue() != null) {
            growthPostDataHashMap.getValue().clear();
        } else {
            growthPostDataHashMap.setValue(new LinkedHashMap<>());
        }
        if (growthDataMutableLiveData == null) {
            growthDataMutableLiveData = new HashMap<>();
        }
        // Clearing discards the LiveData of the previous albums, so a request still in flight for
        // an old GrowthPostData finds no entry and posts nothing.
        growthDataMutableLiveData.clear();
        if (babyListData != null && babyListData.data != null && babyListData.data.size() > 0) {
            ArrayList<Integer> idsList = new ArrayList<>();
            String ids = "";

            // 创建宝宝列表
            for (AccountData.DataDTO.UserDTO.BabyDTO babyDTO : babyListData.data) {
                // Only babies the user administers or created join the combined album; e.g. babies
                // 3 (admin), 5 (creator) and 7 (neither) give idsList [3, 5] and ids "3,5,".
                if (babyDTO.isAdmin || babyDTO.isCreator) {
                    idsList.add(babyDTO.id);
                    ids += babyDTO.id + ",";
                } else {
                    continue;
                }
            }

            // The combined ALL album at key 0 exists only with at least two such babies; otherwise
            // the per-baby albums start at key 0.
            if (idsList.size() >= 2) {
                // 创建全部相册item
                GrowthPostData growthPostData = new GrowthPostData();
                growthPostData.ids = idsList;
                growthPostData.listPosition = 0;
                growthPostData.type = GrowthPostData.TYPE.ALL;
                // Drops the trailing comma, so "3,5," becomes "3,5".
                growthPostData.babyIds = TextUtils.isEmpty(ids) ? "" : ids.substring(0, ids.length() - 1);
                growthPostDataHashMap.getValue().put(0, growthPostData);
                growthDataMutableLiveData.put(growthPostData, new MutableLiveData<GrowthData>());
            }

            // 创建宝宝相册item
            for (AccountData.DataDTO.UserDTO.BabyDTO babyDTO : babyListData.data) {
                // Every baby gets its own album, including babies left out of ALL. Both the key
                // and listPosition equal the map size before the insert, so in the example babies
                // 3, 5 and 7 land at keys 1, 2 and 3.
                GrowthPostData growthPostData = new GrowthPostData();
                growthPostData.listPosition = growthPostDataHashMap.getValue().size();
                growthPostData.type = GrowthPostData.TYPE.ITEM;
                growthPostData.id = babyDTO.id;
                growthPostData.ids.add(babyDTO.id);
                growthPostData.babyIds = String.valueOf(babyDTO.id);
                growthPostData.babyDTO = babyDTO;
                growthPostDataHashMap.getValue().put(growthPostDataHashMap.getValue().size(), growthPostData);
                growthDataMutableLiveData.put(growthPostData, new MutableLiveData<GrowthData>());
            }
            // The map's contents were changed directly, so setting the same object again is what
            // notifies observers.
            growthPostDataHashMap.setValue(growthPostDataHashMap.getValue());
        } else {
            // With no babies, a single NONE album at key 0 still gets a LiveData, so the map is
            // never left empty after this call.
            GrowthPostData growthPostData = new GrowthPostData();
            growthPostData.listPosition = 0;
            growthPostData.type = GrowthPostData.TYPE.NONE;
            growthPostDataHashMap.getValue().put(0, growthPostData);
            growthDataMutableLiveData.put(growthPostData, new MutableLiveData<GrowthData>());
            growthPostDataHashMap.setValue(growthPostDataHashMap.getValue());
        }
    }


    /**
     * 只看图片
     */
    public static void setOnlyPhoto(boolean selected) {
        // Writes the flag onto every album, then publishes it with postValue, which may be called
        // from any thread.
        for (Integer key : growthPostDataHashMap.getValue().keySet()) {
            growthPostDataHashMap.getValue().get(key).onlyPhoto = selected;
        }
        onlyPhotoLiveData.postValue(selected);
    }

    /**
     * 关键词筛选
     */
    public static void setKeyword(String selectedKeyword) {
        // Uses the same pattern as setOnlyPhoto: the keyword becomes every album's labelIds, then
        // keyWordLiveData announces it.
        for (Integer key : growthPostDataHashMap.getValue().keySet()) {
            growthPostDataHashMap.getValue().get(key).labelIds = selectedKeyword;
        }
        keyWordLiveData.postValue(selectedKeyword);
    }

    /**
     * 获取相册列表
     */
    public static void getPostList(boolean refresh, GrowthPostData growthPostData) {

        // Paging state lives on the GrowthPostData itself. A refresh restarts at page 1 and clears
        // both end flags, while a load-more advances the page before the request, so each failure
        // path below steps it back.
        if (refresh) {
            growthPostData.page = 1;
            growthPostData.isNoMoreData = false;
            growthPostData.isRequestEmpty = false;
        } else {
            growthPostData.page++;
        }

        Request.Builder builder = new Request.Builder();
        // The URL is built from growthPostData, which by now carries the page number just set.
        builder.url(StringUtil.attachParam(MyHttpUtil.getPostList, growthPostData));
        builder.method("GET", null);

        // OkHttp runs enqueued callbacks on a background thread, which is why every result below
        // is published with postValue.
        HttpUtil.okHttpClient.newCall(builder.build()).enqueue(new BaseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                // A failed load-more gives its page back and keeps the pages already loaded.
                if (!refresh) {
                    growthPostData.page--;
                }
                if (growthDataMutableLiveData.get(growthPostData) != null) {
                    // A failed refresh posts null and a failed load-more posts the current value
                    // again, so observers are notified in both cases.
                    growthDataMutableLiveData.get(growthPostData).postValue(refresh ? null : growthDataMutableLiveData.get(growthPostData).getValue());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                try {
                    // The body is read here after super.onResponse has logged a copy of it.
                    String value = response.body().string();
                    if (response.code() < 400) {

                        GrowthData growthData = new Gson().fromJson(value, GrowthData.class);
                        if (growthData != null) {
                            // With code 0, a pageSize of 20 and 12 returned posts give
                            // isNoMoreData true and isRequestEmpty false; a null data list sets
                            // both flags.
                            if (growthData.code == 0) {
                                // check data
                                growthPostData.isNoMoreData = growthData.data == null
                                        || growthData.data.size() < growthPostData.pageSize;
                                growthPostData.isRequestEmpty = growthData.data == null
                                        || growthData.data.size() == 0;

                                // post data
                                if (refresh) {
                                    if (growthDataMutableLiveData.get(growthPostData) != null) {
                                        // Labels are fetched in parallel and written onto this
                                        // GrowthData when they arrive. That write posts nothing,
                                        // so observers notified by the next line may get labelData
                                        // only later.
                                        getPostLabelList(growthPostData, growthData);
                                        growthDataMutableLiveData.get(growthPostData).postValue(growthData);
                                    }
                                } else {
                                    // 拉取下一页数据前，先获取当前页已加载数据，如果有重复则移除
                                    GrowthData preGrowthData = growthDataMutableLiveData.get(growthPostData).getValue();
                                    // Each already loaded post removes at most one new post with
                                    // the same id, and the break right after remove stops the
                                    // inner loop over the changed list. E.g. loaded ids 1 to 20
                                    // and a new page of 19 to 38 leave 21 to 38.
                                    if (preGrowthData != null && preGrowthData.data != null && growthData.data != null) {
                                        for (GrowthData.DataDTO preDataDTO : preGrowthData.data) {
                                            for (GrowthData.DataDTO dataDTO : growthData.data) {
                                                if (preDataDTO.id == dataDTO.id) {
                                                    growthData.data.remove(dataDTO);
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    // 加载下页数据
                                    if (preGrowthData == null || preGrowthData.data == null) {
                                        // Without earlier data the new page becomes the whole
                                        // value; otherwise it is appended to the existing
                                        // GrowthData, which is changed in place and posted again.
                                        preGrowthData = growthData;
                                    } else if (growthData.data != null) {
                                        preGrowthData.data.addAll(growthData.data);
                                    }
                                    if (growthDataMutableLiveData.get(growthPostData) != null) {
                                        getPostLabelList(growthPostData, preGrowthData);
                                        growthDataMutableLiveData.get(growthPostData).postValue(preGrowthData);
                                    }
                                }
                            } else if (!refresh) {
                                // A non-zero server code on load-more gives the page back but
                                // posts nothing, so observers are not notified.
                                growthPostData.page--;
                            }
                        } else {
                            // A null parse, an HTTP error and any exception below all end the same
                            // way: checkResult(404, null) and a null post on refresh, which observers
                            // read as failure; a load-more gives its page back and posts the loaded
                            // pages again.
                            MyHttpUtil.checkResult(404, null);
                            if (!refresh) {
                                growthPostData.page--;
                            }
                            if (growthDataMutableLiveData.get(growthPostData) != null) {
                                growthDataMutableLiveData.get(growthPostData).postValue(refresh ? null : growthDataMutableLiveData.get(growthPostData).getValue());
                            }
                        }
                    } else {
                        MyHttpUtil.checkResult(404, null);
                        if (!refresh) {
                            growthPostData.page--;
                        }
                        if (growthDataMutableLiveData.get(growthPostData) != null) {
                            growthDataMutableLiveData.get(growthPostData).postValue(refresh ? null : growthDataMutableLiveData.get(growthPostData).getValue());
                        }
                    }
                } catch (Exception e) {
                    MyHttpUtil.checkResult(404, null);
                    if (!refresh) {
                        growthPostData.page--;
                    }
                    if (growthDataMutableLiveData.get(growthPostData) != null) {
                        growthDataMutableLiveData.get(growthPostData).postValue(refresh ? null : growthDataMutableLiveData.get(growthPostData).getValue());
                    }
                }
            }
        });


    }

    /**
     * Fetches the labels (type "1") for the album's babyIds and stores them on the given
     * GrowthData. Transport failures, error statuses and unparsable replies leave labelData
     * unchanged and notify nobody.
     */
    public static void getPostLabelList(GrowthPostData growthPostData, GrowthData growthData) {

        Request.Builder builder = new Request.Builder();
        builder.url(StringUtil.attachParam(MyHttpUtil.getBabyPostLabel, Arrays.asList(new Pair[]{
                new Pair<>("babyIds", growthPostData.babyIds),
                new Pair<>("type", "1")
        })));
        builder.method("GET", null);

        HttpUtil.okHttpClient.newCall(builder.build()).enqueue(new BaseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                try {
                    String value = response.body().string();
                    if (response.code() < 400) {
                        growthData.labelData = new Gson().fromJson(value, LabelData.class);
                    }
                } catch (Exception e) {
                }
            }
        });


    }

    /**
     * 点赞
     */
    public static void like(GrowthLikePostData data) {

        // The serialized body is also handed to BaseCallback so that TEST logs record what was
        // sent.
        String body = new Gson().toJson(data);

        Request.Builder builder = new Request.Builder();
        builder.url(MyHttpUtil.postLike);
        builder.method("POST", RequestBody.create(MediaType.parse("application/json"), body));

        HttpUtil.okHttpClient.newCall(builder.build()).enqueue(new BaseCallback(body) {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                // When a listener is set, every outcome reaches it: a transport failure, a status
                // of 400 or above and any exception all arrive as code 404 with a null message.
                if (data.listener != null) {
                    data.listener.onResponse(BaseData.getInstance(404, null));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                if (data.listener != null) {
                    try {
                        String value = response.body().string();
                        // check data
                        BaseData baseData = new Gson().fromJson(value, BaseData.class);
                        if (response.code() < 400) {
                            // A non-zero code goes straight to the listener. For code 0 the reply
                            // is parsed a second time for MyHttpUtil.checkResult, then the
                            // listener gets the first parse.
                            if (baseData.code != 0) {
                                data.listener.onResponse(baseData);
                            } else {
                                MyHttpUtil.checkResult(new Gson().fromJson(value, BaseData.class));
                                data.listener.onResponse(baseData);
                            }
                        } else {
                            data.listener.onResponse(BaseData.getInstance(404, null));
                        }
                    } catch (Exception e) {
                        data.listener.onResponse(BaseData.getInstance(404, null));
                    }
                }
            }
        });


    }
}
