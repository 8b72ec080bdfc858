/*
 * Lets the user pick a feeding stage for one baby from a list that RecipeModel fetches and
 * publishes through stageListDataMutableLiveData. Each row is a StageListBView that reads the
 * dialog's selectedStageId, so tapping a row stores its id and a full adapter refresh moves the
 * highlight. When ok is pressed with a stage different from the baby's current one,
 * SelectStateConfirmDialog opens. Its agree posts the new stage, records the baby id in DAOUtil
 * and opens the baby question page. The observer is attached in onCreate and removed in onStop.
 */
package com.elsalix.babymo.app.android.module.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lib.util.ArrayUtil;
import com.lib.view.BaseQuickAdapter;
import com.lib.view.BaseQuickEntity;
import com.lib.view.BaseRecyclerView;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.login.data.AccountData;
import com.elsalix.babymo.app.android.module.recipe.RecipeModel;
import com.elsalix.babymo.app.android.module.recipe.data.ConfirmStagePostData;
import com.elsalix.babymo.app.android.module.recipe.data.StageListData;
import com.elsalix.babymo.app.android.uniapp.UniAppUtil;
import com.elsalix.babymo.app.android.util.AdapterUtil;
import com.elsalix.babymo.app.android.util.DAOUtil;

import java.util.ArrayList;

public class SelectStateDialog extends Dialog {
    LifecycleOwner lifecycleOwner;
    AccountData.DataDTO.UserDTO.BabyDTO babyDTO;
    BaseRecyclerView baseRecyclerView;
    BaseQuickAdapter baseQuickAdapter;
    /**
     * Held so that onStop can remove the same observer instance that onCreate registered.
     */
    Observer<StageListData> stageObserver;

    /**
     * -1 means nothing has been picked yet, and rows then highlight the baby's current stageId
     * instead; any id of 0 or more counts as a pick for the ok check.
     */
    int selectedStageId = -1;

