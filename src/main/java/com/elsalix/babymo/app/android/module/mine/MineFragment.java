/*
 * Builds the profile tab from three shared LiveData sources: the logged-in account fills the name,
 * phone, VIP labels and avatar; MineModel's maker counts fill the badges; and MainActivity's tab
 * position starts a fresh count fetch when this tab is shown while logged in. initView binds the
 * views and wires each entry to a mini-program path, then initData attaches the observers to the
 * view lifecycle, so the views exist before any callback writes to them. The VIP entry reads the
 * account again at tap time instead of keeping its own state.
 */
package com.elsalix.babymo.app.android.module.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.lib.util.ScreenUtil;
import com.lib.util.image.RoundedCornersTransform;
import com.lib.view.BaseFragment;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.login.LoginModel;
import com.elsalix.babymo.app.android.module.login.data.AccountData;
import com.elsalix.babymo.app.android.module.main.MainActivity;
import com.elsalix.babymo.app.android.module.mine.data.MakerNumData;
import com.elsalix.babymo.app.android.module.view.CommonViewUtil;
import com.elsalix.babymo.app.android.module.view.dialog.DownloadBabyDialog;
import com.elsalix.babymo.app.android.uniapp.UniAppUtil;
import com.elsalix.babymo.app.android.util.MyImageUtil;

/**
 * Tab 4: the logged-in user with the VIP state, the counts of MineModel.getMakerNum on their
 * entries, and the entries to the user's mini-program pages and to the baby data export. When no
 * account is logged in, a login prompt covers the page.
 */
