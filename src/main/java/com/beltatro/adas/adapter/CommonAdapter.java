/*
 * Wraps a list and a row layout id: getView gets a holder from ViewHolder.get with the recycled
 * view and layout, lets convert fill it for the item, and returns the holder's view. addData
 * appends to the same list and refreshes.
 */
package com.beltatro.adas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.beltatro.adas.bean.ViewHolder;

import java.util.List;

/**
 * A list adapter over data, one row of itemLayoutId per item, filled by convert.
 */
public abstract class CommonAdapter<T> extends android.widget.BaseAdapter {

    protected Context mContext;
    protected List<T> mDatas;
    protected final int mItemLayoutId;

    public CommonAdapter(Context context, List<T> data, int itemLayoutId) {
        mContext = context;
        // The list is held by reference. Callers such as PlaybackActivity change it in place and
        // then call notifyDataSetChanged.
        mDatas = data;
        mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId);
        convert(viewHolder, getItem(position));
        return viewHolder.getConvertView();
    }

    public abstract void convert(ViewHolder helper, T item);

    public void addData(T item) {
        // Appends to the shared list and redraws at once. Call it on the UI thread, as list
        // adapter changes must be.
        mDatas.add(item);
        notifyDataSetChanged();
    }
}
