/*
 * Drives the account screens through Robolectric against a local backend that is started before
 * each test. Each step types into fields and clicks, then waits until a toast, a started activity
 * or the server's recorded state shows the outcome. The tests share the app's SpUtil preferences
 * and the system property "adas.server". Tests that point that property at another server set it
 * back in a finally block.
 */
package com.beltatro.adas;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.EditText;
import android.widget.ImageView;

import com.beltatro.adas.activity.BindPhoneActivity;
import com.beltatro.adas.activity.ChangePassActivity;
import com.beltatro.adas.activity.FeedbackActivity;
import com.beltatro.adas.activity.FindPasswordActivity;
import com.beltatro.adas.activity.LoginActivity;
import com.beltatro.adas.activity.MainUi;
import com.beltatro.adas.activity.RegisterActivity;
import com.beltatro.adas.server.Server;
import com.beltatro.adas.wxapi.WXEntryActivity;
import com.sun.net.httpserver.HttpServer;
import com.norvatra.utils.SpUtil;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import okio.Okio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, each from its screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The Robolectric application. Its context holds the SpUtil preferences that the screens write
     * and the assertions read.
     */
    private Application app;
    /**
     * Provides the codes it sent (sentCode, null when none was sent) and the feedbacks it stored,
     * so tests can check what actually reached it.
     */
    private Server server;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test gets its own backend.
        server = TestServers.startBackend();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void registerSendsTheCodeThenOpensLogin() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are typed into.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.et_phone_register_activity, "13900000010");
        click(register, R.id.bt_send_code_register_activity);
        // The toast is the Sended_code string followed directly by the phone number.
        awaitToast(app.getString(R.string.Sended_code) + "13900000010");
        EditText code = register.findViewById(R.id.et_code_register_activity);
        // Sending a code does not fill in the code field. The next line types the code that the
        // server recorded for this number, as the user would.
        assertEquals("", code.getText().toString()); // the user types the code of the text message
        type(register, R.id.et_code_register_activity, server.sentCode("13900000010"));
        type(register, R.id.et_pass_register_activity, "secret1");
        type(register, R.id.et_pass2_register_activity, "secret1");
        click(register, R.id.bt_register_activity);
        assertEquals(LoginActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals(app.getString(R.string.Register_success), ShadowToast.getTextOfLatestToast());
        // Registering stores the phone in preferences. The null default below proves that no
        // password key is written at all.
        assertEquals("13900000010", SpUtil.getString(app, "phone", ""));
        assertNull(SpUtil.getString(app, "password", null));

        // The number is now registered, so asking for a code again is refused with the server's
        // "user exists" message.
        click(register, R.id.bt_send_code_register_activity);
        awaitToast("用户名已存在");
    }

    @Test
    public void loginStoresTheSessionAndOpensMain() throws Exception {
        LoginActivity login = login("13800000000", "YOUR_PASSWORD");
        // getNextStartedActivity removes the intent it returns, so later checks see only
        // activities started after this one.
        assertEquals(MainUi.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The session token is 32 characters long, and userId and user_name are stored with it.
        assertEquals(32, SpUtil.getString(app, "accessToken", "").length());
        assertEquals("1", SpUtil.getString(app, "userId", ""));
        assertEquals("13800000000", SpUtil.getString(app, "phone", ""));
        assertEquals("13800000000", SpUtil.getString(app, "user_name", ""));
    }

    @Test
    public void findPasswordResetsItForTheNextLogin() throws Exception {
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        type(find, R.id.et_phone_register_activity, "13900000099");
        click(find, R.id.bt_send_code_register_activity);
        // An unknown number is refused before any code is sent, which the null sentCode confirms.
        awaitToast("用户名不存在");
        assertNull(server.sentCode("13900000099"));

        type(find, R.id.et_phone_register_activity, "13800000001");
        click(find, R.id.bt_send_code_register_activity);
        awaitToast(app.getString(R.string.Sended_code) + "13800000001");
        // The reset screen reuses the register screen's field ids.
        type(find, R.id.et_code_register_activity, server.sentCode("13800000001"));
        type(find, R.id.et_pass_register_activity, "newpass1");
        type(find, R.id.et_pass2_register_activity, "newpass1");
        click(find, R.id.bt_register_activity);
        assertEquals(LoginActivity.class.getName(), awaitStarted().getComponent().getClassName());

        // The old password now fails with the wrong-password toast, and no screen is started.
        login("13800000001", "123456");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        login("13800000001", "newpass1");
        assertEquals(MainUi.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changePasswordWorksForTheNextLogin() throws Exception {
        login("13800000002", "123456");
        // Drops the MainUi intent from this login so that awaitStarted returns the one started by
        // the change screen.
        shadowOf(app).clearNextStartedActivities();
        ChangePassActivity change = Robolectric.buildActivity(ChangePassActivity.class).setup().get();
        // The change screen opens with the phone of the session that just logged in already filled
        // in.
        assertEquals("13800000002", ((EditText) change.findViewById(R.id.et_phone_change_activity)).getText().toString());
        type(change, R.id.et_new_pass_change_activity, "changed1");
        type(change, R.id.et_new_pass2_change_activity, "changed1");
        click(change, R.id.bt_commit_change_activity);
        assertEquals(LoginActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals(app.getString(R.string.change_pass_success), ShadowToast.getTextOfLatestToast());

        login("13800000002", "changed1");
        assertEquals(MainUi.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weChatLoginBindsAPhoneOnceThenLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.iv_wx_login_activity);
        // No WeChat client is installed under Robolectric, so the button only shows this toast.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        // Delivers a successful auth answer (errCode 0) with this code to the entry activity.
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat("wx-code-7", 0)).setup();
        Intent bind = awaitStarted();
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        // The first WeChat login has no phone bound yet, so the bind screen opens with the openId
        // it must send.
        assertFalse(bind.getStringExtra("openId").isEmpty());

        ActivityController<BindPhoneActivity> bindScreen = Robolectric.buildActivity(BindPhoneActivity.class, bind).setup();
        BindPhoneActivity binding = bindScreen.get();
        type(binding, R.id.et_phone_bind, "13900000020");
        click(binding, R.id.bt_send_code_bind);
        // Waits for the bind button to be enabled before typing the code the server sent.
        TestServers.await(() -> binding.findViewById(R.id.btn_bind_phone).isEnabled());
        type(binding, R.id.et_code_bind, server.sentCode("13900000020"));
        click(binding, R.id.btn_bind_phone);
        assertEquals(MainUi.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals("绑定微信成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13900000020", SpUtil.getString(app, "phone", ""));
        String userId = SpUtil.getString(app, "userId", "");
        assertEquals(32, SpUtil.getString(app, "accessToken", "").length());
        bindScreen.pause().stop().destroy(); // bound within the code's 60 s countdown, which must not outlive the screen
        // Running 60 s of main-looper time makes any countdown task still queued run inside this
        // test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));

        // Clears the session so that the second WeChat login has to obtain it again.
        SpUtil.putString(app, "accessToken", "");
        SpUtil.putString(app, "userId", "");
        // The same code is now bound, so the login goes straight to MainUi with the same userId
        // and a new 32-character token.
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat("wx-code-7", 0)).setup();
        assertEquals(MainUi.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals(userId, SpUtil.getString(app, "userId", ""));
        assertEquals(32, SpUtil.getString(app, "accessToken", "").length());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the preview decodes the picked file (legacy graphics decodes no file)
    public void feedbackIsStoredWithAndWithoutAPicture() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        type(feedback, R.id.et_title_feedback, "黑屏");
        type(feedback, R.id.et_detail_feedback, "行车记录画面不动");
        type(feedback, R.id.et_contact_feedback, "13800000000");
        // The number of feedbacks before this submit, so the new one is at index stored.
        int stored = server.feedbacks().size();
        click(feedback, R.id.bt_commit_feedback);
        awaitToast("提交成功");
        Map<String, Object> text = server.feedbacks().get(stored);
        // Without a picture, the image field is null.
        assertEquals(Arrays.asList("黑屏", "行车记录画面不动", "13800000000", null),
                Arrays.asList(text.get("title"), text.get("detail"), text.get("contact"), text.get("image")));

        File photo = new File(app.getCacheDir(), "photo.png");
        // Writes a 30 x 20 PNG with the JVM's ImageIO, which the next line reads back as the
        // expected bytes.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", photo);
        byte[] bytes = Files.readAllBytes(photo.toPath());
        click(feedback, R.id.iv_add_image_feedback);
        // Item 1 of the dialog is the album, which starts an ACTION_GET_CONTENT pick.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Drawable preview = ((ImageView) feedback.findViewById(R.id.iv_image_feedback)).getDrawable();
        // The preview must be decoded from the picked file at its own size.
        assertEquals(30, preview.getIntrinsicWidth());
        assertEquals(20, preview.getIntrinsicHeight());
        click(feedback, R.id.bt_commit_feedback);
        // The second submit stores a second entry, at index stored + 1.
        TestServers.await(() -> server.feedbacks().size() == stored + 2);
        // The image field holds a URL string. The bytes served there must equal the file's bytes
        // exactly.
        try (InputStream in = new URL((String) server.feedbacks().get(stored + 1).get("image")).openStream()) {
            assertArrayEquals(bytes, Okio.buffer(Okio.source(in)).readByteArray());
        }
    }

    /**
     * A cancelled photo leaves no picture; a photo taken while the system recreated the screen is
     * sent; a document provider's picture, with no file path, is sent by its content.
     */
    @Test
    public void feedbackPictureFromTheCameraOrADocumentProvider() throws Exception {
        // Keeps the controller so that the screen can be recreated later.
        ActivityController<FeedbackActivity> screen = Robolectric.buildActivity(FeedbackActivity.class).setup();
        int stored = server.feedbacks().size();
        ShadowActivity.IntentForResult camera = addImage(screen.get(), 0);
        // A cancelled camera result has no data, so the next submit must carry no picture.
        shadowOf(screen.get()).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        submitFeedback(screen.get(), stored + 1);
        assertNull(server.feedbacks().get(stored).get("image"));

        camera = addImage(screen.get(), 0);
        // The camera writes to the EXTRA_OUTPUT file. The test writes the PNG there itself,
        // playing the camera's part.
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", photo);
        // recreate() destroys the activity and builds a new instance, so the output file must
        // survive in the recreated screen.
        FeedbackActivity recreated = screen.recreate().get();
        // The result goes to the new instance with the first request code and no data, since
        // EXTRA_OUTPUT already names the file.
        shadowOf(recreated).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        submitFeedback(recreated, stored + 2);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), storedImage(stored + 1));

        // Set before the provider is registered, because Robolectric creates the provider itself
        // and it reads this static field.
        Documents.picture = photo;
        Robolectric.setupContentProvider(Documents.class, "com.example.documents");
        Intent pick = addImage(recreated, 1).intent;
        // A content Uri with no file behind it, so the picture can only be reached through the
        // provider.
        shadowOf(recreated).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.documents/document/7")));
        submitFeedback(recreated, stored + 3);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), storedImage(stored + 2));
    }

    /** A server answering the feedback with an HTML page (a proxy's, say) shows the failure. */
    @Test
    public void feedbackAnsweredWithAPageShowsTheFailure() throws Exception {
        // A second server that answers every request with this HTML page instead of JSON.
        HttpServer proxy = TestServers.answering(exchange -> "<html><body>Bad Gateway</body></html>");
        // Points the app at that server through the adas.server property.
        System.setProperty("adas.server", "http://127.0.0.1:" + proxy.getAddress().getPort());
        try {
            FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
            type(feedback, R.id.et_title_feedback, "黑屏");
            type(feedback, R.id.et_detail_feedback, "行车记录画面不动");
            type(feedback, R.id.et_contact_feedback, "13800000000");
            click(feedback, R.id.bt_commit_feedback);
            awaitToast("提交失败");
        } finally {
            // Sets the property back to this test's backend even when an assertion fails, and
            // stops the page server.
            System.setProperty("adas.server", "http://127.0.0.1:" + server.port());
            proxy.stop(0);
        }
    }

    /** A document provider's part: the picture's content, with only its name among the columns. */
    public static class Documents extends ContentProvider {
        /**
         * Static because the provider is constructed by Robolectric, not by the test, so the test
         * hands it the file this way.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the display name column is offered, so no file path can be read from the cursor
            // and the app has to open the content.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{picture.getName()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The content is the picture file, opened read-only.
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Reports every document as a PNG.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider only serves reads. Insert returns null, and delete and update change
            // nothing and return 0.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Taps the add-image button and picks the dialog's item (0: camera, 1: album); returns what it starts. */
    private static ShadowActivity.IntentForResult addImage(FeedbackActivity feedback, int item) {
        // Each click idles the looper, so the dialog exists by the time its item is picked.
        click(feedback, R.id.iv_add_image_feedback);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return shadowOf(feedback).getNextStartedActivityForResult();
    }

    private void submitFeedback(FeedbackActivity feedback, int count) throws InterruptedException {
        type(feedback, R.id.et_title_feedback, "黑屏");
        type(feedback, R.id.et_detail_feedback, "行车记录画面不动");
        type(feedback, R.id.et_contact_feedback, "13800000000");
        click(feedback, R.id.bt_commit_feedback);
        // count is the total number of feedbacks to wait for, not the number of new ones.
        TestServers.await(() -> server.feedbacks().size() == count);
    }

    private byte[] storedImage(int index) throws Exception {
        // Reads the whole body served at the stored image URL.
        try (InputStream in = new URL((String) server.feedbacks().get(index).get("image")).openStream()) {
            return Okio.buffer(Okio.source(in)).readByteArray();
        }
    }

    @Test
    public void mistakesAreCaughtOnTheScreen() throws Exception {
        // The toast shown when a required field is left empty.
        String fillInfo = app.getString(R.string.please_enter_fill_info);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.et_phone_register_activity, "13900000030");
        type(register, R.id.et_code_register_activity, "123456");
        type(register, R.id.et_pass_register_activity, "secret1");
        type(register, R.id.et_pass2_register_activity, "secret2");
        click(register, R.id.bt_register_activity);
        // Mismatched passwords are reported right after the click, without waiting for any reply.
        assertEquals(app.getString(R.string.pass_differ), ShadowToast.getTextOfLatestToast());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A password of spaces counts as empty, and the phone is left blank.
        type(login, R.id.et_pass_login_activity, "   ");
        click(login, R.id.bt_login_activity);
        // Gives any reply 300 ms to arrive before the count check. Exactly two toasts, the
        // register one and this one, show that the login answered nothing else.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(fillInfo, ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        // The failed check keeps the login screen open.
        assertFalse(login.isFinishing());

        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        type(feedback, R.id.et_title_feedback, "黑屏");
        int stored = server.feedbacks().size();
        click(feedback, R.id.bt_commit_feedback);
        // With only a title filled in, the submit is refused on the screen. The server count is
        // unchanged and no screen is started.
        assertEquals(fillInfo, ShadowToast.getTextOfLatestToast());
        assertEquals(stored, server.feedbacks().size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * A bind without openId, a cancelled or unsent WeChat login, then answers that are no JSON (user
     * check, send-code, WeChat login, bind, register, reset, login, password change): each is told as
     * failed and no dialog stays.
     */
    @Test
    public void failedStepsLeaveNoDialogOpen() throws Exception {
        Intent noOpenId = new Intent(app, BindPhoneActivity.class).putExtra("openId", "");
        BindPhoneActivity binding = Robolectric.buildActivity(BindPhoneActivity.class, noOpenId).setup().get();
        type(binding, R.id.et_phone_bind, "13900000040");
        type(binding, R.id.et_code_bind, "123456");
        click(binding, R.id.btn_bind_phone);
        // A dialog was shown during the bind, but it must be closed when the bind fails for lack
        // of an openId.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        WXEntryActivity cancelled = Robolectric.buildActivity(WXEntryActivity.class,
                fromWeChat("wx-code-8", BaseResp.ErrCode.ERR_USER_CANCEL)).setup().get();
        // A cancelled WeChat login closes the entry screen at once.
        assertTrue(cancelled.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no "正在登录..." on the closing screen

        String backend = System.getProperty("adas.server");
        // Binds a free loopback port and closes it, so connecting to that port is refused, which
        // makes the server unreachable.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        HttpServer gateway = TestServers.answering(exchange -> // checks users but 13900000043, then answers with an error page
                exchange.getRequestURI().getPath().endsWith("userCheck")
                        && !exchange.getRequestURI().getQuery().contains("13900000043") ? "{\"code\":0}"
                        : "<html>502 Bad Gateway</html>");
        try {
            // Points the app at the closed port.
            System.setProperty("adas.server", "http://127.0.0.1:" + closed.getLocalPort());
            WXEntryActivity offline = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat("wx-code-9", 0)).setup().get();
            // With no server, the WeChat login must still finish the entry screen and close its
            // dialog.
            TestServers.await(offline::isFinishing);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            // From here on the gateway passes user checks but answers every other request with
            // HTML.
            System.setProperty("adas.server", "http://127.0.0.1:" + gateway.getAddress().getPort());
            RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            // The gateway refuses the user check for this number, so the check fails.
            type(register, R.id.et_phone_register_activity, "13900000043");
            click(register, R.id.bt_send_code_register_activity);
            awaitToast("用户效验失败");
            // This number passes the check, so the failure comes from the send-code answer.
            type(register, R.id.et_phone_register_activity, "13900000041");
            click(register, R.id.bt_send_code_register_activity);
            awaitToast("验证码发送失败");
            // The WeChat login gets a page instead of JSON. It shows the failure toast and closes
            // the entry screen.
            WXEntryActivity paged = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat("wx-code-10", 0)).setup().get();
            awaitToast("登录失败");
            assertTrue(paged.isFinishing());
            Intent withOpenId = new Intent(app, BindPhoneActivity.class).putExtra("openId", "wx-open-10");
            BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, withOpenId).setup().get();
            type(bind, R.id.et_phone_bind, "13900000042");
            type(bind, R.id.et_code_bind, "123456");
            click(bind, R.id.btn_bind_phone);
            // The bind answer is a page, so the bind fails and its dialog must be closed.
            awaitToast("绑定失败");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // Reuses the register screen from above. Its phone passes the user check, and the
            // register answer itself is the page.
            fillRegisterForm(register, "13900000041");
            click(register, R.id.bt_register_activity);
            awaitToast(app.getString(R.string.Register_fail));
            FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
            // The reset uses the number whose user check fails.
            fillRegisterForm(find, "13900000043");
            click(find, R.id.bt_register_activity);
            awaitToast(app.getString(R.string.change_pass_fail));
            click(find, R.id.bt_send_code_register_activity);
            awaitToast("用户效验失败");
            // The login answer is a page. The login helper has already waited for the resulting
            // toast.
            login("13900000043", "secret1");
            assertEquals("登录失败!", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // The phone is typed in directly because no session is stored in this test.
            ChangePassActivity change = Robolectric.buildActivity(ChangePassActivity.class).setup().get();
            type(change, R.id.et_phone_change_activity, "13900000043");
            type(change, R.id.et_new_pass_change_activity, "changed1");
            type(change, R.id.et_new_pass2_change_activity, "changed1");
            click(change, R.id.bt_commit_change_activity);
            awaitToast(app.getString(R.string.change_pass_fail));
        } finally {
            // Stops the gateway and restores the backend address read at the start, even if an
            // assertion failed.
            gateway.stop(0);
            System.setProperty("adas.server", backend);
        }
    }

    /** Fills the register form, which the reset screen shares: phone, a code and the password twice. */
    private static void fillRegisterForm(Activity screen, String phone) {
        type(screen, R.id.et_phone_register_activity, phone);
        // A fixed code is enough here, since these answers come from the gateway and not from the
        // backend.
        type(screen, R.id.et_code_register_activity, "123456");
        type(screen, R.id.et_pass_register_activity, "secret1");
        type(screen, R.id.et_pass2_register_activity, "secret1");
    }

    /** Logs in from the login screen and waits for its answer (a toast). */
    private LoginActivity login(String phone, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone_login_activity, phone);
        type(login, R.id.et_pass_login_activity, password);
        // Counts the toasts before the click, so a toast from an earlier step cannot end the wait.
        int toasts = ShadowToast.shownToastCount();
        click(login, R.id.bt_login_activity);
        TestServers.await(() -> ShadowToast.shownToastCount() > toasts);
        return login;
    }

    /** WeChat's part: its auth answer with the code, delivered to the app's entry activity. */
    private Intent fromWeChat(String code, int errCode) {
        // Builds the auth answer that WeChat would send back, with the code, the error code and
        // the state.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.errCode = errCode;
        resp.state = "adas_wx_login";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // The SDK starts the app's entry activity with the answer in a bundle. Robolectric records
        // that start instead of running it.
        MMessageActV2.send(app, args);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The SDK sends the answer with a token extra that marks the intent as a WeChat message,
        // and the test adds that token to the recorded intent.
        intent.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        return intent;
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Clicks, then idles, so Butter Knife's click debounce (a static flag set again by a posted
     * task) is cleared before the next test resets the looper.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent awaitStarted() throws InterruptedException {
        // The array lets the lambda keep the intent it removed. Each check removes one intent from
        // the queue, so the first one found is kept.
        final Intent[] started = new Intent[1];
        TestServers.await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void awaitToast(String text) throws InterruptedException {
        // Compares only the latest toast, so an older toast with the same text does not count once
        // a newer one has been shown.
        TestServers.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
