/*
 * Each instance is one row of the growth timeline list. The constructor's type code picks the
 * adapter layout through getItemType, and convert binds that layout. The different constructors
 * fill only the fields their row kind reads: a single post, a list of posts for the big-picture
 * pager, a month label with its first-month flag, or a post plus a photo index. convert finds this
 * row's own position in the adapter data to decide whether a date header is shown, by comparing it
 * with the previous row. It also reads shared GrowthModel state (growthPostDataHashMap,
 * currentGrowthIndex, imgMap, colorMap) and the LoginModel baby count, so those must be filled
 * before binding or clicking.
 */
package com.elsalix.babymo.app.android.module.growth.view;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lib.util.ArrayUtil;
import com.lib.util.DateUtil;
import com.lib.util.StringUtil;
import com.lib.view.BaseCardView;
import com.lib.view.BaseQuickAdapter;
import com.lib.view.BaseQuickEntity;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.growth.GrowthModel;
import com.elsalix.babymo.app.android.module.growth.data.GrowthData;
import com.elsalix.babymo.app.android.module.growth.data.GrowthPostData;
import com.elsalix.babymo.app.android.module.login.LoginModel;
import com.elsalix.babymo.app.android.module.main.BabyApplication;
import com.elsalix.babymo.app.android.module.view.ImageBabiesHorGroup;
import com.elsalix.babymo.app.android.module.view.ImageBigGroup;
import com.elsalix.babymo.app.android.module.view.ImageGroup;
import com.elsalix.babymo.app.android.module.view.ViewPagerIndicator;
import com.elsalix.babymo.app.android.uniapp.UniAppUtil;
import com.elsalix.babymo.app.android.util.AdapterUtil;
import com.elsalix.babymo.app.android.util.MyImageUtil;

import java.util.ArrayList;
import java.util.List;

public class BabyGrowthListBView implements BaseQuickEntity {

    /**
     * Row kind code, fixed by the constructor. getItemType maps -4..-1 and 1..6 to layouts and any
     * other value, 0 included, to BABY_GROWTH_LIST_EMPTY, while convert switches on this raw code.
     */
    int type;

    /**
     * Filter context of the page this row belongs to. Its type decides whether the babies strip is
     * shown; it stays null for month-title and mini-pic rows.
     */
    GrowthPostData growthPostData;

    /**
     * Reassigned on every convert from the holder currently bound to this row.
     */
    public TextView date;

    /**
     * The post shown by this row. It is null for rows built with the type-only or list
     * constructors, and then the date header, the click handling and the right-pic bindings are
     * skipped.
     */
    GrowthData.DataDTO dataDTO;

    String monthString;

    boolean firstMonth;

    /**
     * Index into dataDTO.photos of the single photo a mini-pic row shows; it must be below
     * photos.size().
     */
    int picIndex;

    /**
     * Posts handed as a whole to the big-picture pager of a type 3 row.
     */
    List<GrowthData.DataDTO> dataDTOS;

    /**
     * Used for empty, default and big-picture placeholder rows; with dataDTO null, convert binds
     * only the layout-specific parts.
     */
    public BabyGrowthListBView(int type) {
        this.type = type;
    }

    public BabyGrowthListBView(int type, GrowthData.DataDTO dataDTO, GrowthPostData growthPostData) {
        this.type = type;
        this.dataDTO = dataDTO;
        this.growthPostData = growthPostData;
    }

    public BabyGrowthListBView(int type, List<GrowthData.DataDTO> dataDTOS, GrowthPostData growthPostData) {
        this.type = type;
        this.dataDTOS = dataDTOS;
        this.growthPostData = growthPostData;
    }

    public BabyGrowthListBView(int type, String monthString, boolean firstMonth, GrowthData.DataDTO dataDTO) {
        this.type = type;
        this.dataDTO = dataDTO;
        this.firstMonth = firstMonth;
        this.monthString = monthString;
    }

    public BabyGrowthListBView(int type, int picIndex, GrowthData.DataDTO dataDTO) {
        this.type = type;
        this.dataDTO = dataDTO;
        this.picIndex = picIndex;
    }

