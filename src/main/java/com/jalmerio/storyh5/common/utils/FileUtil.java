/*
 * Asks the package manager to parse the file as an archive; a null result means it is not a
 * readable APK.
 */
package com.jalmerio.storyh5.common.utils;

import android.content.Context;

public class FileUtil {

    /**
     * 文件是否为可安装的完整apk
     */
    public static boolean isUninatllApkInfo(Context context, String path) {
        return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
    }
}
