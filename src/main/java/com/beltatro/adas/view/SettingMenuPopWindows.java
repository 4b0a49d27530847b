/*
 * Wraps a white ListView in a focusable PopupWindow that drops down from an anchor. Rows are kept
 * in the items list given to SettingInfoMenuAdapter, and a tap looks the row up in that same list
 * by position.
 */
package com.beltatro.adas.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.beltatro.adas.adapter.SettingInfoMenuAdapter;
import com.beltatro.adas.bean.SettingInfoMenuBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The device screen's drop-down menu: rows added with addAction, listed by SettingInfoMenuAdapter;
 * a tap reports the row and its position (the order of addAction) and closes the menu.
 */
public class SettingMenuPopWindows extends PopupWindow {
    /**
     * Given to the adapter at construction. addAction appends here and notifies it, and the click
     * handler indexes this list by the tapped position.
     */
    private final List<SettingInfoMenuBean> items = new ArrayList<>();
    private final SettingInfoMenuAdapter adapter;
    private OnItemOnClickListener itemOnClickListener;

    public interface OnItemOnClickListener {
        void onItemClick(SettingInfoMenuBean item, int position);
    }

    public SettingMenuPopWindows(Context context, int width, int height) {
        super(width, height);
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        adapter = new SettingInfoMenuAdapter(context, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu closes before the listener runs, so it is gone even if the listener
                // throws.
                dismiss();
                if (itemOnClickListener != null) {
                    itemOnClickListener.onItemClick(items.get(position), position);
                }
            }
        });
        setContentView(listView);
        // Focusable and outside-touchable with a background set lets an outside touch or the back
        // key close the popup. The transparent drawable supplies that background without showing
        // one.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setItemOnClickListener(OnItemOnClickListener listener) {
        this.itemOnClickListener = listener;
    }

    public void addAction(SettingInfoMenuBean item) {
        items.add(item);
        adapter.notifyDataSetChanged();
    }

    public void show(View anchor) {
        // Drops down from the anchor's bottom-left corner with no offset.
        showAsDropDown(anchor);
    }
}
