/*
 * Hosts UseInfoFragment in the view_fragment container. A new one is loaded only when findFragment
 * finds none, so an existing instance is reused instead of being loaded a second time.
 */
package com.beltatro.adas.activity;

import android.os.Bundle;

import com.beltatro.adas.R;
import com.beltatro.adas.fragment.UseInfoFragment;

public class UserInfoActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.info_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        UseInfoFragment fragment = findFragment(UseInfoFragment.class);
        if (fragment == null) {
            loadRootFragment(R.id.view_fragment, UseInfoFragment.newInstance(false));  // load子Fragment
        }
    }
}
