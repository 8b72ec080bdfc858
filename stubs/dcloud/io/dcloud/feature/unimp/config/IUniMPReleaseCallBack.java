// Stand-in for the DCloud uni-app SDK: result of releasing a wgt package (code 1 means success).
package io.dcloud.feature.unimp.config;

public interface IUniMPReleaseCallBack {
    void onCallBack(int code, Object pArgs);
}
