// Stand-in for the DCloud uni-app SDK: the host's application, which holds the app context (set by DCUniMPSDK.initialize).
package io.dcloud.application;

import android.content.Context;

public class DCLoudApplicationImpl {
    private static final DCLoudApplicationImpl instance = new DCLoudApplicationImpl();

    private Context context;

    public static DCLoudApplicationImpl self() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
