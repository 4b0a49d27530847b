/*
 * Binds VideoFragment's three views, found by id in source, to its fields; no view gets a click
 * listener. bind needs the layout already inflated, since each lookup is required, and unbind
 * nulls the same three fields.
 */
package com.beltatro.adas.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.beltatro.adas.R;

public class VideoFragment$$ViewBinder<T extends VideoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.video_view, "field 'mVideoView'");
    target.mVideoView = finder.castView(view, R.id.video_view, "field 'mVideoView'");
    view = finder.findRequiredView(source, R.id.record_flag, "field 'ivRecordFlag'");
    target.ivRecordFlag = finder.castView(view, R.id.record_flag, "field 'ivRecordFlag'");
    view = finder.findRequiredView(source, R.id.projection_flag, "field 'ivProjectionFlag'");
    target.ivProjectionFlag = finder.castView(view, R.id.projection_flag, "field 'ivProjectionFlag'");
  }

  /**
   * Clearing the fields lets the video view and both flag images be freed along with the
   * fragment's view tree.
   */
  @Override public void unbind(T target) {
    target.mVideoView = null;
    target.ivRecordFlag = null;
    target.ivProjectionFlag = null;
  }
}
