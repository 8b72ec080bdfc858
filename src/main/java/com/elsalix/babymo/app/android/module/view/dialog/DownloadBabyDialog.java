/*
 * Lets the user choose babies whose data is downloaded as a zip. Row 0 is an "all" entry, followed
 * by one row per baby on the logged-in account. The rows are inner StageListBView items that share
 * the dialog's list and selectedSet. selectedSet holds row positions, and clicks on a row rewrite
 * it and then rebind every row. Confirming turns the selected positions into baby ids in a
 * BabyZipPostData. It then either requests WRITE_EXTERNAL_STORAGE through MainActivity or shows a
 * toast and calls MineModel.zip.
 */
package com.elsalix.babymo.app.android.module.view.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lib.view.BaseQuickAdapter;
import com.lib.view.BaseQuickEntity;
import com.lib.view.BaseRecyclerView;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.login.LoginModel;
import com.elsalix.babymo.app.android.module.login.data.AccountData;
import com.elsalix.babymo.app.android.module.main.BabyApplication;
import com.elsalix.babymo.app.android.module.main.MainActivity;
import com.elsalix.babymo.app.android.module.mine.MineModel;
import com.elsalix.babymo.app.android.module.mine.data.BabyZipPostData;
import com.elsalix.babymo.app.android.util.AdapterUtil;

import java.util.ArrayList;
import java.util.HashSet;

public class DownloadBabyDialog extends Dialog {
    BaseRecyclerView baseRecyclerView;
    BaseQuickAdapter baseQuickAdapter;
    /**
     * Holds row positions rather than baby ids. Position 0 means "all" is selected.
     */
    HashSet<Integer> selectedSet = new HashSet<>();
    /**
     * Indexes match adapter positions, so a position in selectedSet maps straight to its row.
     */
    ArrayList<StageListBView> list;

