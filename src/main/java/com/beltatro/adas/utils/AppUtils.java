package com.beltatro.adas.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norvatra.utils.LogUtil;
import com.norvatra.utils.SpUtil;
import com.beltatro.adas.App;
import com.beltatro.adas.bean.FileInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

    /**
     * Live stream sizes {width, height} by level: 0 = VGA, 1 = 720p, 2 = 1080p.
     */
    private static final int[][] RTS_RESOLUTIONS = {{640, 480}, {1280, 720}, {1920, 1080}};
    private static final String KEY_STREAM_RESOLUTION_LEVEL = "stream_resolution_level";
    private static final int DEFAULT_STREAM_RESOLUTION_LEVEL = 1;

    private static long lastClickTime;

    /**
     * Closes every screen on App's stack, which ends the app's UI.
     */
    public static void exit(Context context) {
        ((App) context.getApplicationContext()).popAllActivity();
    }

    /**
     * Opens the main screen and closes activity delay ms later, so the new screen is up first.
     */
    public static void startMain(final Activity activity, Intent intent, int delay) {
        activity.startActivity(intent);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        }, delay);
    }

    /**
     * The first run of 4 to 8 digits in text, e.g. the code in an SMS verification message; "" when
     * there is none.
     */
    public static String getNumber(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        Matcher matcher = Pattern.compile("\\d{4,8}").matcher(text);
        return matcher.find() ? matcher.group() : "";
    }

    /**
     * The lines of a UTF-8 text file; what was read before an error is kept.
     */
    public static String readTxtFile(String path) {
        StringBuilder content = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line).append("\n");
            }
        } catch (IOException e) {
            LogUtil.e("readTxtFile " + path + ": " + e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return content.toString();
    }

    public static int getLocalVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getLocalVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Sizes a ListView placed in a scrolling parent to the full height of its rows.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    /**
     * http://ip:port/path
     */
    public static String formatUrl(String ip, int port, String path) {
        String file = path.startsWith("/") ? path.substring(1) : path;
        return "http://" + ip + ":" + port + "/" + file;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getStreamResolutionLevel() {
        return SpUtil.getInt(App.getInstance(), KEY_STREAM_RESOLUTION_LEVEL, DEFAULT_STREAM_RESOLUTION_LEVEL);
    }

    public static void saveStreamResolutionLevel(int level) {
        SpUtil.putInt(App.getInstance(), KEY_STREAM_RESOLUTION_LEVEL, level);
    }

    /**
     * {width, height} of a level; an unknown level gives the default one's size.
     */
    public static int[] getRtsResolution(int level) {
        if (level < 0 || level >= RTS_RESOLUTIONS.length) {
            level = DEFAULT_STREAM_RESOLUTION_LEVEL;
        }
        return RTS_RESOLUTIONS[level].clone();
    }

    /**
     * The highest level whose width and height fit within the reported size; 0 for anything
     * smaller than 720p.
     */
    public static int adjustRtsResolution(int width, int height) {
        for (int level = RTS_RESOLUTIONS.length - 1; level > 0; level--) {
            if (width >= RTS_RESOLUTIONS[level][0] && height >= RTS_RESOLUTIONS[level][1]) {
                return level;
            }
        }
        return 0;
    }

    /**
     * "RMedia" for the rear camera (cameraType "1"), "FMedia" for the front one.
     */
    public static String checkCameraDir(FileInfo fileInfo) {
        return "1".equals(fileInfo.getCameraType()) ? "RMedia" : "FMedia";
    }

    /**
     * The folder external storage/appName/uuid/cameraDir/sub, made when missing. Empty parts are
     * left out.
     */
    public static String splicingFilePath(String appName, String uuid, String cameraDir, String sub) {
        File dir = Environment.getExternalStorageDirectory();
        for (String part : new String[]{appName, uuid, cameraDir, sub}) {
            if (!TextUtils.isEmpty(part)) {
                dir = new File(dir, part);
            }
        }
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtil.e("splicingFilePath: cannot make " + dir);
        }
        return dir.getPath();
    }

    /**
     * The video's file name with ".jpg" in place of its extension.
     */
    public static String getVideoThumbName(FileInfo fileInfo) {
        String name = getDownloadFilename(fileInfo);
        int dot = name.lastIndexOf('.');
        return (dot > 0 ? name.substring(0, dot) : name) + ".jpg";
    }

    /**
     * The last part of the file's path on the device.
     */
    public static String getDownloadFilename(FileInfo fileInfo) {
        String path = fileInfo.getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static boolean checkFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Writes bitmap as a JPEG of the given quality (0-100), making the folder if needed.
     */
    public static boolean bitmapToFile(Bitmap bitmap, String path, int quality) {
        if (bitmap == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            LogUtil.e("bitmapToFile " + path + ": " + e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Sorts newest first by creation time ("yyyy-MM-dd HH:mm:ss", so text order is time order).
     */
    public static void descSortWay(List<FileInfo> list) {
        Collections.sort(list, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo a, FileInfo b) {
                return String.valueOf(b.getCreateTime()).compareTo(String.valueOf(a.getCreateTime()));
            }
        });
    }

    /**
     * True when called again within ms of the last call that returned false.
     */
    public static boolean isFastDoubleClick(long ms) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < ms) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
