/*
 * Stores DVR settings in the app's default SharedPreferences, one key per setting, as ints or
 * strings. Each getter reads its key back with a fallback: 0 for ints, an empty string for most
 * strings, and "xxx" for the version. Each setter puts a value through one shared editor and
 * commits at once, so no write stays pending between calls. restoreDefaultValue writes defaults
 * for several keys and commits them together.
 */
package com.norvatra.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DvrConfig {
	/**
	 * Obtained once in the constructor from the context's default preferences file, so every
	 * DvrConfig built from the same app reads and writes the same store.
	 */
	private SharedPreferences mPreference;

	/**
	 * One editor is reused by every setter. Each put is followed by commit(), which writes
	 * synchronously on the calling thread; its boolean result is not checked.
	 */
	private SharedPreferences.Editor mEditor;

	private String DV_RESOLUTION = "DV_RESOLUTION";

	private String DV_DURATE_VIDEO = "DV_DURATE_VIDEO";

	private String DV_OSD = "DV_OSD";

	private String DV_VOICE = "DV_VOICE";

	private String DV_GSENSOR = "DV_GSENSOR";

	private String DV_VOLUME = "DV_VOLUME";

	private String DV_DEV_SPACE = "DV_DEV_SPACE";

	private String DV_VERSION = "DV_VERSION";

	private String DV_DEV_IP = "DV_DEV_IP";
	
	private String DV_WIFI_NAME = "DV_WIFI_NAME";

	private String DV_DEV_FREQUENCY = "DV_DEV_FREQUENCY";
	
	private String DV_DEV_SPACE_DISTRIBUTION = "DV_DEV_SPACE_DISTRIBUTION";
	
	private String DV_DEV_CVBS = "DV_DEV_CVBS";

	public DvrConfig(Context mContext) {
		mPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
		mEditor = mPreference.edit();
	}

	public int getDvrResolution() {
		// Returns 0 both when the key was never written and when 0 was stored, so callers cannot
		// tell the two apart.
		return mPreference.getInt(DV_RESOLUTION, 0);
	}

	public void setDvrResolution(int value) {
		mEditor.putInt(DV_RESOLUTION, value);
		mEditor.commit();
	}

	public int getDvrVideoDurate() {
		return mPreference.getInt(DV_DURATE_VIDEO, 0);
	}

	public void setDvrVideoDurate(int value) {
		mEditor.putInt(DV_DURATE_VIDEO, value);
		mEditor.commit();
	}

	public int getDvrOSD() {
		return mPreference.getInt(DV_OSD, 0);
	}

	public void setDvrOSD(int value) {
		mEditor.putInt(DV_OSD, value);
		mEditor.commit();
	}

	public int getDvrVoiceState() {
		return mPreference.getInt(DV_VOICE, 0);
	}

	public void setDvrVoiceState(int value) {
		mEditor.putInt(DV_VOICE, value);
		mEditor.commit();
	}

	public int getDvrGsensor() {
		return mPreference.getInt(DV_GSENSOR, 0);
	}

	public void setDvrGsensor(int value) {
		mEditor.putInt(DV_GSENSOR, value);
		mEditor.commit();
	}

	public int getDvrVolume() {
		return mPreference.getInt(DV_VOLUME, 0);
	}

	public void setDvrVolume(int value) {
		// Any value outside 0..10 is replaced by 5 rather than rejected. For example, 12 and -1
		// both store 5, while 0 and 10 are stored as given.
		if (value > 10 || value < 0) {
			value = 5;
		}
		mEditor.putInt(DV_VOLUME, value);
		mEditor.commit();
	}

	public String getDvrTFCapacity() {
		return mPreference.getString(DV_DEV_SPACE, "");
	}

	public void setDvrTFCapacity(String value) {
		mEditor.putString(DV_DEV_SPACE, value);
		mEditor.commit();
	}

	public String getDvrVersion() {
		// Falls back to "xxx" rather than an empty string when no version has been stored.
		return mPreference.getString(DV_VERSION, "xxx");
	}

	public void setDvrVersion(String value) {
		mEditor.putString(DV_VERSION, value);
		mEditor.commit();
	}

	public String getDvrIP() {
		return mPreference.getString(DV_DEV_IP, "");
	}

	public void setDvrIP(String value) {
		mEditor.putString(DV_DEV_IP, value);
		mEditor.commit();
	}

	public String getDvrWiFiName() {
		return mPreference.getString(DV_WIFI_NAME, "");
	}

	public void setDvrWiFiName(String value) {
		mEditor.putString(DV_WIFI_NAME, value);
		mEditor.commit();
	}
	
	public int getDvrFrequency() {
		return mPreference.getInt(DV_DEV_FREQUENCY, 0);
	}

	public void setDvrFrequency(int value) {
		mEditor.putInt(DV_DEV_FREQUENCY, value);
		mEditor.commit();
	}

	public String getDvrGsensorCapacity() {
		// The Gsensor capacity accessors use the DV_DEV_SPACE_DISTRIBUTION key, not DV_GSENSOR,
		// which holds a separate int setting.
		return mPreference.getString(DV_DEV_SPACE_DISTRIBUTION, "");
	}

	public void setDvrGsensorCapacity(String value) {
		mEditor.putString(DV_DEV_SPACE_DISTRIBUTION, value);
		mEditor.commit();
	}
	
	public int getDvrCVBS() {
		return mPreference.getInt(DV_DEV_CVBS, 0);
	}

	public void setDvrCVBS(int value) {
		mEditor.putInt(DV_DEV_CVBS, value);
		mEditor.commit();
	}

	public void restoreDefaultValue() {
		// All puts go into one commit, so the reset is written in a single step. Version, WiFi
		// name and CVBS are not written here and keep their stored values.
		mEditor.putInt(DV_RESOLUTION, 0);
		mEditor.putInt(DV_DURATE_VIDEO, 0);
		mEditor.putInt(DV_OSD, 0);
		mEditor.putInt(DV_VOICE, 0);
		mEditor.putInt(DV_GSENSOR, 0);
		mEditor.putInt(DV_VOLUME, 0);
		mEditor.putString(DV_DEV_IP, "");
		mEditor.putInt(DV_DEV_FREQUENCY, 0);
		mEditor.putString(DV_DEV_SPACE, "");
		mEditor.putString(DV_DEV_SPACE_DISTRIBUTION, "");
		mEditor.commit();
	}
}
