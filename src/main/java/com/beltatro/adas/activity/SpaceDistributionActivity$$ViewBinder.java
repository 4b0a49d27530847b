/*
 * Binds the storage-split screen for ButterKnife. The back icon, save text and number input are
 * stored in fields of the target, and the two clickable views forward clicks to onViewClicked
 * through debouncing listeners; unbind clears all three fields.
 */
package com.beltatro.adas.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.beltatro.adas.R;

public class SpaceDistributionActivity$$ViewBinder<T extends SpaceDistributionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.id_img_set_back, "field 'id_img_set_back' and method 'onViewClicked'");
    target.id_img_set_back = finder.castView(view, R.id.id_img_set_back, "field 'id_img_set_back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The save text is both a field and a click target, so one lookup feeds both.
    view = finder.findRequiredView(source, R.id.id_tv_sava, "field 'id_tv_sava' and method 'onViewClicked'");
    target.id_tv_sava = finder.castView(view, R.id.id_tv_sava, "field 'id_tv_sava'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.id_et_space, "field 'id_et_space'");
    target.id_et_space = finder.castView(view, R.id.id_et_space, "field 'id_et_space'");
  }

  /**
   * Clearing the fields drops the view references at teardown; the listeners stay attached to the
   * views.
   */
  @Override public void unbind(T target) {
    target.id_img_set_back = null;
    target.id_tv_sava = null;
    target.id_et_space = null;
  }
}