    public DownloadBabyDialog(@NonNull Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(getContext(), R.layout.dialog_download_baby, null);
        setContentView(view);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setCanceledOnTouchOutside(true);
        window.setAttributes(lp);
        setCancelable(true);
        // The no-op listener makes the panel clickable, so taps on it are consumed there instead
        // of falling through to a dismissing parent.
        findViewById(R.id.panel).setOnClickListener(v -> {
        });
        findViewById(R.id.ok).setOnClickListener(v -> {
            BabyZipPostData babyZipPostData = new BabyZipPostData();
            for (Integer position : selectedSet) {
                // Row 0 has a null babyDTO. When "all" is selected, every other position is in the
                // set anyway.
                if (position == 0) {
                    continue;
                }
                babyZipPostData.babyIds.add(list.get(position).babyDTO.id);
            }
            // With nothing selected the method returns early, and the dialog stays open.
            if (babyZipPostData.babyIds.size() == 0) {
                return;
            }
            // Permission is checked against the activity that getInstance supplies to the
            // callback.
            MainActivity.getInstance(activity -> {
                // 对于Manifest中声明的需要用户授权的权限，需要在代码中动态执行申请授权的逻辑
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // 申请授权
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1
                    );
                } else {
                    // Only reached when the permission is already granted. If it is missing, this
                    // tap only requests it and no download starts.
                    BabyApplication.showToastByMain("下载中...");
                    MineModel.zip(babyZipPostData);
                }
            });

            // The dialog closes right after handing off to getInstance, whatever the permission
            // result.
            dismiss();
        });
        findViewById(R.id.root).setOnClickListener(v -> dismiss());
        baseRecyclerView = view.findViewById(R.id.recycler_view);
        baseRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        baseQuickAdapter = new BaseQuickAdapter(AdapterUtil.TYPE.BABY_STATE_LIST);
        baseRecyclerView.setAdapter(baseQuickAdapter);

        list = new ArrayList<>();
        // The first entry stands for "all babies"
        list.add(new StageListBView(null));

        AccountData accountData = LoginModel.getAccountDataMutableLiveData().getValue();

        // If any link in this chain is null or the baby list is empty, the list holds only the
        // "all" row.
        if (accountData != null && accountData.data != null && accountData.data.user != null && accountData.data.user.baby != null && accountData.data.user.baby.size() > 0) {
            for (AccountData.DataDTO.UserDTO.BabyDTO babyDTO : accountData.data.user.baby) {
                list.add(new StageListBView(babyDTO));
            }
        }

        baseQuickAdapter.setList(list);
    }


    /**
     * One row per baby, or the "all" row when babyDTO is null. Its selection state lives in the
     * outer dialog's selectedSet, not in the item.
     */
    public class StageListBView implements BaseQuickEntity {
        AccountData.DataDTO.UserDTO.BabyDTO babyDTO;

        public StageListBView(AccountData.DataDTO.UserDTO.BabyDTO babyDTO) {
            this.babyDTO = babyDTO;
        }

        @Override
        public int getItemType() {
            return AdapterUtil.TYPE.BABY_STATE_LIST.ordinal();
        }

        @Override
        public void convert(BaseQuickAdapter adapter, BaseViewHolder baseViewHolder) {
            // The row's position comes from its index in the adapter data. It is captured when the
            // row is bound and used as the key into selectedSet.
            int position = adapter.getData().indexOf(this);
            View holderImage1 = baseViewHolder.findView(R.id.image1);
            View holderImage2 = baseViewHolder.findView(R.id.image2);
            TextView textView = baseViewHolder.findView(R.id.title);
            if (babyDTO == null) {
                textView.setText("全部");
            } else {
                textView.setText(babyDTO.name);
            }

            // 2 draws the selected indicator and 1 draws the unselected one.
            int type = selectedSet.contains(position) ? 2 : 1;
            setImage(holderImage1, holderImage2, type);

            baseViewHolder.findView(R.id.root).setOnClickListener(v -> {
                // A tap on "all" clears everything if "all" was selected. Otherwise it adds every
                // index from 0 to list.size() - 1.
                if (position == 0) {
                    if (selectedSet.contains(0)) {
                        selectedSet.clear();
                    } else {
                        for (int i = 0; i < list.size(); i++) {
                            selectedSet.add(i);
                        }
                    }
                } else {
                    if (selectedSet.contains(position)) {
                        selectedSet.remove(position);
                    } else {
                        selectedSet.add(position);
                    }
                    // Keep the "all" entry in sync with the individual selections
                    if (selectedSet.contains(0)) {
                        // Example with "all" plus two babies (size 3): the set is {0,1,2}, and
                        // deselecting 2 gives {0,1}. Its size of 2 is not 3, so 0 is dropped,
                        // leaving {1}.
                        if (selectedSet.size() != list.size()) {
                            selectedSet.remove(Integer.valueOf(0));
                        }
                    } else {
                        // Example with size 3: the set is {1}, and selecting 2 gives {1,2}. Its
                        // size of 2 equals 3 - 1, so 0 is added.
                        if (selectedSet.size() == list.size() - 1) {
                            selectedSet.add(0);
                        }
                    }
                }
                // Rebinding all rows lets the "all" row and the other rows refresh their
                // indicators from the updated set.
                adapter.notifyDataSetChanged();
            });

        }

        /**
         * Type 2 sets both the outer and inner drawables. Type 1 sets a different outer drawable
         * with a transparent inner one. Any other value uses a third outer drawable, also with a
         * transparent inner one.
         */
        public void setImage(View holderImage1, View holderImage2, int type) {
            if (type == 2) {
                holderImage1.setBackgroundResource(R.drawable.circle15_2be46a);
                holderImage2.setBackgroundResource(R.drawable.circle12_2be46a);
            } else if (type == 1) {
                holderImage1.setBackgroundResource(R.drawable.circle15_eaeaea);
                holderImage2.setBackgroundResource(R.color.transparent);
            } else {
                holderImage1.setBackgroundResource(R.drawable.circle15_bebebe);
                holderImage2.setBackgroundResource(R.color.transparent);
            }
        }
    }
}
