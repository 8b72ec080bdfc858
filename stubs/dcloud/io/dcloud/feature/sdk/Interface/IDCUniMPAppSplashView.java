// Stand-in for the DCloud uni-app SDK: a splash view shown while a mini-program starts.
package io.dcloud.feature.sdk.Interface;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface IDCUniMPAppSplashView {
    View getSplashView(Context context, String appid, String s1, String s2);

    void onCloseSplash(ViewGroup viewGroup);
}
