/*
 * Shows the user's shopping list in a vertical pull-to-refresh list, and a horizontal strip of
 * recommended goods inside a bottom drawer. initView binds the views and user listeners. initData
 * then subscribes to LiveData held by ShopModel, LoginModel and UniAppUtil, all tied to the view
 * lifecycle. Nearly every event (login, a tab switch, an edit, a deletion or an outside update)
 * requests page one again through ShopModel.getShopList with a new ShopListPostData. Results come
 * back through ShopModel's LiveData and are drawn by setShopListData, which uses the current
 * account and the list to choose between the list, a login prompt and an empty-list prompt.
 */
package com.elsalix.babymo.app.android.module.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.view.BaseFragment;
import com.lib.view.BaseQuickAdapter;
import com.lib.view.BaseRecyclerView;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.login.LoginActivity;
import com.elsalix.babymo.app.android.module.login.LoginModel;
import com.elsalix.babymo.app.android.module.login.data.AccountData;
import com.elsalix.babymo.app.android.module.main.MainActivity;
import com.elsalix.babymo.app.android.module.shopping.data.ShopDelPostData;
import com.elsalix.babymo.app.android.module.shopping.data.ShopListData;
import com.elsalix.babymo.app.android.module.shopping.data.ShopListPostData;
import com.elsalix.babymo.app.android.module.shopping.data.ShopNiceData;
import com.elsalix.babymo.app.android.module.shopping.data.ShopNicePostData;
import com.elsalix.babymo.app.android.module.shopping.view.ShoppingBottomBView;
import com.elsalix.babymo.app.android.module.shopping.view.ShoppingDrawerView;
import com.elsalix.babymo.app.android.module.shopping.view.ShoppingListBView;
import com.elsalix.babymo.app.android.module.view.dialog.ShoppingDeleteDialog;
import com.elsalix.babymo.app.android.uniapp.UniAppUtil;
import com.elsalix.babymo.app.android.util.AdapterUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;

public class ShoppingFragment extends BaseFragment {

    SmartRefreshLayout smartRefreshLayout;
    ShoppingDrawerView bottomDrawer;
    BaseRecyclerView bottomRecycler;
    BaseRecyclerView listRecycler;
    BaseQuickAdapter bottomAdapter;
    BaseQuickAdapter listAdapter;

