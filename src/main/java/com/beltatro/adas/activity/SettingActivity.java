/*
 * Shows a sectioned settings list and stores the two switch values in shared preferences. initView
 * fills SettingAdapter with separator headers, each followed by its items, and registers this
 * activity as the command listener. Toggles therefore arrive in OnCommand and are written right
 * away. Leaving by the back icon or the back key goes through saveSetInfo, which posts the
 * auto-record flag on EventBus before finishing.
 */
package com.beltatro.adas.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.norvatra.utils.SpUtil;
import com.beltatro.adas.App;
import com.beltatro.adas.R;
import com.beltatro.adas.adapter.SettingAdapter;
import com.beltatro.adas.bean.PagerChangeEvent;
import com.beltatro.adas.map.download.OfflineMapActivity;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseActivity implements SettingAdapter.CommandListener {

    @Bind(R.id.base_left_iv)
    ImageView id_img_set_back;
    @Bind(R.id.base_title_tv)
    TextView title;
    @Bind(R.id.id_lv_set)
    ListView id_lv_set;
    /**
     * Section headers in display order; initView adds items under each one by its index.
     */
    private String[] mTitles;
    private SettingAdapter mAdapter;
    @Override
    protected int getLayoutId() {
        return R.layout.setting_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        title.setText(R.string.setting);
        mTitles = new String[]{getString(R.string.map_setting), getString(R.string.setting_of_equipment)};
        mAdapter = new SettingAdapter(this);
        mAdapter.setCommandListener(this);
        id_lv_set.setAdapter(mAdapter);
        View view = LayoutInflater.from(this).inflate(R.layout.max_time_input_item, null);
        id_lv_set.addFooterView(view);
        // Index 0 gets the offline-map entry, and index 1 gets the camera and auto-record
        // switches. Reordering mTitles would put those items under the wrong header.
        for (int i = 0; i < mTitles.length; i++) {
            mAdapter.addSeparatorItem(mTitles[i]);
            if (i == 0) {
                mAdapter.addItem(getString(R.string.offline_map_download));
            } else if (i == 1) {
                mAdapter.addItem(getString(R.string.user_system_camera));
                mAdapter.addItem(getString(R.string.auto_record_video));
            }
        }
        id_lv_set.setOnItemClickListener(new setItemOnClick());
    }

    /**
     * Only the back icon has a case, which saves and closes the screen.
     */
    @OnClick({R.id.base_left_iv, R.id.base_right_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.base_left_iv:
                saveSetInfo();
                break;
        }
    }

    /**
     * Reads the auto-record flag back from preferences rather than from the list. The posted value
     * is whatever OnCommand last stored, or false if nothing was ever stored.
     */
    private void saveSetInfo() {
        PagerChangeEvent pagerChangeEvent = new PagerChangeEvent();
        pagerChangeEvent.setAutoRecordVideo(SpUtil.getBoolean(App.getInstance(),"Auto_record_video",false));
        EventBus.getDefault().post(pagerChangeEvent);
        finish();
    }

    class setItemOnClick implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows are matched by their visible text, so the offline-map row is found by comparing
            // against the same string resource that initView added.
            String  str = (String) mAdapter.getItem(position);
            if(str.equals(getString(R.string.offline_map_download))) {//离线下载界面
                startActivity(OfflineMapActivity.class);
            }
        }
    }


    // 按返回键时先保存设置再退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of zero reacts only to the first back event, not to repeats while the key
        // is held. Returning true skips the default handling, since saveSetInfo finishes on its
        // own.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            saveSetInfo();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void OnCommand(String click, boolean b) {
        if(click.equals(getString(R.string.user_system_camera))) {
            if(b)
                SpUtil.putBoolean(App.getInstance(),"switch_video",true);
            else
                SpUtil.putBoolean(App.getInstance(),"switch_video",false);
        } else if(click.equals(getString(R.string.auto_record_video))) {
            if(b)
                SpUtil.putBoolean(App.getInstance(),"Auto_record_video",true);
            else
                SpUtil.putBoolean(App.getInstance(),"Auto_record_video",false);
        }
    }
}
