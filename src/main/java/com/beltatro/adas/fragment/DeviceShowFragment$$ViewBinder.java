/*
 * Wires the views of DeviceShowFragment's layout into its fields and sends their clicks to one
 * handler. bind looks up each id in the source view through the Finder, casts it to the field's
 * type and stores it on the target. Five views (rl_say, play_video, id_rl_menu, open_map and
 * rl_set) get a listener that forwards the clicked view to target.onViewClicked, which tells them
 * apart by id. unbind clears the nine stored fields.
 */
package com.beltatro.adas.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.beltatro.adas.R;
import com.beltatro.adas.view.MsgView;

/**
 * The type bound lets the same binder serve DeviceShowFragment or a subclass; it writes the
 * fragment's fields directly, which works because they have no access modifier and share this
 * package.
 */
public class DeviceShowFragment$$ViewBinder<T extends DeviceShowFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string names the field in the error ButterKnife raises when the layout
        // has no view with this id, so a renamed id fails here at bind time.
        view = finder.findRequiredView(source, R.id.navigate_icon, "field 'navigateIcon'");
        target.navigateIcon = finder.castView(view, R.id.navigate_icon, "field 'navigateIcon'");
        view = finder.findRequiredView(source, R.id.rl_say, "field 'rlSay' and method 'onViewClicked'");
        target.rlSay = finder.castView(view, R.id.rl_say, "field 'rlSay'");
        // The debouncing listener lets a quick double tap reach onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.lv_toast_data, "field 'lvToastData'");
        target.lvToastData = finder.castView(view, R.id.lv_toast_data, "field 'lvToastData'");
        view = finder.findRequiredView(source, R.id.play_video, "field 'playVideoView' and method 'onViewClicked'");
        target.playVideoView = finder.castView(view, R.id.play_video, "field 'playVideoView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.id_rl_menu, "field 'menu' and method 'onViewClicked'");
        target.menu = finder.castView(view, R.id.id_rl_menu, "field 'menu'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.msg, "field 'msgView'");
        target.msgView = finder.castView(view, R.id.msg, "field 'msgView'");
        view = finder.findRequiredView(source, R.id.open_map, "field 'open' and method 'onViewClicked'");
        target.open = finder.castView(view, R.id.open_map, "field 'open'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.record, "field 'record'");
        target.record = finder.castView(view, R.id.record, "field 'record'");
        view = finder.findRequiredView(source, R.id.traffic_play_list, "field 'trafficList'");
        target.trafficList = finder.castView(view, R.id.traffic_play_list, "field 'trafficList'");
        // rl_set is looked up only to attach the click listener; it has no field, so unbind has
        // nothing to clear for it.
        view = finder.findRequiredView(source, R.id.rl_set, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.navigateIcon = null;
        target.rlSay = null;
        target.lvToastData = null;
        target.playVideoView = null;
        target.menu = null;
        target.msgView = null;
        target.open = null;
        target.record = null;
        target.trafficList = null;
    }
}
