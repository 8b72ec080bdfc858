/*
 * Shows up to ten growth posts as a pager of large cards, each with the post's first photo, its
 * creation day and its title. setImages copies the posts that have photos into filterList, which
 * is the only source the adapter reads. getItemPosition returns POSITION_NONE, so each notify
 * rebuilds every page. Tapping a card opens the photo-post detail path. Its baby and label ids
 * come from GrowthModel's current growth entry at tap time.
 */
package com.elsalix.babymo.app.android.module.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.lib.util.ArrayUtil;
import com.lib.util.StringUtil;
import com.lib.view.BaseViewPager;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.growth.GrowthModel;
import com.elsalix.babymo.app.android.module.growth.data.GrowthData;
import com.elsalix.babymo.app.android.uniapp.UniAppUtil;
import com.elsalix.babymo.app.android.util.MyImageUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageBigGroup extends BaseViewPager {

    MYAdapter myAdapter;
    /**
     * Keeps the unfiltered list the caller passed in; pages are built only from filterList.
     */
    List<GrowthData.DataDTO> dataDTOS;
    ArrayList<GrowthData.DataDTO> filterList = new ArrayList<>();

    public ImageBigGroup(@NonNull Context context) {
        super(context);
        init();
    }

    public ImageBigGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        myAdapter = new MYAdapter(getContext());
        setAdapter(myAdapter);
    }

    /**
     * The argument must not be null, because size() is called on it. Only indexes 0 to 9 are
     * checked, and posts with a null or empty photos list are dropped. For example, 15 posts of
     * which 7 of the first ten have photos give 7 pages.
     */
    public void setImages(List<GrowthData.DataDTO> dataDTOS) {
        this.dataDTOS = dataDTOS;
        filterList.clear();
        for (int i = 0; i < dataDTOS.size() && i<10; i++) {
            if (dataDTOS.get(i).photos!=null&&dataDTOS.get(i).photos.size()>0 ) {
                filterList.add(dataDTOS.get(i));
            }
        }
        myAdapter.notifyDataSetChanged();
    }

    class MYAdapter extends PagerAdapter {
        Context context;

        public MYAdapter(Context context) {
            this.context = context;
        }

        public void setImages(ArrayList<String> images) {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return filterList.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Every page is rebuilt on notifyDataSetChanged, so no page keeps another post.
            return POSITION_NONE;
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
            // Inflated with no parent and then added to the container here, as PagerAdapter
            // requires.
            View view = LayoutInflater.from(context).inflate(R.layout.view_image_group_big_item, null);
            // Index 0 always exists, because setImages only keeps posts with a non-empty photo
            // list.
            Glide.with(context).load(filterList.get(position).photos.get(0)).apply(MyImageUtil.getDefaultConfig()).into((ImageView) view.findViewById(R.id.image));
            container.addView(view);
            // filterList and GrowthModel are read when the card is tapped, not when it is built.
            // At that moment growthPostDataHashMap's value must hold an entry for
            // currentGrowthIndex. photoIndex 0 matches the cover photo shown on the card.
            view.setOnClickListener(v -> {
                        UniAppUtil.gotoPath(UniAppUtil.PATH.DETAIL_PHOTO_POST, getContext(), null,
                                ArrayUtil.mapOf(
                                        new Pair<>("id", String.valueOf(filterList.get(position).id)),
                                        new Pair<>("photoIndex", String.valueOf(0)),
                                        new Pair<>("isMemoirs", String.valueOf(true)),
                                        new Pair<>("babyIds", GrowthModel.growthPostDataHashMap.getValue().get(GrowthModel.currentGrowthIndex).babyIds),
                                        new Pair<>("labelIds", GrowthModel.growthPostDataHashMap.getValue().get(GrowthModel.currentGrowthIndex).labelIds)
                                )
                        );
                    }
            );
            TextView cardDate = view.findViewById(R.id.cardDate);
            TextView cardTitle = view.findViewById(R.id.cardTitle);
            // The date text comes from StringUtil.formatTimeByDay applied to the post's createdAt
            // value.
            cardDate.setText(StringUtil.formatTimeByDay(filterList.get(position).createdAt));
            cardTitle.setText(filterList.get(position).title);
            return view;
        }
    }

}
