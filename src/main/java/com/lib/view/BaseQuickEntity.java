/*
 * Row item for BaseQuickAdapter: it reports its view type and binds its own views in convert.
 */
package com.lib.view;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/*
* MultiItemEntity的子类
* */
public interface BaseQuickEntity extends MultiItemEntity {
    void convert(BaseQuickAdapter adapter, BaseViewHolder helper);
}
