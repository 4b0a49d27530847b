/*
 * Draws a badge that counts pending PlayUrlTypeBean items and shows the count in msg_count, capped
 * at "99+". add appends items and raises the count. delete lowers the count and, while items
 * remain, posts the list item at index count-1 on the EventBus. deleteAll only zeroes the count
 * and hides the badge, leaving the list as it is.
 */
package com.beltatro.adas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatra.utils.LogUtil;
import com.beltatro.adas.R;
import com.beltatro.adas.bean.PlayUrlTypeBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 自定义Message数量角标类
 *
 */

public class MsgView extends RelativeLayout {
    private Context context;
    private TextView msgCount;  // 消息数量显示view
    private int count = 0;// 初始化信息个数
    /**
     * Grows in add; nothing in this class removes entries.
     */
    private List<PlayUrlTypeBean> playUrlTypeBeanList = new ArrayList<>();

    public MsgView(Context context) {
        this(context, null);
    }

    public MsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // 初始化UI
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.msg_view, this, true);
        msgCount = layout.findViewById(R.id.msg_count);
        msgCount.setVisibility(GONE); // 初始化隐藏状态
    }

    /**
     * The items are appended before the count is checked or shown.
     */
    public void add(List<PlayUrlTypeBean> urlLists) throws Exception {
        playUrlTypeBeanList.addAll(urlLists);
        int n = urlLists.size();
        if (n < 0) {
            throw new Exception(MsgView.class.getSimpleName() + " add(int n).The param must be a positive num");
        }
        msgCount.setVisibility(VISIBLE);
        count += n;
        // For example, 42 items show "42" and 120 show "99+".
        if (count < 100) {
            msgCount.setText(count + "");
        } else {
            msgCount.setText("99+");
        }

    }

    public void delete() {

        // At zero it only hides the badge, so count never goes below 0.
        if (count == 0) {
            msgCount.setVisibility(GONE);
        } else {

            count--;
            if (count > 0) {
                // With three items added, count is 3. The first delete makes it 2 and posts item
                // 1, the second posts item 0, and the third makes it 0 and posts nothing.
                PlayUrlTypeBean playUrlTypeBean = playUrlTypeBeanList.get(count - 1);
                LogUtil.e("当前播放的是:" + new Gson().toJson(playUrlTypeBean));
                EventBus.getDefault().post(playUrlTypeBean);
            }
            if (count == 0) {
                msgCount.setVisibility(GONE);
            } else if (count > 0 && count < 100) { // 当消息数量为大于0小于100时，直接显示消息数量
                msgCount.setVisibility(VISIBLE);
                msgCount.setText(count + "");

            } else { // 当消息数量超过99时，按规定以99+显示
                msgCount.setVisibility(VISIBLE);
                msgCount.setText("99+");
            }
        }
    }

    public void deleteAll() {
        // The stored list is kept, so items added later sit after the old ones.
        count = 0;
        msgCount.setVisibility(GONE);
    }
}
