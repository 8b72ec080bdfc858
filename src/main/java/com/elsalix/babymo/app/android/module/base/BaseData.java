/*
 * Carries a server reply's code and message, with a factory for building one locally and a
 * listener through which asynchronous calls return it.
 */
package com.elsalix.babymo.app.android.module.base;

import java.io.Serializable;

public class BaseData implements Serializable {
    public int code;
    public String msg;

    public static BaseData getInstance(int code, String msg) {
        BaseData data = new BaseData();
        data.code = code;
        data.msg = msg;
        return data;
    }

    public interface Listener {
        void onResponse(BaseData data);
    }
}
