/*
 * Builds and binds the entries of a horizontal strip of baby avatars shown through a quick
 * adapter. The static `convert` makes one entry per baby. The instance `convert` binds an entry to
 * its view holder and picks one of three layouts by item type: a single avatar, an add tile, or a
 * group tile showing the avatars of entries 1 to 3. Selection lives in `isSelect` on every entry
 * in the adapter's data. Avatar and group clicks rewrite it across all entries, refresh the
 * adapter, call `LoginModel.getUserInfo`, then forward to the adapter's "onItemClickListener"
 * param.
 */
package com.elsalix.babymo.app.android.module.growth.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lib.util.ScreenUtil;
import com.lib.util.image.RoundedCornersTransform;
import com.lib.view.BaseQuickAdapter;
import com.lib.view.BaseQuickEntity;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.login.LoginModel;
import com.elsalix.babymo.app.android.module.login.data.AccountData;
import com.elsalix.babymo.app.android.module.view.dialog.AddBabyDialog;
import com.elsalix.babymo.app.android.uniapp.UniAppUtil;
import com.elsalix.babymo.app.android.util.AdapterUtil;
import com.elsalix.babymo.app.android.util.MyImageUtil;

import java.util.ArrayList;
import java.util.List;

public class BabiesHorHeadBView implements BaseQuickEntity {
    /**
     * Drives the selected state of the background and icon, but only while `canSelect` is true;
     * click handlers rewrite it on every entry in the adapter.
     */
    public boolean isSelect;
    public boolean canSelect=true;
    public boolean canShowIcon=false;
    public AdapterUtil.TYPE type;
    public AccountData.DataDTO.UserDTO.BabyDTO babyDTO;
    /**
     * Reassigned on every bind to the holder's current image view, so it refers to the most
     * recently bound view.
     */
    public ImageView imageView;

    public BabiesHorHeadBView(boolean select, AdapterUtil.TYPE type, AccountData.DataDTO.UserDTO.BabyDTO babyDTO) {
        isSelect = select;
        this.type = type;
        this.babyDTO = babyDTO;
    }

    /**
     * Every entry gets the `BABIES_HOR_HEAD` type, and both `canSelect` and `isSelect` take the
     * argument, which overwrites the constructor's `true`. With `true` every baby starts selected;
     * with `false` none is. An empty list gives an empty result.
     */
    public static ArrayList<BabiesHorHeadBView> convert(boolean canSelect, List<AccountData.DataDTO.UserDTO.BabyDTO> babyDTOList) {
        ArrayList<BabiesHorHeadBView> babiesHorHeadBViews = new ArrayList<>();
        for (AccountData.DataDTO.UserDTO.BabyDTO babyDTO : babyDTOList) {
            BabiesHorHeadBView babiesHorHeadBView = new BabiesHorHeadBView(true, AdapterUtil.TYPE.BABIES_HOR_HEAD, babyDTO);
            babiesHorHeadBView.canSelect=canSelect;
            babiesHorHeadBView.isSelect=canSelect;
            babiesHorHeadBViews.add(babiesHorHeadBView);
        }

        return babiesHorHeadBViews;
    }

    @Override
    public int getItemType() {
        // The enum ordinal serves as the adapter's view type, so reordering the enum changes which
        // layout each entry maps to.
        return type.ordinal();
    }

