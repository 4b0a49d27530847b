package com.norvatra.utils;

import java.io.File;

public class FileUtil {

    /**
     * Deletes the file at path; false when it is absent or cannot be deleted.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
