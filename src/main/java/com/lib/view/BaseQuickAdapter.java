/*
 * Multi-type list adapter in which each item binds its own views through BaseQuickEntity.convert.
 * The layout for each item type comes from the static viewType map, keyed by enum ordinal. A
 * string-keyed params map lets callers pass extra values that items can read back while binding.
 */
package com.lib.view;

import android.content.Context;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.HashMap;

/*
 * multiType的写法封装
 * */
public class BaseQuickAdapter extends BaseMultiItemQuickAdapter<BaseQuickEntity, BaseViewHolder> {
    public static String TAG = "";                                      // adapter的tag
    public static HashMap<Integer, Integer> viewType = new HashMap<>(); // adapter自定义的ViewType

    private HashMap<String, Object> params = new HashMap<>();
    private Context context;

    public BaseQuickAdapter(Context ctx, Enum... args) {
        context = ctx;
        // Each ordinal passed in must already be in viewType, because a missing key gives null,
        // which fails when unboxed into the layout id. Enums of different types that share an
        // ordinal share one entry.
        for( Enum type: args){
            addItemType(type.ordinal(), viewType.get(type.ordinal()));
        }
    }

    public BaseQuickAdapter(Enum... args) {
        for( Enum type: args){
            addItemType(type.ordinal(), viewType.get(type.ordinal()));
        }
    }

    public void putParam(String key, Object value) {
        params.put(key, value);
    }

    public <T> T getParam(String key, Class<T> vClass) {
        Object value = params.get(key);
        if (value == null)
            return  null;

        // Throws ClassCastException when the stored value is not a vClass.
        return vClass.cast(value);
    }

    public Object getParam(String key) {
        return params.get(key);
    }

    public Context getCtx() {
        if (context != null)
            return context;
        return  getContext();
    }

    public int getIndex(BaseQuickEntity entity) {
        return getData().indexOf(entity);
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseQuickEntity item) {
        item.convert(this, helper);
    }
}
