/*
 * Binds the views of an AddCarFragment to its fields and routes their clicks back to it, using
 * Butterknife's ViewBinder contract. bind looks up ten required views by id in source, casts each
 * into the matching field of target, and gives five of them (back, tvSave, carNumberMenu,
 * carTypeArea, carColorArea) a click listener. Every listener forwards to the same
 * target.onViewClicked, which tells the views apart by id. unbind clears the same ten fields, so
 * bind must run before the fragment touches any of them.
 */
package com.beltatro.adas.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.beltatro.adas.R;

public class AddCarFragment$$ViewBinder<T extends AddCarFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each description string names the field, and the method where there is one, so that a view
   * missing from the layout or of the wrong type reports which binding failed.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.base_left_iv, "field 'back' and method 'onViewClicked'");
    target.back = finder.castView(view, R.id.base_left_iv, "field 'back'");
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap does not
    // call onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // All five listeners share this one callback, so adding a clickable view means adding a
        // case to onViewClicked's switch on view.getId().
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.base_title_tv, "field 'title'");
    target.title = finder.castView(view, R.id.base_title_tv, "field 'title'");
    view = finder.findRequiredView(source, R.id.base_right_tv, "field 'tvSave' and method 'onViewClicked'");
    target.tvSave = finder.castView(view, R.id.base_right_tv, "field 'tvSave'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.dop_menu, "field 'carNumberMenu' and method 'onViewClicked'");
    target.carNumberMenu = finder.castView(view, R.id.dop_menu, "field 'carNumberMenu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.car_number_area, "field 'carNumberArea'");
    target.carNumberArea = finder.castView(view, R.id.car_number_area, "field 'carNumberArea'");
    view = finder.findRequiredView(source, R.id.et_car_brand_addcar, "field 'carBrand'");
    target.carBrand = finder.castView(view, R.id.et_car_brand_addcar, "field 'carBrand'");
    view = finder.findRequiredView(source, R.id.car_type_area, "field 'carTypeArea' and method 'onViewClicked'");
    target.carTypeArea = finder.castView(view, R.id.car_type_area, "field 'carTypeArea'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.car_type, "field 'carType'");
    target.carType = finder.castView(view, R.id.car_type, "field 'carType'");
    view = finder.findRequiredView(source, R.id.car_color_area, "field 'carColorArea' and method 'onViewClicked'");
    target.carColorArea = finder.castView(view, R.id.car_color_area, "field 'carColorArea'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.car_color, "field 'carColor'");
    target.carColor = finder.castView(view, R.id.car_color, "field 'carColor'");
  }

  /**
   * Clears every field that bind assigned, so the fragment no longer holds the old view tree; the
   * fields stay null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.back = null;
    target.title = null;
    target.tvSave = null;
    target.carNumberMenu = null;
    target.carNumberArea = null;
    target.carBrand = null;
    target.carTypeArea = null;
    target.carType = null;
    target.carColorArea = null;
    target.carColor = null;
  }
}
