package com.beltatro.adas.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

/**
 * One row of the device screen's menu: a title and an icon, read by SettingInfoMenuAdapter.
 */
public class SettingInfoMenuBean {
    public CharSequence mTitle;
    public Drawable mDrawable;

    public SettingInfoMenuBean(Context context, @StringRes int title, @DrawableRes int icon) {
        mTitle = context.getResources().getText(title);
        mDrawable = ContextCompat.getDrawable(context, icon);
    }
}
