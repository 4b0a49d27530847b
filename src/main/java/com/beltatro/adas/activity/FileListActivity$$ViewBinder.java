/*
 * Binds the single ListView of FileListActivity by id into lvFileList and clears it again in
 * unbind; no click handlers are set here.
 */
package com.beltatro.adas.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.beltatro.adas.R;

public class FileListActivity$$ViewBinder<T extends FileListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.id_lv_file_list, "field 'lvFileList'");
    target.lvFileList = finder.castView(view, R.id.id_lv_file_list, "field 'lvFileList'");
  }

  @Override
  public void unbind(T target) {
    target.lvFileList = null;
  }
}
