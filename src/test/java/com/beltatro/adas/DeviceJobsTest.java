/*
 * Drives the dash-cam flows reached from MainUi after a saved login, with the camera on a loopback
 * address and the app's CommunicationService run by hand. Each test opens its screens through
 * open, which records the controllers so that leave can tear them down and release the shared
 * ClientManager client. login resets the WifiHelper singleton and writes the account keys before
 * any screen starts. runUntil and run pump the main looper in 50 ms steps, start the service for
 * each CommunicationService intent the app sends, and poll a condition, since discovery and
 * connection run on other threads in real time. RealSleep keeps those threads' SystemClock.sleep
 * calls real, while a sleep on the main thread only moves the paused clock.
 */
package com.beltatro.adas;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beltatro.adas.activity.HotConnectionActivity;
import com.beltatro.adas.activity.MainUi;
import com.beltatro.adas.fragment.CameraConnectionFragment;
import com.beltatro.adas.fragment.DeviceShowFragment;
import com.beltatro.adas.fragment.NavigateFragment;
import com.beltatro.adas.fragment.VideoFragment;
import com.beltatro.adas.service.CommunicationService;
import com.beltatro.adas.utils.ClientManager;
import com.beltatro.adas.utils.WifiHelper;
import com.beltatro.adas.view.ImageShower;
import com.jieli.lib.dv.control.DeviceClient;
import com.jieli.lib.dv.control.device.DashCamDevice;
import com.jwkj.libzxing.QRCodeManager;
import com.norvatra.utils.SpUtil;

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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dash cam jobs from MainUi after login, against the stand-in camera on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceJobsTest.RealSleep.class)
public class DeviceJobsTest {
    /** The phone's clock: the discovery thread's 200 ms naps take real time, as on a device. */
    @Implements(SystemClock.class)
    public static class RealSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long ms) {
            // A real wait here would block the very looper the tests pump, so on the main thread
            // the nap only moves Robolectric's paused clock forward by ms.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                advanceBy(Duration.ofMillis(ms));
                return;
            }
            // Like SystemClock.sleep, an interrupt does not cut the nap short.
            long end = System.currentTimeMillis() + ms;
            // end is fixed before the loop, so each retry after an interrupt sleeps only what is
            // left: a 200 ms nap interrupted at 120 ms sleeps about 80 ms more.
            boolean interrupted = false;
            for (long left = ms; left > 0; left = end - System.currentTimeMillis()) {
                try {
                    Thread.sleep(left);
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            // The interrupt is swallowed during the nap, but its flag is set again afterwards, so
            // code that checks it after the sleep still sees it.
            if (interrupted) Thread.currentThread().interrupt();
        }
    }

    private App app;
    /**
     * Created by run on the first CommunicationService start and reused for later starts, so the
     * service gets one onCreate and then one onStartCommand per start.
     */
    private ServiceController<CommunicationService> service;
    /**
     * Every activity opened through open, torn down in order by leave.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void login() throws Exception {
        // Runs before any account key is written or any screen is opened.
        TestServers.startBackend();
        // A camera of its own on loopback, so no other run's camera on this machine answers.
        System.setProperty("adas.device", "127.0.0.9");
        app = (App) RuntimeEnvironment.getApplication();
        // One process, one App: the Wi-Fi helper made for an earlier test's App is dropped.
        Field helper = WifiHelper.class.getDeclaredField("instance");
        // The field is static, so it is set with a null receiver; getDeclaredField throws if the
        // name instance no longer matches the field.
        helper.setAccessible(true);
        helper.set(null, null);
        // These three keys make the saved account, so MainUi opens as for a logged-in user.
        SpUtil.putString(app, "phone", "13800000000");
        SpUtil.putString(app, "accessToken", "token");
        SpUtil.putString(app, "userId", "1");
    }

    @After
    public void leave() {
        // Pause, stop and destroy run in lifecycle order, so each screen's callbacks run before
        // the shared client is released.
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        // The client is held statically, so releasing it keeps one test's connection from reaching
        // the next.
        ClientManager.release();
        // Clears the device address set in login.
        System.clearProperty("adas.device");
    }

    /**
     * intent may be null, as most tests pass; setup takes the activity through create, start and
     * resume.
     */
    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** Runs the main looper and the services the app starts (the host's part) until done holds. */
    private boolean runUntil(Callable<Boolean> done) throws Exception {
        // Each of the 160 rounds takes 50 ms of looper time plus a real 50 ms sleep, so a wait
        // gives up after roughly 16 s at least.
        return run(done, 160);
    }

    private boolean run(Callable<Boolean> done, int rounds) throws Exception {
        for (int i = 0; i < rounds; i++) {
            // idleFor moves the paused main-looper clock 50 ms and runs the tasks that fall due,
            // such as posted timeouts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent started;
            // Robolectric only records startService calls, so this loop drains that queue and does
            // the host's part itself.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                // Services other than CommunicationService are dropped without being started.
                if (!CommunicationService.class.getName().equals(started.getComponent().getClassName())) continue;
                if (service == null) service = Robolectric.buildService(CommunicationService.class).create();
                // Each recorded intent is delivered with flags 0 and startId 1.
                service.withIntent(started).startCommand(0, 1);
            }
            // done is checked only after the looper and the service have had their turn in this
            // round.
            if (done.call()) return true;
            // The real sleep gives discovery and connection threads time to run, since the looper
            // does not drive their work.
            Thread.sleep(50);
        }
        // Callers wrap the result in assertTrue, or ignore it when they only need time to pass.
        return false;
    }

    private ListView listOnceFound(MainUi main) throws Exception {
        final ListView list = main.findViewById(R.id.device_list);
        // Both counts are needed: the adapter can hold a device before the list has laid out a
        // row, and callers read getChildAt(0).
        assertTrue(runUntil(() -> list.getAdapter().getCount() > 0 && list.getChildCount() > 0));
        return list;
    }

    private boolean deviceScreenOpens(final MainUi main) throws Exception {
        return runUntil(() -> main.findFragment(DeviceShowFragment.class) != null);
    }

    /** The row's icon after the list's next layout, at its own size (the hidden list is laid out too). */
    private static int iconOf(ListView list) {
        // A hidden list is not laid out by the looper, so measure and layout are forced at its
        // current size, and row 0 is rebound to the adapter's current state.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        ImageView icon = list.getChildAt(0).findViewById(R.id.device_state_icon);
        // Returns the resource id the icon's drawable was loaded from, which the tests compare
        // with the selected and unselected mipmaps.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void deviceListFindsTheCameraRefreshesOnPullAndGuidesOnce() throws Exception {
        MainUi main = open(MainUi.class, null);
        final ListView list = listOnceFound(main);
        TextView name = list.getChildAt(0).findViewById(R.id.device_name_text);
        assertEquals(DashCamDevice.getDeviceAddress(), name.getText().toString());
        // The guide appears once a device is found; its content view is the TextView that holds
        // the guide text.
        PopupWindow guide = shadowOf(app).getLatestPopupWindow();
        assertTrue(guide.isShowing());
        assertEquals(app.getString(R.string.guide_info), ((TextView) guide.getContentView()).getText().toString());

        // Kept so that a fresh search result can be told from the old one by identity.
        final Object first = list.getAdapter().getItem(0);
        // The pull: the spinner's gesture and animation are the support library's part, its listener the app's.
        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        // mListener is SwipeRefreshLayout's private field for the listener the app set; calling it
        // directly skips the gesture.
        SwipeRefreshLayout.OnRefreshListener pull = (SwipeRefreshLayout.OnRefreshListener) pulled.get(main.findViewById(R.id.swipe_refresh));
        pull.onRefresh();
        // Identity, not count, shows the list was rebuilt, since a refresh that kept the old item
        // would also leave a count of 1.
        assertTrue(runUntil(() -> list.getAdapter().getCount() == 1 && list.getAdapter().getItem(0) != first));
        // A second pull, once the spinner is reset, still replaces the search: one runs.
        run(() -> false, 25);
        // The second pull comes at least 2.5 s after the first, while the first search thread may
        // still be running.
        pull.onRefresh();
        run(() -> false, 8);
        // Exactly one live thread of class SearchStaDevice means the new pull replaced the running
        // search rather than adding a second.
        assertEquals(1, Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getSimpleName().equals("SearchStaDevice")).count());

        guide.dismiss();
        listOnceFound(open(MainUi.class, null));
        run(() -> false, 25);
        // After the dismiss, a second MainUi that finds the camera leaves the same popup as the
        // latest one, so no new guide was made.
        assertSame(guide, shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void listLeftWithinASecondShowsNoGuide() throws Exception {
        // The screen is destroyed at once; 2 s of looper time would run a delayed guide task still
        // posted, so a null popup shows it was dropped.
        Robolectric.buildActivity(MainUi.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void tapConnectsAndOpensTheDeviceScreenWithTheRowSelected() throws Exception {
        MainUi main = open(MainUi.class, null);
        ListView list = listOnceFound(main);
        // performItemClick runs the list's item-click listener for row 0 without a touch.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(deviceScreenOpens(main));
        assertNotNull(main.findFragment(DeviceShowFragment.class).findChildFragment(VideoFragment.class));
        // The shared client must now be connected to the camera's address.
        assertEquals(DashCamDevice.getDeviceAddress(), ClientManager.getClient().getConnectedIP());
        assertEquals(R.mipmap.ic_device_selected, iconOf(list));
    }

    @Test
    public void savedAddressReconnectsWhenDiscoverySeesIt() throws Exception {
        SpUtil.putString(app, "save_ip", DashCamDevice.getDeviceAddress());
        assertTrue(deviceScreenOpens(open(MainUi.class, null)));
    }

    @Test
    public void refusalLossAndFailedConnectionsAreHandled() throws Exception {
        // Another phone holds the camera: this one is refused.
        final DeviceClient other = new DeviceClient();
        // A second DeviceClient connects first and asks for access, so the camera already has a
        // holder when the app's tap asks.
        other.connect(DashCamDevice.getDeviceAddress());
        final MainUi main = open(MainUi.class, null);
        final ListView list = listOnceFound(main);
        other.tryToAccessDevice("1", null);
        // The real pause lets the other client's request reach the camera before the tap.
        Thread.sleep(300);
        list.performItemClick(list.getChildAt(0), 0, 0);
        final String refused = app.getString(R.string.dev_refused_access);
        // The refusal is detected by the latest toast matching the app's own string resource.
        assertTrue(runUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast())));
        assertNull(main.findFragment(DeviceShowFragment.class));
        // The camera ends the refused phone's connection: the row is unselected, and a second tap
        // is refused again.
        assertTrue(runUntil(() -> !ClientManager.getClient().isConnected()));
        assertEquals(R.mipmap.ic_device_unselected, iconOf(list));
        // Reset so the next wait cannot match the toast from the first refusal.
        ShadowToast.reset();
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(runUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(runUntil(() -> !ClientManager.getClient().isConnected()));
        // Releasing the other client frees the camera for the next part.
        other.release();

        // Access granted, then the camera goes out of range: back to the list.
        Thread.sleep(300);
        // connectDevice is called directly, without tapping the list.
        main.connectDevice(DashCamDevice.getDeviceAddress());
        assertTrue(deviceScreenOpens(main));
        // Closes the connections from the camera's side.
        DashCamDevice.getInstance().dropConnections();
        assertTrue(runUntil(() -> main.findFragment(DeviceShowFragment.class) == null));
        assertEquals(R.mipmap.ic_device_unselected, iconOf(list));

        // No camera answers: the camera's Wi-Fi is joined again; the phone keeps falling back to its
        // own network, and the third try gives up with the reconnection dialog.
        SpUtil.putString(app, "current_wifi_ssid", "wifi_camera_ac54_01");
        main.connectDevice("127.0.0.2");
        final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The app reacts to the failure by adding the saved camera SSID as a configured network,
        // which the shadow WifiManager records.
        assertTrue(runUntil(() -> !wifi.getConfiguredNetworks().isEmpty()));
        // WifiConfiguration stores an SSID in double quotes.
        assertEquals("\"wifi_camera_ac54_01\"", wifi.getConfiguredNetworks().get(0).SSID);
        // Each round reports a join to a network named home instead of the camera's; together with
        // the first attempt these make the three tries.
        for (int i = 0; i < 2; i++) {
            WifiInfo home = ShadowWifiInfo.newInstance();
            shadowOf(home).setSSID("home");
            shadowOf(wifi).setConnectionInfo(home);
            Intent joined = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            joined.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            app.sendBroadcast(joined);
            // At least 2.5 s for the app to react before the next report.
            run(() -> false, 25);
        }
        // The reconnection dialog is a fragment tagged re_connection in MainUi's support fragment
        // manager.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("re_connection"));
    }

    @Test
    public void leftButtonThenSkipOpensTheDeviceScreenInShowMode() throws Exception {
        MainUi list = open(MainUi.class, null);
        list.findViewById(R.id.iv_left).performClick();
        // The intent MainUi started is passed to open so that the hotspot screen receives its
        // extras.
        HotConnectionActivity hot = open(HotConnectionActivity.class, shadowOf(list).getNextStartedActivity());
        // Opened from the list, the hotspot screen hides its back icon and shows the right text
        // button used to skip.
        assertEquals(View.GONE, hot.findViewById(R.id.base_left_iv).getVisibility());
        assertEquals(View.VISIBLE, hot.findViewById(R.id.base_right_tv).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        hot.findViewById(R.id.base_right_tv).performClick();
        Intent next = shadowOf(hot).getNextStartedActivity();
        assertEquals(MainUi.class.getName(), next.getComponent().getClassName());
        // haveNoConnect set to true opens MainUi on the device screen without a camera.
        assertTrue(next.getBooleanExtra("haveNoConnect", false));
        MainUi main = open(MainUi.class, next);
        // One round, so the fragments committed during setup are attached before they are looked
        // up.
        runUntil(() -> true);
        DeviceShowFragment show = main.findFragment(DeviceShowFragment.class);
        assertNotNull(show.findChildFragment(VideoFragment.class));
        assertNotNull(show.findChildFragment(CameraConnectionFragment.class));
        assertNotNull(show.findChildFragment(NavigateFragment.class));
    }

    @Test
    public void hotspotFallsBackToTetherSettingsAndTheQrCodeEnlarges() throws Exception {
        // With WRITE_SETTINGS granted the screen tries the hotspot straight away; the toast and
        // the tether-settings intent show that the attempt failed.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        HotConnectionActivity hot = open(HotConnectionActivity.class, new Intent().putExtra("back_isGone", true));
        assertEquals("热点创建失败，请手动创建！", ShadowToast.getTextOfLatestToast());
        // The permission dialog stays hidden because the right is already granted.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent tether = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.settings.Settings$TetherSettingsActivity", tether.getComponent().getClassName());

        // A 400×400 QR code is placed in mBitmap by reflection so that the tap on code_area has an
        // image to pass on.
        Bitmap qr = QRCodeManager.getInstance().createQRCode("{\"ssid\":\"SM-G9008V\"}", 400, 400);
        Field bitmap = HotConnectionActivity.class.getDeclaredField("mBitmap");
        bitmap.setAccessible(true);
        bitmap.set(hot, qr);
        hot.findViewById(R.id.code_area).performClick();
        Intent show = shadowOf(app).getNextStartedActivity();
        assertEquals(ImageShower.class.getName(), show.getComponent().getClassName());
        ImageShower shower = open(ImageShower.class, show);
        ImageView big = (ImageView) ((ViewGroup) shower.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap shown = ((BitmapDrawable) big.getDrawable()).getBitmap();
        // A width of 400 shows the full-size bitmap reached ImageShower.
        assertEquals(400, shown.getWidth());
    }

    @Test
    public void hotspotIsTriedOnReturnOnceWriteSettingsIsGranted() {
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED on the write-settings op makes the right look denied, so the screen opens
        // its request dialog.
        shadowOf(ops).setMode("android:write_settings", Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        ActivityController<HotConnectionActivity> hot = Robolectric.buildActivity(HotConnectionActivity.class).setup();
        screens.add(hot);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The user grants the right in the system's settings and comes back.
        shadowOf(ops).setMode("android:write_settings", Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Stop and restart mimic a return from the system settings; on resume the screen tries the
        // hotspot again.
        hot.pause().stop().restart().resume();
        assertEquals("热点创建失败，请手动创建！", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
