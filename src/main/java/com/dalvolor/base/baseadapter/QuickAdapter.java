package com.dalvolor.base.baseadapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * A BaseQuickAdapter whose rows are plain BaseAdapterHelper holders, so subclasses write only
 * convert.
 */
public abstract class QuickAdapter<T> extends BaseQuickAdapter<T, BaseAdapterHelper> {

    public QuickAdapter(Context context, int layoutResId, List<T> data) {
        super(context, layoutResId, data);
    }

    @Override
    protected BaseAdapterHelper createHelper(View itemView) {
        return new BaseAdapterHelper(itemView);
    }
}
