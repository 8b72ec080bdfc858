/*
 * Shows a horizontal strip of baby heads over a non-swipeable ViewPager2 of per-baby post pages,
 * with a title bar, a filter bar, a date picker and a floating add menu. Changes to LoginModel's
 * baby list drive a rebuild: setData builds the head list and picks selectedIndex,
 * GrowthModel.initGrowthPostData rebuilds the page data, and a new ListPagerAdapter reads
 * GrowthModel.growthPostDataHashMap by position. selectedIndex is shared state: it is both a head
 * position and a pager page, so selecting a head moves the title, the page and the date picker
 * together. Three delayed guide paths each check a flag in the user's sets, clear it and save it
 * with LoginModel.saveUserSets, so each of those guides opens only while its flag is still set.
 */
package com.elsalix.babymo.app.android.module.growth;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lib.util.ArrayUtil;
import com.lib.util.DateUtil;
import com.lib.util.EnvUtil;
import com.lib.util.ScreenUtil;
import com.lib.view.BaseFragment;
import com.lib.view.BaseQuickAdapter;
import com.lib.view.BaseRecyclerView;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.growth.data.GrowthPostData;
import com.elsalix.babymo.app.android.module.growth.view.BabiesDatePickBView;
import com.elsalix.babymo.app.android.module.growth.view.BabiesHorHeadBView;
import com.elsalix.babymo.app.android.module.growth.view.BabyTitleBView;
import com.elsalix.babymo.app.android.module.growth.view.BabyTitleFilterBView;
import com.elsalix.babymo.app.android.module.login.LoginModel;
import com.elsalix.babymo.app.android.module.login.data.AccountData;
import com.elsalix.babymo.app.android.module.login.data.BabyListData;
import com.elsalix.babymo.app.android.module.main.BabyApplication;
import com.elsalix.babymo.app.android.module.main.GuideActivity;
import com.elsalix.babymo.app.android.module.main.GuideFragment;
import com.elsalix.babymo.app.android.module.main.MainActivity;
import com.elsalix.babymo.app.android.module.view.CommonViewUtil;
import com.elsalix.babymo.app.android.module.view.dialog.AddFinishDialog;
import com.elsalix.babymo.app.android.module.view.dialog.LoginFinishDialog;
import com.elsalix.babymo.app.android.uniapp.UniAppUtil;
import com.elsalix.babymo.app.android.util.AdapterUtil;
import com.elsalix.babymo.app.android.util.AppUtil;
import com.elsalix.babymo.app.android.util.WXUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class GrowthFragment extends BaseFragment {
    /**
     * Bound to the date strip inside datePickLayout by initData; setData and head clicks give it
     * the selected baby.
     */
    BabiesDatePickBView babiesDatePickBView;
    BabyTitleBView babyTitleBView;
    BabyTitleFilterBView babyTitleFilterBView;
    /**
     * Page positions here match head positions in babiesHorAdapter, because head clicks and
     * setData pass selectedIndex straight to setCurrentItem.
     */
    ViewPager2 listViewPager;
    ListPagerAdapter listPagerAdapter;
    /**
     * Index into both the head list and the pager; setData recomputes it on every baby list
     * change, counting any group head that is put at position 0.
     */
    public int selectedIndex = 0;
    BaseRecyclerView babiesHorRecycler;
    BaseQuickAdapter babiesHorAdapter;
    /**
     * The head last tapped; setData uses its babyDTO id to keep the same baby selected after the
     * list is rebuilt.
     */
    BabiesHorHeadBView selectedBView;
    /**
     * Backing list for babiesHorAdapter, replaced with a new list on each setData call.
     */
    ArrayList<BabiesHorHeadBView> datas;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout_* attributes of the layout's root are not
        // applied here.
        rootView = inflater.inflate(R.layout.fragment_growth, null);
        // initView must run first, because initData binds the BViews and reads listPagerAdapter,
        // which initView creates.
        initView();
        initData();
        return rootView;
    }

    private void initView() {
        rootView.findViewById(R.id.logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden test gesture: the first tap sets the time, taps 2 to 4 raise the count,
                // and the fifth tap, with count 4 > 3, resets and shares the log database. A tap
                // after a gap of 1000 ms or more only resets, and the next tap starts the count at
                // 1 again.
                if (EnvUtil.env == EnvUtil.ENV.TEST) {
                    if (testClickCount > 3) {
                        testClickCount = 0;
                        testClickTime = 0;
                        WXUtil.shareLogDb(getContext());
                    } else {
                        if (testClickTime != 0 && System.currentTimeMillis() - testClickTime >= 1000) {
                            testClickCount = 0;
                            testClickTime = 0;
                        } else {
                            testClickCount++;
                            testClickTime = System.currentTimeMillis();
                        }
                    }
                }
            }
        });
        listViewPager = rootView.findViewById(R.id.listViewPager);

        babiesHorRecycler = rootView.findViewById(R.id.babiesHorRecycler);
        babiesHorRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Registers the four head item types that setData can put in the list: single baby, the
        // two group heads and the add head.
        babiesHorAdapter = new BaseQuickAdapter(AdapterUtil.TYPE.BABIES_HOR_HEAD, AdapterUtil.TYPE.BABIES_HOR2_HEAD, AdapterUtil.TYPE.BABIES_HOR3_HEAD, AdapterUtil.TYPE.BABIES_HOR_ADD_HEAD);
        babiesHorRecycler.setAdapter(babiesHorAdapter);
        babiesHorAdapter.putParam("onItemClickListener", new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same position is used as the pager page below, so this relies on head
                // positions and GrowthModel's page positions lining up.
                selectedIndex = position;
                selectedBView = (BabiesHorHeadBView) babiesHorAdapter.getData().get(selectedIndex);
                // May be null for heads built without a baby, as setData's own null checks allow;
                // the title and date picker then get null.
                AccountData.DataDTO.UserDTO.BabyDTO babyDTO = selectedBView.babyDTO;
                babyTitleBView.setSelectBaby(babyDTO);
                listViewPager.setCurrentItem(selectedIndex, false);
                babiesDatePickBView.setBabyDTO(babyDTO);
                checkFoodTip();
            }
        });

        // One-shot observer: it unregisters itself on the first change event, then waits 500 ms
        // before checkFoodTip, which waits another 1000 ms, so the food guide is checked about 1.5
        // s after the first head list change.
        babiesHorAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                babiesHorAdapter.unregisterAdapterDataObserver(this);
                AppUtil.runOnUiThreadDelay(getContext(), () -> {
                    checkFoodTip();
                }, 500);
            }
        });

        listViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                GrowthModel.currentGrowthIndex = position;
                // fragmentPosMap only holds positions whose fragment createFragment has already
                // built, so a page that has not been created yet is skipped.
                if (listPagerAdapter.fragmentPosMap.get(position) != null) {
                    // The page's fragment is handed to the filter bar so that filter changes act
                    // on the visible page.
                    listPagerAdapter.fragmentPosMap.get(position).onSelected();
                    babyTitleFilterBView.setGrowthSubFragment(listPagerAdapter.fragmentPosMap.get(position));
                }
            }
        });
        View flowAddBtn = rootView.findViewById(R.id.flowAddBtn);
        View flowWriteBtn = rootView.findViewById(R.id.flowWriteBtn);
        View flowPicBtn = rootView.findViewById(R.id.flowPicBtn);
        flowPicBtn.setOnClickListener(v -> {
            // Clicking the add button runs its toggle, which collapses the expanded menu before
            // the post screen opens.
            rootView.findViewById(R.id.flowAddBtn).performClick();
            // With no baby the post screen is not opened; a toast asks the user to add a baby
            // first.
            if (LoginModel.getBabyCount() > 0) {
                UniAppUtil.gotoPath(UniAppUtil.PATH.CREATE_POST, getContext(), null, ArrayUtil.mapOf(new Pair<>("type", "photo")));
            } else {
                BabyApplication.showToastByMain("请先添加宝宝");
            }
        });
        flowWriteBtn.setOnClickListener(v -> {
            rootView.findViewById(R.id.flowAddBtn).performClick();
            if (LoginModel.getBabyCount() > 0) {
                UniAppUtil.gotoPath(UniAppUtil.PATH.CREATE_POST, getContext(), null, null);
            } else {
                BabyApplication.showToastByMain("请先添加宝宝");
            }
        });
        // Toggle for the floating menu: isSelected() is read before anything changes, true means
        // the menu is open, and the flag is flipped only at the end.
        rootView.findViewById(R.id.flowAddBtn).setOnClickListener(v -> {
            // 如果有动画正在进行，先停止
            flowAddBtn.clearAnimation();
            boolean selected = flowAddBtn.isSelected();
            // Rotates about the center, 0 to 45 degrees when opening and 45 back to 0 when
            // closing; setFillAfter keeps the end angle after the 300 ms run.
            RotateAnimation rotateAnimation = new RotateAnimation(selected ? 45 : 0, selected ? 0 : 45, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            rotateAnimation.setInterpolator(new LinearInterpolator());//不停顿
            rotateAnimation.setDuration(300);//设置动画持续周期
            rotateAnimation.setRepeatCount(0);//设置重复次数
            rotateAnimation.setFillAfter(true);//动画执行完后是否停留在执行完的状态
            rotateAnimation.setStartOffset(10);//执行前的等待时间
            flowAddBtn.setAnimation(rotateAnimation);
            rotateAnimation.start();

            // Target bottom margins: 50 dp for the photo button and 100 dp for the write button,
            // so opening fans the two buttons out at two heights.
            int flowPicMargin = ScreenUtil.dip2px(getContext(), 50);
            int flowWriteMargin = ScreenUtil.dip2px(getContext(), 100);
            flowPicBtn.clearAnimation();
            // 自定义动画编辑margin
            ValueAnimator valueAnimatorPic = ValueAnimator.ofFloat(selected ? flowPicMargin : 0, selected ? 0 : flowPicMargin);
            valueAnimatorPic.setDuration(300);//设置动画持续周期
            valueAnimatorPic.setRepeatCount(0);
            ConstraintLayout.LayoutParams layoutParamsPic = (ConstraintLayout.LayoutParams) flowPicBtn.getLayoutParams();
            valueAnimatorPic.addUpdateListener(animation -> {
                // ValueAnimator.ofFloat yields a Float, and the int cast truncates it; the same
                // LayoutParams object is changed and set again on each frame so that layout runs
                // again.
                int marginValue = (int) ((float) (animation.getAnimatedValue()));
                layoutParamsPic.bottomMargin = marginValue;
                flowPicBtn.setLayoutParams(layoutParamsPic);
            });

            valueAnimatorPic.start();
            flowWriteBtn.clearAnimation();
            // 自定义动画编辑margin
            ValueAnimator valueAnimatorWrite = ValueAnimator.ofFloat(selected ? flowWriteMargin : 0, selected ? 0 : flowWriteMargin);
            valueAnimatorWrite.setDuration(300);//设置动画持续周期
            valueAnimatorWrite.setRepeatCount(0);
            ConstraintLayout.LayoutParams layoutParamsWrite = (ConstraintLayout.LayoutParams) flowWriteBtn.getLayoutParams();
            valueAnimatorWrite.addUpdateListener(animation -> {
                int marginValue = (int) ((float) (animation.getAnimatedValue()));
                layoutParamsWrite.bottomMargin = marginValue;
                flowWriteBtn.setLayoutParams(layoutParamsWrite);
            });
            valueAnimatorWrite.start();
            flowAddBtn.setSelected(!flowAddBtn.isSelected());
        });

        // Both date callbacks are empty, so picking or scrolling dates does not change the lists
        // here.
        babiesDatePickBView = new BabiesDatePickBView(getViewLifecycleOwner(), new BabiesDatePickBView.DateChangeListener() {
            @Override
            public void onSelect(ArrayList<Calendar> dateList, Calendar selectDay) {
            }

            @Override
            public void onScroll(ArrayList<Calendar> dateList) {
            }
        });

        babyTitleBView = new BabyTitleBView();
        babyTitleFilterBView = new BabyTitleFilterBView();
        // Keeps up to four pages on each side of the current one alive; user swipes are disabled,
        // so the page changes only through setCurrentItem.
        listViewPager.setOffscreenPageLimit(4);
        listViewPager.setUserInputEnabled(false);
        // First adapter, created so that initData can query fragmentPosMap; the baby list observer
        // replaces it on each emission.
        listPagerAdapter = new ListPagerAdapter(this);
        listViewPager.setAdapter(listPagerAdapter);
    }

    /**
     * After 1000 ms, opens the create-food guide if showExampleD is still set and the selected
     * page's baby has completedQuestions. The flag is cleared and saved before the guide starts,
     * so it opens at most once while the saved flag stays false.
     */
    private void checkFoodTip() {
        AppUtil.runOnUiThreadDelay(getContext(), new Runnable() {
            @Override
            public void run() {
                AccountData value = LoginModel.getAccountDataMutableLiveData().getValue();
                if (value != null && value.data != null && value.data.user != null && value.data.user.sets != null && value.data.user.sets.showExampleD) {
                    // The size check alone does not prove the key is present, so the get result is
                    // null-checked as well; a page not created yet never shows the guide.
                    if (listPagerAdapter != null && listPagerAdapter.fragmentPosMap.size() > selectedIndex && listPagerAdapter.fragmentPosMap.get(selectedIndex) != null && listPagerAdapter.fragmentPosMap.get(selectedIndex).growthPostData != null && listPagerAdapter.fragmentPosMap.get(selectedIndex).growthPostData.babyDTO != null && listPagerAdapter.fragmentPosMap.get(selectedIndex).growthPostData.babyDTO.completedQuestions) {
                        AccountData accountData = LoginModel.getAccountDataMutableLiveData().getValue();
                        accountData.data.user.sets.showExampleD = false;
                        LoginModel.saveUserSets(accountData);
                        GuideActivity.startActivity(getContext(), GuideFragment.TYPE.CREATE_FOOD, null);
                    }
                }
            }
        }, 1000);
    }

    private void initData() {
        // Each BView is bound to a view already in this layout by wrapping that view in a
        // BaseViewHolder, not by going through a RecyclerView.
        babiesDatePickBView.convert(new BaseQuickAdapter(getContext(), AdapterUtil.TYPE.DATE_PICK), new BaseViewHolder(rootView.findViewById(R.id.datePickLayout)));
        babyTitleBView.convert(new BaseQuickAdapter(getContext(), AdapterUtil.TYPE.BABY_TITLE), new BaseViewHolder(rootView.findViewById(R.id.titleLayout)));
        babyTitleFilterBView.convert(new BaseQuickAdapter(getContext(), AdapterUtil.TYPE.BABY_TITLE_FILTER), new BaseViewHolder(rootView.findViewById(R.id.titleFilterLayout)));
        // No page fragment has been created yet at this point, so this passes null; the page
        // change callback supplies the real fragment later.
        babyTitleFilterBView.setGrowthSubFragment(listPagerAdapter.fragmentPosMap.get(listViewPager.getCurrentItem()));
        babyTitleFilterBView.onlyPhoto.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Only-photo is stored globally in GrowthModel, while labels below are stored per
                // page.
                GrowthModel.setOnlyPhoto(aBoolean);
            }
        });
        babyTitleFilterBView.labels.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String labels) {
                // Assumes GrowthModel.growthPostDataHashMap already holds a map; the new label ids
                // are written only when the current page has data, and then that page re-filters
                // if its fragment exists.
                GrowthPostData growthPostData = GrowthModel.growthPostDataHashMap.getValue().get(listViewPager.getCurrentItem());
                if (growthPostData != null) {
                    GrowthModel.growthPostDataHashMap.getValue().get(listViewPager.getCurrentItem()).labelIds = labels;
                    GrowthSubFragment growthSubFragment = listPagerAdapter.fragmentPosMap.get(listViewPager.getCurrentItem());
                    if (growthSubFragment != null) {
                        growthSubFragment.checkKeywordAndOnlyPhoto();
                    }
                }
            }
        });

        // Rebuild order: setData picks selectedIndex against the old pager, then the page data is
        // rebuilt, then a new adapter drops every cached page fragment, since the caches live in
        // the adapter.
        LoginModel.babyListDataMutableLiveData.observe(getViewLifecycleOwner(), babyListData -> {
            CommonViewUtil.setLoginView(rootView.findViewById(R.id.loginLayout));
            // Both branches pass the same value; setData handles null by showing only the add
            // head.
            if (babyListData != null) {
                setData(babyListData);
            } else {
                setData(null);
            }
            GrowthModel.initGrowthPostData(babyListData);
            listPagerAdapter = new ListPagerAdapter(this);
            listViewPager.setAdapter(listPagerAdapter);
            // One-shot observer so that selectedIndex is applied once the new adapter has reported
            // its items; setCurrentItem on an adapter with no items could not reach that page.
            listPagerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    listPagerAdapter.unregisterAdapterDataObserver(this);
                    listViewPager.setCurrentItem(selectedIndex);
                }
            });
            listPagerAdapter.notifyDataSetChanged();
        });

        // Every account emission rebinds the filter bar to titleFilterLayout and refreshes the
        // login view.
        LoginModel.getAccountDataMutableLiveData().observe(getViewLifecycleOwner(), new Observer<AccountData>() {
            @Override
            public void onChanged(AccountData accountData) {
                CommonViewUtil.setLoginView(rootView.findViewById(R.id.loginLayout));
                if (accountData != null) {
                    babyTitleFilterBView.convert(new BaseQuickAdapter(getContext(), AdapterUtil.TYPE.BABY_TITLE_FILTER), new BaseViewHolder(rootView.findViewById(R.id.titleFilterLayout)));
                    // When the account's creation time passes DateUtil.isTodayByMileSecond with
                    // 10000, it switches MainActivity to page 0 and shows the login-finish dialog,
                    // whose dismissal opens the create-baby guide.
                    if (accountData.data.user != null && accountData.data.user.sets != null && DateUtil.isTodayByMileSecond(accountData.data.user.sets.createdAt, 10000)) {
                        ((MainActivity) getActivity()).setPage(0);
                        LoginFinishDialog loginFinishDialog = new LoginFinishDialog(getContext());
                        loginFinishDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                GuideActivity.startActivity(getContext(), GuideFragment.TYPE.CREATE_BABY);
                            }
                        });
                        loginFinishDialog.show();
                    }
                }
            }
        });
        // After a post is created, it waits 1000 ms and, while showExampleB is set, opens the
        // create-group guide, then clears and saves the flag.
        UniAppUtil.postLiveData.observe(getViewLifecycleOwner(), new Observer<JSONObject>() {
            @Override
            public void onChanged(JSONObject jsonObject) {
                AppUtil.runOnUiThreadDelay(getContext(), new Runnable() {
                    @Override
                    public void run() {
                        AccountData value = LoginModel.getAccountDataMutableLiveData().getValue();
                        if (value != null && value.data != null && value.data.user != null && value.data.user.sets != null && value.data.user.sets.showExampleB) {
                            ((MainActivity) getActivity()).setPage(0);
                            View tabLayout = rootView.findViewById(R.id.titleLayout);
                            int[] locationInScreen = new int[2];
                            tabLayout.getLocationOnScreen(locationInScreen);
                            // Passes the title layout's top on screen, plus 12 px, as the guide's
                            // argument.
                            GuideActivity.startActivity(getContext(), GuideFragment.TYPE.CREATE_GROUP, locationInScreen[1] + 12);
                            value.data.user.sets.showExampleB = false;
                            LoginModel.saveUserSets(value);
                        }
                    }
                }, 1000);
            }
        });
        // After a baby is created, it waits 1000 ms and, while showExampleA is set, shows the
        // add-finish dialog.
        UniAppUtil.createBaby.observe(getViewLifecycleOwner(), baby -> {
            AppUtil.runOnUiThreadDelay(getContext(), new Runnable() {
                @Override
                public void run() {
                    AccountData value = LoginModel.getAccountDataMutableLiveData().getValue();
                    if (value != null && value.data != null && value.data.user != null && value.data.user.sets != null && value.data.user.sets.showExampleA) {
                        ((MainActivity) getActivity()).setPage(0);
                        AddFinishDialog addFinishDialog = new AddFinishDialog(getContext());
                        addFinishDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                GuideActivity.startActivity(getContext(), GuideFragment.TYPE.CREATE_POST);
                                // The flag is cleared only when the dialog is dismissed, not when
                                // it is shown.
                                value.data.user.sets.showExampleA = false;
                                LoginModel.saveUserSets(value);
                            }
                        });
                        addFinishDialog.show();
                    }
                }
            }, 1000);
        });
    }

    /**
     * Builds the head list: one head per baby, then the add head, and a group head at position 0
     * when the user manages two or more babies. With no babies the list is just the add head, so
     * index 0 always exists.
     */
    private void setData(BabyListData babyListData) {
        datas = new ArrayList<>();
        if (babyListData != null && babyListData.data != null && babyListData.data.size() > 0) {
            datas.addAll(BabiesHorHeadBView.convert(true, babyListData.data));
        }
        datas.add(new BabiesHorHeadBView(false, AdapterUtil.TYPE.BABIES_HOR_ADD_HEAD, null));
        // 有管理权限的宝宝id
        ArrayList<Integer> babyIds = new ArrayList<>();
        if (babyListData != null && babyListData.data != null) {
            for (AccountData.DataDTO.UserDTO.BabyDTO baby : babyListData.data) {
                if (baby.isAdmin || baby.isCreator) {
                    babyIds.add(baby.id);
                }
            }
        }
        boolean hasSelected = selectedBView != null && selectedBView.babyDTO != null;
        // Falls back to 0 when nothing was selected or the selected baby is gone; 0 is then the
        // group head if one is added, otherwise the first head.
        selectedIndex = 0;
        if (hasSelected) {
            for (int i = 0; i < datas.size(); i++) {
                if (datas.get(i).babyDTO != null && datas.get(i).babyDTO.id == selectedBView.babyDTO.id) {
                    // Adds 1 for the group head inserted below; for example, with admin babies A
                    // and B plus C, picking B finds i = 1, gives 2, and B is at 2 in the final
                    // list [group, A, B, C, add].
                    selectedIndex = i + (babyIds.size() >= 2 ? 1 : 0);// 偏移
                    break;
                }
            }
        }
        // Three or more managed babies use the HOR3 group head and two use HOR2; the head is
        // marked selected when selectedIndex is 0.
        if (babyIds.size() >= 3) {
            datas.add(0, new BabiesHorHeadBView(selectedIndex == 0, AdapterUtil.TYPE.BABIES_HOR3_HEAD, null));
        } else {
            if (babyIds.size() >= 2) {
                datas.add(0, new BabiesHorHeadBView(selectedIndex == 0, AdapterUtil.TYPE.BABIES_HOR2_HEAD, null));
            }
        }
        for (int i = 0; i < datas.size(); i++) {
            BabiesHorHeadBView babiesHorHeadBView = datas.get(i);
            babiesHorHeadBView.canShowIcon = true;
            boolean isAdmin = babiesHorHeadBView.babyDTO != null && (babiesHorHeadBView.babyDTO.isCreator || babiesHorHeadBView.babyDTO.isAdmin);
            // When the group head is selected, each managed baby is also marked selected; in the
            // example above, index 0 marks group, A and B.
            babiesHorHeadBView.isSelect = i == selectedIndex || (selectedIndex == 0 && babyIds.size() >= 2 && isAdmin);
        }
        // Title, page and date picker all follow the head at selectedIndex, which may carry a null
        // babyDTO.
        babyTitleBView.setSelectBaby(datas.get(selectedIndex).babyDTO);
        listViewPager.setCurrentItem(selectedIndex, false);
        babiesDatePickBView.setBabyDTO(datas.get(selectedIndex).babyDTO);
        babiesHorAdapter.setList(datas);
    }

    /**
     * State for the test-only logo tap gesture in initView.
     */
    int testClickCount = 0;
    long testClickTime = 0;

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Pager adapter over GrowthModel.growthPostDataHashMap. fragmentHashMap caches pages by their
     * babyIds string, so positions with equal babyIds get the same fragment, and every NONE page
     * shares one fragment under "none". fragmentPosMap maps positions to fragments for the outer
     * class.
     */
    class ListPagerAdapter extends FragmentStateAdapter {
        HashMap<String, GrowthSubFragment> fragmentHashMap = new HashMap<>();
        HashMap<Integer, GrowthSubFragment> fragmentPosMap = new HashMap<>();

        public ListPagerAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }

        public ListPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        public ListPagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        /**
         * Empties both caches so the next createFragment call builds new fragments.
         */
        public void refresh() {
            fragmentHashMap.clear();
            fragmentPosMap.clear();
            notifyDataSetChanged();
        }

        @Override
        public Fragment createFragment(int position) {
            // Needs a non-null entry for every position below getItemCount, because babyIds is
            // read before the type check.
            GrowthPostData growthPostData = GrowthModel.growthPostDataHashMap.getValue().get(position);
            GrowthSubFragment growthSubFragment = fragmentHashMap.get(growthPostData.babyIds);
            if (growthPostData.type == GrowthPostData.TYPE.NONE) {
                growthSubFragment = fragmentHashMap.get("none");
                if (growthSubFragment == null) {
                    growthSubFragment = new GrowthSubFragment(growthPostData);
                    fragmentHashMap.put("none", growthSubFragment);
                }
            } else {
                if (growthSubFragment == null) {
                    growthSubFragment = new GrowthSubFragment(growthPostData);
                    fragmentHashMap.put(growthPostData.babyIds, growthSubFragment);
                }
            }
            // Recorded after each creation; the page callback, checkFoodTip and the filter code
            // depend on this map.
            fragmentPosMap.put(position, growthSubFragment);
            return growthSubFragment;
        }

        @Override
        public int getItemCount() {
            // Returns 0 while GrowthModel has no map, so the pager shows no pages until
            // initGrowthPostData has run.
            return GrowthModel.growthPostDataHashMap.getValue() == null ? 0 : GrowthModel.growthPostDataHashMap.getValue().size();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible to the user, the food guide is checked again
        // after its own 1000 ms delay.
        if (isVisibleToUser) {
            checkFoodTip();
        }
    }
}
