/*
 * Footer bar of a growth post that shows like and comment counts and wires like, comment and share
 * actions. `setDataDTO` binds a post and sets the handlers. Liking opens a `LikeGroup` picker that
 * slides into a given container, while unliking posts at once. Open pickers sit in a static list
 * shared by all bars, so `cleanLikeGroup` can slide out and drop every one of them before another
 * opens. A server reply updates the post's flag and count, but updates the views only if the like
 * button's tag still holds the same post id, since the bar may have been rebound.
 */
package com.elsalix.babymo.app.android.module.growth.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lib.util.ArrayUtil;
import com.lib.util.ScreenUtil;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.base.BaseData;
import com.elsalix.babymo.app.android.module.growth.GrowthModel;
import com.elsalix.babymo.app.android.module.growth.data.GrowthData;
import com.elsalix.babymo.app.android.module.growth.data.GrowthLikePostData;
import com.elsalix.babymo.app.android.module.view.LikeGroup;
import com.elsalix.babymo.app.android.uniapp.UniAppUtil;
import com.elsalix.babymo.app.android.util.AppUtil;
import com.elsalix.babymo.app.android.util.WXUtil;

import java.util.ArrayList;

public class BabyBottomBView extends ConstraintLayout {
    GrowthData.DataDTO dataDTO;
    LikeGroup likeGroup;
    /**
     * Static, so it is shared by every bar; it holds the pickers currently shown and is emptied by
     * `cleanLikeGroup`.
     */
    public static ArrayList<LikeGroup> likeGroups=new ArrayList<LikeGroup>();


    public BabyBottomBView(Context context) {
        super(context);
        init();
    }