    @Override
    public int getItemType() {
        switch (type) {
            case -4:
                return AdapterUtil.TYPE.BABY_GROWTH_LIST_BIG_DEFAULT.ordinal();
            case -3:
                return AdapterUtil.TYPE.BABY_GROWTH_LIST_BIG_EMPTY.ordinal();
            case -2:
                return AdapterUtil.TYPE.BABY_GROWTH_LIST_EMPTY.ordinal();
            case -1:
                return AdapterUtil.TYPE.BABY_GROWTH_LIST_DEFAULT.ordinal();
            case 1:
                return AdapterUtil.TYPE.BABY_GROWTH_LIST_RIGHT_PIC.ordinal();
            case 2:
                return AdapterUtil.TYPE.BABY_GROWTH_LIST_MULTI_PIC.ordinal();
            case 3:
                return AdapterUtil.TYPE.BABY_GROWTH_LIST_BIG_PIC.ordinal();
            case 4:
                return AdapterUtil.TYPE.BABY_GROWTH_LIST_POINT_PIC.ordinal();
            case 5:
                return AdapterUtil.TYPE.BABY_GROWTH_LIST_MINI_PIC.ordinal();
            case 6:
                return AdapterUtil.TYPE.BABY_GROWTH_LIST_MONTH_TITLE.ordinal();
        }
        return AdapterUtil.TYPE.BABY_GROWTH_LIST_EMPTY.ordinal();
    }