    public SelectStateDialog(@NonNull Context context, LifecycleOwner lifecycleOwner, AccountData.DataDTO.UserDTO.BabyDTO babyDTO) {
        super(context, R.style.MyDialog);
        this.lifecycleOwner = lifecycleOwner;
        this.babyDTO = babyDTO;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View baseView = View.inflate(getContext(), R.layout.dialog_select_state, null);
        setContentView(baseView);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        setCanceledOnTouchOutside(true);
        window.setAttributes(layoutParams);
        setCancelable(true);
        findViewById(R.id.ok).setOnClickListener(v -> {
            // Only a real change opens the confirmation, and with no pick, or a pick equal to
            // babyDTO.stageId, ok just closes. Example: current stage 3 and pick 3 gives no
            // confirm dialog.
            if (selectedStageId >= 0 && selectedStageId != babyDTO.stageId) {
                new SelectStateConfirmDialog(getContext(), babyDTO, lifecycleOwner, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This runs later, when confirm is tapped, and reads selectedStageId and
                        // babyDTO from this dialog at that time.
                        RecipeModel.confirmStage(new ConfirmStagePostData(babyDTO.id, selectedStageId));
                        DAOUtil.FIRST_BABY_QUESTION_ID = babyDTO.id;
                        // The question page receives the baby id as a string under "babyId" and
                        // "growUp" under "type".
                        UniAppUtil.gotoPath(UniAppUtil.PATH.BABY_QUESTION, getContext(),
                                null,
                                ArrayUtil.mapOf(new Pair<>("babyId", String.valueOf(babyDTO.id)), new Pair<>("type", "growUp")));
                    }
                }).show();
            }


            // Reached on every ok press; the confirm dialog, when shown, is a separate dialog and
            // is not closed by this call.
            dismiss();
        });
        findViewById(R.id.root).setOnClickListener(v -> {
            dismiss();
        });
        baseRecyclerView = baseView.findViewById(R.id.recycler_view);
        baseRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Pairs with StageListBView.getItemType, which returns the ordinal of this same type.
        baseQuickAdapter = new BaseQuickAdapter(AdapterUtil.TYPE.BABY_STATE_LIST);
        baseRecyclerView.setAdapter(baseQuickAdapter);
        // The observer is tied to the caller's lifecycleOwner and removed when this dialog is
        // dismissed. The isShowing check drops updates that arrive before the dialog shows.
        RecipeModel.stageListDataMutableLiveData.observe(lifecycleOwner, stageObserver = stageListData -> {
            if (!isShowing()) {
                return;
            }
            if (stageListData != null) {
                if (stageListData.data != null) {
                    // A null response or null data leaves the current list unchanged; otherwise
                    // the whole list is replaced with one row per stage, each paired with this
                    // dialog's baby.
                    ArrayList<BaseQuickEntity> arrayList = new ArrayList<>();
                    for (StageListData.DataDTO dataDTO : stageListData.data) {
                        arrayList.add(new StageListBView(dataDTO, babyDTO));
                    }
                    baseQuickAdapter.setList(arrayList);
                }
            }
        });
        // Requested only after the observer is attached, so the result published to the live data
        // reaches this list.
        RecipeModel.getStageList();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dialog.onStop runs when the dialog is dismissed, so updates arriving after that no
        // longer touch this adapter.
        RecipeModel.stageListDataMutableLiveData.removeObserver(stageObserver);
    }

    /**
     * An inner class rather than a static one, so each row reads and writes the enclosing dialog's
     * selectedStageId.
     */
    public class StageListBView implements BaseQuickEntity {
        StageListData.DataDTO dataDTO;
        AccountData.DataDTO.UserDTO.BabyDTO babyDTO;

        public StageListBView(StageListData.DataDTO dataDTO, AccountData.DataDTO.UserDTO.BabyDTO babyDTO) {
            this.dataDTO = dataDTO;
            this.babyDTO = babyDTO;
        }

        @Override
        public int getItemType() {
            return AdapterUtil.TYPE.BABY_STATE_LIST.ordinal();
        }

        @Override
        public void convert(BaseQuickAdapter baseQuickAdapter, BaseViewHolder holder) {
            View image1 = holder.findView(R.id.image1);
            View image2 = holder.findView(R.id.image2);
            TextView title = holder.findView(R.id.title);
            // Shows the title followed by moa in parentheses.
            title.setText(String.format("%s (%s)", dataDTO.title, dataDTO.moa));
            // State 2 applies when nothing is picked and this is the current stage, or when this
            // is the picked stage. State 0 applies when the row is not the current stage and days
            // fall outside staDays..endDays. Anything else is state 1, including the current stage
            // once another stage is picked. Example: with days 200, a row for 180..240 gets 1 and
            // a row for 0..179 gets 0.
            if ((babyDTO.stageId == dataDTO.id && selectedStageId == -1) || (selectedStageId >= 0 && selectedStageId == dataDTO.id)) {
                setImage(image1, image2, 2);
            } else if ((babyDTO.stageId != dataDTO.id && (babyDTO.days > dataDTO.endDays || babyDTO.days < dataDTO.staDays))) {
                //前后颜色
                setImage(image1, image2, 0);
            } else {
                //正常
                setImage(image1, image2, 1);
            }
            holder.findView(R.id.root).setOnClickListener(v -> {
                // Uses the same inclusive range as the colouring, so the current stage is always
                // tappable and out-of-range rows ignore taps. Example: days 240 with endDays 240
                // is still in range.
                if (babyDTO.stageId == dataDTO.id || (babyDTO.days <= dataDTO.endDays && babyDTO.days >= dataDTO.staDays)) {
                    selectedStageId = dataDTO.id;
                    // A full refresh is needed because the previously highlighted row, wherever it
                    // is in the list, must redraw as unselected.
                    baseQuickAdapter.notifyDataSetChanged();
                }
            });
        }

        /**
         * State 2 puts the selected drawables on both views. State 1 uses the normal outer
         * drawable, and any other value uses the out-of-range outer drawable. Both of those leave
         * the inner view transparent.
         */
        public void setImage(View image1, View image2, int state) {
            if (state == 2) {
                //选中
                image1.setBackgroundResource(R.drawable.circle15_2be46a);
                image2.setBackgroundResource(R.drawable.circle12_2be46a);
            } else if (state == 1) {
                //正常
                image1.setBackgroundResource(R.drawable.circle15_eaeaea);
                image2.setBackgroundResource(R.color.transparent);
            } else {
                //前后
                image1.setBackgroundResource(R.drawable.circle15_bebebe);
                image2.setBackgroundResource(R.color.transparent);
            }
        }
    }
}
