/*
 * Binds the three text fields and two image views of a FeedbackActivity by id, and sends clicks
 * from four views to its single onViewClicked, which tells them apart by view id. Two of the
 * clicked views, the commit button and the add-image view, get a listener but no field. unbind
 * clears only the five fields and leaves the listeners on their views.
 */
package com.beltatro.adas.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.beltatro.adas.R;

public class FeedbackActivity$$ViewBinder<T extends FeedbackActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_title_feedback, "field 'etTitle'");
    target.etTitle = finder.castView(view, R.id.et_title_feedback, "field 'etTitle'");
    view = finder.findRequiredView(source, R.id.et_detail_feedback, "field 'etDetail'");
    target.etDetail = finder.castView(view, R.id.et_detail_feedback, "field 'etDetail'");
    view = finder.findRequiredView(source, R.id.et_contact_feedback, "field 'etContact'");
    target.etContact = finder.castView(view, R.id.et_contact_feedback, "field 'etContact'");
    // This view both fills ivImage and receives clicks, so the same view reference is used for the
    // cast and for the listener.
    view = finder.findRequiredView(source, R.id.iv_image_feedback, "field 'ivImage' and method 'onViewClicked'");
    target.ivImage = finder.castView(view, R.id.iv_image_feedback, "field 'ivImage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The large image view is bound the same way and also reports its clicks, which the activity
    // uses to offer deleting the picture.
    view = finder.findRequiredView(source, R.id.iv_big_image_feedbeak, "field 'ivBigImage' and method 'onViewClicked'");
    target.ivBigImage = finder.castView(view, R.id.iv_big_image_feedbeak, "field 'ivBigImage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The description names only the method, since the commit button has no field in the activity.
    view = finder.findRequiredView(source, R.id.bt_commit_feedback, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_add_image_feedback, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Nulling the fields stops the activity from holding on to its views after unbinding.
   */
  @Override
  public void unbind(T target) {
    target.etTitle = null;
    target.etDetail = null;
    target.etContact = null;
    target.ivImage = null;
    target.ivBigImage = null;
  }
}