    @Override
    public void convert(BaseQuickAdapter adapter, BaseViewHolder baseViewHolder) {
        // Position of this object in the adapter list, found by indexOf, so each row instance must
        // appear in the list once for the date comparison to use the right neighbour.
        int index = adapter.getData().indexOf(this);
        ConstraintLayout root = baseViewHolder.findView(R.id.root);
        TextView cardTitle = baseViewHolder.findView(R.id.cardTitle);
        TextView cardDesc = baseViewHolder.findView(R.id.cardDesc);
        TextView timeTv = baseViewHolder.findView(R.id.timeTv);
        ImageView cardImage = baseViewHolder.findView(R.id.cardImage);
        ConstraintLayout dateLayout = baseViewHolder.findView(R.id.dateLayout);
        date = baseViewHolder.findView(R.id.date);
        BaseCardView cardLayout = baseViewHolder.findView(R.id.cardLayout);
        BabyBottomBView babyBottomBView = baseViewHolder.findView(R.id.bottomLayout);

        // dataDTO is read when the click happens, so rows without a post ignore clicks. Mini-pic
        // rows open the photo detail at photo 0, using the current page's baby ids and labels.
        // Every other row opens the post detail by id.
        baseViewHolder.findView(R.id.root).setOnClickListener(v -> {
            if (dataDTO != null) {
                if (getItemType() == AdapterUtil.TYPE.BABY_GROWTH_LIST_MINI_PIC.ordinal()) {
                    UniAppUtil.gotoPath(UniAppUtil.PATH.DETAIL_PHOTO_POST, adapter.getCtx(), null, ArrayUtil.mapOf(new Pair<>("id", String.valueOf(dataDTO.id)), new Pair<>("photoIndex", String.valueOf(0)), new Pair<>("isMemoirs", "false"), new Pair<>("babyIds", GrowthModel.growthPostDataHashMap.getValue().get(GrowthModel.currentGrowthIndex).babyIds), new Pair<>("labelIds", GrowthModel.growthPostDataHashMap.getValue().get(GrowthModel.currentGrowthIndex).labelIds)));
                } else {
                    UniAppUtil.gotoPath(UniAppUtil.PATH.DETAIL_POST, adapter.getCtx(), null, ArrayUtil.mapOf(new Pair<>("id", String.valueOf(dataDTO.id))));
                }
            }
        });

        // The date header exists only in some layouts, and only rows with a post have a date to
        // show.
        if (date != null && dataDTO != null) {
            boolean show = false;
            // The first row always shows its header. A later row shows it only when the previous
            // entry is also a growth row with a different day; for example, posts at positions 3
            // and 4 created on the same day leave row 4 without a header. If the previous entry is
            // some other entity, show stays false.
            if (index == 0) {
                show = true;
            } else if (adapter.getData().get(index - 1) instanceof BabyGrowthListBView) {
                BabyGrowthListBView babyGrowthListBView = (BabyGrowthListBView) (adapter.getData().get(index - 1));
                //需要判断上一个日期是否相同
                show = !DateUtil.isSameDate(babyGrowthListBView.dataDTO.createdAt, dataDTO.createdAt);
            }
            // GONE rather than INVISIBLE, so the header takes no space on rows that continue the
            // same day.
            dateLayout.setVisibility(show ? View.VISIBLE : View.GONE);

            //拿一下时间戳
            date.setText(StringUtil.formatTimeByDay(dataDTO.createdAt));
            // The baby avatars strip is shown only while the page filter is the ALL type.
            if (baseViewHolder.findView(R.id.babiesHorGroup) != null && growthPostData != null) {
                baseViewHolder.findView(R.id.babiesHorGroup).setVisibility(growthPostData.type == GrowthPostData.TYPE.ALL ? View.VISIBLE : View.GONE);
            }
        }


        // The bottom bar receives the post even when it is null, together with the like container
        // from the same holder.
        if (babyBottomBView != null)
            babyBottomBView.setDataDTO(dataDTO, baseViewHolder.findView(R.id.likeContainer));
        switch (type) {
            case -1:
                break;
            // Binds a constant list of four URLs to the babies strip and one URL to the card
            // image.
            case 0:
                ImageBabiesHorGroup babiesHorGroup = baseViewHolder.findView(R.id.babiesHorGroup);

                ArrayList<String> biImages = new ArrayList<>();
                biImages.add("http://dingyue.ws.126.net/2021/0706/3d0b717cp00qvszo5007vc000ub00jzm.png");
                biImages.add("http://dingyue.ws.126.net/2021/0706/3d0b717cp00qvszo5007vc000ub00jzm.png");
                biImages.add("http://dingyue.ws.126.net/2021/0706/3d0b717cp00qvszo5007vc000ub00jzm.png");
                biImages.add("http://dingyue.ws.126.net/2021/0706/3d0b717cp00qvszo5007vc000ub00jzm.png");

                babiesHorGroup.setImages(biImages);
                Glide.with(cardImage).load("http://dingyue.ws.126.net/2021/0706/3d0b717cp00qvszo5007vc000ub00jzm.png").apply(MyImageUtil.getDefaultConfig()).into(cardImage);
                break;
            // Right-picture post card. The avatars are collected in babys order, and a null babys
            // list gives an empty strip.
            case 1:
                babiesHorGroup = baseViewHolder.findView(R.id.babiesHorGroup);
                biImages = new ArrayList<>();
                if (dataDTO.babys != null)
                    for (GrowthData.DataDTO.BabysDTO b : dataDTO.babys) {
                        biImages.add(b.avatar);
                    }
                babiesHorGroup.setImages(biImages);
                // Card image priority: the first photo, else the mood icon from
                // GrowthModel.imgMap, else transparent. The transparent case replaces whatever
                // image the recycled holder showed before.
                if (dataDTO.photos != null && dataDTO.photos.size() != 0) {
                    Glide.with(cardImage).load(dataDTO.photos.get(0)).apply(MyImageUtil.getDefaultRound5Config(adapter.getCtx())).into(cardImage);
                } else if (!TextUtils.isEmpty(dataDTO.mood) && GrowthModel.imgMap.containsKey(dataDTO.mood)) {
                    cardImage.setImageResource(GrowthModel.imgMap.get(dataDTO.mood));
                } else {
                    cardImage.setImageResource(R.color.transparent);
                }
                // Needs a non-null publisher; shows the username followed by the hour-formatted
                // creation time.
                timeTv.setText(String.format("%s %s", dataDTO.publisher.username, StringUtil.formatTimeByHour3(dataDTO.createdAt)));
                cardTitle.setText(dataDTO.title);
                cardDesc.setText(dataDTO.content);
                // The card colour is keyed by mood, or by "none" when mood is empty, so colorMap
                // needs an entry in a Color.parseColor format for each such key.
                cardLayout.setCardBackgroundColor(Color.parseColor(GrowthModel.colorMap.get(TextUtils.isEmpty(dataDTO.mood) ? "none" : dataDTO.mood)));
                break;
            case 2:
                ImageGroup imageGroup = baseViewHolder.findView(R.id.imageGroup);
                // A new three-column grid manager is set on each bind.
                imageGroup.setLayoutManager(new GridLayoutManager(adapter.getCtx(), 3));

                ArrayList<String> images = new ArrayList<>();
                images.add("http://dingyue.ws.126.net/2021/0706/3d0b717cp00qvszo5007vc000ub00jzm.png");
                images.add("http://dingyue.ws.126.net/2021/0706/3d0b717cp00qvszo5007vc000ub00jzm.png");
                images.add("http://dingyue.ws.126.net/2021/0706/3d0b717cp00qvszo5007vc000ub00jzm.png");
                images.add("http://dingyue.ws.126.net/2021/0706/3d0b717cp00qvszo5007vc000ub00jzm.png");

                imageGroup.setImages(images);
                break;
            case 3:
                ViewPagerIndicator indicator = baseViewHolder.findView(R.id.indicator);
                ImageBigGroup imageBigGroup = baseViewHolder.findView(R.id.viewpager);
                // The pager gets the whole post list, and the indicator is attached only after the
                // pager has its images.
                imageBigGroup.setImages(dataDTOS);
                indicator.setBaseViewPager(imageBigGroup);

                break;
            // Binds constant URL lists: four to the babies strip and three to a three-column grid.
            case 4:
                babiesHorGroup = baseViewHolder.findView(R.id.babiesHorGroup);

                biImages = new ArrayList<>();
                biImages.add("http://dingyue.ws.126.net/2021/0706/3d0b717cp00qvszo5007vc000ub00jzm.png");
                biImages.add("http://dingyue.ws.126.net/2021/0706/3d0b717cp00qvszo5007vc000ub00jzm.png");
                biImages.add("http://dingyue.ws.126.net/2021/0706/3d0b717cp00qvszo5007vc000ub00jzm.png");
                biImages.add("http://dingyue.ws.126.net/2021/0706/3d0b717cp00qvszo5007vc000ub00jzm.png");

                babiesHorGroup.setImages(biImages);

                imageGroup = baseViewHolder.findView(R.id.imageGroup);
                imageGroup.setLayoutManager(new GridLayoutManager(adapter.getCtx(), 3));

                images = new ArrayList<>();
                images.add("http://dingyue.ws.126.net/2021/0706/3d0b717cp00qvszo5007vc000ub00jzm.png");
                images.add("http://dingyue.ws.126.net/2021/0706/3d0b717cp00qvszo5007vc000ub00jzm.png");
                images.add("http://dingyue.ws.126.net/2021/0706/3d0b717cp00qvszo5007vc000ub00jzm.png");

                imageGroup.setImages(images);
                break;
            case 5://minipic
                ImageView miniPic = baseViewHolder.findView(R.id.image);
                // Loads the photo at picIndex with the rounded-corner config; this needs non-null
                // photos.
                Glide.with(miniPic).load(dataDTO.photos.get(picIndex)).apply(MyImageUtil.getDefaultRound5Config(adapter.getCtx())).into(miniPic);
                break;
            case 6://monthTitle
                TextView monthTitle = baseViewHolder.findView(R.id.monthTitle);
                TextView monthDesc = baseViewHolder.findView(R.id.monthDesc);

                // Only the first month title row shows the title line; every month row shows its
                // monthString.
                monthTitle.setVisibility(firstMonth ? View.VISIBLE : View.GONE);
                monthDesc.setText(monthString);
                break;
        }

        // the default layouts carry the "create post" button
        if (type == -4 || type == -1) {
            // The baby count is checked at click time. With no babies, a toast asks to add one and
            // the create-post page is not opened.
            baseViewHolder.findView(R.id.btn).setOnClickListener(v -> {
                if (LoginModel.getBabyCount() > 0) {
                    UniAppUtil.gotoPath(UniAppUtil.PATH.CREATE_POST, adapter.getCtx(), null, null);
                } else {
                    BabyApplication.showToastByMain("请先添加宝宝");
                }
            });
        }
    }
}
