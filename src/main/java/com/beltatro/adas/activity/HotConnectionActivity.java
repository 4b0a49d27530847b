/*
 * Turns the phone into a Wi-Fi hotspot and shows its network name and key as a QR code for another
 * device to scan. initView shows a spinner and, if the app may change system settings, enables the
 * hotspot at once; otherwise isHasPermissions sends the user to the settings screen and onRestart
 * continues on return. setWifiApEnabled builds a WPA2 configuration with a key kept in preferences
 * and enables it through a WifiManager method called by reflection. On success it renders the QR
 * bitmap, and on failure it opens the system tethering screen. The buttons leave for MainUi or
 * open the QR code enlarged.
 */
package com.beltatro.adas.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.beltatro.adas.R;
import com.beltatro.adas.bean.HotSpotBean;
import com.beltatro.adas.view.ImageShower;
import com.google.gson.Gson;
import com.jwkj.libzxing.QRCodeManager;
import com.norvatra.utils.SpUtil;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;

public class HotConnectionActivity extends BaseActivity {
    @Bind(R.id.base_left_iv)
    ImageView id_img_set_back;
    @Bind(R.id.qr_code)
    ImageView qrCode;
    @Bind(R.id.base_right_tv)
    TextView right_button;
    @Bind(R.id.base_title_tv)
    TextView title;
    @Bind(R.id.next)
    Button next;

    /**
     * Holds the QR code once the hotspot is up; it stays null otherwise, so tapping the code area
     * before then does nothing.
     */
    private Bitmap mBitmap;
    // Set while the write-settings screen is open for this screen's hotspot.
    private boolean askedWriteSettings;
    @Override
    protected int getLayoutId() {
        return R.layout.hot_conection_view;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The caller decides the exits. With back_isGone true the back icon is hidden and a skip
        // button shown, and when the extra is absent it defaults to false, giving back without
        // skip.
        boolean backIsGone = getIntent().getBooleanExtra("back_isGone", false);
        if (backIsGone) {
            id_img_set_back.setVisibility(View.GONE);
            right_button.setVisibility(View.VISIBLE);
        } else {
            id_img_set_back.setVisibility(View.VISIBLE);
            right_button.setVisibility(View.GONE);
        }
        title.setText(R.string.hot_spot_scanning);
        right_button.setText(R.string.skip);
        // The spinner stays until setWifiApEnabled finishes, or until onRestart finds the setting
        // still denied.
        startProgressDialog();

        if (isHasPermissions()) {
            setWifiApEnabled(true);
        } else {
            // The flag is set only when isHasPermissions returned false, which happens only on
            // Android 6.0 and later, so the canWrite call in onRestart is never reached on older
            // releases.
            askedWriteSettings = true;
        }
    }

    // Back from the write-settings screen: with the right granted the hotspot is made now,
    // without it the spinner goes and the user may skip or go back.
    @Override
    protected void onRestart() {
        super.onRestart();
        if (askedWriteSettings) {
            askedWriteSettings = false;
            // The check is repeated because the user may return without granting the right.
            if (Settings.System.canWrite(this)) {
                setWifiApEnabled(true);
            } else {
                stopProgressDialog();
            }
        }
    }

