/*
 * Runs the main screen: it picks the first fragment, starts background services and drives the
 * link to a device reached over a Wi-Fi network whose SSID contains the wifi_camera_ac54_ prefix.
 * Wi-Fi results arrive through onConnected and onError; a matching SSID leads to connectDevice,
 * which asks the app to open the link and listens for state changes, while lost links feed a
 * main-thread Handler that retries a limited number of times. The retry count and the
 * isReConnectDev flag are shared by the Wi-Fi callbacks, the state listener and the Handler, and
 * the saved SSID sits in preferences under current_wifi_ssid with its password under the SSID
 * itself. A broadcast receiver turns upgrade, access, account and language actions into dialogs or
 * fragment switches, and ShareTask prefetches advertisement images with Glide, writing the cache
 * once enough downloads succeed. onDestroy unregisters the receiver, the Wi-Fi callback and the
 * state listener, and releases the shared client.
 */
package com.beltatro.adas.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.norvatra.utils.LogUtil;
import com.norvatra.utils.SpUtil;
import com.norvatra.utils.ToastUtil;
import com.bumptech.glide.Glide;
import com.beltatro.adas.App;
import com.beltatro.adas.R;
import com.beltatro.adas.bean.AdviseBean;
import com.beltatro.adas.bean.DeviceInitBean;
import com.beltatro.adas.bean.ImageBean;
import com.beltatro.adas.bean.LocationEvents;
import com.beltatro.adas.fragment.DeviceListFragment;
import com.beltatro.adas.fragment.DeviceShowFragment;
import com.beltatro.adas.service.CommunicationService;
import com.beltatro.adas.service.MainService;
import com.beltatro.adas.service.ScreenShotService;
import com.beltatro.adas.utils.AdvUtil;
import com.beltatro.adas.utils.AppUtils;
import com.beltatro.adas.utils.ClientManager;
import com.beltatro.adas.utils.OnWifiCallBack;
import com.beltatro.adas.utils.ThumbLoader;
import com.beltatro.adas.utils.WifiHelper;
import com.beltatro.adas.view.NotifyDialog;
import com.beltatro.adas.view.WaitingDialog;
import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.lib.dv.control.connect.response.SendResponse;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * 主页（WIfi连接提示，重连提示，获取版本信息）
 */
public class MainUi extends BaseActivity implements OnWifiCallBack {

    /**
     * Dialogs are built lazily on first use and kept in these fields; releaseUI drops the
     * reconnection and upgrade ones, and dismissWaitingDialog drops the waiting one.
     */
    private NotifyDialog openWifiDialog;
    private WaitingDialog waitingDialog;
    private NotifyDialog reconnectionDialog;
    private NotifyDialog upgradeNotifyDialog;

    /**
     * Counts reconnect messages handled in the current round; onConnected on a matching network
     * and the stop message reset it to 0.
     */
    private int reConnectNum;
    private static final int MSG_RECONNECTION_DEVICE = 0;
    private static final int MSG_STOP_RECONNECTION_DEVICE = 1;
    /**
     * Images to prefetch; initData seeds two entries, initAdviseInfo appends more, and the whole
     * list is written to the advertisement cache once enough downloads succeed.
     */
    private ArrayList<ImageBean> imageCache = new ArrayList<>();

    /**
     * Compared as an integer with the cached advertisement time; only a larger value starts
     * downloads, and after success it is stored as the new cached time.
     */
    private int HttpImageTime = 20160704;
    /**
     * Number of successful downloads needed before ShareTask writes the cache.
     */
    private int HttpImageCount = 2;
    /**
     * Successful downloads so far; changed only in onPostExecute, which runs on the main thread,
     * so tasks finishing together do not race on it.
     */
    private int currentTarget = 0;

