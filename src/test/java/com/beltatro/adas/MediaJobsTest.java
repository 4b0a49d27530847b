/*
 * Drives the app's device screen end to end under Robolectric, with a device answering on
 * 127.0.0.1. Most tests call connect, which writes a signed-in session to preferences, builds
 * MainUi, connects, and waits for the VideoFragment inside DeviceShowFragment. Device answers
 * arrive on other threads, so waitFor alternates real sleeps with idling the main looper and hands
 * any started CommunicationService intents to one service controller. The tests then read private
 * fields of app classes through ReflectionHelpers to check live view, recording, photos, the media
 * list, intercom, projection and playback. The file list and space-setting tests build their
 * screens without connecting.
 */
package com.beltatro.adas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.beltatro.adas.activity.FileListActivity;
import com.beltatro.adas.activity.MainUi;
import com.beltatro.adas.activity.PlaybackActivity;
import com.beltatro.adas.activity.SpaceDistributionActivity;
import com.beltatro.adas.bean.EventBean;
import com.beltatro.adas.bean.FileInfo;
import com.beltatro.adas.bean.SettingInfoMenuBean;
import com.beltatro.adas.bean.Video;
import com.beltatro.adas.fragment.DeviceShowFragment;
import com.beltatro.adas.fragment.VideoFragment;
import com.beltatro.adas.service.CommunicationService;
import com.beltatro.adas.utils.AppUtils;
import com.beltatro.adas.view.IjkVideoView;
import com.jieli.lib.dv.control.device.DashCamDevice;
import com.jieli.lib.dv.control.player.DeviceCamera;
import com.norvatra.utils.DvrConfig;
import com.norvatra.utils.SpUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dash cam's media from the device screen, against the device stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
    private App app;
    private ActivityController<MainUi> main;
    private ServiceController<CommunicationService> service;
    /**
     * Reassigned on every videoFragment call, so it always holds the DeviceShowFragment MainUi
     * currently finds.
     */
    private DeviceShowFragment show;
    /**
     * Assigned inside connect's wait condition and not refreshed later, so tests that leave and
     * return expect the same fragment instance to survive.
     */
    private VideoFragment video;

    /** The app's way to the device screen: a stored session, MainUi, connect, access granted. */
    private void connect() throws Exception {
        // Cached first because the session preferences below are written through it.
        app = (App) RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // These three keys make MainUi start as an already signed-in user.
        SpUtil.putString(app, "phone", "13800000000");
        SpUtil.putString(app, "accessToken", "token");
        SpUtil.putString(app, "userId", "1");
        // setup drives MainUi through create, start and resume before the connection is requested.
        main = Robolectric.buildActivity(MainUi.class).setup();
        main.get().connectDevice("127.0.0.1");
        // Three things must hold: a VideoFragment exists under a DeviceShowFragment with a view,
        // it is resumed, and the app has a UUID, which the download and thumbnail paths are built
        // from.
        waitFor(() -> (video = videoFragment()) != null && video.isResumed() && app.getUUID() != null);
        // This JVM's device granted the access (not one another process runs on the same ports).
        assertNotNull(ReflectionHelpers.getField(DashCamDevice.getInstance(), "accessHolder"));
    }

    @After
    public void close() {
        // Null checks let teardown run even when connect failed partway or no service was ever
        // started.
        if (main != null) main.pause().stop().destroy();
        if (service != null) service.destroy();
        // Runs the callbacks that destroy posted to the main looper, so none spill into the next
        // test.
        shadowOf(Looper.getMainLooper()).idle();
        // Removes the audio source that intercomAndProjectionReachTheDevice installs, so later
        // tests do not inherit it.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void liveViewShowsTheDeviceStreamThroughSdpServer() throws Exception {
        connect();
        // frame stays null until the IjkVideoView has decoded a picture, so this waits for real
        // stream data.
        waitFor(() -> frame() != null);
        assertTrue((Boolean) ReflectionHelpers.getField(video, "isRTPlaying"));
        // The device answered the front camera at the size the app asked for, format 0.
        int[] size = AppUtils.getRtsResolution(AppUtils.getStreamResolutionLevel());
        assertEquals(1, app.getDeviceSettingInfo().getCameraType());
        Object stream = ReflectionHelpers.getField(video, "mRealtimeStream");
        assertEquals(DeviceCamera.FRONT_PORT, (int) ReflectionHelpers.getField(stream, "port"));
        assertEquals(size[0], frame().getWidth());
        assertEquals(size[1], frame().getHeight());
        // The fragment's server object must have a client attached, meaning the stream went
        // through that server.
        assertNotNull(ReflectionHelpers.getField(ReflectionHelpers.getField(video, "mServer"), "client"));

        // Playback and back: the device screen keeps its one live view, and frames reach it again.
        Bitmap before = frame();
        back(openPlayback());
        // Exactly one VideoFragment among the child fragments: the round trip must not add a
        // second live view.
        assertEquals(1, show.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof VideoFragment).count());
        waitFor(() -> video.isResumed() && frame() != null && frame() != before);
        // One photo event saves one file.
        File dir = new File(AppUtils.splicingFilePath(app.getAppName(), app.getUUID(), "FMedia", "Download"));
        EventBus.getDefault().post(new EventBean(12));
        waitFor(() -> dir.list() != null && dir.list().length == 1);
        // After the first file appears, one more second of real time and of looper time passes
        // before the count is checked again, so a late second save would still be caught.
        Thread.sleep(1000);
        idle(1000);
        assertEquals(1, dir.list().length);
    }

    @Test
    public void liveViewOpensOnlyWhileTheScreenIsResumed() throws Exception {
        connect();
        waitFor(() -> frame() != null);
        // Paused: the live view is closed; back, it opens a second later, but the user leaves before.
        main.pause();
        waitFor(() -> !(Boolean) ReflectionHelpers.getField(video, "isRTPlaying"));
        main.resume();
        main.pause();
        // 100 rounds of 20 ms give about two seconds of real and looper time, longer than the
        // one-second delay, while service commands keep being run.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            idle(20);
            runServices();
        }
        // No stream opened while paused, so none of its frames met the dropped decoder.
        assertTrue(ShadowLog.getLogsForTag("VideoFragment").stream().noneMatch(l -> l.msg.contains("NullPointerException")));
        main.resume();
        // Once resumed again, the fragment creates its realtime stream object.
        waitFor(() -> ReflectionHelpers.getField(video, "mRealtimeStream") != null);
    }

    @Test
    public void recordButtonRecordsAndSavesTheEmergencyClipOnlyWhileRecording() throws Exception {
        connect();
        View flag = video.getView().findViewById(R.id.record_flag);
        show.getView().findViewById(R.id.rl_set).performClick();       // EventBean 13
        waitFor(() -> flag.getVisibility() == View.VISIBLE);
        assertTrue(DashCamDevice.getInstance().isRecording());

        show.getView().findViewById(R.id.rl_set).performClick();       // EventBean 14
        // An emergency clip is counted from the device's /DCIM/1/ folder by its EMR_ prefix.
        waitFor(() -> flag.getVisibility() == View.GONE && emergencyClips() > 0);

        show.getView().findViewById(R.id.rl_set).performClick();       // 13 again stops it
        // Waits for recordStatus to reach 2 while the device reports it is not recording.
        waitFor(() -> (int) ReflectionHelpers.getField(video, "recordStatus") == 2 && !DashCamDevice.getInstance().isRecording());

        // Not recording: EventBean 14 only shows the tip.
        EventBus.getDefault().post(new EventBean(14));
        // Checked right after post with no idling, so this relies on the subscriber raising the
        // toast during the post call.
        assertEquals(app.getString(R.string.no_video_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoIsTakenAndDownloaded() throws Exception {
        connect();
        File dir = new File(AppUtils.splicingFilePath(app.getAppName(), app.getUUID(), "FMedia", "Download"));
        EventBus.getDefault().post(new EventBean(12));
        // Exactly one file, and its name must end in .JPG.
        waitFor(() -> dir.list() != null && dir.list().length == 1 && dir.list()[0].endsWith(".JPG"));
        File photo = dir.listFiles()[0];
        // The saved photo's length must equal the device's file of the same name, so the whole
        // file was downloaded.
        assertEquals(DashCamDevice.getInstance().getFile("/DCIM/1/" + photo.getName()).length(), photo.length());
    }

    @Test
    public void mediaListIsFetchedWithThumbnailsAndClearedWithoutCard() throws Exception {
        connect();
        // Holds only when countList is non-empty and every video entry has its thumbnail file in
        // thumbDir; entries that are not videos need none.
        waitFor(() -> {
            List<FileInfo> list = ReflectionHelpers.getField(video, "countList");
            if (list == null || list.isEmpty()) return false;
            for (FileInfo info : list) {
                if (info.isVideo() && !new File(thumbDir(), AppUtils.getVideoThumbName(info)).exists()) return false;
            }
            return true;
        });
        List<FileInfo> list = ReflectionHelpers.getField(video, "countList");
        // Only the two ends are compared: the first createTime must not be earlier than the last,
        // meaning newest first.
        assertTrue(list.get(0).getCreateTime().compareTo(list.get(list.size() - 1).getCreateTime()) >= 0);
        // DashCamDevice.getInstance() is shared by every test in this JVM, so finally puts the
        // card back online even if the wait fails.
        try {
            DashCamDevice.getInstance().setSdcardOnline(false);
            // With the card offline, the fragment must drop txtContent and empty totalList.
            waitFor(() -> ReflectionHelpers.getField(video, "txtContent") == null
                    && ((List<?>) ReflectionHelpers.getField(video, "totalList")).isEmpty());
        } finally {
            DashCamDevice.getInstance().setSdcardOnline(true);
        }
    }

    @Test
    public void intercomAndProjectionReachTheDevice() throws Exception {
        // The microphone's part: 640 bytes of sound every 40 ms, as 8 kHz 16-bit mono comes in.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    // Returning 0 on interrupt lets the reading thread stop without a blocked
                    // read.
                    return 0;
                }
                return size;
            }
        });
        connect();
        // Messages go straight to the fragment's handler rather than through its buttons.
        Handler handler = ReflectionHelpers.getField(video, "mHandler");
        handler.sendEmptyMessage(0x0A04);                      // MSG_RT_VOICE_CONTROL
        // The toggle is confirmed twice: in the app's device settings and by the fragment creating
        // its intercomManager.
        waitFor(() -> app.getDeviceSettingInfo().isRTVoice() && ReflectionHelpers.getField(video, "intercomManager") != null);
        assertTrue((Boolean) ReflectionHelpers.getField(video, "isRtVoiceOpen"));
        // The same message again turns the intercom off.
        handler.sendEmptyMessage(0x0A04);
        waitFor(() -> !app.getDeviceSettingInfo().isRTVoice() && !(Boolean) ReflectionHelpers.getField(video, "isRtVoiceOpen"));

        View flag = video.getView().findViewById(R.id.projection_flag);
        handler.sendEmptyMessage(0x0A03);                      // MSG_PROJECTION_CONTROL
        // 50 ms of looper time lets the fragment issue the capture-permission request before it is
        // read back.
        idle(50);
        // The system's part: the screen capture permission is granted.
        Intent ask = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        // The granted result is delivered to MainUi with an empty data Intent.
        shadowOf(main.get()).receiveResult(ask, Activity.RESULT_OK, new Intent());
        waitFor(() -> flag.getVisibility() == View.VISIBLE && app.getDeviceSettingInfo().isOpenProjection());
        handler.sendEmptyMessage(0x0A03);
        waitFor(() -> flag.getVisibility() == View.GONE && !app.getDeviceSettingInfo().isOpenProjection());
    }

    @Test
    public void playbackListsTheRecordingsAndPlaysOne() throws Exception {
        connect();
        ActivityController<PlaybackActivity> playback = openPlayback();
        try {
            ListView list = playback.get().findViewById(R.id.id_lv_file_list);
            waitFor(() -> list.getAdapter().getCount() > 0);
            FileInfo first = (FileInfo) list.getAdapter().getItem(0);
            // The item at position 0 is clicked next, so it must be a video for playback to start.
            assertTrue(first.isVideo());
            list.performItemClick(null, 0, 0);
            IjkVideoView view = ReflectionHelpers.getField(playback.get(), "mVideoView");
            // mFrame is set once the view has rendered a picture of the chosen recording.
            waitFor(() -> ReflectionHelpers.getField(view, "mFrame") != null);
            assertEquals(View.VISIBLE, view.getVisibility());
        } finally {
            // Runs even on failure, because close tears down only main and the service, never this
            // controller.
            back(playback);
        }
    }

    /** The menu's Playback, over the device screen. */
    private ActivityController<PlaybackActivity> openPlayback() {
        show.getView().findViewById(R.id.id_rl_menu).performClick();
        // The menu click creates the popup held in settingMenuPopWindows; its content view is the
        // item list.
        ListView menu = (ListView) ((android.widget.PopupWindow) ReflectionHelpers.getField(show, "settingMenuPopWindows")).getContentView();
        int item = 0;
        while (!app.getString(R.string.playback).equals(((SettingInfoMenuBean) menu.getAdapter().getItem(item)).mTitle.toString())) item++;
        menu.performItemClick(null, item, 0);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), next.getComponent().getClassName());
        // Same order as Android: the caller pauses, the new screen is brought to resumed, then the
        // caller stops.
        main.pause();
        ActivityController<PlaybackActivity> playback = Robolectric.buildActivity(PlaybackActivity.class, next).setup();
        main.stop();
        return playback;
    }

    /** Back from a screen opened over the device screen. */
    private void back(ActivityController<?> screen) {
        // Reverse order for the return: the top screen pauses, MainUi restarts and resumes, then
        // the top screen is stopped and destroyed.
        screen.pause();
        main.restart().resume();
        screen.stop().destroy();
    }

    @Test
    public void fileListShowsOpensAndDeletesRecordedVideos() throws Exception {
        // No storage mounted: the spinner still closes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // This first screen is not kept: only its progress dialog is checked after 200 ms.
        Robolectric.buildActivity(FileListActivity.class).setup();
        idle(200);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "recordtest");
        dir.mkdirs();
        File clip = new File(dir, "clip1.mp4");
        File other = new File(dir, "clip2");
        // Two four-byte files, one without an extension; both are expected in the list below.
        for (File f : new File[]{clip, other}) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[]{0, 0, 0, 24});
            }
        }
        // The media framework's part: the clip's first picture.
        Bitmap picture = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        // Only the clip gets a picture at time 1, so only its row is checked for a thumbnail.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(clip.getPath()), 1, picture);
        ActivityController<FileListActivity> screen = Robolectric.buildActivity(FileListActivity.class).setup();
        idle(200);
        ListView list = screen.get().findViewById(R.id.id_lv_file_list);
        assertEquals(2, list.getAdapter().getCount());
        // The listing order is not fixed, so the clip's position is found from its path.
        int first = ((Video) list.getAdapter().getItem(0)).getPath().equals(clip.getPath()) ? 0 : 1;
        assertNotNull(((Video) list.getAdapter().getItem(first)).getIvThumbnail());

        list.performItemClick(null, first, 0);
        Intent view = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer's part: it reads the clip through the Uri it was given.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = app().getContentResolver().openInputStream(view.getData())) {
            // All 4 bytes come back through the granted Uri, so it points at the whole clip.
            assertEquals(4, in.read(new byte[8]));
        }

        // A long press and 删除: the file and its row go, the other stays; with none left, the tip.
        for (File gone : new File[]{clip, other}) {
            // The clip goes first at its own position; once its row is gone, the other file is at
            // position 0.
            View row = list.getChildAt(gone == clip ? first : 0);
            long down = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, row.getTop() + 5, 0));
            // The second of looper time between down and up is held long enough to count as a long
            // press.
            idle(1000);
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, row.getTop() + 5, 0));
            idle(10);
            // No activity starts, so the long press is not also handled as a tap.
            assertNull(shadowOf(screen.get()).getNextStartedActivity());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(10);
            assertFalse(gone.exists());
            // One row is left after the first delete and none after the second.
            assertEquals(gone == clip ? 1 : 0, list.getAdapter().getCount());
        }
        assertEquals("没有视频文件！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void spaceAcceptsThirtyToFifty() throws Exception {
        SpaceDistributionActivity screen = Robolectric.buildActivity(SpaceDistributionActivity.class).setup().get();
        // 30 and 50 are the two ends of the accepted range.
        for (String value : new String[]{"30", "50"}) {
            ((EditText) screen.findViewById(R.id.id_et_space)).setText(value);
            screen.findViewById(R.id.id_tv_sava).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            // Polls up to 100 rounds of 20 ms, about two seconds, for the progress dialog to
            // close.
            for (int i = 0; i < 100 && progress.isShowing(); i++) {
                Thread.sleep(20);
                idle(20);
            }
            assertFalse(progress.isShowing());
            // No toast means the value was not rejected.
            assertNull(ShadowToast.getTextOfLatestToast());
            // The saved value is read back through DvrConfig on the same screen.
            assertEquals(value, new DvrConfig(screen).getDvrGsensorCapacity());
        }
    }

    @Test
    public void spaceRejectsAnythingElse() {
        SpaceDistributionActivity screen = Robolectric.buildActivity(SpaceDistributionActivity.class).setup().get();
        // Just below and above the range, negative, not a number, empty, only a sign, and a value
        // too long for an int.
        for (String value : new String[]{"29", "51", "-40", "4a", "", "-", "99999999999"}) {
            // Reset so each round sees only its own toast.
            ShadowToast.reset();
            ((EditText) screen.findViewById(R.id.id_et_space)).setText(value);
            screen.findViewById(R.id.id_tv_sava).performClick();
            idle(10);
            // The value is the assertion message, so a failure names the input that got through.
            assertEquals(value, app().getString(R.string.space_format), ShadowToast.getTextOfLatestToast());
        }
    }

    private static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    private Bitmap frame() {
        IjkVideoView view = ReflectionHelpers.getField(video, "mVideoView");
        // Null until the IjkVideoView has rendered a picture.
        return ReflectionHelpers.getField(view, "mFrame");
    }

    private File thumbDir() {
        // The same FMedia folder as the downloads, under .thumbnail instead of Download.
        return new File(AppUtils.splicingFilePath(app.getAppName(), app.getUUID(), "FMedia", ".thumbnail"));
    }

    private int emergencyClips() {
        // Lists the device's /DCIM/1/ folder and counts names starting with EMR_.
        String[] names = DashCamDevice.getInstance().getFile("/DCIM/1/").list();
        int n = 0;
        for (String name : names) {
            if (name.startsWith("EMR_")) n++;
        }
        return n;
    }

    private VideoFragment videoFragment() {
        show = main.get().findFragment(DeviceShowFragment.class);
        // Returns null until DeviceShowFragment exists and has a view, so it can be polled from
        // waitFor.
        if (show == null || show.getView() == null) return null;
        for (Fragment f : show.getChildFragmentManager().getFragments()) {
            if (f instanceof VideoFragment) return (VideoFragment) f;
        }
        return null;
    }

    /** Does the phone's part for the services the app starts: one CommunicationService runs each command. */
    private void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Intents for other services are skipped.
            if (!CommunicationService.class.getName().equals(intent.getComponent().getClassName())) continue;
            // The first intent creates the one service; every intent, the first included, then
            // runs as a start command with startId 1.
            if (service == null) service = Robolectric.buildService(CommunicationService.class, intent).create();
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    private void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Polls for up to 15 s while the device's answers arrive on other threads. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 15 s real-time deadline; each round sleeps 20 ms and advances the looper 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle(20);
            runServices();
        }
        // The condition is checked once more, so a timeout ends as an assertion failure.
        assertTrue(condition.getAsBoolean());
    }
}