    public BabyBottomBView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        // Inflates into this view, which lets `setDataDTO` find the children by id; both
        // constructors call it.
        LayoutInflater.from(getContext()).inflate(R.layout.view_baby_growth_list_bottom_item, this);
    }

    public void setDataDTO(GrowthData.DataDTO dataDTO,RelativeLayout likeContainer) {
        this.dataDTO = dataDTO;
        ImageView like = findViewById(R.id.like);
        // The post id stored under this key is what the response handlers compare against to
        // detect a rebind.
        like.setTag(R.id.like,dataDTO.id);
        ImageView msg = findViewById(R.id.msg);
        TextView likeNum=findViewById(R.id.likeNum);
        TextView msgNum=findViewById(R.id.msgNum);
        View msgClick = findViewById(R.id.msgCover);
        View likeClick=findViewById(R.id.likeCover);
        // A zero count shows empty text: for example, 0 gives "" and 5 gives "5".
        likeNum.setText(String.valueOf(dataDTO.likeNum==0?"":dataDTO.likeNum));
        msgNum.setText(String.valueOf(dataDTO.commentNum==0?"":dataDTO.commentNum));
        msgClick.setOnClickListener(v -> UniAppUtil.gotoPath(UniAppUtil.PATH.DETAIL_POST, getContext(),null, ArrayUtil.mapOf(new Pair<String, String>("id", String.valueOf(dataDTO.id)))));
        // Rebinding closes any picker left open by any bar.
        cleanLikeGroup();
        like.setSelected(dataDTO.isLikeEd);
        likeClick.setOnClickListener(v->{
            // Selected means already liked, so a tap sends an unlike request with a null symbol
            // and third argument 1.
            if(like.isSelected()){
                if(likeGroups.size()>0){
                    cleanLikeGroup();
                }
                GrowthModel.like(new GrowthLikePostData(dataDTO.id,null,1,new BaseData.Listener(){
                    // Captures the id at request time so the reply can tell whether the bar now
                    // shows another post.
                    final int id=dataDTO.id;
                    @Override
                    public void onResponse(BaseData baseData) {
                        if(baseData.code==0){
                            dataDTO.isLikeEd=false;
                            // The data model changes even after a rebind; only the view refresh is
                            // gated on the id check and posted to the UI thread.
                            dataDTO.likeNum--;
                            if(id==(int)like.getTag(R.id.like)){
                                AppUtil.runOnUiThread(getContext(),()->{
                                    like.setSelected(false);
                                    like.requestLayout();
                                    likeNum.setText(String.valueOf(dataDTO.likeNum==0?"":dataDTO.likeNum));
                                    likeNum.requestLayout();
                                });
                            }
                        }
                    }
                }));
            }else{
                // Checked before clearing: if this bar's own picker was open, the tap only closes
                // it, acting as a toggle.
                boolean likeGroupContains = likeGroups.contains(this.likeGroup);
                if (likeGroups.size() > 0) {
                    cleanLikeGroup();
                    if (likeGroupContains) {
                        return;
                    }
                }
                this.likeGroup = new LikeGroup(like.getContext());
                // Once a symbol is picked, all pickers close and a like is sent with that symbol
                // and third argument 0.
                this.likeGroup.setListener(symbol->{
                    cleanLikeGroup();
                    GrowthModel.like(new GrowthLikePostData(dataDTO.id,symbol,0,new BaseData.Listener(){
                        final int id=dataDTO.id;
                        @Override
                        public void onResponse(BaseData baseData) {
                            if(baseData.code==0){
                                dataDTO.isLikeEd=true;
                                dataDTO.likeNum++;
                                if(id==(int)like.getTag(R.id.like)){
                                    AppUtil.runOnUiThread(getContext(),()->{
                                        like.setSelected(true);
                                        like.requestLayout();
                                        likeNum.setText(String.valueOf(dataDTO.likeNum==0?"":dataDTO.likeNum));
                                        likeNum.requestLayout();
                                    });
                                }
                            }
                        }
                    }));
                });
                this.likeGroup.setElevation(20.0f);
                BabyBottomBView.showLike(likeContainer, this.likeGroup, true);
                ((ConstraintLayout.LayoutParams) likeContainer.getLayoutParams()).rightMargin = this.getWidth() - like.getLeft();
                // Tracked so a later tap or rebind can close it.
                likeGroups.add(this.likeGroup);
            }



        });

        this.findViewById(R.id.share).setOnClickListener(v->{
            // Shares a mini-program path carrying the post id, along with the post's title and
            // content.
            WXUtil.sendMini(getContext(),UniAppUtil.getPath(UniAppUtil.PATH.DETAIL_POST,ArrayUtil.mapOf(new Pair<String, String>("id", String.valueOf(dataDTO.id)))),dataDTO.title,dataDTO.content);
        });
    }


    /**
     * Slides a picker by animating its right margin between -220dp and 0 over 200ms. Showing adds
     * it off-screen first; hiding animates fresh params from 0 and removes the view at the end.
     */
    public static void showLike(ViewGroup container, LikeGroup likeGroup, boolean show) {
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int w = ScreenUtil.dip2px(container.getContext(), 220);
        if (show) {
            layoutParams.rightMargin = -w;
            container.addView(likeGroup, layoutParams);
            final ValueAnimator valueAnimator = ValueAnimator.ofFloat(-w, 0.0f);
            valueAnimator.setDuration(200L);
            valueAnimator.addUpdateListener(animation -> {
                final Float value = (Float) animation.getAnimatedValue();
                layoutParams.rightMargin = value.intValue();
                likeGroup.setLayoutParams(layoutParams);
            });
            valueAnimator.start();
        } else {
            final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, -w);
            valueAnimator.setDuration(200L);
            valueAnimator.addUpdateListener(animation -> {
                final Float value = (Float) animation.getAnimatedValue();
                layoutParams.rightMargin = value.intValue();
                likeGroup.setLayoutParams(layoutParams);
                // Removal happens only when the unboxed animated value equals -w exactly.
                if (value == -w) {
                    container.removeView(likeGroup);
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * Pickers with no parent are skipped, but the list is emptied either way.
     */
    public static void cleanLikeGroup() {
        for (final LikeGroup likeGroup : likeGroups) {
            if (likeGroup.getParent() != null) {
                BabyBottomBView.showLike((ViewGroup) likeGroup.getParent(), likeGroup, false);
            }
        }
        likeGroups.clear();
    }
    
    


}
