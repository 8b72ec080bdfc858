// Stand-in for the DCloud uni-app SDK: named SharedPreferences.
package io.dcloud.common.adapter.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SP {
    public static SharedPreferences getOrCreateBundle(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
