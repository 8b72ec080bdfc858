/*
 * Shows a tap-through first-use tip for one TYPE, inflating each step's layout into a shared root
 * view. Each tap clears the root, then either inflates the next step, with tipCount tracking
 * progress, or stores the matching first-time flag as false and removes the fragment. Removal
 * leads to onDetach, which sets MainModel.finishTips so observers learn the tips are gone. Type
 * and margins are read back from the arguments in onCreate.
 */
package com.elsalix.babymo.app.android.module.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lib.data.AppDataDao;
import com.lib.view.BaseFragment;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.util.DAOUtil;

/**
 * 新手引导页面fragment
 */
public class GuideFragment extends BaseFragment {
    /**
     * Chooses both the first layout and the tap sequence.
     */
    private TYPE type;

    public enum TYPE {
        CREATE_BABY,
        CREATE_POST,
        CREATE_GROUP,
        CREATE_PLAN,
        CREATE_FOOD;
    }

    /**
     * For CREATE_GROUP and CREATE_PLAN, objects[0] is a top margin in pixels and must be an
     * Integer. CREATE_PLAN also reads objects[1] on its second tap. Both are kept in the
     * arguments, so a fragment the fragment manager recreates shows the same guide.
     */
    public GuideFragment(TYPE type, Object[] objects) {
        this.type = type;
        this.objects = objects;
        Bundle arguments = new Bundle();
        arguments.putSerializable("type", type);
        arguments.putSerializable("objects", objects);
        setArguments(arguments);
    }

    /**
     * Leaves objects null, so CREATE_GROUP and CREATE_PLAN keep the layout's own margins on their
     * first screen.
     */
    public GuideFragment(TYPE type) {
        this(type, null);
    }

    /**
     * Used when the fragment manager recreates the fragment; state then comes only from the
     * arguments set earlier.
     */
    public GuideFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites the constructor's fields with the argument copies, which are the only source
        // after a no-argument recreation.
        type = (TYPE) getArguments().getSerializable("type");
        objects = (Object[]) getArguments().getSerializable("objects");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent gives a detached root; each step layout is inflated as a
        // child of it, and the tap handler clears those children.
        rootView = getLayoutInflater().inflate(R.layout.fragment_tips, null);
        switch (type) {
            case CREATE_BABY:
                getLayoutInflater().inflate(R.layout.layout_tips_growth0, (ViewGroup) rootView);
                break;
            case CREATE_POST:
                getLayoutInflater().inflate(R.layout.layout_tips_growth1, (ViewGroup) rootView);
                break;
            case CREATE_GROUP:
                getLayoutInflater().inflate(R.layout.layout_tips_growth4, (ViewGroup) rootView);
                if (objects != null && objects.length > 0) {
                    int margin = (int) objects[0];
                    // Only a positive margin is applied, so 0 keeps the layout's own top margin;
                    // for objects {120}, R.id.friend gets a 120 px top margin.
                    if (margin > 0) {
                        View friend = rootView.findViewById(R.id.friend);
                        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) friend.getLayoutParams();
                        params.topMargin = margin;
                        friend.setLayoutParams(params);
                    }
                }
                break;
            case CREATE_PLAN:
                getLayoutInflater().inflate(R.layout.layout_tips_growth7, (ViewGroup) rootView);
                if (objects != null && objects.length > 0) {
                    int margin = (int) objects[0];
                    // Same rule as CREATE_GROUP, applied to R.id.image.
                    if (margin > 0) {
                        View friend = rootView.findViewById(R.id.image);
                        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) friend.getLayoutParams();
                        params.topMargin = margin;
                        friend.setLayoutParams(params);
                    }
                }
                break;
            case CREATE_FOOD:
                getLayoutInflater().inflate(R.layout.layout_tips_growth3, (ViewGroup) rootView);
                break;
        }

        // Clearing first makes each new step replace the old one instead of stacking on it; on the
        // closing tap the view is emptied before removal.
        rootView.setOnClickListener(v -> {
            ((ViewGroup) rootView).removeAllViews();
            // CREATE_GROUP and CREATE_BABY have a single screen; CREATE_FOOD also closes on the
            // first tap but writes no flag.
            switch (type) {
                case CREATE_GROUP:
                    AppDataDao.insertValue(DAOUtil.FIRST_TIME_TIP_CREATE_GROUP, false);
                    getParentFragmentManager().beginTransaction().remove(this).commit();
                    break;
                case CREATE_BABY:
                    AppDataDao.insertValue(DAOUtil.FIRST_TIME_TIP_CREATE_BABY, false);
                    getParentFragmentManager().beginTransaction().remove(this).commit();
                    break;
                case CREATE_POST:
                    // CREATE_POST walks growth1, growth2, growth5: taps at tipCount -1 and 0 show
                    // the next layout, and the third tap clears the flag and removes the fragment.
                    if (tipCount == -1) {
                        getLayoutInflater().inflate(R.layout.layout_tips_growth2, (ViewGroup) rootView);
                    } else if (tipCount == 0) {
                        getLayoutInflater().inflate(R.layout.layout_tips_growth5, (ViewGroup) rootView);
                    } else {
                        AppDataDao.insertValue(DAOUtil.FIRST_TIME_TIP_CREATE_POST, false);
                        getParentFragmentManager().beginTransaction().remove(this).commit();
                    }
                    tipCount++;
                    break;
                case CREATE_PLAN:
                    // After the first growth7 screen, taps at tipCount -1, 0, 1 and 2 show growth8
                    // to growth11, so the fifth tap, at tipCount 3, clears the flag and removes
                    // the fragment.
                    if (tipCount == -1) {
                        getLayoutInflater().inflate(R.layout.layout_tips_growth8, (ViewGroup) rootView);
                    } else if (tipCount == 0) {
                        getLayoutInflater().inflate(R.layout.layout_tips_growth9, (ViewGroup) rootView);
                        View image = rootView.findViewById(R.id.image);
                        int margin = (int) objects[1];
                        // Positive margins only, as on the first screen, here using the second
                        // value.
                        if (margin > 0) {
                            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) image.getLayoutParams();
                            params.topMargin = margin;
                            image.setLayoutParams(params);
                        }
                    } else if (tipCount == 1) {
                        getLayoutInflater().inflate(R.layout.layout_tips_growth10, (ViewGroup) rootView);
                    } else if (tipCount == 2) {
                        getLayoutInflater().inflate(R.layout.layout_tips_growth11, (ViewGroup) rootView);
                    } else {
                        AppDataDao.insertValue(DAOUtil.FIRST_TIME_TIP_CREATE_PLAN, false);
                        getParentFragmentManager().beginTransaction().remove(this).commit();
                    }
                    tipCount++;
                    break;
                case CREATE_FOOD:
                    getParentFragmentManager().beginTransaction().remove(this).commit();
                    break;
            }
        });
        return rootView;
    }

    /**
     * Not kept in the arguments, so a recreated fragment starts its sequence again from the first
     * step.
     */
    int tipCount = -1;//第几步，初始是-1

    @Override
    public void onDetach() {
        super.onDetach();
        // Fires on every detach, including the removal after the last step.
        MainModel.finishTips.setValue(true);
    }

    Object[] objects;
}
