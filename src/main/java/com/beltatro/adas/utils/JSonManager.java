package com.beltatro.adas.utils;

import com.norvatra.utils.LogUtil;
import com.beltatro.adas.bean.FileInfo;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's media list, {"file_list":[FileInfo, ...]}, and single FileInfo entries, and
 * writes a list back in the same form.
 */
public class JSonManager {

    private static JSonManager instance;
    private static final Gson gson = new Gson();

    private List<FileInfo> infoList = new ArrayList<>();

    private static class FileList {
        @SerializedName("file_list")
        List<FileInfo> fileList;

        FileList(List<FileInfo> fileList) {
            this.fileList = fileList;
        }
    }

    public static synchronized JSonManager getInstance() {
        if (instance == null) {
            instance = new JSonManager();
        }
        return instance;
    }

    /**
     * Parses a media list; on success getInfoList returns its entries. Reports false for text
     * that is not a media list.
     */
    public void parseJSonData(String json, OnCompletedListener<Boolean> listener) {
        boolean ok = false;
        try {
            FileList list = gson.fromJson(json, FileList.class);
            if (list != null && list.fileList != null) {
                List<FileInfo> parsed = new ArrayList<>();
                for (FileInfo info : list.fileList) {
                    if (info != null && info.getPath() != null) {
                        parsed.add(info);
                    }
                }
                synchronized (this) {
                    infoList = parsed;
                }
                ok = true;
            }
        } catch (JsonParseException e) {
            LogUtil.e("parse media list failed: " + e.getMessage());
        }
        if (listener != null) {
            listener.onCompleted(ok);
        }
    }

    public synchronized List<FileInfo> getInfoList() {
        return infoList;
    }

    /**
     * One entry, or null when the text is not one.
     */
    public static FileInfo parseFileInfo(String json) {
        try {
            FileInfo info = gson.fromJson(json, FileInfo.class);
            return info != null && info.getPath() != null ? info : null;
        } catch (JsonParseException e) {
            LogUtil.e("parse file info failed: " + e.getMessage());
            return null;
        }
    }

    public static String convertJson(List<FileInfo> list) {
        return gson.toJson(new FileList(list));
    }
}
