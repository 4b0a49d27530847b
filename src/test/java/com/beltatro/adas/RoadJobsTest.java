package com.beltatro.adas;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.beltatro.adas.activity.FeedbackActivity;
import com.beltatro.adas.activity.HotConnectionActivity;
import com.beltatro.adas.activity.MainUi;
import com.beltatro.adas.activity.PlaybackActivity;
import com.beltatro.adas.activity.SettingActivity;
import com.beltatro.adas.activity.TrackCarActivity;
import com.beltatro.adas.activity.TrackQueryActivity;
import com.beltatro.adas.activity.UserInfoActivity;
import com.beltatro.adas.bean.SettingInfoMenuBean;
import com.beltatro.adas.fragment.DeviceShowFragment;
import com.beltatro.adas.fragment.NavigateFragment;
import com.beltatro.adas.fragment.VideoFragment;
import com.beltatro.adas.map.download.OfflineMapActivity;
import com.beltatro.adas.net.trafficPlay.model.TrafficRuleService;
import com.beltatro.adas.service.MainService;
import com.beltatro.adas.view.AutoPlayVideoPup;
import com.norvatra.utils.SpUtil;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Road jobs from the device screen with a GPS fix: track, voice reports, traffic prompts, menu, map.
 * Each test that needs AMap fixes runs in its own sandbox (@Config): AMap location keeps state that
 * outlives a test, and a second client in the same sandbox gets no fix.
 */
@RunWith(RobolectricTestRunner.class)
public class RoadJobsTest {
    private App app;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private ActivityController<MainUi> main;
    private ServiceController<MainService> mainService;
    private ServiceController<TrafficRuleService> trafficService;
    private String server;

    @Before
    public void setUp() throws Exception {
        server = System.getProperty("adas.server");
        TestServers.startBackend();
        app = (App) RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SpUtil.putString(app, "phone", "13800000001"); // a stored session
        SpUtil.putString(app, "accessToken", "t");
        SpUtil.putString(app, "userId", "1");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        if (mainService != null) mainService.destroy();
        if (trafficService != null) trafficService.destroy();
        EventBus.getDefault().removeAllStickyEvents();
        if (server != null) System.setProperty("adas.server", server); // tests in other sandboxes use their own backend
    }

    @Test
    @Config(instrumentedPackages = "road.track")
    public void trackIsUploadedAndShownOnTheTrackAndFindCarScreens() throws Exception {
        DeviceShowFragment screen = openDeviceScreen();
        driveTo(31.2324, 121.4692);
        Thread.sleep(3000); // MainService keeps a point 3 s (real time) after the last one when heading east
        LatLng at = driveTo(31.2324, 121.4702);
        // Its upload timer ticks every 3 minutes of real time: the test runs the tick.
        ((Runnable) ReflectionHelpers.getField(mainService.get(), "task")).run();
        waitFor(() -> get("app/track/getHistory?carId=123456789").contains(String.valueOf(at.longitude)));

        TrackQueryActivity track = (TrackQueryActivity) menuItem(screen, 1);
        Polyline line = waitFor(() -> ReflectionHelpers.getField(track, "trackLine"));
        assertEquals(at, line.getPoints().get(line.getPoints().size() - 1));
        TrackCarActivity car = (TrackCarActivity) menuItem(screen, 3);
        Marker marker = waitFor(() -> ReflectionHelpers.getField(car, "carMarker"));
        assertEquals(at, marker.getPosition());
    }

    @Test
    @Config(instrumentedPackages = "road.voice")
    public void voiceReportsAreUploadedPulledListedAndPlayed() throws Exception {
        DeviceShowFragment screen = openDeviceScreen();
        driveTo(31.2324, 121.4692);
        waitFor(() -> SpUtil.getList(app, "keyword"));
        say(screen, "前面堵车了");
        say(screen, "路口有事故");
        say(screen, "这里在施工");
        JSONArray stored = waitFor(() -> storedReports("wtw3sj", 3));
        assertEquals("堵车 事故 施工", stored.getJSONObject(0).getString("keyword") + " "
                + stored.getJSONObject(1).getString("keyword") + " " + stored.getJSONObject(2).getString("keyword"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5)); // MainService pulls new reports every 5 minutes
        ListView rows = screen.getView().findViewById(R.id.lv_toast_data);
        waitFor(() -> rows.getChildCount() == 2);
        assertTrue(shownRow(rows, 0).contains("施工"));  // the manual report
        assertTrue(shownRow(rows, 1).contains("堵车"));  // the auto report now playing
        ShadowMediaPlayer voice = playing();
        assertEquals(DataSource.toDataSource(stored.getJSONObject(0).getString("voice")), voice.getDataSource());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(rows.getAdapter().getItem(1).toString().contains("事故"));
        assertEquals(DataSource.toDataSource(stored.getJSONObject(1).getString("voice")), playing().getDataSource());

        rows.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource(stored.getJSONObject(2).getString("voice")), playing().getDataSource());

