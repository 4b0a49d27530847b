/*
 * Fills popup menu rows from a list of SettingInfoMenuBean, each showing the bean's drawable and
 * title in the layout that getContentView names.
 */
package com.beltatro.adas.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltatro.adas.R;
import com.beltatro.adas.bean.SettingInfoMenuBean;

import java.util.List;

public class SettingInfoMenuAdapter extends BaseAdapter<SettingInfoMenuBean> {
    public SettingInfoMenuAdapter(Context context,List<SettingInfoMenuBean> list) {
        super(context, list);
    }
    @Override
    public int getContentView() {
        return R.layout.menu_popup_window_item;
    }
    
    @Override
    public void onInitView(View view,int position) {
        
        View spaceLine=get(view,R.id.space_line);
        // The divider is hidden only for the first row, so lines fall between rows and never above
        // the top one.
        if (position==0){
            spaceLine.setVisibility(View.GONE);
        }else {
            spaceLine.setVisibility(View.VISIBLE);
        }
        ImageView imgInfo=get(view,R.id.iv_menu_item);
        TextView  tvInfo=get(view,R.id.tv_menu_item);
        
        // Reads mDrawable and mTitle directly from the bean at this position.
        SettingInfoMenuBean bean=getItem(position);
        imgInfo.setImageDrawable(bean.mDrawable);
        tvInfo.setText(bean.mTitle);
        
    }
}
