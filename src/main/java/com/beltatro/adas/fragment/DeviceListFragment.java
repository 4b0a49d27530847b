/*
 * Shows the devices that answer a UDP broadcast search on the local network, lets the user connect
 * to one, and reconnects on its own to the IP chosen last time. lazyFetchData queues a search one
 * second after the fragment shows, and pull-to-refresh restarts it. refreshList runs a
 * SearchStaDevice thread whose replies come back as messages to mHandler. The handler skips IPs
 * already listed, adds a row, and connects when the IP matches the saved "save_ip". Rows and the
 * tooltip are changed only from mHandler's thread, and all pending work is dropped in onDestroy.
 */
package com.beltatro.adas.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.norvatra.utils.LogUtil;
import com.norvatra.utils.SpUtil;
import com.beltatro.adas.App;
import com.beltatro.adas.R;
import com.beltatro.adas.activity.HotConnectionActivity;
import com.beltatro.adas.activity.MainUi;
import com.beltatro.adas.bean.DeviceBean;
import com.beltatro.adas.utils.ClientManager;
import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.lib.dv.control.mssdp.Discovery;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.lang.ref.WeakReference;

public class DeviceListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final int MSG_SEARCH_DEVICE_LIST = 1111;
    private static final int MSG_ADD_NEW_DEVICE = 1112;
    private static final int NOTICE_DIALOG = 1120;
    @Bind(R.id.device_list)
    ListView deviceListView;
    @Bind(R.id.swipe_refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    private SearchStaDevice mSearchStaDevice;
    private DeviceListAdapter mAdapter;
    private boolean isRefreshing = false;
    @Bind(R.id.iv_left)
    TextView ivLeft;
    private SimpleTooltip noticeDialog;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device_list;
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        // refreshList starts a search only while the search mode is 1, so it is set before any
        // search message can arrive.
        mApplication.setSearchMode(1);
        mAdapter = new DeviceListAdapter(getActivity(), R.layout.item_device_list);
        deviceListView.setAdapter(mAdapter);
        deviceListView.setOnItemClickListener(this);
        // Registered here and unregistered in onDestroyView, so the listener lives as long as the
        // view.
        ClientManager.getClient().registerConnectStateListener(connectStateListener);
    }

    // The rows show which device is connected, so they are drawn again whenever the connection changes.
    private final OnConnectStateListener connectStateListener = new OnConnectStateListener() {
        @Override
        public void onStateChanged(Integer status) {
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }
    };

    private void initConnect() {
        // Removing first means repeated calls leave only one pending search, due one second after
        // the last call.
        mHandler.removeMessages(MSG_SEARCH_DEVICE_LIST);
        mHandler.sendEmptyMessageDelayed(MSG_SEARCH_DEVICE_LIST, 1000);
    }

    @Override
    protected void lazyFetchData() {
        if (getActivity() == null)
            return;
        initConnect();
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(android.R.color.black),
                getResources().getColor(android.R.color.darker_gray),
                getResources().getColor(android.R.color.black),
                getResources().getColor(android.R.color.background_light));
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        mSwipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        // A "help" value of 0 means the guide tooltip has not been shown yet. The runnable sets it
        // to 1, so the tooltip appears once per install.
        int help = SpUtil.getInt(getActivity(), "help", 0);
        if (help == 0) {
            // Posted on mHandler, so onDestroy drops it with the other pending messages.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(NOTICE_DIALOG);
                    SpUtil.putInt(getActivity(), "help", 1);
                }
            }, 1000);
        }
    }

    /**
     * The Handler is bound to the looper of the thread that builds the fragment, so discovery
     * replies sent from the search thread are handled there and not on the search thread.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages are ignored once the fragment is no longer added, so no adapter or dialog is
            // touched after that.
            if (msg == null || !isAdded())
                return false;
            switch (msg.what) {
                case MSG_SEARCH_DEVICE_LIST:
                    refreshList();
                    break;

                case MSG_ADD_NEW_DEVICE:
                    // obj is the DeviceBean built in onDiscovery, which always has a non-empty IP
                    // and mode 1.
                    DeviceBean deviceBean = (DeviceBean) msg.obj;
                    if (mAdapter == null || deviceBean == null)
                        break;
                    // A device answers every broadcast of the round: it is listed once.
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        // Returning on a duplicate also skips the auto-connect below, so a device
                        // can trigger a connect only the first time it answers in a search.
                        if (deviceBean.getWifiIP().equals(mAdapter.getItem(i).getWifiIP()))
                            return false;
                    }
                    mAdapter.add(deviceBean);
                    mAdapter.notifyDataSetChanged();

                    if (deviceBean == null) {
                        return false;
                    }
                    // Auto-connect happens only for the device whose IP onItemClick saved.
                    String lastIp = SpUtil.getString(App.getInstance(), "save_ip");
                    String deviceBeanIp = deviceBean.getWifiIP();
                    if (!lastIp.equals(deviceBeanIp)) {
                        return false;
                    }
                    int mode = deviceBean.getMode();
                    if (mode == 1) {

                        // Same order as onItemClick: stop the search, drop a connection to a
                        // different IP, then connect. A connection to the same IP is kept.
                        stopStaSearchThread();
                        String ip = deviceBean.getWifiIP();
                        if (!TextUtils.isEmpty(ip) && !ip.equals(ClientManager.getClient().getConnectedIP())) {
                            //stop old connection.
                            if (ClientManager.getClient().isConnected()) {
                                ClientManager.getClient().disconnect();
                            }
                        }
                        // The tooltip points at the hot-connection button and is closed once a
                        // connection starts.
                        if (noticeDialog != null) {
                            noticeDialog.dismiss();
                        }
                        ((MainUi)getActivity()).connectDevice(ip);
                    }
                    break;
                case NOTICE_DIALOG:
                    // A new tooltip is built each time this message arrives and is anchored to
                    // ivLeft.
                    noticeDialog = new SimpleTooltip.Builder(getActivity())
                            .anchorView(ivLeft)
                            .text(getString(R.string.guide_info))
                            .textColor(getResources().getColor(R.color.white))
                            .gravity(Gravity.END)
                            .animated(true)
                            .transparentOverlay(false)
                            .build();
                    noticeDialog.show();
                    break;
            }
            return false;
        }
    });

    /**
     * A search starts only if none is running. The list is then cleared, so it holds only devices
     * that answer the new round. While a search is still running, the call does nothing and the
     * current rows stay.
     */
    private void refreshList() {
        int searchMode = mApplication.getSearchMode();
        if (1 == searchMode) {
            if (mSearchStaDevice == null || !mSearchStaDevice.isSearching) {
                mSearchStaDevice = new SearchStaDevice();
                mAdapter.clear();
                mSearchStaDevice.start();
            }
        }
    }

    /**
     * The reference is dropped at once, so refreshList can start a new thread while the old one is
     * still ending. run clears the field only if it still points at itself.
     */
    private void stopStaSearchThread() {
        if (mSearchStaDevice != null) {
            mSearchStaDevice.stopSearch();
            mSearchStaDevice = null;
        }
    }

    /**
     * Each instance makes one search pass. It has its own Discovery and listener, and both are
     * released when run ends.
     */
    private class SearchStaDevice extends Thread {

        private Discovery mDiscovery;
        /**
         * Goes up by 3 each round and stops the loop at 30.
         */
        private int timeCount = 0;
        private volatile boolean isSearching;
        /**
         * Replies go to mHandler only while this reference still returns it.
         */
        private WeakReference<Handler> weakReference;


        public SearchStaDevice() {
            mDiscovery = Discovery.newInstance();
            mDiscovery.registerOnDiscoveryListener(mOnDiscoveryListener);
            weakReference = new WeakReference<Handler>(mHandler);
        }

        /**
         * Clearing the flag ends the loop within one 200 ms wait.
         */
        private void stopSearch() {
            isSearching = false;
            interrupt();
        }

        @Override
        public synchronized void start() {
            // Set before the thread runs: run() loops only while it is true.
            isSearching = true;
            super.start();
        }

        @Override
        public void run() {
            super.run();
            // Each round sends one broadcast and then waits about 2 s. With timeCount rising 3, 6,
            // … 30, the search stops after 10 rounds, about 20 s, unless it is stopped or fails
            // first.
            while (isSearching) {
                if (mDiscovery == null) {
                    continue;
                }
                // Broadcasts the "MSSDP_SEARCH " text to port 3889 on 255.255.255.255. Devices
                // that answer are reported through mOnDiscoveryListener.
                mDiscovery.doDiscovery(3889, "255.255.255.255", "MSSDP_SEARCH ");
                // Ten 200 ms sleeps rather than one long sleep, so a stop request is noticed
                // between slices. SystemClock.sleep does not wake on interrupt, so the flag check
                // is what ends the wait.
                for (int i = 0; i < 10 && isSearching; i++) {
                    SystemClock.sleep(200);
                }
                // Stops before counting the round, so a stopped search ends right away.
                if (!isSearching) {
                    break;
                }
                timeCount += 3;
                if (timeCount >= 30) {
                    break;
                }
            }

            // Unregistering stops late replies from adding rows. Clearing mSearchStaDevice lets
            // refreshList start a new search, unless it already points at a newer one.
            if (mDiscovery != null) {
                mDiscovery.unregisterOnDiscoveryListener(mOnDiscoveryListener);
                mDiscovery = null;
            }
            timeCount = 0;
            if (mSearchStaDevice == this)
                mSearchStaDevice = null;
        }

        private Discovery.OnDiscoveryListener mOnDiscoveryListener = new Discovery.OnDiscoveryListener() {
            @Override
            public void onDiscovery(String remoteAddress, String msg) {
                if (!TextUtils.isEmpty(remoteAddress)) {
                    DeviceBean deviceBean = new DeviceBean();
                    // The remote address is stored as IP, SSID and name alike, so the row shows
                    // the address, and checkDeviceConnected can compare the SSID with the
                    // connected IP.
                    deviceBean.setWifiIP(remoteAddress);
                    deviceBean.setMode(1);
                    deviceBean.setWifiSSID(remoteAddress);
                    Handler handler = weakReference.get();
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(MSG_ADD_NEW_DEVICE, deviceBean));
                    }

                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                LogUtil.e("code : " + errCode + " , msg : " + errMsg);
                // An error ends the loop after the current wait, and run then releases the
                // Discovery.
                isSearching = false;
            }
        };

    }

    /**
     * Returns true only for a mode-1 device while the client is connected to an IP equal to
     * wifiSSID. Rows from discovery carry the address in wifiSSID, so this compares IPs.
     */
    private boolean checkDeviceConnected(int deviceMode, String wifiSSID) {
        boolean isConnected = false;
        if (deviceMode == 1) {//STA mode
            //1. Check client connection
            if (ClientManager.getClient().isConnected()) {
                //2. Check ip address
                isConnected = (wifiSSID.equals(ClientManager.getClient().getConnectedIP()));
            }
        }
        return isConnected;
    }

    private final SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pulls made within one second of a refresh are ignored. For example, a pull at 0 s
            // restarts the search, a second pull at 0.5 s does nothing, and at 1 s the spinner
            // hides and pulls work again.
            if (isRefreshing) {
                return;
            }
            isRefreshing = true;
            // The running search is stopped first. Without this, refreshList would see it still
            // searching and skip the restart.
            stopStaSearchThread();
            mHandler.removeMessages(MSG_SEARCH_DEVICE_LIST);
            mHandler.sendEmptyMessage(MSG_SEARCH_DEVICE_LIST);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isRefreshing = false;
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
        }
    };


    /**
     * Rows are DeviceBeans. Each row shows the SSID, or a fallback name, and an icon that marks
     * the connected device.
     */
    private class DeviceListAdapter extends ArrayAdapter<DeviceBean> {
        private int resourceId;

        DeviceListAdapter(@NonNull Context context, @LayoutRes int resource) {
            super(context, resource);
            this.resourceId = resource;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // A new row view gets a ViewHolder stored in its tag. A recycled view reuses that
                // holder instead of looking up the child views again.
                convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
                viewHolder = new ViewHolder(convertView);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            DeviceBean deviceBean = getItem(position);
            if (deviceBean != null) {
                String wifiSSID = deviceBean.getWifiSSID();
                if (!TextUtils.isEmpty(wifiSSID)) {
                    viewHolder.devNameTv.setText(wifiSSID);
                } else {
                    viewHolder.devNameTv.setText(getString(R.string.unknown_device_name));
                }
                // Worked out again on every draw. connectStateListener redraws the list, so the
                // icon follows connection changes.
                if (checkDeviceConnected(deviceBean.getMode(), deviceBean.getWifiSSID())) {
                    viewHolder.devStateIcon.setImageResource(R.mipmap.ic_device_selected);
                } else {
                    viewHolder.devStateIcon.setImageResource(R.mipmap.ic_device_unselected);
                }
            }
            return convertView;
        }

        private class ViewHolder {
            private ImageView devStateIcon;
            private TextView devNameTv;

            ViewHolder(View view) {
                devStateIcon = view.findViewById(R.id.device_state_icon);
                devNameTv = view.findViewById(R.id.device_name_text);
                view.setTag(this);
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null token removes every pending message and runnable, including the tooltip
        // runnable and the refresh reset.
        mHandler.removeCallbacksAndMessages(null);
        LogUtil.e("====================onDestroy===============");
    }

    @OnClick({R.id.tv_right_devicelist, R.id.iv_left})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_right_devicelist:
                // The right view opens AddCarFragment with the flag true. The left view opens
                // HotConnectionActivity with "back_isGone" set to true.
                start(AddCarFragment.newInstance(true));
                break;
            case R.id.iv_left:
                Intent intent = new Intent(getActivity(),HotConnectionActivity.class);
                intent.putExtra("back_isGone",true);
                startActivity(intent);

                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (getActivity() == null || mAdapter == null)
            return;
        DeviceBean deviceBean = mAdapter.getItem(position);
        if (deviceBean != null) {
            if (deviceBean.getMode() == 1) {//STA mode
                // The search is stopped before connecting. A connection is dropped only when it
                // goes to a different IP.
                stopStaSearchThread();
                String ip = deviceBean.getWifiIP();
                if (!TextUtils.isEmpty(ip) && !ip.equals(ClientManager.getClient().getConnectedIP())) {
                    //stop old connection.
                    if (ClientManager.getClient().isConnected()) {
                        ClientManager.getClient().disconnect();
                    }
                }
                ((MainUi)getActivity()).connectDevice(ip);
                // Saved after the connect call. Later searches auto-connect when this IP answers.
                SpUtil.putString(App.getInstance(), "save_ip", ip);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the search and removes the listener before the view goes, so neither touches views
        // that no longer exist.
        stopStaSearchThread();
        ClientManager.getClient().unregisterConnectStateListener(connectStateListener);
        super.onDestroyView();
        LogUtil.e("=============onDestroyView================");
    }

    public static DeviceListFragment newInstance() {
        return new DeviceListFragment();
    }
}
