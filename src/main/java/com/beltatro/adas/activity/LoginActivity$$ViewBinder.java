/*
 * Binds LoginActivity's view fields to views in its inflated layout and sends clicks on four of
 * them to the activity's single onViewClicked handler. bind must run after the layout exists,
 * because findRequiredView looks each id up in source and fails if it is missing; each description
 * string names the field in that failure message. Six fields are filled, and the login button,
 * sign-up text, forget-password text and WeChat view also get click listeners. unbind clears the
 * six fields.
 */
package com.beltatro.adas.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.beltatro.adas.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, so each listener goes on the same view object that was
    // just cast into its field.
    View view;
    view = finder.findRequiredView(source, R.id.et_phone_login_activity, "field 'etPhone'");
    target.etPhone = finder.castView(view, R.id.et_phone_login_activity, "field 'etPhone'");
    view = finder.findRequiredView(source, R.id.et_pass_login_activity, "field 'etPass'");
    target.etPass = finder.castView(view, R.id.et_pass_login_activity, "field 'etPass'");
    view = finder.findRequiredView(source, R.id.bt_login_activity, "field 'btLogin' and method 'onViewClicked'");
    target.btLogin = finder.castView(view, R.id.bt_login_activity, "field 'btLogin'");
    // DebouncingOnClickListener lets only one click through until it re-enables, so a quick double
    // tap does not start two logins.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_sign_up_login_activity, "field 'tvSignUp' and method 'onViewClicked'");
    target.tvSignUp = finder.castView(view, R.id.tv_sign_up_login_activity, "field 'tvSignUp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_forget_pwd_login_activity, "field 'tvForget' and method 'onViewClicked'");
    target.tvForget = finder.castView(view, R.id.tv_forget_pwd_login_activity, "field 'tvForget'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_wx_login_activity, "field 'btnWXLogin' and method 'onViewClicked'");
    target.btnWXLogin = finder.castView(view, R.id.iv_wx_login_activity, "field 'btnWXLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Nulling the six fields drops the activity's references to its views; the click listeners
    // stay attached to the views.
    target.etPhone = null;
    target.etPass = null;
    target.btLogin = null;
    target.tvSignUp = null;
    target.tvForget = null;
    target.btnWXLogin = null;
  }
}
