/*
 * Shows one growth-post list for the GrowthPostData it is built with and keeps it in step with
 * shared LiveData in GrowthModel, LoginModel and UniAppUtil. Pull-to-refresh and load-more call
 * GrowthModel.getPostList, and responses come back through the per-post-data observer, which
 * decides whether to keep the new GrowthData before setData rebuilds the adapter's rows. setData
 * switches between a vertical list of post rows and a three-column photo grid with month headers.
 * It fills monthHashMap and miniHashMap, which the grid's span lookup and item decoration read at
 * layout time. A scroll listener reads the row near the top of the screen to update a floating
 * date label, and changes to keyword, photo-only mode, account and post edits lead to fresh
 * first-page requests.
 */
package com.elsalix.babymo.app.android.module.growth;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.data.LogData;
import com.lib.data.LogManager;
import com.lib.util.EnvUtil;
import com.lib.util.ScreenUtil;
import com.lib.util.StringUtil;
import com.lib.view.BaseFragment;
import com.lib.view.BaseQuickAdapter;
import com.lib.view.BaseQuickEntity;
import com.lib.view.BaseRecyclerView;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.growth.data.GrowthData;
import com.elsalix.babymo.app.android.module.growth.data.GrowthPostData;
import com.elsalix.babymo.app.android.module.growth.view.BabyBlankBView;
import com.elsalix.babymo.app.android.module.growth.view.BabyGrowthListBView;
import com.elsalix.babymo.app.android.module.login.LoginModel;
import com.elsalix.babymo.app.android.module.login.data.AccountData;
import com.elsalix.babymo.app.android.uniapp.UniAppUtil;
import com.elsalix.babymo.app.android.uniapp.data.UniPostLikeData;
import com.elsalix.babymo.app.android.util.AdapterUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class GrowthSubFragment extends BaseFragment {
    /**
     * Last response accepted by the data observer; setData renders from it, and null makes setData
     * show an empty-state row.
     */
    public GrowthData growthData;

    public GrowthPostData growthPostData;
    /**
     * Copied from the post data at construction and later synced from the shared map entry in
     * checkKeywordAndOnlyPhoto; setData decides the layout from growthPostData.onlyPhoto instead.
     */
    boolean onlyPhoto;
    BaseRecyclerView listRecycler;
    BaseQuickAdapter listAdapter;
    String keyWord;
    SmartRefreshLayout smartRefreshLayout;
    /**
     * Month string to the adapter position of that month's header row, rebuilt on each setData;
     * the span lookup makes these positions full width and the decoration gives them a left edge
     * margin.
     */
    HashMap<String, Integer> monthHashMap = new HashMap<>();
    /**
     * Adapter position of each photo cell to its column, 0 to 2, counted from the start of its
     * month; read by itemDecoration.
     */
    HashMap<Integer, Integer> miniHashMap = new HashMap<>();

    /**
     * Both views live in the flowDateLayout overlay that floats above the list.
     */
    View dotIV;
    TextView dateTv;

    /**
     * The same instance is passed to every getPostList call and used as the lookup key into
     * growthDataMutableLiveData, so this fragment and GrowthModel share its paging state.
     */
    public GrowthSubFragment(GrowthPostData growthPostData) {
        this.growthPostData = growthPostData;
        onlyPhoto = growthPostData.onlyPhoto;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initData, because the observers registered there use
        // smartRefreshLayout and listAdapter.
        rootView = inflater.inflate(R.layout.fragment_growth_sub, null);
        initView();
        initData();
        return rootView;
    }

    @SuppressLint("WrongConstant")
    private void initView() {
        dotIV = rootView.findViewById(R.id.flowDateLayout).findViewById(R.id.dot);
        dateTv = rootView.findViewById(R.id.flowDateLayout).findViewById(R.id.date);

        smartRefreshLayout = rootView.findViewById(R.id.smartRefreshLayout);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh passes true and load-more passes false; the answer for both arrives
                // through the observer registered in initData.
                GrowthModel.getPostList(true, growthPostData);
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                GrowthModel.getPostList(false, growthPostData);
            }
        });

        listRecycler = rootView.findViewById(R.id.listRecycler);

        // The list starts vertical; setData swaps in a grid when photo-only mode is on.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        listRecycler.setLayoutManager(linearLayoutManager);
        // Registers every row type the entities built in setData can produce, including the
        // empty-state and trailing blank rows.
        listAdapter = new BaseQuickAdapter(
                AdapterUtil.TYPE.DATE_PICK,
                AdapterUtil.TYPE.BABY_TITLE,
                AdapterUtil.TYPE.BABY_TITLE_FILTER,
                AdapterUtil.TYPE.BABY_GROWTH_LIST_RIGHT_PIC,
                AdapterUtil.TYPE.BABY_GROWTH_LIST_MULTI_PIC,
                AdapterUtil.TYPE.BABY_GROWTH_LIST_BIG_PIC,
                AdapterUtil.TYPE.BABY_GROWTH_LIST_POINT_PIC,
                AdapterUtil.TYPE.BABY_GROWTH_LIST_DEFAULT,
                AdapterUtil.TYPE.BABY_GROWTH_LIST_MINI_PIC,
                AdapterUtil.TYPE.BABY_GROWTH_LIST_MONTH_TITLE,
                AdapterUtil.TYPE.BABY_GROWTH_LIST_EMPTY,
                AdapterUtil.TYPE.BABY_GROWTH_LIST_BIG_DEFAULT,
                AdapterUtil.TYPE.BABY_GROWTH_LIST_BLANK,
                AdapterUtil.TYPE.BABY_GROWTH_LIST_BIG_EMPTY
        );
        listRecycler.setAdapter(listAdapter);
        listRecycler.setPadding(0, 0, 0, 0);
        listRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int index = 0;
                // The grid case is tested first because GridLayoutManager extends
                // LinearLayoutManager, so the else branch would also match a grid; the dot is
                // hidden in grid mode.
                if (listRecycler.getLayoutManager() instanceof GridLayoutManager) {
                    dotIV.setVisibility(View.GONE);
                    index = ((GridLayoutManager) listRecycler.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                } else if (listRecycler.getLayoutManager() instanceof LinearLayoutManager) {
                    dotIV.setVisibility(View.VISIBLE);
                    index = ((LinearLayoutManager) listRecycler.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    //  查找第一个
                    for (int i = 0; i < listRecycler.getChildCount(); i++) {
                        View view = listRecycler.getChildAt(i);

                        Rect rect = new Rect();
                        view.getLocalVisibleRect(rect);

                        if (rect.top <= 0
                                && rect.bottom > 0
                        ) {
                            index = listRecycler.getChildAdapterPosition(view);
                            break;
                        }
                    }
                }

                // Reads the row before index, clamped at 0, so index 0 and index 1 both read row
                // 0; with index 5 the label comes from row 4.
                Object object = listAdapter.getData().get(Math.max(0, index - 1));
                if (object instanceof BabyGrowthListBView) {
                    BabyGrowthListBView babyView = ((BabyGrowthListBView) object);
                    // A visible date on the row wins; otherwise big-picture rows and month or
                    // multi-picture rows get fixed labels, and any other row leaves the label as
                    // it was.
                    if (babyView.date != null && babyView.date.getVisibility() == View.VISIBLE) {
                        dateTv.setText(babyView.date.getText());
                    } else if (babyView.getItemType() == AdapterUtil.TYPE.BABY_GROWTH_LIST_BIG_PIC.ordinal()) {
                        dateTv.setText("回忆录");
                    } else if (babyView.getItemType() == AdapterUtil.TYPE.BABY_GROWTH_LIST_MONTH_TITLE.ordinal()
                    || babyView.getItemType() == AdapterUtil.TYPE.BABY_GROWTH_LIST_MULTI_PIC.ordinal()) {
                        dateTv.setText("所有图片");
                    }
                }
            }
        });
    }

    private void initData() {
        // Writes the new flag into this tab's entry of the shared map before
        // checkKeywordAndOnlyPhoto reads that entry back.
        GrowthModel.onlyPhotoLiveData.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                GrowthPostData gd = GrowthModel.growthPostDataHashMap.getValue().get(growthPostData.listPosition);
                if (gd != null) {
                    gd.onlyPhoto = aBoolean;
                }
                checkKeywordAndOnlyPhoto();
            }
        });

        GrowthModel.keyWordLiveData.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                checkKeywordAndOnlyPhoto();
            }
        });

        GrowthModel.growthDataMutableLiveData.get(growthPostData).observe(getViewLifecycleOwner(), new Observer<GrowthData>() {
            @Override
            public void onChanged(GrowthData growthData) {
                // Spinners are stopped before any early return below, so a response that is
                // ignored still ends the refresh or load-more animation.
                smartRefreshLayout.finishRefresh();
                if (growthPostData.isNoMoreData) {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    smartRefreshLayout.finishLoadMore();
                }

                // An empty load-more page is ignored while the list holds more than one item, so
                // the rows already shown stay. An empty refresh goes on to the empty state.
                if (growthPostData.isRequestEmpty && growthPostData.page != 1
                        && listAdapter.getData() != null
                        && listAdapter.getData().size() > 1) {
                    return;
                }

                // On a later page with data already held, only a non-empty response replaces
                // growthData, e.g. page 3 arriving with no posts while 20 are shown leaves the 20
                // in place; on page 1, or when nothing is held, the response is always taken, even
                // null, so setData can show the empty state.
                if (growthPostData.page != 1
                        && GrowthSubFragment.this.growthData != null
                        && GrowthSubFragment.this.growthData.data != null && GrowthSubFragment.this.growthData.data.size() != 0) {
                    if (growthData != null
                            && growthData.data != null
                            && growthData.data.size() > 0
                    ) {
                        GrowthSubFragment.this.growthData = growthData;
                        setData();
                    }
                } else {
                    GrowthSubFragment.this.growthData = growthData;
                    setData();
                }
            }
        });


        // With at least one baby, held data is dropped and page 1 requested, so the next response
        // is always accepted; with none, the rows are rebuilt at once from whatever growthData
        // holds.
        LoginModel.getAccountDataMutableLiveData().observe(getViewLifecycleOwner(), new Observer<AccountData>() {
            @Override
            public void onChanged(AccountData accountData) {
                if (LoginModel.getBabyCount() > 0) {
                    growthData = null;
                    GrowthModel.getPostList(true, growthPostData);
                } else {
                    setData();
                }
            }
        });

        GrowthModel.growthPostDataHashMap.observe(getViewLifecycleOwner(), new Observer<LinkedHashMap<Integer, GrowthPostData>>() {
            @Override
            public void onChanged(LinkedHashMap<Integer, GrowthPostData> integerGrowthPostDataLinkedHashMap) {
                checkKeywordAndOnlyPhoto();
            }
        });

        // A post event reloads this tab when any baby id in the payload is in growthPostData.ids;
        // tabs with empty babyIds never react.
        UniAppUtil.postLiveData.observe(getViewLifecycleOwner(), new Observer<JSONObject>() {
            @Override
            public void onChanged(JSONObject jsonObject) {
                if (jsonObject != null) {
                    if (growthPostData != null && !TextUtils.isEmpty(growthPostData.babyIds)) {
                        JSONArray jsonArray = jsonObject.getJSONArray("babyIds");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.size(); i++) {
                                int id = (Integer) jsonArray.get(i);
                                if (growthPostData.ids.contains(id)) {
                                    GrowthModel.getPostList(true, growthPostData);
                                }
                            }
                        }
                    }
                }
            }
        });

        // Any deletion reloads every tab that is observing, whether or not it is selected.
        UniAppUtil.postDelLiveData.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                GrowthModel.getPostList(true, growthPostData);
            }
        });

        UniAppUtil.postLikeLiveData.observe(getViewLifecycleOwner(), new Observer<UniPostLikeData>() {
            @Override
            public void onChanged(UniPostLikeData uniPostLikeData) {
                // Like events reload only the tab whose babyIds match the parent's selected entry.
                if (isSelect()) {
                    GrowthModel.getPostList(true, growthPostData);
                }
            }
        });
    }

    /**
     * Looks up this tab's entry in the shared map by listPosition, copies its photo-only flag and
     * labelIds, then requests page 1; nothing happens when the map has no value or no entry for
     * this position.
     */
    public void checkKeywordAndOnlyPhoto() {
        if (GrowthModel.growthPostDataHashMap.getValue() != null) {
            GrowthPostData gd = GrowthModel.growthPostDataHashMap.getValue().get(growthPostData.listPosition);
            if (gd != null) {
                if (gd.onlyPhoto != onlyPhoto) {
                    onlyPhoto = gd.onlyPhoto;
                }
                keyWord = gd.labelIds;
                GrowthModel.getPostList(true, growthPostData);
            }
        }
    }

    private void setData() {
        // Shown by default and hidden again below in both empty-state branches.
        rootView.findViewById(R.id.flowDateLayout).setVisibility(View.VISIBLE);

        AccountData accountData = LoginModel.getAccountDataMutableLiveData().getValue();

        ArrayList<BaseQuickEntity> lists = new ArrayList<>();
        // Positions are recomputed from scratch, so stale keys would give the wrong span sizes and
        // margins to the new rows.
        monthHashMap.clear();
        miniHashMap.clear();
        if (accountData != null && growthData != null && growthData.data != null && growthData.data.size() > 0) {
            if (growthPostData.onlyPhoto) {

                // The grid is installed only when the list is not already a grid, since
                // GridLayoutManager extends LinearLayoutManager; a grid in place keeps its scroll
                // position. Removing the decoration before adding it keeps it from being attached
                // twice.
                if (!(listRecycler.getLayoutManager() instanceof GridLayoutManager)) {
                    // Three columns: position 0 and every month-header position span all three,
                    // photo cells span one. The lookup reads monthHashMap at layout time, so it
                    // follows each rebuild without being installed again.
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            return position != 0 && !monthHashMap.values().contains(position) ? 1 : 3;
                        }
                    });
                    listRecycler.setLayoutManager(gridLayoutManager);

                    listRecycler.removeItemDecoration(itemDecoration);
                    listRecycler.addItemDecoration(itemDecoration);
                }

                boolean firstMonth = true;

                int miniIndex = 0;

                // Type 3 header row sits at position 0, which the span lookup always makes full
                // width.
                lists.add(new BabyGrowthListBView(3, growthData.data, growthPostData));
                for (GrowthData.DataDTO dataDTO : growthData.data) {
                    if (dataDTO.photos != null && !dataDTO.photos.isEmpty()) {
                        // Photos are grouped by the month string of updatedAt; a header is added
                        // only the first time a month appears and is recorded at lists.size()
                        // before the add. Example: header at 0, first month header at 1, three
                        // photos at 2, 3, 4 in columns 0, 1, 2, and a fourth photo at 5 back in
                        // column 0.
                        String month = StringUtil.formatTimeByMonth(dataDTO.updatedAt);
                        if (monthHashMap.keySet().contains(month)) {
                        } else {
                            monthHashMap.put(month, lists.size());

                            lists.add(new BabyGrowthListBView(6, month, firstMonth, dataDTO));
                            // Only the first month header added gets firstMonth true.
                            firstMonth = false;
                            // Restarting the count makes the first photo after a new header fall
                            // in column 0.
                            miniIndex = 0;
                        }

                        for (int i = 0; i < dataDTO.photos.size(); i++) {
                            // One cell per photo, with i selecting which photo of the post the
                            // cell shows.
                            lists.add(new BabyGrowthListBView(5, i, dataDTO));
                            // lists.size() - 1 is the position of the cell just added.
                            miniHashMap.put(lists.size() - 1, miniIndex % 3);
                            miniIndex++;
                        }
                    }
                }
            } else {
                // Only a grid is replaced, and its decoration is removed with it, since the
                // margins apply only to photo cells.
                if (listRecycler.getLayoutManager() instanceof GridLayoutManager) {
                    listRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                    listRecycler.removeItemDecoration(itemDecoration);
                }
                for (GrowthData.DataDTO dataDTO : growthData.data) {
                    // One type 1 row per post, in the order the response gives them.
                    lists.add(new BabyGrowthListBView(1, dataDTO, growthPostData));
                }
            }
        } else {
            // Babies exist and the current baby record is neither creator nor admin: types -3 or
            // -2; otherwise -4 or -1. Photo-only mode picks the first of each pair, and both
            // branches hide the date overlay.
            if (LoginModel.getBabyCount() > 0 && growthPostData != null && growthPostData.babyDTO != null && !growthPostData.babyDTO.isCreator && !growthPostData.babyDTO.isAdmin) {
                int emptyType = growthPostData.onlyPhoto ? -3 : -2;
                lists.add(new BabyGrowthListBView(emptyType));
                rootView.findViewById(R.id.flowDateLayout).setVisibility(View.GONE);
            } else {
                int emptyType = growthPostData.onlyPhoto ? -4 : -1;
                lists.add(new BabyGrowthListBView(emptyType));
                rootView.findViewById(R.id.flowDateLayout).setVisibility(View.GONE);
            }
        }

        // A trailing blank row is appended only when there are at least two rows, so a lone
        // empty-state row gets none.
        if (lists.size() >= 2) {
            lists.add(new BabyBlankBView());
        }
        // setList replaces the adapter's whole data set with the rebuilt rows.
        listAdapter.setList(lists);
    }

    /**
     * Column 0 gets a 16dp left margin, column 1 8dp on both sides, column 2 a 16dp right margin,
     * month headers a 16dp left margin, and other rows no offset; the lookup uses layout positions
     * to match the keys set in setData.
     */
    RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

            int edgeMargin = ScreenUtil.dip2px(GrowthSubFragment.this.getContext(), 16);
            int middleMargin = ScreenUtil.dip2px(GrowthSubFragment.this.getContext(), 8);

            Integer column = miniHashMap.get(parent.getChildLayoutPosition(view));
            if (column != null) {
                if (column == 1) {
                    outRect.left = middleMargin;
                    outRect.right = middleMargin;
                } else if (column == 2) {
                    outRect.right = edgeMargin;
                } else {
                    outRect.left = edgeMargin;
                }
            } else if (monthHashMap.values().contains(parent.getChildLayoutPosition(view))) {
                outRect.left = edgeMargin;
            }
        }
    };

    /**
     * Reloads page 1 only once the shared map has a value; in the TEST environment it also logs
     * this tab's ids.
     */
    public void onSelected() {
        if (GrowthModel.growthPostDataHashMap.getValue() != null) {
            GrowthModel.getPostList(true, growthPostData);
        }

        if (EnvUtil.env == EnvUtil.ENV.TEST && growthPostData != null) {
            LogData logData = new LogData(LogManager.TYPE.APP.type + "growth onSelected", "" + growthPostData.ids);
            LogManager.insert(logData);
        }
    }

    /**
     * True when the parent is a GrowthFragment and the babyIds of its selected entry equal this
     * tab's; false otherwise, including when either side is null.
     */
    public boolean isSelect() {
        if (getParentFragment() instanceof GrowthFragment) {
            GrowthFragment growthFragment = (GrowthFragment) getParentFragment();
            GrowthPostData postData = GrowthModel.growthPostDataHashMap.getValue().get(growthFragment.selectedIndex);
            if (postData != null
                    && growthPostData != null
                    && postData.babyIds != null
                    && postData.babyIds.equals(growthPostData.babyIds)
            ) {
                return true;
            }
        }
        return false;
    }
}
