/*
 * Displays the splash layout; MainActivity places it in fragmentLayout on create and hides that
 * container about 2.5 seconds later.
 */
package com.elsalix.babymo.app.android.module.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lib.view.BaseFragment;
import com.elsalix.babymo.app.android.R;

public class SplashFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = getLayoutInflater().inflate(R.layout.fragment_splash1, null);
        return rootView;
    }
}
