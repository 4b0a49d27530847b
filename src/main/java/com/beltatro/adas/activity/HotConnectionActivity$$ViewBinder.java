/*
 * Connects the hotspot screen's views to the activity. bind looks up each required view and stores
 * the back icon, QR image, right-side text, title and next button in the target's fields. The back
 * icon, right-side text, next button and code area get click listeners that forward the clicked
 * view to onViewClicked. The code area gets a listener but no field, and unbind clears the five
 * fields that bind set.
 */
package com.beltatro.adas.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.beltatro.adas.R;

public class HotConnectionActivity$$ViewBinder<T extends HotConnectionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.base_left_iv, "field 'id_img_set_back' and method 'onViewClicked'");
    target.id_img_set_back = finder.castView(view, R.id.base_left_iv, "field 'id_img_set_back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The QR image view gets no listener; taps that open the enlarged code come through code_area,
    // bound below.
    view = finder.findRequiredView(source, R.id.qr_code, "field 'qrCode'");
    target.qrCode = finder.castView(view, R.id.qr_code, "field 'qrCode'");
    view = finder.findRequiredView(source, R.id.base_right_tv, "field 'right_button' and method 'onViewClicked'");
    target.right_button = finder.castView(view, R.id.base_right_tv, "field 'right_button'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.base_title_tv, "field 'title'");
    target.title = finder.castView(view, R.id.base_title_tv, "field 'title'");
    view = finder.findRequiredView(source, R.id.next, "field 'next' and method 'onViewClicked'");
    target.next = finder.castView(view, R.id.next, "field 'next'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // This view is only needed for its click, so it is looked up and given a listener without
    // being cast or stored; it still must exist in the layout or bind fails with the quoted
    // description.
    view = finder.findRequiredView(source, R.id.code_area, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  /**
   * code_area has no field to clear, and the listeners set in bind are left on their views.
   */
  @Override public void unbind(T target) {
    target.id_img_set_back = null;
    target.qrCode = null;
    target.right_button = null;
    target.title = null;
    target.next = null;
  }
}
