/*
 * Connects the views of a ChangePassActivity to its fields and routes clicks on the commit button
 * to its onViewClicked method. bind looks up each view by id in source and casts it to the field's
 * type. unbind sets the same four fields back to null, so the fields hold views only between the
 * two calls.
 */
package com.beltatro.adas.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.beltatro.adas.R;

public class ChangePassActivity$$ViewBinder<T extends ChangePassActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when no view has this id, so a
    // layout without the id stops binding here.
    view = finder.findRequiredView(source, R.id.et_phone_change_activity, "field 'etPhone'");
    target.etPhone = finder.castView(view, R.id.et_phone_change_activity, "field 'etPhone'");
    view = finder.findRequiredView(source, R.id.et_new_pass2_change_activity, "field 'etNewPass2'");
    target.etNewPass2 = finder.castView(view, R.id.et_new_pass2_change_activity, "field 'etNewPass2'");
    view = finder.findRequiredView(source, R.id.et_new_pass_change_activity, "field 'etNewPass'");
    target.etNewPass = finder.castView(view, R.id.et_new_pass_change_activity, "field 'etNewPass'");
    view = finder.findRequiredView(source, R.id.bt_commit_change_activity, "field 'btCommit' and method 'onViewClicked'");
    target.btCommit = finder.castView(view, R.id.bt_commit_change_activity, "field 'btCommit'");
    // Only the commit button gets a listener, and the debouncing listener ignores a second click
    // that comes in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.etPhone = null;
    target.etNewPass2 = null;
    target.etNewPass = null;
    target.btCommit = null;
  }
}
