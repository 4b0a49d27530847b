/*
 * Connects BindPhoneActivity's two text fields and two buttons to their views by id. bind looks up
 * each view as required and casts it to the field's type; both buttons also get a debouncing click
 * listener that hands the clicked view to onViewClicked, which tells them apart by id. unbind only
 * sets the four fields to null and leaves the listeners on the views.
 */
package com.beltatro.adas.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.beltatro.adas.R;

public class BindPhoneActivity$$ViewBinder<T extends com.beltatro.adas.activity.BindPhoneActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_phone_bind, "field 'etPhone'");
    target.etPhone = finder.castView(view, R.id.et_phone_bind, "field 'etPhone'");
    view = finder.findRequiredView(source, R.id.et_code_bind, "field 'etCode'");
    target.etCode = finder.castView(view, R.id.et_code_bind, "field 'etCode'");
    view = finder.findRequiredView(source, R.id.bt_send_code_bind, "field 'btSendCode' and method 'onViewClicked'");
    target.btSendCode = finder.castView(view, R.id.bt_send_code_bind, "field 'btSendCode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_bind_phone, "field 'btBindPhone' and method 'onViewClicked'");
    target.btBindPhone = finder.castView(view, R.id.btn_bind_phone, "field 'btBindPhone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.etPhone = null;
    target.etCode = null;
    target.btSendCode = null;
    target.btBindPhone = null;
  }
}