    @Override
    protected void onStart() {
        // Runs on every start, so the services are started again after returning from the
        // background; startService on a running service only delivers another start command.
        super.onStart();
        Intent intent = new Intent(this, CommunicationService.class);
        startService(intent);
        startService(new Intent(this, MainService.class));
        EventBus.getDefault().post(new LocationEvents(1));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_ui_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Registered before the fragments load so Wi-Fi results reach onConnected and onError;
        // onDestroy undoes it.
        mWifiHelper.registerOnWifiCallback(this);
        initData();
        // A true haveNoConnect extra makes the device view the root with DeviceInitBean(true,
        // true), otherwise the device list is the root; the null checks keep a restored fragment
        // from being added twice after the activity is recreated.
        boolean haveNoConnect = getIntent().getBooleanExtra("haveNoConnect", false);
        DeviceListFragment fragment = findFragment(DeviceListFragment.class);
        DeviceShowFragment deviceShowFragment = findFragment(DeviceShowFragment.class);
        if (haveNoConnect) {
            if (deviceShowFragment == null) {
                loadRootFragment(R.id.view_fragment, DeviceShowFragment.newInstance(new DeviceInitBean(true, true)));
            }
        } else {
            if (fragment == null) {
                loadRootFragment(R.id.view_fragment, DeviceListFragment.newInstance());
            }
        }
        IntentFilter intentFilter = new IntentFilter("com.jieli.dv.running2_upgrade_file");
        intentFilter.addAction("com.jieli.dv.running2_sdk_upgrade_success");
        intentFilter.addAction("com.jieli.dv.running2_dev_access");
        intentFilter.addAction("com.jieli.dv.running2_account_change");
        intentFilter.addAction("com.jieli.dv.running2_language_change");

        // Registered on the application context, so onDestroy must unregister it there or the
        // receiver would outlive the activity.
        getApplicationContext().registerReceiver(mainReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseUI();
        // Pending reconnect and stop messages are dropped first so none runs against a destroyed
        // activity.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        switchWifi();
        stopService(new Intent(this, CommunicationService.class));
        stopService(new Intent(this, ScreenShotService.class));
        releaseUI();
        removeDeviceWifiMsg();
        // Pairs with the registration in initView; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        getApplicationContext().unregisterReceiver(mainReceiver);
        mWifiHelper.unregisterOnWifiCallback(this);
        // Removes the listener added in connectDevice before the shared client is released.
        ClientManager.getClient().unregisterConnectStateListener(deviceConnectStateListener);
        ClientManager.release();
        ThumbLoader.getInstance().release();
    }

    /**
     * Dismisses only dialogs that are showing, then clears the fields so the next show call builds
     * a fresh dialog; System.gc is only a hint to the runtime.
     */
    private void releaseUI() {
        if (upgradeNotifyDialog != null) {
            if (upgradeNotifyDialog.isShowing()) {
                upgradeNotifyDialog.dismiss();
            }
            upgradeNotifyDialog = null;
        }
        if (reconnectionDialog != null) {
            if (reconnectionDialog.isShowing()) {
                reconnectionDialog.dismiss();
            }
            reconnectionDialog = null;
        }
        dismissWaitingDialog();
        System.gc();
    }

    @Override
    public void onConnected(WifiInfo wifiInfo) {
        // A network with the wifi_camera_ac54_ prefix ends any retry round and opens the device
        // link, while another network during a round schedules the next retry after 100 ms; for
        // example, if the phone falls back to another saved network while isReConnectDev is true,
        // the Handler increments reConnectNum and joins the saved SSID again.
        String ssid = WifiHelper.formatSSID(wifiInfo.getSSID());
        if (!TextUtils.isEmpty(ssid) && ssid.contains("wifi_camera_ac54_")) {
            isReConnectDev = false;
            reConnectNum = 0;
            connectDevice();
        } else if (isReConnectDev) {
            mHandler.removeMessages(MSG_RECONNECTION_DEVICE);
            mHandler.sendEmptyMessageDelayed(MSG_RECONNECTION_DEVICE, 100);
        }
        // Dismissed in both branches; a retry shows it again.
        dismissWaitingDialog();
    }

    @Override
    public void onError(int errCode) {
        LogUtil.e("onError >>> errCode = " + errCode);
        dismissWaitingDialog();
        switch (errCode) {
            case WifiHelper.ERROR_WRONG_PASSWORD:    //密码错误
                // A wrong password is reported only when the saved SSID has the wifi_camera_ac54_
                // prefix, so failures joining other networks show no toast.
                String ssid = SpUtil.getString(App.getInstance(), "current_wifi_ssid");
                if (ssid.contains("wifi_camera_ac54_")) {
                    ToastUtil.show(this, getString(R.string.pwd_not_match_error));
                }

                break;
            case WifiHelper.ERROR_WIFI_CLOSED:
                LogUtil.e("shoudown wifi");
                // With Wi-Fi closed only a keep-alive is tried on the client, and its response is
                // ignored.
                ClientManager.getClient().tryToKeepAlive(new SendResponse() {
                    @Override
                    public void onResponse(Integer code) {
                    }
                });
                break;
            case WifiHelper.ERROR_NO_WIFI_INFO:
                // Without Wi-Fi info the active network's extra info is checked instead, and only
                // a connected network with the prefix leads to connectDevice.
                ConnectivityManager manager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netWork = manager.getActiveNetworkInfo();
                if (netWork != null && netWork.getExtraInfo() != null && netWork.getExtraInfo().contains("wifi_camera_ac54_")) {
                    if (netWork.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                        connectDevice();
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Bound to the main looper, so retries and dialog changes run on the UI thread whatever thread
     * posts the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_RECONNECTION_DEVICE:
                    // With Wi-Fi off no attempt is counted; the open-Wi-Fi dialog's confirm button
                    // posts this message again.
                    if (mWifiHelper.isWifiOpen()) {
                        LogUtil.e("reconnecting  ");
                        // Trace: the first message makes the count 1 and attempts, the second
                        // makes it 2 and attempts, the third makes it 3 and posts
                        // MSG_STOP_RECONNECTION_DEVICE, so a round makes at most two attempts.
                        reConnectNum++;
                        if (reConnectNum < 3) {
                            String deviceSSID = SpUtil.getString(App.getInstance(), "current_wifi_ssid");
                            if (!TextUtils.isEmpty(deviceSSID)) {
                                // Set so that onConnected on a different network schedules the
                                // next retry.
                                isReConnectDev = true;
                                // The password is stored with the SSID itself as the key.
                                String savePwd = SpUtil.getString(App.getInstance(), deviceSSID);
                                showWaitingDialog();
                                connectDeviceWifi(deviceSSID, savePwd);
                            }
                        } else {
                            LogUtil.e("stop reconnect ");
                            mHandler.sendEmptyMessage(MSG_STOP_RECONNECTION_DEVICE);
                        }
                    } else {
                        showOpenWifiDialog();
                    }
                    break;
                case MSG_STOP_RECONNECTION_DEVICE:
                    // Ends the round: resets the count and flag, clears the saved SSID and
                    // password so later retries find nothing to join, calls switchWifi and shows
                    // the timeout dialog.
                    reConnectNum = 0;
                    isReConnectDev = false;
                    removeDeviceWifiMsg();
                    switchWifi();
                    dismissWaitingDialog();
                    showReconnectionDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * True while a retry round runs; onConnected uses it to decide whether a non-matching network
     * triggers a retry, and status 0 or the stop message clear it.
     */
    private boolean isReConnectDev = false;

    //显示打开wifi对话框
    private void showOpenWifiDialog() {
        // Built once and reused; exit closes every activity through the application, and confirm
        // turns Wi-Fi on and reposts the retry after 100 ms, dropping any queued one so only one
        // is pending.
        if (openWifiDialog == null) {
            openWifiDialog = NotifyDialog.newInstance(R.string.dialog_tips, R.string.open_wifi, R.string.dialog_exit, R.string.dialog_confirm, new NotifyDialog.OnNegativeClickListener() {
                @Override
                public void onClick() {
                    openWifiDialog.dismiss();
                    mApplication.popAllActivity();
                }
            }, new NotifyDialog.OnPositiveClickListener() {
                @Override
                public void onClick() {
                    WifiHelper.getInstance(getApplicationContext()).openWifi();
                    mHandler.removeMessages(MSG_RECONNECTION_DEVICE);
                    mHandler.sendEmptyMessageDelayed(MSG_RECONNECTION_DEVICE, 100);
                    openWifiDialog.dismiss();
                }
            });
        }
        // Shown through the top activity's fragment manager so it appears even when another
        // activity is in front.
        if (!openWifiDialog.isShowing())
            openWifiDialog.show(mApplication.getTopActivity().getSupportFragmentManager(), "re_open_wifi");
    }

    //连接设备
    private void connectDevice() {
        connectDevice(null);
    }

    public void connectDevice(String ip) {
        // When not connected, the app is asked to start the link with sendCommandToService(1),
        // passing the IP when one is given, and state changes then reach
        // deviceConnectStateListener.
        if (!ClientManager.getClient().isConnected()) {
            if (TextUtils.isEmpty(ip)) {
                mApplication.sendCommandToService(1);
            } else {
                mApplication.sendCommandToService(1, ip);
            }
            ClientManager.getClient().registerConnectStateListener(deviceConnectStateListener);
        } else {
            // Already connected: the device view is shown only while this activity is on top;
            // without a DeviceShowFragment the stack pops back to DeviceListFragment, keeping it,
            // before a new one starts, and an existing one is brought to the front with
            // SINGLETASK.
            if (mApplication.getTopActivity() instanceof MainUi) {
                final DeviceShowFragment deviceShowFragment = findFragment(DeviceShowFragment.class);
                if (deviceShowFragment == null) {
                    popTo(DeviceListFragment.class, false, new Runnable() {
                        @Override
                        public void run() {
                            start(DeviceShowFragment.newInstance(new DeviceInitBean(true, false)));
                        }
                    });
                } else {
                    start(deviceShowFragment, SupportFragment.SINGLETASK);
                }
            }
        }
    }

    /**
     * Each change dismisses the waiting dialog first; statuses 3 and 4 schedule a retry after 100
     * ms, status 0 cancels pending retry and stop messages, ends the round and sends the app
     * version to request access, and statuses -1 and 1 return to the device list, while any other
     * status only dismisses the dialog.
     */
    private final OnConnectStateListener deviceConnectStateListener = new OnConnectStateListener() {
        @Override
        public void onStateChanged(Integer status) {
            dismissWaitingDialog();
            switch (status) {
                case 3:
                case 4:
                    mHandler.removeMessages(MSG_RECONNECTION_DEVICE);
                    mHandler.sendEmptyMessageDelayed(MSG_RECONNECTION_DEVICE, 100);
                    break;
                case 0:
                    mHandler.removeMessages(MSG_RECONNECTION_DEVICE);
                    mHandler.removeMessages(MSG_STOP_RECONNECTION_DEVICE);
                    isReConnectDev = false;
                    ClientManager.getClient().tryToAccessDevice(mApplication.getAppVersion() + "", new SendResponse() {
                        @Override
                        public void onResponse(Integer status) {
                            // A send result other than 1 is only logged; nothing is retried.
                            if (status != 1) {
                                LogUtil.e("Send failed!!!");
                            }
                        }
                    });
                    break;
                case -1:
                case 1:
                    DeviceListFragment fragment = findFragment(DeviceListFragment.class);
                    if (fragment != null) {
                        start(fragment, SupportFragment.SINGLETASK);
                    }
                    break;
            }
        }
    };

    public void changeAccountAction() {
        // Disconnects the shared client and returns to the device list if it exists; the
        // account-change broadcast calls it.
        LogUtil.e("changeAccountAction");
        ClientManager.getClient().disconnect();
        DeviceListFragment fragment = findFragment(DeviceListFragment.class);
        if (fragment != null) {
            start(fragment, SupportFragment.SINGLETASK);
        }
    }

    //清除设备保存的消息
    private void removeDeviceWifiMsg() {
        // The password entry is keyed by the SSID, so the SSID is read before its own key is
        // removed; with no saved SSID nothing is removed.
        String deviceSSID = SpUtil.getString(App.getInstance(), "current_wifi_ssid");
        if (!TextUtils.isEmpty(deviceSSID)) {
            SpUtil.remove(App.getInstance(), deviceSSID);
            SpUtil.remove(App.getInstance(), "current_wifi_ssid");
        }
    }

    //显示等待框
    private void showWaitingDialog() {
        // Not cancelable and its cancel callback is empty, so only dismissWaitingDialog closes it.
        if (waitingDialog == null) {
            waitingDialog = new WaitingDialog();
            waitingDialog.setNotifyContent(getString(R.string.connecting));
            waitingDialog.setCancelable(false);
            waitingDialog.setOnWaitingDialog(new WaitingDialog.OnWaitingDialog() {
                @Override
                public void onCancelDialog() {
                }
            });
        }
        if (!waitingDialog.isShowing())
            waitingDialog.show(getSupportFragmentManager(), "waiting_dialog");
    }

    //关闭等待框
    private void dismissWaitingDialog() {
        // The field is cleared only when the dialog was showing; one created but not yet shown is
        // kept for reuse.
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }

    //显示重连对话框
    private void showReconnectionDialog() {
        if (reconnectionDialog == null) {
            // Confirm finishes the top activity when it is not this one, so this activity's device
            // list is reached, then dismisses itself; the dialog is reused until releaseUI drops
            // it.
            reconnectionDialog = NotifyDialog.newInstance(R.string.dialog_tips, R.string.connection_timeout, R.string.comfirm, new NotifyDialog.OnConfirmClickListener() {
                @Override
                public void onClick() {
                    if (!(mApplication.getTopActivity() instanceof MainUi)) {
                        mApplication.getTopActivity().finish();
                    }
                    DeviceListFragment fragment = findFragment(DeviceListFragment.class);
                    if (fragment != null) {
                        start(fragment, SupportFragment.SINGLETASK);
                    }
                    reconnectionDialog.dismiss();
                }
            });
        }
        if (!reconnectionDialog.isShowing())
            reconnectionDialog.show(mApplication.getTopActivity().getSupportFragmentManager(), "re_connection");
    }


    /**
     * Data bundle of the last upgrade broadcast that produced a description.
     */
    private Bundle mBundle;

    //显示升级信息弹框
    private void showNotifyDialog(String desc) {
        if (upgradeNotifyDialog == null) {
            // Both buttons only dismiss and drop the dialog, so the next upgrade broadcast builds
            // a new one.
            upgradeNotifyDialog = NotifyDialog.newInstance(
                    getString(R.string.upgrade_desc), desc, R.string.dialog_cancel,
                    R.string.dialog_confirm, new NotifyDialog.OnNegativeClickListener() {
                        @Override
                        public void onClick() {
                            upgradeNotifyDialog.dismiss();
                            upgradeNotifyDialog = null;
                        }
                    }, new NotifyDialog.OnPositiveClickListener() {
                        @Override
                        public void onClick() {
                            upgradeNotifyDialog.dismiss();
                            upgradeNotifyDialog = null;
                        }
                    });
            upgradeNotifyDialog.setContentTextLeft(true);
        }
        // On a reused dialog a non-empty description replaces the old text.
        if (!TextUtils.isEmpty(desc)) {
            upgradeNotifyDialog.setContent(desc);
        }

        if (!upgradeNotifyDialog.isShowing())
            upgradeNotifyDialog.show(getSupportFragmentManager(), "notify_dialog");
    }

    //广播接收升级、访问、账号及语言变化信息
    private BroadcastReceiver mainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null context, intent or empty action is ignored.
            if (context == null || intent == null) return;

            final String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;

            switch (action) {
                case "com.jieli.dv.running2_upgrade_file":          //升级信息
                    Bundle data = intent.getBundleExtra("key_data");
                    if (null != data) {
                        ArrayList<String> pathList = data.getStringArrayList("update_path");
                        if (pathList != null && pathList.size() > 0) {
                            // For update_type 1 the description is read from the text file at the
                            // second path, so a one-path list gives no dialog; any other type uses
                            // the firmware tip string, for example paths [a, b] with type 1 show
                            // the text of b.
                            int type = data.getInt("update_type");
                            String desc = null;
                            if (type == 1) {
                                if (pathList.size() > 1) desc = AppUtils.readTxtFile(pathList.get(1));
                            } else {
                                desc = getString(R.string.firmware_upgrade_tip);
                            }
                            if (!TextUtils.isEmpty(desc)) {
                                mBundle = data;
                                showNotifyDialog(desc);
                            }
                        }
                    }
                    break;
                case "com.jieli.dv.running2_sdk_upgrade_success":   //升级成功，跳转列表页
                    DeviceListFragment fragment = findFragment(DeviceListFragment.class);
                    if (fragment != null) {
                        start(fragment, SupportFragment.SINGLETASK);
                    }
                    break;
                case "com.jieli.dv.running2_dev_access": //允许访问
                    // Allowed access sets camera type 1 and shows the device view, reusing an
                    // existing fragment with is_init set to true; a refusal shows a toast and
                    // calls switchWifi.
                    boolean isAllow = intent.getBooleanExtra("allow_access", false);
                    LogUtil.w("isAllow : " + isAllow);
                    if (isAllow) {
                        mApplication.getDeviceSettingInfo().setCameraType(1);
                        final DeviceShowFragment deviceShowFragment = findFragment(DeviceShowFragment.class);
                        if (deviceShowFragment == null) {
                            start(DeviceShowFragment.newInstance(new DeviceInitBean(true, false)));
                        } else {
                            Bundle newBundle = new Bundle();
                            newBundle.putBoolean("is_init", true);
                            deviceShowFragment.putNewBundle(newBundle);
                            start(deviceShowFragment, SupportFragment.SINGLETASK);
                        }


                    } else {
                        ToastUtil.show(App.getInstance(), getString(R.string.dev_refused_access));
                        switchWifi();
                    }

                    break;
                case "com.jieli.dv.running2_account_change":
                    changeAccountAction();
                    break;
                case "com.jieli.dv.running2_language_change": //语言改变广播接收
                    // Registers this activity again as the Wi-Fi callback.
                    mWifiHelper.registerOnWifiCallback(MainUi.this);
                    break;
            }
        }
    };

    private void loadImageCache(int time) {
        // The cached time string is parsed as an int, so a non-numeric value throws
        // NumberFormatException; with 20160704 passed and a smaller cached value, one ShareTask
        // starts per image in imageCache.
        int cacheTime = Integer.parseInt(AdvUtil.getAdvertisementTimeCache(App.getInstance()));
        if (time > cacheTime) {
            for (ImageBean bean : imageCache) {
                new ShareTask(this).execute(bean.getImg_thumb());
            }
        }
    }

    private void initData() {

        // Two entries match HttpImageCount, so both downloads must succeed before the cache is
        // written.
        ImageBean imageBean = new ImageBean();
        imageBean.setImg_thumb("http://img.blog.csdn.net/20160408225549705");
        ImageBean imageBean1 = new ImageBean();
        imageBean1.setImg_thumb("http://img.blog.csdn.net/20160409010141902");


        imageCache.add(imageBean);
        imageCache.add(imageBean1);

        loadImageCache(HttpImageTime);

    }

    private void initAdviseInfo(List<AdviseBean.DataBean.AdvertDetailListBean> advertDetailList) {
        // Appends one entry per advert and repeats the cache check; an empty list does nothing,
        // and a null list throws at isEmpty.
        if (!advertDetailList.isEmpty()) {
            for (int i = 0; i < advertDetailList.size(); i++) {
                ImageBean imageBean = new ImageBean();
                imageBean.setImg_thumb(advertDetailList.get(i).getImgUrl());
                imageCache.add(imageBean);
            }
            loadImageCache(HttpImageTime);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press, repeat count 0, calls AppUtils.exit and returns true to consume it;
        // held-key repeats and other keys get the default handling.
        boolean isQuit = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            AppUtils.exit(context);
        } else {
            isQuit = super.onKeyDown(keyCode, event);
        }
        return isQuit;
    }

    /**
     * Inner class, so it reads and updates the activity's currentTarget and imageCache directly;
     * each task handles one URL.
     */
    class ShareTask extends AsyncTask<String, Void, File> {
        private final Context context;

        public ShareTask(Context context) {
            this.context = context;
        }

        @Override
        protected File doInBackground(String... params) {
            // Just download the image from Glide
            String url = params[0];

            try {
                // get() blocks until the file is in Glide's cache, which is why it runs in
                // doInBackground; Integer.MIN_VALUE is Glide's size for the original image, any
                // exception yields null, and only the first URL is used.
                return Glide.with(context)
                        .load(url)
                        .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .get();
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(File result) {
            // A failed download is not counted, so the cache is marked only once every image is in.
            if (result != null && ++currentTarget == HttpImageCount) {
                // With HttpImageCount 2 the first success makes currentTarget 1 and the second
                // makes it 2, which writes the image list, the time as a string and the cache
                // flag.
                AdvUtil.setAdvertisementJsonCache(App.getInstance(), imageCache);
                AdvUtil.setAdvertisementTimeCache(App.getInstance(), HttpImageTime + "");
                AdvUtil.setAdvertisementCache(App.getInstance(), true);
            }
        }


    }
}
