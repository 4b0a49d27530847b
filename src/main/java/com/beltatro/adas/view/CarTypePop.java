/*
 * Provides a PopupWindow that lists car types and hands back the tapped CarTypeBean. initView must
 * run before showing. It inflates result_list, shows each bean's getCarType in a row's
 * location_info, sizes the popup, and dims the owning activity to alpha 0.4. A row tap passes the
 * whole bean to the listener and dismisses. dismiss restores the activity alpha to 1.0.
 */
package com.beltatro.adas.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.beltatro.adas.R;
import com.beltatro.adas.adapter.CommonAdapter;
import com.beltatro.adas.bean.CarTypeBean;
import com.beltatro.adas.bean.ViewHolder;

import java.util.ArrayList;

public class CarTypePop extends PopupWindow {
    private ListView lvResults;
    private CommonAdapter<CarTypeBean> carTypeAdapter;
    private View contentView;
    /**
     * Kept so initView can dim its window and dismiss can restore it.
     */
    private Activity activity;
    /**
     * If null, row taps do nothing and the popup stays open.
     */
    private CarTypeClickListener listener;

    public CarTypePop(Activity activity) {
        super();
        this.activity = activity;
    }

    public void initView(LayoutInflater inflater, ArrayList<CarTypeBean> carType, int width, int height, CarTypeClickListener listener) {
        this.listener = listener;

        this.contentView = inflater.inflate(R.layout.result_list, null);
        lvResults = contentView.findViewById(R.id.search_result);

        carTypeAdapter = new CommonAdapter<CarTypeBean>(activity.getApplicationContext(), carType, R.layout.search_result_item) {
            @Override
            public void convert(ViewHolder helper, CarTypeBean item) {

                // Only the type text is displayed, but the listener later gets the full bean for
                // that row.
                helper.setText(R.id.location_info, item.getCarType());
            }
        };
        lvResults.setAdapter(carTypeAdapter);
        lvResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CarTypePop.this.listener != null) {
                    // The position maps straight to the list given to initView.
                    CarTypeBean carTypeBean = carTypeAdapter.getItem(position);
                    CarTypePop.this.listener.onClick(carTypeBean);
                    // Goes through the overridden dismiss, so the activity brightness is restored
                    // on a pick as well.
                    dismiss();
                }
            }
        });
        // 加载popupWindow的布局文件
        setContentView(this.contentView);
        setWidth(width);
        // Only half the given height is used; for example 1080 gives a popup 540 tall.
        setHeight(height / 2);
        // 设置背景
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // This alpha applies to the whole activity window, not just the popup.
        lp.alpha = 0.4f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
        // A background drawable is set so the popup can take touches outside its bounds, which the
        // outside-touch setting below relies on.
        setBackgroundDrawable(new BitmapDrawable());
        // 设置窗口获得焦点
        setFocusable(true);
        // 设置可以点击
        setOutsideTouchable(true);


    }

    @Override
    public void dismiss() {
        // Closes the popup first, then resets the window alpha that initView lowered.
        super.dismiss();

        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Undoes the 0.4 alpha set in initView.
        lp.alpha = 1.0f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }
}
