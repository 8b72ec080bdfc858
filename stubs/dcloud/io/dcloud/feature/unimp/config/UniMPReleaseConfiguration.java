// Stand-in for the DCloud uni-app SDK: which wgt package is released.
package io.dcloud.feature.unimp.config;

public class UniMPReleaseConfiguration {
    public String wgtPath;
}
