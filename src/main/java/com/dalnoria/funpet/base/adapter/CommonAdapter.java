package com.dalnoria.funpet.base.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-layout adapter starting with an empty list; setList replaces the items.
 */
public abstract class CommonAdapter<T> extends com.zhy.adapter.recyclerview.CommonAdapter<T> {

    public CommonAdapter(Context context, int layoutId) {
        super(context, layoutId, new ArrayList<T>());
    }

    public void setList(List<T> list) {
        getDatas().clear();
        getDatas().addAll(list);
        notifyDataSetChanged();
    }
}
