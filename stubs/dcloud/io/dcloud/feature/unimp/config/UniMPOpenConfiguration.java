// Stand-in for the DCloud uni-app SDK: how a mini-program is opened.
package io.dcloud.feature.unimp.config;

import org.json.JSONObject;

public class UniMPOpenConfiguration {
    public JSONObject extraData = new JSONObject();
    public String redirectPath;
}
