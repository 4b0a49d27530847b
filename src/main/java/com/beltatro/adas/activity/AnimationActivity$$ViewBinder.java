/*
 * Connects AnimationActivity's viewPager field to the view with id viewPager: bind looks it up as
 * a required view and casts it, and unbind clears the field.
 */
package com.beltatro.adas.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.beltatro.adas.R;

public class AnimationActivity$$ViewBinder<T extends com.beltatro.adas.activity.AnimationActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");
  }

  @Override public void unbind(T target) {
    target.viewPager = null;
  }
}
