/*
 * Binds UseInfoFragment's views to its fields and sends clicks on six views to its one
 * onViewClicked handler, which then tells them apart by view id. bind looks up each id in source,
 * so the fragment's layout must already be inflated. Eight fields are bound this way, and unbind
 * sets the same eight back to null. The click listeners stay on the views after unbind.
 */
package com.beltatro.adas.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.beltatro.adas.R;

public class UseInfoFragment$$ViewBinder<T extends UseInfoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, because each view is needed only until its field is
    // set and its listener attached.
    View view;
    // If the id is missing from source, findRequiredView fails, and the quoted text names the
    // field and method in its error.
    view = finder.findRequiredView(source, R.id.base_left_iv, "field 'back' and method 'onViewClicked'");
    target.back = finder.castView(view, R.id.base_left_iv, "field 'back'");
    // DebouncingOnClickListener drops a second click that arrives before the first one has been
    // handled, so a double tap runs onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.base_title_tv, "field 'title'");
    target.title = finder.castView(view, R.id.base_title_tv, "field 'title'");
    view = finder.findRequiredView(source, R.id.civ_avatar, "field 'headImage' and method 'onViewClicked'");
    target.headImage = finder.castView(view, R.id.civ_avatar, "field 'headImage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_nickname_userinfo, "field 'tvNickName'");
    target.tvNickName = finder.castView(view, R.id.tv_nickname_userinfo, "field 'tvNickName'");
    view = finder.findRequiredView(source, R.id.tv_phone_userinfo, "field 'tvPhone'");
    target.tvPhone = finder.castView(view, R.id.tv_phone_userinfo, "field 'tvPhone'");
    view = finder.findRequiredView(source, R.id.lv_car_userinfo, "field 'lvCar'");
    target.lvCar = finder.castView(view, R.id.lv_car_userinfo, "field 'lvCar'");
    view = finder.findRequiredView(source, R.id.device_list, "field 'deviceLists'");
    target.deviceLists = finder.castView(view, R.id.device_list, "field 'deviceLists'");
    view = finder.findRequiredView(source, R.id.version_info, "field 'versionInfo'");
    target.versionInfo = finder.castView(view, R.id.version_info, "field 'versionInfo'");
    // The remaining four views are looked up only to attach a click listener, so the fragment has
    // no field for them.
    view = finder.findRequiredView(source, R.id.btn_exit_phone, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_change_pass_userinfo, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_change_phone_userinfo, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_add_car_userinfo, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Only the view fields are cleared; the listeners capture target and keep it reachable from the
   * views for as long as those views exist.
   */
  @Override public void unbind(T target) {
    target.back = null;
    target.title = null;
    target.headImage = null;
    target.tvNickName = null;
    target.tvPhone = null;
    target.lvCar = null;
    target.deviceLists = null;
    target.versionInfo = null;
  }
}
