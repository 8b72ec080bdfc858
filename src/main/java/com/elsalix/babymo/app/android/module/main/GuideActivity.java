/*
 * Full-screen activity that hosts one GuideFragment for the TYPE passed in the "type" intent
 * extra.
 */
package com.elsalix.babymo.app.android.module.main;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.lib.view.BaseFragmentActivity;
import com.elsalix.babymo.app.android.R;

/**
 * 新手引导页面Activity
 */
public class GuideActivity extends BaseFragmentActivity {
    /**
     * Does not launch this activity; it forwards to MainActivity.showGuideFragment and does
     * nothing when no live MainActivity exists.
     */
    public static void startActivity(Context context, GuideFragment.TYPE type, Object... objects) {
        MainActivity.getInstance(mainActivity -> {
            mainActivity.showGuideFragment(type, objects);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        type = (GuideFragment.TYPE) getIntent().getSerializableExtra("type");
        // replace swaps out any fragment already in fragmentLayout.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentLayout, new GuideFragment(type)).commit();
    }

    GuideFragment.TYPE type;
    Object[] objects;
}