public class MineFragment extends BaseFragment {
    /**
     * Found once in initView and rewritten by setUser on each account change.
     */
    ImageView avatar;
    TextView username, mobile, vipState, vipEntry;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout attributes from fragment_mine are not
        // resolved against container; rootView from the base class serves every findViewById here.
        rootView = inflater.inflate(R.layout.fragment_mine, null);
        // Views are bound before initData because the observers it registers write straight into
        // these fields.
        initView();
        initData();
        return rootView;
    }

    private void initView() {
        avatar = rootView.findViewById(R.id.avatar);
        username = rootView.findViewById(R.id.username);
        mobile = rootView.findViewById(R.id.mobile);
        vipState = rootView.findViewById(R.id.vipState);
        vipEntry = rootView.findViewById(R.id.vipEntry);

        // Each entry opens a fixed mini-program page with null for both trailing arguments; the
        // seven order entries below all open MY_ORDER the same way, so none of them selects an
        // order state.
        setEntry(R.id.userLayout, UniAppUtil.PATH.MY_INFO);
        setEntry(R.id.orderAll, UniAppUtil.PATH.MY_ORDER);
        setEntry(R.id.notPaid, UniAppUtil.PATH.MY_ORDER);
        setEntry(R.id.notShipped, UniAppUtil.PATH.MY_ORDER);
        setEntry(R.id.notReceived, UniAppUtil.PATH.MY_ORDER);
        setEntry(R.id.completed, UniAppUtil.PATH.MY_ORDER);
        setEntry(R.id.returns, UniAppUtil.PATH.MY_ORDER);
        setEntry(R.id.cancelled, UniAppUtil.PATH.MY_ORDER);
        setEntry(R.id.myPost, UniAppUtil.PATH.MY_POST);
        setEntry(R.id.myNotice, UniAppUtil.PATH.MY_NOTICE);
        setEntry(R.id.cart, UniAppUtil.PATH.CART);
        setEntry(R.id.myCollect, UniAppUtil.PATH.MY_COLLECT);
        setEntry(R.id.babyFile, UniAppUtil.PATH.BABY_FILE);
        setEntry(R.id.myInvite, UniAppUtil.PATH.MY_INVITE);
        setEntry(R.id.addrManager, UniAppUtil.PATH.ADDR_MANAGER);
        setEntry(R.id.productCoupon, UniAppUtil.PATH.PRODUCT_COUPON);
        setEntry(R.id.mySetting, UniAppUtil.PATH.MY_SETTING);
        vipEntry.setOnClickListener(v -> {
            // Read at tap time: a VIP opens the own subscription, anyone else the VIP offers.
            AccountData accountData = LoginModel.getAccountDataMutableLiveData().getValue();
            // Each level is null-checked, so a missing account or a response without data counts
            // as not VIP.
            boolean isVip = accountData != null && accountData.data != null && accountData.data.isVip();
            UniAppUtil.gotoPath(isVip ? UniAppUtil.PATH.MY_SUBSCRIPTION : UniAppUtil.PATH.MY_VIP, getContext(), null, null);
        });
        rootView.findViewById(R.id.exportBaby).setOnClickListener(v -> new DownloadBabyDialog(getContext()).show());
    }

    /**
     * Looks the view up in rootView, so it only works after onCreateView has assigned it; path is
     * captured separately by each listener.
     */
    private void setEntry(int id, UniAppUtil.PATH path) {
        rootView.findViewById(id).setOnClickListener(v -> UniAppUtil.gotoPath(path, getContext(), null, null));
    }

    private void initData() {
        LoginModel.getAccountDataMutableLiveData().observe(getViewLifecycleOwner(), accountData -> {
            // CommonViewUtil.setLoginView is rerun on every account change, logout included, so
            // the login cover follows the account.
            CommonViewUtil.setLoginView(rootView.findViewById(R.id.loginLayout));
            setUser(accountData);
            // An account that arrives while this tab shows (signing in again here) fetches its counts.
            if (accountData != null && Integer.valueOf(3).equals(MainActivity.tabPosition.getValue())) {
                MineModel.getMakerNum();
            }
        });
        // logout resets the counts to null, which clears them here.
        MineModel.makerNumDataMutableLiveData.observe(getViewLifecycleOwner(), this::setCounts);
        MainActivity.tabPosition.observe(getViewLifecycleOwner(), integer -> {
            // Tab 3 is this fragment's tab in MainActivity; the counts are fetched each time it is
            // shown.
            if (integer == 3 && LoginModel.isLogin()) {
                MineModel.getMakerNum();
            }
        });
    }

    private void setUser(AccountData accountData) {
        // user is null when the account, its data or its user is missing; the texts then become
        // empty and the labels show the non-VIP state.
        AccountData.DataDTO.UserDTO user = accountData != null && accountData.data != null ? accountData.data.user : null;
        // user != null already implies accountData.data is not null, so this call cannot reach a
        // null data.
        boolean isVip = user != null && accountData.data.isVip();
        username.setText(user != null ? user.username : "");
        mobile.setText(user != null ? user.mobile : "");
        vipState.setText(isVip ? "VIP会员" : "普通用户");
        vipState.setTextColor(getResources().getColor(isVip ? R.color.c_vip : R.color.c_text_sub));
        vipEntry.setText(isVip ? "我的会员" : "开通会员");
        // Rounded on all corners with a 30 dp radius converted to pixels for this screen; the
        // options are rebuilt on each call.
        BaseRequestOptions requestOptions = MyImageUtil.getDefaultConfig().transform(new RoundedCornersTransform(getContext(), ScreenUtil.dip2px(getContext(), 30), RoundedCornersTransform.RoundType.ALL));
        // A null model is still loaded rather than skipped, so Glide replaces the previous user's
        // avatar in this view after logout.
        Glide.with(avatar).load(user != null ? user.avatar : null).apply(requestOptions).into(avatar);
    }

    private void setCounts(MakerNumData makerNumData) {
        // A null response or one without data falls back to a fresh MakerNumData.DataDTO, so every
        // badge is still rewritten, which is how logout's null reaches the badges.
        MakerNumData.DataDTO data = makerNumData != null && makerNumData.data != null ? makerNumData.data : new MakerNumData.DataDTO();
        setCount(R.id.notPaidNum, data.notPaidNum);
        setCount(R.id.notShippedNum, data.notShippedNum);
        setCount(R.id.notReceivedNum, data.notReceivedNum);
        setCount(R.id.completedNum, data.completedNum);
        setCount(R.id.returnsNum, data.returnsNum);
        setCount(R.id.cancelledNum, data.cancelNum);
        setCount(R.id.myPostNum, data.postMsgNum);
        setCount(R.id.myNoticeNum, data.noticeNum);
        setCount(R.id.cartNum, data.cartNum);
    }

    /**
     * A count of 0 hides its badge.
     */
    private void setCount(int id, int count) {
        TextView textView = rootView.findViewById(id);
        textView.setText(String.valueOf(count));
        // INVISIBLE rather than GONE keeps the badge's space so the row does not shift; a count of
        // 2 shows "2", and 0 or a negative count hides it.
        textView.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
