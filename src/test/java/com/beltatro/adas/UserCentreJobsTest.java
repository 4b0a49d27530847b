/*
 * Robolectric tests that drive the user centre, the add-car form and the settings screen against
 * the backend started once per JVM by TestServers.startBackend. The @Before method seeds a
 * signed-in session. Each test then opens a screen, taps views and idles the main looper, and
 * polls with TestServers.await for work that finishes asynchronously. Results are checked in
 * views, toasts, SpUtil preferences, the queue of started activities and the user info the backend
 * returns over HTTP. Shared helpers find fragments through nested fragment managers, read list
 * rows as text and pick items in pop-up lists.
 */
package com.beltatro.adas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beltatro.adas.activity.ChangePassActivity;
import com.beltatro.adas.activity.LoginActivity;
import com.beltatro.adas.activity.MainUi;
import com.beltatro.adas.activity.SettingActivity;
import com.beltatro.adas.activity.UserInfoActivity;
import com.beltatro.adas.bean.CarTypeBean;
import com.beltatro.adas.bean.PagerChangeEvent;
import com.beltatro.adas.bean.SettingInfoMenuBean;
import com.beltatro.adas.fragment.AddCarFragment;
import com.beltatro.adas.fragment.DeviceListFragment;
import com.beltatro.adas.fragment.DeviceShowFragment;
import com.beltatro.adas.fragment.UseInfoFragment;
import com.beltatro.adas.map.download.OfflineMapActivity;
import com.beltatro.adas.server.Server;
import com.norvatra.utils.SpUtil;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserCentreJobsTest {
    private App app;
    /**
     * The backend is started once per JVM, so each test adds its own plate number and checks only
     * for that one.
     */
    private Server server;

    /** After login: the session LoginActivity stores for the seeded user. */
    @Before
    public void signedIn() throws Exception {
        // ButterKnife ignores clicks until the main looper re-enables them; a test that ended
        // before that would leave them off for the later tests of this JVM.
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        // The field is private and static, so it is made accessible and set with a null target.
        debounce.setAccessible(true);
        debounce.set(null, true);
        // Also points the "adas.server" system property at the backend's port, which the screens
        // use for their requests.
        server = TestServers.startBackend();
        app = (App) RuntimeEnvironment.getApplication();
        // Seeds the session that LoginActivity would store; userId "1" matches the userId=1 query
        // in userInfoOnServer.
        SpUtil.putString(app, "accessToken", "token");
        SpUtil.putString(app, "userId", "1");
        SpUtil.putString(app, "phone", "13800000000");
        SpUtil.putString(app, "user_name", "13800000000");
    }

    @Test
    public void userCentreShowsTheUserAndItsCarsAndSignsOut() throws Exception {
        final UserInfoActivity centre = openFromMenu(R.string.me, UserInfoActivity.class);
        final TextView nickname = centre.findViewById(R.id.tv_nickname_userinfo);
        // The nickname arrives after an asynchronous user-info request, so the test polls until
        // the view has any text.
        TestServers.await(() -> nickname.getText().length() > 0);
        assertEquals("演示用户", nickname.getText().toString());
        assertEquals("13800000000", text(centre, R.id.tv_phone_userinfo));
        assertEquals("1.0.1", text(centre, R.id.version_info)); // the manifest's versionName "1.0", versionCode 1
        // The seeded avatar, a 24 x 24 Base64 image.
        Drawable avatar = ((ImageView) centre.findViewById(R.id.civ_avatar)).getDrawable();
        // A width of 24 shows the seeded Base64 avatar was decoded, not a placeholder.
        assertEquals(24, ((BitmapDrawable) avatar).getBitmap().getWidth());
        // Rows read as "number|colour|type"; the first car is the seeded one.
        assertTrue(carRows(centre).get(0).startsWith("沪A12345|白色|"));

        click(centre.findViewById(R.id.tv_change_pass_userinfo));
        assertStarted(ChangePassActivity.class);
        // Signing out must start LoginActivity, clear the stored session and finish the centre.
        click(centre.findViewById(R.id.btn_exit_phone));
        assertStarted(LoginActivity.class);
        // With an empty default, an absent key and an empty value both pass.
        assertEquals("", SpUtil.getString(app, "userId", ""));
        assertEquals("", SpUtil.getString(app, "accessToken", ""));
        assertTrue(centre.isFinishing());
    }

    /** A crop app that hands back its picture's address and no bitmap leaves the avatar as it was. */
    @Test
    public void avatarCropWithoutABitmapKeepsTheAvatar() throws Exception {
        UserInfoActivity centre = openFromMenu(R.string.me, UserInfoActivity.class);
        ImageView avatar = centre.findViewById(R.id.civ_avatar);
        // Waits for the loaded avatar, so "before" is the decoded image and not an empty view.
        TestServers.await(() -> avatar.getDrawable() != null);
        Drawable before = avatar.getDrawable();
        click(avatar);
        // Picks item 1 of the dialog the avatar tap opened; the next lines expect it to start a
        // picker for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(centre).getNextStartedActivityForResult().intent;
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // Returning a picture Uri makes the centre start a crop request for that picture, read
        // back next.
        shadowOf(centre).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        Intent crop = shadowOf(centre).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result carries only the output Uri extra and no bitmap data.
        shadowOf(centre).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, picture));
        // assertSame demands the very same Drawable instance, so any replacement, even an equal
        // image, fails.
        assertSame(before, avatar.getDrawable());
    }

    @Test
    public void carAddedInTheUserCentreIsStoredAndListedWithItsType() throws Exception {
        UserInfoActivity centre = openFromMenu(R.string.me, UserInfoActivity.class);
        click(centre.findViewById(R.id.tv_add_car_userinfo));
        AddCarFragment addCar = awaitFragment(centre, AddCarFragment.class);
        fillCar(addCar, "沪C33333", "SUV", 0);
        click(addCar.getView().findViewById(R.id.base_right_tv));
        final UseInfoFragment info = awaitFragment(centre, UseInfoFragment.class);
        final String colour = app.getResources().getStringArray(R.array.sp_ar_color)[0];
        // Polls through the fragment's own activity, since the list is refreshed after the save
        // completes.
        TestServers.await(() -> carRows(info.getActivity()).contains("沪C33333|" + colour + "|SUV"));
        assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
        // The seeded car must still be listed, with its type shown by name.
        assertTrue(carRows(centre).contains("沪A12345|白色|小型轿车"));
        assertTrue(userInfoOnServer().contains("沪C33333"));
    }

    /**
     * The backend unreachable while the centre loads its user info, back when the user adds a car: the car is
     * stored and the centre takes the added car without an error (which EventBus would only log).
     */
    @Test
    public void carAddedAfterTheUserInfoFailedIsStored() throws Exception {
        // A loopback port the backend does not use, so the centre's user-info request fails.
        System.setProperty("adas.server", "http://127.0.0.1:1");
        UserInfoActivity centre;
        try {
            centre = openFromMenu(R.string.me, UserInfoActivity.class);
            // Waits for two toasts before the address is restored, so the failing requests are
            // made while it still points at port 1.
            TestServers.await(() -> ShadowToast.shownToastCount() >= 2);
        } finally {
            // Restored in finally so later tests reach the backend even if the wait throws.
            System.setProperty("adas.server", "http://127.0.0.1:" + server.port());
        }
        click(centre.findViewById(R.id.tv_add_car_userinfo));
        AddCarFragment addCar = awaitFragment(centre, AddCarFragment.class);
        fillCar(addCar, "沪F66666", "SUV", 0);
        click(addCar.getView().findViewById(R.id.base_right_tv));
        TestServers.await(() -> "提交成功!".equals(ShadowToast.getTextOfLatestToast()));
        awaitFragment(centre, UseInfoFragment.class);
        // EventBus only logs a failing subscriber, so the test checks that no EventBus log line
        // names UseInfoFragment.
        assertTrue(ShadowLog.getLogsForTag("EventBus").stream().noneMatch(l -> l.msg.contains("UseInfoFragment")));
        assertTrue(userInfoOnServer().contains("沪F66666"));
    }

    @Test
    public void carAddedFromTheDeviceListIsStoredAndOpensTheDeviceScreen() throws Exception {
        // Without the "haveNoConnect" extra, MainUi shows the device list instead of the device
        // screen.
        MainUi main = Robolectric.buildActivity(MainUi.class).setup().get();
        DeviceListFragment list = awaitFragment(main, DeviceListFragment.class);
        click(list.getView().findViewById(R.id.tv_right_devicelist));
        AddCarFragment addCar = awaitFragment(main, AddCarFragment.class);
        fillCar(addCar, "沪D44444", "货车", 1);
        click(addCar.getView().findViewById(R.id.base_right_tv));
        // After a save started from the device list, the form gives way to the device screen.
        awaitFragment(main, DeviceShowFragment.class);
        assertTrue(userInfoOnServer().contains("沪D44444"));
    }

    @Test
    public void carWithoutTypeOrColourIsRefused() throws Exception {
        UserInfoActivity centre = openFromMenu(R.string.me, UserInfoActivity.class);
        click(centre.findViewById(R.id.tv_add_car_userinfo));
        AddCarFragment addCar = awaitFragment(centre, AddCarFragment.class);
        View save = addCar.getView().findViewById(R.id.base_right_tv);
        click(save);
        // Validation runs in order: number first, then type, then colour; each save shows only the
        // first missing field.
        assertEquals("请填写车牌号", ShadowToast.getTextOfLatestToast());
        ((TextView) addCar.getView().findViewById(R.id.et_car_brand_addcar)).setText("沪E55555");
        click(save);
        assertEquals("请填写车类型", ShadowToast.getTextOfLatestToast());
        // Colour -1 skips the colour pop-up; fillCar still checks that the type was picked.
        fillCar(addCar, "沪E55555", "面包车", -1);
        click(save);
        assertEquals("请填写车颜色", ShadowToast.getTextOfLatestToast());
        // The pause and idle give any request a refused save might have sent time to reach the
        // backend before it is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(userInfoOnServer().contains("沪E55555"));
    }

    @Test
    public void settingsStoreTheSwitchesPostThemOnBackAndOpenOfflineMaps() throws Exception {
        SettingActivity settings = openFromMenu(R.string.settings, SettingActivity.class);
        ListView rows = settings.findViewById(R.id.id_lv_set);
        click(row(rows, R.string.user_system_camera).findViewById(R.id.mTogBtn));
        click(row(rows, R.string.auto_record_video).findViewById(R.id.mTogBtn));
        // Each switch is stored under its own preference key as soon as it is tapped.
        assertTrue(SpUtil.getBoolean(app, "switch_video", false));
        assertTrue(SpUtil.getBoolean(app, "Auto_record_video", false));

        View offline = row(rows, R.string.offline_map_download);
        // performItemClick needs the row's adapter position, taken from the visible view.
        rows.performItemClick(offline, rows.getPositionForView(offline), 0);
        assertStarted(OfflineMapActivity.class);

        PagerChanges changes = new PagerChanges();
        // Registered only around the back tap and unregistered in finally, so the default bus
        // keeps no subscriber into later tests.
        EventBus.getDefault().register(changes);
        try {
            click(settings.findViewById(R.id.base_left_iv));
        } finally {
            EventBus.getDefault().unregister(changes);
        }
        // With EventBus's default posting mode, the event is delivered during the tap, before
        // unregister, so exactly one is recorded.
        assertEquals(1, changes.events.size());
        assertTrue(changes.events.get(0).isAutoRecordVideo());
        assertTrue(settings.isFinishing());
    }

    /** A window two rows high (e.g. split screen), paged down and up twice: rows reuse each other's views. */
    @Test
    @Config(qualifiers = "w320dp-h140dp")
    public void settingsRowsRecycledWhileScrollingKeepTheirArrowAndSwitches() throws Exception {
        // Only the video switch is preset, so the test can show both an on and an off switch
        // survive recycling.
        SpUtil.putBoolean(app, "switch_video", true); // stored earlier; auto record off
        SettingActivity settings = openFromMenu(R.string.settings, SettingActivity.class);
        ListView rows = settings.findViewById(R.id.id_lv_set);
        for (int i = 0; i < 12; i++) {
            // i % 6 < 3 scrolls down 90 px for i = 0, 1, 2 and up for 3, 4, 5, then repeats: two
            // passes of three steps down and three up.
            rows.scrollListBy(i % 6 < 3 ? 90 : -90);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After recycling, the offline-map row must still show its arrow.
        assertEquals(View.VISIBLE, row(rows, R.string.offline_map_download).findViewById(R.id.iv_more).getVisibility());
        assertTrue(SpUtil.getBoolean(app, "switch_video", false));
        assertFalse(SpUtil.getBoolean(app, "Auto_record_video", false));
    }

    public static class PagerChanges {
        final List<PagerChangeEvent> events = new ArrayList<>();

        @Subscribe
        public void on(PagerChangeEvent event) {
            events.add(event);
        }
    }

    /** The device screen in show mode, its menu opened and the item with this title picked. */
    private <T extends FragmentActivity> T openFromMenu(int title, Class<T> screen) throws Exception {
        // "haveNoConnect" opens MainUi on the device screen in show mode, whose menu lists the
        // user centre and settings.
        Intent showMode = new Intent(app, MainUi.class).putExtra("haveNoConnect", true);
        MainUi main = Robolectric.buildActivity(MainUi.class, showMode).setup().get();
        DeviceShowFragment device = awaitFragment(main, DeviceShowFragment.class);
        click(device.getView().findViewById(R.id.id_rl_menu));
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        ListView items = (ListView) menu.getContentView();
        // If several items share the title the last one wins; if none matches, position stays -1.
        int position = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((SettingInfoMenuBean) items.getAdapter().getItem(i)).mTitle.equals(app.getString(title))) {
                position = i;
            }
        }
        items.performItemClick(null, position, position);
        // Robolectric records the started intent without launching it, so the screen is built from
        // that intent on the next line.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        // Runs what the new screen posted while it was being set up, such as starting its
        // requests.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Types the number and picks the type by name and the colour by index (-1: none) in the pop-ups. */
    private void fillCar(AddCarFragment addCar, String number, String type, int colour) throws Exception {
        ((TextView) addCar.getView().findViewById(R.id.et_car_brand_addcar)).setText(number);
        // The type pop-up needs the car types the form stores in preferences, so the test waits
        // for that list first.
        TestServers.await(() -> SpUtil.getList(app, "car_type_list") != null);
        click(addCar.getView().findViewById(R.id.car_type_area));
        ListView types = popupList();
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            // Clicks every item whose type name matches; the closing assertion checks the result.
            if (type.equals(((CarTypeBean) types.getAdapter().getItem(i)).getCarType())) {
                types.performItemClick(null, i, i);
            }
        }
        if (colour >= 0) {
            click(addCar.getView().findViewById(R.id.car_color_area));
            popupList().performItemClick(null, colour, colour);
        }
        assertEquals(type, text(addCar.getActivity(), R.id.car_type));
    }

    /** A tap, then the main looper runs what it posted. */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView popupList() {
        // The type and colour pop-ups both show their items in a search_result list, so the latest
        // pop-up is the one just opened.
        return (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.search_result);
    }

    /** Each row of the user centre's car list as "number|colour|type name". */
    private static List<String> carRows(FragmentActivity centre) {
        ListView cars = centre.findViewById(R.id.lv_car_userinfo);
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = cars.getAdapter();
        // A list without an adapter yields an empty list instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Passing a null convertView builds a fresh row for every position, so rows scrolled
            // off screen are read too.
            View row = adapter.getView(i, null, cars);
            rows.add(text(row, R.id.tv_car_brand) + "|" + text(row, R.id.tv_car_color) + "|" + text(row, R.id.tv_car_model));
        }
        return rows;
    }

    private static View row(ListView rows, int label) {
        // Idles first so the list has laid out its rows; only rows on screen are searched, and a
        // missing label fails the test.
        shadowOf(Looper.getMainLooper()).idle();
        String wanted = rows.getContext().getString(label);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView name = row.findViewById(R.id.tv_name);
            if (name != null && wanted.contentEquals(name.getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + wanted);
    }

    private String userInfoOnServer() throws Exception {
        InputStream in = new URL("http://127.0.0.1:" + server.port() + "/adas/app/user/getUserInfo?userId=1").openStream();
        // The "\\A" delimiter makes the whole response one token, so next() returns the full body.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    private void assertStarted(Class<?> screen) {
        // Each call takes the next started intent from the queue, so successive calls check starts
        // in the order they happened.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static <F extends Fragment> F awaitFragment(final FragmentActivity activity, final Class<F> type) throws Exception {
        final List<F> found = new ArrayList<>();
        TestServers.await(() -> {
            // Cleared on every poll, since the fragments are collected again each time.
            found.clear();
            collect(activity.getSupportFragmentManager().getFragments(), type, found);
            return !found.isEmpty();
        });
        // With several matches, returns the last one found, so a child fragment wins over its
        // parent's earlier match.
        return found.get(found.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private static <F extends Fragment> void collect(List<Fragment> fragments, Class<F> type, List<F> found) {
        for (Fragment f : fragments) {
            // Skips fragments being removed or no longer added, so a screen on its way out is not
            // returned.
            if (type.isInstance(f) && !f.isRemoving() && f.isAdded()) {
                found.add((F) f);
            }
            // Descends only into added fragments, whose child managers hold their nested screens.
            if (f.isAdded()) {
                collect(f.getChildFragmentManager().getFragments(), type, found);
            }
        }
    }
}
