/*
 * Robolectric test that drives show mode end to end through the camera page. It grants camera
 * permission, waits for the page's capture session and preview reader, then posts one frame and
 * waits for the server to record a traffic report. It then checks that the saved PNG matches the
 * uploaded picture and the annotated pixels, and that the overlay drew a box. Two shadows stand in
 * for hardware: CameraFrame returns fixed YUV planes for every image, and Renderer makes bitmap
 * drawing copy real pixels. The field and awaitField helpers read private state by reflection,
 * pumping the main looper while they wait.
 */
package com.beltatro.adas;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.media.ImageReader;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Surface;
import android.view.View;

import com.beltatro.adas.activity.HotConnectionActivity;
import com.beltatro.adas.activity.MainUi;
import com.beltatro.adas.fragment.CameraConnectionFragment;
import com.beltatro.adas.fragment.DeviceShowFragment;
import com.beltatro.adas.server.Server;
import com.norvatra.utils.SpUtil;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowImageReader.class, AdasCameraJobsTest.CameraFrame.class, AdasCameraJobsTest.Renderer.class})
public class AdasCameraJobsTest {
    // Frame size shared by the synthetic planes; the pixel offsets in the assertions assume
    // 640x480.
    private static final int W = 640;
    private static final int H = 480;

    /** The camera's part: each image the reader hands out holds a grey road with a bright 60x40 block at (200,100). */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class CameraFrame extends ShadowImageReader.ShadowSurfaceImage {
        @Implementation
        protected Image.Plane[] getPlanes() {
            // Luma plane, one byte per pixel at row stride W. Rows 100 to 139 and columns 200 to
            // 259 become 0xf0 on a 0x60 background, so (230,120) lies inside the block and
            // (100,300) lies outside it.
            byte[] y = new byte[W * H];
            Arrays.fill(y, (byte) 0x60);
            for (int r = 100; r < 140; r++) {
                Arrays.fill(y, r * W + 200, r * W + 260, (byte) 0xf0);
            }
            // Semi-planar chroma with pixel stride 2 and row stride W. The last sample of row 239,
            // column 319 sits at 239*640 + 319*2 = 153598 = W*H/2 - 2, so W*H/2 - 1 bytes cover
            // every sample.
            byte[] uv = new byte[W * H / 2 - 1];
            // A chroma value of 128 is neutral, so the decoded frame stays grey and white with no
            // tint.
            Arrays.fill(uv, (byte) 128);
            // U gets a clone so the U and V planes own separate ByteBuffers with separate
            // positions.
            return new Image.Plane[]{plane(y, W, 1), plane(uv.clone(), W, 2), plane(uv, W, 2)};
        }

        private static Image.Plane plane(final byte[] bytes, final int rowStride, final int pixelStride) {
            return new Image.Plane() {
                // Wrapped once per plane, so repeated getBuffer calls share one position and
                // limit.
                private final ByteBuffer buffer = ByteBuffer.wrap(bytes);

                @Override
                public int getRowStride() {
                    return rowStride;
                }

                @Override
                public int getPixelStride() {
                    return pixelStride;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return buffer;
                }
            };
        }
    }

    /**
     * The renderer's part: legacy graphics copy no pixels, so drawing a bitmap rect to rect copies them
     * (scaled, the part of the source rect outside the source left as it was), as Skia would.
     */
    @Implements(Canvas.class)
    public static class Renderer extends ShadowLegacyCanvas {
        /**
         * Bitmap this canvas draws into; drawBitmap needs it set by the constructor or by
         * setBitmap below.
         */
        private Bitmap target;

        @Implementation
        protected void __constructor__(Bitmap bitmap) {
            super.__constructor__(bitmap);
            target = bitmap;
        }

        @Implementation
        protected void setBitmap(Bitmap bitmap) {
            super.setBitmap(bitmap);
            target = bitmap;
        }

        @Implementation
        protected void drawBitmap(Bitmap bitmap, Rect from, Rect to, Paint paint) {
            super.drawBitmap(bitmap, from, to, paint);
            int sw = bitmap.getWidth(), sh = bitmap.getHeight(), w = target.getWidth(), h = target.getHeight();
            Rect src = from != null ? from : new Rect(0, 0, sw, sh);
            int[] in = new int[sw * sh];
            int[] out = new int[w * h];
            bitmap.getPixels(in, 0, sw, 0, 0, sw, sh);
            target.getPixels(out, 0, w, 0, 0, w, h);
            for (int y = Math.max(0, to.top); y < Math.min(h, to.bottom); y++) {
                for (int x = Math.max(0, to.left); x < Math.min(w, to.right); x++) {
                    // Nearest-neighbour mapping from a destination pixel to a source pixel. For
                    // example, a 640-wide source drawn into a 320-wide rect maps x=10 to sx = 0 +
                    // 10*640/320 = 20.
                    int sx = src.left + (x - to.left) * src.width() / to.width();
                    int sy = src.top + (y - to.top) * src.height() / to.height();
                    // Source points outside the bitmap are skipped, so those target pixels keep
                    // their earlier value.
                    if (sx >= 0 && sx < sw && sy >= 0 && sy < sh) {
                        out[y * w + x] = in[sy * sw + sx];
                    }
                }
            }
            // Writes the whole target back, because all pixels were read into out before the copy.
            target.setPixels(out, 0, w, 0, 0, w, h);
        }
    }