    /**
     * These empty-state widgets serve both the logged-out prompt and the empty-list prompt.
     * setShopListData rewrites their text and click listener each time it switches between the
     * two.
     */
    ImageView noIcon;
    TextView noTv;
    TextView noSee;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_shopping, null);
        // initView must run first. The observers added in initData call setShopListData and
        // setShopNiceData, which use the adapters, the refresh layout and the empty-state views
        // assigned in initView.
        initView();
        initData();
        return rootView;
    }

    /**
     * This is the same view as bottomDrawer, since both are read from R.id.bottomDrawer. It is
     * assigned later in initView, but before any scroll can happen.
     */
    ShoppingDrawerView shoppingDrawerView;

    private void initView() {
        smartRefreshLayout = rootView.findViewById(R.id.smartRefreshLayout);
        bottomDrawer = rootView.findViewById(R.id.bottomDrawer);
        bottomRecycler = rootView.findViewById(R.id.bottomRecycler);
        bottomRecycler.setLayoutManager(new LinearLayoutManager(getContext(), BaseRecyclerView.HORIZONTAL, false));
        bottomAdapter = new BaseQuickAdapter(AdapterUtil.TYPE.BABY_SHOPPING_LIST_BOTTOM);
        bottomRecycler.setAdapter(bottomAdapter);
        listRecycler = rootView.findViewById(R.id.listRecycler);
        listRecycler.setLayoutManager(new LinearLayoutManager(getContext(), BaseRecyclerView.VERTICAL, false));
        listAdapter = new BaseQuickAdapter(AdapterUtil.TYPE.BABY_SHOPPING_LIST);
        listRecycler.setAdapter(listAdapter);

        listRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Collapse the bottom drawer while the list is being scrolled
                if (shoppingDrawerView.getVisibility() == View.VISIBLE) {
                    // Any change of scroll state, including settling back to idle, closes the
                    // drawer, but only while it is visible and its open flag is set.
                    if (bottomDrawer.open) {
                        bottomDrawer.close();
                    }
                }
            }
        });

        // The position picked in ShoppingDeleteDialog is sent unchanged as ShopDelPostData.type.
        // The list is not reloaded here; it reloads when ShopModel.delLiveData later receives a
        // non-null value.
        rootView.findViewById(R.id.trash).setOnClickListener(view -> {
            ShoppingDeleteDialog dialog = new ShoppingDeleteDialog(getActivity(), new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ShopModel.deleteShop(new ShopDelPostData(position));
                }
            });
            dialog.show();
        });

        noIcon = rootView.findViewById(R.id.noImage);
        noTv = rootView.findViewById(R.id.noTitle);
        noSee = rootView.findViewById(R.id.seeFoodTv);
        shoppingDrawerView = rootView.findViewById(R.id.bottomDrawer);
        shoppingDrawerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the drawer opens only once, after its
                // first layout gives it a size. If it stayed, every later layout pass would reopen
                // the drawer, even after a scroll had closed it.
                shoppingDrawerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                shoppingDrawerView.open();
            }
        });
        // Pull-to-refresh always starts over with a new request (page 1, pageSize 20). Load-more
        // instead passes false with the shared ShopModel.shopListPostData, whose page and
        // isNoMoreData persist between calls.
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            ShopModel.getShopList(true, new ShopListPostData());
        });
        smartRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            ShopModel.getShopList(false, ShopModel.shopListPostData);
        });
        rootView.findViewById(R.id.shopIndex).setOnClickListener(view -> {
            UniAppUtil.gotoPath(UniAppUtil.PATH.SHOP_INDEX, getContext(), null, null);
        });
        // Page one is reloaded each time MainActivity.tabPosition changes to 1. Other positions
        // are ignored.
        MainActivity.tabPosition.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (integer == 1) {
                    ShopModel.getShopList(true, new ShopListPostData());
                }
            }
        });
    }

    private void initData() {
        LoginModel.getAccountDataMutableLiveData().observe(getViewLifecycleOwner(), new Observer<AccountData>() {
            @Override
            public void onChanged(AccountData accountData) {
                // A non-null account starts both the list request and the goods request. Either
                // way, the screen is redrawn at once from the cached list value, so a null account
                // switches straight to the login prompt.
                if (accountData != null) {
                    ShopModel.getShopList(true, new ShopListPostData());
                    ShopModel.getNiceShopList(true, new ShopNicePostData());
                }
                setShopListData(accountData, ShopModel.shopListDataMutableLiveData.getValue());
            }
        });
        // Each list result is drawn against the current account, so a result that arrives after
        // logout still shows the login prompt.
        ShopModel.shopListDataMutableLiveData.observe(getViewLifecycleOwner(), shopListData ->
                setShopListData(LoginModel.getAccountDataMutableLiveData().getValue(), shopListData));
        ShopModel.shopNiceDataMutableLiveData.observe(getViewLifecycleOwner(), shopNiceData ->
                setShopNiceData(shopNiceData));
        ShopModel.delLiveData.observe(getViewLifecycleOwner(), integer -> {
            if (integer != null) {
                ShopModel.getShopList(true, new ShopListPostData());
            }
        });
        // This observer and the next three ignore their payloads and only request page one again.
        // The first two of them also refresh the recommended goods.
        UniAppUtil.updatePlan.observe(getViewLifecycleOwner(), uniUpdatePlanData -> {
            ShopModel.getShopList(true, new ShopListPostData());
            ShopModel.getNiceShopList(true, new ShopNicePostData());
        });
        UniAppUtil.shopLiveData.observe(getViewLifecycleOwner(), jsonObject -> {
            ShopModel.getShopList(true, new ShopListPostData());
            ShopModel.getNiceShopList(true, new ShopNicePostData());
        });
        ShopModel.changeShopListPostDataMutableLiveData.observe(getViewLifecycleOwner(), changeShopListPostData -> {
            ShopModel.getShopList(true, new ShopListPostData());
            ShopModel.getNiceShopList(true, new ShopNicePostData());
        });
        // Material deletions and edits reload only the shopping list, not the goods strip.
        ShopModel.delShopListPostDataMutableLiveData.observe(getViewLifecycleOwner(), deleteShopMaterialPostData -> {
            ShopModel.getShopList(true, new ShopListPostData());
        });
        ShopModel.editShopListPostDataMutableLiveData.observe(getViewLifecycleOwner(), editShopListPostData -> {
            ShopModel.getShopList(true, new ShopListPostData());
        });
    }

    /**
     * Builds a fresh list with one ShoppingBottomBView per goods entry. A null response, data or
     * list yields an empty list, which clears the strip instead of keeping the old goods.
     */
    private void setShopNiceData(ShopNiceData shopNiceData) {
        ArrayList<ShoppingBottomBView> bottomViews = new ArrayList<>();
        if (shopNiceData != null) {
            if (shopNiceData.data != null) {
                if (shopNiceData.data.list != null) {
                    for (ShopNiceData.DataDTO.ListDTO goods : shopNiceData.data.list) {
                        bottomViews.add(new ShoppingBottomBView(goods));
                    }
                }
            }
        }
        bottomAdapter.setList(bottomViews);
    }

    /**
     * Refresh and load-more are both finished first, so the spinner stops whichever branch
     * follows.
     */
    private void setShopListData(AccountData accountData, ShopListData shopListData) {
        smartRefreshLayout.finishLoadMore();
        smartRefreshLayout.finishRefresh();
        // While logged out, the list is hidden and the prompt opens LoginActivity. The adapter
        // keeps its items.
        if (accountData == null) {
            rootView.findViewById(R.id.noDataGroup).setVisibility(View.VISIBLE);
            smartRefreshLayout.setVisibility(View.GONE);
            noIcon.setImageResource(R.mipmap.ic_login_cook_icon);
            noTv.setText("请登录获取更多服务");
            noSee.setText("登录");
            noSee.setOnClickListener(v -> {
                startActivity(new Intent(getContext(), LoginActivity.class));
            });
        } else {
            if (shopListData != null) {
                if (shopListData.data != null) {
                    if (shopListData.data.list != null) {
                        smartRefreshLayout.setVisibility(View.VISIBLE);
                        // The flag lives on the shared request state, not in the response. It is
                        // only read here, to stop further load-more.
                        if (ShopModel.shopListPostData.isNoMoreData) {
                            smartRefreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        ArrayList<ShoppingListBView> shoppingListItems = new ArrayList<>();
                        for (ShopListData.DataBean.ListBean listBean : shopListData.data.list) {
                            shoppingListItems.add(new ShoppingListBView(listBean));
                        }
                        listAdapter.setList(shoppingListItems);
                        // An empty list still passes through setList, which clears the old items
                        // before the prompt appears. The prompt's button switches MainActivity to
                        // page 2.
                        if (shopListData.data.list.size() == 0) {
                            rootView.findViewById(R.id.noDataGroup).setVisibility(View.VISIBLE);
                            smartRefreshLayout.setVisibility(View.GONE);
                            noTv.setText("购物清单没有任何物品");
                            noSee.setText("查看食谱");
                            noSee.setOnClickListener(v -> {
                                ((MainActivity) getActivity()).setPage(2);
                            });
                        } else {
                            rootView.findViewById(R.id.noDataGroup).setVisibility(View.GONE);
                        }
                    } else {
                        // When data is present but list is null, the adapter's current items
                        // decide. If five items remain from an earlier load, they stay visible; if
                        // there are none, the empty-list prompt appears.
                        if (listAdapter.getData() == null || listAdapter.getData().size() == 0) {
                            rootView.findViewById(R.id.noDataGroup).setVisibility(View.VISIBLE);
                            smartRefreshLayout.setVisibility(View.GONE);
                            noTv.setText("购物清单没有任何物品");
                            noSee.setText("查看食谱");
                            noSee.setOnClickListener(v -> {
                                ((MainActivity) getActivity()).setPage(2);
                            });
                        } else {
                            rootView.findViewById(R.id.noDataGroup).setVisibility(View.GONE);
                            smartRefreshLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // The same fallback applies when data itself is null.
                    if (listAdapter.getData() == null || listAdapter.getData().size() == 0) {
                        rootView.findViewById(R.id.noDataGroup).setVisibility(View.VISIBLE);
                        smartRefreshLayout.setVisibility(View.GONE);
                        noTv.setText("购物清单没有任何物品");
                        noSee.setText("查看食谱");
                        noSee.setOnClickListener(v -> {
                            ((MainActivity) getActivity()).setPage(2);
                        });
                    } else {
                        rootView.findViewById(R.id.noDataGroup).setVisibility(View.GONE);
                        smartRefreshLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // The same fallback applies when no list response has arrived yet, for example
                // when login fires before the first result.
                if (listAdapter.getData() == null || listAdapter.getData().size() == 0) {
                    rootView.findViewById(R.id.noDataGroup).setVisibility(View.VISIBLE);
                    smartRefreshLayout.setVisibility(View.GONE);
                    noTv.setText("购物清单没有任何物品");
                    noSee.setText("查看食谱");
                    noSee.setOnClickListener(v -> {
                        ((MainActivity) getActivity()).setPage(2);
                    });
                } else {
                    rootView.findViewById(R.id.noDataGroup).setVisibility(View.GONE);
                    smartRefreshLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
