/*
 * Runs the main device screen: it hosts the navigation, video and camera-connection child
 * fragments, a settings menu, a list of nearby voice reports ("gossips") and a traffic list.
 * initView builds the menu, lists and adapters, fills the report rows through initGossip from
 * values kept in SpUtil, then registers with EventBus. onResume loads the child fragments, and
 * open_map later swaps between them. Position, report and media events rebuild the rows, play
 * audio, show video popups or fill msgView. The speech button records through the iFlytek dialog,
 * turns the result into text and a keyword, and queues an upload on taskQueue, whose subscriptions
 * are released in onDestroy.
 */
package com.beltatro.adas.fragment;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.norvatra.utils.CommonUtils;
import com.norvatra.utils.GeoHash;
import com.norvatra.utils.LogUtil;
import com.norvatra.utils.SpUtil;
import com.norvatra.utils.voice.VoiceTask;
import com.beltatro.adas.App;
import com.beltatro.adas.R;
import com.beltatro.adas.activity.FeedbackActivity;
import com.beltatro.adas.activity.PlaybackActivity;
import com.beltatro.adas.activity.SettingActivity;
import com.beltatro.adas.activity.TrackCarActivity;
import com.beltatro.adas.activity.TrackQueryActivity;
import com.beltatro.adas.activity.UserInfoActivity;
import com.beltatro.adas.adapter.CommonAdapter;
import com.beltatro.adas.bean.AutoPlayBean;
import com.beltatro.adas.bean.DeviceInitBean;
import com.beltatro.adas.bean.Event;
import com.beltatro.adas.bean.EventBean;
import com.beltatro.adas.bean.GossipData;
import com.beltatro.adas.bean.GossipRuleData;
import com.beltatro.adas.bean.LocationEvent;
import com.beltatro.adas.bean.NoAutoPlayBean;
import com.beltatro.adas.bean.PlayListBean;
import com.beltatro.adas.bean.PlayUrlTypeBean;
import com.beltatro.adas.bean.SettingInfoMenuBean;
import com.beltatro.adas.bean.ViewHolder;
import com.beltatro.adas.net.trafficPlay.task.RxJavaBasedTaskQueue;
import com.beltatro.adas.net.trafficPlay.task.UploadGossipVoiceAsyncTask;
import com.beltatro.adas.utils.VoiceManager;
import com.beltatro.adas.utils.VoicePlayUtils;
import com.beltatro.adas.utils.VoicePlayer;
import com.beltatro.adas.view.AutoPlayVideoPup;
import com.beltatro.adas.view.AutoShowPhotoPup;
import com.beltatro.adas.view.MsgView;
import com.beltatro.adas.view.SettingMenuPopWindows;
import com.google.gson.Gson;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class DeviceShowFragment extends BaseFragment {
    private static final String TAG = "DeviceShowFragment";
    @Bind(R.id.navigate_icon)
    ImageView navigateIcon;
    @Bind(R.id.lv_toast_data)
    ListView lvToastData;
    @Bind(R.id.id_rl_menu)
    RelativeLayout menu;
    @Bind(R.id.msg)
    MsgView msgView;
    @Bind(R.id.rl_say)
    RelativeLayout rlSay;
    @Bind(R.id.open_map)
    RelativeLayout open;
    @Bind(R.id.play_video)
    RelativeLayout playVideoView;
    @Bind(R.id.traffic_play_list)
    ListView trafficList;
    @Bind(R.id.record)
    ImageView record;
    /**
     * Flipped by each open_map click: false takes the branch that replaces NavigateFragment, true
     * the branch that replaces VideoFragment. onResume sets it to false in show mode and to true
     * otherwise.
     */
    private boolean isNavigate;
    private DeviceInitBean deviceInitBean;
    /**
     * Row texts for lvToastData: one row per manual gossip, in gossipsHandList order, then at most
     * one last row for the current auto gossip.
     */
    private List<String> lists;
    private AutoPlayVideoPup autoPlayVideoPup;
    private AutoShowPhotoPup autoShowPhotoPup;
    private double lat;
    private double lon;
    private String location;
    private String userId;
    /**
     * Gossips whose rule has play type 0; index i here matches row i of lists, which the row click
     * listener relies on.
     */
    private List<GossipData.DataBean.BlockBean.GossipsBean> gossipsHandList;
    /**
     * Gossips whose rule has play type 1; only one of them is shown at a time, in the last row of
     * lists.
     */
    private List<GossipData.DataBean.BlockBean.GossipsBean> gossipsAutoList;
    private RxJavaBasedTaskQueue taskQueue;
    private boolean isRecord;
    private VoiceTask task;
    private CommonAdapter<String> adapter;
    private CommonAdapter<String> trafficAdapter;
    /**
     * Shared with trafficAdapter; every type-1 entry of an AutoPlayBean replaces its whole
     * content.
     */
    private List<String> trafficLists = new ArrayList<>();

    /**
     * 获取实例
     *
     * @param deviceInitBean 传递的参数
     * @return DeviceShowFragment
     */
    public static DeviceShowFragment newInstance(DeviceInitBean deviceInitBean) {
        DeviceShowFragment fragment = new DeviceShowFragment();
        Bundle bundle = new Bundle();
        // Stored in the arguments Bundle, so Android hands the bean back when it recreates the
        // fragment.
        bundle.putSerializable("is_init", deviceInitBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * onResume replaces this player when its mediaPlayer is null.
     */
    private VoicePlayer voicePlayer = new VoicePlayer();

    @Override
    protected int getLayoutId() {
        return R.layout.device_show_fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        //获取MainActivity传递的参数 (是否是演示模式 --true 车机模式 --false)
        Bundle bundle = getArguments();
        if (bundle != null) {
            deviceInitBean = (DeviceInitBean) bundle.getSerializable("is_init");
        }

        //菜单的初始化
        initMenuData();
        // These must exist before initGossip, which clears and fills them. The adapter below holds
        // this same lists object, so the later clear and add calls show on screen once
        // notifyDataSetChanged runs.
        lists = new ArrayList<>();
        gossipsHandList = new ArrayList<>();
        gossipsAutoList = new ArrayList<>();
        // Used by initTask to queue uploads and destroyed in releaseTask.
        taskQueue = new RxJavaBasedTaskQueue();
        //初始化GeoHash
        initGossip("UpdateGeoHash");
        // Both list adapters are attached even when the first initGossip call found no row, so
        // the reports and traffic rows that come later have a list to show in.
        {
            adapter = new CommonAdapter<String>(getActivity(), lists, R.layout.item_gossip_listview) {
                @Override
                public void convert(final ViewHolder viewHolder, String item) {
                    //吐槽数据
                    viewHolder.setText(R.id.tv_item_gossip_2, item);
                }
            };
            lvToastData.setAdapter(adapter);
            //吐槽点击的事件
            lvToastData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Rows at or past gossipsHandList.size() are the auto row appended by
                    // initGossip, so tapping them plays nothing.
                    if (position < gossipsHandList.size()) {
                        //播放手动语音
                        voicePlayer.playUrl(App.getInstance(), gossipsHandList.get(position).getVoice());
                    }
                }
            });
            trafficAdapter = new CommonAdapter<String>(getActivity(), trafficLists, R.layout.item_traffic) {
                @Override
                public void convert(ViewHolder viewHolder, String item) {
                    viewHolder.setText(R.id.tv_item_traffic, item);
                }
            };
            trafficList.setAdapter(trafficAdapter);
        }
        // Registered once the lists and adapters exist: a pending sticky event is delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void lazyFetchData() {
    }

    @Override
    public void onResume() {
        // The children are loaded on the first resume only, while view_fragment holds none yet; a
        // return to this screen keeps them. Show mode loads video, camera connection, then
        // navigation; otherwise navigation loads first and the "switch_video" preference orders
        // the other two. The voice player that onPause stopped is made again.
        if (voicePlayer.mediaPlayer == null) {
            voicePlayer = new VoicePlayer();
        }
        if (getChildFragmentManager().findFragmentById(R.id.view_fragment) == null) {
            VideoFragment videoFragment = VideoFragment.newInstance();
            CameraConnectionFragment cameraConnectionFragment = CameraConnectionFragment.newInstance();
            NavigateFragment navigateFragment = NavigateFragment.newInstance();
            // deviceInitBean is used without a null check, so the fragment must be created through newInstance
            // with the "is_init" argument.
            if (deviceInitBean.isShowMode()) {
                //显示三个Fragment
                loadRootFragment(R.id.view_fragment, videoFragment);
                loadRootFragment(R.id.view_fragment, cameraConnectionFragment);
                loadRootFragment(R.id.view_fragment, navigateFragment);
                navigateIcon.setImageResource(R.mipmap.icon_navi);
                isNavigate = false;
            } else {
                // When the preference was never saved, the default false applies, so camera
                // connection is loaded before video.
                boolean switchVideo = SpUtil.getBoolean(App.getInstance(), "switch_video", false);
                loadRootFragment(R.id.view_fragment, navigateFragment);//导航Fragment加载到根布局!
                if (switchVideo) {
                    loadRootFragment(R.id.view_fragment, videoFragment);
                    loadRootFragment(R.id.view_fragment, cameraConnectionFragment);
                } else {
                    loadRootFragment(R.id.view_fragment, cameraConnectionFragment);
                    loadRootFragment(R.id.view_fragment, videoFragment);
                }
                navigateIcon.setImageResource(R.mipmap.icon_recorder);
                isNavigate = true;
            }
        }
        super.onResume();
    }

    @OnClick({R.id.id_rl_menu, R.id.rl_say, R.id.play_video, R.id.rl_set, R.id.open_map})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_say://讯飞语音识别
                initSpeech(getActivity());
                break;
            case R.id.id_rl_menu:
                //弹出PopupWindow
                settingMenuPopWindows.show(menu);
                break;
            case R.id.rl_set:
                // isRecord starts false, so the first tap shows the recording icon and posts
                // EventBean(13), the next shows the idle icon and posts EventBean(14), and so on
                // in turn.
                if (!isRecord) {
                    record.setImageResource(R.mipmap.recording);
                    EventBus.getDefault().post(new EventBean(13));
                    isRecord = true;
                } else {
                    record.setImageResource(R.mipmap.record);
                    EventBus.getDefault().post(new EventBean(14));
                    isRecord = false;
                }
                break;
            case R.id.open_map:
                // Each branch replaces the child shown now (the map, or the video), which replaces
                // the container's children. When none is found, only the icon and isNavigate change.
                if (!isNavigate) {
                    VideoFragment videoFragment = VideoFragment.newInstance();
                    CameraConnectionFragment cameraConnectionFragment = CameraConnectionFragment.newInstance();
                    // Returns null when no NavigateFragment is among the children; the guard below
                    // then skips the replace.
                    SupportFragment supportFragment = findChildFragment(NavigateFragment.class);
                    boolean switchVideo = SpUtil.getBoolean(App.getInstance(), "switch_video", false);
                    if (supportFragment != null) {
                        // With "switch_video" true the map gives way to camera connection,
                        // otherwise to video.
                        if (switchVideo) {
                            supportFragment.replaceFragment(cameraConnectionFragment, false);
                        } else {
                            supportFragment.replaceFragment(videoFragment, false);
                        }
                    }
                    navigateIcon.setImageResource(R.mipmap.icon_recorder);
                    isNavigate = true;
                } else {
                    NavigateFragment fragment = NavigateFragment.newInstance();
                    SupportFragment supportFragment = findChildFragment(VideoFragment.class);
                    if (supportFragment != null) {
                        supportFragment.replaceFragment(fragment, false);
                    }
                    navigateIcon.setImageResource(R.mipmap.icon_navi);
                    isNavigate = false;
                }
                break;
            case R.id.play_video:
                playRules();
                break;
            default:
                break;
        }

    }

    /**
     * 设置菜单的项
     */
    private void initMenuData() {
        settingMenuPopWindows = new SettingMenuPopWindows(getActivity(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        settingMenuPopWindows.setItemOnClickListener(onitemClick);
        // The order of these addAction calls sets the positions 0 to 5 that onitemClick switches
        // on; inserting or moving an item shifts every later case.
        settingMenuPopWindows.addAction(new SettingInfoMenuBean(getContext(), R.string.settings, R.mipmap.set));
        settingMenuPopWindows.addAction(new SettingInfoMenuBean(getContext(), R.string.track, R.mipmap.track));
        settingMenuPopWindows.addAction(new SettingInfoMenuBean(getContext(), R.string.playback, R.mipmap.back_play));
        settingMenuPopWindows.addAction(new SettingInfoMenuBean(getContext(), R.string.find_car, R.mipmap.find_car));
        settingMenuPopWindows.addAction(new SettingInfoMenuBean(getContext(), R.string.me, R.mipmap.me));
        settingMenuPopWindows.addAction(new SettingInfoMenuBean(getContext(), R.string.feedback, R.mipmap.feedback));
    }

    private SettingMenuPopWindows settingMenuPopWindows;
    private int j = 0;

    /**
     * 菜单项的点击事件
     */
    private SettingMenuPopWindows.OnItemOnClickListener onitemClick = new SettingMenuPopWindows.OnItemOnClickListener() {
        @Override
        public void onItemClick(SettingInfoMenuBean item, int position) {
            // Each position opens the screen of the menu item added at that index in initMenuData;
            // any other position does nothing.
            switch (position) {
                case 0:
                    startActivity(SettingActivity.class);
                    break;
                case 1:
                    startActivity(TrackQueryActivity.class);
                    break;
                case 2:
                    startActivity(PlaybackActivity.class);
                    break;
                case 3:
                    startActivity(TrackCarActivity.class);
                    break;
                case 4:
                    startActivity(UserInfoActivity.class);
                    break;
                case 5:
                    startActivity(FeedbackActivity.class);
                    break;
                default:
                    break;
            }
        }
    };

    //自动播放的媒体数据
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAutoSynEvent(AutoPlayBean autoPlayBean) {
        // Sticky, so an AutoPlayBean posted before register is still delivered when initView
        // registers. Type 2 opens a video popup for that entry's URLs, type 1 fills the traffic
        // list and plays its first URL, other types are skipped. E.g. entries [type 1: a, b] and
        // [type 2: v] list a and b, play a and open a popup for v.
        List<PlayListBean> autoPlayListBean = autoPlayBean.getPlayListBeans();
        for (int i = 0; i < autoPlayListBean.size(); i++) {
            int type = autoPlayListBean.get(i).getType();
            List<String> urlList = autoPlayListBean.get(i).getUrlList();
            if (type == 2) {
                playVideo(urlList);
            } else if (type == 1) {
                // Each type-1 entry replaces the list rather than appending, so with two such
                // entries only the second's URLs stay listed, though each one's first URL is
                // passed to playUrl.
                trafficLists.clear();
                trafficLists.addAll(urlList);
                trafficAdapter.notifyDataSetChanged();
                if (!trafficLists.isEmpty()) {
                    voicePlayer.playUrl(App.getInstance(), trafficLists.get(0));
                }
            }
        }
    }

    /**
     * Rebuilt on each NoAutoPlayBean and then handed to msgView.
     */
    private List<PlayUrlTypeBean> urlLists = new ArrayList<>();

    /**
     * 有非实时类型的媒体数据（图片、视频）
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoAutoSynEvent(NoAutoPlayBean noAutoPlayBean) {
        List<PlayListBean> noAutoPlayBeanPlayListBeans = noAutoPlayBean.getPlayListBeans();
        // Cleared first so msgView receives only the items of the latest event.
        if (!urlLists.isEmpty()) {
            urlLists.clear();
        }
        // Each URL of a type 1, 2 or 3 entry becomes one PlayUrlTypeBean with that type, in order.
        // E.g. [type 3: p] and [type 2: v1, v2] give (3, p), (2, v1), (2, v2). Entries of any
        // other type add nothing.
        for (int i = 0; i < noAutoPlayBeanPlayListBeans.size(); i++) {
            int type = noAutoPlayBeanPlayListBeans.get(i).getType();
            List<String> urlList = noAutoPlayBeanPlayListBeans.get(i).getUrlList();
            if (type == 2) {
                if (!urlList.isEmpty()) {
                    for (String url : urlList) {
                        PlayUrlTypeBean playUrlTypeBean = new PlayUrlTypeBean();
                        playUrlTypeBean.setType(2);
                        playUrlTypeBean.setUrl(url);
                        urlLists.add(playUrlTypeBean);
                    }
                }
            } else if (type == 1) {
                if (!urlList.isEmpty()) {
                    for (String url : urlList) {
                        PlayUrlTypeBean playUrlTypeBean = new PlayUrlTypeBean();
                        playUrlTypeBean.setType(1);
                        playUrlTypeBean.setUrl(url);
                        urlLists.add(playUrlTypeBean);
                    }
                }
            } else if (type == 3) {
                if (!urlList.isEmpty()) {
                    for (String url : urlList) {
                        PlayUrlTypeBean playUrlTypeBean = new PlayUrlTypeBean();
                        playUrlTypeBean.setType(3);
                        playUrlTypeBean.setUrl(url);
                        urlLists.add(playUrlTypeBean);
                    }
                }
            }
        }
        try {
            // msgView is null once the binder's unbind has run, and the event is then ignored;
            // deleteAll before add keeps the view from repeating old items.
            if (msgView != null) {
                msgView.deleteAll();
                msgView.add(urlLists);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*播放消息中选中的视频*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayEvent(PlayUrlTypeBean playUrlTypeBean) {
        int type = playUrlTypeBean.getType();
        String url = playUrlTypeBean.getUrl();
        // Only a selected video (type 2) is acted on; it plays in a popup made for a one-URL list.
        // Other types do nothing here.
        switch (type) {
            case 2:
                List<String> urlList = new ArrayList<>();
                urlList.add(url);
                playVideo(urlList);
                break;
            default:
                break;
        }

    }


    private void playRules() {
        msgView.delete();
    }


    private void playVideo(List<String> urlList) {
        // The local variable, not the field of the same name, holds the popup, so every call
        // builds and shows a new one.
        AutoPlayVideoPup autoPlayVideoPup = new AutoPlayVideoPup(getActivity(), urlList);
        autoPlayVideoPup.show();
    }

    private void showPhoto(List<String> urlList) {
        // The popup is built only while the field is null; once set, later calls show nothing.
        if (autoShowPhotoPup == null) {
            autoShowPhotoPup = new AutoShowPhotoPup();
            autoShowPhotoPup.showPopupWindow(getActivity(), urlList);
        }
    }

    /**
     * 接收当前位置信息
     *
     * @param event 位置事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLocationEvent(LocationEvent event) {
        // A zero latitude or longitude counts as no fix, and the previous values stay: lat 0 with
        // lon 116 is ignored. initGossip later overwrites these fields from SpUtil.
        if (event.getLat() != 0 && event.getLon() != 0) {
            lat = event.getLat();
            lon = event.getLon();
            location = event.getLocation();
        }
    }

    /**
     * 接收事件的方法
     * post的方式是否是MAIN STICKY(粘性事件)
     *
     * @param event 事件
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(Event event) {
        //更新GeoHash
        if (event.getMsg().equals("UpdateGeoHash")) {
            LogUtil.e(TAG, "更新GeoHash区块");
            // Both rebuild the rows from cleared lists: UpdateGeoHash also resets the gossip lists,
            // UpdateNewGossip appends the new gossips to them.
            lists.clear();
            initGossip("UpdateGeoHash");
            adapter.notifyDataSetChanged();
        }
        //接收新生成的吐槽信息
        if (event.getMsg().equals("UpdateNewGossip")) {
            LogUtil.i(TAG, "更新吐槽数据");
            lists.clear();
            initGossip("UpdateNewGossip");
            adapter.notifyDataSetChanged();
        }
        //接收更新自动语音的item数据
        if (event.getMsg().equals("completeding_next")) {
            // Requires a non-empty lists and an index inside gossipsAutoList. The last row is
            // swapped for the auto gossip at that index, e.g. index 2 shows the third auto gossip.
            lists.remove(lists.size() - 1);
            int i = event.getAutoPlayVoideCount();
            lists.add(CommonUtils.getTime(gossipsAutoList.get(i).getGossipTime()) + "    " + gossipsAutoList.get(i).getKeyword() + "  " + gossipsAutoList.get(i).getFileDuration() + "\"");
            adapter.notifyDataSetChanged();
        }
        //清除当前自动播放的item数据
        if (event.getMsg().equals("completed")) {
            // Only a count of 0 removes the last row, the one showing the auto gossip; any other
            // count leaves the rows as they are.
            if (event.getAutoPlayVoideCount() == 0) {
                if (lists.size() > 0) {
                    lists.remove(lists.size() - 1);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        voicePlayer.stop();
        VoicePlayUtils.getInstance(App.getInstance()).stopPlayTask();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        voicePlayer.stop();
        // Upload subscriptions are cancelled and the queue destroyed before unregistering, so no
        // further events reach this fragment after onDestroy.
        releaseTask();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化GeoHash 以及吐槽集合
     */
    private void initGossip(String msg) {
        // Position comes from SpUtil, overwriting what onEventLocationEvent set. Missing keys give
        // lat and lon 0 and an empty location and userId; parseDouble throws if a stored value is
        // not a number.
        lat = Double.parseDouble(SpUtil.getString(getActivity(), "lat", "0"));
        lon = Double.parseDouble(SpUtil.getString(getActivity(), "lon", "0"));
        location = SpUtil.getString(getActivity(), "location", "");
        userId = SpUtil.getString(getActivity(), "userId", "");
        //数据源
        int geoHashCount = SpUtil.getInt(getActivity(), "BLOCK_PRECISION", 7);
        List<String> geoHashs = GeoHash.getGeoHash(lat, lon, geoHashCount);
        // When no rule list is stored, no gossip is sorted into either list.
        List<GossipRuleData.DataBean> gossipRuleList = SpUtil.getList(getActivity(), "GossipRule");
        if (msg.equals("UpdateGeoHash")) {
            gossipsAutoList.clear();
            gossipsHandList.clear();
        }
        for (String geohash : geoHashs) {
            // The key is the cell followed by msg, so each mode reads its own set: a cell "abc"
            // with msg "UpdateNewGossip" reads "abcUpdateNewGossip".
            List<GossipData.DataBean.BlockBean.GossipsBean> gossipsBeanList = SpUtil.getList(getActivity(), geohash + msg);
            if (gossipsBeanList != null && gossipRuleList != null) {
                // Rules form the outer loop, so gossips are grouped in rule order, then in stored
                // order. A gossip matched by two rules with its typeId is added twice, and a rule
                // whose play type is neither 0 nor 1 adds nothing.
                for (GossipRuleData.DataBean gossipRule : gossipRuleList) {
                    for (GossipData.DataBean.BlockBean.GossipsBean gossipsBean : gossipsBeanList) {
                        if (gossipsBean.getTypeId() == gossipRule.getTypeId()) {
                            if (gossipRule.getPlayType() == 1) {
                                //自动播放的
                                gossipsAutoList.add(gossipsBean);
                            }
                            if (gossipRule.getPlayType() == 0) {
                                //手动播放的
                                gossipsHandList.add(gossipsBean);
                            }
                        }
                    }
                }
            }
        }
        if (gossipsHandList.size() > 0) {
            //有数据
            LogUtil.e(TAG, "手动数据条数" + gossipsHandList.size());
            // Rows are appended, so callers clear lists first. Each row reads time, four spaces,
            // keyword, two spaces, then the duration and a double quote.
            for (GossipData.DataBean.BlockBean.GossipsBean gossipsBean : gossipsHandList) {
                lists.add(CommonUtils.getTime(gossipsBean.getGossipTime()) + "    " + gossipsBean.getKeyword() + "  " + gossipsBean.getFileDuration() + "\"");
            }
        }
        if (gossipsAutoList.size() > 0) {
            LogUtil.i(TAG, "自动数据条数" + gossipsAutoList.size());
            // Only the first auto gossip gets a row, while the whole list goes to the player;
            // "completeding_next" events later swap this row for the next one.
            lists.add(CommonUtils.getTime(gossipsAutoList.get(0).getGossipTime()) + "    " + gossipsAutoList.get(0).getKeyword() + "  " + gossipsAutoList.get(0).getFileDuration() + "\"");
            //播放自动语音
            voicePlayer.playUrl(App.getInstance(), gossipsAutoList);
        }
    }

    /**
     * 播放语音吐槽 通过播放工具类
     *
     * @param gossipsBeanList 吐槽集合
     */
    private void playGossipVioce(List<GossipData.DataBean.BlockBean.GossipsBean> gossipsBeanList) {
        if (gossipsBeanList != null) {
            // Each gossip becomes a VoiceTask with id 0 submitted to VoiceManager. Only the last
            // one built is passed to setVoiceTask; with an empty list it receives the task field's
            // earlier value, null if none was ever made.
            for (int i = 0; i < gossipsBeanList.size(); i++) {
                task = new VoiceTask();
                task.setId(0);
                task.setUrl(gossipsBeanList.get(i).getVoice());
                VoiceManager.getInstance(App.getInstance()).submit(task);
            }
            VoicePlayUtils.getInstance(App.getInstance()).setVoiceTask(task);
        }
    }


    /**
     * 初始化语音识别弹出 讯飞语音
     *
     * @param context 当前Fragment的父类Activity
     */
    public void initSpeech(Context context) {
        RecognizerDialog mDialog = new RecognizerDialog(context, null);
        // A random UUID file name under external storage keeps each recording from overwriting an
        // earlier one.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + UUID.randomUUID().toString() + ".wav";
        mDialog.setParameter("language", "zh_cn");
        mDialog.setParameter("accent", "mandarin");
        mDialog.setParameter("asr_audio_path", path);
        mDialog.setParameter("audio_format", "wav");
        mDialog.setListener(new RecognizerDialogListener() {
            @Override
            public void onResult(RecognizerResult recognizerResult, boolean isLast) {
                // Only results with isLast false are parsed and uploaded; the final callback does
                // nothing.
                if (!isLast) {
                    //Json格式转换
                    String result = parseVoice(recognizerResult.getResultString());
                    File voiceFile = new File(path);
                    MediaPlayer player = new MediaPlayer();
                    int duration = 0;
                    try {
                        player.setDataSource(path);
                        player.prepare();
                        // MediaPlayer reports milliseconds; that number is uploaded as a string, e.g.
                        // "3200" for a 3.2 s clip, or "0" when the file cannot be prepared.
                        duration = player.getDuration();//获取音频的时长
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    player.release();
                    SystemClock.sleep(500);
                    App.getInstance().gLogger.error("吐槽时间是否出现异常：" + duration);
                    loadGossipVoice(result, voiceFile, path, duration);
                }
            }

            @Override
            public void onError(SpeechError speechError) {

            }
        });
        mDialog.show();
    }

    /**
     * 关键词的匹配，上传吐槽信息
     *
     * @param result    语音转文字内容
     * @param voiceFile 语音文件
     * @param path      本地路径
     * @param duration  音频时长
     */
    private void loadGossipVoice(String result, File voiceFile, String path, int duration) {
        // Stays empty when the keyword list is missing or no keyword occurs in the text. The first
        // match in list order wins: with [jam, accident] and text holding both, "jam" is chosen.
        String keyword = "";
        List<String> keyWords = SpUtil.getList(getActivity(), "keyword");
        if (keyWords == null) {
            showToast("关键词没有获取成功，请查看MainService");
        } else {
            // 遍历集合，取第一个匹配的关键词
            for (String word : keyWords) {
                if (result.contains(word)) {
                    keyword = word;
                    break;
                }
            }
        }
        if (voiceFile == null) {
            showToast("语音文件保存失败");
        }
        UploadGossipVoiceAsyncTask uploadGossipVoiceAsyncTask = new UploadGossipVoiceAsyncTask();
        // The values are passed as strings, longitude before latitude, with a fixed "1"; the
        // duration is the millisecond count from the recognizer callback.
        uploadGossipVoiceAsyncTask.setUploadGossipVoiceParm(lon + "", lat + "", userId, location, "1", keyword, duration + "", result, voiceFile);
        initTask(uploadGossipVoiceAsyncTask);
    }

    /**
     * RxJava异步处理上传语音文件
     *
     * @param task 吐槽语音信息
     */
    private void initTask(final UploadGossipVoiceAsyncTask task) {
        LogUtil.i(TAG, "Add task (" + task.getTaskId() + ") to queue");
        // The subscription is kept in subscriptionList so releaseTask can cancel it when the
        // fragment is destroyed.
        Observable<Void> observable = taskQueue.addTask(task);
        Subscription subscription = observable.subscribe(new Subscriber<Void>() {
            @Override
            public void onCompleted() {
                LogUtil.i(TAG, "Task (" + task.getTaskId() + ") complete");
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.i(TAG, "Task (" + task.getTaskId() + ") failed, error message: " + e.getMessage());
            }

            @Override
            public void onNext(Void aVoid) {

            }
        });
        subscriptionList.add(subscription);
    }

    private List<Subscription> subscriptionList = new ArrayList<>();

    /**
     * 释放异步上传的任务队列
     */
    public void releaseTask() {
        // Every upload subscription is cancelled before the queue itself is destroyed.
        for (Subscription subscription : subscriptionList) {
            subscription.unsubscribe();
        }
        taskQueue.destroy();
    }

    /**
     * json数据解析
     *
     * @param resultString 识别结果的json
     * @return 拼接后的文字
     */
    public String parseVoice(String resultString) {
        Gson gson = new Gson();
        // The JSON holds a ws array of segments, each with a cw array of candidates; the first
        // candidate's w of every segment is joined. E.g. ws [{cw:[{w:"A"}]}, {cw:[{w:"B"}]}] gives
        // "AB". A missing ws or an empty cw throws.
        Voice voiceBean = gson.fromJson(resultString, Voice.class);
        StringBuffer sb = new StringBuffer();
        ArrayList<Voice.WSBean> ws = voiceBean.ws;
        for (Voice.WSBean wsBean : ws) {
            String word = wsBean.cw.get(0).w;
            sb.append(word);
        }
        return sb.toString();
    }

    /**
     * The field names ws, cw and w must match the recognizer's JSON keys, since Gson maps fields
     * by name.
     */
    public class Voice {
        public ArrayList<WSBean> ws;

        public class WSBean {
            public ArrayList<CWBean> cw;
        }

        public class CWBean {
            public String w;
        }
    }

}