    /** Show mode's camera page: once the camera is allowed, a frame is detected, drawn on the overlay, saved annotated and stored by the server. */
    @Test
    public void cameraFramesAreDetectedDrawnSavedAndUploaded() throws Exception {
        // ButterKnife's clicks stay off if an earlier test of this JVM ended before re-enabling them.
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.set(null, true);
        // Backend whose trafficReports list is read directly below.
        Server server = TestServers.startBackend();
        App app = (App) RuntimeEnvironment.getApplication();
        // The userId that the new report must carry.
        SpUtil.putString(app, "userId", "1");
        // Mounted storage lets the saved picture land under the Adas directory that the test lists
        // later.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // Registers one back-facing camera with id "0" for the page to open.
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);

        HotConnectionActivity hot = Robolectric.buildActivity(HotConnectionActivity.class).setup().get();
        // This click should start MainUi in show mode, which the haveNoConnect extra confirms.
        hot.findViewById(R.id.base_right_tv).performClick();
        Intent showMode = shadowOf(app).getNextStartedActivity();
        assertTrue(showMode.getBooleanExtra("haveNoConnect", false));
        MainUi main = Robolectric.buildActivity(MainUi.class, showMode).setup().get();
        // Runs posted work so that DeviceShowFragment and its child pages are attached before the
        // search.
        shadowOf(Looper.getMainLooper()).idle();

        CameraConnectionFragment page = null;
        // The camera page is nested as a child of DeviceShowFragment; if several match, the last
        // one found is kept.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceShowFragment) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (child instanceof CameraConnectionFragment) {
                        page = (CameraConnectionFragment) child;
                    }
                }
            }
        }
        assertNotNull("show mode loads the camera page", page);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not call back on a grant, so the result is delivered by hand with the
        // same request code.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(awaitField(page, "captureSession"));
        ImageReader reader = (ImageReader) awaitField(page, "previewReader");
        assertEquals(ImageFormat.YUV_420_888, reader.getImageFormat());

        // Live list read by reflection; comparing against its earlier size ignores any reports
        // added before this frame.
        List<?> reports = (List<?>) field(server, "trafficReports");
        int before = reports.size();
        Surface surface = reader.getSurface();
        // Posting anything makes an image available; its pixels come from CameraFrame's planes,
        // not from the grey drawn here.
        Canvas frame = surface.lockCanvas(null);
        frame.drawColor(Color.GRAY);
        surface.unlockCanvasAndPost(frame);

        // Polls for up to 200 × 50 ms = 10 s, idling the main looper each round so that
        // main-thread callbacks run.
        for (int i = 0; i < 200 && reports.size() == before; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one report per posted frame.
        assertEquals(before + 1, reports.size());
        Map<?, ?> report = (Map<?, ?>) reports.get(before);
        assertEquals("1", report.get("userId"));

        File[] saved = new File(Environment.getExternalStorageDirectory(), "Adas").listFiles();
        File picture = null;
        // If several IMG_ files exist, the last one listed is checked.
        for (File f : saved) {
            if (f.getName().startsWith("IMG_")) {
                picture = f;
            }
        }
        assertNotNull(picture);
        assertTrue(picture.getName(), picture.getName().endsWith(".png")); // PNG data, named so
        byte[] bytes = Files.readAllBytes(picture.toPath());
        InputStream stored = new URL((String) report.get("picture")).openStream();
        // The server must hold byte-for-byte what was written to disk.
        assertArrayEquals(bytes, readAll(stored));
        Bitmap annotated = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // (200,120) is the block's left edge, where the green box is expected; (230,120) is inside
        // the block and stays white.
        assertEquals(Color.GREEN, annotated.getPixel(200, 120));
        assertEquals(Color.WHITE, annotated.getPixel(230, 120));
        assertEquals(Color.rgb(93, 93, 93), annotated.getPixel(100, 300));

        View overlay = page.getView().findViewById(R.id.tracking_overlay);
        // Offscreen canvas the same size as the overlay, so draw() can be inspected through its
        // shadow.
        Canvas screen = new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888));
        overlay.draw(screen);
        // Legacy graphics paint no round rects; the canvas keeps what the tracker drew.
        assertEquals("the tracked box is drawn on the overlay", 1, shadowOf(screen).getRoundRectPaintHistoryCount());
        assertEquals(Color.GREEN, shadowOf(screen).getLastDrawnRoundRect().paint.getColor());
    }

    // getDeclaredField looks only at the runtime class, not its superclasses, so the field must be
    // declared there.
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    // Waits up to 100 × 50 ms = 5 s and returns the last value read, which may still be null;
    // callers assert on it.
    private static Object awaitField(Object owner, String name) throws Exception {
        for (int i = 0; i < 100 && field(owner, name) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return field(owner, name);
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until read returns -1 at end of stream; the 8192-byte buffer never makes read
        // return 0.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        // Closes the stream that was passed in, so callers must not reuse it.
        in.close();
        return out.toByteArray();
    }
}
