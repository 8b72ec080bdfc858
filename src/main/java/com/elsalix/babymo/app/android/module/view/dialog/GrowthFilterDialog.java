/*
 * Lets the user toggle growth labels in a three-column grid. Label widths depend on the length of
 * the label text. A tap writes the selection straight into the isSelect flag of the caller's
 * LabelData.DataDTO objects, taken from the shared LinkedHashSet. Whenever the dialog is
 * dismissed, the listener gets the ids of all selected labels joined by commas.
 */
package com.elsalix.babymo.app.android.module.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lib.view.BaseQuickAdapter;
import com.lib.view.BaseQuickEntity;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.growth.data.GrowthData;
import com.elsalix.babymo.app.android.module.growth.data.LabelData;
import com.elsalix.babymo.app.android.util.AdapterUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class GrowthFilterDialog extends Dialog {
    /**
     * Owned by the caller and changed in place through isSelect. Its insertion order fixes both
     * the row order and the position lookup in getSpanSize.
     */
    LinkedHashSet<LabelData.DataDTO> hashSet;
    GrowthData growthData;
    /**
     * May be null. In that case nothing is reported on dismiss.
     */
    ChangeListener onClickListener;

    public GrowthFilterDialog(GrowthData growthData, @NonNull Context context, LinkedHashSet<LabelData.DataDTO> hashSet, ChangeListener onClickListener) {
        super(context, R.style.MyDialog);
        this.onClickListener = onClickListener;
        this.growthData = growthData;
        this.hashSet = hashSet;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(getContext(), R.layout.dialog_growth_filter, null);
        setContentView(view);
        Window window = getWindow();

        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.cancel).setOnClickListener(v -> dismiss());
        // Every way of closing the dialog leads here, including the cancel button. Cancel
        // therefore reports the current selection rather than discarding it.
        setOnDismissListener(dialog -> {
            if (onClickListener != null) {
                // Report the selected label ids as a comma separated list
                String ids = "";
                if (hashSet != null) {
                    for (LabelData.DataDTO dataDTO : hashSet) {
                        if (dataDTO.isSelect) {
                            // Example: selected ids 3 and 8 build "3,8,", which is trimmed to
                            // "3,8". With nothing selected, an empty string is passed.
                            ids = ids + dataDTO.id + ",";
                        }
                    }
                }
                if (ids.endsWith(",")) {
                    ids = ids.substring(0, ids.length() - 1);
                }
                onClickListener.onCommit(ids);
            }
        });
        findViewById(R.id.root).setOnClickListener(v -> dismiss());
        RecyclerView recyclerView = findViewById(R.id.recycler_view);

        // Each row has three spans, which getSpanSize hands out below.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);

        recyclerView.setLayoutManager(gridLayoutManager);
        BaseQuickAdapter listAdapter = new BaseQuickAdapter(AdapterUtil.TYPE.BABY_TITLE_FILTER_ITEM);
        recyclerView.setAdapter(listAdapter);
        ArrayList<FilterItem> list = new ArrayList<>();
        // With a null set the adapter never receives a list.
        if (hashSet != null) {
            for (LabelData.DataDTO dataDTO : hashSet) {
                list.add(new FilterItem(dataDTO));
            }
            listAdapter.setList(list);
        }

        // Longer labels take more columns
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The position maps to the set element in insertion order, which matches the row
                // order built above.
                LabelData.DataDTO dataDTO = (LabelData.DataDTO) hashSet.toArray()[position];
                // A label longer than 12 characters fills the row. One of 7–12 characters takes 2
                // spans, and a shorter one takes 1. For example, an 8-character label takes 2
                // spans.
                if (dataDTO.labelName.length() > 12) return 3;
                if (dataDTO.labelName.length() > 6) return 2;
                return 1;
            }
        });
    }

    /**
     * A grid cell that wraps one label and edits its isSelect flag directly.
     */
    public class FilterItem implements BaseQuickEntity {
        LabelData.DataDTO labelDTO;

        public FilterItem(LabelData.DataDTO labelDTO) {
            this.labelDTO = labelDTO;
        }

        @Override
        public int getItemType() {
            return AdapterUtil.TYPE.BABY_TITLE_FILTER_ITEM.ordinal();
        }

        @Override
        public void convert(BaseQuickAdapter adapter, BaseViewHolder baseViewHolder) {
            TextView textView = baseViewHolder.findView(R.id.title);
            textView.setText(labelDTO.labelName);
            textView.setOnClickListener(v -> {
                // The flipped state is copied into the label at once, with no separate commit
                // step.
                textView.setSelected(!textView.isSelected());
                labelDTO.isSelect = textView.isSelected();
            });
            // Applied on every bind, so a reused view shows this label's own state.
            textView.setSelected(labelDTO.isSelect);
        }
    }

    /**
     * Receives the comma-joined ids of the selected labels, which may be an empty string.
     */
    public interface ChangeListener {
        void onCommit(String labels);
    }
}
