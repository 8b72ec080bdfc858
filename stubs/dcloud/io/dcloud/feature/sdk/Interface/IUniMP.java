// Stand-in for the DCloud uni-app SDK: an opened mini-program, as the app sees it.
package io.dcloud.feature.sdk.Interface;

public interface IUniMP {
    String getAppid();

    boolean closeUniMP();

    boolean hideUniMP();

    boolean showUniMP();

    boolean sendUniMPEvent(String event, Object data);
}
