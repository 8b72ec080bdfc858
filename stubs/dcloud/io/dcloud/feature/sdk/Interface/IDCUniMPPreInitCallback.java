// Stand-in for the DCloud uni-app SDK: tells whether the mini-program host finished initialising.
package io.dcloud.feature.sdk.Interface;

public interface IDCUniMPPreInitCallback {
    void onInitFinished(boolean isSuccess);
}
