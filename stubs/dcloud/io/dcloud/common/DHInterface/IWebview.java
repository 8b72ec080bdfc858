// Stand-in for the DCloud uni-app SDK: the page that called a plugin; results go back to its JS callback ids.
package io.dcloud.common.DHInterface;

import android.app.Activity;

import org.json.JSONObject;

public interface IWebview {
    IApp obtainApp();

    Activity getActivity();

    /** Delivers a plugin result to the JS callback with this id. */
    void callback(String callbackId, JSONObject result, boolean success);
}