    @OnClick({R.id.base_left_iv, R.id.base_right_tv,R.id.next,R.id.code_area})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.base_left_iv:
                // 返回
                finish();
                break;
            case R.id.base_right_tv:
                //跳过
                Intent intent = new Intent(HotConnectionActivity.this, MainUi.class);
                // Skip and next open MainUi the same way and differ only in the haveNoConnect
                // extra: true here, false for next.
                intent.putExtra("haveNoConnect", true);
                startActivity(intent);
                finish();
                break;
            case R.id.next:
                Intent intents = new Intent(this, MainUi.class);
                intents.putExtra("haveNoConnect", false);
                startActivity(intents);
                finish();
                break;
            case R.id.code_area:
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                if (mBitmap != null) {
                    // The bitmap travels to ImageShower as PNG bytes in the "bitmap" extra; PNG is
                    // lossless, so the quality value 100 has no effect.
                    mBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] bitmapByte = baos.toByteArray();
                    Intent it = new Intent(this, ImageShower.class);
                    it.putExtra("bitmap", bitmapByte);
                    startActivity(it);
                }
                break;
        }
    }

    /**
     * Returns true before Android 6.0 or when the write-settings right is held. Otherwise it shows
     * a toast and opens that right's settings page for this package, falling back to the app
     * details page when no activity handles the first. It then returns false, and if neither page
     * resolves nothing opens.
     */
    private boolean isHasPermissions() {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                Toast.makeText(this, "打开热点需要启用“修改系统设置”权限，请手动开启", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                if (intent.resolveActivity(getPackageManager()) != null) {//查看是否有该页面
                    startActivity(intent);
                } else {
                    Intent intent2 = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent2.setData(Uri.parse("package:" + getPackageName()));
                    if (intent2.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent2);
                    }
                }
            } else {
                result = true;
            }
        } else {
            result = true;
        }
        return result;
    }

    private boolean setWifiApEnabled(boolean enabled) {
        boolean result = false;
        int indexOfWPA2_PSK = 4;
        // The Wi-Fi service is taken from the application context; with no service the method just
        // returns false.
        WifiManager wificontrol = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wificontrol == null) {
            result = false;
        } else {
            // Wi-Fi is switched off first, but only when enabling and only if it is on.
            if (enabled && wificontrol.isWifiEnabled()) {
                //必须先关闭wifi
                wificontrol.setWifiEnabled(false);
            }
            try {
                //热点的配置类
                final WifiConfiguration apConfig = new WifiConfiguration();
                apConfig.SSID = "SM-G9008V";
                // This phone's own key, made once and kept; the QR code hands it to the camera.
                String key = SpUtil.getString(this, "hotspot_key");
                if (key.isEmpty()) {
                    // A new key is 16 hex digits from one random long, zero-padded; a negative
                    // long appears in two's complement, e.g. -1 gives ffffffffffffffff. It is
                    // saved under hotspot_key so later calls reuse the same key.
                    key = String.format("%016x", new SecureRandom().nextLong());
                    SpUtil.putString(this, "hotspot_key", key);
                }
                apConfig.preSharedKey = key;

                // The key-management index is looked up by name in KeyMgmt.strings; if no entry is
                // named WPA2_PSK, the initial value of indexOfWPA2_PSK stays.
                for (int i = 0; i < WifiConfiguration.KeyMgmt.strings.length; i++) {
                    if (WifiConfiguration.KeyMgmt.strings[i].equals("WPA2_PSK")) {
                        indexOfWPA2_PSK = i;
                        break;
                    }
                }
                // 设置加密方式
                apConfig.allowedKeyManagement.set(indexOfWPA2_PSK);
                // 通过反射调用设置热点
                Method method = wificontrol.getClass().getMethod(
                        "setWifiApEnabled", WifiConfiguration.class, Boolean.TYPE);
                // 返回热点打开状态
                result = (Boolean) method.invoke(wificontrol, apConfig, enabled);
                //设置完成后即开启
                if (!result) {
                    // A false result from the reflected call and any exception in this block,
                    // including a missing method, end the same way. A toast is shown, the spinner
                    // is removed and the system tethering screen is opened so the user can set up
                    // the hotspot by hand.
                    Toast.makeText(this, "热点创建失败，请手动创建！", Toast.LENGTH_SHORT).show();
                    stopProgressDialog();
                    openAPUI();
                }else {
                    // The QR payload is the JSON form of a HotSpotBean holding the SSID, the key
                    // and a fixed third value. It is drawn as a 400 by 400 bitmap and kept in
                    // mBitmap for the enlarged view.
                    HotSpotBean hotSpotBean=new HotSpotBean(apConfig.SSID,apConfig.preSharedKey,"JL_ONLY");
                    String ecodeInfo = new Gson().toJson(hotSpotBean);
                    mBitmap = QRCodeManager.getInstance().createQRCode(ecodeInfo, 400, 400);
                    qrCode.setImageBitmap(mBitmap);
                    stopProgressDialog();
                }
            } catch (Exception e) {
                Toast.makeText(this, "热点创建失败，请手动创建！", Toast.LENGTH_SHORT).show();
                stopProgressDialog();
                openAPUI();
            }
        }
        return result;
    }

    /**
     * 开启热点
     */
    private boolean switchWifiApEnabled(boolean enabled) {
        // Unlike setWifiApEnabled, this re-applies the hotspot configuration the system already
        // holds, read through getWifiApConfiguration, so no name or key is set here and the
        // progress dialog is left alone.
        boolean result = false;
        WifiManager wificontrol = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wificontrol == null) {
            result = false;
        } else {
            if (enabled && wificontrol.isWifiEnabled()) {
                //必须先关闭wifi
                wificontrol.setWifiEnabled(false);
            }
            try {
                //热点的配置类
                Method method = wificontrol.getClass().getMethod("getWifiApConfiguration");
                // 得到热点配置wifiConfig
                final WifiConfiguration apConfig = (WifiConfiguration) method.invoke(wificontrol);
                // 修改热点
                method = wificontrol.getClass().getMethod(
                        "setWifiApEnabled", WifiConfiguration.class, Boolean.TYPE);
                // 返回热点打开状态
                result = (Boolean) method.invoke(wificontrol, apConfig, enabled);
                //设置完成后即开启
                if (!result) {
                    Toast.makeText(this, "热点创建失败，请手动创建！", Toast.LENGTH_SHORT).show();
                    openAPUI();
                }
            } catch (Exception e) {
                Toast.makeText(this, "热点创建失败，请手动创建！", Toast.LENGTH_SHORT).show();
                openAPUI();
            }
        }
        return result;
    }

    private void openAPUI() {
        Intent intent = new Intent();
        // NEW_TASK lets the settings screen start in its own task. The component is named
        // directly, so startActivity throws if the device has no such activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName comp = new ComponentName("com.android.settings",
                "com.android.settings.Settings$TetherSettingsActivity");
        intent.setComponent(comp);
        startActivity(intent);
    }

    /**
     * 判断wifi是否开启，方法并不是Public，需要使用反射
     */
    private boolean isWifiApEnabled() {
        // Reports the hotspot state through reflection. A null manager or any of the three caught
        // reflection errors yields false, while other runtime exceptions, such as a null return
        // being unboxed, propagate.
        boolean result = false;
        boolean isOpen = false;
        try {
            WifiManager wificontrol = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wificontrol == null) {
                return result;
            }
            final Method method = wificontrol.getClass().getMethod("isWifiApEnabled");
            // 返回热点打开状态
            isOpen = (Boolean) method.invoke(wificontrol);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        result = isOpen;
        return result;
    }

    private void getWifiAPConfig() {
        // Fetches the current hotspot configuration through the same reflected getter. With no
        // Wi-Fi service nothing is called, and reflection errors are printed and swallowed.
        try {
            WifiManager wificontrol = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wificontrol != null) {
                final Method method = wificontrol.getClass().getMethod("getWifiApConfiguration");
                // 得到热点配置
                final WifiConfiguration wifiConfig = (WifiConfiguration) method.invoke(wificontrol);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
