/*
 * Binds the settings screen's views for ButterKnife. The back icon, title and list go into fields
 * of the target, and clicks on the back icon and on the right-hand title text are both forwarded
 * to onViewClicked through debouncing listeners; unbind clears the three fields.
 */
package com.beltatro.adas.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.beltatro.adas.R;

public class SettingActivity$$ViewBinder<T extends SettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // These ids come from the shared base title bar rather than ids named after this screen.
    view = finder.findRequiredView(source, R.id.base_left_iv, "field 'id_img_set_back' and method 'onViewClicked'");
    target.id_img_set_back = finder.castView(view, R.id.base_left_iv, "field 'id_img_set_back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.base_title_tv, "field 'title'");
    target.title = finder.castView(view, R.id.base_title_tv, "field 'title'");
    view = finder.findRequiredView(source, R.id.id_lv_set, "field 'id_lv_set'");
    target.id_lv_set = finder.castView(view, R.id.id_lv_set, "field 'id_lv_set'");
    // The right-hand text gets only a listener, not a field, so unbind has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.base_right_tv, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.id_img_set_back = null;
    target.title = null;
    target.id_lv_set = null;
  }
}
