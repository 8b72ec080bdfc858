/*
 * Shows a recipe screen with a row of baby heads on top and a two-page pager below. The left page
 * holds the selected baby's stage progress, today's plan and a week of plan rows. The right page
 * holds a two-column food grid filtered by the search group. initView builds every view, adapter
 * and reusable list item, and it must run before initData, whose LiveData observers use them.
 * Account changes rebuild the baby row and the food-list request keys, then pick a baby through
 * onSelectBaby, which sets currentBaby, refills the left page, requests plans and allergies, and
 * redraws the grid. Replies cached in RecipeModel come back through foodsLiveHashMap and
 * foodPlanHashMap into setFoodList and setFoodSubList.
 */
package com.elsalix.babymo.app.android.module.recipe;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lib.data.LogData;
import com.lib.data.LogManager;
import com.lib.util.ArrayUtil;
import com.lib.util.DateUtil;
import com.lib.util.EnvUtil;
import com.lib.util.ScreenUtil;
import com.lib.view.BaseFragment;
import com.lib.view.BaseQuickAdapter;
import com.lib.view.BaseRecyclerView;
import com.lib.view.BaseViewPager;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.growth.view.BabiesHorHeadBView;
import com.elsalix.babymo.app.android.module.login.LoginModel;
import com.elsalix.babymo.app.android.module.login.data.AccountData;
import com.elsalix.babymo.app.android.module.main.GuideActivity;
import com.elsalix.babymo.app.android.module.main.GuideFragment;
import com.elsalix.babymo.app.android.module.main.MainActivity;
import com.elsalix.babymo.app.android.module.recipe.data.AllergyData;
import com.elsalix.babymo.app.android.module.recipe.data.FoodListData;
import com.elsalix.babymo.app.android.module.recipe.data.FoodListPostData;
import com.elsalix.babymo.app.android.module.recipe.data.FoodPlanData;
import com.elsalix.babymo.app.android.module.recipe.data.FoodPlanPostData;
import com.elsalix.babymo.app.android.module.recipe.data.HasFoodPlanData;
import com.elsalix.babymo.app.android.module.recipe.view.FoodListBView;
import com.elsalix.babymo.app.android.module.recipe.view.FoodTodayListBView;
import com.elsalix.babymo.app.android.module.recipe.view.FoodWeekListBView;
import com.elsalix.babymo.app.android.module.recipe.view.FoodWeekSubListBView;
import com.elsalix.babymo.app.android.module.recipe.view.UpdateStageBView;
import com.elsalix.babymo.app.android.module.view.AllergyHorGroup;
import com.elsalix.babymo.app.android.module.view.BabyProgressBar;
import com.elsalix.babymo.app.android.module.view.CommonViewUtil;
import com.elsalix.babymo.app.android.module.view.EmptyLayout;
import com.elsalix.babymo.app.android.module.view.SearchFoodHorGroup;
import com.elsalix.babymo.app.android.module.view.dialog.BabyStageTipDialog;
import com.elsalix.babymo.app.android.module.view.dialog.ChangeState2Dialog;
import com.elsalix.babymo.app.android.module.view.dialog.FoodFinishDialog;
import com.elsalix.babymo.app.android.module.view.dialog.SelectStateWithNoCompleteFoodDialog;
import com.elsalix.babymo.app.android.uniapp.UniAppUtil;
import com.elsalix.babymo.app.android.uniapp.data.UniChangeStageData;
import com.elsalix.babymo.app.android.util.AdapterUtil;
import com.elsalix.babymo.app.android.util.AppUtil;
import com.elsalix.babymo.app.android.util.DAOUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

//主Tab3 食谱Fragment
public class RecipeFragment extends BaseFragment {

    //左右切换
    BaseViewPager viewPager;
    /**
     * Both views are inflated later in initView; the pager adapter hands out leftView for position
     * 0 and rightView for position 1.
     */
    View leftView, rightView;
    /**
     * Keyed by page index: 0 is the plan list on the left page, 1 is the food grid on the right
     * page.
     */
    HashMap<Integer, BaseQuickAdapter> adapters = new HashMap<>();

    SearchFoodHorGroup searchFoodHorGroup;

    /**
     * Holds the baby head items built in initData, always followed by one trailing add item.
     */
    BaseQuickAdapter babiesHorAdapter;
    /**
     * The selected head item and its baby; currentBaby is null when no baby is selected, so most
     * handlers check it before reading its id.
     */
    BabiesHorHeadBView currentHeadBView;
    AccountData.DataDTO.UserDTO.BabyDTO currentBaby;
    ArrayList<BabiesHorHeadBView> datas;
    SmartRefreshLayout foodSmart;
    SmartRefreshLayout foodSmartLeft;

    BaseRecyclerView babiesHorRecycler;
    RecyclerView foodRecyclerView;
    EmptyLayout foodEmptyLayout;

    ImageView searchIv;

    BabyProgressBar babyProgressBar;
    TextView stateTv, progressTip, progressName, progressTipUpdate;

