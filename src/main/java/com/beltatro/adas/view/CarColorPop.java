/*
 * Provides a PopupWindow that lists car color strings and reports the one tapped. initView must
 * run before the popup is shown. It inflates result_list, binds each string to a row's
 * location_info text, sizes the popup, and dims the owning activity to alpha 0.4. A row tap passes
 * the string to the listener and dismisses. dismiss puts the activity alpha back to 1.0.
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
import com.beltatro.adas.bean.ViewHolder;

import java.util.List;

public class CarColorPop extends PopupWindow {
    private ListView lvResults;
    private CommonAdapter<String> carColorAdapter;
    private View contentView;
    /**
     * Kept so initView can dim its window and dismiss can restore it.
     */
    private Activity activity;
    /**
     * If null, row taps do nothing and the popup stays open.
     */
    private CarColorClickListener listener;

    public CarColorPop(Activity activity) {
        super();
        this.activity = activity;
    }

    public void initView(LayoutInflater inflater, List<String> carColors, int width, int height, CarColorClickListener listener) {
        this.listener = listener;

        this.contentView = inflater.inflate(R.layout.result_list, null);
        lvResults = contentView.findViewById(R.id.search_result);

        carColorAdapter = new CommonAdapter<String>(activity.getApplicationContext(), carColors, R.layout.search_result_item) {
            @Override
            public void convert(ViewHolder helper, String item) {

                helper.setText(R.id.location_info, item);
            }
        };
        lvResults.setAdapter(carColorAdapter);
        lvResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CarColorPop.this.listener != null) {
                    // The position maps straight to the list given to initView.
                    String carColor = carColorAdapter.getItem(position);
                    CarColorPop.this.listener.onClick(carColor);
                    // Goes through the overridden dismiss, so the activity brightness is restored
                    // on a pick as well.
                    dismiss();
                }
            }
        });
        // 加载popupWindow的布局文件
        setContentView(this.contentView);
        setWidth(width);
        // Only half the given height is used; for example 1920 gives a popup 960 tall.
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
