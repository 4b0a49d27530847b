/*
 * Wires the registration screen for ButterKnife: bind looks up each required view by resource id,
 * casts it into the matching field of the target activity, and sends clicks on the send-code and
 * register buttons to its onViewClicked through debouncing listeners. unbind clears the view
 * fields again.
 */
package com.beltatro.adas.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.beltatro.adas.R;

public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_phone_register_activity, "field 'etPhone'");
    target.etPhone = finder.castView(view, R.id.et_phone_register_activity, "field 'etPhone'");
    view = finder.findRequiredView(source, R.id.et_code_register_activity, "field 'etCode'");
    target.etCode = finder.castView(view, R.id.et_code_register_activity, "field 'etCode'");
    view = finder.findRequiredView(source, R.id.et_pass_register_activity, "field 'etPass'");
    target.etPass = finder.castView(view, R.id.et_pass_register_activity, "field 'etPass'");
    view = finder.findRequiredView(source, R.id.et_pass2_register_activity, "field 'etPass2'");
    target.etPass2 = finder.castView(view, R.id.et_pass2_register_activity, "field 'etPass2'");
    // The send-code button is both stored in a field and given a click listener, so one lookup
    // serves both.
    view = finder.findRequiredView(source, R.id.bt_send_code_register_activity, "field 'btSendCode' and method 'onViewClicked'");
    target.btSendCode = finder.castView(view, R.id.bt_send_code_register_activity, "field 'btSendCode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The register button has no field; it is looked up only to attach the listener, which is why
    // unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.bt_register_activity, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Nulling the fields drops the activity's references to the views at teardown; the click
   * listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.etPhone = null;
    target.etCode = null;
    target.etPass = null;
    target.etPass2 = null;
    target.btSendCode = null;
  }
}