    /**
     * One request key per baby, or a single key with a null baby id when there is none, each
     * carrying the current filters. The whole set goes to RecipeModel.getFoodListByMerge, and
     * setFoodList looks up the key for currentBaby in it. The search listener rewrites the filters
     * of its entries in place.
     */
    HashSet<FoodListPostData> foodListPostDataHashSet;

    View startFoodLayout, cantFoodLayout;
    String keyword;

    FoodTodayListBView foodTodayListBView;
    FoodWeekListBView foodWeekListBView;
    UpdateStageBView updateStageBView;

    View historyBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, and the views are built before the observers in
        // initData are registered.
        rootView = inflater.inflate(R.layout.fragment_food, null);
        initView();
        initData();
        return rootView;
    }

    private void initView() {
        searchFoodHorGroup = rootView.findViewById(R.id.searchFoodLayout);
        historyBtn = rootView.findViewById(R.id.historyBtn);
        stateTv = rootView.findViewById(R.id.stateTv);
        progressTip = rootView.findViewById(R.id.progressNoPlan);
        progressTipUpdate = rootView.findViewById(R.id.progressNoPlanUpdate);
        progressName = rootView.findViewById(R.id.progressName);
        // Scales the notice icon to two thirds of its minimum size, truncated to int; for example,
        // a 48 px icon gets 31 px bounds (48 * 0.66 = 31.68). setCompoundDrawables uses these
        // bounds as they are, so setBounds must come first. The same Drawable is shared by both
        // text views.
        Drawable drawable= getResources().getDrawable(R.mipmap.ic_notice);
        int iconWidth = (int) (drawable.getMinimumWidth()*0.66);
        int iconHeight = (int) (drawable.getMinimumHeight()*0.66);
        drawable.setBounds(0, 0, iconWidth, iconHeight);
        progressName.setCompoundDrawables(drawable,null,null,null);
        progressName.setCompoundDrawablePadding(16);
        progressTip.setCompoundDrawables(drawable, null, null, null);
        progressTip.setCompoundDrawablePadding(16);
        progressName.setOnClickListener(v -> {
            new BabyStageTipDialog(getActivity(), currentBaby).show();
        });
        progressTip.setOnClickListener(v -> {
            new BabyStageTipDialog(getActivity(), currentBaby).show();
        });
        // Opens the question page with type "growUp" for the current baby; onSelectBaby makes this
        // tip visible only for a selected baby with a stage.
        progressTipUpdate.setOnClickListener(v -> {
            UniAppUtil.gotoPath(UniAppUtil.PATH.BABY_QUESTION, getContext(), null, ArrayUtil.mapOf(new Pair<>("babyId", String.valueOf(currentBaby.id)), new Pair<>("type", "growUp")));
        });

        searchIv = rootView.findViewById(R.id.search);

        babiesHorRecycler = rootView.findViewById(R.id.babiesHorRecycler);
        babiesHorRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        // The three head variants plus the add item that initData appends at the end of the list.
        babiesHorAdapter = new BaseQuickAdapter(AdapterUtil.TYPE.BABIES_HOR_HEAD, AdapterUtil.TYPE.BABIES_HOR2_HEAD, AdapterUtil.TYPE.BABIES_HOR3_HEAD, AdapterUtil.TYPE.BABIES_HOR_ADD_HEAD);
        babiesHorRecycler.setAdapter(babiesHorAdapter);

        // The adapter receives the listener as a named parameter; the position indexes the
        // adapter's own data, which initData fills with BabiesHorHeadBView items only.
        babiesHorAdapter.putParam("onItemClickListener", new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BabiesHorHeadBView babiesHorHeadBView = (BabiesHorHeadBView) babiesHorAdapter.getData().get(position);
                onSelectBaby(babiesHorHeadBView);
            }
        });

        babyProgressBar = rootView.findViewById(R.id.progressBar);

        // Waits for the bar's first layout, then reapplies the current selection so the bar gets
        // its max and value. Removing the listener first makes this run once.
        babyProgressBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                babyProgressBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (currentHeadBView != null) {
                    onSelectBaby(currentHeadBView);
                }
            }
        });

        viewPager = rootView.findViewById(R.id.viewpager);
        // Two fixed pages: instantiateItem adds the prebuilt view and returns it as the page key,
        // isViewFromObject compares by equals, and destroyItem removes it. The same two views are
        // therefore reused whenever the pager recreates a page.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view.equals(object);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                if (position == 0) {
                    container.addView(leftView);
                    return leftView;
                } else {
                    container.addView(rightView);
                    return rightView;
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setTab();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Styles the tabs for the starting page, since onPageSelected does not fire for the
        // initial item.
        setTab();

        historyBtn.setOnClickListener(v -> {
            // Navigates only when isLoginElseLogin returns true; onSelectBaby hides this button
            // when no baby is selected, because it reads currentBaby.id.
            if (LoginModel.isLoginElseLogin(getContext())) {
                UniAppUtil.gotoPath(UniAppUtil.PATH.BABY_ALLERGY_RECORD, getContext(), null, ArrayUtil.mapOf(new Pair<>("babyId", String.valueOf(currentBaby.id))));
            }
        });

        rootView.findViewById(R.id.tab1).setOnClickListener(v -> {
            viewPager.setCurrentItem(0);
        });
        rootView.findViewById(R.id.tab2).setOnClickListener(v -> {
            viewPager.setCurrentItem(1);
        });

        //初始化left
        leftView = getLayoutInflater().inflate(R.layout.view_baby_recipe_plan_fragment, null);
        RecyclerView listRecycler = leftView.findViewById(R.id.listRecycler);
        listRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // Rows on this list always start with the update-stage, today and week items, followed by
        // one or more week-day rows.
        adapters.put(0, new BaseQuickAdapter(AdapterUtil.TYPE.BABY_RECIPE_UPDATE_STAGE_LIST, AdapterUtil.TYPE.BABY_RECIPE_TODAY_FOOD_LIST, AdapterUtil.TYPE.BABY_RECIPE_WEEK_FOOD_LIST, AdapterUtil.TYPE.BABY_RECIPE_WEEK_DAY_FOOD_LIST));
        listRecycler.setAdapter(adapters.get(0));

        cantFoodLayout = leftView.findViewById(R.id.cantFoodLayout);
        startFoodLayout = leftView.findViewById(R.id.startFoodLayout);
        View noFoodIv = leftView.findViewById(R.id.noFoodIv);

        // Every time the baby row's data changes, this centres noFoodIv vertically in the visible
        // part of leftView, assuming a 200 dp image. For example, a 1000 px visible height and 200
        // dp = 600 px at 3x density give a top margin of (1000 - 600) / 2 = 200. The listener
        // stays registered until a layout sees a nonzero visible height, since the page can have
        // no visible area yet.
        babiesHorAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                leftView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect rectParent = new Rect();
                        leftView.getGlobalVisibleRect(rectParent);

                        int parentH = rectParent.bottom - rectParent.top;
                        int subH = ScreenUtil.dip2px(getContext(), 200);

                        int marginTop = Math.max(0, (parentH - subH) / 2);
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)noFoodIv.getLayoutParams();
                        layoutParams.topMargin = marginTop;
                        noFoodIv.setLayoutParams(layoutParams);

                        if (parentH > 0) {
                            leftView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
            }
        });
        // A second centring pass uses the image's measured height and runs 1000 ms later, 60 px
        // above centre; for example, parent 1000 and image 400 give (1000 - 400) / 2 - 60 = 240.
        // The listener removes itself only once a baby is selected, so until then every layout
        // schedules another delayed pass.
        noFoodIv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (currentBaby != null) {
                    noFoodIv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                AppUtil.runOnUiThreadDelay(getContext(), ()->{
                    Rect rectParent = new Rect();
                    leftView.getGlobalVisibleRect(rectParent);

                    int parentH = rectParent.bottom - rectParent.top;
                    int subH = noFoodIv.getHeight();

                    int marginTop = Math.max(0, (parentH - subH) / 2 - 60);

                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)noFoodIv.getLayoutParams();
                    layoutParams.topMargin = marginTop;
                    noFoodIv.setLayoutParams(layoutParams);
                }, 1000);
            }
        });

        // Records the baby id in DAOUtil.FIRST_BABY_QUESTION_ID before opening the question page
        // with type "question"; the growUp tip above opens the same path without setting it.
        leftView.findViewById(R.id.goFoodBtn).setOnClickListener(v -> {
            if (currentBaby != null) {
                DAOUtil.FIRST_BABY_QUESTION_ID = currentBaby.id;
                UniAppUtil.gotoPath(UniAppUtil.PATH.BABY_QUESTION, getContext(), null, ArrayUtil.mapOf(new Pair<>("babyId", String.valueOf(currentBaby.id)), new Pair<>("type", "question")));
            }
        });

        // The left page's refresh layout is display-only: both pull-to-refresh and load-more are
        // turned off.
        foodSmartLeft = leftView.findViewById(R.id.smartRefreshLayout);
        foodSmartLeft.setEnableRefresh(false);
        foodSmartLeft.setEnableLoadMore(false);

        // The three leading plan items are created once and reused for every selection;
        // onSelectBaby passes them the selected baby through setBabyDTO.
        updateStageBView = new UpdateStageBView(null, getViewLifecycleOwner());
        foodTodayListBView = new FoodTodayListBView();
        // Runs when the week view reports a new week: it resets the list to the three leading
        // items plus an empty week row, then requests the plan for the new sDay..eDay range. The
        // reply reaches setFoodSubList through foodPlanHashMap.
        foodWeekListBView = new FoodWeekListBView(currentBaby, (parent, view, position, id) -> {
            adapters.get(0).setList(Arrays.asList(updateStageBView, foodTodayListBView, foodWeekListBView));
            adapters.get(0).addData(new FoodWeekSubListBView());
            RecipeModel.getFoodPlan(new FoodPlanPostData(currentBaby.id, foodWeekListBView.sDay, foodWeekListBView.eDay));
        });

        //初始化right
        rightView = getLayoutInflater().inflate(R.layout.view_baby_recipe_food_fragment, null);
        foodEmptyLayout = rightView.findViewById(R.id.emptyLayout);
        foodRecyclerView = rightView.findViewById(R.id.listRecycler);
        foodRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapters.put(1, new BaseQuickAdapter(AdapterUtil.TYPE.BABY_RECIPE_FOOD_LIST));
        foodRecyclerView.setAdapter(adapters.get(1));

        foodSmart = rightView.findViewById(R.id.smartRefreshLayout);
        // Both handlers request every key in the set, passing true on refresh and false on
        // load-more. The reply triggers setFoodList through foodsLiveHashMap, which ends both
        // spinners.
        foodSmart.setOnLoadMoreListener(refreshLayout -> {
            RecipeModel.getFoodListByMerge(false, foodListPostDataHashSet);
        });
        foodSmart.setOnRefreshListener(refreshLayout -> {
            RecipeModel.getFoodListByMerge(true, foodListPostDataHashSet);
        });

        // The outer edges get 16 dp and each side of the centre gap gets 8 dp, so the gap between
        // the two columns (8 + 8) matches the outer edges.
        int outerMargin = ScreenUtil.dip2px(getContext(), 16);
        int innerMargin = ScreenUtil.dip2px(getContext(), 8);

        foodRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                Integer position = parent.getChildLayoutPosition(view);
                if (position != null)  {
                    // Even positions are the left column and odd positions the right; for example,
                    // position 3 gets 8 dp on its left and 16 dp on its right.
                    if (position % 2 == 0) {
                        outRect.left = outerMargin;
                        outRect.right = innerMargin;
                    } else {
                        outRect.left = innerMargin;
                        outRect.right = outerMargin;
                    }
                }
            }
        });

    }

    /**
     * Restyles both tabs from the pager's current item. The selected tab is pink, bold and 17 sp
     * with its underline visible; the other is grey, normal and 16 sp with its underline
     * INVISIBLE, so it still takes up space.
     */
    private void setTab() {
        int position = viewPager.getCurrentItem();
        TextView tab1 = rootView.findViewById(R.id.tab1);
        TextView tab2 = rootView.findViewById(R.id.tab2);
        View tab1L = rootView.findViewById(R.id.tab1L);
        View tab2L = rootView.findViewById(R.id.tab2L);

        tab1.setTextColor(Color.parseColor(position == 0 ? "#F548AB" : "#A3A3A3"));
        tab2.setTextColor(Color.parseColor(position == 1 ? "#F548AB" : "#A3A3A3"));
        tab1.setTypeface(null, position == 0 ? Typeface.BOLD : Typeface.NORMAL);
        tab2.setTypeface(null, position == 1 ? Typeface.BOLD : Typeface.NORMAL);
        tab1.setTextSize(position == 0 ? 17 : 16);
        tab2.setTextSize(position == 1 ? 17 : 16);
        tab1L.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        tab2L.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);

        // The search icon appears only on the food page (index 1); its listener is set again on
        // every call.
        searchIv.setVisibility(position == 0 ? View.GONE: View.VISIBLE);
        searchIv.setOnClickListener(v -> UniAppUtil.gotoPath(UniAppUtil.PATH.FOOD_SEARCH, getContext(), null, null));
    }

    private void initData() {
        //添加移除baby
        LoginModel.getAccountDataMutableLiveData().observe(getViewLifecycleOwner(), accountData -> {
            CommonViewUtil.setLoginAndVIPView((ViewGroup) rootView.findViewById(R.id.loginLayout));

            // datas is rebuilt from scratch on each account emission and replaces the adapter list
            // at the end.
            datas = new ArrayList<>();
            if (accountData != null && accountData.data != null && accountData.data.user != null
                    && accountData.data.user.baby != null && accountData.data.user.baby.size() > 0) {
                rootView.findViewById(R.id.topGroup).setVisibility(View.VISIBLE);
                leftView.findViewById(R.id.noBabyLayout).setVisibility(View.GONE);

                datas.addAll(BabiesHorHeadBView.convert(true, accountData.data.user.baby));

                // The key set is rebuilt with one key per baby, each carrying the search group's
                // current filters.
                foodListPostDataHashSet = new HashSet<>();
                boolean containOld = false;
                // With a prior selection, this loop keeps that baby selected when its id is still
                // present. It copies the fresh babyDTO into the existing head item before
                // reselecting it. Only a matching id triggers onSelectBaby here.
                if (currentHeadBView != null) {
                    for (BabiesHorHeadBView headBView : datas) {
                        foodListPostDataHashSet.add(new FoodListPostData(headBView.babyDTO.id, searchFoodHorGroup.getFoodId(), searchFoodHorGroup.getKeyword(), searchFoodHorGroup.getStatus()));
                        if (headBView.babyDTO.id == currentHeadBView.babyDTO.id) {
                            currentHeadBView.babyDTO = headBView.babyDTO;
                            currentHeadBView.isSelect = true;
                            onSelectBaby(currentHeadBView);
                        } else {
                            headBView.isSelect = false;
                        }
                    }
                } else {
                    // With no prior selection, the first baby in the list is selected; containOld
                    // stays false on this path, so only the index decides.
                    for (BabiesHorHeadBView headBView : datas) {
                        if (datas.indexOf(headBView) == 0 && !containOld) {
                            headBView.isSelect = true;
                            onSelectBaby(headBView);
                        } else {
                            headBView.isSelect = false;
                        }
                        foodListPostDataHashSet.add(new FoodListPostData(headBView.babyDTO.id, searchFoodHorGroup.getFoodId(), searchFoodHorGroup.getKeyword(), searchFoodHorGroup.getStatus()));
                    }
                }

                // Once the keys exist, this fetches the food lists for all babies, the stage list,
                // and the next-stage tip check.
                RecipeModel.getFoodListByMerge(true, foodListPostDataHashSet);
                RecipeModel.getStageList();
                RecipeModel.checkTipNextStage();
            } else {
                //展示全局→
                rootView.findViewById(R.id.topGroup).setVisibility(View.GONE);
                leftView.findViewById(R.id.noBabyLayout).setVisibility(View.VISIBLE);
                leftView.findViewById(R.id.noBabyLayout).findViewById(R.id.gotoFood).setOnClickListener(v -> {
                    viewPager.setCurrentItem(1);
                });

                foodListPostDataHashSet = new HashSet<>();
                // With no baby, a single key without a baby id fetches the list with the current
                // filters; setFoodList builds the same key.
                foodListPostDataHashSet.add(new FoodListPostData(null, searchFoodHorGroup.getFoodId(), searchFoodHorGroup.getKeyword(), searchFoodHorGroup.getStatus()));
                RecipeModel.getFoodListByMerge(true, foodListPostDataHashSet);

                onSelectBaby(null);
            }
            // The add item is appended in both branches, so the baby row is never empty.
            datas.add(new BabiesHorHeadBView(false, AdapterUtil.TYPE.BABIES_HOR_ADD_HEAD, null));

            babiesHorAdapter.setList(datas);
        });

        // Any change to the cached food lists redraws the grid for the current key.
        RecipeModel.foodsLiveHashMap.observe(getViewLifecycleOwner(), foodListPostDataFoodListDataHashMap -> {
            setFoodList();
        });

        // When a plan is updated elsewhere, this re-requests the week on screen. It also
        // re-requests every cached range for the current baby that contains today, so today's card
        // refreshes even when another week is shown. It assumes foodPlanHashMap already holds a
        // map.
        UniAppUtil.updatePlan.observe(getViewLifecycleOwner(), uniUpdatePlanData -> {
            if (currentBaby != null) {
                //目前展示的周计划刷新
                RecipeModel.getFoodPlan(new FoodPlanPostData(currentBaby.id, foodWeekListBView.sDay, foodWeekListBView.eDay));
                //其它时间包含今天的计划刷新
                for (FoodPlanPostData foodPlanPostData : RecipeModel.foodPlanHashMap.getValue().keySet()) {
                    //开始、结束、今天
                    if (foodPlanPostData.babyId == currentBaby.id && DateUtil.isTodayIn(foodPlanPostData.staPlanDate, foodPlanPostData.endPlanDate)) {
                        RecipeModel.getFoodPlan(foodPlanPostData);
                    }
                }

            }
        });

        // Shows the dialog only when a plan exists, then resets the value to null so the same
        // result is not shown again. The null check at the top skips that reset emission.
        RecipeModel.hasFoodPlanDataMutableLiveData.observe(getViewLifecycleOwner(), new Observer<HasFoodPlanData>() {
            @Override
            public void onChanged(HasFoodPlanData hasFoodPlanData) {
                if (hasFoodPlanData != null) {
                    if (hasFoodPlanData.data.isHasPlan) {
                        SelectStateWithNoCompleteFoodDialog selectStateWithNoCompleteFoodDialog = new SelectStateWithNoCompleteFoodDialog(getContext(), hasFoodPlanData.data.id, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RecipeModel.getFoodPlan(new FoodPlanPostData(currentBaby.id, foodWeekListBView.sDay, foodWeekListBView.eDay));
                            }
                        });

                        selectStateWithNoCompleteFoodDialog.show();
                    }
                    RecipeModel.hasFoodPlanDataMutableLiveData.setValue(null);
                }
            }
        });

        // On a successful stage change, this shows the finish dialog and dismisses it after 3000
        // ms if it is still open. On any dismissal it checks the current baby's plan. With exactly
        // one baby, and showExampleC still set after another 1000 ms, it clears and saves that
        // flag, switches the main page to 2, and starts the create-plan guide.
        UniAppUtil.changeBabyStage.observe(getViewLifecycleOwner(), new Observer<UniChangeStageData>() {
            @Override
            public void onChanged(UniChangeStageData uniChangeStageData) {
                if (uniChangeStageData != null && uniChangeStageData.success) {
                    FoodFinishDialog dialog = new FoodFinishDialog(getContext());
                    dialog.setOnDismissListener(finishedDialog -> {
                        RecipeModel.checkBabyPlan(currentBaby.id);

                        //仅初次展示
                        if (LoginModel.getBabyCount() == 1) {
                            AppUtil.runOnUiThreadDelay(getContext(), new Runnable() {
                                @Override
                                public void run() {
                                    AccountData accountData = LoginModel.getAccountDataMutableLiveData().getValue();
                                    if (LoginModel.getAccountDataMutableLiveData().getValue() != null && LoginModel.getAccountDataMutableLiveData().getValue().data.user.sets.showExampleC) {
                                        accountData.data.user.sets.showExampleC = false;
                                        LoginModel.saveUserSets(accountData);

                                        ((MainActivity) getActivity()).setPage(2);

                                        // The guide receives the screen y positions, location[1],
                                        // of the tab layout and of the seeAllWrite view.
                                        View tabLayout = rootView.findViewById(R.id.tabLayout);
                                        int location[] = new int[2];
                                        tabLayout.getLocationOnScreen(location);
                                        View tabLayout2 = rootView.findViewById(R.id.seeAllWrite);
                                        int location2[] = new int[2];
                                        tabLayout2.getLocationOnScreen(location2);

                                        GuideActivity.startActivity(getContext(), GuideFragment.TYPE.CREATE_PLAN, location[1], location2[1]);
                                    }
                                }
                            }, 1000);
                        }
                    });
                    dialog.show();

                    AppUtil.runOnUiThreadDelay(getContext(), () -> {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }, 3000);
                }
            }
        });

        // Any allergy change elsewhere refetches the current baby's allergy list.
        UniAppUtil.allergyLiveData.observe(getViewLifecycleOwner(), allergyChange -> {
            if (currentBaby != null) {
                RecipeModel.getAllergyList(currentBaby.id);
            }
        });

        // Any change to the cached plans rebuilds the left page's list.
        RecipeModel.foodPlanHashMap.observe(getViewLifecycleOwner(), foodPlanPostDataFoodPlanDataHashMap -> {
            setFoodSubList(foodPlanPostDataFoodPlanDataHashMap);
        });

        UniAppUtil.searchFood.observe(getViewLifecycleOwner(), jsonObject -> {
            searchFoodHorGroup.setUniSearchFoodData(jsonObject);
        });

        // A filter change rewrites the filters of every key in place and refetches from the start;
        // it does nothing until initData has built a non-empty key set.
        searchFoodHorGroup.setListener((foodTypeId, stageId, keyword) -> {
            if (foodListPostDataHashSet != null && foodListPostDataHashSet.size() > 0) {
                for (FoodListPostData foodPostData : foodListPostDataHashSet) {
                    foodPostData.keyword = keyword;
                    foodPostData.foodTypeId = foodTypeId;
                    foodPostData.stageId = stageId;
                }

                RecipeModel.getFoodListByMerge(true, foodListPostDataHashSet);
            }
        });

        // The map is keyed by baby id; the allergy section appears only when the current baby has
        // at least one allergy entry.
        RecipeModel.allergyDataMutableLiveData.observe(getViewLifecycleOwner(), babyAllergyMap -> {
            if (babyAllergyMap != null && currentBaby != null && babyAllergyMap.keySet().contains(currentBaby.id)) {
                AllergyData data = babyAllergyMap.get(currentBaby.id);
                if (data == null || data.data == null || data.data.size() == 0) {
                    rootView.findViewById(R.id.allergyTitle).setVisibility(View.GONE);
                } else {
                    rootView.findViewById(R.id.allergyTitle).setVisibility(View.VISIBLE);
                    ((AllergyHorGroup)rootView.findViewById(R.id.allergyLayout)).setAllergyData(data);
                }
            } else {
                rootView.findViewById(R.id.allergyTitle).setVisibility(View.GONE);
            }
        });

        // Index 2 is the main-screen tab that setPage(2) also selects; entering it may show the
        // stage tip.
        MainActivity.tabPosition.observe(getViewLifecycleOwner(), integer -> {
            if (integer == 2) {
                checkTip();
            }
        });
    }

    /**
     * Shows the change-stage dialog only while main tab 2 is active and the current baby has an
     * entry in tipChangeStateMap. The entry is removed first, so later calls from onSelectBaby or
     * tab changes do not show it again.
     */
    private void checkTip() {
        if (MainActivity.tabPosition.getValue() != null && MainActivity.tabPosition.getValue() == 2
                && currentBaby != null && RecipeModel.tipChangeStateMap.keySet().contains(currentBaby.id)) {
            RecipeModel.tipChangeStateMap.remove(currentBaby.id);

            RecipeModel.showTipNextStage(currentBaby.id);
            new ChangeState2Dialog(getContext(), currentBaby).show();
        }
    }

    /**
     * Selects the given head item, or clears the selection when it is null, and redraws everything
     * that depends on currentBaby.
     */
    private void onSelectBaby(@Nullable BabiesHorHeadBView babiesHorHeadBView) {
        // In the TEST environment each selection is written to LogManager.
        if (EnvUtil.env == EnvUtil.ENV.TEST && babiesHorHeadBView != null) {
            LogData logData = new LogData(LogManager.TYPE.APP.type + " food onSelectBaby", "" + babiesHorHeadBView.babyDTO);
            LogManager.insert(logData);
        }

        currentHeadBView = babiesHorHeadBView;
        TextView babyNameTv = rootView.findViewById(R.id.babyName);
        TextView babyDay = rootView.findViewById(R.id.babyDay);
        if (babiesHorHeadBView != null) {
            historyBtn.setVisibility(View.VISIBLE);
            currentBaby = babiesHorHeadBView.babyDTO;
            foodWeekListBView.setBabyDTO(currentBaby);
            updateStageBView.setBabyDTO(currentBaby);
            // Names longer than five characters are cut to five plus "..."; for example,
            // "Alexandra" becomes "Alexa...".
            if (babiesHorHeadBView.babyDTO.name.length() > 5) {
                babyNameTv.setText(babiesHorHeadBView.babyDTO.name.substring(0, 5) + "...");
            } else {
                babyNameTv.setText(babiesHorHeadBView.babyDTO.name);
            }
            // Years appear when above zero, months when above zero, and days only when years is
            // zero. For example, 1 y 3 m 10 d shows "1岁3个月", 0 y 2 m 5 d shows "2个月5天", and all
            // zeros give an empty string.
            babyDay.setText(String.format("%s%s%s",
                    currentBaby.yearsAge > 0 ? currentBaby.yearsAge + "岁" : "",
                    currentBaby.monthsAge > 0 ? currentBaby.monthsAge + "个月" : "",
                    currentBaby.yearsAge == 0 && currentBaby.daysAge > 0 ? currentBaby.daysAge + "天" : ""));

            // cantFoodLayout hides only when the baby canFood, has completed the questions and has
            // a stageId above 1. startFoodLayout shows when the baby canFood but has not completed
            // the questions, so both can be visible at once.
            cantFoodLayout.setVisibility(currentBaby.canFood() && currentBaby.completedQuestions && currentBaby.stageId > 1 ? View.GONE : View.VISIBLE);
            startFoodLayout.setVisibility(currentBaby.canFood() && !currentBaby.completedQuestions ? View.VISIBLE : View.GONE);

            // The reply arrives through allergyDataMutableLiveData and updates the allergy
            // section.
            RecipeModel.getAllergyList(currentBaby.id);

            // With a stage, the plan list is reset to the three leading items plus an empty week
            // row, and today's card is cleared until the requested week plan arrives.
            if (currentBaby.stage != null) {
                foodSmartLeft.setVisibility(View.VISIBLE);

                adapters.get(0).setList(Arrays.asList(updateStageBView, foodTodayListBView, foodWeekListBView));
                adapters.get(0).addData(new FoodWeekSubListBView());
                foodTodayListBView.setFoodPlanData(currentBaby, null);

                RecipeModel.getFoodPlan(new FoodPlanPostData(currentBaby.id, foodWeekListBView.sDay, foodWeekListBView.eDay));
                progressName.setText(currentBaby.stage.title + " (" + currentBaby.stage.moa + ")");
                // The bar shows the days spent in the stage out of the stage's length in days.
                babyProgressBar.setVisibility(View.VISIBLE);
                babyProgressBar.setMax(currentBaby.stage.days);
                babyProgressBar.setValue(currentBaby.stageDays);

                // The stage name and the questionnaire tip swap places depending on whether
                // questions are still pending for a baby that canFood.
                progressName.setVisibility(!currentBaby.completedQuestions && currentBaby.canFood() ? View.GONE : View.VISIBLE);
                progressTip.setVisibility(!currentBaby.completedQuestions && currentBaby.canFood() ? View.VISIBLE: View.GONE);
                // The update tip shows when the age in months passes the stage's endMonths; for
                // example, 1 y 2 m is 14, which is above an endMonths of 12.
                progressTipUpdate.setVisibility(currentBaby.completedQuestions && currentBaby.monthsAge + currentBaby.yearsAge * 12 > currentBaby.stage.endMonths ? View.VISIBLE: View.GONE);
            } else {
                // Without a stage, the plan list and progress bar are hidden and the questionnaire
                // tip is shown.
                foodSmartLeft.setVisibility(View.GONE);

                adapters.get(0).setList(null);
                babyProgressBar.setVisibility(View.GONE);

                progressName.setVisibility(View.GONE);
                progressTip.setVisibility(View.VISIBLE);
                progressTipUpdate.setVisibility(View.GONE);
            }
        } else {
            // With no baby, all baby-specific views are cleared and hidden.
            currentBaby = null;
            babyNameTv.setText("");
            babyDay.setText("");
            cantFoodLayout.setVisibility(View.GONE);
            startFoodLayout.setVisibility(View.GONE);
            foodSmartLeft.setVisibility(View.GONE);

            adapters.get(0).setList(null);

            historyBtn.setVisibility(View.GONE);
        }

        // In every case the grid is redrawn for the new selection's key, then the stage tip is
        // checked.
        setFoodList();
        checkTip();
    }

    /**
     * Rebuilds the left page from the plan cache. Today's card is first cleared, then filled from
     * the first cached range for the current baby that contains today. The week rows come from the
     * one key whose range exactly matches the week view's sDay and eDay; if none matches, only the
     * three leading items remain.
     */
    private void setFoodSubList(HashMap<FoodPlanPostData, FoodPlanData> map) {
        if (currentBaby != null && map != null) {
            foodTodayListBView.setFoodPlanData(currentBaby, null);

            for (FoodPlanPostData foodPlanPostData : map.keySet()) {
                //开始、结束、今天
                if (foodPlanPostData.babyId == currentBaby.id && DateUtil.isTodayIn(foodPlanPostData.staPlanDate, foodPlanPostData.endPlanDate)) {
                    FoodPlanData foodSubList = map.get(foodPlanPostData);
                    foodTodayListBView.setFoodPlanData(currentBaby, foodSubList);
                    break;
                }
            }

            // The list is reset to the three leading items before week rows are appended.
            adapters.get(0).setList(Arrays.asList(updateStageBView, foodTodayListBView, foodWeekListBView));

            for (FoodPlanPostData foodPlanPostData : map.keySet()) {
                if (foodPlanPostData != null && foodPlanPostData.babyId == currentBaby.id && foodWeekListBView.sDay.equals(foodPlanPostData.staPlanDate) && foodWeekListBView.eDay.equals(foodPlanPostData.endPlanDate)) {
                    FoodPlanData foodSubList = map.get(foodPlanPostData);
                    if (foodSubList == null || foodSubList.data == null || foodSubList.data.size() == 0) {
                        adapters.get(0).addData(new FoodWeekSubListBView());
                    } else {
                        // Groups entries by planDate in first-seen order; for example, dates A, B,
                        // A give two rows: A with two entries, then B with one.
                        LinkedHashMap<String, ArrayList<FoodPlanData.DataBean>> hashMap = new LinkedHashMap<>();
                        for (FoodPlanData.DataBean dataBean : foodSubList.data) {
                            if (hashMap.get(dataBean.planDate) == null) {
                                hashMap.put(dataBean.planDate, new ArrayList<>());
                            }
                            hashMap.get(dataBean.planDate).add(dataBean);
                        }
                        for (ArrayList<FoodPlanData.DataBean> dataBeans : hashMap.values()) {
                            adapters.get(0).addData(new FoodWeekSubListBView(dataBeans));
                        }
                    }
                    break;
                }
            }

        }
    }

    /**
     * Ends both spinners, then shows the cached list for the key matching the current baby and
     * filters. Without a baby, the key has a null baby id, as in initData's no-baby branch.
     */
    private void setFoodList() {
        if (foodSmart != null) {
            foodSmart.finishLoadMore();
            foodSmart.finishRefresh();
        }

        FoodListPostData foodListPostData = new FoodListPostData(null, searchFoodHorGroup.getFoodId(), searchFoodHorGroup.getKeyword(), searchFoodHorGroup.getStatus());
        if (currentBaby != null) {
            foodListPostData = new FoodListPostData(currentBaby.id, searchFoodHorGroup.getFoodId(), searchFoodHorGroup.getKeyword(), searchFoodHorGroup.getStatus());
        }

        boolean match = false;

        if (foodListPostDataHashSet != null) {
            for (FoodListPostData foodPostData : foodListPostDataHashSet) {
                if (foodPostData.equals(foodListPostData)) {
                    // A key flagged isNoMoreData switches the footer to its no-more-data state.
                    if (foodPostData.isNoMoreData) {
                        if (foodSmart != null) {
                            foodSmart.finishLoadMoreWithNoMoreData();
                        }
                    }
                    FoodListData foodListData = RecipeModel.foodsLiveHashMap.getValue().get(foodPostData);
                    if (foodListData != null && foodListData.data != null && foodListData.data.list != null) {
                        ArrayList<FoodListBView> foodListBViews = new ArrayList<>();
                        for (FoodListData.DataDTO.ListDTO data : foodListData.data.list) {
                            foodListBViews.add(new FoodListBView(data, currentBaby));
                        }
                        adapters.get(1).setList(foodListBViews);
                        if (foodListBViews.size() > 0) {
                            match = true;
                        }
                    }
                }
            }

            // The empty view hides only when a matched list has at least one item; otherwise it
            // shows over whatever the grid holds.
            if (match) {
                foodEmptyLayout.hide();
            } else {
                foodEmptyLayout.show(EmptyLayout.TYPE.SINGLE_TEXT);
            }
        } else {
            // Before the account observer first builds the key set, the grid always shows the
            // empty view.
            foodEmptyLayout.show(EmptyLayout.TYPE.SINGLE_TEXT);
        }
    }
}
