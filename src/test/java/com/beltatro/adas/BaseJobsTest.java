package com.beltatro.adas;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.beltatro.adas.activity.AnimationActivity;
import com.beltatro.adas.activity.LoginActivity;
import com.beltatro.adas.activity.MainUi;
import com.beltatro.adas.activity.RegisterActivity;
import com.beltatro.adas.fragment.DeviceShowFragment;
import com.beltatro.adas.bean.ImageBean;
import com.beltatro.adas.utils.AdvUtil;
import com.beltatro.adas.utils.AppCrashHandler;
import com.norvatra.utils.SpUtil;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: App.onCreate, the splash and its two routes, the current activity, MainUi's events and ad cache. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the ad test first: another MainUi's downloads can outlive their test
public class BaseJobsTest {

    private final App app = (App) RuntimeEnvironment.getApplication();

    @After
    public void noProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** App.onCreate ran to its last step: crash handler, EventBus, WeChat and the file logger are set. */
    @Test
    public void launchRunsWhole() {
        assertSame(app, App.getInstance());
        assertSame(AppCrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertTrue(EventBus.getDefault().isRegistered(app));
        assertNotNull(App.iwxapi);
        assertNotNull(app.gLogger);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "AdasLogInfo.log").isFile());
        assertEquals(app.getString(R.string.app_name), app.getAppName());
    }

    @Test
    public void splashWithoutAccountOpensLogin() throws Exception {
        Activity splash = runSplash(3);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashWithAccountOpensMainUi() throws Exception {
        SpUtil.putString(app, "phone", "13800138000");
        SpUtil.putString(app, "accessToken", "token");
        SpUtil.putString(app, "userId", "7");
        Activity splash = runSplash(3);
        assertEquals(MainUi.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
    }

    /** Left (back moves the task to the back) and come back to, the splash turns its pages and goes on after its 3 s. */
    @Test
    public void splashLeftAndResumedOpensLogin() throws Exception {
        ActivityController<AnimationActivity> splash = Robolectric.buildActivity(AnimationActivity.class).setup();
        splash.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(nextStarted());
        splash.restart().resume();
        ViewPager pager = splash.get().findViewById(R.id.viewPager);
        for (int i = 0; i < 100 && pager.getCurrentItem() == 0; i++) { // the carousel turns again
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The screen opened last stays the current one when the one before it stops and goes. */
    @Test
    public void currentActivityIsTheShownOne() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.pause();
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        login.stop().destroy();
        assertSame(register, app.getCurrentActivity());
    }

    /** The device screen in show mode (no device list) takes a Wi-Fi join without its name and an account change. */
    @Test
    public void mainUiTakesWifiWithoutInfoAndAccountChange() {
        MainUi main = Robolectric.buildActivity(MainUi.class,
                new Intent(app, MainUi.class).putExtra("haveNoConnect", true)).setup().get();
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED)));
        app.sendBroadcast(new Intent("com.jieli.dv.running2_account_change"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.findFragment(DeviceShowFragment.class));
    }

    /** MainUi's two ad downloads: failed, they leave the cache unmarked; once both come, it is marked and the next splash shows it. */
    @Test
    public void mainUiCachesAdsForTheSplash() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        AtomicInteger asked = new AtomicInteger();
        CompletableFuture<Void> held = new CompletableFuture<>(), answer = new CompletableFuture<>();
        HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        proxy.createContext("/", exchange -> { // a proxy with no network for two requests, then the ad host (holding its first answer)
            int n = asked.incrementAndGet();
            if (n == 3) {
                held.complete(null);
                answer.join();
            }
            exchange.sendResponseHeaders(n <= 2 ? 502 : 200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        proxy.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
        try {
            Robolectric.buildActivity(MainUi.class).setup(); // both downloads fail
            Robolectric.buildActivity(MainUi.class).setup(); // AsyncTasks run in turn: its first request waits for those
            for (int i = 0; i < 400 && !held.isDone(); i++) { // the failures come back through the main looper
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(held.isDone());
            assertFalse(AdvUtil.IsAdvertisementCache(app));
            answer.complete(null);
            for (int i = 0; i < 200 && !AdvUtil.IsAdvertisementCache(app); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            answer.complete(null);
            proxy.stop(0);
        }
        assertTrue(AdvUtil.IsAdvertisementCache(app));
        assertEquals("20160704", AdvUtil.getAdvertisementTimeCache(app));
        List<ImageBean> ads = AdvUtil.getAdvertisementJsonCache(app);
        assertEquals(2, ads.size());
        assertEquals("http://img.blog.csdn.net/20160408225549705", ads.get(0).getImg_thumb());
        assertEquals("http://img.blog.csdn.net/20160409010141902", ads.get(1).getImg_thumb());
        shadowOf(app).clearNextStartedActivities();
        runSplash(2);
    }

    /** Shows the splash, waits for its pager to turn a page, then lets the 3 s run out. */
    private Activity runSplash(int pages) throws Exception {
        Activity splash = Robolectric.buildActivity(AnimationActivity.class).setup().get();
        ViewPager pager = splash.findViewById(R.id.viewPager);
        assertEquals(pages, pager.getAdapter().getCount());
        int from = pager.getCurrentItem();
        final List<Integer> turns = new ArrayList<>();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                turns.add(position);
            }
        });
        for (int i = 0; i < 100 && turns.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Integer.valueOf((from + 1) % pages), turns.get(0));
        assertTrue(shadowOf(app).peekNextStartedActivity() == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    private Intent nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(app).getNextStartedActivity();
        return next;
    }
}
