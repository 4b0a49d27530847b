/*
 * Splash screen that shows an image carousel for a fixed time and then opens either the login
 * screen or the main screen. The images come from the advertisement cache when one exists, and
 * otherwise are three copies of a built-in icon. A background scheduler advances the page index
 * and passes it to a main-thread handler, while a second main-thread handler runs NextScreenTask
 * once showTime has passed. onPause stops both and onResume restarts them, so the whole countdown
 * begins again after every pause.
 */
package com.beltatro.adas.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;

import butterknife.Bind;

import com.norvatra.utils.SpUtil;
import com.beltatro.adas.App;
import com.beltatro.adas.R;
import com.beltatro.adas.adapter.AdvertisementAdatper;
import com.beltatro.adas.bean.ImageBean;
import com.beltatro.adas.utils.AdvUtil;
import com.beltatro.adas.utils.AppUtils;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/*
 * 程序启动欢迎界面
 */
public class AnimationActivity extends BaseActivity {

    @Bind(R.id.viewPager)
    ViewPager viewPager;

    /**
     * Milliseconds before NextScreenTask runs; initTime also divides it among the images to get
     * the carousel interval.
     */
    long showTime;

    private int showSeconds;

    private NextScreenTask nextScreenTask;

    private Handler handler = new Handler();

    /**
     * Only ViewPagerTask writes it, on the scheduler thread, starting from 0.
     */
    private int currentItem;   //当前图片的索引号

    private ScheduledExecutorService scheduledExecutorService;

    private ArrayList<ImageBean> urls;

    private AdvertisementAdatper adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.animation_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        if (AdvUtil.IsAdvertisementCache(App.getInstance())) {
            urls = AdvUtil.getAdvertisementJsonCache(App.getInstance());
        } else {
            urls = new ArrayList<>();
            urls.add(new ImageBean(R.mipmap.icon_navi));
            urls.add(new ImageBean(R.mipmap.icon_navi));
            urls.add(new ImageBean(R.mipmap.icon_navi));
        }

        showSeconds = 3;

        // The splash lasts 3 s before NextScreenTask decides where to go.
        showTime = showSeconds * 1000;

        if (AdvUtil.IsAdvertisementCache(App.getInstance())) {
            // Mode 2 is passed for cached advertisement images and 1 for the built-in icons.
            adapter = new AdvertisementAdatper(this, urls, 2);
        } else {
            adapter = new AdvertisementAdatper(this, urls, 1);
        }
        viewPager.setAdapter(adapter);
        initTime();
        nextScreenTask = new NextScreenTask();
        handler.postDelayed(nextScreenTask, showTime);
    }

    private void initTime() {

        // With the three default images: 3000 / 3 + 300 = 1300 ms, so page switches fall at about
        // 1.3 s and 2.6 s, before the 3 s countdown ends.
        long interval = showTime / urls.size() + 300;

        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // 每隔interval毫秒执行一次ViewPagerTask
        scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), interval, interval, TimeUnit.MILLISECONDS);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the whole task to the background instead of finishing the splash; the
            // onPause that follows stops the carousel and the countdown.
            moveTaskToBack(true);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a pause the carousel and the countdown start again.
        if (scheduledExecutorService.isShutdown()) {
            initTime();
            handler.postDelayed(nextScreenTask, showTime);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the carousel and drops pending page switches and the pending countdown, so
        // neither fires after onPause; onResume starts both again.
        scheduledExecutorService.shutdownNow();
        if (viewPagerChangeHandler != null) {
            viewPagerChangeHandler.removeCallbacksAndMessages(null);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    class NextScreenTask implements Runnable {
        @Override
        public void run() {
            //倒计时结束，判断sp文件中是否能获取到账号 token userId
            String phone = SpUtil.getString(context, "phone", "");
            String token = SpUtil.getString(context, "accessToken", "");
            String userId = SpUtil.getString(context, "userId", "");
            //获取不到账号，跳转到登录界面，获取到账号，直接快移动主界面
            if (phone.equals("") || token.equals("") || userId.equals("")) {
                Log.d("BaseActivity", "欢迎界面:账号/token/userId 为空");
                AnimationActivity.this.startActivity(LoginActivity.class);
                AnimationActivity.this.finish();
            } else {
                Intent intent = new Intent(AnimationActivity.this, MainUi.class);
                AppUtils.startMain(AnimationActivity.this, intent, 1000);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler viewPagerChangeHandler = new Handler() {
        public void handleMessage(Message msg) {
            // msg.obj holds the boxed Integer set by ViewPagerTask.
            int index = (int) msg.obj;
            viewPager.setCurrentItem(index);//切换当前显示的图片
        }
    };

    /**
     * 图片轮播切换任务
     */
    private class ViewPagerTask implements Runnable {
        @Override
        public void run() {
            // Wraps to 0 after the last page: with three images the index runs 1, 2, 0, 1.
            currentItem = (currentItem + 1) % urls.size();   //总的页数  @1是当前页数，页数从0开始记数
            // The index is passed on by message rather than set on the ViewPager here, because
            // this runs on the scheduler thread.
            Message msg = new Message();
            msg.obj = currentItem;
            viewPagerChangeHandler.sendMessage(msg);
        }
    }
}
