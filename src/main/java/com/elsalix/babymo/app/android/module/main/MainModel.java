/*
 * Holds a static finishTips flag that GuideFragment sets to true on every detach.
 */
package com.elsalix.babymo.app.android.module.main;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class MainModel extends ViewModel {
    public static MutableLiveData<Boolean> finishTips = new MutableLiveData<>();

}