        // Feedback and back: a report pulled after the return plays.
        leaveAndReturn(screen, 5);
        say(screen, "又堵车了");
        waitFor(() -> storedReports("wtw3sj", 4));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // The new pull rebuilds the rows: the manual report once, then the auto report now playing.
        waitFor(() -> rows.getAdapter().getItem(rows.getAdapter().getCount() - 1).toString().contains("堵车"));
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(DataSource.toDataSource(stored.getJSONObject(0).getString("voice")), playing().getDataSource());
    }

    @Test
    @Config(instrumentedPackages = "road.traffic")
    public void trafficPromptsFillTheTrafficListAndMessages() throws Exception {
        DeviceShowFragment screen = openDeviceScreen();
        leaveAndReturn(screen, 0); // the settings screen and back
        trafficService = Robolectric.buildService(TrafficRuleService.class).create(); // App started it
        driveTo(31.2324, 121.4692);
        waitFor(() -> SpUtil.getList(app, "facilitiesList") != null && SpUtil.getList(app, "EdogData") != null
                && SpUtil.getList(app, "TrafficPlayRulesData") != null);
        driveTo(31.2324, 121.4693); // inside facility area 1, near both speed cameras

        // Auto: the speed camera rule (regulation 2) fills the traffic list, its voice plays, its video opens.
        ListView traffic = screen.getView().findViewById(R.id.traffic_play_list);
        String voice = waitFor(() -> traffic.getAdapter().getCount() > 0 && traffic.getAdapter().getItem(0).toString().endsWith("/regulation/2.wav")
                ? traffic.getAdapter().getItem(0).toString() : null);
        assertEquals(DataSource.toDataSource(voice), playing().getDataSource());
        assertTrue(ReflectionHelpers.<List<?>>getField(ShadowDialog.getLatestDialog(), "urlList").contains(voice.replace(".wav", ".avi")));
        // The rest (camera rule 4, facility rule 3: voice, video and photo each) fill the message view.
        TextView badge = screen.getView().findViewById(R.id.msg_count);
        waitFor(() -> "6".contentEquals(badge.getText()));
        Dialog shown = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 6 && ShadowDialog.getLatestDialog() == shown; i++) {
            tap(screen, R.id.play_video);
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof AutoPlayVideoPup);
        assertTrue(videoOf(ShadowDialog.getLatestDialog()).matches(".*/regulation/[34]\\.avi"));

        // A place with no auto prompt (the school area, away from the speed camera): its no-auto prompts come after.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // AMap takes no faster move
        driveTo(31.2309, 121.4665);
        waitFor(() -> "6".contentEquals(badge.getText()));
        // Rotated: the new device screen gets the held auto prompt (not the later no-auto one) and opens its video.
        Dialog before = ShadowDialog.getLatestDialog();
        main.recreate();
        assertTrue(ShadowDialog.getLatestDialog() != before);
        assertEquals(voice.replace(".wav", ".avi"), videoOf(ShadowDialog.getLatestDialog()));
    }

    @Test
    @Config(instrumentedPackages = "road.blocks")
    public void aNewBlocksReportsPlayFromTheFirstEachOnceAndAClipThatCannotLoadEndsThem() throws Exception {
        // AMap takes a fix only as far from the last one as the car can drive meanwhile: each move waits.
        DeviceShowFragment screen = openDeviceScreen();
        driveTo(31.2419, 121.4710); // block wtw3sp
        waitFor(() -> SpUtil.getList(app, "keyword"));
        ShadowMediaPlayer.setMediaInfoProvider(ds -> null); // the recording cannot be read
        say(screen, "前面堵车了");
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        driveTo(31.2419, 121.4717); // wtw3sr, the next block east: no pull
        say(screen, "路口有事故");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        driveTo(31.2357, 121.4705); // wtw3sj, two blocks south
        say(screen, "前面堵车了");
        say(screen, "路口有事故");
        JSONObject first = waitFor(() -> storedReports("wtw3sp", 1)).getJSONObject(0);
        assertEquals("0", first.getString("fileDuration"));
        String unreachable = waitFor(() -> storedReports("wtw3sr", 1)).getJSONObject(0).getString("voice");
        ShadowMediaPlayer.addException(DataSource.toDataSource(unreachable), new IOException("unreachable"));
        waitFor(() -> storedReports("wtw3sj", 2));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5)); // the pull here plays both reports
        ListView rows = screen.getView().findViewById(R.id.lv_toast_data);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(271)); // the second one plays when the car is back
        driveTo(31.2419, 121.4710); // the new block's pull replaces the list
        waitFor(() -> rows.getAdapter().getCount() == 1 && rows.getAdapter().getItem(0).toString().endsWith(" 0\""));
        assertEquals(DataSource.toDataSource(first.getString("voice")), playing().getDataSource());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181)); // then the other block's, which cannot load
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    @Config(instrumentedPackages = "road.malformed")
    public void malformedReportAndCameraRepliesAreAskedForAgain() throws Exception {
        openDeviceScreen();
        trafficService = Robolectric.buildService(TrafficRuleService.class).create(); // App started it
        boolean[] cameras = {false};
        HttpServer gateway = TestServers.answering(exchange -> { // for one fix: a report block without its list, camera data that is no object
            cameras[0] |= exchange.getRequestURI().getPath().endsWith("traffic/getData");
            return exchange.getRequestURI().getPath().contains("traffic") ? "{\"code\":0,\"data\":[]}"
                    : "{\"code\":0,\"data\":{\"wtw3sj\":{}}}";
        });
        String backend = System.getProperty("adas.server");
        try {
            System.setProperty("adas.server", "http://127.0.0.1:" + gateway.getAddress().getPort());
            driveTo(31.2324, 121.4692);
            waitFor(() -> cameras[0] && ShadowToast.showedToast("获取吐槽数据成功"));
            Thread.sleep(500); // the camera reply reaches the main looper
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            gateway.stop(0);
            System.setProperty("adas.server", backend);
        }
        driveTo(31.2324, 121.4693); // the same block: the cameras are asked for again
        waitFor(() -> SpUtil.getList(app, "EdogData") != null && !SpUtil.getList(app, "EdogData").isEmpty());
    }

    @Test
    public void stoppedMainServicePullsNoMore() throws Exception {
        openDeviceScreen();
        mainService.destroy(); // the app stops it after a sign-in
        mainService = null;
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertTrue(!ShadowToast.showedToast("没有获取到GPS定位经纬度信息")); // what a pull says with no fix yet
    }

    @Test
    public void menuShowsSixItemsEachOpeningItsScreen() throws Exception {
        DeviceShowFragment screen = openDeviceScreen();
        int[] titles = {R.string.settings, R.string.track, R.string.playback, R.string.find_car, R.string.me, R.string.feedback};
        Class<?>[] opens = {SettingActivity.class, TrackQueryActivity.class, PlaybackActivity.class, TrackCarActivity.class,
                UserInfoActivity.class, FeedbackActivity.class};
        for (int i = 0; i < titles.length; i++) {
            tap(screen, R.id.id_rl_menu);
            PopupWindow menu = shadowOf(app).getLatestPopupWindow();
            ListView items = (ListView) menu.getContentView();
            assertTrue(menu.isShowing());
            assertEquals(6, items.getAdapter().getCount());
            assertEquals(app.getString(titles[i]), ((SettingInfoMenuBean) items.getAdapter().getItem(i)).mTitle.toString());
            items.performItemClick(null, i, i);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(opens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertTrue(!menu.isShowing());
        }
    }

    @Test
    @Config(instrumentedPackages = "road.map")
    public void mapSwitchesWithVideoShowsPositionAndOfflineCities() throws Exception {
        DeviceShowFragment screen = openDeviceScreen();
        LatLng at = driveTo(31.2324, 121.4692);
        Marker here = ReflectionHelpers.getField(screen.findChildFragment(NavigateFragment.class), "positionMarker");
        assertEquals(at, here.getPosition());

        tap(screen, R.id.open_map); // to the video
        assertEquals(null, screen.findChildFragment(NavigateFragment.class));
        assertTrue(screen.findChildFragment(VideoFragment.class).isAdded());
        tap(screen, R.id.open_map); // back to the map, at the current position
        assertEquals(null, screen.findChildFragment(VideoFragment.class));
        here = ReflectionHelpers.getField(screen.findChildFragment(NavigateFragment.class), "positionMarker");
        assertEquals(at, here.getPosition());

        Activity settings = menuItem(screen, 0);
        ListView rows = settings.findViewById(R.id.id_lv_set);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (app.getString(R.string.offline_map_download).equals(rows.getAdapter().getItem(i))) rows.performItemClick(null, i, i);
        }
        ViewGroup offline = (ViewGroup) ((ViewGroup) open(OfflineMapActivity.class, shadowOf(settings).getNextStartedActivity())
                .findViewById(R.id.map_container)).getChildAt(0);
        TextView status = (TextView) offline.getChildAt(0);
        ListView cities = (ListView) offline.getChildAt(1);
        assertTrue(cities.getAdapter().getCount() > 300); // the SDK's city list
        String city = cities.getAdapter().getItem(0).toString();
        cities.performItemClick(null, 0, 0);
        assertEquals(city + " 开始下载", status.getText().toString());
        // Then the SDK's progress, or its error (here no map server is reachable).
        waitFor(() -> status.getText().toString().matches(city + " (下载中 \\d+%|下载失败\\(\\d+\\))"));
    }

    private static String videoOf(Dialog popup) {
        return ReflectionHelpers.<Object>getField(popup.findViewById(R.id.videoView), "mUri").toString();
    }

    private ShadowMediaPlayer playing() {
        ShadowMediaPlayer found = null;
        for (ShadowMediaPlayer p : players) if (p.getState() == ShadowMediaPlayer.State.STARTED) found = p;
        assertTrue("nothing plays", found != null);
        return found;
    }

    /** A tap on the device screen; its clicks are debounced until the next frame. */
    private static void tap(DeviceShowFragment screen, int id) {
        screen.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The speech dialog (the iFlytek stand-in) takes the words typed into it. */
    private void say(DeviceShowFragment screen, String words) throws Exception {
        tap(screen, R.id.rl_say);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(words);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The demo path: the device list's left button opens the hotspot screen, whose skip opens MainUi
     * with the device screen; the host creates MainService.
     */
    private DeviceShowFragment openDeviceScreen() {
        open(MainUi.class, null).findViewById(R.id.iv_left).performClick();
        Activity hot = open(HotConnectionActivity.class, shadowOf(app).getNextStartedActivity());
        hot.findViewById(R.id.base_right_tv).performClick();
        main = Robolectric.buildActivity(MainUi.class, shadowOf(hot).getNextStartedActivity()).setup();
        screens.add(main);
        for (Intent s = shadowOf(app).getNextStartedService(); s != null; s = shadowOf(app).getNextStartedService()) {
            if (s.getComponent().getClassName().equals(MainService.class.getName()) && mainService == null) {
                mainService = Robolectric.buildService(MainService.class, s).create();
            }
        }
        return main.get().findFragment(DeviceShowFragment.class);
    }

    /** Opens the menu item's screen over the device screen, then goes back. */
    private void leaveAndReturn(DeviceShowFragment screen, int position) throws Exception {
        tap(screen, R.id.id_rl_menu);
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, position, position);
        Intent next = shadowOf(app).getNextStartedActivity();
        main.pause();
        ActivityController<? extends Activity> other = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        main.stop();
        other.pause();
        main.restart().resume();
        other.stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The reports the backend holds for the block, once there are that many. */
    private static JSONArray storedReports(String block, int count) throws Exception {
        JSONObject data = new JSONObject(get("app/gossip/getData?blocks="
                + URLEncoder.encode("{\"blocks\":[{\"blockId\":\"" + block + "\"}]}", "UTF-8"))).getJSONObject("data");
        return data.has(block) && data.getJSONObject(block).getJSONArray("gossips").length() == count
                ? data.getJSONObject(block).getJSONArray("gossips") : null;
    }

    /** The text of a row the list shows. */
    private static String shownRow(ListView rows, int index) {
        return ((TextView) rows.getChildAt(index).findViewById(R.id.tv_item_gossip_2)).getText().toString();
    }

    /** Gives a GPS fix (moving east at 12 m/s) and waits for AMap's fix of it (GCJ-02). */
    private LatLng driveTo(double lat, double lon) throws Exception {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(12f);
        l.setBearing(90f);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        String before = SpUtil.getString(app, "lon", "");
        return waitFor(() -> SpUtil.getString(app, "lon", "").equals(before) ? null
                : new LatLng(Double.parseDouble(SpUtil.getString(app, "lat")), Double.parseDouble(SpUtil.getString(app, "lon"))));
    }

    private Activity open(Class<? extends Activity> cls, Intent intent) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        screens.add(c);
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    private Activity menuItem(DeviceShowFragment screen, int position) {
        tap(screen, R.id.id_rl_menu);
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        list.performItemClick(null, position, position);
        Intent next = shadowOf(app).getNextStartedActivity();
        try {
            return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static String get(String path) throws Exception {
        URL url = new URL(System.getProperty("adas.server") + "/adas/" + path);
        try (Scanner in = new Scanner(url.openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** Runs the main looper until the value is there (AMap and OkHttp answer on their own threads). */
    private <T> T waitFor(Callable<T> value) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T v = value.call();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}
