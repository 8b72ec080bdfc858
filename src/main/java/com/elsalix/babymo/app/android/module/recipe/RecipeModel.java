/*
 * Keeps static LiveData caches for recipe data and fills them from asynchronous OkHttp requests,
 * whose callbacks parse the JSON body with Gson and post the result so observers refresh. The
 * map-valued caches are created once, changed in place and posted again as the same instance. They
 * are keyed by the request objects themselves, or by baby id for allergies. The food-list and
 * material maps are changed only under the map's own lock, because OkHttp callbacks run on its
 * dispatcher threads. checkTipNextStage compares the logged-in account's babies with rows in the
 * local baby database to decide when a next-stage prompt is due, and showTipNextStage records when
 * that prompt was shown. confirmStage and clearFoodPlan send JSON POST bodies, and a code-0
 * confirmStage response triggers a user info reload.
 */
package com.elsalix.babymo.app.android.module.recipe;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.lib.util.StringUtil;
import com.lib.util.http.HttpUtil;
import com.elsalix.babymo.app.android.module.base.BaseCallback;
import com.elsalix.babymo.app.android.module.base.BaseData;
import com.elsalix.babymo.app.android.module.login.LoginModel;
import com.elsalix.babymo.app.android.module.login.data.AccountData;
import com.elsalix.babymo.app.android.module.main.dao.BabyDatabase;
import com.elsalix.babymo.app.android.module.main.dao.BabyGrowthData;
import com.elsalix.babymo.app.android.module.recipe.data.AllergyData;
import com.elsalix.babymo.app.android.module.recipe.data.ConfirmStageData;
import com.elsalix.babymo.app.android.module.recipe.data.ConfirmStagePostData;
import com.elsalix.babymo.app.android.module.recipe.data.FoodListData;
import com.elsalix.babymo.app.android.module.recipe.data.FoodListPostData;
import com.elsalix.babymo.app.android.module.recipe.data.FoodMaterialData;
import com.elsalix.babymo.app.android.module.recipe.data.FoodMaterialPostData;
import com.elsalix.babymo.app.android.module.recipe.data.FoodPlanData;
import com.elsalix.babymo.app.android.module.recipe.data.FoodPlanPostData;
import com.elsalix.babymo.app.android.module.recipe.data.HasFoodPlanData;
import com.elsalix.babymo.app.android.module.recipe.data.StageListData;
import com.elsalix.babymo.app.android.util.MyHttpUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RecipeModel extends ViewModel {
    /**
     * Equals 150, written as 30 times 5; it is not final, so other code can reassign it.
     */
    public static int FOOD_DAY = 30 * 5;

    /**
     * Food list pages accumulated per request key; postValue is handed the same map again to
     * signal that an entry changed.
     */
    public static MutableLiveData<HashMap<FoodListPostData, FoodListData>> foodsLiveHashMap = new MutableLiveData<>(new HashMap<>());
    /**
     * Material lists per request key; once a key is present, getFoodMaterialList answers from here
     * without a network call.
     */
    public static MutableLiveData<HashMap<FoodMaterialPostData, FoodMaterialData>> foodMaterialHashMap = new MutableLiveData<>(new HashMap<>());
    /**
     * Food plans per request key; getFoodPlan always fetches and overwrites the entry for its key.
     */
    public static MutableLiveData<HashMap<FoodPlanPostData, FoodPlanData>> foodPlanHashMap = new MutableLiveData<>(new HashMap<>());
    /**
     * Allergy data keyed by baby id, filled by getAllergyList.
     */
    public static MutableLiveData<HashMap<Integer, AllergyData>> allergyDataMutableLiveData = new MutableLiveData<>(new HashMap<>());
    /**
     * Starts with no value, so getValue returns null until a code-0 stage list response arrives.
     */
    public static MutableLiveData<StageListData> stageListDataMutableLiveData = new MutableLiveData<>();
    /**
     * Holds one plan-check result at a time; checkBabyPlan writes the asked id into its data so
     * observers can tell which baby it describes.
     */
    public static MutableLiveData<HasFoodPlanData> hasFoodPlanDataMutableLiveData = new MutableLiveData<>();

    /**
     * 记录提示变化阶段弹窗的状态
     */
    public static HashMap<Integer, Boolean> tipChangeStateMap = new HashMap<>();

    /**
     * 检查任何的阶段变化提示
     */
    public static void checkTipNextStage() {
        // Reads the account value already held by LoginModel's LiveData; no request is made here.
        AccountData accountData = LoginModel.getAccountDataMutableLiveData().getValue();
        // 数据不合法直接返回
        if (accountData == null
                || accountData.data == null
                || accountData.data.user == null
                || accountData.data.user.baby == null
        ) {
            // With no account, user or baby list, nothing is read from or written to the database.
            return;
        }

        // All stored rows are loaded once, and each baby is then matched by id in a linear scan of
        // this list.
        List<BabyGrowthData> listFromDB = BabyDatabase.getInstance().appDataDao().getAppDataList();

        for (AccountData.DataDTO.UserDTO.BabyDTO baby : accountData.data.user.baby) {
            // A baby without a stage has no next stage to be told of.
            if (baby.stage == null) continue;
            //从数据库中获取已存在的宝宝数据
            BabyGrowthData wrapData = null;
            // A null list leaves wrapData null, so every baby with a stage takes the branch that
            // builds a fresh row.
            if (listFromDB != null) {
                for (BabyGrowthData data : listFromDB) {
                    if (data.id == baby.id) {
                        wrapData = data;
                        break;
                    }
                }
            }

            //宝宝信息合理(同一阶段的数据)，则检查是否能够进阶
            if (wrapData != null && wrapData.state == baby.stage.id) {
                // 宝宝问题完成，且宝宝的天数大于阶段结束天数，则说明能够进阶
                if (baby.completedQuestions && baby.days > baby.stage.endDays) {
                    // 如果记录的天数与当前天数不同
                    if (wrapData.days != baby.days) {
                        // Days differ from the stored row, so the baby is eligible; the flag in
                        // tipChangeStateMap is raised only if showTime is 0 or more than 604800000
                        // ms (7 days) have passed. For example, a tip last shown 8 days ago gives
                        // 691200000 ms, which is above the limit, so true is put.
                        wrapData.canNotice = true;
                        // 如果展示时间为0(第一次检测到此宝宝展示)，或者距离上次展示已超过7天，则重新提示
                        if (wrapData.showTime == 0 || (System.currentTimeMillis() - wrapData.showTime) > 7 * 24 * 60 * 60 * 1000L) {
                            // Keyed by the stored row id, which equals baby.id because of the
                            // match above.
                            tipChangeStateMap.put(wrapData.id, true);
                        }
                    } else {
                        // Same day count as stored: questions are marked done and showTime is
                        // stamped now, which starts a 7-day wait and raises no flag; a row whose
                        // baby is not yet past the stage end is not written at all.
                        wrapData.completedQuestions = true;
                        wrapData.canNotice = true;
                        wrapData.showTime = System.currentTimeMillis();
                    }

                    //保存变更后的宝宝信息
                    BabyDatabase.getInstance().appDataDao().insertAppData(wrapData);
                }
            } else {
                // 否则构造新的wrapData
                BabyGrowthData temp = new BabyGrowthData();
                // Reached when no row matches the baby or the stored stage id differs from the
                // current one; the row is built from the baby's current id, days, questions flag
                // and stage id.
                temp.id = baby.id;
                temp.days = baby.days;
                temp.completedQuestions = baby.completedQuestions;
                temp.state = baby.stage.id;

                // A baby already past its stage end when first seen gets canNotice and a showTime
                // of now, so no flag is raised now and the 7-day wait counts from this moment. For
                // example, endDays 180 and days 181 with questions done takes this path.
                if (baby.completedQuestions && baby.days > baby.stage.endDays) {
                    temp.canNotice = true;
                    temp.showTime = System.currentTimeMillis();
                }

                //保存新的宝宝信息
                BabyDatabase.getInstance().appDataDao().insertAppData(temp);
            }
        }
    }

    /**
     * 调用这个表示当前已经弹窗提示了
     *
     * @param id 宝宝id
     */
    public static void showTipNextStage(int id) {
        // Only the first row whose id matches gets the new time; an id with no row changes
        // nothing.
        List<BabyGrowthData> listFromDB = BabyDatabase.getInstance().appDataDao().getAppDataList();
        for (BabyGrowthData data : listFromDB) {
            if (data.id == id) {
                // The new showTime makes checkTipNextStage wait another 7 days before it raises
                // the flag for this baby again.
                data.showTime = System.currentTimeMillis();
                //保存变更后的宝宝信息
                BabyDatabase.getInstance().appDataDao().insertAppData(data);
                break;
            }
        }
    }

    /**
     * Starts one independent request per key with the same refresh flag; their callbacks may
     * finish in any order and on different threads.
     */
    public static void getFoodListByMerge(boolean refresh, HashSet<FoodListPostData> foodListPostDataSet) {
        for (FoodListPostData foodListPostData : foodListPostDataSet) {
            getFoodList(refresh, foodListPostData);
        }
    }

    /**
     * The page number is kept on the key object and changed before the request is built, so the
     * same key object must be passed again to load later pages.
     */
    public static void getFoodList(boolean refresh, FoodListPostData foodListPostData) {
        if (refresh) {
            // Refresh goes back to page 1 and drops the cached entry under the lock, so the
            // response replaces the list instead of extending it.
            foodListPostData.page = 1;
            synchronized (foodsLiveHashMap) {
                foodsLiveHashMap.getValue().remove(foodListPostData);
            }
        } else {
            // Loading more adds one to the page, for example from 2 to 3, whatever the outcome of
            // the previous request.
            foodListPostData.page = foodListPostData.page + 1;
        }

        Request.Builder builder = new Request.Builder();
        String url = MyHttpUtil.getFoodList;
        url = StringUtil.attachParam(url, foodListPostData);
        builder.url(url);
        builder.method("GET", null);

        Call call = HttpUtil.okHttpClient.newCall(builder.build());
        call.enqueue(new BaseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                // A failed call posts the unchanged map, so observers are still notified once for
                // the request.
                foodsLiveHashMap.postValue(foodsLiveHashMap.getValue());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                try {
                    // The body is read as a string once; OkHttp lets a response body be consumed
                    // only one time.
                    String result = response.body().string();
                    if (response.code() < 400) {
                        FoodListData foodListData = new Gson().fromJson(result, FoodListData.class);
                        if (foodListData != null) {
                            // A nonzero code leaves both the cache and isNoMoreData unchanged and
                            // reports nothing.
                            if (foodListData != null && foodListData.code == 0) {
                                // True when the page is missing or shorter than pageSize; for
                                // example, pageSize 20 with 12 items gives true, while 20 items
                                // gives false.
                                foodListPostData.isNoMoreData =
                                        foodListData.data == null || foodListData.data.list == null || foodListData.data.list.size() < foodListPostData.pageSize;

                                // 刷新则直接刷; the callbacks of a merged load run on several
                                // network threads, so the map is only changed under its lock.
                                synchronized (foodsLiveHashMap) {
                                    if (refresh) {
                                        foodsLiveHashMap.getValue().put(foodListPostData, foodListData);
                                    } else {
                                        // 移除重复数据
                                        FoodListData pre = foodsLiveHashMap.getValue().get(foodListPostData);
                                        // Items in the new page whose id already appears in the
                                        // cached list are dropped from the new page first; for
                                        // example, cached ids 1 to 20 and new ids 19 to 38 leave
                                        // only 21 to 38 to append.
                                        if (pre != null
                                                && pre.data != null
                                                && pre.data.list != null
                                                && foodListData != null
                                                && foodListData.data != null
                                                && foodListData.data.list != null) {
                                            for (FoodListData.DataDTO.ListDTO dd : pre.data.list) {
                                                // A fresh iterator for each cached item lets remove
                                                // work during the scan, and every new item with that
                                                // id is dropped, not just the first.
                                                Iterator<FoodListData.DataDTO.ListDTO> fdIterator = foodListData.data.list.iterator();
                                                while (fdIterator.hasNext()) {
                                                    if (dd.id == fdIterator.next().id) {
                                                        fdIterator.remove();
                                                    }
                                                }
                                            }
                                        }

                                        // 加载则进行累加处理
                                        if (pre != null && pre.data != null && pre.data.list != null) {
                                            // The cached object is extended in place and put back
                                            // under the same key, so observers get the accumulated
                                            // list rather than only the last page.
                                            // A page without data or list adds nothing.
                                            if (foodListData.data != null && foodListData.data.list != null) {
                                                pre.data.list.addAll(foodListData.data.list);
                                            }
                                            foodsLiveHashMap.getValue().put(foodListPostData, pre);
                                        } else {
                                            // With nothing usable cached yet, the new page becomes
                                            // the entry for this key.
                                            foodsLiveHashMap.getValue().put(foodListPostData, foodListData);
                                        }
                                    }
                                }
                            }
                        } else {
                            // A body that parses to null, an HTTP code of 400 or more and any
                            // exception while reading or parsing are each reported through
                            // checkResult with 404.
                            MyHttpUtil.checkResult(404, null);
                        }
                    } else {
                        MyHttpUtil.checkResult(404, null);
                    }
                } catch (Exception e) {
                    MyHttpUtil.checkResult(404, null);
                }

                // Posted after every response, success or not; postValue is used because this
                // callback runs off the main thread.
                foodsLiveHashMap.postValue(foodsLiveHashMap.getValue());
            }
        });
    }

    /**
     * Returns cached data when the key is present; otherwise it starts a request and returns null,
     * and the result arrives later through foodMaterialHashMap.
     */
    public static FoodMaterialData getFoodMaterialList(FoodMaterialPostData foodMaterialPostData) {
        synchronized (foodMaterialHashMap) {
            // containsKey is checked rather than a null result from get, and both happen under the
            // lock that the callback also takes when it stores an entry.
            if (foodMaterialHashMap.getValue().containsKey(foodMaterialPostData)) {
                return foodMaterialHashMap.getValue().get(foodMaterialPostData);
            }
        }

        Request.Builder builder = new Request.Builder();
        String url = MyHttpUtil.getFoodMaterialList;
        url = StringUtil.attachParam(url, foodMaterialPostData);
        builder.url(url);
        builder.method("GET", null);

        Call call = HttpUtil.okHttpClient.newCall(builder.build());
        call.enqueue(new BaseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                // A failed call posts the unchanged map so observers still hear back.
                foodMaterialHashMap.postValue(foodMaterialHashMap.getValue());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                try {
                    String result = response.body().string();
                    if (response.code() < 400) {
                        FoodMaterialData foodMaterialData = new Gson().fromJson(result, FoodMaterialData.class);
                        if (foodMaterialData != null) {
                            if (foodMaterialData != null && foodMaterialData.code == 0) {
                                // Several responses may land at once on network threads.
                                synchronized (foodMaterialHashMap) {
                                    foodMaterialHashMap.getValue().put(foodMaterialPostData, foodMaterialData);
                                }
                            }
                        } else {
                            // A null parse, an HTTP code of 400 or more and any exception all
                            // report through checkResult with 404; a nonzero code only skips the
                            // store.
                            MyHttpUtil.checkResult(404, null);
                        }
                    } else {
                        MyHttpUtil.checkResult(404, null);
                    }
                } catch (Exception e) {
                    MyHttpUtil.checkResult(404, null);
                }

                // Posted after every response, including error codes, with whatever the map holds.
                foodMaterialHashMap.postValue(foodMaterialHashMap.getValue());
            }
        });

        return null;
    }

    /**
     * Always returns null; the plan arrives later through foodPlanHashMap, keyed by the post data
     * passed in.
     */
    public static FoodPlanData getFoodPlan(FoodPlanPostData foodPlanPostData) {
        Request.Builder builder = new Request.Builder();
        String url = MyHttpUtil.getFoodPlan;
        url = StringUtil.attachParam(url, foodPlanPostData);
        builder.url(url);
        builder.method("GET", null);

        Call call = HttpUtil.okHttpClient.newCall(builder.build());
        call.enqueue(new BaseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                foodPlanHashMap.postValue(foodPlanHashMap.getValue());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                try {
                    String result = response.body().string();
                    if (response.code() < 400) {
                        FoodPlanData foodPlanData = new Gson().fromJson(result, FoodPlanData.class);
                        if (foodPlanData != null) {
                            if (foodPlanData != null && foodPlanData.code == 0) {
                                // A code-0 response replaces any earlier plan for the same key.
                                foodPlanHashMap.getValue().put(foodPlanPostData, foodPlanData);
                            }
                        } else {
                            MyHttpUtil.checkResult(404, null);
                        }
                    } else {
                        MyHttpUtil.checkResult(404, null);
                    }
                } catch (Exception e) {
                    MyHttpUtil.checkResult(404, null);
                }

                foodPlanHashMap.postValue(foodPlanHashMap.getValue());
            }
        });

        return null;
    }

    /**
     * A cached entry is posted at once so observers can show it, and a request is sent either way
     * to fetch a fresh copy.
     */
    public static void getAllergyList(int babyId) {
        if (allergyDataMutableLiveData.getValue().containsKey(babyId)) {
            allergyDataMutableLiveData.postValue(allergyDataMutableLiveData.getValue());
        }

        Request.Builder builder = new Request.Builder();
        String url = MyHttpUtil.getAllergyList;

        // The baby id is appended as the only query parameter.
        url += "?id=" + babyId;
        builder.url(url);
        builder.method("GET", null);

        Call call = HttpUtil.okHttpClient.newCall(builder.build());
        call.enqueue(new BaseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                allergyDataMutableLiveData.postValue(allergyDataMutableLiveData.getValue());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                try {
                    String result = response.body().string();
                    if (response.code() < 400) {
                        AllergyData data = new Gson().fromJson(result, AllergyData.class);
                        if (data != null) {
                            if (data != null && data.code == 0) {
                                // On success the data is stored under the baby id and posted, and
                                // the post after the try block posts again, so observers may get
                                // two updates.
                                allergyDataMutableLiveData.getValue().put(babyId, data);
                                allergyDataMutableLiveData.postValue(allergyDataMutableLiveData.getValue());
                            }
                        } else {
                            MyHttpUtil.checkResult(404, null);
                        }
                    } else {
                        MyHttpUtil.checkResult(404, null);
                    }
                } catch (Exception e) {
                    MyHttpUtil.checkResult(404, null);
                }

                allergyDataMutableLiveData.postValue(allergyDataMutableLiveData.getValue());
            }
        });

    }

    /**
     * Only a code-0 response sets stageListDataMutableLiveData; on failure or an error nothing is
     * posted and any earlier value stays.
     */
    public static void getStageList() {
        Request.Builder builder = new Request.Builder();
        String url = MyHttpUtil.getStageList;

        builder.url(url);
        builder.method("GET", null);

        Call call = HttpUtil.okHttpClient.newCall(builder.build());
        call.enqueue(new BaseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                try {
                    String result = response.body().string();
                    if (response.code() < 400) {
                        StageListData data = new Gson().fromJson(result, StageListData.class);
                        if (data != null) {
                            if (data != null && data.code == 0) {
                                RecipeModel.stageListDataMutableLiveData.postValue(data);
                            }
                        } else {
                            MyHttpUtil.checkResult(404, null);
                        }
                    } else {
                        MyHttpUtil.checkResult(404, null);
                    }
                } catch (Exception e) {
                    MyHttpUtil.checkResult(404, null);
                }
            }
        });

    }

    /**
     * 确认阶段，成功后刷新用户信息
     */
    public static void confirmStage(ConfirmStagePostData postData) {
        // The same JSON string is used as the POST body and is also handed to the callback's
        // constructor.
        String requestBodyStr = new Gson().toJson(postData);

        Request.Builder builder = new Request.Builder();
        String url = MyHttpUtil.confirmStage;
        builder.url(url);
        builder.method("POST", RequestBody.create(MediaType.parse("application/json"), requestBodyStr));

        Call call = HttpUtil.okHttpClient.newCall(builder.build());
        call.enqueue(new BaseCallback(requestBodyStr) {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                // Responses with code 400 or above and any parse exception report a network error.
                // Only a code 0 body triggers the user info refresh.
                try {
                    String result = response.body().string();
                    // The body is parsed before the status is checked, so a body that is not JSON
                    // throws and lands in the catch whatever the HTTP code.
                    ConfirmStageData data = new Gson().fromJson(result, ConfirmStageData.class);
                    if (response.code() < 400) {
                        if (data.code == 0) {
                            LoginModel.getUserInfo(false, null);
                        } else {
                            // A nonzero code parses the same body again as BaseData for
                            // checkResult.
                            MyHttpUtil.checkResult(new Gson().fromJson(result, BaseData.class));
                        }
                    } else {
                        MyHttpUtil.checkResult(null);
                    }
                } catch (Exception e) {
                    MyHttpUtil.checkResult(null);
                }
            }
        });
    }

    /**
     * 检查是否有食物计划
     */
    public static void checkBabyPlan(int id) {
        // No method is set, so OkHttp's builder defaults to GET.
        Request.Builder builder = new Request.Builder();
        String url = MyHttpUtil.checkBabyPlan;
        url += "?id=" + id;
        builder.url(url);

        Call call = HttpUtil.okHttpClient.newCall(builder.build());
        call.enqueue(new BaseCallback(null) {
            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                try {
                    String result = response.body().string();
                    // Parsed before the status check; a response of 400 or more is dropped without
                    // a report, and any exception is swallowed.
                    HasFoodPlanData data = new Gson().fromJson(result, HasFoodPlanData.class);
                    if (response.code() < 400) {
                        if (data.code == 0) {
                            // The asked id is written into the response data before posting,
                            // because hasFoodPlanDataMutableLiveData holds only the latest result
                            // whichever baby it came from.
                            data.data.id = id;
                            RecipeModel.hasFoodPlanDataMutableLiveData.postValue(data);
                        } else {
                            MyHttpUtil.checkResult(new Gson().fromJson(result, BaseData.class));
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 清除食物计划; cleared (may be null) runs on the response thread once the server has answered.
     */
    public static void clearFoodPlan(int id, Runnable cleared) {
        String json;

        // Builds a body of the form {"id": 5} for id 5.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        json = jsonObject.toString();

        Request.Builder builder = new Request.Builder();
        String url = MyHttpUtil.clearFoodPlan;
        builder.url(url);
        builder.method("POST", RequestBody.create(MediaType.parse("application/json"), json));

        Call call = HttpUtil.okHttpClient.newCall(builder.build());
        call.enqueue(new BaseCallback(null) {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure never runs cleared.
                super.onFailure(call, e);
            }

            // The response body is not read but closed, and no cached LiveData changes here.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                super.onResponse(call, response);
                // Closing releases the response, and cleared then runs whatever the HTTP status
                // code was.
                response.close();
                if (cleared != null) {
                    cleared.run();
                }
            }
        });
    }
}