    @Override
    public void convert(final BaseQuickAdapter adapter, final BaseViewHolder baseViewHolder) {
        // May be null; in that case clicks still update the selection but notify no one.
        AdapterView.OnItemClickListener onItemClickListener = adapter.getParam("onItemClickListener", AdapterView.OnItemClickListener.class);
         imageView = baseViewHolder.findView(R.id.image);
        final ImageView icon = baseViewHolder.findView(R.id.icon);
        final ImageView imageBG = baseViewHolder.findView(R.id.imageBG);

        // When `canSelect` is false, the selected flags keep whatever a recycled view last had.
        if (canSelect) {
            imageBG.setSelected(isSelect);
            icon.setSelected(isSelect);
        }
        if(canShowIcon){
            // The icon shows for a null baby or one the user created or administers; the same test
            // picks the background drawable below.
            icon.setVisibility((babyDTO==null||babyDTO.isCreator||babyDTO.isAdmin)?View.VISIBLE:View.GONE);
        }else{
            icon.setVisibility(View.GONE);
        }
        imageBG.setBackgroundResource((babyDTO==null||babyDTO.isCreator||babyDTO.isAdmin)?R.drawable.selector_header_bg2:R.drawable.selector_header_bg);

        // Holders are recycled, so the else branch must reset the padding that only the first
        // entry gets (10dp on the left).
        if (adapter.getIndex(this) == 0) {
            baseViewHolder.findView(R.id.root).setPadding(ScreenUtil.dip2px(adapter.getCtx(), 10), 0, 0, 0);
        } else {
            baseViewHolder.findView(R.id.root).setPadding(0, 0, 0, 0);
        }
        if (getItemType() == AdapterUtil.TYPE.BABIES_HOR_HEAD.ordinal()) {
            // A 54dp corner radius gives a round avatar; the view's current drawable is the
            // placeholder, so the old picture stays visible while loading.
            BaseRequestOptions requestOptions = MyImageUtil.getDefaultConfig().transform(new RoundedCornersTransform(adapter.getCtx(), ScreenUtil.dip2px(adapter.getCtx(), 54), RoundedCornersTransform.RoundType.ALL)).placeholder(imageView.getDrawable()).error(R.drawable.circle62_fff4fc);
            // This branch needs a non-null `babyDTO`, unlike the visibility checks above.
            Glide.with(imageView).load(babyDTO.avatar).apply(requestOptions).into(imageView);
            imageView.setOnClickListener(v -> {
                // Casts every data entry, so the adapter must hold only this type; exactly the
                // clicked entry ends up selected.
                for (BaseQuickEntity baseQuickEntity : adapter.getData()) {
                    ((BabiesHorHeadBView) baseQuickEntity).isSelect=(baseQuickEntity==this);
                }
                adapter.notifyDataSetChanged();
                if (onItemClickListener != null) {
                    LoginModel.getUserInfo(false, null);
                    onItemClickListener.onItemClick(null, baseViewHolder.getView(R.id.root), adapter.getIndex(this), 0);
                }
            });
        } else if (getItemType() == AdapterUtil.TYPE.BABIES_HOR_ADD_HEAD.ordinal()) {
            imageView.setOnClickListener(v -> {
                // Casts the live account value to `AccountData`; a non-VIP user gets a dialog
                // instead of navigation.
                if(!((AccountData)LoginModel.getAccountDataMutableLiveData().getValue()).data.isVip()){
                    AddBabyDialog addBabyDialog=new AddBabyDialog(adapter.getCtx());
                    addBabyDialog.show();
                    return;
                }
                UniAppUtil.gotoPath(UniAppUtil.PATH.ADD_BABY, adapter.getCtx(), null, null);
            });
        } else {
            final ImageView image1 = baseViewHolder.findView(R.id.image1);
            final ImageView image2 = baseViewHolder.findView(R.id.image2);
            final ImageView image3 = baseViewHolder.findView(R.id.image3);
            // Index 0 matches no branch, so entries 1, 2 and 3 feed `image1`, `image2` and
            // `image3`. For example, with 3 data entries only `image1` and `image2` are loaded.
            for (int i = 0; i < 4 && i < adapter.getData().size(); i++) {
                ImageView iv;
                if (i == 1) {
                    iv = image1;
                    BaseRequestOptions requestOptions = MyImageUtil.getDefaultConfig().transform(new RoundedCornersTransform(adapter.getCtx(), ScreenUtil.dip2px(adapter.getCtx(), 22), RoundedCornersTransform.RoundType.ALL)).placeholder(iv.getDrawable()).error(R.drawable.circle62_fff4fc);
                    Glide.with(iv).load(((BabiesHorHeadBView) adapter.getData().get(1)).babyDTO.avatar).apply(requestOptions).into(iv);
                } else if (i == 2) {
                    iv = image2;
                    BaseRequestOptions requestOptions = MyImageUtil.getDefaultConfig().transform(new RoundedCornersTransform(adapter.getCtx(), ScreenUtil.dip2px(adapter.getCtx(), 22), RoundedCornersTransform.RoundType.ALL)).placeholder(iv.getDrawable()).error(R.drawable.circle62_fff4fc);
                    Glide.with(iv).load(((BabiesHorHeadBView) adapter.getData().get(2)).babyDTO.avatar).apply(requestOptions).into(iv);
                } else if (i == 3) {
                    iv = image3;
                    // The layout may lack `image3`, in which case the fourth avatar is skipped.
                    if (iv == null) {
                        continue;
                    }
                    BaseRequestOptions requestOptions = MyImageUtil.getDefaultConfig().transform(new RoundedCornersTransform(adapter.getCtx(), ScreenUtil.dip2px(adapter.getCtx(), 22), RoundedCornersTransform.RoundType.ALL)).placeholder(iv.getDrawable()).error(R.drawable.circle62_fff4fc);
                    Glide.with(iv).load(((BabiesHorHeadBView) adapter.getData().get(3)).babyDTO.avatar).apply(requestOptions).into(iv);
                }
            }

            imageBG.setOnClickListener(v -> {
                // Select every baby the user created or administers, stopping before the last entry
                for (BaseQuickEntity baseQuickEntity : adapter.getData()) {
                    if (adapter.getData().indexOf(baseQuickEntity) == adapter.getData().size() - 1) {
                        break;
                    }
                    BabiesHorHeadBView bView = (BabiesHorHeadBView) baseQuickEntity;
                    // Entries with a null baby also count as selectable here; all the others are
                    // deselected.
                    bView.isSelect=(bView.babyDTO==null||bView.babyDTO.isCreator||bView.babyDTO.isAdmin);

                }

                adapter.notifyDataSetChanged();
                if (onItemClickListener != null) {
                    LoginModel.getUserInfo(false, null);
                    onItemClickListener.onItemClick(null, baseViewHolder.getView(R.id.root), adapter.getIndex(this), 0);
                }
            });
            
        }
    }
}
