/*
 * Reuses the recycled row when there is one and inflates getContentView only when there is not,
 * then hands the row to onInitView to fill. Subclasses look up child views with get, which caches
 * each result in a SparseArray stored as the row's tag. Each id is therefore found once per row
 * view and then served from the cache for every later position that reuses the row.
 */
package com.beltatro.adas.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A list adapter whose rows are inflated from getContentView and filled by onInitView; get finds
 * a row's views by id and keeps them in the row's tag.
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {

    protected Context mContext;
    protected List<T> mList;

    public BaseAdapter(Context context, List<T> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing parent with false takes layout params from the list without attaching the
            // row; the list adds the row itself.
            convertView = LayoutInflater.from(mContext).inflate(getContentView(), parent, false);
        }
        onInitView(convertView, position);
        return convertView;
    }

    public abstract int getContentView();

    public abstract void onInitView(View view, int position);

    @SuppressWarnings("unchecked")
    protected <V extends View> V get(View row, int id) {
        // The row's tag must be either unset or this SparseArray. Any other tag on the row fails
        // this cast.
        SparseArray<View> views = (SparseArray<View>) row.getTag();
        if (views == null) {
            views = new SparseArray<>();
            row.setTag(views);
        }
        View view = views.get(id);
        if (view == null) {
            view = row.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }
}
