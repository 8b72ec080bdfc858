/*
 * Shows the list of recipe stages in a full-width dialog and scrolls to the baby's current stage.
 * The list comes from the shared RecipeModel.stageListDataMutableLiveData. onCreate sets up the
 * window and adapter, then calls initData to attach an observer. Each value the observer receives
 * rebuilds the rows, arms a one-shot adapter observer and hands the rows to the adapter, which
 * triggers the scroll. onStop detaches the same observer.
 */
package com.elsalix.babymo.app.android.module.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.view.BaseQuickAdapter;
import com.lib.view.BaseRecyclerView;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.login.data.AccountData;
import com.elsalix.babymo.app.android.module.recipe.RecipeModel;
import com.elsalix.babymo.app.android.module.recipe.data.StageListData;
import com.elsalix.babymo.app.android.module.recipe.view.StageListBView;
import com.elsalix.babymo.app.android.util.AdapterUtil;

import java.util.ArrayList;

public class BabyStageTipDialog extends Dialog {
    /**
     * The activity serves as the LifecycleOwner for the LiveData observation in initData.
     */
    FragmentActivity context;
    BaseQuickAdapter baseQuickAdapter;
    BaseRecyclerView recyclerView;
    AccountData.DataDTO.UserDTO.BabyDTO babyDTO;
    /**
     * Kept in a field so onStop can remove exactly the instance that initData registered.
     */
    Observer<StageListData> stageObserver;

    public BabyStageTipDialog(@NonNull FragmentActivity activity, AccountData.DataDTO.UserDTO.BabyDTO babyDTO) {
        super(activity, R.style.MyDialog);
        this.babyDTO = babyDTO;
        context = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(getContext(), R.layout.dialog_baby_stage_tip, null);
        setContentView(view);
        Window window = getWindow();

        // Clearing the decor padding lets the MATCH_PARENT width below reach the window edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Tapping either the ok view or the root view closes the dialog.
        findViewById(R.id.ok).setOnClickListener(v -> dismiss());

        findViewById(R.id.root).setOnClickListener(v -> dismiss());


        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        baseQuickAdapter = new BaseQuickAdapter(AdapterUtil.TYPE.BABY_RECIPE_STAGE_LIST);
        // Stores the baby on the adapter under the "bean" key, so item rendering can read it.
        baseQuickAdapter.putParam("bean", babyDTO);
        recyclerView.setAdapter(baseQuickAdapter);

        // Runs last because the observer may fire at once and needs baseQuickAdapter and
        // recyclerView to exist already.
        initData();

    }

    private void initData() {
        // The observer is tied to the activity's lifecycle and removed when the dialog is dismissed.
        // LiveData delivers its current value as soon as the activity is active, so a list that is
        // already loaded shows at once.
        RecipeModel.stageListDataMutableLiveData.observe(context, stageObserver = new Observer<StageListData>() {
            @Override
            public void onChanged(StageListData stageListData) {
                // A null value or null data leaves the adapter's current rows unchanged.
                if (stageListData != null && stageListData.data != null) {
                    // Stays 0 when babyDTO is null or no stage id matches, so the list then
                    // scrolls to the top.
                    int position = 0;
                    ArrayList<StageListBView> list = new ArrayList<>();
                    for (StageListData.DataDTO data : stageListData.data) {
                        list.add(new StageListBView(data));
                        // Later matches overwrite earlier ones. For example, with ids [3, 5, 7]
                        // and stageId 5, position becomes 1.
                        if (babyDTO != null && babyDTO.stageId == data.id) {
                            position = stageListData.data.indexOf(data);
                        }
                    }
                    // Copied into a final local so the anonymous observer below can capture it.
                    int finalPosition = position;
                    // Scroll to the baby's current stage once the list has been filled
                    baseQuickAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                        @Override
                        public void onChanged() {
                            super.onChanged();
                            // It is registered before setList so that the change notification from
                            // setList reaches it. It unregisters itself after one scroll, so only
                            // the next change scrolls, and each LiveData emission arms a new one.
                            recyclerView.scrollToPosition(finalPosition);
                            baseQuickAdapter.unregisterAdapterDataObserver(this);
                        }
                    });
                    baseQuickAdapter.setList(list);
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Without this, the activity-scoped observer would keep updating this dialog's adapter
        // after the dialog stops.
        RecipeModel.stageListDataMutableLiveData.removeObserver(stageObserver);
    }
}
